package com.solvalio.pdf.ui;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * A combo box of font names that shows each name in its own font.
 */
public class StyledComboBox extends JComboBox<String> {

	public StyledComboBox() {
		setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value != null) {
					c.setFont(new Font(value.toString(), Font.PLAIN, list.getFont().getSize()));
				}
				return c;
			}
		});
	}
}
