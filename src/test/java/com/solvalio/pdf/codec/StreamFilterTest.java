/*
 * Tests the stream filters: Flate with PNG and TIFF predictors, ASCII85, ASCIIHex, RunLength and
 * CCITT Group 4. It also tests a PdfStream whose Filter array chains two of them. Inputs are made
 * in the test with the JDK's deflater and TIFF writer. Helpers turn key-value pairs into a
 * parameter dictionary and int literals into bytes.
 */
package com.solvalio.pdf.codec;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfStream;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.junit.jupiter.api.Test;

/**
 * The stream filters, each on data encoded the way the PDF specification describes.
 */
class StreamFilterTest {

	private static byte[] deflate(byte[] data) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Closing the deflater finishes the compressed data; output read before the close would be
		// cut short.
		try (DeflaterOutputStream deflater = new DeflaterOutputStream(out)) {
			deflater.write(data);
		}
		return out.toByteArray();
	}

	private static PdfDictionary params(Object... keysAndValues) {
		PdfDictionary dict = new PdfDictionary();
		// Keys and values alternate. A Boolean becomes PdfBoolean and anything else is cast to
		// Integer, so another type or an odd count throws.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			Object value = keysAndValues[i + 1];
			dict.put((String) keysAndValues[i], value instanceof Boolean ? new PdfBoolean((Boolean) value) : new PdfInteger((Integer) value));
		}
		return dict;
	}

	private static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			// The narrowing cast lets tests write unsigned values such as 255, which is stored as
			// -1.
			b[i] = (byte) values[i];
		}
		return b;
	}

	@Test
	void flateUndoesPngAndTiffPredictors() throws Exception {
		// rows 1 2 3 and 4 6 9: the first stored with Sub, the second with Up
		byte[] png = deflate(bytes(1, 1, 1, 1, 2, 3, 4, 6));
		assertArrayEquals(bytes(1, 2, 3, 4, 6, 9), FlateDecoder.decode(png, params("Predictor", 12, "Columns", 3)));
		assertArrayEquals(bytes(1, 2, 3, 4, 6, 9), FlateDecoder.decodeStream(new ByteArrayInputStream(png), params("Predictor", 15, "Columns", 3)).readAllBytes());
		// 12-bit pixels (three 4-bit colors): Sub adds the byte two back, the pixel's size rounded up
		byte[] sub12 = deflate(bytes(1, 0x12, 0x34, 0x01));
		// A pixel is 3 * 4 = 12 bits, rounded up to 2 bytes, and a row holds 2 * 12 / 8 = 3 bytes.
		// After Sub tag 1, the first two bytes stay and the third becomes 0x01 + 0x12 = 0x13.
		assertArrayEquals(bytes(0x12, 0x34, 0x13), FlateDecoder.decode(sub12, params("Predictor", 11, "Colors", 3, "BitsPerComponent", 4, "Columns", 2)));
		// two colors, each the difference from the same color one pixel left
		byte[] tiff = deflate(bytes(10, 20, 1, 2, 255, 3));
		// Pixel 2 is 10 + 1 and 20 + 2, giving 11 and 22. Pixel 3 adds 255 and 3: 11 + 255 wraps
		// to 10, and 22 + 3 gives 25.
		assertArrayEquals(bytes(10, 20, 11, 22, 10, 25), FlateDecoder.decode(tiff, params("Predictor", 2, "Colors", 2, "Columns", 3)));
		assertArrayEquals(bytes(7, 8), FlateDecoder.decode(deflate(bytes(7, 8)), null));
	}

	@Test
	void ascii85DecodesGroupsZAndAShortLastGroup() throws Exception {
		assertEquals("Hello World", new String(new Ascii85InputStream(null).decode("87cURD]i,\n\"Ebo7~>".getBytes(StandardCharsets.US_ASCII)), StandardCharsets.US_ASCII));
		// z stands for four zero bytes, and the two-char last group yields one byte.
		assertArrayEquals(bytes(0, 0, 0, 0, 'a'), new Ascii85InputStream(null).decode("z@/~>".getBytes(StandardCharsets.US_ASCII)));
	}

	@Test
	void asciiHexSkipsWhiteSpaceAndPadsAnOddLastDigit() throws Exception {
		assertEquals("Hello", new String(AsciiHexInputStream.decode("48 65\n6c6C6f>".getBytes(StandardCharsets.US_ASCII)), StandardCharsets.US_ASCII));
		// The odd final digit 4 is padded to 40, and the 99 after the > end marker is not decoded.
		assertArrayEquals(bytes(0x41, 0x40), new AsciiHexInputStream(new ByteArrayInputStream("414>99".getBytes(StandardCharsets.US_ASCII))).readAllBytes());
	}

	@Test
	void runLengthCopiesLiteralRunsAndRepeatsBytes() throws Exception {
		// 2 copies the next three bytes, 254 repeats x 257 - 254 = 3 times, and 128 ends the data
		// before z.
		byte[] encoded = bytes(2, 'a', 'b', 'c', 254, 'x', 128, 'z');
		assertEquals("abcxxx", new String(RunLengthInputStream.decode(encoded), StandardCharsets.US_ASCII));
		RunLengthInputStream in = new RunLengthInputStream(new ByteArrayInputStream(encoded), true);
		in.readAllBytes();
		// Built with true, the stream is expected to return the encoded bytes it consumed, up to
		// and including the 128 marker.
		assertArrayEquals(bytes(2, 'a', 'b', 'c', 254, 'x', 128), in.getBytes());
	}

	@Test
	void ccittGroup4DataDecodesToTheImageRows() throws Exception {
		BufferedImage image = new BufferedImage(20, 3, BufferedImage.TYPE_BYTE_BINARY);
		for (int x = 0; x < 20; x++) {
			image.setRGB(x, 0, (x / 4) % 2 == 0 ? 0xffffff : 0);
			image.setRGB(x, 1, x < 13 ? 0 : 0xffffff);
			image.setRGB(x, 2, x == 19 ? 0 : 0xffffff);
		}
		byte[] group4 = compress(image, "CCITT T.6");

		// with BlackIs1 false, black pixels are 0 bits
		byte[] rows = CcittDecoder.decode(group4, params("K", -1, "Columns", 20, "Rows", 3), 20, 3);
		// Each 20-pixel row is padded to 3 bytes with 0 bits. Row 0 is 1111 0000 1111 0000 1111
		// then 0000, giving f0 f0 f0.
		assertArrayEquals(bytes(0xf0, 0xf0, 0xf0, 0x00, 0x07, 0xf0, 0xff, 0xff, 0xe0), rows);
		// BlackIs1 true inverts the pixel bits but not the padding, so row 0 ends with 0x00 and
		// row 2 ends with 0x10.
		assertArrayEquals(bytes(0x0f, 0x0f, 0x00, 0xff, 0xf8, 0x00, 0x00, 0x00, 0x10),
				CcittDecoder.decode(group4, params("K", -1, "Columns", 20, "BlackIs1", true), 20, 3));
	}

	/**
	 * The one strip of a TIFF file written with the given compression.
	 */
	private static byte[] compress(BufferedImage image, String compression) throws Exception {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionType(compression);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MemoryCacheImageOutputStream ios = new MemoryCacheImageOutputStream(out);
		writer.setOutput(ios);
		writer.write(null, new IIOImage(image, null, null), param);
		ios.close();
		byte[] tiff = out.toByteArray();
		TIFFDirectory dir = TIFFDirectory.createFromMetadata(readMetadata(tiff));
		// Tag 273 gives the strip's offset in the file and tag 279 its length. Only the first
		// value of each is read, so the image must fit in one strip.
		int offset = (int) dir.getTIFFField(273).getAsLong(0);
		int length = (int) dir.getTIFFField(279).getAsLong(0);
		byte[] strip = new byte[length];
		System.arraycopy(tiff, offset, strip, 0, length);
		return strip;
	}

	private static javax.imageio.metadata.IIOMetadata readMetadata(byte[] tiff) throws Exception {
		javax.imageio.ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
		reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(tiff)));
		return reader.getImageMetadata(0);
	}

	@Test
	void streamFiltersRunInTheOrderListed() throws Exception {
		byte[] content = "BT /F1 12 Tf (Hi) Tj ET".getBytes(StandardCharsets.US_ASCII);
		byte[] deflated = deflate(content);
		StringBuilder hex = new StringBuilder();
		for (byte b : deflated) {
			hex.append(String.format("%02x", b & 0xff));
		}
		PdfArray filters = new PdfArray();
		// ASCIIHexDecode is listed first, so it removes the outer hex layer before Flate inflates
		// the result.
		filters.add(new PdfName("ASCIIHexDecode"));
		filters.add(new PdfName("FlateDecode"));
		PdfStream stream = new PdfStream();
		stream.setData((hex + ">").getBytes(StandardCharsets.US_ASCII));
		stream.put("Filter", filters);

		assertArrayEquals(content, stream.getDecodedBytes());
		assertArrayEquals(content, stream.getDecodedData());
		assertArrayEquals(content, stream.getDecodedStream().readAllBytes());
		// decodeBytesUntil stops before the named filter, so it returns the deflated bytes with
		// only the hex layer removed.
		assertArrayEquals(deflated, stream.decodeBytesUntil("FlateDecode"));
	}
}
