package com.solvalio.samples;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdfPrint.PDFPrint;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.print.DocFlavor;
import javax.print.StreamPrintServiceFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Printer applet's job: a PDF goes through PDFPrint, with the applet's print settings, to a
 * printer job; here the job's output is a PostScript file and the page is also drawn into an image.
 */
public class PrinterSampleTest {
	@TempDir
	Path dir;

	@Test
	public void pdfIsPrintedThroughPDFPrint() throws Exception {
		// No IPassword, as for a document without one.
		PDFPrint pdfPrint = new PDFPrint(new ByteArrayInputStream(pdf()), null);
		assertEquals(1, pdfPrint.getPageCount());
		PageFormat pf = pdfPrint.getPageFormat(0);
		assertEquals(612, pf.getWidth(), 0.5);
		assertEquals(792, pf.getHeight(), 0.5);
		pdfPrint.setPrintSettings(new PrintSettings(true, true, true, true));

		// The page drawn at 72 dpi: the blue square at (100, 100) from the top left, white around it.
		BufferedImage img = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, 612, 792);
		Paper paper = new Paper();
		paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
		PageFormat whole = new PageFormat();
		whole.setPaper(paper);
		assertEquals(Printable.PAGE_EXISTS, pdfPrint.print(g, whole, 0));
		assertEquals(Printable.NO_SUCH_PAGE, pdfPrint.print(g, whole, 1));
		g.dispose();
		assertEquals(0x0000ff, img.getRGB(150, 150) & 0xffffff);
		assertEquals(0xffffff, img.getRGB(50, 150) & 0xffffff);

		// The printer job of the applet, its output a PostScript file.
		Path ps = dir.resolve("out.ps");
		StreamPrintServiceFactory[] factories = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
				DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript");
		try (OutputStream out = new FileOutputStream(ps.toFile())) {
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setPrintService(factories[0].getPrintService(out));
			job.setPageable(pdfPrint.getPageable(job));
			job.print();
		}
		String text = new String(Files.readAllBytes(ps), StandardCharsets.ISO_8859_1);
		assertTrue(text.startsWith("%!PS"));
		assertTrue(text.contains("%%Page: 1 1"));
		assertFalse(text.contains("%%Page: 2"));
	}

	/** A one-page letter PDF with a blue 100 pt square whose top left corner is at (100, 100). */
	static byte[] pdf() throws Exception {
		String content = "0 0 1 rg 100 592 100 100 re f";
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R >>",
				"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream" };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StringBuilder xref = new StringBuilder("xref\n0 5\n0000000000 65535 f \n");
		out.write("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", out.size()));
			out.write(((i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n").getBytes(StandardCharsets.ISO_8859_1));
		}
		int start = out.size();
		out.write((xref + "trailer\n<< /Size 5 /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
		return out.toByteArray();
	}
}
