package com.solvalio.v.j.d.c.embeddedfiles;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdfPreflight.session.attributes.AttributeValue;
import com.solvalio.parser.ComplianceContext;
import com.solvalio.validation.core.ValidationException;
import com.solvalio.validation.targets.Target;
import com.solvalio.validation.targets.TargetRule;

/**
 * Rule that tracks which file specification objects are found in the
 * document. If any of the file specs are not included in an AF array,
 * then a callback will be issued to allow the handler an opportunity to
 * correct or report the situation.
 */
public class AfRelationshipTracker implements TargetRule {

	private AfArrayHandler afHandler;

	public AfRelationshipTracker(AfArrayHandler afHandler) {
		this.afHandler = afHandler;
	}

	/**
	 * One AfTracker is kept per context attribute. The first file target creates it and registers
	 * it; later targets reuse it.
	 */
	public void handle(Target target) throws PDFException, ValidationException {
		if (!(target instanceof EmbeddedFileTarget))
			return;

		EmbeddedFileTarget fileTarget = (EmbeddedFileTarget)target;

		AttributeValue afObj = fileTarget.getContext().getAttribute(AfTracker.trackerKey);
		AfTracker tracker;

		if (!(afObj instanceof AfTracker)) {
			tracker = new AfTracker(afHandler);
			fileTarget.getContext().setAttribute(AfTracker.trackerKey, tracker);

			// An existing ComplianceContext is reused so that its current entries are kept. The
			// tracker is added to the operator and resource lists only when it is created, so it
			// is added once.
			afObj = fileTarget.getContext().getAttribute(ComplianceContext.INSTANCE);
			ComplianceContext context;
			if (!(afObj instanceof ComplianceContext)) {
				context = new ComplianceContext();
				fileTarget.getContext().setAttribute(ComplianceContext.INSTANCE, context);
			} else {
				context = (ComplianceContext)afObj;
			}
			context.operators.add(tracker);
			context.resources.add(tracker);
		} else {
			tracker = (AfTracker)afObj;
		}

		tracker.recordFileSpec(fileTarget);
	}

	public Class<? extends Target> getTargetType() {
		return EmbeddedFileTarget.class;
	}

}
