package com.solvalio.pdfStudio.icons;

import com.formdev.flatlaf.FlatLaf;
import com.github.weisj.jsvg.SVGDocument;
import com.github.weisj.jsvg.parser.SVGLoader;
import com.github.weisj.jsvg.view.ViewBox;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.util.AppLog;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Swing Icon backed by a parsed SVG. Each instance rasterises lazily and keeps one bitmap per
 * state (enabled, disabled) at the last requested UI scale.
 */
public class SvgFileIcon implements Icon {

	/**
	 * Shared cache of parsed SVG documents, keyed by URL string, so each
	 * resource is parsed at most once and the result is shared across all
	 * SvgFileIcon instances.
	 */
	private static final Map<String, SVGDocument> documentCache = new HashMap<String, SVGDocument>();

	private final SVGDocument document;
	private final int width;
	private final int height;
	/**
	 * Optional override colour. When non-null, the rendered icon is tinted with
	 * this colour (via SrcAtop, so transparent pixels stay transparent and
	 * opaque pixels become this colour).
	 */
	private Color tint;
	/**
	 * Optional fill-ratio scale factor (0..1). When not 1 the rendered
	 * icon is sized to this fraction of its content and centred inside the
	 * icon bounds, leaving transparent padding around it.
	 * Use {@link #withScale(float)} to derive a scaled copy without
	 * re-parsing the SVG.
	 */
	private float scale = 1f;
	/**
	 * Cached render of the icon at the most recently requested DPI scale. The
	 * icon is re-rasterized via JSVG each time the requested DPI changes.
	 */
	private BufferedImage cachedImage;
	/**
	 * Meaningful only while cachedImage is non-null. Compared with exact double equality.
	 */
	private double cachedScale;
	/**
	 * Cached disabled-state variant of {@link #cachedImage}: same source pixels
	 * but recoloured with the disabled colour. Kept separate so we don't have to
	 * re-render the SVG when toggling between enabled/disabled at the same DPI.
	 */
	private BufferedImage disabledImage;
	private double disabledScale;

	/**
	 * Piggyback on the {@link #SvgFileIcon(URL, int, int)} constructor.
	 *
	 * @param svgResource
	 *            The path to the SVG icon relative to this class.
	 * @param size
	 *            The width and height of the square icon.
	 */
	public SvgFileIcon(String svgResource, int size) {
		// getResource resolves the path against this class's package unless it starts with '/'.
		// When nothing is found it yields null, and the icon then paints nothing but still reports
		// its size.
		this(SvgFileIcon.class.getResource(svgResource), size, size);
	}

	/**
	 * Piggyback on the {@link #SvgFileIcon(String, int)} constructor.
	 * 
	 * @param svgResource
	 *            The path to the SVG icon relative to this class.
	 * @param size
	 *            The width and height of the square icon.
	 * @param isSquare
	 *            If true, a theme-specific variant of the SVG is used when one exists.
	 */
	public SvgFileIcon(String svgResource, int size, boolean isSquare) {
		this(isSquare ? themedPath(svgResource) : svgResource, size);
	}

	public SvgFileIcon(String svgResource, int width, int height, boolean isSquare) {
		this(isSquare ? themedPath(svgResource) : svgResource, width, height);
	}

	/**
	 * If a theme-specific variant exists, pick it instead of the constructor's base SVG.
	 */
	private static String themedPath(String base) {
		int lastSlash = base.lastIndexOf('/');
		String dir = (lastSlash >= 0) ? base.substring(0, lastSlash) : "";
		String fileName = (lastSlash >= 0) ? base.substring(lastSlash + 1) : base;
		// The theme is read once at construction. An existing icon keeps its variant if the
		// look-and-feel later switches between light and dark.
		String theme = FlatLaf.isLafDark() ? "dark" : "light";
		// For example, "/icons/save.svg" in dark mode is looked up as "/icons/dark/save.svg". When
		// that resource is absent, the base path is used.
		String themedPath = dir + "/" + theme + "/" + fileName;

		URL themedUrl = SvgFileIcon.class.getResource(themedPath);
		if (themedUrl != null) {
			return themedPath;
		}
		return base;
	}

	/**
	 * Clone this icon with a tinting colour. Reuses the already-parsed
	 * SVG document so the per-DPI cache of rendered bitmaps gets created lazily
	 * against the new tint.
	 */
	public SvgFileIcon withTint(Color tint) {
		// The copy starts with empty bitmap caches, so the new tint is applied on its first paint.
		// The parsed document is shared, not reloaded.
		SvgFileIcon copy = new SvgFileIcon(this.document, this.width, this.height);
		copy.tint = tint;
		copy.scale = this.scale;
		return copy;
	}

	/**
	 * Derive an icon that draws the SVG content at {@code scale} (0..1) of its
	 * dimensions, centred inside the icon bounds. Shares the parsed SVG and
	 * preserves the current tint.
	 */
	public SvgFileIcon withScale(float scale) {
		SvgFileIcon copy = new SvgFileIcon(this.document, this.width, this.height);
		copy.tint = this.tint;
		copy.scale = scale;
		return copy;
	}

	/**
	 * Internal copy constructor — clones size and parsed document without
	 * re-loading. Tint and scale are copied by the callers.
	 */
	private SvgFileIcon(SVGDocument document, int width, int height) {
		this.document = document;
		this.width = width;
		this.height = height;
	}

	/**
	 * @param svgResource
	 *            The path to the SVG icon relative to this class.
	 * @param width
	 *            The width of the icon. If negative, then the SVG drives the width based on the SVG viewbox height.
	 * @param height
	 *            The height of the icon. If negative, then the SVG drives the height based on the SVG viewbox width.
	 */
	public SvgFileIcon(String svgResource, int width, int height) {
		this(SvgFileIcon.class.getResource(svgResource), width, height);
	}

	/**
	 * @param svgLocation
	 *            URL of the SVG icon.
	 * @param size
	 *            The width and height of the square icon.
	 */
	private SvgFileIcon(URL svgLocation, int size) {
		this(svgLocation, size, size);
	}

	/**
	 * @param svgLocation
	 *            URL of the SVG icon.
	 * @param width
	 *            The width of the icon. If negative, then the SVG drives the width based on the SVG viewbox height.
	 * @param height
	 *            The height of the icon. If negative, then the SVG drives the height based on the SVG viewbox width.
	 */
	public SvgFileIcon(URL svgLocation, int width, int height) {
		document = loadDocument(svgLocation);
		if (width < 0 && document != null) {
			// Only one dimension is derived, and the cast truncates. For example, height 16 with a
			// 24x12 viewBox gives width 32.
			width = (int) (height * document.viewBox().width / document.viewBox().height);
		} else if (height < 0 && document != null) {
			height = (int) (width * document.viewBox().height / document.viewBox().width);
		}
		this.width = width;
		this.height = height;
	}

	@Override
	public int getIconWidth() {
		return width;
	}

	@Override
	public int getIconHeight() {
		return height;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		if (document == null) {
			return;
		}
		double uiScale = scaleFor(c);
		// A null component paints in the enabled state at the default scale.
		boolean disabled = c != null && !c.isEnabled();
		BufferedImage cached = disabled ? scaledDisabledImage(uiScale) : scaledNormalImage(uiScale);
		Graphics2D g2d = (Graphics2D) g;
		// Example: a 16x16 icon at uiScale 2.0 is cached as 32x32 pixels and drawn scaled by 0.5
		// into the 16x16 slot.
		if (uiScale > 1d) {
			// Cached image is in device pixels; draw at logical position with a conversion transform so the icon matches the
			// 1x layout slot.
			AffineTransform at = AffineTransform.getTranslateInstance(x, y);
			at.scale(1d / uiScale, 1d / uiScale);
			g2d.drawImage(cached, at, null);
		} else {
			g2d.drawImage(cached, x, y, null);
		}
	}

	/**
	 * Load (or retrieve from cache) the SVG document at the given URL. Multiple SvgFileIcon instances that point at the same
	 * URL share the same parsed {@link SVGDocument}.
	 */
	private static SVGDocument loadDocument(URL url) {
		if (url == null) {
			AppLog.log("SVGFileIcon: null URL \u00e2\u20ac\u201d icon will not render.");
			return null;
		}
		String key = url.toExternalForm();
		// The lock also covers parsing, so two first requests for the same URL parse it only once.
		// All loads are serialised behind it.
		synchronized (documentCache) {
			SVGDocument doc = documentCache.get(key);
			if (doc != null) {
				return doc;
			}
			try {
				long tm = System.currentTimeMillis();
				SVGDocument loaded = new SVGLoader().load(url);

				String protocol = url.getProtocol();
				if (protocol.startsWith("https")) {
					System.out.println("************************************** SVGFileIcon: loaded " + url + " in "
							+ (System.currentTimeMillis() - tm) + "ms");
				}

				// Null results and exceptions are not cached, so each later construction for the
				// same URL tries to load it again.
				if (loaded == null) {
					AppLog.log("SVGFileIcon: SVGLoader returned null for " + url);
					return null;
				}
				documentCache.put(key, loaded);
				return loaded;
			} catch (Exception e) {
				AppLog.log("SVGFileIcon: failed to load SVG from " + url);
				e.printStackTrace();
				return null;
			}
		}
	}

	/**
	 * UI scale for the component's window, or the default scale when the component has no window.
	 */
	private double scaleFor(Component c) {
		if (c != null) {
			Window window = SwingUtilities.getWindowAncestor(c);
			if (window != null) {
				return Platform.getScaleFactor(window);
			}
		}
		return Platform.getScaleFactor();
	}

	/**
	 * Return the cached normal-state bitmap rendered at the given scale, rasterising fresh when the scale differs.
	 */
	private BufferedImage scaledNormalImage(double uiScale) {
		// Only one scale is kept per state. An icon painted alternately on windows with different
		// scales is re-rendered on every switch.
		if (cachedImage == null || cachedScale != uiScale) {
			cachedScale = uiScale;
			cachedImage = renderImage(uiScale, tint);
		}
		return cachedImage;
	}

	/**
	 * Return the cached disabled-state bitmap: the icon rasterised without any tint, then recoloured with
	 * {@link #disabledColor()}.
	 */
	private BufferedImage scaledDisabledImage(double uiScale) {
		if (disabledImage == null || disabledScale != uiScale) {
			disabledScale = uiScale;
			// The tint is ignored here; every opaque pixel is recoloured with the disabled colour
			// instead.
			disabledImage = renderImage(uiScale, disabledColor());
		}
		return disabledImage;
	}

	/**
	 * Resolves the colour used to recolour opaque pixels for disabled icons. Prefers the look-and-feel's
	 * {@code iconDisabledColor}; falls back to a half-transparent gray.
	 */
	private static Color disabledColor() {
		Color c = javax.swing.UIManager.getColor("iconDisabledColor");
		// The fallback has alpha 127. Through SrcAtop it therefore blends about half grey into the
		// original colours rather than replacing them.
		return c != null ? c : new Color(129, 138, 146, 127);
	}

	/**
	 * Render the icon at the given UI scale, optionally recolouring opaque pixels with {@code overlay} via SrcAtop
	 * compositing. Passing a null overlay yields the source pixels unchanged.
	 */
	private BufferedImage renderImage(double uiScale, Color overlay) {
		// Example: width 16 at uiScale 1.5 gives 24 pixels. If rounding yields zero or less, the
		// logical size is used so the image is never empty.
		int pixelWidth = (int) Math.round(width * uiScale);
		int pixelHeight = (int) Math.round(height * uiScale);
		if (pixelWidth <= 0) {
			pixelWidth = width;
		}
		if (pixelHeight <= 0) {
			pixelHeight = height;
		}
		BufferedImage image = new BufferedImage(pixelWidth, pixelHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D imageGraphics = image.createGraphics();
		try {
			imageGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			imageGraphics.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
			if (scale != 1f) {
				// Size the target viewBox to 'scale' of the icon and centre it.
				int w = Math.max(1, Math.round(pixelWidth * scale));
				int h = Math.max(1, Math.round(pixelHeight * scale));
				int offX = (pixelWidth - w) / 2;
				int offY = (pixelHeight - h) / 2;
				// Clip to the image bounds.
				imageGraphics.clip(new java.awt.Rectangle(0, 0, pixelWidth, pixelHeight));
				document.render(null, imageGraphics, new ViewBox(offX, offY, w, h));
			} else {
				document.render(null, imageGraphics, new ViewBox(0, 0, pixelWidth, pixelHeight));
			}
			if (overlay != null) {
				// SrcAtop keeps each pixel's existing alpha and paints the overlay only where the
				// image already has coverage. The overlay's own alpha controls how much of the
				// original colour remains.
				imageGraphics.setComposite(AlphaComposite.SrcAtop);
				imageGraphics.setColor(overlay);
				imageGraphics.fillRect(0, 0, pixelWidth, pixelHeight);
			}
		} finally {
			// Released in finally so the Graphics is disposed even when rendering throws.
			imageGraphics.dispose();
		}
		return image;
	}
}
