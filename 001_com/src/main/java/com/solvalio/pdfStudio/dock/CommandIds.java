package com.solvalio.pdfStudio.dock;

/**
 * Command names of the form tools: the field types a button, menu item or tool creates, the tools
 * that draw them, and the menus of the field property controls. Some callers compare them with
 * ==, so always use these constants, not copies of the text.
 */
public interface CommandIds {

	public static final String TEXT_FIELD = "TextField"; //$NON-NLS-1$
	public static final String CHECK_BOX = "CheckBox"; //$NON-NLS-1$
	public static final String RADIO_BUTTON = "RadioButton"; //$NON-NLS-1$
	public static final String COMBO_BOX = "ComboBox"; //$NON-NLS-1$
	public static final String LIST_BOX = "ListBox"; //$NON-NLS-1$
	public static final String PUSH_BUTTON = "PushButton"; //$NON-NLS-1$
	public static final String SIGNATURE_FIELD = "SignatureField"; //$NON-NLS-1$
	public static final String IMAGE_BUTTON = "ImageButton"; //$NON-NLS-1$
	public static final String DATE_FIELD = "DateField"; //$NON-NLS-1$

	public static final String TEXT_FIELD_TOOL = "TextFieldTool"; //$NON-NLS-1$
	public static final String CHECK_BOX_TOOL = "CheckBoxTool"; //$NON-NLS-1$
	public static final String RADIO_BUTTON_TOOL = "RadioButtonTool"; //$NON-NLS-1$
	public static final String COMBO_BOX_TOOL = "ComboBoxTool"; //$NON-NLS-1$
	public static final String LIST_BOX_TOOL = "ListBoxTool"; //$NON-NLS-1$
	public static final String PUSH_BUTTON_TOOL = "PushButtonTool"; //$NON-NLS-1$
	public static final String SIGNATURE_TOOL = "SignatureFieldTool"; //$NON-NLS-1$

	/** Create a field of the type named after the "-". */
	public static final String CREATE_FIELD = "CreateField"; //$NON-NLS-1$
	/** The toolbar's new-field drop-down; its items add "-" and the field type. */
	public static final String NEW_FIELD_COMMAND = "NewField"; //$NON-NLS-1$
	/** The toolbar's form field drop-down. */
	public static final String FORM_FIELD_COMMAND = "FormFields"; //$NON-NLS-1$
	public static final String SIGN_DOCUMENT = "SignDocument"; //$NON-NLS-1$

	/** The settings key of the saved text field formats. */
	public static final String TEXT_FIELD_FORMATS = "TextFieldFormats"; //$NON-NLS-1$
	/** The profiles the custom format items of a text field offer: the saved text field formats. */
	public static final String CUSTOM_FORMAT = TEXT_FIELD_FORMATS;
	/** The custom item of a text field's menu that lists the custom formats. */
	public static final String see_also = "CustomFormat"; //$NON-NLS-1$
	/** A command with custom items that still gets no submenu of them. */
	public static final String SUBMENU_EXEMPT = "SubmenuExempt"; //$NON-NLS-1$

	public static final String FONT_MENU = "FontMenu"; //$NON-NLS-1$
	public static final String SIZE_MENU = "SizeMenu"; //$NON-NLS-1$
	public static final String COLOR_MENU = "ColorMenu"; //$NON-NLS-1$
	public static final String STYLE_MENU = "StyleMenu"; //$NON-NLS-1$
	public static final String ALIGN_MENU = "AlignMenu"; //$NON-NLS-1$
	public static final String BORDER_MENU = "BorderMenu"; //$NON-NLS-1$
	public static final String FILL_MENU = "FillMenu"; //$NON-NLS-1$
}
