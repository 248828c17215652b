package com.solvalio.pdf.image;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.util.RenderSettings;
import com.solvalio.pdf.jpeg.ImageSource;
import com.solvalio.logging.Logger;

import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads sample data from the data stream of an image.
 */

public class ImageSampleReader implements ImageSource {
	/**
	 * Number of bits per color component.
	 */
	private int bitsPerSample;

	/**
	 * The number of color components per pixel. For example, this is 3 for RGB
	 * images and 1 for grayscale or indexed images.
	 */
	protected int samplesPerPixel;

	/**
	 * The input stream containing the pixel data.
	 */
	protected InputStream input;

	/**
	 * Scanning area related fields.
	 */
	protected Rectangle bounds;

	/**
	 * Total width of the image.
	 */
	protected int width;

	/**
	 * Total height of the image.
	 */
	protected int height;

	/**
	 * Holds the bytes of one row read from input.
	 */
	protected byte rowBuffer[];

	/**
	 * Current row we just read
	 */
	protected int rowsRead;

	/**
	 * Constructor.
	 */
	protected ImageSampleReader(InputStream in, int w, int h, int bps, int spp) {
		input = in;
		width = w;
		height = h;
		bitsPerSample = bps;
		samplesPerPixel = spp;
		rowsRead = 0;
		// Bits per row are rounded up to whole bytes. For example, w=10, bps=1 and spp=3 give 30
		// bits, and (30+7)/8 = 4 bytes.
		long rowBytes = rowByteCount(w, bps, spp);
		if (rowBytes < 0)
			throw new IllegalArgumentException("Invalid image dimensions.");
		rowBuffer = new byte[(int) rowBytes];

		// Initialize the scanning variables.
		bounds = new Rectangle(w, h);
	}

	@Override
	public int getBitsPerSample() {
		return bitsPerSample;
	}

	/**
	 * Returns -1 for negative arguments, for long overflow, or for a byte count above
	 * Integer.MAX_VALUE, so callers can reject the size before allocating.
	 */
	private static long rowByteCount(int w, int bps, int spp) {
		if (w < 0 || bps < 0 || spp < 0)
			return -1;
		try {
			// multiplyExact throws ArithmeticException on long overflow, and the catch below maps
			// that to -1.
			long bits = Math.multiplyExact(Math.multiplyExact((long) w, (long) bps), (long) spp);
			long bytes = Math.addExact(bits, 7L) / 8;
			return bytes <= Integer.MAX_VALUE ? bytes : -1;
		} catch (ArithmeticException e) {
			return -1;
		}
	}

	/**
	 * Dimensions are checked here so a bad size fails as PDFException before any buffer is
	 * allocated. Samples of exactly 8 bits go to EightBitSampleReader.
	 */
	public static ImageSampleReader create(InputStream in, int w, int h, int s, int spp) throws PDFException {
		if (h < 0 || rowByteCount(w, s, spp) < 0)
			throw new PDFException("Invalid image dimensions.");
		if (s == 8)
			return new EightBitSampleReader(in, w, h, spp);
		else
			return new ImageSampleReader(in, w, h, s, spp);
	}

	/**
	 * Reads a single row of image sample data.
	 * 
	 * @param data
	 *           Array to hold the data being read.
	 * @param offset
	 *           Offset to have the first sample placed.
	 */
	@Override
	public void read(int[] data, int offset) throws PDFException {
		try {
			readRow(data, offset);
		} catch (IOException ioex) {
			throw new PDFException("Error reading image samples.", ioex);
		}
	}

	/**
	 * Reads the specified number of rows into the given location.
	 * 
	 * @param data
	 *           Array to hold the data being read.
	 * @param offset
	 *           Offset to have the first sample placed.
	 * @param count
	 *           The number of rows to read. The rows are placed one after
	 *           another starting at offset.
	 * @return Actual number of rows read.
	 */
	@Override
	public int read(int[] data, int offset, int count) throws PDFException {
		try {
			// Each row takes width * samplesPerPixel ints in data. Fewer than count rows are
			// reported once the image runs out.
			for (int i = 0; i < count; ++i)
				if (readRow(data, offset + i * width * samplesPerPixel) == -1)
					return i;

			return count;
		} catch (IOException e) {
			throw new PDFException("Error reading image samples.", e);
		}
	}

	/**
	 * Prepares to begin reading in data from a new scanning region.
	 */
	@Override
	public void setScanArea(Rectangle area) throws PDFException {
		try {
			// Rows above area.y are read whole into rowBuffer and discarded, so the next readRow
			// starts at the area's top row.
			for (int i = 0; i < area.y && rowsRead < height; ++i, ++rowsRead)
				RenderSettings.readFully(input, rowBuffer);

			bounds = area;
		} catch (IOException e) {
			throw new PDFException("Error reading gray image.", e);
		}
	}

	/**
	 * Returns the trim width of the image for the current scanning region.
	 */
	@Override
	public int getScanWidth() {
		return bounds.width;
	}

	/**
	 * Returns the trim height of the image for the current scanning region.
	 */
	@Override
	public int getScanHeight() {
		return bounds.height;
	}

	/**
	 * Returns the number of color components per pixel for the image.
	 */
	@Override
	public final int getSamplesPerPixel() {
		return samplesPerPixel;
	}

	/**
	 * Closes up this image reader.
	 */
	@Override
	public void close() {
		try {
			input.close();
		} catch (IOException ioex) {
			Logger.log(ioex);
		}
	}

	/**
	 * Reads one full row, then unpacks bounds.width pixels from column bounds.x with the most
	 * significant bit first. Returns the row index, or -1 after height rows.
	 */
	public synchronized int readRow(int[] data, int offset) throws IOException, PDFException {
		if (rowsRead >= height)
			return -1;

		RenderSettings.readFully(input, rowBuffer);
		int curOffset = 0;

		// Skip the unwanted samples at the beginning of the row.
		if (bounds.x < 0 || bounds.x > width)
			throw new PDFException("Invalid image scan area.");
		// This is a bit offset. For example, x=3, spp=1 and bps=4 give 12 bits, so curByte=1,
		// curMask=0x08 and nextShift=3.
		curOffset += bounds.x * samplesPerPixel * bitsPerSample;
		int curByte = curOffset / 8;
		int curMask = 0x80 >> (curOffset % 8);
		int nextShift = 7 - ((curOffset % 8));
		int curIndex = offset;
		// A start past the row is allowed; only a sample that needs bits beyond the buffer fails.
		boolean hitEnd = curByte >= rowBuffer.length;
		int sample = 0;
		int b = hitEnd ? 0 : rowBuffer[curByte] & 0xFF;
		// For each column in the scan area, parse out the proper samples.
		for (int i = 0; i < bounds.width; ++i)
			// Parse out each of the samples for the current pixel.
			for (int j = 0; j < samplesPerPixel; ++j) {
				sample = 0;
				// Parse out the value for the current sample.
				for (int k = 0; k < bitsPerSample; ++k) {
					if (hitEnd)
						throw new PDFException("Unexpected end of image.");

					sample <<= 1;
					// The mask and shift pick out one bit as 0 or 1 and append it as the new low
					// bit.
					sample |= (b & curMask) >> nextShift;

					curMask >>= 1;
					nextShift--;

					// Grab the next byte from the input once all bits of this one are used.
					if (curMask == 0) {
						curMask = 0x80;
						nextShift = 7;
						++curByte;
						if (curByte < rowBuffer.length)
							b = rowBuffer[curByte] & 0xFF;
						else
							hitEnd = true;
					}
				}
				data[curIndex++] = sample;
			}

		// The post-increment returns the index of the row just decoded.
		return rowsRead++;
	}
}
