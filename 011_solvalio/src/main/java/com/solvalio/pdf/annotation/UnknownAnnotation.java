package com.solvalio.pdf.annotation;

import com.solvalio.document.Destinations;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.action.EditorContext;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.xml.XmlElement;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

/**
 * An annotation of a subtype this library does not know. It keeps its subtype, is shown through
 * the appearance stream the file gives it, and is not written to XFDF.
 */
public class UnknownAnnotation extends Annotation {
	private String subtype;

	public UnknownAnnotation(double pageHeight, ResourceContext resourceContext, String subtype) {
		super(pageHeight, resourceContext);
		this.subtype = subtype;
		setSubtype(subtype);
	}

	@Override
	public String getDisplayName() {
		return subtype;
	}

	/**
	 * There is no editor for an unknown type.
	 */
	@Override
	public JComponent createEditor(Point2D offset, EditorContext editorContext) {
		return null;
	}

	@Override
	public void drawAppearance(Graphics2D g) {
		paintAppearance(g);
	}

	@Override
	public void updateShape() {
	}

	@Override
	public String getSubtype() {
		return subtype;
	}

	@Override
	protected void finishRead(PdfDictionary dictionary, ParseContext parseContext, Destinations destinations, double pageHeight)
			throws PDFException {
	}

	@Override
	protected XmlElement buildXfdf() throws PDFException {
		return null;
	}
}
