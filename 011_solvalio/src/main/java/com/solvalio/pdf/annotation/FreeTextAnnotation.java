package com.solvalio.pdf.annotation;

import com.solvalio.document.Destinations;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.xml.XmlElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Text written directly on the page (subtype FreeText), in a box with a border. Its
 * justification is the Q entry: 0 left, 1 centred, 2 right.
 */
public class FreeTextAnnotation extends MarkupAnnotation implements com.solvalio.pdf.annotations.impl.AppearanceAnnotation {
	private int justification;

	public FreeTextAnnotation(double pageHeight, ResourceContext resourceContext) {
		super(pageHeight, resourceContext);
	}

	/**
	 * A free text annotation showing the given text.
	 */
	public FreeTextAnnotation(String text, ResourceContext resourceContext) {
		this(0, resourceContext);
		setContents(text);
	}

	/**
	 * The free text annotation for the dictionary of one; the dictionary is read by the caller.
	 */
	public static FreeTextAnnotation create(double pageHeight, PdfDictionary dict, ResourceContext resourceContext) {
		return new FreeTextAnnotation(pageHeight, resourceContext);
	}

	@Override
	public int getJustification() {
		return justification;
	}

	@Override
	public void setJustification(int justification) {
		this.justification = justification;
		invalidate();
		if (dictionary != null) {
			dictionary.put("Q", new PdfNumber(justification));
		}
	}

	/**
	 * Drawn from the appearance stream when there is one, else as its lines of text in a 12 point
	 * sans serif font, each aligned by the justification, inside the border.
	 */
	@Override
	public void drawAppearance(Graphics2D g) {
		if (getAppearanceForm() != null) {
			paintAppearance(g);
			return;
		}
		Rectangle2D r = getBoundsShape().getBounds2D();
		if (getInteriorColor() != null) {
			g.setColor(getInteriorColor());
			g.fill(r);
		}
		if (getBorderWidth() > 0 && getColor() != null) {
			g.setColor(getColor());
			g.draw(new Rectangle2D.Double(0, 0, r.getWidth() - 1, r.getHeight() - 1));
		}
		if (getContents() == null) {
			return;
		}
		g.setColor(Color.black);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
		FontMetrics fm = g.getFontMetrics();
		double inset = getBorderWidth() + getPadding();
		double y = inset + fm.getAscent();
		for (String line : getContents().split("\r\n|\r|\n")) {
			double width = fm.stringWidth(line);
			double x = inset;
			if (justification == 1) {
				x = (r.getWidth() - width) / 2;
			} else if (justification == 2) {
				x = r.getWidth() - inset - width;
			}
			g.drawString(line, (float) x, (float) y);
			y += fm.getHeight();
		}
	}

	@Override
	public String getSubtype() {
		return "FreeText";
	}

	@Override
	protected void readProperties(PdfDictionary dict, ParseContext parseContext, Destinations destinations, double pageHeight)
			throws PDFException {
		justification = ColorUtil.toInt(dict.get("Q"));
	}

	/**
	 * The default appearance and style are written by Annotation.
	 */
	@Override
	protected XmlElement buildXfdf() throws PDFException {
		XmlElement e = new XmlElement("freetext");
		e.setAttribute("justification", justification == 2 ? "right" : justification == 1 ? "centered" : "left");
		return e;
	}

	/**
	 * The space between the border and the text, in points.
	 */
	public double getPadding() {
		return 2;
	}

	/**
	 * The border's color: the annotation's color (drawAppearance strokes the border with it).
	 */
	public Color getLineColor() {
		return getColor();
	}

	public void setLineColor(Color color) {
		setColor(color);
	}

	/**
	 * The IT entry: FreeTextTypewriter for typewriter text, FreeTextCallout for a callout.
	 */
	public void setIntent(String intent) {
		dictionary.put("IT", intent == null ? null : new PdfName(intent));
	}

	public boolean isTypewriter() {
		return "FreeTextTypewriter".equalsIgnoreCase(entry("IT"));
	}

	/**
	 * The DA entry: the operators that set the text's font and colour.
	 */
	public String getDefaultAppearance() {
		return entry("DA");
	}

	public void setDefaultAppearance(String appearance) {
		dictionary.put("DA", appearance == null ? null : new PdfString(appearance));
		invalidate();
	}

	/**
	 * The Rotate entry: the text's rotation, in degrees.
	 */
	public void setTextRotation(int rotation) {
		dictionary.put("Rotate", new PdfNumber(rotation));
		invalidate();
	}

	private String entry(String key) {
		try {
			return dictionary.getString(key);
		} catch (PDFException e) {
			return null;
		}
	}

	public static void readXfdf(XmlElement e, PdfDictionary dictionary) {
		dictionary.put("Subtype", new PdfName("FreeText"));
		String justification = e.getAttribute("justification");
		dictionary.put("Q", new PdfNumber("right".equals(justification) ? 2 : "centered".equals(justification) ? 1 : 0));
	}
}
