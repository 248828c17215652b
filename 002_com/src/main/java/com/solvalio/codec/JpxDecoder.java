package com.solvalio.codec;

import com.solvalio.jp2.Jp2ImageReader;
import com.solvalio.jp2.MessageListener;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * JPEG 2000 data, a JP2 file or a bare codestream.
 */
public class JpxDecoder {

	private static final int SIGNATURE = 0x6A502020; // "jP  "
	private static final int HEADER = 0x6A703268; // "jp2h"
	private static final int RESOLUTION = 0x72657320; // "res "
	private static final int CAPTURE = 0x72657363; // "resc"
	private static final int DISPLAY = 0x72657364; // "resd"

	/**
	 * Decodes the image with the JPEG 2000 codec (com.solvalio.jp2); the codec's warnings go to
	 * the listener, where one is given.
	 */
	public static BufferedImage decode(ByteBufferStream in, final MessageListener listener) throws IOException, ImageFormatException {
		return Jp2ImageReader.read(in.readAllBytes(), listener);
	}

	/**
	 * The resolution in dots per inch from the JP2 header's display resolution box, or its
	 * capture resolution box; 72x72 where there is neither (a bare codestream has none).
	 */
	public static Dimension getDimension(ByteBufferStream in) throws IOException {
		DataInputStream data = new DataInputStream(in);
		Dimension[] found = new Dimension[2];
		try {
			if (data.readInt() == 12 && data.readInt() == SIGNATURE) {
				data.skipBytes(4);
				readBoxes(data, Long.MAX_VALUE, found);
			}
		} catch (EOFException e) {
			// no more boxes
		}
		if (found[1] != null) {
			return found[1];
		}
		return found[0] != null ? found[0] : new Dimension(72, 72);
	}

	/**
	 * Reads the boxes in the given length, entering the header and resolution superboxes; stops
	 * after the header box.
	 */
	private static void readBoxes(DataInputStream data, long length, Dimension[] found) throws IOException {
		while (length >= 8) {
			long boxLength = data.readInt() & 0xFFFFFFFFL;
			int type = data.readInt();
			long header = 8;
			if (boxLength == 1) {
				boxLength = data.readLong();
				header = 16;
			} else if (boxLength == 0) {
				boxLength = length;
			}
			long content = boxLength - header;
			if (content < 0) {
				return;
			}
			if (type == HEADER || type == RESOLUTION) {
				readBoxes(data, content, found);
				if (type == HEADER) {
					return;
				}
			} else if ((type == CAPTURE || type == DISPLAY) && content >= 10) {
				int vn = data.readUnsignedShort();
				int vd = data.readUnsignedShort();
				int hn = data.readUnsignedShort();
				int hd = data.readUnsignedShort();
				int ve = data.readByte();
				int he = data.readByte();
				skip(data, content - 10);
				if (vd > 0 && hd > 0) {
					// grid points per metre to dots per inch
					found[type == DISPLAY ? 1 : 0] = new Dimension((int) Math.round(hn / (double) hd * Math.pow(10, he) * 0.0254),
							(int) Math.round(vn / (double) vd * Math.pow(10, ve) * 0.0254));
				}
			} else {
				skip(data, content);
			}
			length -= boxLength;
		}
	}

	private static void skip(DataInputStream data, long n) throws IOException {
		while (n > 0) {
			long skipped = data.skip(n);
			if (skipped <= 0) {
				throw new EOFException();
			}
			n -= skipped;
		}
	}
}
