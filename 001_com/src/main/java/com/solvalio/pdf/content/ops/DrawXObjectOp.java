package com.solvalio.pdf.content.ops;

import com.solvalio.mb.document.FormXObject;
import com.solvalio.pdf.objects.ContentStream;

/**
 * Do: draws the XObject the page's resources name.
 */
public class DrawXObjectOp implements ContentOp {

	private final FormXObject form;
	private final String name;
	private final Object optionalContent;

	/**
	 * @param form the form drawn
	 * @param name its name in the page's XObject resources
	 * @param optionalContent the name, in the page's Properties resources, of the optional content
	 *            the drawing belongs to, or null
	 */
	public DrawXObjectOp(FormXObject form, String name, Object optionalContent) {
		this.form = form;
		this.name = name;
		this.optionalContent = optionalContent;
	}

	public FormXObject getForm() {
		return form;
	}

	public String getName() {
		return name;
	}

	@Override
	public void write(ContentStream out) {
		if (optionalContent != null) {
			out.appendOperator("/OC /" + optionalContent + " BDC"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		out.appendXObject(name);
		if (optionalContent != null) {
			out.appendOperator("EMC"); //$NON-NLS-1$
		}
	}
}
