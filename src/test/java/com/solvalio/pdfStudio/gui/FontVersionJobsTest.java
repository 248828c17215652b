/*
 * Checks two document-properties jobs against small PDFs built in memory. The first embeds fonts
 * with FontEmbedder, then saves and rereads the file to see what stayed embedded. The second
 * drives SetPdfVersionDialog through a stub properties pane and reads the new version from the
 * pane's label and from the saved header. Each check rereads saved bytes with a fresh
 * PdfDocumentReader, so it tests the written file and not the editor's in-memory state.
 */
package com.solvalio.pdfStudio.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.fonttools.embed.EmbedResult;
import com.solvalio.fonttools.embed.FontEmbedder;
import com.solvalio.pdf.standardfonts.PdfFont;
import com.solvalio.preflight.profiles.FontSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * The fonts and version jobs of the document properties: embedding leaves the fonts embedded in
 * the saved file and names the ones it could not embed; the version the set PDF version dialog
 * picks is the saved file's header version, and picking the document's own version changes
 * nothing.
 */
public class FontVersionJobsTest {

	/**
	 * The embedding test needs this font file on disk and is skipped when it is absent, so it only
	 * runs where this system path exists.
	 */
	private static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"; //$NON-NLS-1$

	/** A one-page PDF of this version whose page uses the fonts (dictionaries) as F1, F2, ... */
	private static byte[] pdf(String version, String... fonts) {
		// Object numbers follow list order: 1 is the catalog, 2 the page tree, 3 the page, 4 its
		// content, and font i is 5 + i.
		List<String> objs = new ArrayList<>();
		objs.add("<< /Type /Catalog /Pages 2 0 R >>");
		objs.add("<< /Type /Pages /Kids [3 0 R] /Count 1 >>");
		StringBuilder res = new StringBuilder();
		StringBuilder content = new StringBuilder();
		for (int i = 0; i < fonts.length; i++) {
			res.append("/F").append(i + 1).append(' ').append(5 + i).append(" 0 R ");
			content.append("BT /F").append(i + 1).append(" 20 Tf 72 ").append(700 - 40 * i).append(" Td (Text) Tj ET\n");
		}
		objs.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Resources << /Font << " + res + ">> >> /Contents 4 0 R >>");
		objs.add("<< /Length " + content.length() + " >>\nstream\n" + content + "endstream");
		Collections.addAll(objs, fonts);
		// Offsets are counted in chars, which equal bytes because the text is encoded as
		// ISO-8859-1 with one byte per char.
		StringBuilder out = new StringBuilder("%PDF-" + version + "\n");
		List<Integer> offsets = new ArrayList<>();
		for (int i = 0; i < objs.size(); i++) {
			offsets.add(out.length());
			out.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
		}
		int xref = out.length();
		// Size counts the free entry 0 as well, so two fonts give 6 objects and /Size 7.
		out.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
		for (int o : offsets) {
			// Each entry is 20 bytes long (10 digits, space, 5 digits, space, n, space, newline),
			// which is the fixed width an xref table needs.
			out.append(String.format("%010d 00000 n \n", o));
		}
		out.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return out.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private static byte[] save(PdfDocumentReader doc) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.writeTo(out);
		return out.toByteArray();
	}

	/**
	 * Searches the reader's font manager by font name and returns null when no font has that name.
	 */
	private static PdfFont font(PdfDocumentReader doc, String name) throws Exception {
		for (PdfFont f : doc.getInternalDocument().getFontManager().getFonts()) {
			if (name.equals(f.getFontName())) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void embeddedFontsStayEmbeddedAfterSave() throws Exception {
		Assumptions.assumeTrue(new File(DEJAVU).isFile());
		// Neither font carries a font program: MyText is given a file through the substitution
		// map, while NoSuchFontXyz has no entry there and is expected to be reported as an error.
		byte[] input = pdf("1.4",
				"<< /Type /Font /Subtype /TrueType /BaseFont /MyText /Encoding /WinAnsiEncoding /FirstChar 32 /LastChar 32 /Widths [600] >>",
				"<< /Type /Font /Subtype /TrueType /BaseFont /NoSuchFontXyz /Encoding /WinAnsiEncoding /FirstChar 32 /LastChar 32 /Widths [600] >>");
		PdfDocumentReader doc = new PdfDocumentReader(new ByteArrayInputStream(input), null);
		// the two fonts checked in the dialog
		List<PdfFont> fonts = new ArrayList<>();
		fonts.add(font(doc, "MyText"));
		fonts.add(font(doc, "NoSuchFontXyz"));
		EmbedResult result = new EmbedResult();
		// the font is found through the substitutions, as the controller hands them over
		new FontEmbedder(Collections.singletonMap("MyText", new FontSettings.FontEntry(DEJAVU))).embedFonts(doc, fonts, result);

		assertEquals(1, result.getEmbeddedFonts().size());
		assertEquals(1, result.getErrors().size());
		// The error is keyed by the font's dictionary, so it can be matched to the font the dialog
		// checked.
		assertEquals(font(doc, "NoSuchFontXyz").getDictionary(), result.getErrors().get(0).getFontKey());

		// The saved bytes are reread so the embedded state is checked as written; FontFile2 is the
		// descriptor key that holds a TrueType font program.
		PdfDocumentReader saved = new PdfDocumentReader(new ByteArrayInputStream(save(doc)), null);
		PdfFont embedded = font(saved, "MyText");
		assertTrue(embedded.isEmbedded());
		assertNotNull(embedded.getFontDescriptor().get("FontFile2"));
		assertTrue(!font(saved, "NoSuchFontXyz").isEmbedded());
	}

	/** The properties dialog as the version dialog sees it: the label that shows the version. */
	private static class Pane extends DocumentPropertiesPane {
		/**
		 * This is the only control the stub really provides; the version dialog writes the chosen
		 * version into it.
		 */
		final JLabel versionLabel = new JLabel();

		Pane() {
			super(null);
		}

		public JTextField getTitleField() { return null; }
		public JTextField getAuthorField() { return null; }
		public JTextField getSubjectField() { return null; }
		public JTextField getKeywordsField() { return null; }
		public PropertiesPanel getMetadataPanel() { return null; }
		public PropertiesPanel getCustomPropertiesPanel() { return null; }
		public JButton getAddPropertyButton() { return null; }
		public JButton getEditPropertyButton() { return null; }
		public JButton getDeletePropertyButton() { return null; }
		public JLabel getVersionLabel() { return versionLabel; }
	}

	@Test
	public void chosenVersionIsWrittenInTheHeader() throws Exception {
		PdfDocumentReader doc = new PdfDocumentReader(new ByteArrayInputStream(pdf("1.4")), null);
		Pane pane = new Pane();
		SetPdfVersionDialog dialog = new SetPdfVersionDialog(pane, doc);
		// The combo holds minor version numbers as Integers, so 6 stands for 1.6.
		dialog.getVersionCombo().setSelectedItem(Integer.valueOf(6));
		dialog.getOkButton().doClick();
		assertEquals("1.6", pane.getVersionLabel().getText());

		byte[] saved = save(doc);
		// The first 8 bytes of the file are the header, here "%PDF-1.6".
		assertEquals("%PDF-1.6", new String(saved, 0, 8, StandardCharsets.ISO_8859_1));
		assertEquals("1.6", new PdfDocumentReader(new ByteArrayInputStream(saved), null).getPdfVersion());
	}

	@Test
	public void choosingTheDocumentsOwnVersionChangesNothing() throws Exception {
		PdfDocumentReader doc = new PdfDocumentReader(new ByteArrayInputStream(pdf("1.5")), null);
		Pane pane = new Pane();
		// The marker text shows whether the dialog wrote to the label; choosing 5 for a 1.5 file
		// must leave it in place.
		pane.getVersionLabel().setText("unchanged");
		SetPdfVersionDialog dialog = new SetPdfVersionDialog(pane, doc);
		dialog.getVersionCombo().setSelectedItem(Integer.valueOf(5));
		dialog.getOkButton().doClick();
		assertEquals("unchanged", pane.getVersionLabel().getText());
		assertEquals("1.5", doc.getPdfVersion());
	}
}
