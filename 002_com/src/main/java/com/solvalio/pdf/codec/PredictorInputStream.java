package com.solvalio.pdf.codec;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * Undoes the predictor named in a Flate or LZW DecodeParms dictionary, one row at a time.
 * Predictor 1 (the default) passes the data through, 2 is the TIFF predictor, and 10 to 15 are
 * the PNG predictors, where each row starts with a byte that names its own filter. Colors,
 * BitsPerComponent and Columns give the row size; they default to 1, 8 and 1.
 */
public class PredictorInputStream extends BufferedDecodeStream {
	private int predictor;
	private int colors;
	private int bitsPerComponent;
	private int columns;
	private int bytesPerPixel;
	private byte[] row;
	private byte[] previous;

	public PredictorInputStream(InputStream stream, PdfDictionary params) throws PDFException {
		super(stream);
		predictor = intParam(params, "Predictor", 1);
		colors = intParam(params, "Colors", 1);
		bitsPerComponent = intParam(params, "BitsPerComponent", 8);
		columns = intParam(params, "Columns", 1);
		bytesPerPixel = (colors * bitsPerComponent + 7) / 8;
		if (predictor > 1) {
			int rowLength = (colors * bitsPerComponent * columns + 7) / 8;
			buffer = new byte[rowLength];
			row = new byte[rowLength];
			previous = new byte[rowLength];
		}
	}

	private static int intParam(PdfDictionary params, String key, int def) throws PDFException {
		PdfObject value = params == null ? null : params.get(key);
		return value == null ? def : value.intValue();
	}

	@Override
	protected int fillBuffer(byte[] dest) throws IOException {
		if (predictor <= 1) {
			return source.read(dest, 0, dest.length);
		}
		int filter = 2;
		if (predictor >= 10) {
			filter = source.read();
			if (filter == -1) {
				return -1;
			}
		}
		int n = 0;
		while (n < row.length) {
			int count = source.read(row, n, row.length - n);
			if (count == -1) {
				break;
			}
			n += count;
		}
		if (n == 0) {
			return -1;
		}
		if (predictor == 2) {
			undoTiff(dest, n);
		} else {
			undoPng(filter, dest, n);
		}
		System.arraycopy(dest, 0, previous, 0, n);
		return n;
	}

	/**
	 * PNG filters: 0 None, 1 Sub, 2 Up, 3 Average, 4 Paeth. The row above the first is all zero.
	 */
	private void undoPng(int filter, byte[] dest, int n) throws IOException {
		for (int i = 0; i < n; i++) {
			int raw = row[i] & 0xff;
			int left = i >= bytesPerPixel ? dest[i - bytesPerPixel] & 0xff : 0;
			int up = previous[i] & 0xff;
			int upLeft = i >= bytesPerPixel ? previous[i - bytesPerPixel] & 0xff : 0;
			switch (filter) {
			case 0:
				break;
			case 1:
				raw += left;
				break;
			case 2:
				raw += up;
				break;
			case 3:
				raw += (left + up) / 2;
				break;
			case 4:
				int p = left + up - upLeft;
				int pa = Math.abs(p - left), pb = Math.abs(p - up), pc = Math.abs(p - upLeft);
				raw += (pa <= pb && pa <= pc) ? left : (pb <= pc ? up : upLeft);
				break;
			default:
				throw new IOException("Unknown PNG predictor filter: " + filter);
			}
			dest[i] = (byte) raw;
		}
	}

	/**
	 * TIFF predictor 2: each sample is stored as the difference from the same color component of
	 * the pixel to its left.
	 */
	private void undoTiff(byte[] dest, int n) {
		System.arraycopy(row, 0, dest, 0, n);
		int samples = Math.min(columns * colors, n * 8 / bitsPerComponent);
		int mask = (1 << bitsPerComponent) - 1;
		for (int i = colors; i < samples; i++) {
			setSample(dest, i, getSample(dest, i) + getSample(dest, i - colors) & mask);
		}
	}

	private int getSample(byte[] data, int index) {
		if (bitsPerComponent == 16) {
			return ((data[index * 2] & 0xff) << 8) | (data[index * 2 + 1] & 0xff);
		}
		int bit = index * bitsPerComponent;
		return ((data[bit / 8] & 0xff) >> (8 - bitsPerComponent - bit % 8)) & ((1 << bitsPerComponent) - 1);
	}

	private void setSample(byte[] data, int index, int value) {
		if (bitsPerComponent == 16) {
			data[index * 2] = (byte) (value >> 8);
			data[index * 2 + 1] = (byte) value;
			return;
		}
		int bit = index * bitsPerComponent;
		int shift = 8 - bitsPerComponent - bit % 8;
		int mask = ((1 << bitsPerComponent) - 1) << shift;
		data[bit / 8] = (byte) ((data[bit / 8] & ~mask) | ((value << shift) & mask));
	}
}
