package com.solvalio.v.j.d.c.embeddedfiles;

import com.solvalio.base.BaseDocument;
import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfPreflight.DocumentLoader;
import com.solvalio.pdfPreflight.profiles.PDFA_1_B_Verification;
import com.solvalio.pdfPreflight.profiles.PDFA_2_B_Verification;
import com.solvalio.pdfPreflight.profiles.ProfileRunner;
import com.solvalio.parser.OutputIntentHandler;
import com.solvalio.validation.core.ValidationException;
import com.solvalio.validation.model.ValidationContext;
import com.solvalio.validation.rules.checks.standard.common.publishing.PublishingRule;
import com.solvalio.validation.targets.Target;
import com.solvalio.validation.targets.TargetProducer;
import com.solvalio.validation.targets.TargetRule;

import java.io.IOException;
import java.io.InputStream;

/**
 * Rule for checking the compliance of an embedded file stream. If it isn't
 * PDF/A-1b or PDF/A-2b compliant, a compliance target is published for it.
 */
public class EmbeddedFileComplianceRule extends PublishingRule implements TargetProducer, TargetRule {

	/**
	 * The file is loaded as a PDF and checked against PDF/A-1b first, then PDF/A-2b. Passing
	 * either, meaning the profile returned no results, ends handling without publishing.
	 */
	public void handle(Target target) throws PDFException, ValidationException {
		if (!(target instanceof EmbeddedFileTarget))
			return;

		final EmbeddedFileTarget fileTarget = (EmbeddedFileTarget)target;

		IEmbeddedFile file = fileTarget.getEmbeddedFile();

		try {
			BaseDocument embedded;
			InputStream fileStream = file.getInputStream();

			embedded = DocumentLoader.load(fileStream, null);

			if (ProfileRunner.run(
					new PDFA_1_B_Verification(), 
					new OutputIntentHandler(embedded), 
					null).getResults().isEmpty()) {
				// Document is compliant
				return;
			}

			// Reached only after 1b produced results. A new OutputIntentHandler is built for the
			// same loaded document.
			if (ProfileRunner.run(
					new PDFA_2_B_Verification(), 
					new OutputIntentHandler(embedded), 
					null).getResults().isEmpty()) {
				// Document is compliant
				return;
			}
		} catch (PDFException pdfe) {
			// Distill the exception into a non-compliant document
		} catch (IOException e1) {
			// Distill the exception into a non-compliant document
		}


		// Load and read failures fall through to here, so a file that cannot be read as a PDF
		// counts as non-compliant.
		publish(new ComplianceTarget() {

			public ValidationContext getContext() {
				return fileTarget.getContext();
			}

		});
	}

	public Class<? extends Target> getProducedType() {
		return ComplianceTarget.class;
	}

	public Class<? extends Target> getTargetType() {
		return EmbeddedFileTarget.class;
	}

}
