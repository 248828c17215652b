package com.solvalio.common.widgets;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * A toolbar button whose label is shown under its icon.
 */
public class LabeledButton extends JButton {

	public LabeledButton(Icon icon) {
		super(icon);
		setHorizontalTextPosition(SwingConstants.CENTER);
		setVerticalTextPosition(SwingConstants.BOTTOM);
	}

	public void setLabel(String label) {
		setText(label);
	}
}
