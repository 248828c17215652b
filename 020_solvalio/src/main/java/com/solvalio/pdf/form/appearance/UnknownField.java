/*
 * Stands in for a form field whose type is not recognised. All of its painting, drawing, writing,
 * value and initialisation hooks have empty bodies, so such a field produces no output and keeps
 * its dictionary as it is. The only behaviour it adds is type text for callers, plus the answers
 * that it is not a comb and not empty.
 */
package com.solvalio.pdf.form.appearance;

import com.solvalio.drawing.GraphicsState;
import com.solvalio.embedded.DocumentContext;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.pdf.util.ContentWriter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class UnknownField extends AcroFormField {
	private static final String UNKNOWN_TYPE = "Unknown";

	private static final String UNKNOWN_TYPE_ALT = "Unkown";

	public UnknownField (AcroForm acroForm, AcroFormField parentField, PdfDictionary node, PageResources pd, int annotLength, int pnFlags, DocumentContext ctx) throws PDFException {
		super (acroForm, parentField, node, pd, annotLength, pnFlags, ctx);
	}

	/**
	 * The description and the type name return different constants, so code comparing one must not
	 * expect the other's text.
	 */
	@Override
	public String getFieldTypeDesc () {
		return UNKNOWN_TYPE_ALT;
	}// end getFieldTypeDesc

	@Override
	protected void paintField (GraphicsState g2d) {

	}// end paintField

	/**
	 * Nothing is written to fp, so saving leaves this field's data as it was.
	 */
	@Override
	protected void writeFieldData (ContentWriter fp) throws PDFException, IOException {

	}// end writeFieldData

	@Override
	protected void drawBackground (GraphicsState g2d) throws PDFException {

	}// end drawBackground

	@Override
	protected void drawText (GraphicsState g2d, boolean fromPaint) {

	}// end drawText

	/**
	 * buf is left unchanged, so the field adds nothing to a collected value string.
	 */
	@Override
	protected void appendValue (StringBuffer buf, boolean isPrintable) throws UnsupportedEncodingException {

	}// end appendValue

	@Override
	public String getFieldTypeName () {
		return UNKNOWN_TYPE;
	}// end getFieldTypeName

	@Override
	protected boolean isComb () {
		return false;
	}

	@Override
	protected void updateValue () throws PDFException {

	}

	@Override
	protected void drawCaption(GraphicsState g,String value) {
		
		
	}

	/**
	 * The field is reported as holding a value whatever its dictionary contains.
	 */
	@Override
	public boolean isEmpty() {
		return false;
	}
	
	@Override
	protected void drawOverlay(GraphicsState g2, GraphicsState overlayG2d) throws PDFException {
		
	}
	
	@Override
	protected void drawOverlayText(GraphicsState g2, GraphicsState overlayG2d, String overlayText) throws PDFException {
		
	}
	
	@Override
	protected void initFrom(AcroFormField widgetField, PdfDictionary fieldDict) throws PDFException {
		
	}
	
	@Override
	protected void setValueObject(Object valueObj) throws PDFException {
		
	}
}// end  UnknownField
