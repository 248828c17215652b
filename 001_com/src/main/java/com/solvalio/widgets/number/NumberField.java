package com.solvalio.widgets.number;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A whole number entered between a lowest and a highest value, followed by its unit.
 */
public class NumberField extends JPanel {

	private final JSpinner spinner;

	/**
	 * @param value the number shown first
	 * @param min the lowest number allowed
	 * @param max the highest number allowed
	 * @param columns the width of the entry, in characters
	 * @param type what the number is; its unit follows the entry
	 */
	public NumberField(int value, int min, int max, int columns, NumberFieldType type) {
		super(new FlowLayout(FlowLayout.LEFT, 4, 0));
		spinner = new JSpinner(new SpinnerNumberModel(value, min, max, 1));
		((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setColumns(columns);
		add(spinner);
		add(new JLabel(type.getUnit()));
	}

	public int getValue() {
		return ((Number) spinner.getValue()).intValue();
	}

	public void setValue(int value) {
		spinner.setValue(value);
	}
}
