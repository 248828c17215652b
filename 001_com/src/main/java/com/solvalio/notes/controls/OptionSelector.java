package com.solvalio.notes.controls;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

/**
 * A row of option buttons. A single selector lets one of its buttons be on at a time; a
 * multiple selector lets each be on or off on its own.
 */
public class OptionSelector extends JPanel {

	private final boolean multiple;
	private final ButtonGroup group = new ButtonGroup();

	public OptionSelector(boolean multiple) {
		super(new FlowLayout(FlowLayout.LEADING, 2, 0));
		this.multiple = multiple;
		setOpaque(false);
	}

	@Override
	protected void addImpl(Component comp, Object constraints, int index) {
		super.addImpl(comp, constraints, index);
		if (!multiple && comp instanceof AbstractButton) {
			group.add((AbstractButton) comp);
		}
	}

	@Override
	public void remove(int index) {
		Component comp = getComponent(index);
		if (comp instanceof AbstractButton) {
			group.remove((AbstractButton) comp);
		}
		super.remove(index);
	}
}
