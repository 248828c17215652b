/*
 * Checks an image stream's dictionary entries one after another: Alternates, OPI, Interpolate and
 * Intent. Each failing entry is reported, and removed first when the context is fixing; the checks
 * are independent, so one image can yield several reports.
 */
package com.solvalio.v.h.c.c.content;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.preflight.context.xobject.ImageContext;
import com.solvalio.preflight.core.PreflightException;
import com.solvalio.preflight.rules.AbstractRule;
import com.solvalio.preflight.visitor.RuleVisitor;
import com.solvalio.preflight.visitor.checks.ImageCheck;

public class ImageRule extends AbstractRule implements ImageCheck {
	public static final ImageRule INSTANCE = new ImageRule();
	
	@Override
	public String getName() {
		return "Images";
	}

	@Override
	public String getRuleId() {
		return "PDFA_6_2_4";
	}
	
	@Override
	public void check(ImageContext context) throws PreflightException, PDFException {
		PdfStream image = context.getImage();
		if (image.get("Alternates") != null) {
			if (context.isFixing())
				image.remove("Alternates");
			context.report(this, "Image with alternate used", true);
		}
		
		if (image.get("OPI") != null) {
			if (context.isFixing())
				image.remove("OPI");
			context.report(this, "Image with OPI used", true);
		}
		// Interpolate false passes; true is reported, and a value of any other type is reported
		// with its own message.
		PdfObject interpObject = image.get("Interpolate");
		if (interpObject != null) {
			if (interpObject instanceof PdfBoolean) {
				if (((PdfBoolean) interpObject).booleanValue()) {
					if (context.isFixing())
						image.remove("Interpolate");
					context.report(this, "Image with interpolation used", true);
				}
			} else {
				if (context.isFixing())
					image.remove("Interpolate");
				context.report(this, "Image with non-boolean interpolate value", true);
			}
		}
	
		// A non-name Intent fails this cast with a ClassCastException instead of being reported.
		PdfName intent = (PdfName) image.get("Intent");
		if (intent != null) {
			String intentValue = intent.getName();
			// Only these four rendering intents pass, compared case-sensitively, so perceptual in
			// lower case is reported.
			if (!intentValue.equals("AbsoluteColorimetric") && !intentValue.equals("RelativeColorimetric") &&
					!intentValue.equals("Perceptual") && !intentValue.equals("Saturation")) {
				if (context.isFixing())
					image.remove("Intent");
				context.report(this, "Image with bad intent used", true);
			}
		}
	}

	@Override
	public void accept(RuleVisitor visitor) {
		visitor.visit(this);
	}
}
