package com.solvalio.pdf.render.content;

import com.solvalio.logging.Logger;
import com.solvalio.mb.document.FormXObject;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.standardfonts.RenderContext;
import com.solvalio.pdf.standardfonts.Resources;
import com.solvalio.render.ops.Operation;

/**
 * Do with a form XObject: the form is read as a FormXObject of its own when first asked for.
 */
public class XObjectItem extends PdfContentItem {

	private final String name;
	private final PdfDictionary dictionary;
	private final Resources resources;
	private final RenderContext context;
	private FormXObject form;

	public XObjectItem(String name, byte[] source, Operation operation, PdfDictionary dictionary, Resources resources,
			RenderContext context) {
		super("Do", source, operation); //$NON-NLS-1$
		this.name = name;
		this.dictionary = dictionary;
		this.resources = resources;
		this.context = context;
	}

	/**
	 * @return the form's name in the resources.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the form, or null when it cannot be read.
	 */
	public FormXObject getForm() {
		if (form == null && dictionary != null) {
			try {
				form = new FormXObject(dictionary, resources, context);
			} catch (PDFException e) {
				Logger.log(e);
			}
		}
		return form;
	}
}
