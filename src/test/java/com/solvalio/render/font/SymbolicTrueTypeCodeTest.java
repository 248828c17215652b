/*
 * Builds a one-page PDF with PDFBox whose only font is a symbolic TrueType program with a
 * hand-made (1,0) cmap, then renders it with PDFDocument and counts dark pixels where the glyph
 * should stand. withMacCmap rewrites a DejaVu font so that only code 10 maps to the glyph of 'e'.
 * That glyph is looked up through the font's own Unicode cmap before the rewrite.
 */
package com.solvalio.render.font;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solvalio.pdfProcess.PDFDocument;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.fontbox.ttf.TTFParser;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A symbolic TrueType subset whose (1,0) cmap gives code 10 a glyph, as cairo writes them: the
 * code is drawn with that glyph, though java.awt draws character 10 invisible.
 */
class SymbolicTrueTypeCodeTest {

	/** The font with its cmap replaced by a (1,0) cmap that maps only code to gid. */
	private static byte[] withMacCmap(byte[] ttf, int code, int gid) {
		// Rounds the length up to a multiple of 4 so the new table starts aligned: a 1001-byte
		// font gives end 1004, and the copy grows by the 274 bytes of the new cmap.
		int end = (ttf.length + 3) & ~3;
		ByteBuffer font = ByteBuffer.wrap(java.util.Arrays.copyOf(ttf, end + 274));
		// The table count is the short at offset 4, and each 16-byte record from offset 12 holds
		// tag, checksum, offset and length; only the cmap record's offset (+8) and length (+12)
		// are changed.
		for (int i = 0; i < font.getShort(4); i++) {
			if (font.getInt(12 + 16 * i) == 0x636D6170) { // cmap
				font.putInt(12 + 16 * i + 8, end);
				font.putInt(12 + 16 * i + 12, 274);
			}
		}
		font.position(end);
		font.putShort((short) 0).putShort((short) 1).putShort((short) 1).putShort((short) 0).putInt(12);
		// The format 0 subtable is 6 bytes of format, length 262 and language, then 256 glyph
		// bytes left zero by copyOf; 12 + 262 gives the 274 bytes.
		font.putShort((short) 0).putShort((short) 262).putShort((short) 0);
		// The glyph array starts 18 bytes in (12 + 6), so code 10 lands at end + 28; format 0
		// keeps one byte per code, hence the check that gid is below 256.
		font.put(end + 18 + code, (byte) gid);
		return font.array();
	}

	@Test
	void codeTenOfASymbolicTrueTypeFontIsDrawn(@TempDir File dir) throws Exception {
		byte[] ttf = Files.readAllBytes(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf"));
		int gid = new TTFParser().parse(new ByteArrayInputStream(ttf)).getUnicodeCmapLookup().getGlyphId('e');
		assertTrue(gid > 0 && gid < 256);
		byte[] program = withMacCmap(ttf, 10, gid);

		File file = new File(dir, "code10.pdf");
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage(new PDRectangle(200, 200));
			doc.addPage(page);
			// The program is stored Flate-compressed, while Length1 gives its uncompressed size.
			PDStream fontFile = new PDStream(doc, new ByteArrayInputStream(program), COSName.FLATE_DECODE);
			fontFile.getCOSObject().setInt(COSName.LENGTH1, program.length);
			PDFontDescriptor fd = new PDFontDescriptor(new COSDictionary());
			fd.getCOSObject().setItem(COSName.TYPE, COSName.FONT_DESC);
			fd.setFontName("BAAAAA+DejaVuSansMono");
			fd.setFlags(4); // symbolic
			fd.setFontBoundingBox(new PDRectangle(-558, -375, 1276, 1399));
			fd.setAscent(928);
			fd.setDescent(-236);
			fd.setCapHeight(729);
			fd.setStemV(80);
			fd.setFontFile2(fontFile);
			COSDictionary font = new COSDictionary();
			font.setItem(COSName.TYPE, COSName.FONT);
			font.setItem(COSName.SUBTYPE, COSName.TRUE_TYPE);
			font.setName(COSName.BASE_FONT, "BAAAAA+DejaVuSansMono");
			// With FirstChar and LastChar both 10, Widths has one entry: 602 units for code 10.
			font.setInt(COSName.FIRST_CHAR, 10);
			font.setInt(COSName.LAST_CHAR, 10);
			COSArray widths = new COSArray();
			widths.add(COSInteger.get(602));
			font.setItem(COSName.WIDTHS, widths);
			font.setItem(COSName.FONT_DESC, fd);
			PDResources resources = new PDResources();
			COSDictionary fonts = new COSDictionary();
			fonts.setItem(COSName.getPDFName("F1"), font);
			resources.getCOSObject().setItem(COSName.FONT, fonts);
			page.setResources(resources);
			byte[] text = "BT /F1 100 Tf 60 60 Td <0A> Tj ET".getBytes(StandardCharsets.ISO_8859_1);
			page.setContents(new PDStream(doc, new ByteArrayInputStream(text)));
			doc.save(file);
		}

		// the 'e' of code 10 stands in x 60..120, y 60..115 of the page: y 85..140 down the image
		BufferedImage image = new PDFDocument(file.getPath(), null).getPage(0).renderImage(72);
		int dark = 0;
		// At 72 dpi one pixel is one point; the scan reaches 5 pixels past the expected box on
		// each side.
		for (int y = 80; y < 145; y++) {
			for (int x = 55; x < 125; x++) {
				int rgb = image.getRGB(x, y);
				// Ink means opaque (alpha over 200) with all three channels below 64.
				if ((rgb >>> 24) > 200 && (rgb >> 16 & 0xff) < 64 && (rgb >> 8 & 0xff) < 64 && (rgb & 0xff) < 64)
					dark++;
			}
		}
		assertTrue(dark > 200, "dark pixels of the glyph of code 10: " + dark);
	}
}
