package com.solvalio.bitmap;

import com.solvalio.imaging.errors.ImageConversionException;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

/*
 * Storage class for a monochrome raster image. Backed by a byte array.
 * Each row occupies a whole number of bytes. Highest order (most significant) bit is left-most pixel.
 */
public class BitRaster {

	/*
	 * Compositing operations.
	 */
	public static final int OP_OR = 0;

	public static final int OP_AND = 1;

	public static final int OP_XOR = 2;

	public static final int OP_XNOR = 3;

	public static final int OP_REPLACE = 4;

	public int width;

	public int height;

	public int rowBytes;

	public byte[] data;

	private boolean maskEnabled = false;

	public byte[] maskData;

	// Masks that clear the n least significant bits.
	private static final byte padMasks[] = { (byte) 0xFF, (byte) 0xFE, (byte) 0xFC, (byte) 0xF8, (byte) 0xF0, (byte) 0xE0, (byte) 0xC0, (byte) 0x80 };

	// Masks with the n least significant bits set.
	private static final byte lowMasks[] = { (byte) 0x00, (byte) 0x01, (byte) 0x03, (byte) 0x07, (byte) 0x0F, (byte) 0x1F, (byte) 0x3F, (byte) 0x7F, (byte) 0xFF };

	// Masks with the n most significant bits set.
	private static final byte highMasks[] = { (byte) 0x00, (byte) 0x80, (byte) 0xC0, (byte) 0xE0, (byte) 0xF0, (byte) 0xF8, (byte) 0xFC, (byte) 0xFE, (byte) 0xFF };

	private interface BitOp {
		/*
		 * Functions to mask the incoming bytes with the internal data.
		 */
		public byte combine(byte dst, byte src);

		/*
		 * Combine a lower (less significant) series of bits only. The bits are right justified.
		 */
		public byte combineLow(byte dst, byte src, int bitCount);

		/*
		 * Combine a higher (most significant) series of bits only. The bits are left justified.
		 */
		public byte combineHigh(byte dst, byte src, int bitCount);

		/*
		 * Combine a range of bits. The bits are left aligned.
		 */
		public byte combineRange(byte dst, byte src, int start, int bitCount);
	}

	/*
	 * Bitwise OR.
	 */
	private static final BitOp orOp = new BitOp() {

		@Override
		public byte combine(byte dst, byte src) {
			return (byte) (dst | src);
		}

		@Override
		public byte combineHigh(byte dst, byte src, int valueCount) {
			return (byte) (dst | (src & highMasks[valueCount]));
		}

		@Override
		public byte combineLow(byte dst, byte src, int valueCount) {
			return (byte) (dst | (src & lowMasks[valueCount]));
		}

		@Override
		public byte combineRange(byte dst, byte src, int startBit, int valueCount) {
			// The mask selects bitCount bits starting startBit bits from the left, so startBit +
			// bitCount must not exceed 8. For example, start 2 and count 3 give 0x07 << 3 = 0x38.
			return (byte) (dst | (src & (byte) (lowMasks[valueCount] << (8 - valueCount - startBit))));
		}
	};

	private static final BitOp andOp = new BitOp() {

		@Override
		public byte combine(byte dst, byte src) {
			return (byte) (dst & src);
		}

		@Override
		public byte combineHigh(byte dst, byte src, int valueCount) {
			// Source bits outside the mask are forced to 1, so AND leaves those destination bits
			// unchanged.
			return (byte) (dst & (src | ~highMasks[valueCount]));
		}

		@Override
		public byte combineLow(byte dst, byte src, int valueCount) {
			return (byte) (dst & (src | ~lowMasks[valueCount]));
		}

		@Override
		public byte combineRange(byte dst, byte src, int startBit, int valueCount) {
			byte mask = (byte) (lowMasks[valueCount] << (8 - valueCount - startBit));
			return (byte) (dst & (src & mask | ~mask));
		}
	};

	private static final BitOp xorOp = new BitOp() {

		@Override
		public byte combine(byte dst, byte src) {
			return (byte) (dst ^ src);
		}

		@Override
		public byte combineHigh(byte dst, byte src, int valueCount) {
			return (byte) (dst ^ (src & highMasks[valueCount]));
		}

		@Override
		public byte combineLow(byte dst, byte src, int valueCount) {
			return (byte) (dst ^ (src & lowMasks[valueCount]));
		}

		@Override
		public byte combineRange(byte dst, byte src, int startBit, int valueCount) {
			return (byte) (dst ^ (src & (byte) (lowMasks[valueCount] << (8 - valueCount - startBit))));
		}
	};

	private static final BitOp xnorOp = new BitOp() {

		@Override
		public byte combine(byte dst, byte src) {
			return (byte) (dst ^ (~src));
		}

		@Override
		public byte combineHigh(byte dst, byte src, int valueCount) {
			return (byte) (dst ^ (~src & highMasks[valueCount]));
		}

		@Override
		public byte combineLow(byte dst, byte src, int valueCount) {
			return (byte) (dst ^ (~src & lowMasks[valueCount]));
		}

		@Override
		public byte combineRange(byte dst, byte src, int startBit, int valueCount) {
			return (byte) (dst ^ (~src & (byte) (lowMasks[valueCount] << (8 - valueCount - startBit))));
		}
	};

	private static final BitOp replaceOp = new BitOp() {

		@Override
		public byte combine(byte dst, byte src) {
			return src;
		}

		@Override
		public byte combineHigh(byte dst, byte src, int valueCount) {
			// Destination bits outside the mask are kept; only masked bits are taken from src.
			return (byte) ((dst & ~highMasks[valueCount]) | (src & highMasks[valueCount]));
		}

		@Override
		public byte combineLow(byte dst, byte src, int valueCount) {
			return (byte) ((dst & ~lowMasks[valueCount]) | (src & lowMasks[valueCount]));
		}

		@Override
		public byte combineRange(byte dst, byte src, int startBit, int valueCount) {
			byte mask = (byte) (lowMasks[valueCount] << (8 - valueCount - startBit));
			return (byte) ((dst & ~mask) | (src & mask));
		}
	};

	public BitRaster(int width, int height) {
		allocate(width, height);
	}

	public BitRaster(Image image) throws ImageConversionException {
		BitRasterConverter converter = new BitRasterConverter();
		converter.convert(image, this);
	}

	/*
	 * Create a bit raster using the given byte array. The given byte array size must agree with the supplied dimensions. PDF bit rasters (images) are stored
	 * inverted, so unless "normalOrder" is set the bytes are inverted into a copy so that they are in normal order for this class.
	 */
	public BitRaster(byte[] rasterData, int w, int h, boolean normalOrder) {
		width = w;
		height = h;
		// For example, a width of 13 gives 2 bytes per row. rasterData must hold at least rowBytes
		// * h bytes.
		rowBytes = (int) Math.ceil(w / 8f);
		maskEnabled = false;

		if (normalOrder) {
			this.data = rasterData;
		} else {
			// Inversion flips every byte, padding included, so it must come before the padding
			// mask below.
			this.data = invertBytes(rasterData, width, height);
		}
		// Clears the unused low bits of each row's last byte, so whole-byte operations never see
		// stray pixels. For example, width 13 gives extra 5, pad 3 and mask 0xF8.
		int extra = (width % 8);
		if (extra != 0) {
			int pad = 8 - extra;

			int rowSize = (width + 7) / 8;
			byte topMask = padMasks[pad];

			for (int row = 0; row < h; row++) {
				int byteIndex = (row + 1) * rowSize - 1;

				this.data[byteIndex] = (byte) (this.data[byteIndex]&topMask);
			}
		}

	}

	/*
	 * Make a copy of this raster.
	 */
	public BitRaster copy() {
		// Only pixel data is copied; maskData and the mask flag are not.
		BitRaster newRaster = new BitRaster(width, height);
		System.arraycopy(data, 0, newRaster.data, 0, data.length);
		return newRaster;
	}

	private byte[] invertBytes(byte[] source, int imageWidth, int imageHeight) {
		byte result[] = new byte[source.length];

		for (int n = 0; n < source.length; n++) {
			result[n] = (byte) (~source[n]);
		}

		return result;
	}

	// ------------------------------------------------------------------

	public void allocate(int width, int height) {
		this.width = width;
		this.height = height;

		rowBytes = (int) Math.ceil(width / 8f);

		data = new byte[rowBytes * this.height];

		// maskData is allocated only if the mask was enabled before this call, and setMaskPixel
		// needs it.
		if (maskEnabled) {
			maskData = new byte[rowBytes * this.height];
		}

	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getRowBytes() {
		return rowBytes;
	}

	public void setPixel(int x, int y, boolean flag) {
		// Out-of-range pixels are ignored here; getPixel returns 0 for them.
		if (x < 0 || x >= width || y < 0 || y >= height) {
			return;
		}
		int offset = y * rowBytes + x / 8;

		// Bit 7 is the leftmost pixel. For example, x = 10 lands in byte 1 with mask 1 << 5 =
		// 0x20.
		int pixelMask = 1 << (7 - (x & 7));

		int intFlag = flag ? 1 : 0;

		data[offset] = (byte) ((data[offset] & (pixelMask ^ 0xFF)) | (intFlag << (7 - (x & 7))));
	}

	public int getPixel(int x, int y) {
		if (x < 0 || x >= width || y < 0 || y >= height) {
			return 0;
		}
		int offset = y * rowBytes + x / 8;

		return (data[offset] >> (7 - (x & 7))) & 1;
	}

	public void setMaskPixel(int x, int y, boolean flag) {
		if (x < 0 || x >= width || y < 0 || y >= height) {
			return;
		}
		int offset = y * rowBytes + x / 8;

		int pixelMask = 1 << (7 - (x & 7));

		int intFlag = flag ? 1 : 0;

		maskData[offset] = (byte) ((maskData[offset] & (pixelMask ^ 0xFF)) | (intFlag << (7 - (x & 7))));
	}

	/*
	 * Clear this raster to either the "true" state or the "false" state.
	 */
	public void fill(boolean state) {
		int byteFill = state ? 0xFF : 0x00;
		Arrays.fill(data, (byte) byteFill);
	}

	/*
	 * Copy a row of data.
	 */
	public void copyRow(int src, int dst) {
		// Only negative rows are rejected; callers must keep both rows below height.
		if (src < 0 || dst < 0) {
			return;
		}
		System.arraycopy(data, src * rowBytes, data, dst * rowBytes, rowBytes);
	}

	public byte[] getData() {
		return data;
	}

	private BitOp getOp(int op) {
		switch (op) {
		case OP_OR:
			return orOp;

		case OP_AND:
			return andOp;

		case OP_XOR:
			return xorOp;

		case OP_XNOR:
			return xnorOp;

		case OP_REPLACE:
			return replaceOp;
		}

		// Any other op code yields null, so op must be one of the OP_ constants.
		return null;
	}

	/*
	 * Composite src into this raster with its upper left corner at (x, y), clipped to this raster, using the given operation.
	 */
	public void composite(BitRaster src, int x, int y, int op) {
		int startSx = 0;
		int startSy = 0;
		int srcWidth = src.getWidth();
		int srcHeight = src.getHeight();

		int startX = x;
		int startY = y;
		int endX = x + srcWidth;
		int endY = y + srcHeight;
		int intersectStartX = startX;
		int intersectStartY = startY;

		// Test for negative start position, and adjust accordingly.
		if (startX < 0) {
			startSx += -startX;
			srcWidth -= -startX;
			intersectStartX = 0;
		}
		if (startY < 0) {
			startSy += -startY;
			srcHeight -= -startY;
			intersectStartY = 0;
		}

		// Test for overlapping end position and adjust accordingly.
		if (endX >= width) {
			srcWidth -= (endX - width);
		}
		if (endY >= height) {
			srcHeight -= (endY - height);
		}

		/*
		 * Check whether the source and destination share the same bit offset within a byte.
		 */
		if (startSx % 8 == intersectStartX % 8) {
			compositeAligned(src, startSx, startSy, srcWidth, srcHeight, intersectStartX, intersectStartY, op);
		} else {
			compositeShifted(src, startSx, startSy, srcWidth, srcHeight, intersectStartX, intersectStartY, op);
		}

	}

	/*
	 * Composite where source and destination start at the same bit offset within a byte.
	 */
	private void compositeAligned(BitRaster src, int inputStartSX, int inputStartSY, int inputWidth, int inputHeight, int inputDX, int inputDY, int op) {
		int startSx = inputStartSX;
		int startSy = inputStartSY;

		int dX = inputDX;
		int dY = inputDY;

		int bitWidth = inputWidth;
		int bitHeight = inputHeight;

		// head is the bit offset into the first source byte. tail is the bit count of a trailing
		// partial byte.
		int head = startSx % 8;
		int tail = (startSx + bitWidth) % 8;
		int middleWidth = bitWidth - tail;

		byte bitData[] = src.getData();
		BitOp combineOp = getOp(op);

		for (int line = 0; line < bitHeight; line++) {
			int byteIndex = (startSy + line) * src.rowBytes + (startSx / 8);
			int dstIndex = (dY + line) * rowBytes + (dX / 8);
			if (head != 0) {
				data[dstIndex] = combineOp.combineLow(data[dstIndex], bitData[byteIndex], 8 - head);
				byteIndex++;
				dstIndex++;
			}

			for (int x = head; x < middleWidth; x += 8) {
				data[dstIndex] = combineOp.combine(data[dstIndex], bitData[byteIndex]);
				byteIndex++;
				dstIndex++;
			}

			if (tail != 0) {
				if (byteIndex >= bitData.length) {
					System.out.println("Problem");
				}
				data[dstIndex] = combineOp.combineHigh(data[dstIndex], bitData[byteIndex], tail);
			}
		}
	}

	/*
	 * Version of above code that handles horizontal alignment problems.
	 */
	private void compositeShifted(BitRaster src, int inputStartSX, int inputStartSY, int inputWidth, int inputHeight, int inputDX, int inputDY, int op) {
		int startSy = inputStartSY;

		int dX = inputDX;
		int dY = inputDY;

		int bitWidth = inputWidth;
		int bitHeight = inputHeight;

		BitOp combineOp = getOp(op);

		BitReader sourceReader = new BitReader(src.data, inputStartSX);

		/*
		 * Bits available in the first destination byte, and bits falling into the last partial byte.
		 */

		int head = 8 - (dX % 8);
		int tail = (dX + bitWidth) % 8;

		// Special case: the whole span fits within a single destination byte.
		if (head > bitWidth) {
			int dataWidth = bitWidth;
			int dstByte = dY * rowBytes + dX / 8;
			int alignment = dX % 8;
			int dstShift = 8 - dataWidth - alignment;
			for (int line = 0; line < bitHeight; line++) {
				// This is the absolute bit offset of the row's first source pixel. For example,
				// row 2 with 4 bytes per row and sx 5 gives 2 * 32 + 5 = 69.
				sourceReader.seek((startSy + line) * src.rowBytes * 8 + inputStartSX);
				data[dstByte] = combineOp.combineRange(data[dstByte], (byte) (sourceReader.readBits(dataWidth) << dstShift), alignment, dataWidth);
				dstByte += rowBytes;
			}
			return;
		}

		for (int line = 0; line < bitHeight; line++) {
			// This is the first byte to work on.
			int byteIndex = (dY + line) * rowBytes + (dX / 8);
			// Index of the byte holding any trailing partial bits; it is written only when tail is
			// nonzero.
			int endByte = (dY + line) * rowBytes + ((dX + bitWidth) / 8);
			sourceReader.seek((startSy + line) * src.rowBytes * 8 + inputStartSX);

			// head == 8 means dX is byte aligned, so there is no leading partial byte.
			if (head != 8) {
				data[byteIndex] = combineOp.combineLow(data[byteIndex], sourceReader.readBits(head), head);
				byteIndex++;
			}

			for (int b = byteIndex; b < endByte; b++) {
				data[b] = combineOp.combine(data[b], sourceReader.readByte());
			}

			/*
			 * There is a tail so write it.
			 */
			if (tail != 0) {
				// Tail bits are left-justified, because the leftmost pixels are the high bits.
				data[endByte] = combineOp.combineHigh(data[endByte], (byte) (sourceReader.readBits(tail) << (8 - tail)), tail);
			}
		}
	}

	// ------------------------------------------------------------------

	/*
	 * Read a 32-bit big-endian word from a line; bytes beyond the end of the row read as zero.
	 */
	public long readWord(int line, int wordIndex) {
		// A long keeps the 32-bit value unsigned. For example, with 6-byte rows, word 1 holds
		// bytes 4 and 5 in its high 16 bits and zeros below.
		long fullWord = 0;
		for (int byteIndex = wordIndex * 4; byteIndex < wordIndex * 4 + 4; byteIndex++) {
			fullWord <<= 8;
			if (byteIndex < rowBytes) {
				fullWord |= (data[line * rowBytes + byteIndex] & 0xFF);
			}
		}
		return fullWord;
	}

	public boolean isMaskEnabled() {
		return maskEnabled;
	}

	public void setMaskEnabled(boolean maskEnabled) {
		this.maskEnabled = maskEnabled;
		if (maskEnabled && maskData == null) {
			maskData = new byte[rowBytes * height];
		}
	}

	// ------------------------------------------------------------------
	// ------------------------------------------------------------------

	public BufferedImage toBufferedImage() {
		// Index 0 is white and 1 is black, so a set bit renders black. The packed 1-bit raster
		// wraps data directly, and its byte-padded rows match rowBytes.
		IndexColorModel icm = new IndexColorModel(1, 2, new byte[] { (byte) 0xFF, (byte) 0x00 }, new byte[] { (byte) 0xFF, (byte) 0x00 },
				new byte[] { (byte) 0xFF, (byte) 0x00 });
		WritableRaster wr = Raster.createPackedRaster(new DataBufferByte(data, data.length), width, height, 1, null);
		return new BufferedImage(icm, wr, false, null);
	}

	/**
	 * Failures are printed and swallowed; the caller gets no signal.
	 */
	public void writePng(String filename) {
		try {
			BufferedImage bi = toBufferedImage();
			ImageIO.write(bi, "png", new File(filename)); //$NON-NLS-1$
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

}
