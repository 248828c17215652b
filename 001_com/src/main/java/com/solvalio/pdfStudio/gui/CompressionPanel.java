/*
 * Lays out a titled compression group in a MigLayout. A combo box fills the first row, skipping
 * one cell so it sits in the second column, and a second row holds the JPG quality label, slider
 * and help popup. Each child is built on its first getter call and cached, so the constructor and
 * outside callers share the same instances.
 */
package com.solvalio.pdfStudio.gui;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.ui.PopupLabel;
import com.solvalio.pdf.ui.QualitySlider;

public class CompressionPanel extends JPanel {

	private JLabel qualityLabel;
	private QualitySlider qualitySlider;
	private PopupLabel qualityHelp;

	private JComboBox comboBox;

	public CompressionPanel() {
		super(new MigLayout("", "", ""));
		setBorder(BorderFactory.createTitledBorder(Messages.getString("Compression")));

		add(getComboBox(), "skip 1, wrap");
		add(getQualityLabel());
		add(getQualitySlider());
		add(getQualityHelp());
	}

	public JLabel getQualityLabel() {
		if (qualityLabel == null) {
			qualityLabel = new JLabel(Messages.getString("JPGQuality") + ':');
		}
		return qualityLabel;
	}

	public QualitySlider getQualitySlider() {
		if (qualitySlider == null) {
			qualitySlider = new QualitySlider();
		}
		return qualitySlider;
	}
	
	private PopupLabel getQualityHelp() {
		if (qualityHelp == null) {
			qualityHelp = new PopupLabel(Messages.getString("JPGQualityHelp"));
		}
		return qualityHelp;
	}

	public JComboBox getComboBox() {
		if (comboBox == null) {
			// Created empty and untyped; nothing in this class fills it, so its items come through
			// the returned box.
			comboBox = new JComboBox();
		}
		return comboBox;
	}
}
