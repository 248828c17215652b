/*
 * Checks that localized strings fill in MessageFormat arguments, and that a key absent from the
 * bundle comes back as the key's own text.
 */
package com.solvalio.pdf.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.MessageFormat;

import org.junit.jupiter.api.Test;

import com.solvalio.pdfStudio.util.LabelBundle;

class LocalizerTest {

	@Test
	void messageWithAnArgumentIsFilledIn() {
		// as the image export dialog asks before it replaces a file
		String text = MessageFormat.format(Localizer.AnnotationStrings.getString("ConfirmOverwrite"), "/tmp/out.png"); //$NON-NLS-1$
		assertEquals("The file /tmp/out.png already exists. Do you want to replace it?", text);
		assertEquals("PDF/UA Validation", MessageFormat.format(LabelBundle.PropertyStrings.getString("PDFAValidation"), "PDF/UA"));
	}

	@Test
	void missingKeyShowsTheKeyItself() {
		// A missing key yields its own text rather than an exception.
		assertEquals("No.Such.Key", Localizer.bundle.getString("No.Such.Key"));
	}
}
