package com.solvalio.render.ops;

import com.solvalio.document.structure.OptionalContent;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.render.context.FormDefinition;

import java.awt.geom.AffineTransform;

/**
 * Do on a form XObject. The form was parsed under the transform current at Do, which is given
 * here too, so its content is already placed.
 */
public class FormOperation extends Operation {

	private FormDefinition form;
	private OptionalContent optionalContent;

	public FormOperation(FormDefinition form, AffineTransform transform, OptionalContent optionalContent) {
		this.form = form;
		this.optionalContent = optionalContent;
	}

	@Override
	public void render(RenderContext canvas) {
		if (form == null || isHidden(optionalContent)) {
			return;
		}
		form.render(canvas);
	}

	/**
	 * @return the form drawn, or null when there is none or its optional content is hidden.
	 */
	FormDefinition getForm() {
		return isHidden(optionalContent) ? null : form;
	}
}
