package com.solvalio.v.j.d.c.embeddedfiles;

import com.solvalio.pdf.EmbeddedFile;
import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.validation.core.ValidationException;
import com.solvalio.validation.model.ValidationContext;
import com.solvalio.validation.model.elements.ElementContext;
import com.solvalio.validation.rules.checks.standard.common.publishing.PublishingRule;
import com.solvalio.validation.targets.Target;
import com.solvalio.validation.targets.TargetProducer;
import com.solvalio.validation.visitor.VisitorRegistry;
import com.solvalio.validation.visitor.handlers.ElementHandler;

/**
 * Rule for detecting a file specification dictionary that is referencing an
 * embedded file. When such a file is found, it will be marked as the target
 * of further stages in the compliance work.
 */
public class FileSpecDetector extends PublishingRule 
	implements TargetProducer, ElementHandler {

	public Class<? extends Target> getProducedType() {
		return EmbeddedFileTarget.class;
	}

	public void registerWith(VisitorRegistry visitor) {
		visitor.addElementHandler(this);
	}

	/**
	 * Publishes a target only for dictionaries whose "Type" entry is the name Filespec and that
	 * have an EF entry. All other dictionaries are ignored.
	 */
	public void visitElement(final ElementContext element) throws PDFException, ValidationException {
		final PdfDictionary fileSpec = element.getDictionary();

		PdfName type = (PdfName)fileSpec.get("Type");
		if (type != null && type.nameEquals("Filespec") &&
				fileSpec.get("EF") != null) {
			// Built once per file spec, so every later caller of getEmbeddedFile gets this same
			// instance. The element itself serves as the target's context.
			final EmbeddedFile embeddedFile = 
					EmbeddedFile.fromFileSpec(fileSpec);
			publish(new EmbeddedFileTarget() {

				public IEmbeddedFile getEmbeddedFile() {
					return embeddedFile;
				}

				public ValidationContext getContext() {
					return element;
				}

				public PdfDictionary getFileSpec() {
					return fileSpec;
				}

			});
		}
	}

}
