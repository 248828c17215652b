package com.solvalio.notes.widgets;

import javax.swing.JToggleButton;

/**
 * A style switch shown as its label (B, I, ...): a flat toggle that is framed while it is on or
 * under the mouse.
 */
public class StyledLabel extends JToggleButton {

	public StyledLabel(String text) {
		super(text);
		setFocusable(false);
		setRolloverEnabled(true);
		setContentAreaFilled(false);
		setBorderPainted(false);
		getModel().addChangeListener(e -> {
			boolean framed = isSelected() || getModel().isRollover();
			setBorderPainted(framed);
			setContentAreaFilled(framed);
		});
	}
}
