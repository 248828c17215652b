package com.solvalio.pdfStudio.stamps;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.text.FontWrapper;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdfStudio.output.TextWatermark;
import com.solvalio.pdfStudio.output.Watermark;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

/**
 * A text watermark in a font, colour, angle and opacity of its own, as a sensitivity label marks
 * a document with. Each page gets it in a content stream of its own, which the label's removal
 * takes out again.
 */
public class WatermarkItem extends Watermark {

	public static final String TAG = "LabelWatermark"; //$NON-NLS-1$

	private Font font = new Font(Font.SANS_SERIF, Font.BOLD, 48);
	private int color = Color.gray.getRGB();
	private String text = ""; //$NON-NLS-1$
	private double angle;
	// percent
	private int opacity = 100;

	public WatermarkItem(String name, boolean showOnMenu, String units) {
		super(name, showOnMenu, units);
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	public void setFont(FontWrapper font) {
		this.font = font.getFont();
	}

	/**
	 * @param color the colour as an RGB int
	 */
	public void setColor(int color) {
		this.color = color;
	}

	public void setText(String text) {
		this.text = text != null ? text : ""; //$NON-NLS-1$
	}

	public String getText() {
		return text;
	}

	/**
	 * @param angle degrees, counterclockwise
	 */
	public void setAngle(double angle) {
		this.angle = angle;
	}

	@Override
	protected double getAngle() {
		return angle;
	}

	/**
	 * @param opacity 0 (invisible) to 100 (opaque)
	 */
	public void setOpacity(int opacity) {
		this.opacity = Math.max(0, Math.min(100, opacity));
	}

	public int getOpacity() {
		return opacity;
	}

	/**
	 * Draws the watermark on every page; "ADBE_MIP_Type" in params names the kind of marking.
	 */
	@Override
	public String apply(PdfDocumentReader reader, Hashtable<String, Object> params, ProgressDialog progress, Viewer viewer) throws Exception {
		PageMarking.drawOnEveryPage(reader, params, "Watermark", //$NON-NLS-1$
				(g, page, pageParams) -> draw(g, page.getPageWidth(), page.getPageHeight(), pageParams));
		return null;
	}

	/**
	 * Draws the watermark turned by its angle, centred on the page (y downwards from the top).
	 */
	@Override
	protected void draw(Graphics2D g, double pageWidth, double pageHeight, Hashtable<String, Object> params) {
		Dimension2D size = getContentSize(params);
		if (size == null) {
			return;
		}
		java.awt.geom.AffineTransform saved = g.getTransform();
		g.translate(pageWidth / 2, pageHeight / 2);
		g.rotate(-Math.toRadians(angle));
		g.translate(-size.getWidth() / 2, -size.getHeight() / 2);
		drawContent(g, params);
		g.setTransform(saved);
	}

	@Override
	protected Dimension2D getContentSize(Hashtable<String, Object> params) {
		String[] lines = TextWatermark.expand(text, params).split("\n"); //$NON-NLS-1$
		FontMetrics fm = metrics();
		double width = 0;
		for (String line : lines) {
			width = Math.max(width, fm.stringWidth(line));
		}
		if (width <= 0) {
			return null;
		}
		return new java.awt.Dimension((int) Math.ceil(width), lines.length * fm.getHeight());
	}

	@Override
	protected void drawContent(Graphics2D g, Hashtable<String, Object> params) {
		String[] lines = TextWatermark.expand(text, params).split("\n"); //$NON-NLS-1$
		FontMetrics fm = metrics();
		Color c = new Color(color);
		g.setFont(font);
		g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), Math.round(opacity * 2.55f)));
		float y = fm.getAscent();
		for (String line : lines) {
			g.drawString(line, 0f, y);
			y += fm.getHeight();
		}
	}

	private FontMetrics metrics() {
		Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
		try {
			return g.getFontMetrics(font);
		} finally {
			g.dispose();
		}
	}
}
