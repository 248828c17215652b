package com.solvalio.pdf.annotation;

import com.solvalio.document.Destinations;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.util.DrawContext;
import com.solvalio.xml.XmlElement;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * A caret (subtype Caret) marking where text is to be inserted. Its style is the IT entry
 * (Replace when it goes with a strike-out); its symbol is the character to insert, a new
 * paragraph (10, Sy P) or none (0).
 */
public class CaretAnnotation extends MarkupAnnotation {
	private String style;
	int symbol;

	public CaretAnnotation(double pageHeight, String style, int symbol, ResourceContext resourceContext) {
		super(pageHeight, resourceContext);
		this.style = style;
		this.symbol = symbol;
		dictionary.put("Sy", new PdfName(symbol == '\n' ? "P" : "None"));
		if (style != null) {
			dictionary.put("IT", new PdfName(style));
		}
	}

	public String getStyle() {
		return style;
	}

	/**
	 * Drawn from the appearance stream when there is one, else as a filled caret across the
	 * bounds.
	 */
	@Override
	public void drawAppearance(Graphics2D g) {
		if (getAppearanceForm() != null) {
			paintAppearance(g);
			return;
		}
		if (getColor() == null) {
			return;
		}
		g.setColor(getColor());
		g.fill(caret());
	}

	/**
	 * The caret across the bounds, relative to their origin.
	 */
	private GeneralPath caret() {
		double w = bounds.getWidth();
		double h = bounds.getHeight();
		GeneralPath caret = new GeneralPath();
		caret.moveTo(0, h);
		caret.quadTo(w / 2, h * 0.75, w / 2, 0);
		caret.quadTo(w / 2, h * 0.75, w, h);
		caret.closePath();
		return caret;
	}

	/**
	 * The appearance stream fills the caret in its colour as drawAppearance does.
	 */
	@Override
	protected void customizeAppearance(DrawContext pe) throws PDFException {
		if (getColor() != null) {
			pe.setFillColor(getColor());
			pe.fill(flipShape(caret()));
		}
	}

	@Override
	public void rebuildAppearance() throws PDFException {
		super.rebuildAppearance();
		writeAppearance();
	}

	@Override
	public String getSubtype() {
		return "Caret";
	}

	@Override
	protected void readProperties(PdfDictionary dict, ParseContext parseContext, Destinations destinations, double pageHeight)
			throws PDFException {
		PdfObject sy = dict.get("Sy");
		symbol = sy instanceof PdfName && "P".equals(((PdfName) sy).getName()) ? '\n' : 0;
	}

	@Override
	protected XmlElement buildXfdf() throws PDFException {
		XmlElement e = new XmlElement("caret");
		e.setAttribute("symbol", symbol == '\n' ? "paragraph" : "none");
		return e;
	}

	public static void readXfdf(XmlElement e, PdfDictionary dictionary) {
		dictionary.put("Subtype", new PdfName("Caret"));
		dictionary.put("Sy", new PdfName("paragraph".equals(e.getAttribute("symbol")) ? "P" : "None"));
	}
}
