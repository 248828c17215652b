package com.solvalio.pdfStudio.items;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdfStudio.output.TextWatermark;
import com.solvalio.pdfStudio.profiles.UnitStamp;
import com.solvalio.settings.ActionSettings;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

/**
 * A header and footer stamp, stored under the TAG node with the unit its sizes are given in.
 */
public class HeaderFooterItem extends UnitStamp {

	public static final String TAG = "HeaderFooter"; //$NON-NLS-1$

	protected HeaderFooterItem() {
	}

	protected HeaderFooterItem(String name, boolean showOnMenu) {
		super(name, showOnMenu);
	}

	/**
	 * A new item with no header or footer text; units is "Inches" or "Points".
	 */
	public HeaderFooterItem(String name, boolean showOnMenu, String units) {
		super(name, showOnMenu, units);
	}

	public HeaderFooterItem(ActionSettings settings) {
		super(settings);
		load(settings);
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	private static final String TOP_KEY = "Top"; //$NON-NLS-1$
	private static final String BOTTOM_KEY = "Bottom"; //$NON-NLS-1$
	private static final String LEFT_KEY = "Left"; //$NON-NLS-1$
	private static final String RIGHT_KEY = "Right"; //$NON-NLS-1$
	private static final String HEADER_LEFT_KEY = "HeaderLeft"; //$NON-NLS-1$
	private static final String HEADER_CENTER_KEY = "HeaderCenter"; //$NON-NLS-1$
	private static final String HEADER_RIGHT_KEY = "HeaderRight"; //$NON-NLS-1$
	private static final String FOOTER_LEFT_KEY = "FooterLeft"; //$NON-NLS-1$
	private static final String FOOTER_RIGHT_KEY = "FooterRight"; //$NON-NLS-1$
	private static final String AUTO_SHRINK_KEY = "AutoShrink"; //$NON-NLS-1$

	private static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 10);

	/*
	 * The margins, in the item's unit: from the page's edges to the header (top), the footer
	 * (bottom) and the texts at the sides (left, right).
	 */
	private double top = 0.5;
	private double bottom = 0.5;
	private double left = 0.5;
	private double right = 0.5;
	private String headerLeft = ""; //$NON-NLS-1$
	private String headerCenter = ""; //$NON-NLS-1$
	private String headerRight = ""; //$NON-NLS-1$
	private String footerLeft = ""; //$NON-NLS-1$
	private String footerRight = ""; //$NON-NLS-1$
	private boolean autoShrink;

	private void load(ActionSettings settings) {
		top = settings.getDouble(TOP_KEY, top);
		bottom = settings.getDouble(BOTTOM_KEY, bottom);
		left = settings.getDouble(LEFT_KEY, left);
		right = settings.getDouble(RIGHT_KEY, right);
		headerLeft = settings.getString(HEADER_LEFT_KEY, headerLeft);
		headerCenter = settings.getString(HEADER_CENTER_KEY, headerCenter);
		headerRight = settings.getString(HEADER_RIGHT_KEY, headerRight);
		footerLeft = settings.getString(FOOTER_LEFT_KEY, footerLeft);
		footerRight = settings.getString(FOOTER_RIGHT_KEY, footerRight);
		autoShrink = settings.getBoolean(AUTO_SHRINK_KEY, Boolean.TRUE.toString(), Boolean.FALSE.toString(), false);
	}

	@Override
	protected void saveTo(ActionSettings settings) {
		super.saveTo(settings);
		settings.put(TOP_KEY, top);
		settings.put(BOTTOM_KEY, bottom);
		settings.put(LEFT_KEY, left);
		settings.put(RIGHT_KEY, right);
		settings.put(HEADER_LEFT_KEY, headerLeft);
		settings.put(HEADER_CENTER_KEY, headerCenter);
		settings.put(HEADER_RIGHT_KEY, headerRight);
		settings.put(FOOTER_LEFT_KEY, footerLeft);
		settings.put(FOOTER_RIGHT_KEY, footerRight);
		settings.put(AUTO_SHRINK_KEY, autoShrink);
	}

	/**
	 * Points per unit of the item's margins: 72 for inches, else 1.
	 */
	private double pointsPerUnit() {
		return "Inches".equals(toSettings().get("Units")) ? 72 : 1; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static FontMetrics metrics() {
		Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
		try {
			return g.getFontMetrics(FONT);
		} finally {
			g.dispose();
		}
	}

	private static int lineCount(String... texts) {
		int lines = 0;
		for (String text : texts) {
			if (text != null && !text.isEmpty()) {
				lines = Math.max(lines, text.split("\n").length); //$NON-NLS-1$
			}
		}
		return lines;
	}

	/**
	 * The height from the top edge to the bottom of the header text, in points.
	 */
	private double headerBand() {
		return top * pointsPerUnit() + lineCount(headerLeft, headerCenter, headerRight) * metrics().getHeight();
	}

	/**
	 * The height from the bottom edge to the top of the footer text, in points.
	 */
	private double footerBand() {
		return bottom * pointsPerUnit() + lineCount(footerLeft, footerRight) * metrics().getHeight();
	}

	/**
	 * How the page's content is made smaller so the header and footer do not cover it: scaled
	 * about the page's middle to fit between them (y downwards from the top).
	 */
	public AffineTransform getTransform(OcrDocument page, double width, double height) {
		double room = height - headerBand() - footerBand();
		double scale = room <= 0 || height <= 0 ? 1 : Math.min(1, room / height);
		AffineTransform transform = new AffineTransform();
		transform.translate((width - width * scale) / 2, headerBand() + (room - height * scale) / 2);
		transform.scale(scale, scale);
		return transform;
	}

	/**
	 * Draws the header and the footer on a page of the given size, y downwards from the top.
	 */
	private void drawTexts(Graphics2D g, double width, double height, Hashtable<String, Object> params) {
		drawHeader(g, width, params);
		drawFooter(g, width, height, params);
	}

	private void drawHeader(Graphics2D g, double width, Hashtable<String, Object> params) {
		FontMetrics fm = metrics();
		g.setFont(FONT);
		g.setColor(Color.black);
		double unit = pointsPerUnit();
		double headerTop = top * unit;
		drawText(g, fm, TextWatermark.expand(headerLeft, params), left * unit, headerTop, -1);
		drawText(g, fm, TextWatermark.expand(headerCenter, params), width / 2, headerTop, 0);
		drawText(g, fm, TextWatermark.expand(headerRight, params), width - right * unit, headerTop, 1);
	}

	private void drawFooter(Graphics2D g, double width, double height, Hashtable<String, Object> params) {
		FontMetrics fm = metrics();
		g.setFont(FONT);
		g.setColor(Color.black);
		double unit = pointsPerUnit();
		double footerTop = height - footerBand();
		drawText(g, fm, TextWatermark.expand(footerLeft, params), left * unit, footerTop, -1);
		drawText(g, fm, TextWatermark.expand(footerRight, params), width - right * unit, footerTop, 1);
	}

	/**
	 * Draws the lines of a text from the given top; align -1 starts them at x, 0 centres them on x,
	 * 1 ends them at x.
	 */
	private static void drawText(Graphics2D g, FontMetrics fm, String text, double x, double top, int align) {
		if (text == null || text.isEmpty()) {
			return;
		}
		float y = (float) top + fm.getAscent();
		for (String line : text.split("\n")) { //$NON-NLS-1$
			int w = fm.stringWidth(line);
			double lx = align < 0 ? x : align == 0 ? x - w / 2.0 : x - w;
			g.drawString(line, (float) lx, y);
			y += fm.getHeight();
		}
	}

	/**
	 * Draws the header and footer on every page. params holds the values the texts may use
	 * ("Calendar", "Filename", "Filepath", "Author"); the page number and count and the page's
	 * label are added. The
	 * page's own content stays as it is: auto shrink applies to the preview.
	 */
	@Override
	public String apply(PdfDocumentReader reader, Hashtable<String, Object> params, ProgressDialog progress, Viewer viewer) throws Exception {
		Hashtable<String, Object> pageParams = params != null ? new Hashtable<String, Object>(params) : new Hashtable<String, Object>();
		int count = reader.getPageCount();
		pageParams.put("PageCount", count); //$NON-NLS-1$
		for (int i = 0; i < count; i++) {
			OcrDocument page = reader.getPage(i);
			pageParams.put("PageNumber", i + 1); //$NON-NLS-1$
			pageParams.put("$pagelabel", reader.getPageLabel(i)); //$NON-NLS-1$
			// the header and the footer are drawn as pagination artifacts, which Remove takes out
			Graphics2D g = page.createStampGraphics("Header"); //$NON-NLS-1$
			try {
				drawHeader(g, page.getPageWidth(), pageParams);
			} finally {
				g.dispose();
			}
			g = page.createStampGraphics("Footer"); //$NON-NLS-1$
			try {
				drawFooter(g, page.getPageWidth(), page.getPageHeight(), pageParams);
			} finally {
				g.dispose();
			}
		}
		return null;
	}

	/**
	 * The header and the footer drawn on the page image (72 dpi, a pixel a point): the images of
	 * the page's top and bottom bands under "header" and "footer".
	 */
	public Object render(BufferedImage pageImage, Hashtable<String, Object> pageInfo) {
		int width = pageImage.getWidth();
		int height = pageImage.getHeight();
		BufferedImage page = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = page.createGraphics();
		try {
			g.drawImage(pageImage, 0, 0, null);
			g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			drawTexts(g, width, height, pageInfo != null ? pageInfo : new Hashtable<String, Object>());
		} finally {
			g.dispose();
		}
		int margin = metrics().getHeight();
		int headerHeight = (int) Math.max(1, Math.min(height, Math.ceil(headerBand()) + margin));
		int footerHeight = (int) Math.max(1, Math.min(height, Math.ceil(footerBand()) + margin));
		Hashtable<String, Object> images = new Hashtable<String, Object>();
		images.put("header", page.getSubimage(0, 0, width, headerHeight)); //$NON-NLS-1$
		images.put("footer", page.getSubimage(0, height - footerHeight, width, footerHeight)); //$NON-NLS-1$
		return images;
	}

	public Double getTop() {
		return top;
	}

	public void setTop(Double top) {
		this.top = top;
	}

	public Double getBottom() {
		return bottom;
	}

	public void setBottom(Double bottom) {
		this.bottom = bottom;
	}

	public Double getLeft() {
		return left;
	}

	public void setLeft(Double left) {
		this.left = left;
	}

	public Double getRight() {
		return right;
	}

	public void setRight(Double right) {
		this.right = right;
	}

	public String getHeaderLeft() {
		return headerLeft;
	}

	public void setHeaderLeft(String headerLeft) {
		this.headerLeft = headerLeft;
	}

	public String getHeaderCenter() {
		return headerCenter;
	}

	public void setHeaderCenter(String headerCenter) {
		this.headerCenter = headerCenter;
	}

	public String getHeaderRight() {
		return headerRight;
	}

	public void setHeaderRight(String headerRight) {
		this.headerRight = headerRight;
	}

	public String getFooterLeft() {
		return footerLeft;
	}

	public void setFooterLeft(String footerLeft) {
		this.footerLeft = footerLeft;
	}

	public String getFooterRight() {
		return footerRight;
	}

	public void setFooterRight(String footerRight) {
		this.footerRight = footerRight;
	}

	/**
	 * Whether the page's content is made smaller to leave room for the header and footer.
	 */
	public boolean isAutoShrink() {
		return autoShrink;
	}

	public void setAutoShrink(boolean autoShrink) {
		this.autoShrink = autoShrink;
	}
}
