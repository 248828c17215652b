/*
 * Checks a form XObject's dictionary for an OPI entry, reporting it and removing it first when the
 * context is fixing; the shared INSTANCE reaches a RuleVisitor through accept.
 */
package com.solvalio.v.h.c.c.content;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.preflight.context.xobject.XObjectContext;
import com.solvalio.preflight.rules.AbstractRule;
import com.solvalio.preflight.visitor.RuleVisitor;
import com.solvalio.preflight.visitor.checks.XObjectCheck;

public class FormXObjectRule extends AbstractRule implements XObjectCheck {
	public static final FormXObjectRule INSTANCE = new FormXObjectRule();
	
	@Override
	public String getName() {
		return "Form Xobjects";
	}

	@Override
	public String getRuleId() {
		return "PDFA_6_2_5";
	}

	@Override
	public void check(XObjectContext context) throws PDFException {
		PdfDictionary xObject = context.getXObject().getDictionary();
		// Any OPI value counts, whatever its type; only a missing entry passes.
		if (xObject.get("OPI") != null) {
			if (context.isFixing())
				xObject.remove("OPI");
			context.report(this, "Form XObject with OPI used", true);
		}
	}

	@Override
	public void accept(RuleVisitor visitor) {
		visitor.visit(this);
	}
}
