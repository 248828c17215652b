package com.solvalio.pdfStudio.output;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.OptionalContentLayer;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdfStudio.profiles.DocumentOutput;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.settings.ActionSettings;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

/**
 * A watermark: a text or an image drawn on every page, placed by its alignment and offset (in
 * points, right and down), scaled, on top of the page content. A watermark that is not to be
 * printed, or not shown on screen, is drawn in an optional content group of that usage.
 */
public abstract class Watermark extends DocumentOutput {

	private static final String H_SCALE_KEY = "HorizontalScale"; //$NON-NLS-1$
	private static final String V_SCALE_KEY = "VerticalScale"; //$NON-NLS-1$
	private static final String H_ALIGN_KEY = "HorizontalAlign"; //$NON-NLS-1$
	private static final String V_ALIGN_KEY = "VerticalAlign"; //$NON-NLS-1$
	private static final String H_OFFSET_KEY = "HorizontalOffset"; //$NON-NLS-1$
	private static final String V_OFFSET_KEY = "VerticalOffset"; //$NON-NLS-1$
	private static final String ON_TOP_KEY = "OnTop"; //$NON-NLS-1$
	private static final String PRINT_KEY = "Print"; //$NON-NLS-1$
	private static final String PREVIEW_KEY = "Preview"; //$NON-NLS-1$
	private static final String UNITS_KEY = "Units"; //$NON-NLS-1$

	private double horizontalScale = 1;
	private double verticalScale = 1;
	private String horizontalAlign = AlignmentOptions.CENTER;
	private String verticalAlign = AlignmentOptions.CENTER;
	private int horizontalOffset;
	private int verticalOffset;
	private boolean onTop = true;
	private boolean print = true;
	private boolean preview = true;
	private String units;

	/**
	 * A new watermark; units ("Inches" or "Points") is the unit its dialog shows sizes in.
	 */
	protected Watermark(String name, boolean showOnMenu, String units) {
		super(name, showOnMenu);
		this.units = units;
	}

	protected Watermark(ActionSettings settings) {
		super(settings);
		horizontalScale = settings.getDouble(H_SCALE_KEY, horizontalScale);
		verticalScale = settings.getDouble(V_SCALE_KEY, verticalScale);
		horizontalAlign = settings.getString(H_ALIGN_KEY, horizontalAlign);
		verticalAlign = settings.getString(V_ALIGN_KEY, verticalAlign);
		horizontalOffset = settings.getInt(H_OFFSET_KEY, 0);
		verticalOffset = settings.getInt(V_OFFSET_KEY, 0);
		onTop = settings.getBoolean(ON_TOP_KEY, Boolean.TRUE.toString(), Boolean.FALSE.toString(), true);
		print = settings.getBoolean(PRINT_KEY, Boolean.TRUE.toString(), Boolean.FALSE.toString(), true);
		preview = settings.getBoolean(PREVIEW_KEY, Boolean.TRUE.toString(), Boolean.FALSE.toString(), true);
		units = settings.get(UNITS_KEY);
	}

	/**
	 * The node the watermark is stored under.
	 */
	protected abstract String getTag();

	/**
	 * The size of the text or image before scaling, in points; null when there is nothing to draw.
	 */
	protected abstract Dimension2D getContentSize(Hashtable<String, Object> params);

	/**
	 * Draws the text or image, unscaled, with its top left corner at 0, 0.
	 */
	protected abstract void drawContent(Graphics2D g, Hashtable<String, Object> params);

	/**
	 * The turn of the watermark around its centre, in degrees (counter-clockwise).
	 */
	protected abstract double getAngle();

	@Override
	public ActionSettings toSettings() {
		ActionSettings settings = new ActionSettings(getTag());
		saveTo(settings);
		return settings;
	}

	@Override
	protected void saveTo(ActionSettings settings) {
		super.saveTo(settings);
		settings.put(H_SCALE_KEY, horizontalScale);
		settings.put(V_SCALE_KEY, verticalScale);
		settings.put(H_ALIGN_KEY, horizontalAlign);
		settings.put(V_ALIGN_KEY, verticalAlign);
		settings.put(H_OFFSET_KEY, horizontalOffset);
		settings.put(V_OFFSET_KEY, verticalOffset);
		settings.put(ON_TOP_KEY, onTop);
		settings.put(PRINT_KEY, print);
		settings.put(PREVIEW_KEY, preview);
		settings.put(UNITS_KEY, units);
	}

	@Override
	public String getTitle() {
		return LabelBundle.lookup.getString("Watermark"); //$NON-NLS-1$
	}

	@Override
	public String getDisplayName() {
		return getTitle();
	}

	/**
	 * Draws the watermark on every page of the document. params holds the values the text may
	 * use ("Calendar", "Filename", "Filepath", "Author"); the page number and count are added.
	 */
	@Override
	public String apply(PdfDocumentReader reader, Hashtable<String, Object> params, ProgressDialog progress, Viewer viewer) throws Exception {
		Layer layer = null;
		if (!print || !preview) {
			layer = reader.addOptionalContentGroup(getName() != null ? getName() : getTitle(), 1);
			if (layer instanceof OptionalContentLayer) {
				((OptionalContentLayer) layer).setPrintUsage(print ? OptionalContentLayer.UsagePolicy.ALWAYS : OptionalContentLayer.UsagePolicy.NEVER);
				((OptionalContentLayer) layer).setViewUsage(preview ? OptionalContentLayer.UsagePolicy.ALWAYS : OptionalContentLayer.UsagePolicy.NEVER);
			}
		}
		Hashtable<String, Object> pageParams = params != null ? new Hashtable<String, Object>(params) : new Hashtable<String, Object>();
		int count = reader.getPageCount();
		pageParams.put("PageCount", count); //$NON-NLS-1$
		for (int i = 0; i < count; i++) {
			OcrDocument page = reader.getPage(i);
			pageParams.put("PageNumber", i + 1); //$NON-NLS-1$
			// drawn as a pagination artifact, which Remove takes out
			if (layer != null) {
				page.markArtifact("Watermark"); //$NON-NLS-1$
			}
			Graphics2D g = layer != null ? page.createOptionalContentGraphics(layer) : page.createStampGraphics("Watermark"); //$NON-NLS-1$
			try {
				draw(g, page.getPageWidth(), page.getPageHeight(), pageParams);
			} finally {
				g.dispose();
				if (layer != null) {
					page.markArtifact(null);
				}
			}
		}
		return null;
	}

	/**
	 * The page image (drawn at 72 dpi, so a pixel is a point) with the watermark drawn on it.
	 */
	public Object render(BufferedImage pageImage, Hashtable<String, Object> pageInfo) throws PDFException {
		if (pageImage == null) {
			return null;
		}
		BufferedImage image = new BufferedImage(pageImage.getWidth(), pageImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		try {
			g.drawImage(pageImage, 0, 0, null);
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			draw(g, pageImage.getWidth(), pageImage.getHeight(), pageInfo != null ? pageInfo : new Hashtable<String, Object>());
		} finally {
			g.dispose();
		}
		return image;
	}

	/**
	 * Draws the watermark on a page of the given size, y downwards from the top left corner.
	 */
	protected void draw(Graphics2D g, double pageWidth, double pageHeight, Hashtable<String, Object> params) {
		Dimension2D size = getContentSize(params);
		if (size == null || size.getWidth() <= 0 || size.getHeight() <= 0) {
			return;
		}
		double width = size.getWidth() * horizontalScale;
		double height = size.getHeight() * verticalScale;
		// The turned watermark is placed by the box around it.
		double radians = Math.toRadians(getAngle());
		double cos = Math.abs(Math.cos(radians));
		double sin = Math.abs(Math.sin(radians));
		double boxWidth = width * cos + height * sin;
		double boxHeight = width * sin + height * cos;
		double x = AlignmentOptions.place(horizontalAlign, pageWidth, boxWidth) + horizontalOffset;
		double y = AlignmentOptions.place(verticalAlign, pageHeight, boxHeight) + verticalOffset;

		AffineTransform saved = g.getTransform();
		g.translate(x + boxWidth / 2, y + boxHeight / 2);
		g.rotate(-radians);
		g.translate(-width / 2, -height / 2);
		g.scale(horizontalScale, verticalScale);
		drawContent(g, params);
		g.setTransform(saved);
	}

	public double getHorizontalScale() {
		return horizontalScale;
	}

	public void setHorizontalScale(double horizontalScale) {
		this.horizontalScale = horizontalScale;
	}

	public double getVerticalScale() {
		return verticalScale;
	}

	public void setVerticalScale(double verticalScale) {
		this.verticalScale = verticalScale;
	}

	public String getHorizontalAlign() {
		return horizontalAlign;
	}

	public void setHorizontalAlign(String horizontalAlign) {
		this.horizontalAlign = horizontalAlign;
	}

	public String getVerticalAlign() {
		return verticalAlign;
	}

	public void setVerticalAlign(String verticalAlign) {
		this.verticalAlign = verticalAlign;
	}

	public int getHorizontalOffset() {
		return horizontalOffset;
	}

	public void setHorizontalOffset(int horizontalOffset) {
		this.horizontalOffset = horizontalOffset;
	}

	public int getVerticalOffset() {
		return verticalOffset;
	}

	public void setVerticalOffset(int verticalOffset) {
		this.verticalOffset = verticalOffset;
	}

	/**
	 * The page only takes content over what it shows, so a watermark is always drawn on top; the
	 * choice is kept with the watermark.
	 */
	public boolean isOnTop() {
		return onTop;
	}

	public void setOnTop(boolean onTop) {
		this.onTop = onTop;
	}

	public boolean isPrint() {
		return print;
	}

	public void setPrint(boolean print) {
		this.print = print;
	}

	/**
	 * Whether the watermark shows on screen.
	 */
	public boolean isPreview() {
		return preview;
	}

	public void setPreview(boolean preview) {
		this.preview = preview;
	}

	public String getUnits() {
		return units;
	}
}
