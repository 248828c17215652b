package com.solvalio.pdfStudio.gui;

import com.solvalio.app.events.ColorChangeEvent;
import com.solvalio.app.events.ColorChangeListener;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JColorChooser;

/**
 * A button that shows a colour; a click lets the user pick another one, and the listeners hear
 * of each change with the button's action command.
 */
public class StampColorButton extends JButton {

	private final List<ColorChangeListener> listeners = new ArrayList<ColorChangeListener>();
	private Color color = Color.BLACK;

	public StampColorButton() {
		setPreferredSize(new Dimension(40, 20));
		setFocusPainted(false);
		setContentAreaFilled(false);
		setOpaque(true);
		setBackground(color);
		addActionListener(e -> {
			Color c = JColorChooser.showDialog(this, getToolTipText(), getColor());
			if (c != null) {
				setColor(c);
			}
		});
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color newColor) {
		color = newColor;
		setBackground(newColor);
		ColorChangeEvent event = new ColorChangeEvent(this, newColor, getActionCommand());
		for (ColorChangeListener l : new ArrayList<ColorChangeListener>(listeners)) {
			l.colorChanged(event);
		}
	}

	public void addColorChangeListener(ColorChangeListener listener) {
		listeners.add(listener);
	}
}
