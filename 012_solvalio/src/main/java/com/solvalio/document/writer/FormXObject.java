/*
 * Builds a form XObject canvas. It is a ContentCanvas whose dictionary is replaced by a
 * FormDictionary wrapping the one the superclass made, tagged Type XObject, Subtype Form and
 * FormType 1, plus a BBox. The box comes either from a Rectangle2D converted to corner
 * coordinates, or from a PdfArray stored as given, and the canvas is sized to its width and
 * height. The source canvas is kept only so that the releaseSource hook can hand it to
 * ContentRegistry.
 */
package com.solvalio.document.writer;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.ContentRegistry;
import com.solvalio.document.ContentCanvas;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfReference;

import java.awt.geom.Rectangle2D;

public class FormXObject extends ContentCanvas {

	private ContentCanvas source;
	/**
	 * The Rectangle2D constructor without a flag passes true. The PdfArray constructor never sets
	 * this field, so it stays false there.
	 */
	private boolean group;

	public FormXObject(PdfDocument pdfDoc, ContentCanvas source, Rectangle2D bbox) throws PDFException {
		this(pdfDoc, source, bbox, true);
	}
	
	public FormXObject(PdfDocument pdfDoc, ContentCanvas source, Rectangle2D bbox, boolean group) throws PDFException {
		super(pdfDoc, bbox.getWidth(), bbox.getHeight());
		this.source = source;
		this.bounds = bbox;
		this.group = group;

		/*
		 * Now set up the blank form dictionary
		 */
		this.dictionary = new FormDictionary(this.dictionary);
		this.dictionary.put("Type", new PdfName("XObject"));
		this.dictionary.put("Subtype", new PdfName("Form"));
		this.dictionary.put("FormType", new PdfInteger(1));

		PdfArray bboxArray = new PdfArray();
		bboxArray.add(new PdfNumber(bbox.getX()));
		bboxArray.add(new PdfNumber(bbox.getY()));
		// The BBox holds lower-left and upper-right corners. For example, x 10, y 20, width 100
		// and height 50 give [10 20 110 70].
		bboxArray.add(new PdfNumber(bbox.getX() + bbox.getWidth()));
		bboxArray.add(new PdfNumber(bbox.getY() + bbox.getHeight()));
		this.dictionary.put("BBox", bboxArray);
	}

	public FormXObject(PdfDocument pdfDoc, ContentCanvas source, PdfArray bboxArray) throws PDFException {
		super(pdfDoc, PdfConverter.toRectangle(bboxArray).getWidth(), PdfConverter.toRectangle(bboxArray).getHeight());
		this.source = source;

		// The array is converted again to set bounds, and the array itself is stored unchanged as
		// BBox below.
		this.bounds = PdfConverter.toRectangle(bboxArray);

		/*
		 * Now set up the blank form dictionary
		 */
		this.dictionary = new FormDictionary(this.dictionary);
		this.dictionary.put("Type", new PdfName("XObject"));
		this.dictionary.put("Subtype", new PdfName("Form"));
		this.dictionary.put("FormType", new PdfInteger(1));
		this.dictionary.put("BBox", bboxArray);
	}

	public PdfDictionary getStream() {
		return this.dictionary;
	}

	@Override
	protected FormDictionary getFormDictionary() throws PDFException
	{
		// Both constructors install a FormDictionary, which is what this cast relies on.
		return (FormDictionary)dictionary;
	}
	
	
	@Override
	protected void releaseSource() {
		// With no source canvas there is nothing to release.
		if (source != null)
			ContentRegistry.release(source);
	}

	public boolean isGroup() {
		return group;
	}

	public String decodeString(PdfReference tf, String encString) throws PDFException {
		// Decoding is delegated to the inherited decoder with the given font reference.
		return decoder.decode(tf, encString);
	}
}
