/*
 * Draws a list-style glyph made of rows, each a ring with three bars to its right; KIND_PLAIN
 * draws two rows and every other kind only the top one. The kind also picks light fills for some
 * parts and gives each kind its own cache key. Coordinates are scaled by 0.1, and the entry
 * transform is restored after drawing.
 */
package com.solvalio.pdfStudio.icons;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.LinkedList;

import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.pdf.ui.ThemeSettings;

public class TagIcon extends BaseIcon {
	
	/**
	 * Kind values. PLAIN draws both rows; TAG, ITEM and ITEM_BODY draw only the top row. TAG
	 * lightens the bars and ITEM_BODY lightens the ring.
	 */
	public static final int KIND_PLAIN = 0;
	public static final int KIND_TAG = 1;
	public static final int KIND_ITEM = 2;
	public static final int KIND_ITEM_BODY = 3;
	
	/**
	 * The constructor overwrites this with whatever int it receives, unchecked. A value outside
	 * the constants draws like KIND_ITEM and adds no cache-key suffix.
	 */
	private int kind = KIND_PLAIN;
	
	public TagIcon(int iSize, int kind) {
		this.size = iSize;
		this.kind = kind;
	}
	
	@Override
	public String getCacheKey() {
		// KIND_TAG returns a key built only from the height, without the super key. ITEM and
		// ITEM_BODY append a suffix, and PLAIN or any other value leaves the super key as is.
		// Example: if getIconHeight() returns 24, a KIND_TAG icon keys as TagLabelSVG24.
		String b = ""; //$NON-NLS-1$
		switch (kind){
			case KIND_TAG: return "TagLabelSVG" + getIconHeight(); //$NON-NLS-1$
			case KIND_ITEM: b = "Item"; break; //$NON-NLS-1$
			case KIND_ITEM_BODY: b ="ItemBody"; break; //$NON-NLS-1$
		}
		return super.getCacheKey() + b;
	}
	
	@Override
	protected void paintGlyph(Graphics2D g2d, boolean bEnabled) {
		LinkedList<AffineTransform> lststates = new LinkedList<AffineTransform>();
		lststates.push(g2d.getTransform());
		// Scale by 0.1: the bar end at x 8960 lands at 896.
		g2d.transform(new AffineTransform(0.1f, 0, 0, 0.1f, 0, 0));
		
		// Three bars right of the top ring, each 640 units tall and spaced 1280 apart. The lowest
		// one is shorter, ending at x 6400.
		GeneralPath path = new GeneralPath();
		path.moveTo(4480, 1280);
		path.lineTo(8960, 1280);
		path.lineTo(8960, 1920);
		path.lineTo(4480, 1920);
		path.closePath();
		path.moveTo(4480, 3840);
		path.lineTo(6400, 3840);
		path.lineTo(6400, 4480);
		path.lineTo(4480, 4480);
		path.closePath();
		path.moveTo(4480, 2560);
		path.lineTo(8960, 2560);
		path.lineTo(8960, 3200);
		path.lineTo(4480, 3200);
		path.closePath();
		
		// KIND_TAG paints the bars white when monochrome in a dark theme and light grey 0xE6E6E6
		// otherwise; other kinds use baseIconColor.
		g2d.setPaint( kind == KIND_TAG ? (isMonochrome() && ThemeSettings.isDarkTheme() ? Color.white : new Color(0xE6E6E6)) : baseIconColor);
		g2d.fill(path);
		
		path = new GeneralPath();
		// Top ring: an inner circle of radius 640 traced one way, then an outer circle of radius
		// 1280 traced the other way. The opposite directions leave a ring under the non-zero
		// winding rule.
		path.moveTo(2560, 1920);
		path.curveTo(2207, 1920, 1920, 2207, 1920, 2560);
		path.curveTo(1920, 2913, 2207, 3200, 2560, 3200);
		path.curveTo(2913, 3200, 3200, 2913, 3200, 2560);
		path.curveTo(3200, 2207, 2913, 1920, 2560, 1920);
		path.closePath();
		path.moveTo(2560, 1280);
		path.curveTo(3267, 1280, 3840, 1853, 3840, 2560);
		path.curveTo(3840, 3267, 3267, 3840, 2560, 3840);
		path.curveTo(1853, 3840, 1280, 3267, 1280, 2560);
		path.curveTo(1280, 1853, 1853, 1280, 2560, 1280);
		path.closePath();
		
		g2d.setPaint( kind == KIND_ITEM_BODY ? (isMonochrome() && ThemeSettings.isDarkTheme() ? Color.white : new Color(0xE6E6E6)) : color);
		g2d.fill(path);
		
		
		// Only KIND_PLAIN adds a second row, shifted down 4480 units with the same ring and bar
		// layout, except that its short bar ends at 7680 instead of 6400.
		if (kind == KIND_PLAIN) {
			path = new GeneralPath();
			path.moveTo(4480, 8320);
			path.lineTo(7680, 8320);
			path.lineTo(7680, 8960);
			path.lineTo(4480, 8960);
			path.closePath();
			path.moveTo(4480, 7040);
			path.lineTo(8960, 7040);
			path.lineTo(8960, 7680);
			path.lineTo(4480, 7680);
			path.closePath();
			path.moveTo(4480, 5760);
			path.lineTo(8960, 5760);
			path.lineTo(8960, 6400);
			path.lineTo(4480, 6400);
			path.closePath();
			g2d.setPaint(baseIconColor);
			g2d.fill(path);

			path = new GeneralPath();
			path.moveTo(2560, 5760);
			path.curveTo(3267, 5760, 3840, 6333, 3840, 7040);
			path.curveTo(3840, 7747, 3267, 8320, 2560, 8320);
			path.curveTo(1853, 8320, 1280, 7747, 1280, 7040);
			path.curveTo(1280, 6333, 1853, 5760, 2560, 5760);
			path.closePath();
			path.moveTo(2560, 6400);
			path.curveTo(2207, 6400, 1920, 6687, 1920, 7040);
			path.curveTo(1920, 7393, 2207, 7680, 2560, 7680);
			path.curveTo(2913, 7680, 3200, 7393, 3200, 7040);
			path.curveTo(3200, 6687, 2913, 6400, 2560, 6400);
			path.closePath();

			g2d.setPaint(color);
			g2d.fill(path);
		}
		
		// Restores the transform saved on entry, undoing the 0.1 scale.
		g2d.setTransform(lststates.pop());
		
	}

}
