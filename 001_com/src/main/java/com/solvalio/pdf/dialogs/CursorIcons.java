package com.solvalio.pdf.dialogs;

import com.solvalio.mb.icons.ArrowIcon;
import com.solvalio.mb.icons.ArrowLeftIcon;
import com.solvalio.mb.icons.CloseIcon;
import com.solvalio.mb.icons.CursorIcon;
import com.solvalio.mb.icons.FilterIcon2;
import com.solvalio.mb.icons.FilterIcon3;
import com.solvalio.mb.icons.PointerIcon;
import com.solvalio.mb.icons.ProgressBuffer;
import com.solvalio.mb.icons.ShareIcon;
import com.solvalio.mb.icons.SizedIcon;
import com.solvalio.viewer.toolbar.ViewerActions;
import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.logging.Logger;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;

public class CursorIcons {
	public static final String SMALL = "small";
	public static final String MEDIUM = "medium";
	public static final String LARGE = "large";
	public static final String XLARGE = "xlarge";

	public static final String SIZE_16 = "16x16";
	public static final String SIZE_24 = "24x24";
	public static final String SIZE_32 = "32x32";
	public static final String SIZE_48 = "48x48";
	public static final String SIZE_24_DEFAULT = SIZE_24;
	
	public static final String NO_RESIZE_KEY = "Do Not Resize";
	
	public static final int DEFAULT_ICON_SIZE = 16;
	/**
	 * Truncated to int after DPI scaling, e.g. a scale of 1.25 gives 10 and 1.5 gives 12.
	 */
	public static final int BUTTON_PADDING = (int)(8.0 * Platform.getScaleFactor());
	/**
	 * Truncated the same way, e.g. a scale of 1.25 gives 7 and 1.5 gives 9.
	 */
	public static final int ICON_EXTRA_PADDING = (int)(6.0 * Platform.getScaleFactor());
	
	/**
	 * Get a cursor sized to the closest system-supported size.  If the size specified is not supported, the provided originPoint
	 * will be adjusted to the equivalent point at the scaled size.
	 * 
	 * @param icon the icon to draw as the cursor
	 * @param originPoint the hot spot of the cursor
	 * @return the cached or newly created cursor
	 */
	public static Cursor getScaledCursor(ProgressBuffer icon, Point originPoint) {
		Cursor result;
		// The hot spot is not part of the cache key, so a later call with the same key returns the
		// cached cursor whatever originPoint it passes.
		String key = icon.getCacheKey();
		result = CURSOR_CACHE.get(key);
		if (result == null) {
			// AWT reports 0x0 when custom cursors are unsupported, so the icon's own size is used
			// instead.
			Dimension cursorSize = Toolkit.getDefaultToolkit().getBestCursorSize(icon.getIconWidth(), icon.getIconHeight());

			if (cursorSize.width == 0) {
				cursorSize = new Dimension(icon.getIconWidth(), icon.getIconHeight());
			} else if (cursorSize.width < icon.getIconWidth()) {
				//the cursor size was too small, recalculate the origin point if the actual size is different than the requested size.
				double originalWidth = icon.getIconWidth();
				icon.setProgress(cursorSize.width);
				if (originalWidth != icon.getIconWidth()) {
					// Both coordinates scale by the width ratio, e.g. a 48 wide icon cut to 32
					// moves a hot spot of (24, 6) to (16, 4).
					originPoint = new Point((int) (originPoint.x * icon.getIconWidth() / originalWidth), (int)(originPoint.y * icon.getIconWidth() / originalWidth));
				}
			}
			
			Image image = icon.toImage();

			// With a cursor scale of 2 and a 32 pixel cursor the buffer is 64x64 and the image is
			// drawn at half size from the top-left corner.
			BufferedImage bufImage = new BufferedImage((int)(Platform.getScaleFactor() * cursorSize.getWidth()), 
					(int)(Platform.getScaleFactor() * cursorSize.getHeight()), BufferedImage.TYPE_INT_ARGB);
			if (Platform.getScaleFactor() > 1) {
				AffineTransform transform = AffineTransform.getTranslateInstance(0, 0);
				transform.scale(1/Platform.getScaleFactor(), 1/Platform.getScaleFactor());
				bufImage.createGraphics().drawImage(image, transform, null);
			} else {
				bufImage.createGraphics().drawImage(image, 0, 0, null);
			}
			
			// The cache key doubles as the cursor's name.
			result = Toolkit.getDefaultToolkit().createCustomCursor(bufImage, originPoint, key);
			CURSOR_CACHE.put(key, result);
		}
		
		return result;
	}
	
	
	/**
	 * Create a cursor from a resource file with the provided size key
	 * 
	 * @param key the image name without the size
	 * @param size the cursor size in pixels
	 * @param originPoint the hot spot of the cursor
	 * @return the cached or newly created cursor
	 */
	public static Cursor createResourceCursor(String key, int size, Point originPoint) {
		Cursor result;

		// The key and size are joined without a separator, e.g. "hand" and 24 give "hand24". This
		// shares CURSOR_CACHE with getScaledCursor, so keys from both must not collide.
		String cacheKey = new StringBuilder(String.valueOf(key)).append(size).toString();
		result = CURSOR_CACHE.get(cacheKey);
		if (result == null) {
			Dimension cursorSize = Toolkit.getDefaultToolkit().getBestCursorSize(size, size);
			if (cursorSize.width == 0) {
				cursorSize = new Dimension(size, size);
			}
			
			ImageIcon image = null;
			// Loaded as /images/<key><size>.png through PDFException's class, e.g.
			// /images/hand24.png.
			URL url = PDFException.class.getResource(new StringBuilder("/images/").append(cacheKey).append(".png").toString());
			if (url != null) {
				image = new ImageIcon(url);
			} else {
				return Cursor.getDefaultCursor();
			}

			// The buffer takes the supported cursor size, not the image size. The image is drawn
			// unscaled, so a larger image is clipped and a smaller one leaves a transparent
			// margin.
			BufferedImage bufImage = new BufferedImage(cursorSize.width, cursorSize.height, BufferedImage.TYPE_INT_ARGB);
			bufImage.createGraphics().drawImage(image.getImage(), 0, 0, null);
			
			result = Toolkit.getDefaultToolkit().createCustomCursor(bufImage, originPoint, cacheKey);
			CURSOR_CACHE.put(cacheKey, result);
		}
		
		return result;
	}

	
	/**
	 * Resize a button to the iconSize provided
	 * @param b the button to resize
	 * @param iconSize the icon size in pixels
	 */
	public static void resizeButton(AbstractButton b, int iconSize) {
		applyButtonSize(b, iconSize, false);
	}
	
	
	/**
	 * Set the button size to the provided value.  If keepSquare is false, 
	 * shrink the button to fit the size of the icon being drawn on that button.
	 * 
	 * This method will not apply any sizing if the button has client property NO_RESIZE_KEY set.
	 * 
	 * @param b the button to resize
	 * @param iconSize the icon size in pixels
	 * @param keepSquare true to keep the button square
	 */
	public static void applyButtonSize(AbstractButton b, int iconSize, boolean keepSquare) {
		// Any non-null value of this client property opts the button out of all sizing.
		if (b.getClientProperty(NO_RESIZE_KEY) == null) {
			int buttonDimension = iconSize + BUTTON_PADDING;
			//Buttons with a sized icon get a narrower width unless they must stay square.
			int xDim = buttonDimension;
			if (!keepSquare && b.getIcon() instanceof SizedIcon) {
				// At a DPI scale of 1 with a 24 pixel icon, the button is 22 wide (16 + 6) and 32
				// high.
				xDim = getIconPadding(iconSize) + ICON_EXTRA_PADDING;
			}
			
			// Other buttons get the same minimum, preferred and maximum size, so layouts cannot
			// stretch them.
			if (b instanceof ToolbarButton) {
				((ToolbarButton)b).setButtonSize(new Dimension(xDim, buttonDimension));
			} else {
				Dimension d = new Dimension(xDim, buttonDimension);
				b.setMinimumSize(d);
				b.setPreferredSize(d);
				b.setMaximumSize(d);
			}
		}		
	}
	
	
	/**
	 * Return the narrowed button width, before extra padding, for the given icon size
	 * 
	 * @param iconSize the icon size in pixels
	 * @return the narrowed width
	 */
	public static int getIconPadding(int iconSize) {
		// 16 gives 12, 24 gives 16, 32 gives 24 and 48 gives 32.
		return iconSize == DEFAULT_ICON_SIZE ? 12 : iconSize <= 32 ? iconSize - 8 : iconSize - 16;
	}
	
	
	/**
	 * Retrieve the width from the size dimensions input.
	 * 
	 * @param sizeDimensions the string e.g. 24x24
	 * @return the width e.g. 24
	 */
	public static int parseSizeWidth(String sizeDimensions) {
		// The input must contain 'x'. Without it, substring throws
		// StringIndexOutOfBoundsException.
		return ColorUtil.parseLeadingInt(sizeDimensions.substring(0, sizeDimensions.indexOf('x')));
	}
	
	
	/**
	 * Retrieve the icon dimensions from the key string.
	 * 
	 * @param key keyed version of the size.
	 * @return the appropriate size dimensions, or null if the key is not known.
	 */
	public static String getSizeDimensions(String key) {
		// Unknown keys fall through to null, so callers must handle a missing size.
		if (ColorUtil.isEqual(key, SMALL)) {
			return SIZE_16;
		} else if (ColorUtil.isEqual(key, MEDIUM)) {
			return SIZE_24;
		} else if (ColorUtil.isEqual(key, LARGE)) {
			return SIZE_32;
		} else if (ColorUtil.isEqual(key, XLARGE)) {
			return SIZE_48;
		}
		return null;
	}
	
	
	/**
	 * Return the default device icon size.
	 * @return the size dimensions, e.g. 24x24
	 */
	public static String getScreenIconSize() {
		try {
			// A DPI scale of 1.5 gives 36, which snaps to 32 and yields "32x32". Any exception
			// falls back to "24x24".
			int defaultSize = snapToIconSize((int) (24 * Platform.getScaleFactor()));
			return new StringBuilder(String.valueOf(defaultSize)).append("x").append(defaultSize).toString();
		} catch (Exception e) {
			if (Logger.isDebugEnabled()) {
				Logger.logDebug("exception getting resolution");
			}
		}

		return SIZE_24_DEFAULT;
	}

	
	/**
	 * Return a larger size dimension.
	 * @param size the size dimensions, e.g. 24x24
	 * @return the larger size dimensions
	 */
	public static String getLargerSize (String size) {		
		int sizeInt = parseSizeWidth(size);		
		// Steps through 16, 24, 32, 48, 64, adding 8 below 32 and 16 from 32 up.
		sizeInt += (sizeInt == 16 || sizeInt == 24) ? 8 : 16;			
		return new StringBuilder(String.valueOf(sizeInt)).append("x").append(sizeInt).toString();
	}

	
	/** 
	 * Snap an input number to approximately the closest icon size
	 * @param n the size to snap
	 * @return the snapped size
	 */
	public static int snapToIconSize(int n) {
		// Sizes 20 to 27 snap to 24. Others go to the nearest multiple of 16, with a remainder of
		// 8 rounding up, e.g. 36 gives 32 and 40 gives 48.
		if (n >= 20 && n <= 27) {
			return 24;
		} else if (n % 16 != 0) {
			int r = n % 16;
			return n + (r >= 8 ? 16 - r : -r);
		} else {
			return n;
		}
	}

	
	/**
	 * Scale an input dimension by the dpi
	 *  
	 * @param i the input dimension
	 * @return the scaled dimension
	 */
	public static int scaleByDpi(int i) {
		return (int) (Platform.getScaleFactor() * i);
	}
	

	/**
	 * Scale an input dimension by the dpi and whether or not we need to scale by the zoom
	 *  
	 * @param i the input dimension
	 * @param viewer the viewer whose zoom is applied
	 * @return the scaled dimension
	 */
	public static int scaleForDisplay(int i, Viewer viewer) {
		// The viewer zoom is applied only when the platform does not use a fixed scale; the
		// product is truncated.
		return (int) (Platform.getScaleFactor() * i * ((Platform.usesFixedScale()) ? 1 : (ViewerActions.getViewerZoom(viewer))));
	}
	
	/**
	 * Round x to the nearest multiple of y, capped at ten times y.
	 */
	public static int roundToMultiple(int x, int y) {
		// For example, x = 37 and y = 10 gives 40, and any x above 104 is capped at 100.
		return Math.min(y * Math.round((float) x / y), y * 10);
	}
	
	
	/**
	 * Return an appropriate cursor based on the start and end points of a drag.
	 * 
	 * @param viewer the viewer used to scale the cursor
	 * @param clickLocation where the drag started
	 * @param currentPointerLocation where the pointer is now
	 * @param dragTolerance the distance to move before a direction counts
	 * @return the drag cursor
	 */
	public static Cursor getDragCursor(Viewer viewer, Point clickLocation, Point currentPointerLocation, double dragTolerance) {
		// Stays the move cursor when either point is null or neither axis moved past the
		// tolerance.
		Cursor result = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
		
		
		boolean dragUp = false;
		boolean dragDown = false;
		boolean dragLeft = false;
		boolean dragRight = false;
		
		if (clickLocation != null && currentPointerLocation != null) {
			// Movement must exceed the tolerance strictly. Screen y grows downward, so a larger y
			// means a drag down.
			if (Math.abs(currentPointerLocation.getY() - clickLocation.getY()) > dragTolerance) {
				if (currentPointerLocation.getY() > clickLocation.getY()) {
					dragDown = true;
				}  else {
					dragUp = true;
				}
			}

			if (Math.abs(currentPointerLocation.getX() - clickLocation.getX()) > dragTolerance) {
				if (currentPointerLocation.getX() > clickLocation.getX()) {
					dragRight = true;
				}  else {
					dragLeft = true;
				}
			}
		}
		
		// Diagonals are checked inside each vertical branch, so they win over pure up, down, left
		// or right.
		if (dragUp) {
			if (dragLeft) { 
				result = CursorIcons.getScaledCursor(new ShareIcon(CursorIcons.scaleForDisplay(16, viewer)), new Point(0, 0));
			} else if (dragRight) {
				result = CursorIcons.getScaledCursor(new CursorIcon(CursorIcons.scaleForDisplay(16, viewer)), new Point(0, 0));
			} else {
				// The hot spot sits mid-way along the top edge, e.g. (12, 0) for a 24 pixel
				// cursor.
				result = CursorIcons.getScaledCursor(new FilterIcon3(CursorIcons.scaleForDisplay(16, viewer)), new Point((int)(8 * CursorIcons.scaleForDisplay(16, viewer)/16d), 0));
			}
		} else if (dragDown) {
			if (dragLeft) {
				result = CursorIcons.getScaledCursor(new PointerIcon(CursorIcons.scaleForDisplay(16, viewer)), new Point(0, 0));
			} else if (dragRight) {
				result = CursorIcons.getScaledCursor(new CloseIcon(CursorIcons.scaleForDisplay(16, viewer)), new Point(0, 0));
			} else {
				result = CursorIcons.getScaledCursor(new FilterIcon2(CursorIcons.scaleForDisplay(16, viewer)), new Point((int)(8 * CursorIcons.scaleForDisplay(16, viewer)/16d), 0));
			} 
		} else if (dragLeft) {
			// The hot spot sits mid-way down the left edge.
			result = CursorIcons.getScaledCursor(new ArrowLeftIcon(CursorIcons.scaleForDisplay(16, viewer)), new Point(0, (int)(8 * CursorIcons.scaleForDisplay(16, viewer)/16d)));
		} else if (dragRight) {
			result = CursorIcons.getScaledCursor(new ArrowIcon(CursorIcons.scaleForDisplay(16, viewer)), new Point(0, (int)(8 * CursorIcons.scaleForDisplay(16, viewer)/16d)));
		}
		return result;
	}
	
	/**
	 * Shared by both cursor factories and never pruned. Two threads missing at once may both build
	 * a cursor; the later put replaces the earlier one.
	 */
	private static Hashtable<String, Cursor> CURSOR_CACHE = new Hashtable<String, Cursor>();

	/**
	 * @return an icon size for a scale of 1, scaled to the user interface
	 */
	public static int scaledSize(int size) {
		return com.solvalio.pdf.ui.ThemeSettings.scale(size);
	}
}
