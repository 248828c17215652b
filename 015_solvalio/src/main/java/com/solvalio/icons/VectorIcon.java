/*
 * Serves as the base for Swing icons drawn from vector paths. Each subclass implements drawIcon,
 * and paintIcon renders it once into a cached ARGB image that is square, doubled on high-DPI
 * screens, then copies that image to the screen. Drawing coordinates are scaled so that 1024 units
 * span the icon's size in pixels. The cache is rebuilt after a resize clears it, when the
 * component's enabled state changes, or when drawLabel ran during the previous render. Before each
 * render the color may be darkened, and that change is stored back in the color field.
 */
package com.solvalio.icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.LinkedList;

import javax.swing.Icon;

import com.solvalio.mb.icons.SizableIcon;
import com.solvalio.pdf.dialogs.Platform;

public abstract class VectorIcon implements Icon, Cloneable, SizableIcon {

	/**
	 * Gray that subclasses paint with instead of their colors when drawIcon receives enabled =
	 * false.
	 */
	protected static final Color disabledColor = new Color(0x90, 0x90, 0x90);
	/**
	 * Shared by all icons; LockIcon paints its shackle with it.
	 */
	public static final Color activeColor = Color.GRAY;
	/**
	 * Threshold for ensureVisibleColor: a color is darkened only when all three channels exceed
	 * it.
	 */
	protected static final int brightnessLimit = 192;

	/**
	 * Serves as both width and height in pixels, so the icon is always square.
	 */
	protected int size;
	protected Color color = new Color(0x4D82B8);
	/**
	 * Static and mutable, so any change applies to every icon at once.
	 */
	public static Color highlightColor = new Color(0x7CB1E6);
	/**
	 * Rendered result reused across paints; null means it must be rebuilt at the current size.
	 */
	protected BufferedImage cachedImage;
	/**
	 * Enabled state the cache was rendered with; each paint compares against it to detect a
	 * change.
	 */
	protected boolean lastEnabled = true;
	/**
	 * When set, paintIcon draws at this point and ignores the coordinates it is given.
	 */
	protected Point offset = null;
	/**
	 * Set false to keep a very light color as given instead of darkening it.
	 */
	protected boolean adjustForBackground = true;
	/**
	 * Starts true. drawLabel clears it and paintIcon sets it back, so a false value at paint time
	 * forces a fresh render.
	 */
	private boolean dirty = true;
	
	/**
	 * Receives graphics already scaled so that 1024 units equal the icon size; enabled is false
	 * when the painted component is disabled.
	 */
	protected abstract void drawIcon(Graphics2D g2, boolean enabled);
	
	@Override
	public int getIconHeight() {
		return size;
	}
	
	@Override
	public int getIconWidth() {
		return size;
	}

	@Override
	public void setDimension(Dimension dim) {
		// Only the width is used; the height of dim is ignored. Clearing the cache makes the next
		// paint render at the new size.
		this.size = dim.width;
		cachedImage = null;
	}
	
	/**
	 * Resizes this icon in place and returns it for chaining, so any other holder of this instance
	 * sees the new size too.
	 */
	public VectorIcon withSize(int size) {
		this.size = size;
		cachedImage = null;
		return this;
	}

	public VectorIcon copyWithSize(int size) {
		// Object.clone makes a shallow copy, which withSize then resizes and whose cache it
		// clears, so the copy renders its own image. If cloning throws, this same icon is returned
		// with its size unchanged.
		try {
			return ((VectorIcon) clone()).withSize(size);
		} catch (CloneNotSupportedException e) {
			return this;
		}
	}
	
	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// A null component counts as enabled and leaves the background unset.
		boolean enabled = c == null ? true : c.isEnabled();
		// Rebuilds when the image was never rendered or was cleared, when the enabled state
		// differs from the last render, or when drawLabel cleared dirty. Otherwise the cached
		// image is reused.
		if (cachedImage == null || lastEnabled != enabled || !dirty) {
			// Set before drawIcon, so only a drawLabel call during this render clears it again.
			dirty = true;
			ensureVisibleColor();
			
			// on high-density displays render at twice the size and draw scaled down by half
			cachedImage = new BufferedImage((Platform.isHighDpi() ? 2 : 1) * getIconWidth(), (Platform.isHighDpi() ? 2 : 1) * getIconHeight(), BufferedImage.TYPE_INT_ARGB);
			// Example: size 16 on a normal display gives s = 16/1024 = 0.015625, so a subclass
			// point at 1024 lands on pixel 16. On high DPI, s doubles to 0.03125 for the 32-pixel
			// image.
			double s = (Platform.isHighDpi() ? 2 : 1) * (double) size / 1024;
			Graphics2D g2cached = cachedImage.createGraphics();
			g2cached.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2cached.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
			g2cached.scale(s, s);
			if (c != null) {
				// Lets drawing code read the component's background through getBackground on the
				// graphics.
				g2cached.setBackground(c.getBackground());
			}
			drawIcon(g2cached, enabled);
			g2cached.dispose();
		}
		// Recorded even when the cache was reused.
		lastEnabled = enabled;
		if (offset != null) {
			x = offset.x;
			y = offset.y;
		}
		if (Platform.isHighDpi()) {
			Graphics2D g2 = (Graphics2D) g;
			// Translates first, then scales by half, so the doubled image covers exactly size
			// pixels starting at (x, y). For example, a 16-pixel icon draws its 32-pixel image
			// into a 16-pixel square.
			AffineTransform t = AffineTransform.getTranslateInstance(x, y);
			t.scale(0.5, 0.5);
			g2.drawImage(cachedImage, t, null);
		} else {
			g.drawImage(cachedImage, x, y, null);
		}
	}
	
	public void setOffset(int x, int y) {
		this.offset = new Point(x, y);
	}

	public Image toImage() {
		// Renders a fresh image on each call without touching the cache, always enabled and with
		// no background. On high DPI the returned image is twice the icon size in each direction.
		ensureVisibleColor();
		BufferedImage image = new BufferedImage((Platform.isHighDpi() ? 2 : 1) * getIconWidth(), (Platform.isHighDpi() ? 2 : 1) * getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		double s = (Platform.isHighDpi() ? 2 : 1) * (double) size / 1024;
		Graphics2D g2 = image.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g2.scale(s, s);
		drawIcon(g2, true);
		g2.dispose();
		return image;
	}

	// darkens a very light color so the icon stays visible
	private void ensureVisibleColor() {
		// A null color is replaced by the default value before drawing.
		if (color == null) {
			color = new Color(0x4D82B8);
		} else if (adjustForBackground && color.getRed() > brightnessLimit && color.getGreen() > brightnessLimit && color.getBlue() > brightnessLimit) {
			// Each channel must exceed the limit, so (255, 255, 100) stays unchanged. Otherwise
			// the smallest excess comes off every channel, keeping the gaps between them. For
			// example, (250, 240, 230) has excesses 58, 48 and 38, so 38 is subtracted from each,
			// giving (212, 202, 192). The result replaces the field, so later renders start from
			// the darker color.
			int maxAdjust = Math.min(color.getRed() - brightnessLimit, Math.min(color.getGreen() - brightnessLimit, color.getBlue() - brightnessLimit));
			color = new Color(color.getRed() - maxAdjust, color.getGreen() - maxAdjust, color.getBlue() - maxAdjust);
		}
	}
	
	public String describe() {
		// Class simple name followed by the height; for example, LockIcon with size 16 gives
		// "LockIcon16".
		return getClass().getSimpleName() + getIconHeight();
	}


	/**
	 * Returns a new path on each call, so a caller may transform or fill it without affecting
	 * others. Its coordinates span roughly 287–6776 across and 1396–7733 down.
	 */
	protected static GeneralPath createAGlyph() {
		GeneralPath gp = new GeneralPath();
		gp.moveTo(5021.454, 5613.8936);
		gp.lineTo(2031.454, 5613.8936);
		gp.lineTo(1417.5652, 7278.6157);
		gp.lineTo(2291.454, 7278.6157);
		gp.quadTo(2453.954, 7278.6157, 2524.3706, 7340.0044);
		gp.quadTo(2594.7874, 7401.3936, 2594.7874, 7506.1157);
		gp.quadTo(2594.7874, 7603.6157, 2524.3706, 7668.6157);
		gp.quadTo(2453.954, 7733.6157, 2291.454, 7733.6157);
		gp.lineTo(590.6208, 7733.6157);
		gp.quadTo(428.1208, 7733.6157, 357.70413, 7668.6157);
		gp.quadTo(287.28745, 7603.6157, 287.28745, 7506.1157);
		gp.quadTo(287.28745, 7401.3936, 357.70413, 7340.0044);
		gp.quadTo(428.1208, 7278.6157, 590.6208, 7278.6157);
		gp.lineTo(940.89856, 7278.6157);
		gp.lineTo(2952.2874, 1851.116);
		gp.lineTo(1608.9541, 1851.116);
		gp.quadTo(1446.4541, 1851.116, 1376.0374, 1787.9216);
		gp.quadTo(1305.6207, 1724.7272, 1305.6207, 1623.6161);
		gp.quadTo(1305.6207, 1518.8938, 1376.0374, 1457.5049);
		gp.quadTo(1446.4541, 1396.1161, 1608.9541, 1396.1161);
		gp.lineTo(3898.3984, 1396.1161);
		gp.lineTo(6119.2314, 7278.6157);
		gp.lineTo(6473.1206, 7278.6157);
		gp.quadTo(6635.6206, 7278.6157, 6706.037, 7340.0044);
		gp.quadTo(6776.4536, 7401.3936, 6776.4536, 7506.1157);
		gp.quadTo(6776.4536, 7603.6157, 6706.037, 7668.6157);
		gp.quadTo(6635.6206, 7733.6157, 6473.1206, 7733.6157);
		gp.lineTo(4775.8984, 7733.6157);
		gp.quadTo(4609.787, 7733.6157, 4539.3706, 7668.6157);
		gp.quadTo(4468.954, 7603.6157, 4468.954, 7506.1157);
		gp.quadTo(4468.954, 7401.3936, 4539.3706, 7340.0044);
		gp.quadTo(4609.787, 7278.6157, 4775.8984, 7278.6157);
		gp.lineTo(5642.565, 7278.6157);
		gp.lineTo(5021.454, 5613.8936);
		gp.closePath();
		gp.moveTo(4848.1206, 5158.8936);
		gp.lineTo(3591.4539, 1851.116);
		gp.lineTo(3421.7317, 1851.116);
		gp.lineTo(2204.7874, 5158.8936);
		gp.closePath();

		return gp;
	}

	/**
	 * Same contract as createAGlyph: a single closed outline, built anew on each call.
	 */
	protected static GeneralPath createUGlyph() {
		GeneralPath gp = new GeneralPath();
		gp.moveTo(3746.7317, 1851.116);
		gp.lineTo(3746.7317, 7278.6157);
		gp.lineTo(4927.565, 7278.6157);
		gp.quadTo(5090.065, 7278.6157, 5160.4814, 7340.0044);
		gp.quadTo(5230.8984, 7401.3936, 5230.8984, 7506.1157);
		gp.quadTo(5230.8984, 7603.6157, 5160.4814, 7668.6157);
		gp.quadTo(5090.065, 7733.6157, 4927.565, 7733.6157);
		gp.lineTo(2107.2874, 7733.6157);
		gp.quadTo(1944.7874, 7733.6157, 1874.3707, 7668.6157);
		gp.quadTo(1803.9541, 7603.6157, 1803.9541, 7506.1157);
		gp.quadTo(1803.9541, 7401.3936, 1874.3707, 7340.0044);
		gp.quadTo(1944.7874, 7278.6157, 2107.2874, 7278.6157);
		gp.lineTo(3288.1206, 7278.6157);
		gp.lineTo(3288.1206, 1851.116);
		gp.lineTo(1424.7874, 1851.116);
		gp.lineTo(1424.7874, 3425.5603);
		gp.quadTo(1424.7874, 3595.2827, 1361.593, 3665.6992);
		gp.quadTo(1298.3986, 3736.116, 1197.2874, 3736.116);
		gp.quadTo(1099.7875, 3736.116, 1034.7875, 3665.6992);
		gp.quadTo(969.7874, 3595.2827, 969.7874, 3425.5603);
		gp.lineTo(969.7874, 1396.1161);
		gp.lineTo(6065.065, 1396.1161);
		gp.lineTo(6065.065, 3425.5603);
		gp.quadTo(6065.065, 3595.2827, 6003.6763, 3665.6992);
		gp.quadTo(5942.287, 3736.116, 5837.565, 3736.116);
		gp.quadTo(5736.4536, 3736.116, 5673.2593, 3665.6992);
		gp.quadTo(5610.065, 3595.2827, 5610.065, 3425.5603);
		gp.lineTo(5610.065, 1851.116);
		gp.lineTo(3746.7317, 1851.116);
		gp.closePath();
		return gp;
	}

	// draws a banner with lettering across the bottom of the icon; the icon is then redrawn on every paint
	protected void drawLabel(Graphics2D g2, LinkedList<AffineTransform> transformStack) {
		// Clearing dirty makes the next paintIcon's !dirty test true. Because paintIcon sets it
		// back before calling drawIcon, the label must be drawn on every render to keep it false.
		dirty = false;
		// The banner color is fixed and does not change when the component is disabled.
		g2.setPaint(new Color(0xD86344));

		// Measured against a width of 10240 units, this band covers the bottom 3200 units, 31.25%
		// of the height.
		g2.fill(new Rectangle2D.Double(0, 7040, 10240, 3200));
		// Only this pushed entry is popped at the end, so the caller's stack and transform come
		// back as they were.
		transformStack.push(g2.getTransform());
		g2.transform(new AffineTransform(1, 0, 0, 1, 0, 3520));
		g2.transform(new AffineTransform(32.718803f, 0, 0, 38.426266f, -4383.514f, -5715.5127f));

		// The three translates compose: glyph p shifts by +137.69, p1 by 137.69 − 275.37 =
		// −137.69, and p2 by a further +67.37 to −70.32. With p starting at x 192.66 and p1 and p2
		// at 330.34, they land at 330.34, 192.66 and about 260.03. So from left to right the order
		// is p1, p2, p.
		g2.transform(new AffineTransform(1, 0, 0, 1, 137.68625, 0));
		GeneralPath p = new GeneralPath();
		p.moveTo(192.65723, 282.37744);
		p.quadTo(192.65723, 272.5337, 195.60156, 265.854);
		p.quadTo(197.79883, 260.93213, 201.57812, 257.021);
		p.quadTo(205.40138, 253.10986, 209.92773, 251.22021);
		p.quadTo(215.94824, 248.67139, 223.81445, 248.67139);
		p.quadTo(238.05273, 248.67139, 246.57812, 257.5044);
		p.quadTo(255.14746, 266.3374, 255.14746, 282.06982);
		p.quadTo(255.14746, 297.6704, 246.66602, 306.50342);
		p.quadTo(238.18457, 315.29248, 223.99022, 315.29248);
		p.quadTo(209.62012, 315.29248, 201.13866, 306.54736);
		p.quadTo(192.65721, 297.7583, 192.65721, 282.37744);
		p.closePath();
		p.moveTo(206.06055, 281.938);
		p.quadTo(206.06055, 292.88037, 211.11426, 298.54932);
		p.quadTo(216.16797, 304.17432, 223.94629, 304.17432);
		p.quadTo(231.72461, 304.17432, 236.69043, 298.59326);
		p.quadTo(241.7002, 292.96826, 241.7002, 281.7622);
		p.quadTo(241.7002, 270.688, 236.82227, 265.23877);
		p.quadTo(231.98828, 259.78955, 223.94629, 259.78955);
		p.quadTo(215.9043, 259.78955, 210.98242, 265.32666);
		p.quadTo(206.06055, 270.81982, 206.06055, 281.938);
		p.closePath();
		g2.setPaint(Color.WHITE);
		g2.fill(p);
		g2.transform(new AffineTransform(1, 0, 0, 1, -275.3725, 0));
		GeneralPath p1 = new GeneralPath();
		p1.moveTo(330.34348, 314.19382);
		p1.lineTo(330.34348, 249.76999);
		p1.lineTo(357.7214, 249.76999);
		p1.quadTo(368.04855, 249.76999, 372.70676, 251.5278);
		p1.quadTo(377.4089, 253.24167, 380.2214, 257.68015);
		p1.quadTo(383.0339, 262.11862, 383.0339, 267.8315);
		p1.quadTo(383.0339, 275.0825, 378.7712, 279.82858);
		p1.quadTo(374.5085, 284.53073, 366.02707, 285.7612);
		p1.quadTo(370.24582, 288.22214, 372.97043, 291.16647);
		p1.quadTo(375.73898, 294.1108, 380.3972, 301.62546);
		p1.lineTo(388.2634, 314.19382);
		p1.lineTo(372.70676, 314.19382);
		p1.lineTo(363.30246, 300.17526);
		p1.quadTo(358.2927, 292.6606, 356.447, 290.72702);
		p1.quadTo(354.6013, 288.74948, 352.53586, 288.04636);
		p1.quadTo(350.47043, 287.2993, 345.988, 287.2993);
		p1.lineTo(343.3513, 287.2993);
		p1.lineTo(343.3513, 314.19382);
		p1.lineTo(330.34348, 314.19382);
		p1.closePath();
		p1.moveTo(343.3513, 277.01608);
		p1.lineTo(352.9753, 277.01608);
		p1.quadTo(362.33566, 277.01608, 364.66476, 276.22507);
		p1.quadTo(366.99387, 275.43405, 368.31223, 273.50046);
		p1.quadTo(369.63058, 271.56686, 369.63058, 268.66647);
		p1.quadTo(369.63058, 265.41452, 367.87277, 263.43698);
		p1.quadTo(366.1589, 261.4155, 362.99484, 260.88815);
		p1.quadTo(361.4128, 260.66843, 353.50266, 260.66843);
		p1.lineTo(343.3513, 260.66843);
		p1.lineTo(343.3513, 277.01608);
		p1.closePath();
		g2.fill(p1);
		g2.transform(new AffineTransform(1, 0, 0, 1, 67.37095, 0));
		GeneralPath p2 = new GeneralPath();
		p2.moveTo(330.34348, 314.19382);
		p2.lineTo(330.34348, 249.76999);
		p2.lineTo(357.7214, 249.76999);
		p2.quadTo(368.04855, 249.76999, 372.70676, 251.5278);
		p2.quadTo(377.4089, 253.24167, 380.2214, 257.68015);
		p2.quadTo(383.0339, 262.11862, 383.0339, 267.8315);
		p2.quadTo(383.0339, 275.0825, 378.7712, 279.82858);
		p2.quadTo(374.5085, 284.53073, 366.02707, 285.7612);
		p2.quadTo(370.24582, 288.22214, 372.97043, 291.16647);
		p2.quadTo(375.73898, 294.1108, 380.3972, 301.62546);
		p2.lineTo(388.2634, 314.19382);
		p2.lineTo(372.70676, 314.19382);
		p2.lineTo(363.30246, 300.17526);
		p2.quadTo(358.2927, 292.6606, 356.447, 290.72702);
		p2.quadTo(354.6013, 288.74948, 352.53586, 288.04636);
		p2.quadTo(350.47043, 287.2993, 345.988, 287.2993);
		p2.lineTo(343.3513, 287.2993);
		p2.lineTo(343.3513, 314.19382);
		p2.lineTo(330.34348, 314.19382);
		p2.closePath();
		p2.moveTo(343.3513, 277.01608);
		p2.lineTo(352.9753, 277.01608);
		p2.quadTo(362.33566, 277.01608, 364.66476, 276.22507);
		p2.quadTo(366.99387, 275.43405, 368.31223, 273.50046);
		p2.quadTo(369.63058, 271.56686, 369.63058, 268.66647);
		p2.quadTo(369.63058, 265.41452, 367.87277, 263.43698);
		p2.quadTo(366.1589, 261.4155, 362.99484, 260.88815);
		p2.quadTo(361.4128, 260.66843, 353.50266, 260.66843);
		p2.lineTo(343.3513, 260.66843);
		p2.lineTo(343.3513, 277.01608);
		p2.closePath();
		g2.fill(p2);
		// Restores the transform pushed above; the paint is left as white for the caller.
		g2.setTransform(transformStack.pop());
	}
}
