/*
 * Collects embedded file specs, crosses off those that appear in an element's AF array, and hands
 * the rest to an AfArrayHandler when the document target arrives. AfRelationshipTracker creates
 * one tracker per context, stores it under trackerKey and adds it to the ComplianceContext
 * operator and resource lists.
 */
package com.solvalio.v.j.d.c.embeddedfiles;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdfPreflight.session.attributes.AttributeKey;
import com.solvalio.pdfPreflight.session.attributes.AttributeValue;
import com.solvalio.validation.core.ValidationException;
import com.solvalio.validation.model.ValidationContext;
import com.solvalio.validation.model.elements.ElementContext;
import com.solvalio.validation.targets.DocumentTarget;
import com.solvalio.validation.targets.Target;
import com.solvalio.validation.targets.TargetRule;
import com.solvalio.validation.visitor.VisitorRegistry;
import com.solvalio.validation.visitor.handlers.ElementHandler;

import java.util.HashSet;
import java.util.Set;

/**
 * Support object to tie together the registration of associated files. If
 * any such files end up not being registered when this object is processed,
 * then this object takes responsibility for notifying the handler.
 */
public class AfTracker implements ElementHandler, TargetRule, AttributeValue {

	/**
	 * Specs recorded but not yet seen in any AF array; this set is what the handler receives.
	 */
	private Set<PdfDictionary> pendingFiles = new HashSet<PdfDictionary>();
	/**
	 * Specs already matched, kept so that a later recordFileSpec for the same spec does not make
	 * it pending again.
	 */
	private Set<PdfDictionary> attachedFiles = new HashSet<PdfDictionary>();
	private AfArrayHandler afHandler;

	/**
	 * DefaultTrackerEntry does not override equals, so attribute lookups depend on this one shared
	 * instance.
	 */
	public static AttributeKey trackerKey = new DefaultTrackerEntry();

	public AfTracker(AfArrayHandler afHandler) {
		this.afHandler = afHandler;
	}

	public void recordFileSpec(EmbeddedFileTarget target) {
		PdfDictionary fileSpec = target.getFileSpec();
		if (!attachedFiles.contains(fileSpec))
			pendingFiles.add(fileSpec);
	}

	public void registerWith(VisitorRegistry visitor) {
		visitor.addElementHandler(this);
	}

	public void visitElement(ElementContext element) throws PDFException, ValidationException {
		PdfObject afEntry = element.getDictionary().get("AF");
		if (!(afEntry instanceof PdfArray))
			return;

		PdfArray afArray = (PdfArray)afEntry;
		for (int i = 0; i < afArray.size(); i++) {
			PdfObject entry = afArray.get(i);

			// Only specs already pending move across; an AF array visited before its spec is
			// recorded leaves that spec pending.
			if (pendingFiles.contains(entry)) {
				pendingFiles.remove(entry);
				attachedFiles.add((PdfDictionary)entry);
			}
		}
	}

	public void handle(Target target) throws PDFException, ValidationException {
		if (!(target instanceof DocumentTarget))
			return;

		ValidationContext context = ((DocumentTarget)target).getContext();

		if (!pendingFiles.isEmpty())
			afHandler.ensureAfEntries(pendingFiles, context);

		// With the attribute cleared, AfRelationshipTracker builds a fresh tracker next time,
		// because null fails its instanceof check.
		context.setAttribute(trackerKey, null);
	}

	public Class<? extends Target> getTargetType() {
		return DocumentTarget.class;
	}

	private static class DefaultTrackerEntry implements AttributeKey {
	}

}
