/*
 * Abstract base for button form fields: the constructor hands every argument unchanged to
 * FormField2, and each subclass reports the field type "Btn" unless it overrides getFieldType. The
 * flag constants are single-bit masks for the field flags word; for example, FLAG_PUSH_BUTTON is 1
 * << 16 = 65536.
 */
package com.solvalio.pdf.forms;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.document.Destinations;

public abstract class ButtonField extends FormField2 {
	
	// PUSH BUTTON
	public final static int FLAG_PUSH_BUTTON = 1 << 16;

	// RADIO
	public final static int FLAG_RADIO = 1 << 15;
	
	// NO TOGGLE TO OFF
	public final static int FLAG_NO_TOGGLE_TO_OFF = 1 << 14;
	
	public final static String FIELD_TYPE_BTN = "Btn"; //$NON-NLS-1$
	public final static String VALUE_4 = "4"; //$NON-NLS-1$
	public final static String VALUE_L = "l"; //$NON-NLS-1$
	public final static String VALUE_U = "u"; //$NON-NLS-1$
	public final static String VALUE_N = "n"; //$NON-NLS-1$
	public final static String VALUE_H = "H"; //$NON-NLS-1$
	public final static String VALUE_8 = "8"; //$NON-NLS-1$
	public final static String VALUE_5 = "5"; //$NON-NLS-1$

	/**
	 * Protected, so instances come only from subclasses; any PDFException raised by the superclass
	 * setup reaches the caller.
	 */
	protected ButtonField(AcroForm mappingFormFields, FormField2 parent, PdfDictionary fieldDictionary, ParseContext pageResources2,
			int expectedPageNum, int objNum, Destinations viewerPreferences)
			throws PDFException {
		super(mappingFormFields, parent, fieldDictionary, pageResources2, expectedPageNum, objNum,
				viewerPreferences);
	}

	@Override
	public String getFieldType() {
		return FIELD_TYPE_BTN;
	}

}
