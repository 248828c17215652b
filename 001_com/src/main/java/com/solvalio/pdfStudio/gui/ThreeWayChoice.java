/*
 * Treats three buttons as one choice with indexes 0, 1 and 2. It reads and sets the selection and
 * sends all three buttons to one listener under a shared action command.
 */
package com.solvalio.pdfStudio.gui;

import java.awt.event.ActionListener;

public class ThreeWayChoice {
	private ChoiceButtons buttons;

	public ThreeWayChoice(ChoiceButtons buttons) {
		this.buttons = buttons;
	}

	/**
	 * The second button is checked first, so it wins if several are selected. The result is 2
	 * whenever neither of the first two is selected, even if the third is not selected either.
	 */
	public int getSelectedIndex() {
		if (buttons.getSecondButton().isSelected()) {
			return 1;
		} else if (buttons.getFirstButton().isSelected()) {
			return 0;
		}

		return 2;
	}

	/**
	 * An index other than 0, 1 or 2 deselects all three buttons.
	 */
	public void setSelectedIndex(int i) {
		buttons.getFirstButton().setSelected(i == 0);
		buttons.getSecondButton().setSelected(i == 1);
		buttons.getThirdButton().setSelected(i == 2);
	}

	public void addListener(String event, ActionListener listener) {
		buttons.getFirstButton().setActionCommand(event);
		buttons.getFirstButton().addActionListener(listener);

		buttons.getSecondButton().setActionCommand(event);
		buttons.getSecondButton().addActionListener(listener);

		buttons.getThirdButton().setActionCommand(event);
		buttons.getThirdButton().addActionListener(listener);
	}
}
