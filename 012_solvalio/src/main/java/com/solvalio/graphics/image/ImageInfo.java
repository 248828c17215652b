package com.solvalio.graphics.image;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the resolution a JPEG file states in its JFIF header.
 */
public class ImageInfo {

	/**
	 * Horizontal and vertical resolution in dots per inch; 72 when the file states none.
	 */
	public static class ImageInfoEntry {
		public double width = 72;
		public double height = 72;
	}

	/**
	 * Reads the markers up to the first frame header. The stream is left open.
	 */
	public static ImageInfoEntry read(InputStream in) throws IOException {
		ImageInfoEntry entry = new ImageInfoEntry();
		DataInputStream data = new DataInputStream(in);
		if (data.readUnsignedShort() != 0xFFD8) {
			throw new IOException("Not a JPEG file");
		}
		while (true) {
			int marker = data.readUnsignedShort();
			if ((marker & 0xFF00) != 0xFF00 || marker == 0xFFDA || (marker >= 0xFFC0 && marker <= 0xFFCF
					&& marker != 0xFFC4 && marker != 0xFFC8 && marker != 0xFFCC)) {
				return entry;
			}
			int length = data.readUnsignedShort() - 2;
			if (marker == 0xFFE0 && length >= 12) {
				byte[] app = new byte[length];
				data.readFully(app);
				if (app[0] == 'J' && app[1] == 'F' && app[2] == 'I' && app[3] == 'F' && app[4] == 0) {
					int units = app[7];
					int xDensity = ((app[8] & 0xFF) << 8) | (app[9] & 0xFF);
					int yDensity = ((app[10] & 0xFF) << 8) | (app[11] & 0xFF);
					if (xDensity > 0 && yDensity > 0) {
						if (units == 1) {
							entry.width = xDensity;
							entry.height = yDensity;
						} else if (units == 2) {
							entry.width = xDensity * 2.54;
							entry.height = yDensity * 2.54;
						}
					}
				}
			} else {
				data.skipBytes(length);
			}
		}
	}
}
