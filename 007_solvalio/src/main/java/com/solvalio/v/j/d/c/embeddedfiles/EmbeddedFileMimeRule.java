/*
 * Publishes an EmbeddedStreamTarget for each embedded file whose EF dictionary lacks an F stream
 * with a named Subtype, so that a later rule such as MissingMimeTypeReporter can act on it.
 */
package com.solvalio.v.j.d.c.embeddedfiles;

import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.validation.core.ValidationException;
import com.solvalio.validation.model.ValidationContext;
import com.solvalio.validation.rules.checks.standard.common.publishing.PublishingRule;
import com.solvalio.validation.targets.Target;
import com.solvalio.validation.targets.TargetProducer;
import com.solvalio.validation.targets.TargetRule;

/**
 * Rule for checking the basic MIME typing of embedded files. All embedded
 * files must have an entry in the File Stream dictionary specifying the
 * MIME type.
 */
public class EmbeddedFileMimeRule extends PublishingRule implements TargetRule, TargetProducer {

	public void handle(Target target) throws PDFException, ValidationException {
		if (!(target instanceof EmbeddedFileTarget))
			return;

		final EmbeddedFileTarget fileTarget = (EmbeddedFileTarget)target;

		// Each step must have its expected type. A missing EF entry, a non-dictionary EF, a
		// non-stream F or a non-name Subtype all fall through to publishing.
		PdfObject efEntry = fileTarget.getFileSpec().get("EF");
		if (efEntry instanceof PdfDictionary) {
			PdfObject fileEntry = ((PdfDictionary)efEntry).get("F");
			if (fileEntry instanceof PdfStream) {
				PdfObject subtype = ((PdfStream)fileEntry).get("Subtype");
				// A PdfName whose getName is null still counts as missing.
				if (subtype instanceof PdfName && ((PdfName)subtype).getName() != null)
					return;
			}
		}

		// The published target forwards every call to the original file target, so both share one
		// context and one file spec.
		publish(new EmbeddedStreamTarget() {

			public IEmbeddedFile getEmbeddedFile() {
				return fileTarget.getEmbeddedFile();
			}

			public ValidationContext getContext() {
				return fileTarget.getContext();
			}

			public PdfDictionary getFileSpec() {
				return fileTarget.getFileSpec();
			}

		});
	}

	public Class<? extends Target> getTargetType() {
		return EmbeddedFileTarget.class;
	}

	public Class<? extends Target> getProducedType() {
		return EmbeddedStreamTarget.class;
	}

}
