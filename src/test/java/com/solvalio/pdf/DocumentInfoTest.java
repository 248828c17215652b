/*
 * Builds a DocumentInfoImpl from an Info dictionary and checks its title, creation date, missing
 * modification date and page count. It then checks that a date written in PDF date syntax parses
 * back to the same instant.
 */
package com.solvalio.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.solvalio.mb.document.DocumentInfoImpl;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfString;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class DocumentInfoTest {

	@Test
	void infoDictionaryDatesAreReadInPdfDateSyntaxWithTheirOffset() throws Exception {
		PdfDictionary info = new PdfDictionary();
		info.put("Title", new PdfString("Report"));
		info.put("CreationDate", new PdfString("D:20040430154517-04'00'"));
		DocumentInfo docInfo = new DocumentInfoImpl(3, info, new PdfDictionary());

		GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		utc.clear();
		// 15:45:17 at an offset of -04'00' is 19:45:17 in GMT. Calendar months count from zero,
		// and clear() leaves milliseconds at zero.
		utc.set(2004, 3, 30, 19, 45, 17);
		assertEquals("Report", docInfo.getTitle());
		assertEquals(utc.getTime(), docInfo.getCreationDate());
		assertNull(docInfo.getModDate());
		assertEquals(3, docInfo.getPageCount());
	}

	@Test
	void writtenDatesReadBackToTheSameInstant() {
		// This is the same instant as the creation date checked in the first test.
		Date date = new Date(1083354317000L);
		String pdfDate = PdfConverter.toPdfDate(date).getText();
		assertEquals(date, PdfConverter.parsePdfDate(pdfDate));
	}
}
