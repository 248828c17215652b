package com.solvalio.pdfStudio.gui;

import com.solvalio.pdfStudio.util.LabelBundle;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * A panel with a labeled direction combo box
 */
public class DirectionPanel extends JPanel {

	/**
	 * Direction combo
	 */
	private JComboBox<String> directionCombo = null;

	public DirectionPanel() {
		super(new MigLayout());

		add(new JLabel(LabelBundle.lookup.getString("Direction") + ":"));
		// The combo is made 40 pixels wider than its preferred width.
		add(getDirectionCombo(), "w pref+40, wrap");
	}

	/**
	 * The direction combo
	 * 
	 * @return
	 */
	public JComboBox<String> getDirectionCombo() {
		if (directionCombo == null) {
			// The combo starts with no items.
			directionCombo = new JComboBox<String>();
		}

		return directionCombo;
	}

}
