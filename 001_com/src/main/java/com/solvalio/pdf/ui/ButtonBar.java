package com.solvalio.pdf.ui;

import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * A row of dialog buttons. Buttons are added with a MigLayout tag ("tag ok", "tag cancel",
 * "tag help" ...), so they are ordered by role in the order the platform expects.
 */
public class ButtonBar extends JPanel {

	public ButtonBar() {
		super(new MigLayout("nogrid, fillx, ins 0"));
	}

	public static ButtonBar create() {
		return new ButtonBar();
	}

	/** Adds a button with its layout constraint, normally its tag: "tag ok". */
	public void addButton(JButton button, String constraint) {
		add(button, constraint);
	}

	public void addTagged(JButton button, String constraint) {
		addButton(button, constraint);
	}
}
