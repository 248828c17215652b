package com.solvalio.v.j.d.c.embeddedfiles;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdfPreflight.results.records.BasicResultRecord;
import com.solvalio.validation.targets.Target;
import com.solvalio.validation.targets.TargetRule;

/**
 * If the end result of the compliance process is that the target embedded file
 * is non-compliant, report that fact to the user.
 */
public class NonCompliantEmbeddedFileReporter implements TargetRule {

	/**
	 * Records one non-compliance result in the context the compliance target carries. Other target
	 * types are ignored, as in every rule here.
	 */
	public void handle(Target target) throws PDFException {
		if (!(target instanceof ComplianceTarget))
			return;
		
		((ComplianceTarget)target).getContext().getResults().addResult(
				new BasicResultRecord("Embedded Files", 
						"Embedded file found but it isn't PDF/A-1b or PDF/A-2b compliant", 
						0, false));
	}

	public Class<? extends Target> getTargetType() {
		return ComplianceTarget.class;
	}

}
