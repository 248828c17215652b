package com.solvalio.pdf.content.items;

/**
 * Do with a form XObject, with the resource-using operators of the form's own content.
 */
public class FormXObjectItem extends PdfContentItem {

	private final String name;
	private final ContentItems content;

	public FormXObjectItem(String name, ContentItems content) {
		super("Do"); //$NON-NLS-1$
		this.name = name;
		this.content = content;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the operators of the form's content; empty when the forms were not read.
	 */
	public ContentItems getContent() {
		return content;
	}
}
