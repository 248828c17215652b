package com.solvalio.render.shapes;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Base of the drawn shape icons. Each one draws its shape on a 1024 unit square (its paths are in
 * tenths of a unit under a 0.1 scale), which is scaled to the icon's size, size pixels square.
 * A selected or armed button has the shape painted highlighted.
 */
public abstract class ShapeIcon implements Icon {
	/** The icon's width and height in pixels. */
	protected int size = 16;
	/** The colour of a highlighted shape; a subclass constructor may replace it. */
	protected Color highlightColor = new Color(124, 177, 230);
	/** The paint of a shape that is not highlighted. */
	protected Paint normalPaint = UIManager.getColor("iconColor") != null ? UIManager.getColor("iconColor") : new Color(0x505050);

	protected abstract void paint(Graphics2D g2, boolean highlight);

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
		boolean highlight = false;
		if (c instanceof AbstractButton) {
			AbstractButton button = (AbstractButton) c;
			highlight = button.isSelected() || button.getModel().isArmed();
		}
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.translate(x, y);
		g2.scale(size / 1024.0, size / 1024.0);
		paint(g2, highlight);
		g2.dispose();
	}
}
