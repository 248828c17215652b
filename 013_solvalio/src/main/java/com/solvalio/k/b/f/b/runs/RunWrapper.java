/*
 * Exposes a FieldContext as a run element, with getAttributes returning the context's caption.
 */
package com.solvalio.k.b.f.b.runs;

import com.solvalio.layout3.render.FieldContext;
import com.solvalio.docmodel.api.content.elements.RunElement;
import com.solvalio.k.attributes.Caption;

public class RunWrapper implements RunElement {
	FieldContext run;
	
	public RunWrapper(FieldContext run) {
		this.run = run;
	}

	@Override
	public Caption getAttributes() {
		return run.getCaption();
	}

	@Override
	public FieldContext getRun() {
		return run;
	}
}
