package com.solvalio.pdf.forms;

import com.solvalio.core.doc.PDFContext;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.loader.FieldFlags;
import com.solvalio.pdf.objects.PdfDictionary;

/**
 * Abstract superclass for all button like form fields.
 *
 */
public abstract class ButtonField extends BaseFieldAppearance {
	
	/**
	 * "Btn" is the PDF field type shared by all button fields. CheckBoxField.create also passes it
	 * to initFieldDictionary.
	 */
	public static final String BUTTON_TYPE = "Btn"; //$NON-NLS-1$

	public static final String SUBTYPE_4 = "4"; //$NON-NLS-1$

	public static final String SUBTYPE_L = "l"; //$NON-NLS-1$

	public static final String SUBTYPE_U = "u"; //$NON-NLS-1$

	public static final String SUBTYPE_N = "n"; //$NON-NLS-1$

	public static final String SUBTYPE_H = "H"; //$NON-NLS-1$

	public static final String SUBTYPE_8 = "8"; //$NON-NLS-1$

	@SuppressWarnings("nls")
	public static final String SUBTYPE_5 = "5";

	/**
	 * Constructor for ButtonField.  This class is intended as a base for subclasses so should not be constructed directly.
	 * 
	 * @param docForms Form context for this field.
	 * @param parent Parent field object.
	 * @param widget The field dictionary.
	 * @param flags Flags that specify field behavior.
	 * @throws PDFException if errors encountered while loading field info.
	 */
	protected ButtonField(FieldContext docForms, BaseFieldAppearance parent, PdfDictionary widget, FieldFlags flags, int x, int y, PDFContext pdfContext) throws PDFException {
		// The class is abstract, so only subclasses call this. Everything is passed unchanged to
		// BaseFieldAppearance.
		super(docForms, parent, widget, flags, x, y, pdfContext);
	}

	/**
	 * All ButtonFields have this same type name.
	 * 
	 * @return A string representing the button field type.
	 */
	@Override
	public String getFieldKind() {
		return BUTTON_TYPE;
	}

}
