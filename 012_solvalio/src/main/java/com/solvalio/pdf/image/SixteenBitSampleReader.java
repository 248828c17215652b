package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.util.RenderSettings;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads 16 bit samples from the input data stream of an image.
 */

public class SixteenBitSampleReader extends ImageRowReader {
	private byte rowBuffer[];

	public SixteenBitSampleReader(InputStream x, int width, int height)
			throws PDFException {
		super(x, width, height);

		// Each sample takes two bytes, and this bound keeps width * 2 inside int range. The row
		// holds one sample per column.
		if (this.width < 0 || this.width > Integer.MAX_VALUE / 2)
			throw new PDFException("Invalid image dimensions.");
		this.rowBuffer = new byte[this.width * 2];
	}

	@Override
	public int getBitsPerSample() {
		return 16;
	}

	/**
	 * Reads a row from the stream without decoding its samples.
	 */
	@Override
	public synchronized int skipRow() throws IOException {
		if (rowsRead >= height)
			return -1;

		RenderSettings.readFully(input, rowBuffer);

		return rowsRead++;
	}

	/**
	 * Read row into specified int array.
	 * 
	 * Returns the row number read, or -1 when all rows have been read.
	 */
	@Override
	public synchronized int readRow(int x[], int offset) throws IOException {
		if (rowsRead >= height)
			return -1;

		RenderSettings.readFully(input, rowBuffer);

		// This is the byte index of column bounds.x.
		int curIndex = bounds.x * 2;
		for (int i = 0; i < bounds.width; ++i) {
			// Samples are big-endian. For example, bytes 0x12 and 0x34 give 0x1234 = 4660.
			x[offset++] = ((0xFF & (int) rowBuffer[curIndex]) << 8)
					+ (0xFF & (int) rowBuffer[curIndex + 1]);
			curIndex += 2;
		}
		return rowsRead++;
	}
}
