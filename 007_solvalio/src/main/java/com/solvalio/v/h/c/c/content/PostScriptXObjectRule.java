/*
 * Checks an XObject for PostScript: a Subtype or Subtype2 of PS, or a PS entry. When fixing, a
 * PostScript subtype has the XObject's content replaced with an empty vector, and a PS entry is
 * removed. Each of the three checks reports on its own, so one XObject can be reported more than
 * once.
 */
package com.solvalio.v.h.c.c.content;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.preflight.context.xobject.XObjectContext;
import com.solvalio.preflight.rules.AbstractRule;
import com.solvalio.preflight.visitor.RuleVisitor;
import com.solvalio.preflight.visitor.checks.XObjectCheck;

import java.util.Vector;

public class PostScriptXObjectRule extends AbstractRule implements XObjectCheck {
	public static final PostScriptXObjectRule INSTANCE = new PostScriptXObjectRule();
	
	@Override
	public String getName() {
		return "PostScript XObjects";
	}

	@Override
	public String getRuleId() {
		return "PDFA_6_2_7";
	}
	
	@Override
	public void check(XObjectContext context) throws PDFException {
		PdfDictionary xObject = context.getXObject().getDictionary();
		
		PdfObject subtype = xObject.get("Subtype");
		// The instanceof test keeps a non-name Subtype from reaching nameEquals; a missing Subtype
		// also fails it.
		if (subtype instanceof PdfName && subtype.nameEquals("PS")) {
			if (context.isFixing())
				context.getXObject().replaceContent(new Vector<>(0));

			context.report(this, "PostScript XObject used", false);
		}
		
		// Any PS value counts, whatever its type.
		if (xObject.get("PS") != null) {
			if (context.isFixing()) {
				xObject.remove("PS");
			}
			context.report(this, "Form XObject with PS used", true);
		}
		
		PdfObject subtype2 = xObject.get("Subtype2");
		if (subtype2 instanceof PdfName && subtype2.nameEquals("PS")) {
			if (context.isFixing())
				context.getXObject().replaceContent(new Vector<>(0));
			
			context.report(this, "PostScript XObject used with subtype2", true);
		}
	}

	@Override
	public void accept(RuleVisitor visitor) {
		visitor.visit(this);
	}
}
