package com.solvalio.notes.format;

import com.solvalio.gui.components.ScaledComponent;

import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * A toolbar button that shows one property of the selected objects (a line width, an opacity)
 * under its label.
 */
public class ScaledButton extends JButton implements ScaledComponent {

	private String scaleSetting;
	private String label = ""; //$NON-NLS-1$

	public ScaledButton(String scaleSetting) {
		this.scaleSetting = scaleSetting;
		setHorizontalTextPosition(SwingConstants.CENTER);
		setVerticalTextPosition(SwingConstants.BOTTOM);
		updateText();
	}

	@Override
	public String getScaleSetting() {
		return scaleSetting;
	}

	public void setScaleSetting(String scaleSetting) {
		this.scaleSetting = scaleSetting;
		updateText();
	}

	@Override
	public int getAlignment() {
		return SwingConstants.CENTER;
	}

	@Override
	public void setLabel(String label) {
		this.label = label == null ? "" : label; //$NON-NLS-1$
		updateText();
	}

	private void updateText() {
		setText("<html><center>" + scaleSetting + "<br>" + label + "</center></html>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
