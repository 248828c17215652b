/*
 * Draws the glyph once into an offscreen image and reuses it on later paints. paintIcon rebuilds
 * it when none exists or the selected state differs, and setSize and tinted drop it.
 */
package com.solvalio.jb.icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Base of the drawn icons: each paints its glyph on a 1024 unit square, scaled to the icon size.
 * A selected button paints the glyph in its selected colours.
 */
public abstract class IconBase implements Icon, Cloneable
{
	public static final Color highlightColor = new Color(124, 177, 230);

	protected int size = 16;
	protected BufferedImage cache;
	/**
	 * The selected state the cache was painted for. Only one state is cached, so a button that
	 * toggles repaints its glyph each time.
	 */
	private boolean cacheSelected;
	protected Color normalColor = UIManager.getColor("iconColor") != null ? UIManager.getColor("iconColor") : new Color(0x505050);
	protected Color selectedColor = new Color(0x2a6cc8);

	protected abstract void paint(Graphics2D g2d, boolean selected);

	public String getName()
	{
		String name = getClass().getSimpleName();
		// A class named ArrowIcon gives Arrow, and a name without the suffix is returned whole.
		return name.endsWith("Icon") ? name.substring(0, name.length() - 4) : name;
	}

	public IconBase setSize(int size)
	{
		this.size = size;
		this.cache = null;
		return this;
	}

	/** A copy of this icon whose glyph is painted in the given colour. */
	public IconBase tinted(Color color)
	{
		try
		{
			IconBase copy = (IconBase) clone();
			// A null colour keeps the copied colour. The cache is cleared so the copy does not
			// show this icon's image.
			if (color != null)
				copy.normalColor = color;
			copy.cache = null;
			return copy;
		}
		catch (CloneNotSupportedException e)
		{
			return this;
		}
	}

	@Override
	public int getIconWidth()
	{
		return size;
	}

	@Override
	public int getIconHeight()
	{
		return size;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		boolean selected = c instanceof AbstractButton && ((AbstractButton) c).isSelected();
		if (cache == null || cacheSelected != selected)
		{
			// At least one pixel, because BufferedImage rejects a zero or negative size.
			cache = new BufferedImage(Math.max(1, size), Math.max(1, size), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = cache.createGraphics();
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			if (c != null)
				g2d.setBackground(c.getBackground());
			// At size 16 the factor is 16/1024 = 0.015625, so a glyph point at 512 lands on pixel
			// 8.
			g2d.scale(size / 1024.0, size / 1024.0);
			paint(g2d, selected);
			g2d.dispose();
			cacheSelected = selected;
		}
		g.drawImage(cache, x, y, null);
	}
}
