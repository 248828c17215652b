package com.solvalio.notes.widgets;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

/**
 * A colour button that can also show "mixed" (the selected objects hold different colours) and
 * tells its listeners when the user picks a colour.
 */
public class ColorChooserButton extends ColorChooser {

	/**
	 * Told when the button's colour was set.
	 */
	public interface ColorListener {
		public void onValueChanged(ColorChooserButton source);
	}

	private final Vector<ColorListener> listeners = new Vector<ColorListener>();
	private boolean mixed;

	public ColorChooserButton(boolean allowNone) {
		super(allowNone);
	}

	public ColorChooserButton() {
		this(true);
	}

	public void addColorListener(ColorListener listener) {
		listeners.add(listener);
	}

	public void removeColorListener(ColorListener listener) {
		listeners.remove(listener);
	}

	public boolean isMixed() {
		return mixed;
	}

	/**
	 * A mixed button holds no colour of its own until one is set.
	 */
	public void setMixed(boolean mixed) {
		this.mixed = mixed;
		repaint();
	}

	@Override
	public Color getColor() {
		return mixed ? null : super.getColor();
	}

	@Override
	public void setColor(Color color) {
		mixed = false;
		super.setColor(color);
		if (listeners != null) {
			for (ColorListener listener : new Vector<ColorListener>(listeners)) {
				listener.onValueChanged(this);
			}
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (mixed) {
			g.setColor(getForeground());
			g.drawString("?", getWidth() / 2 - 3, getHeight() / 2 + 5); //$NON-NLS-1$
		}
	}
}
