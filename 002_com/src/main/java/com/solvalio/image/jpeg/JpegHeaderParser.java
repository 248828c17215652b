package com.solvalio.image.jpeg;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the colour transform flag of a JPEG's Adobe (APP14) marker segment.
 */
public class JpegHeaderParser {
	private static final int SOI = 0xD8;
	private static final int SOS = 0xDA;
	private static final int EOI = 0xD9;
	private static final int APP14 = 0xEE;

	private JpegHeaderParser() {
	}

	/**
	 * Walks the marker segments up to the start of scan. Returns the Adobe transform flag (0: none,
	 * 1: YCbCr, 2: YCCK), or -1 when the header has no Adobe segment.
	 */
	public static int readTransform(InputStream in) throws IOException {
		DataInputStream data = new DataInputStream(in);
		try {
			if (data.readUnsignedByte() != 0xFF || data.readUnsignedByte() != SOI) {
				throw new IOException("Not a JPEG stream");
			}
			while (true) {
				int marker = data.readUnsignedByte();
				if (marker != 0xFF) {
					throw new IOException("Corrupt JPEG marker");
				}
				// Any number of fill bytes may come before the marker code.
				do {
					marker = data.readUnsignedByte();
				} while (marker == 0xFF);
				if (marker == SOS || marker == EOI) {
					return -1;
				}
				if (marker == 0x01 || (marker >= 0xD0 && marker <= 0xD7)) {
					// Standalone markers carry no length.
					continue;
				}
				int length = data.readUnsignedShort() - 2;
				if (length < 0) {
					throw new IOException("Corrupt JPEG segment length");
				}
				byte[] segment = new byte[length];
				data.readFully(segment);
				if (marker == APP14 && length >= 12 && segment[0] == 'A' && segment[1] == 'd' && segment[2] == 'o'
						&& segment[3] == 'b' && segment[4] == 'e') {
					// "Adobe", version (2), flags0 (2), flags1 (2), then the transform byte.
					return segment[11] & 0xFF;
				}
			}
		} catch (EOFException e) {
			return -1;
		}
	}
}
