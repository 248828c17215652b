package com.solvalio.pdf.annotation;

import com.solvalio.document.Destinations;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.action.EditorContext;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.util.DrawContext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.Date;

import javax.swing.JComponent;

/**
 * An annotation a reader writes on the page: it carries its text (Contents), the date it was
 * created (CreationDate) and the colour it is filled with (IC), and is drawn from its appearance
 * stream.
 */
public abstract class MarkupAnnotation extends Annotation {
	protected String contents;
	protected Date creationDate;
	protected Color interiorColor;
	protected Color backgroundColor;
	/**
	 * The outline the annotation is drawn along, relative to the bounds origin; null until built.
	 */
	protected Shape outline;

	public MarkupAnnotation(double pageHeight, ResourceContext resourceContext) {
		super(pageHeight, resourceContext);
	}

	@Override
	public String getDisplayName() {
		return getTypeName();
	}

	@Override
	public String getContents() {
		return contents;
	}

	/**
	 * A null text removes the Contents entry.
	 */
	public void setContents(String contents) {
		this.contents = contents;
		if (dictionary != null) {
			if (contents != null) {
				dictionary.put("Contents", new PdfString(contents));
			} else {
				dictionary.remove("Contents");
			}
		}
	}

	@Override
	protected void copyFieldsTo(Annotation annotation) {
		super.copyFieldsTo(annotation);
		((MarkupAnnotation) annotation).setContents(contents);
	}

	@Override
	public Date getCreationDate() {
		return creationDate;
	}

	@Override
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
		if (dictionary != null) {
			if (creationDate != null) {
				dictionary.put("CreationDate", PdfConverter.toPdfDate(creationDate));
			} else {
				dictionary.remove("CreationDate");
			}
		}
	}

	public Color getInteriorColor() {
		return interiorColor;
	}

	/**
	 * A null colour removes the IC entry.
	 */
	public void setInteriorColor(Color interiorColor) {
		this.interiorColor = interiorColor;
		invalidate();
		if (dictionary != null) {
			if (interiorColor != null) {
				dictionary.put("IC", ColorUtil.toPdfColor(interiorColor));
			} else {
				dictionary.remove("IC");
			}
		}
	}

	/**
	 * The colour shown behind the annotation; the subtype decides which entry keeps it.
	 */
	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
		invalidate();
	}

	/**
	 * The outline the border is drawn along.
	 */
	public Shape getBorderShape() {
		return outline;
	}

	@Override
	public void drawAppearance(Graphics2D g) {
		paintAppearance(g);
	}

	/**
	 * Writes the appearance stream anew from customizeAppearance, so the saved annotation looks as
	 * it is drawn here; the stream is stored as an object of its own.
	 */
	protected void writeAppearance() throws PDFException {
		createAppearance();
		PdfObject ap = getDictionary().get("AP");
		if (ap instanceof PdfDictionary && ((PdfDictionary) ap).getRaw("N") instanceof PdfStream) {
			((PdfDictionary) ap).put("N", PdfReference.createReference(getDictionary(), ((PdfDictionary) ap).getRaw("N")));
		}
	}

	/**
	 * Draws an icon (file attachment, sound) from its appearance stream when there is one, else its
	 * shapes in the annotation's colour (black when it has none): the fill shape, if any, filled, the
	 * stroke shape drawn 1.5 wide.
	 */
	protected void drawIcon(Graphics2D g, Shape fill, Shape stroke) {
		if (getAppearanceForm() != null) {
			paintAppearance(g);
			return;
		}
		g.setColor(getColor() != null ? getColor() : Color.black);
		if (fill != null) {
			g.fill(fill);
		}
		g.setStroke(new BasicStroke(1.5f));
		g.draw(stroke);
	}

	/**
	 * Writes an icon's shapes into its appearance stream as drawIcon draws them.
	 */
	protected void writeIcon(DrawContext pe, Shape fill, Shape stroke) throws PDFException {
		if (fill != null) {
			pe.setFillColor(getColor() != null ? getColor() : Color.black);
			pe.fill(flipShape(fill));
		}
		pe.setStrokeColor(getColor() != null ? getColor() : Color.black);
		pe.setLineWidth(1.5f);
		pe.stroke(flipShape(stroke));
	}

	/**
	 * A markup annotation is moved and sized through its bounds; its text is edited through its
	 * pop-up, so there is no editor of its own.
	 */
	@Override
	public JComponent createEditor(Point2D offset, EditorContext editorContext) {
		return null;
	}

	@Override
	public void updateShape() {
	}

	/**
	 * Reads Contents, CreationDate and IC, then the entries of the subtype through
	 * readProperties.
	 */
	@Override
	protected void finishRead(PdfDictionary dict, ParseContext parseContext, Destinations destinations, double pageHeight)
			throws PDFException {
		PdfObject text = dict.get("Contents");
		contents = text instanceof PdfString ? ((PdfString) text).getText() : null;

		PdfObject created = dict.get("CreationDate");
		if (created instanceof PdfString) {
			creationDate = PdfConverter.parsePdfDate(((PdfString) created).getText());
		}

		PdfObject ic = dict.get("IC");
		if (ic != null) {
			interiorColor = ColorUtil.toColor(ic);
		}

		readProperties(dict, parseContext, destinations, pageHeight);
	}

	/**
	 * Reads the entries of the subtype; the markup entries are read by then.
	 */
	protected void readProperties(PdfDictionary dict, ParseContext parseContext, Destinations destinations, double pageHeight)
			throws PDFException {
	}
}
