/*
 * Runs the ColorUtil helpers on small inputs whose results are worked out in each assertion. It
 * covers string and PDF name comparison, lenient number parsing and rotation normalising. It also
 * covers hex text and PDF array colours, path name parts, XML escaping and decoding, and the
 * transforms that draw a turned page. The numbers helper builds PdfArray operands for the colour
 * cases.
 */
package com.solvalio.pdf.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

import org.junit.jupiter.api.Test;

import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.util.RotatedBounds;

class ColorUtilTest {

	@Test
	void equalityIsNullSafeAndMindsCase() {
		// Two nulls count as equal; a null against an empty string does not.
		assertTrue(ColorUtil.isEqual(null, null));
		assertFalse(ColorUtil.isEqual(null, ""));
		assertFalse(ColorUtil.isEqual("", null));
		assertTrue(ColorUtil.isEqual("pdf", "pdf"));
		assertFalse(ColorUtil.isEqual("PDF", "pdf"));
	}

	@Test
	void onlyTheIgnoreCaseAndExtensionHelpersIgnoreCase() {
		assertTrue(ColorUtil.equalsIgnoreCase("PDF", "pdf"));
		assertTrue(ColorUtil.equalsIgnoreCase("PDF", "pdf"));
		assertTrue(ColorUtil.equalsIgnoreCase(null, null));
		assertFalse(ColorUtil.equalsIgnoreCase(null, ""));
		assertFalse(ColorUtil.equalsIgnoreCase("pdf", null));
	}

	@Test
	void namesCompareWithoutALeadingSlashAndOnlyNameEqualsMindsCase() {
		// A PdfName and a String compare alike. namesEqual drops the leading slash and ignores
		// case, while nameEquals drops the slash but keeps case.
		assertTrue(ColorUtil.namesEqual(new PdfName("Widget"), "Widget"));
		assertTrue(ColorUtil.namesEqual("/LZWDecode", "lzwdecode"));
		assertTrue(ColorUtil.nameEquals("/CA", "CA"));
		assertFalse(ColorUtil.nameEquals("CA", "ca"));
		assertTrue(ColorUtil.namesEqual(null, null));
		assertFalse(ColorUtil.namesEqual(null, ""));
	}

	@Test
	void numberConversionsAreLenient() {
		// Fractions are cut off (12.7 gives 12), and surrounding spaces are ignored. Text that is
		// no number gives the default, or 0 when none is passed.
		assertEquals(12, ColorUtil.toInt("12.7"));
		assertEquals(7, ColorUtil.toInt(" 7 "));
		assertEquals(5, ColorUtil.toInt(null, 5));
		assertEquals(5, ColorUtil.toInt("abc", 5));
		assertEquals(0, ColorUtil.toDouble("abc"));
		assertEquals(2.0, ColorUtil.toDouble(null, 2.0));
		// PDF number objects read through their value
		assertEquals(2.5, ColorUtil.toDouble(new PdfNumber(2.5)));
		assertEquals(7, ColorUtil.toInt(new PdfInteger(7)));
	}

	@Test
	void leadingIntegerIsTheNumberTheTextStartsWith() {
		// Only a number at the start counts, after spaces and an optional minus; "x12" and null
		// give 0.
		assertEquals(12, ColorUtil.parseLeadingInt("12x"));
		assertEquals(-3, ColorUtil.parseLeadingInt("  -3 pages"));
		assertEquals(0, ColorUtil.parseLeadingInt("x12"));
		assertEquals(0, ColorUtil.parseLeadingInt(null));
	}

	@Test
	void rotationIsBroughtIntoZeroTo359() {
		// Whole turns are added or taken off: -90 + 360 = 270, 450 - 360 = 90, -360 + 360 = 0.
		assertEquals(270, ColorUtil.normalizeRotation(-90));
		assertEquals(90, ColorUtil.normalizeRotation(450));
		assertEquals(0, ColorUtil.normalizeRotation(-360));
	}

	@Test
	void hexColourTextReadsBackAndBadTextGivesTheDefault() {
		Color c = new Color(0x12, 0x34, 0xab);
		// toHex output parses back to the same colour; "0x" and bare hex are read too, and bad or
		// blank text returns the very default instance.
		assertEquals(c, ColorUtil.parseColor(ColorUtil.toHex(c), Color.red));
		assertEquals(Color.blue, ColorUtil.parseColor("0x0000FF", Color.red));
		assertEquals(new Color(0xff8000), ColorUtil.parseColor("ff8000", Color.red));
		assertSame(Color.red, ColorUtil.parseColor("#zz0000", Color.red));
		assertSame(Color.red, ColorUtil.parseColor(" ", Color.red));
	}

	@Test
	void pdfColourArraysAreGrayRgbOrCmyk() {
		// One number is gray, three are RGB and four are CMYK, each scaled from 0..1 to 255. Gray
		// 0.5 gives 128, and CMYK (0, 1, 0, 0) removes only green. Two numbers fit no model and
		// give null.
		assertEquals(new Color(0, 0, 255), ColorUtil.toColor(numbers(0, 0, 1)));
		assertEquals(new Color(128, 128, 128), ColorUtil.toColor(numbers(0.5)));
		assertEquals(Color.black, ColorUtil.toColor(numbers(0, 0, 0, 1)));
		assertEquals(new Color(255, 0, 255), ColorUtil.toColor(numbers(0, 1, 0, 0)));
		assertNull(ColorUtil.toColor(numbers(0, 1)));
	}

	/**
	 * Wraps each value as a PdfNumber, in order.
	 */
	private static PdfArray numbers(double... values) {
		PdfArray a = new PdfArray();
		for (double v : values) {
			a.add(new PdfNumber(v));
		}
		return a;
	}

	@Test
	void extensionAndBaseNameComeFromTheLastPartOfThePath() {
		// Only the last path part counts, so a dot in a folder name is ignored; the extension
		// keeps its case.
		assertEquals("PDF", ColorUtil.getExtension("a.b/c.PDF"));
		assertEquals("", ColorUtil.getExtension("a.b/c"));
		assertEquals("", ColorUtil.getExtension(null));
		assertEquals("report", ColorUtil.getBaseName("/a.b/report.pdf"));
		// Backslash separators work too, and only the final extension is removed.
		assertEquals("y.tar", ColorUtil.getBaseName("C:\\x\\y.tar.gz"));
		assertEquals("", ColorUtil.getBaseName(null));
		assertEquals("/a.b/c", ColorUtil.removeExtension("/a.b/c.pdf"));
	}

	@Test
	void escapedXmlDecodesBackToTheText() {
		// The text holds every character escapeXml must replace plus an existing entity, so decode
		// must restore "&amp;" literally.
		String text = "<a href=\"x\">Tom & 'Jerry' &amp;</a>";
		String escaped = ColorUtil.escapeXml(text);
		assertFalse(escaped.matches("(?s).*[<>\"'].*"));
		assertEquals(text, ColorUtil.decode(escaped));
		// Numeric entities decode in decimal and hex; a lone "&" that forms no entity stays as it
		// is.
		assertEquals("AB", ColorUtil.decode("&#65;&#x42;"));
		assertEquals("a & b; c", ColorUtil.decode("a & b; c"));
	}

	@Test
	void quarterTurnSwapsTheSizeAndMapsTheTurnedBoxOntoTheOriginal() {
		// A 90° turn of a 100 by 50 box swaps the size, and the transform places the 50 by 100
		// rectangle at the origin.
		RotatedBounds rb = ColorUtil.getRotatedBounds(Math.toRadians(90), 100, 50);
		assertEquals(50, Math.abs(rb.size.getX()), 1e-9);
		assertEquals(100, Math.abs(rb.size.getY()), 1e-9);
		Rectangle2D placed = rb.transform.createTransformedShape(new Rectangle2D.Double(0, 0, 50, 100)).getBounds2D();
		assertEquals(0, placed.getX(), 1e-9);
		assertEquals(0, placed.getY(), 1e-9);
		assertEquals(100, placed.getWidth(), 1e-9);
		assertEquals(50, placed.getHeight(), 1e-9);
	}

	@Test
	void pageTransformDrawsTheTurnedScaledPageIntoItsImage() {
		for (int degrees : new int[] {90, 180, 270}) {
			// At scale 2 on a 612 by 792 page, a half turn gives a width of 1224 and a quarter
			// turn either way gives 1584. In each case the turned page must fill its image from
			// the origin.
			RotatedBounds rb = ColorUtil.computeTransform(Math.toRadians(degrees), 2, 612, 792);
			double w = Math.abs(rb.size.getX()), h = Math.abs(rb.size.getY());
			assertEquals(degrees == 180 ? 1224 : 1584, w, 1e-6);
			Rectangle2D placed = rb.transform.createTransformedShape(new Rectangle2D.Double(0, 0, 612, 792)).getBounds2D();
			assertEquals(0, placed.getX(), 1e-6);
			assertEquals(0, placed.getY(), 1e-6);
			assertEquals(w, placed.getWidth(), 1e-6);
			assertEquals(h, placed.getHeight(), 1e-6);
		}
	}
}
