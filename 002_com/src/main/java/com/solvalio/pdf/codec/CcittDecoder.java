package com.solvalio.pdf.codec;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * CCITTFaxDecode. The data is put in a one-strip TIFF image and read with the JDK's TIFF reader,
 * which decodes the CCITT codes. K below 0 is Group 4, 0 is one-dimensional Group 3 and above 0
 * is mixed Group 3. Columns (default 1728) and Rows give the size; Rows defaults to the height of
 * the image. The result has one bit per pixel, each row starting on a byte; with BlackIs1 false,
 * the default, black pixels are 0.
 */
public class CcittDecoder {
	private static final int TIFF_CCITT_RLE = 2;
	private static final int TIFF_CCITT_T4 = 3;
	private static final int TIFF_CCITT_T6 = 4;

	public static InputStream decodeStream(InputStream stream, PdfDictionary params, int width, int height) throws PDFException {
		try {
			return new ByteArrayInputStream(decode(stream.readAllBytes(), params, width, height));
		} catch (IOException e) {
			throw new PDFException("Error reading CCITT data: " + e.getMessage(), e);
		}
	}

	public static byte[] decode(byte[] data, PdfDictionary params, int width, int height) throws PDFException {
		int k = intParam(params, "K", 0);
		int columns = intParam(params, "Columns", 1728);
		int rows = intParam(params, "Rows", height);
		boolean blackIs1 = boolParam(params, "BlackIs1");
		boolean byteAlign = boolParam(params, "EncodedByteAlign");

		int compression = k < 0 ? TIFF_CCITT_T6 : (k == 0 && byteAlign ? TIFF_CCITT_RLE : TIFF_CCITT_T4);
		BufferedImage image;
		try {
			image = ImageIO.read(new ByteArrayInputStream(toTiff(data, compression, k > 0, columns, rows)));
		} catch (IOException e) {
			throw new PDFException("Error decoding CCITT data: " + e.getMessage(), e);
		}
		if (image == null) {
			throw new PDFException("CCITT data could not be decoded.");
		}

		int rowBytes = (columns + 7) / 8;
		byte[] result = new byte[rowBytes * image.getHeight()];
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < columns && x < image.getWidth(); x++) {
				boolean black = (image.getRGB(x, y) & 0xffffff) == 0;
				if (black == blackIs1) {
					result[y * rowBytes + x / 8] |= 0x80 >> (x % 8);
				}
			}
		}
		return result;
	}

	private static int intParam(PdfDictionary params, String key, int def) throws PDFException {
		PdfObject value = params == null ? null : params.get(key);
		return value == null ? def : value.intValue();
	}

	private static boolean boolParam(PdfDictionary params, String key) throws PDFException {
		PdfObject value = params == null ? null : params.get(key);
		return value instanceof PdfBoolean && ((PdfBoolean) value).booleanValue();
	}

	/**
	 * A little-endian TIFF file with one image whose single strip is the CCITT data.
	 */
	private static byte[] toTiff(byte[] data, int compression, boolean twoDimensional, int columns, int rows) {
		int[][] entries = {
			{ 256, 4, columns }, // ImageWidth
			{ 257, 4, rows }, // ImageLength
			{ 258, 3, 1 }, // BitsPerSample
			{ 259, 3, compression },
			{ 262, 3, 0 }, // PhotometricInterpretation: WhiteIsZero
			{ 273, 4, 0 }, // StripOffsets, set below
			{ 277, 3, 1 }, // SamplesPerPixel
			{ 278, 4, rows }, // RowsPerStrip
			{ 279, 4, data.length }, // StripByteCounts
			{ compression == TIFF_CCITT_T6 ? 293 : 292, 4, twoDimensional ? 1 : 0 }, // T6Options or T4Options
		};
		int dataOffset = 8 + 2 + entries.length * 12 + 4;
		entries[5][2] = dataOffset;

		ByteArrayOutputStream out = new ByteArrayOutputStream(dataOffset + data.length);
		out.write('I');
		out.write('I');
		writeLittleEndian(out, 42, 2);
		writeLittleEndian(out, 8, 4);
		writeLittleEndian(out, entries.length, 2);
		for (int[] entry : entries) {
			writeLittleEndian(out, entry[0], 2);
			writeLittleEndian(out, entry[1], 2);
			writeLittleEndian(out, 1, 4);
			writeLittleEndian(out, entry[2], 4);
		}
		writeLittleEndian(out, 0, 4);
		out.write(data, 0, data.length);
		return out.toByteArray();
	}

	private static void writeLittleEndian(ByteArrayOutputStream out, int value, int bytes) {
		for (int i = 0; i < bytes; i++) {
			out.write(value >> (8 * i));
		}
	}
}
