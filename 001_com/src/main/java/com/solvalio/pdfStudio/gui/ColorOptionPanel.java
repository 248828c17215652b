package com.solvalio.pdfStudio.gui;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * A colour option of a stamp (its fill or its border): whether it is drawn, whether it shows, and
 * its colour.
 */
public class ColorOptionPanel extends JPanel {

	private final JCheckBox enableCheck;
	private final JCheckBox visibleCheck;
	private final StampColorButton colorButton = new StampColorButton();

	public ColorOptionPanel(String title, String visibleText) {
		super(new MigLayout("ins 0")); //$NON-NLS-1$
		enableCheck = new JCheckBox(title);
		visibleCheck = new JCheckBox(visibleText);
		add(enableCheck);
		add(colorButton);
		add(visibleCheck);
		visibleCheck.setVisible(visibleText != null);
	}

	public JCheckBox getEnableCheck() {
		return enableCheck;
	}

	public JCheckBox getVisibleCheck() {
		return visibleCheck;
	}

	public StampColorButton getColorButton() {
		return colorButton;
	}
}
