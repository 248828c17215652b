/*
 * Renders vector glyphs, which subclasses draw on a 1024-unit canvas, into a cached ARGB image
 * sized to the icon and the window's scale factor, then draws that image at the requested spot.
 * paintIcon rebuilds the cache when size, color, scale or enabled state changes. It scales the
 * buffer's graphics so subclass coordinates fill the pixel grid, then calls paintGlyph. Each
 * instance puts a weak reference into a shared registry, so applyColorScheme can push a new base
 * color to every live icon without keeping dead icons alive. toImageOnBackground renders a fresh
 * image outside the cache, and static helpers supply theme colors with fallbacks and shared path
 * shapes.
 */
package com.solvalio.mb.icons;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Platform;

/**
 * Base class for custom icons.
 * Icons are drawn on an internal 1024x1024 canvas and scaled to the assigned size.
 */
public abstract class BaseIcon implements Icon, Cloneable, SizableIcon {
	/**
	 * Read from UIManager once, when the class loads; UIManager.getColor returns null for a key
	 * that is absent or not a Color, so any of these may be null.
	 */
	public static final Color iconColor = UIManager.getColor("iconColor");
	public static final Color baseIconColor = UIManager.getColor("iconBaseColor");
	public static final Color sidePanelButtonForeground = UIManager.getColor("SidePanelButton.foreground");
	public static final Color monoGrayColor = UIManager.getColor("monoGray");
	protected static final Color disabledIconColor = UIManager.getColor("iconDisabledColor");
	public static final Color accentForegroundColor = UIManager.getColor("accentColorForeground");
	/**
	 * isMonochrome compares this to "Monochrome"; applyColorScheme sets it only after it has
	 * recolored the registered icons.
	 */
	protected static String colorScheme = "Color";
	/**
	 * Boolean.valueOf is true only for "true" in any case; an unset property defaults to "true".
	 */
	protected static final boolean ribbonsEnabled = Boolean.valueOf(System.getProperty("RibbonsEnabled", "true"));
	
	/**
	 * Fill color used by subclasses; setColor and updateColor clear cachedImage when they change
	 * it, so the next paint picks it up.
	 */
	protected Color color = iconColor;
	
	public static final Color tealColor = new Color(0x2aff); 
	public static final Color blueColor = new Color(0xc8fd);
	
	protected static final int highShade = 192;
	protected static final int lowShade = 64;
	
	public static Color highlightColor = new Color(124, 177, 230);
	
	/**
	 * Holds size * scale pixels per side; null means paintIcon must render again.
	 */
	protected BufferedImage cachedImage;
	/**
	 * Enabled state that cachedImage was drawn for; a mismatch forces a rebuild.
	 */
	protected boolean lastEnabled = true;
	/**
	 * When set, it replaces the x and y passed to paintIcon.
	 */
	protected Point offset = null;
	protected boolean initialized = true;
	/**
	 * Last window scale factor seen; 0 means none yet and is treated as 1 when sizing the buffer.
	 */
	protected double scale = 0;
	protected boolean highlighted = false;
	
	/**
	 * Weak references let icons be garbage collected while still listed; the synchronized wrapper
	 * also synchronizes forEach in applyColorScheme.
	 */
	private static final Set<WeakReference<BaseIcon>> instances = Collections.synchronizedSet(new HashSet<WeakReference<BaseIcon>>()); 
	/**
	 * The collector enqueues a reference here once its icon is gone, which lets register find
	 * stale entries.
	 */
	private static final ReferenceQueue<BaseIcon> clearedInstances = new ReferenceQueue<>();
	
	/**
	 * Drains the queue before adding; WeakReference keeps Object identity equality, so remove
	 * finds exactly the enqueued entry.
	 */
	private static void register(BaseIcon icon) {
		Reference<? extends BaseIcon> ref;
		while ((ref = clearedInstances.poll()) != null)
			instances.remove(ref);
		instances.add(new WeakReference<>(icon, clearedInstances));
	}
	
	/**
	 * Edge length in logical pixels; width and height are both this value.
	 */
	protected int size;
	
	/**
	 * Object.clone skips constructors, so copyWithSize registers clones itself.
	 */
	public BaseIcon() {
		register(this);
	}
	
	/**
	 * Icons are matched by the scheme argument, not the stored field: each live icon gets
	 * monoGrayColor for "Monochrome" and the given color otherwise.
	 */
	public static void applyColorScheme(Color iconShadeBaseColor, String colorScheme) {
		instances.forEach(i -> {if (i.get() != null) i.get().updateColor(ColorUtil.isEqual(colorScheme, "Monochrome") ? monoGrayColor : iconShadeBaseColor);});
		BaseIcon.colorScheme = colorScheme;
	}
	
	private void updateColor(Color iconShadeBaseColor) {
		// The cache is cleared only on a real change, so reapplying the same scheme keeps existing
		// images.
		if (!iconShadeBaseColor.equals(color)) {
			color = iconShadeBaseColor;
			cachedImage = null;
		}
	}
		
	/**
	 * Draw corresponding graphics on provided canvas. Canvas is initialized and has a correct size.
	 * 
	 * @param g	Target graphics canvas to draw icon into.
	 * @param enabled	Icon is associated with a component that is rendered in enabled state.
	 */
	protected abstract void paintGlyph(Graphics2D g, boolean enabled);

	@Override
	public int getIconHeight() {
		return size;
	}

	@Override
	public int getIconWidth() {
		return size;
	}
	
	@Override
	public void setDimension(Dimension d) {
		// Only the width is used, since the icon is square.
		size = d.width;
		cachedImage = null;
	}
	
	/**
	 * Set the size of this icon.
	 * 
	 * @return	this icon.
	 */
	public BaseIcon withSize(int aSize) {
		this.size = aSize;
		cachedImage = null;
		return this;
	}
	
	/**
	 * Create a copy of icon with specified size
	 * 
	 * @return	new instance of icon with correct size, or this icon if it cannot be cloned.
	 */
	public BaseIcon copyWithSize(int aSize) {
		try {
			BaseIcon copy = (BaseIcon)this.clone();
			register(copy);
			return copy.withSize(aSize);
		} catch (CloneNotSupportedException e) {
			return this;
		}
	}
	
	@Override
	public void paintIcon(Component aTargetComponent, Graphics aCanvas, int x, int y) {
		// With no component, the icon counts as enabled and no window scale is looked up.
		boolean eenabled = aTargetComponent == null ? true : aTargetComponent.isEnabled();
		if (aTargetComponent != null) {
			Window wnd = SwingUtilities.getWindowAncestor(aTargetComponent);
			if (wnd != null) {
				double newScale = Platform.getScaleFactor(wnd);
				// A new scale clears the cache so the image is rendered again at the new pixel
				// density.
				if (scale != newScale) {
					cachedImage = null;
					scale = newScale;
				}
			}
		}
		
		if (cachedImage == null || lastEnabled != eenabled || !painted) {
			painted = true;
			prepare();
			// Example: size 16 at scale 1.5 gives a 24x24 buffer and trf = 1.5 * 16 / 1024 =
			// 0.0234375, so 1024 canvas units span 24 pixels; the int cast truncates, so 15 at
			// 1.25 gives 18.
			cachedImage = new BufferedImage((int) ((scale == 0 ? 1 : scale) * getIconWidth()), (int) ((scale == 0 ? 1 : scale) * getIconHeight()),
					BufferedImage.TYPE_INT_ARGB);
			double trf = ((scale == 0 ? 1 : scale) * size)/1024.;
			Graphics2D bufferGraphics = cachedImage.createGraphics();
			bufferGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);

			bufferGraphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
			bufferGraphics.scale(trf, trf);
			// Glyphs may read the background, as paintPlusIcon does when it cuts its outline.
			if (aTargetComponent != null)
				bufferGraphics.setBackground(aTargetComponent.getBackground());
			
			paintGlyph(bufferGraphics, eenabled);
			bufferGraphics.dispose();
		}
		// Stored after the check, so the next call compares against the state just drawn.
		lastEnabled = eenabled;
		
		if (offset != null) {
			x = offset.x;
			y = offset.y;
		}
		
		// The larger bitmap is drawn through a 1/scale transform, so a 24-pixel image at scale 1.5
		// covers 16 logical pixels; otherwise it is drawn pixel for pixel.
		if (scale > 1) {
			Graphics2D g2d = (Graphics2D) aCanvas;
			AffineTransform at = AffineTransform.getTranslateInstance(x, y);
            at.scale(1./(double)scale, 1./(double)scale);
            g2d.drawImage(cachedImage, at, null);

		} else
			aCanvas.drawImage(cachedImage, x, y, null);
	}
	
	/**
	 * Specifies an offset for cached image rendering.
	 */
	public void setOffset(int xOffset, int yOffset) {
		offset = new Point(xOffset, yOffset);
	}
	
	private boolean painted = true;
	
	public Image toImage() {
		return toImageOnBackground(null);
	}
	
	/**
	 * Uses the global Platform.getScaleFactor() rather than a window's, draws in the enabled
	 * state, and leaves cachedImage untouched, so each call builds a new image.
	 */
	public Image toImageOnBackground(Color background) {
		prepare();
		BufferedImage bimg = new BufferedImage((int)(Platform.getScaleFactor() * getIconWidth()), 
				(int)(Platform.getScaleFactor() * getIconHeight()), BufferedImage.TYPE_INT_ARGB);
		double trf = (Platform.getScaleFactor() *  size)/1024.;
		Graphics2D bufferGraphics = bimg.createGraphics();
		bufferGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		bufferGraphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		bufferGraphics.scale(trf, trf);
		
		// With null, the graphics keeps its default background, which glyphs such as paintPlusIcon
		// then read.
		if (background != null)
			bufferGraphics.setBackground(background);
		
		paintGlyph(bufferGraphics, true);
		bufferGraphics.dispose();
		return bimg;
	}
	
	/**
	 * Called before the icon is drawn; does nothing.
	 */
	private void prepare() {
		return;
	}

	/**
	 * Key value for identifying a cached instance of a similarly looking icon.
	 * 
	 * @return	Cache lookup key.
	 */
	public String getCacheKey() {
		// Class simple name followed by the size, e.g. "PencilIcon24"; color is not part of it, so
		// subclasses whose look depends on color extend the key.
		return this.getClass().getSimpleName() + getIconHeight();
	}
	
	public static Color getLightIconColor() {
		return ThemeSettings.isDarkTheme() ? new Color(0xE6E6E6) : Color.WHITE;
	}
	
	protected static Color getDarkIconColor() {
		return ThemeSettings.isDarkTheme() ? new Color(0x6F6F6F) : blueColor;
	}

	/**
	 * Theme value for the key, or an opaque color from the fallback, because new Color(int)
	 * ignores the top byte.
	 */
	private static Color getToolColor(String key, int fallbackRgb) {
		Color color = UIManager.getColor(key);
		return color != null ? color : new Color(fallbackRgb);
	}

	protected static Color getOutlineColor() {
		return getToolColor("ToolIcon.outline", 0x00083d);
	}

	protected static Color getLockFillColor() {
		return getToolColor("ToolIcon.lockFill", 0x7b8191);
	}

	protected static Color getLockBackgroundColor() {
		return getToolColor("ToolIcon.lockBackground", 0xf8f9fa);
	}

	protected static Color getWordAccentColor() {
		return getToolColor("ToolIcon.wordAccent", 0x78d4);
	}

	protected static Color getExcelAccentColor() {
		return getToolColor("ToolIcon.excelAccent", 0x1d6f42);
	}

	protected static Color getPptAccentColor() {
		return getToolColor("ToolIcon.pptAccent", 0xd04423);
	}

	protected static Color getPdfAccentColor() {
		return getToolColor("ToolIcon.pdfAccent", 0xf40f02);
	}

	protected static Color getHtmlAccentColor() {
		return getToolColor("ToolIcon.htmlAccent", 0x206a8);
	}

	public static boolean isMonochrome() {
		return ColorUtil.isEqual(colorScheme, "Monochrome");
	}
	
	/**
	 * Coordinates run to about 7700, far beyond the 1024 canvas, so callers scale before filling;
	 * it has two closed subpaths, the second nested inside the first.
	 */
	protected static GeneralPath getAPath() {
		GeneralPath gpaPathA = new GeneralPath(); 
		
		gpaPathA.moveTo(5021.454, 5613.8936);
		gpaPathA.lineTo(2031.454, 5613.8936);
		gpaPathA.lineTo(1417.5652, 7278.6157);
		gpaPathA.lineTo(2291.454, 7278.6157);
		gpaPathA.quadTo(2453.954, 7278.6157, 2524.3706, 7340.0044);
		gpaPathA.quadTo(2594.7874, 7401.3936, 2594.7874, 7506.1157);
		gpaPathA.quadTo(2594.7874, 7603.6157, 2524.3706, 7668.6157);
		gpaPathA.quadTo(2453.954, 7733.6157, 2291.454, 7733.6157);
		gpaPathA.lineTo(590.6208, 7733.6157);
		gpaPathA.quadTo(428.1208, 7733.6157, 357.70413, 7668.6157);
		gpaPathA.quadTo(287.28745, 7603.6157, 287.28745, 7506.1157);
		gpaPathA.quadTo(287.28745, 7401.3936, 357.70413, 7340.0044);
		gpaPathA.quadTo(428.1208, 7278.6157, 590.6208, 7278.6157);
		gpaPathA.lineTo(940.89856, 7278.6157);
		gpaPathA.lineTo(2952.2874, 1851.116);
		gpaPathA.lineTo(1608.9541, 1851.116);
		gpaPathA.quadTo(1446.4541, 1851.116, 1376.0374, 1787.9216);
		gpaPathA.quadTo(1305.6207, 1724.7272, 1305.6207, 1623.6161);
		gpaPathA.quadTo(1305.6207, 1518.8938, 1376.0374, 1457.5049);
		gpaPathA.quadTo(1446.4541, 1396.1161, 1608.9541, 1396.1161);
		gpaPathA.lineTo(3898.3984, 1396.1161);
		gpaPathA.lineTo(6119.2314, 7278.6157);
		gpaPathA.lineTo(6473.1206, 7278.6157);
		gpaPathA.quadTo(6635.6206, 7278.6157, 6706.037, 7340.0044);
		gpaPathA.quadTo(6776.4536, 7401.3936, 6776.4536, 7506.1157);
		gpaPathA.quadTo(6776.4536, 7603.6157, 6706.037, 7668.6157);
		gpaPathA.quadTo(6635.6206, 7733.6157, 6473.1206, 7733.6157);
		gpaPathA.lineTo(4775.8984, 7733.6157);
		gpaPathA.quadTo(4609.787, 7733.6157, 4539.3706, 7668.6157);
		gpaPathA.quadTo(4468.954, 7603.6157, 4468.954, 7506.1157);
		gpaPathA.quadTo(4468.954, 7401.3936, 4539.3706, 7340.0044);
		gpaPathA.quadTo(4609.787, 7278.6157, 4775.8984, 7278.6157);
		gpaPathA.lineTo(5642.565, 7278.6157);
		gpaPathA.lineTo(5021.454, 5613.8936);
		gpaPathA.closePath();
		gpaPathA.moveTo(4848.1206, 5158.8936);
		gpaPathA.lineTo(3591.4539, 1851.116);
		gpaPathA.lineTo(3421.7317, 1851.116);
		gpaPathA.lineTo(2204.7874, 5158.8936);
		gpaPathA.closePath();
		
		return gpaPathA;
	}

	/**
	 * Coordinates lie between 4 and 36, so callers must scale up; at 25.6, x from 5 to 35 maps to
	 * canvas units 128 to 896.
	 */
	protected static GeneralPath getFramePath() {
		GeneralPath frame = new GeneralPath(); 
		
		frame.moveTo(27, 36);
		frame.lineTo(13, 36);
		frame.lineTo(13, 34);
		frame.lineTo(19, 34);
		frame.lineTo(19, 6);
		frame.lineTo(8, 6);
		frame.curveTo(7.45, 6, 7, 6.45, 7, 7);
		frame.lineTo(7, 10);
		frame.lineTo(5, 10);
		frame.lineTo(5, 7);
		frame.curveTo(5, 5.35, 6.35, 4, 8, 4);
		frame.lineTo(32, 4);
		frame.curveTo(33.65, 4, 35, 5.35, 35, 7);
		frame.lineTo(35, 10);
		frame.lineTo(33, 10);
		frame.lineTo(33, 7);
		frame.curveTo(33, 6.45, 32.55, 6, 32, 6);
		frame.lineTo(21, 6);
		frame.lineTo(21, 34);
		frame.lineTo(27, 34);
		frame.lineTo(27, 36);
		frame.closePath();
		
		return frame;
	}

	/**
	 * Coordinates run from 4480 to 10240, so the caller's transform must already shrink them, e.g.
	 * 0.1 maps 10240 to 1024. The cross is filled first, then path B is painted over parts of its
	 * border.
	 */
	protected void paintPlusIcon(Graphics2D g2d, LinkedList<AffineTransform> xfstack, boolean enabled) {
		GeneralPath gpaPathA = new GeneralPath(); 
		gpaPathA.moveTo(5120.0, 7040.0);
		gpaPathA.lineTo(7040.0, 7040.0);
		gpaPathA.lineTo(7040.0, 5120.0);
		gpaPathA.lineTo(8320.0, 5120.0);
		gpaPathA.lineTo(8320.0, 7040.0);
		gpaPathA.lineTo(10240.0, 7040.0);
		gpaPathA.lineTo(10240.0, 8320.0);
		gpaPathA.lineTo(8320.0, 8320.0);
		gpaPathA.lineTo(8320.0, 10240.0);
		gpaPathA.lineTo(7040.0, 10240.0);
		gpaPathA.lineTo(7040.0, 8320.0);
		gpaPathA.lineTo(5120.0, 8320.0);
		gpaPathA.closePath();
		
		// Monochrome uses the icon's own color, otherwise a fixed accent; when disabled,
		// disabledIconColor wins.
		g2d.setPaint(enabled ? (isMonochrome() ? color : new Color(0x76a797)) : disabledIconColor);
		g2d.fill(gpaPathA);
	
		GeneralPath gpaPathB = new GeneralPath(); 
		gpaPathB.moveTo(5120.0, 7040.0);
		gpaPathB.lineTo(7040.0, 7040.0);
		gpaPathB.lineTo(7040.0, 5120.0);
		gpaPathB.lineTo(6400.0, 5120.0);
		gpaPathB.lineTo(6400.0, 6400.0);
		gpaPathB.lineTo(5120.0, 6400.0);
		gpaPathB.closePath();
		gpaPathB.moveTo(7040.0, 5120.0);
		gpaPathB.lineTo(8320.0, 5120.0);
		gpaPathB.lineTo(8320.0, 4480.0);
		gpaPathB.lineTo(7040.0, 4480.0);
		gpaPathB.closePath();
		gpaPathB.moveTo(8320.0, 5120.0);
		gpaPathB.lineTo(8320.0, 7040.0);
		gpaPathB.lineTo(10240.0, 7040.0);
		gpaPathB.lineTo(10240.0, 6400.0);
		gpaPathB.lineTo(8960.0, 6400.0);
		gpaPathB.lineTo(8960.0, 5120.0);
		gpaPathB.closePath();
		gpaPathB.moveTo(5120.0, 7040.0);
		gpaPathB.lineTo(4480.0, 7040.0);
		gpaPathB.lineTo(4480.0, 8320.0);
		gpaPathB.lineTo(5120.0, 8320.0);
		gpaPathB.closePath();
		gpaPathB.moveTo(5120.0, 8320.0);
		gpaPathB.lineTo(7040.0, 8320.0);
		gpaPathB.lineTo(7040.0, 10240.0);
		gpaPathB.lineTo(6400.0, 10240.0);
		gpaPathB.lineTo(6400.0, 8960.0);
		gpaPathB.lineTo(5120.0, 8960.0);
		gpaPathB.closePath();

		// The background set by paintIcon, or the default one, is used so the band blends with
		// what lies behind; a black background is replaced by white.
		g2d.setPaint(ColorUtil.isEqual(g2d.getBackground(), Color.BLACK) ? Color.white : g2d.getBackground());
		g2d.fill(gpaPathB);
	}

	public void setHighlighted(boolean aHighlighted) {
		highlighted = aHighlighted;
	}

	/**
	 * Clears the cache so the next paint uses the new color; a later applyColorScheme call can
	 * replace it.
	 */
	public void setColor(Color aColor) {
		color = aColor; 
		cachedImage = null;
	}

}
