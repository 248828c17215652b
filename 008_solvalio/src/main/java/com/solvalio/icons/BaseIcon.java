package com.solvalio.icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Base of the icons of this package. An icon draws its glyph on a 1024 by 1024 canvas, scaled to
 * its size, in the base colour; while the button it sits on is under the mouse it draws in the
 * accent and secondary colours instead.
 */
public abstract class BaseIcon implements Icon {
	protected int size;
	protected Color baseColor = color("iconColor", new Color(0x5f6368));
	protected Color accentColor = color("accentColor", new Color(0x2a7fd4));
	protected Color secondaryColor = color("iconBaseColor", new Color(0x9aa0a6));

	/**
	 * Draws the glyph on the 1024 unit canvas.
	 * 
	 * @param hovered the component is under the mouse.
	 */
	protected abstract void paint(Graphics2D g, boolean hovered);

	@Override
	public int getIconWidth() {
		return size;
	}

	@Override
	public int getIconHeight() {
		return size;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		boolean hovered = c instanceof AbstractButton && ((AbstractButton) c).getModel().isRollover();
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.translate(x, y);
		g2.scale(size / 1024.0, size / 1024.0);
		paint(g2, hovered);
		g2.dispose();
	}

	/**
	 * A colour of the look and feel, or def when it has none for the key.
	 */
	protected static Color color(String key, Color def) {
		Color c = UIManager.getColor(key);
		return c != null ? c : def;
	}
}
