package com.solvalio.pdf.paint.ops;

import com.solvalio.document.structure.OptionalContent;
import com.solvalio.model.document.AppearanceForm;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.render.ops.Operation;

import java.util.List;

/**
 * Draws an appearance form under the current transform, known in the page resources by a name.
 * The form is left out while any of its optional content entries is hidden; null entries stand
 * for none.
 */
public class FormOp extends Operation {

	private AppearanceForm form;
	private String name;
	private List<OptionalContent> optionalContent;

	public FormOp(AppearanceForm form, String name, List<OptionalContent> optionalContent) {
		this.form = form;
		this.name = name;
		this.optionalContent = optionalContent;
	}

	public AppearanceForm getForm() {
		return form;
	}

	public String getName() {
		return name;
	}

	@Override
	public void render(RenderContext canvas) {
		if (form == null) {
			return;
		}
		if (optionalContent != null) {
			for (OptionalContent oc : optionalContent) {
				if (isHidden(oc)) {
					return;
				}
			}
		}
		form.paint(canvas, null);
	}
}
