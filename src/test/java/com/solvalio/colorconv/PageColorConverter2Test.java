/*
 * Runs PageColorConverter2 with an sRGB target on a one-page document built from raw content and
 * resources, then inspects the page's XObjects. One case converts text drawn inside a form that
 * has no resources of its own and checks that the form ends up with the page's font. The other
 * converts an 8-bit gray JPEG image and checks that its first decoded sample keeps its gray level.
 */
package com.solvalio.colorconv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.solvalio.document.OcrUtils;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.content.ContentType;
import com.solvalio.editing.TextEditJobTest;
import com.solvalio.graphics.icc.ColorProfile;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfStream;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.EnumSet;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/**
 * Converting the colours of a page into an sRGB profile keeps what the page shows.
 */
public class PageColorConverter2Test {

	/** A one-page document; object 4 is the page's content, object 5 a font, more objects from 6 on. */
	private static PdfDocumentReader page(String content, String resources, String... more) throws Exception {
		return new PdfDocumentReader(new ByteArrayInputStream(TextEditJobTest.pdf(content, resources, more)), null);
	}

	private static void convert(PdfDocumentReader doc, ContentType type) throws Exception {
		// The target profile wraps the JDK's built-in sRGB profile, so no profile file is needed.
		ColorProfile srgb = new ColorProfile(ICC_Profile.getInstance(ColorSpace.CS_sRGB));
		// Only the given content type is selected, and the page set holds page 1 alone.
		new PageColorConverter2(srgb, null, EnumSet.of(type), null, null, 0f, Collections.singleton(1)).convert(doc);
	}

	private static PdfStream xobject(PdfDocumentReader doc, String name) throws Exception {
		// Resources are read from the page dictionary after conversion, so the streams returned
		// are the ones the converter left there.
		PdfDictionary resources = (PdfDictionary) OcrUtils.getPageDictionary(doc.getPage(0)).get("Resources");
		return (PdfStream) ((PdfDictionary) resources.get("XObject")).get(name);
	}

	@Test
	public void formUsingThePageResourcesKeepsItsFont() throws Exception {
		String text = "BT 1 0 0 rg /F1 12 Tf 72 700 Td (Hi) Tj ET\n";
		// The form stream carries no /Resources, so its /F1 font can be found only through the
		// page's resources.
		PdfDocumentReader doc = page("/Fm1 Do\n", "/XObject << /Fm1 6 0 R >>",
				"<< /Type /XObject /Subtype /Form /BBox [0 0 612 792] /Length " + text.length() + " >>\nstream\n" + text + "endstream");
		convert(doc, ContentType.Text);
		// After conversion the form must have its own Resources dictionary with F1 in its Font
		// entry.
		PdfDictionary formResources = (PdfDictionary) xobject(doc, "Fm1").get("Resources");
		assertNotNull(((PdfDictionary) formResources.get("Font")).get("F1"));
	}

	@Test
	public void grayJpegKeepsItsLevel() throws Exception {
		BufferedImage gray = new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = gray.createGraphics();
		g.setColor(new Color(128, 128, 128));
		g.fillRect(0, 0, 8, 8);
		g.dispose();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(gray, "jpg", jpeg);
		// ISO-8859-1 keeps each JPEG byte as one char, so the binary data survives being spliced
		// into the string and data.length() equals its byte count.
		String data = new String(jpeg.toByteArray(), StandardCharsets.ISO_8859_1);
		PdfDocumentReader doc = page("q 8 0 0 8 0 0 cm /Im1 Do Q\n", "/XObject << /Im1 6 0 R >>",
				"<< /Type /XObject /Subtype /Image /Width 8 /Height 8 /ColorSpace /DeviceGray /BitsPerComponent 8 /Filter /DCTDecode /Length "
						+ data.length() + " >>\nstream\n" + data + "\nendstream");
		convert(doc, ContentType.Images);
		byte[] samples = xobject(doc, "Im1").getDecodedBytes();
		// The first sample must stay within 3 of 128, the level drawn, which allows for JPEG
		// rounding.
		assertEquals(128, samples[0] & 0xff, 3);
	}
}
