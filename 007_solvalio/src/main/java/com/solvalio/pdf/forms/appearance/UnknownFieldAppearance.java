/*
 * Gives a form field an appearance that paints, lays out, stores and binds nothing. Every content,
 * value and annotation hook is empty or returns a fixed result, and construction goes entirely to
 * AbstractFieldAppearance. getValue returns null, isMultiline and isReadOnly return false, and the
 * two name methods return constant strings.
 */
package com.solvalio.pdf.forms.appearance;

import com.solvalio.geom.PdfRectangle;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.font.PdfResources;
import com.solvalio.pdf.util.ContentGraphics;
import com.solvalio.render.settings.RenderSettings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class UnknownFieldAppearance extends AbstractFieldAppearance {

	/**
	 * Returned by getTypeName. It is spelled differently from DISPLAY_UNKNOWN, so code comparing
	 * type names must match this exact string.
	 */
	private final static String NAME_UNKNOWN = "Unkown";
	private final static String DISPLAY_UNKNOWN = "Unknown";

	public UnknownFieldAppearance(AnnotationHelper annotHelper, AbstractFieldAppearance parentField, PdfDictionary annotDict,
			PdfResources appResources, int formIntent, int defaultQ, RenderSettings documentContext)
			throws PDFException {
		// All handling of the annotation dictionary and resources happens in the superclass
		// constructor; this class adds no fields of its own.
		super(annotHelper, parentField, annotDict, appResources, formIntent, defaultQ, documentContext);
	}

	@Override
	public String getTypeName() {
		return NAME_UNKNOWN;
	}

	@Override
	public boolean isMultiline() {
		return false;
	}

	@Override
	public String getDescription() {
		return DISPLAY_UNKNOWN;
	}

	@Override
	protected void layoutContent(PdfRectangle apRect) {
		// Nothing for us to do.
	}

	@Override
	protected void copyContent(PdfRectangle srcRect, PdfRectangle destRect) throws PDFException {
		// Nothing for us to do.
	}

	@Override
	protected void copyContentWithText(PdfRectangle rect, PdfRectangle bbox, String str)
			throws PDFException {
		// Nothing for us to do.
	}

	@Override
	protected void prepareContent(PdfRectangle rc) throws PDFException {
		// Nothing for us to do
	}

	@Override
	protected void renderContent(ContentGraphics g2d) throws PDFException, IOException {
		// Nothing for us to do
	}

	@Override
	protected void setContentFlag(PdfRectangle apRect, boolean bv) {
		// Nothing for us to do
	}

	@Override
	protected void setContentText(PdfRectangle apRect, String text) {
		// Nothing for us to do
	}

	@Override
	protected boolean isReadOnly() {
		return false;
	}

	@Override
	protected void appendContent(StringBuffer contentStr, boolean bPushButton)
			throws UnsupportedEncodingException {
		// Nothing for us to do
	}

	@Override
	protected String getValue() {
		// Returns null rather than an empty string, so callers reading the value must handle a
		// missing value.
		return null;
	}

	@Override
	protected void applyValue(Object val) throws PDFException {
		// Do nothing
	}

	@Override
	protected void resetValue() throws PDFException {
		// Nothing to do
	}

	@Override
	protected void bindAnnotation(AbstractFieldAppearance parentFld, PdfDictionary annotDict) throws PDFException {
	}

}
