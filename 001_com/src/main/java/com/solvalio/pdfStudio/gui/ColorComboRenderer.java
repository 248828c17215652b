/*
 * Shows each cell of a colour list as a 48 by 12 swatch without text, after the default renderer
 * has set the selection and focus colours.
 */
package com.solvalio.pdfStudio.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

/**
 * Draws each colour of a colour combo as a swatch.
 */
public class ColorComboRenderer extends DefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		// An empty string instead of the value keeps the colour's text out of the cell, so only
		// the icon shows.
		super.getListCellRendererComponent(list, "", index, isSelected, cellHasFocus); //$NON-NLS-1$
		final Color color = value instanceof Color ? (Color) value : null;
		setIcon(new Icon() {
			@Override
			public void paintIcon(Component c, Graphics g, int x, int y) {
				// A value that is not a Color, such as null, leaves only the grey outline.
				if (color != null) {
					g.setColor(color);
					g.fillRect(x, y, getIconWidth(), getIconHeight());
				}
				g.setColor(Color.gray);
				g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
			}

			@Override
			public int getIconWidth() {
				return 48;
			}

			@Override
			public int getIconHeight() {
				return 12;
			}
		});
		return this;
	}
}
