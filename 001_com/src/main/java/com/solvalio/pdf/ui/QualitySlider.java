package com.solvalio.pdf.ui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

/**
 * A JPEG quality control: a slider from 1 to 10 (tenths of the JPEG quality) with the chosen
 * value shown beside it. Enabling or disabling the control does the same to the slider.
 */
public class QualitySlider extends JPanel {
	private final JSlider slider;
	private final JLabel valueLabel;

	public QualitySlider() {
		super(new BorderLayout(ThemeSettings.scale(5), 0));
		slider = new JSlider(1, 10, 8);
		slider.setMajorTickSpacing(1);
		slider.setSnapToTicks(true);
		slider.setPaintTicks(true);
		valueLabel = new JLabel(String.valueOf(slider.getValue()));
		slider.addChangeListener(e -> valueLabel.setText(String.valueOf(slider.getValue())));
		add(slider, BorderLayout.CENTER);
		add(valueLabel, BorderLayout.EAST);
	}

	public JSlider getSlider() {
		return slider;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		slider.setEnabled(enabled);
		valueLabel.setEnabled(enabled);
	}
}
