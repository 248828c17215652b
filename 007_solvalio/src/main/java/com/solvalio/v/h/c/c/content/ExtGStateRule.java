/*
 * Checks an extended graphics state dictionary for transfer-function entries, reporting each one
 * found and, when the context is fixing, removing it first. The shared INSTANCE is handed to a
 * RuleVisitor through accept, and check takes its dictionary from the context it is given.
 */
package com.solvalio.v.h.c.c.content;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.preflight.context.graphics.ExtGStateContext;
import com.solvalio.preflight.rules.AbstractRule;
import com.solvalio.preflight.visitor.RuleVisitor;
import com.solvalio.preflight.visitor.checks.ExtGStateCheck;

public class ExtGStateRule extends AbstractRule implements ExtGStateCheck {
	public static final ExtGStateRule INSTANCE = new ExtGStateRule();
	
	@Override
	public String getName() {
		return "Extended graphics state";
	}

	@Override
	public String getRuleId() {
		return "PDFA_6_2_8";
	}
	
	@Override
	public void check(ExtGStateContext context) throws PDFException {
		PdfDictionary extGState = context.getExtGState();
		// Dictionaries typed ExtGState or without a Type are checked, since Type is optional. A
		// non-name Type fails this cast.
		PdfName type = (PdfName) extGState.get("Type");
		if (type == null || type.nameEquals("ExtGState")) {
			if (extGState.get("TR") != null) {
				if (context.isFixing())
					extGState.remove("TR");
				// The report is made whether or not the entry was removed, so fixing still leaves
				// a record of what was found.
				context.report(this, "ExtGState uses TR", true);
			}
			
			PdfObject tr2 = extGState.get("TR2");
			// Only the name Default passes; any other name, and any value that is not a name (a
			// function, for example), is reported and dropped when fixing.
			if (tr2 instanceof PdfName) {
				if (!((PdfName) tr2).nameEquals("Default")) {
					if (context.isFixing())
						extGState.remove("TR2");
					context.report(this, "ExtGState uses TR2 other than Default", true);
				}
			} else if (tr2 != null) {
				if (context.isFixing())
					extGState.remove("TR2");
				context.report(this, "ExtGState uses TR2 other than Default", true);
			}	
		}
	}

	@Override
	public void accept(RuleVisitor visitor) {
		visitor.visit(this);
	}
}
