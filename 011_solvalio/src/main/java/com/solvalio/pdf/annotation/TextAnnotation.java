package com.solvalio.pdf.annotation;

import com.solvalio.pdf.annotations.model.StateAnnotation;

import com.solvalio.document.Destinations;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.support.PdfMessages;
import com.solvalio.pdf.util.DrawContext;
import com.solvalio.xml.XmlElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * A sticky note (subtype Text). A note that replies to another with a State, such as "Marked" or
 * "Accepted" of the Marked or Review state model, records a review of the annotation it replies
 * to.
 */
public class TextAnnotation extends MarkupAnnotation implements StateAnnotation {
	private String state;

	public TextAnnotation(double pageHeight, ResourceContext resourceContext) {
		super(pageHeight, resourceContext);
	}

	/**
	 * Whether the note's popup starts open, and the name of the note's icon (e.g. "Note").
	 */
	protected boolean open;

	protected String iconName;

	public TextAnnotation(double pageHeight, boolean open, String iconName, ResourceContext resourceContext) {
		this(pageHeight, resourceContext);
		this.open = open;
		this.iconName = iconName;
		// a new note is a yellow sheet until it is given a colour of its own
		color = Color.yellow;
	}

	@Override
	public String getTypeName() {
		return PdfMessages.bundle.getString("Text");
	}

	/**
	 * The State entry, or null when the note records no state.
	 */
	public String getState() {
		return state;
	}

	/**
	 * Without an appearance stream the note is drawn as a small sheet in its colour with a border
	 * and three lines of text.
	 */
	@Override
	public void drawAppearance(Graphics2D g) {
		if (getAppearanceForm() != null) {
			paintAppearance(g);
			return;
		}
		Rectangle2D r = getBoundsShape().getBounds2D();
		if (r.getWidth() <= 1 || r.getHeight() <= 1) {
			return;
		}
		g.setColor(getColor() != null ? getColor() : Color.yellow);
		g.fill(r);
		g.setColor(Color.black);
		g.draw(new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth() - 1, r.getHeight() - 1));
		for (int i = 1; i <= 3; i++) {
			int y = (int) (r.getHeight() * i / 4);
			g.drawLine((int) (r.getWidth() / 5), y, (int) (r.getWidth() * 4 / 5), y);
		}
	}

	/**
	 * The appearance stream draws the note as drawAppearance does without one, so the saved note
	 * looks the same when reopened: the sheet in its colour, a black border and three lines.
	 */
	@Override
	protected void customizeAppearance(DrawContext pe) throws PDFException {
		Rectangle2D r = getAppearanceBounds();
		if (r.getWidth() <= 1 || r.getHeight() <= 1) {
			return;
		}
		pe.setFillColor(getColor() != null ? getColor() : Color.yellow);
		pe.setStrokeColor(Color.black);
		pe.setLineWidth(1);
		pe.fillAndStroke(new Rectangle2D.Double(0.5, 0.5, r.getWidth() - 1, r.getHeight() - 1));
		GeneralPath lines = new GeneralPath();
		for (int i = 1; i <= 3; i++) {
			lines.moveTo(r.getWidth() / 5, r.getHeight() * i / 4);
			lines.lineTo(r.getWidth() * 4 / 5, r.getHeight() * i / 4);
		}
		pe.stroke(lines);
	}

	/**
	 * The appearance stream is written anew.
	 */
	@Override
	public void rebuildAppearance() throws PDFException {
		super.rebuildAppearance();
		writeAppearance();
	}

	@Override
	public String getSubtype() {
		return "Text";
	}

	@Override
	protected void readProperties(PdfDictionary dict, ParseContext parseContext, Destinations destinations, double pageHeight)
			throws PDFException {
		PdfObject s = dict.get("State");
		state = s != null ? s.asString() : null;
	}

	/**
	 * The icon, state and state model are written by Annotation.
	 */
	@Override
	protected XmlElement buildXfdf() throws PDFException {
		return new XmlElement("text");
	}

	public static void readXfdf(XmlElement e, PdfDictionary dictionary) {
		dictionary.put("Subtype", new PdfName("Text"));
	}
}
