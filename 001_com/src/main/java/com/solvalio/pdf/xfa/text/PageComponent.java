package com.solvalio.pdf.xfa.text;

/**
 * A component shown on a page for an annotation, a field or a piece of page content, as the
 * selection sees it.
 */
public interface PageComponent {

	/**
	 * The name of the component's kind, as shown to the user (for example "Text Box").
	 */
	public String getTypeName();

	/**
	 * Whether the component's text is being edited.
	 */
	public boolean isEditing();
}
