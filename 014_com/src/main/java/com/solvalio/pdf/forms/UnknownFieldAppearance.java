/*
 * Serves as the appearance for a field whose type is not recognised. It passes every constructor
 * argument to BaseFieldAppearance and overrides each layout, merge, inherit, start, append, apply
 * and write hook with an empty body, so nothing is laid out, merged, inherited or written. It
 * reports no value text, no content and single-line layout.
 */
package com.solvalio.pdf.forms;

import com.solvalio.render.context.PDFContext;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.loader.FieldFlags;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.support.ContentSink;
import com.solvalio.output.AppearanceBuffer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Appearance for a field of an unrecognized type; it produces no content.
 */
public class UnknownFieldAppearance extends BaseFieldAppearance {
	/**
	 * Returned by getDisplayName.
	 */
	private static final String UNKNOWN_TYPE = "Unknown";
	/**
	 * Returned by getTypeName. Its spelling differs from UNKNOWN_TYPE, so code that matches on the
	 * type name must compare against this exact string.
	 */
	private static final String ALT_UNKNOWN_TYPE = "Unkown";

	/**
	 * All setup happens in the superclass; this class adds no state of its own.
	 */
	public UnknownFieldAppearance(FieldContext fc, BaseFieldAppearance parentAppearance, PdfDictionary annotDictionary, FieldFlags flags, int rotation, int contentRotation, PDFContext pdfContext) throws PDFException {
		super(fc, parentAppearance, annotDictionary, flags, rotation, contentRotation, pdfContext);
	}

	@Override
	protected void layoutContent() throws PDFException {
	}

	@Override
	protected void appendNamedAppearance(AppearanceBuffer appearance, String appearanceName) {
	}

	@Override
	protected void mergeAppearance(AppearanceBuffer appearance, AppearanceBuffer widgetMapAppearance) throws PDFException {
	}

	@Override
	protected void mergeNamedAppearance(AppearanceBuffer appearance, AppearanceBuffer widgetMapAppearance, String appearanceName)
			throws PDFException {
	}

	@Override
	protected void inheritFrom(BaseFieldAppearance parentAppearance, PdfDictionary parentWidgetDictionary) throws PDFException {
	}

	@Override
	protected void startAppearance(AppearanceBuffer appearance) {
	}

	@Override
	protected void appendContent(AppearanceBuffer appearance) throws PDFException {
	}

	@Override
	public String getTypeName() {
		// The type name and the display name come from two different constants.
		return ALT_UNKNOWN_TYPE;
	}

	@Override
	public boolean isMultiline() {
		return false;
	}

	@Override
	protected String getValueText() {
		// Null rather than an empty string, so callers must check for null before using the value
		// text.
		return null;
	}

	@Override
	public String getDisplayName() {
		return UNKNOWN_TYPE;
	}

	@Override
	protected boolean hasContent() {
		// False agrees with the empty append and write hooks, which never produce content.
		return false;
	}

	@Override
	protected void appendState(AppearanceBuffer appearance, boolean normal) {
	}

	@Override
	protected void appendText(StringBuffer appearanceText, boolean changedAppearance) throws UnsupportedEncodingException {
	}

	@Override
	protected void applyValue(Object fieldValue) throws PDFException {
	}

	@Override
	protected void writeContent(ContentSink appearance) throws PDFException, IOException {
	}

}
