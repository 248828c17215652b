package com.solvalio.jp2;

import com.solvalio.jpeg2000.CodestreamHeader;
import com.solvalio.jpeg2000.ImageComponent;
import com.solvalio.jpeg2000.ImageInfo;
import com.solvalio.jpeg2000.SeekableOutput;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Arrays;

/**
 * Writes images as JP2 files through {@link Jp2Codec} and the tree's codestream encoder
 * (lossless), the counterpart of {@link Jp2ImageReader}.
 */
public final class Jp2ImageWriter {

	private Jp2ImageWriter() {
	}

	/**
	 * A JP2 file of the image: grey for a grey image, else RGB (alpha left out), 8 bits.
	 */
	public static byte[] write(BufferedImage image, MessageListener listener) throws IOException {
		int width = image.getWidth();
		int height = image.getHeight();
		boolean grey = image.getType() == BufferedImage.TYPE_BYTE_GRAY;
		// a grey image's samples as they are: getRGB would give them converted from linear grey
		int[] rgb = grey ? image.getRaster().getSamples(0, 0, width, height, 0, (int[]) null)
				: image.getRGB(0, 0, width, height, null, 0, width);
		ImageInfo info = new ImageInfo();
		info.x1 = width;
		info.y1 = height;
		info.numComps = grey ? 1 : 3;
		info.bitDepth = 8;
		info.colourSpace = grey ? 2 : 1;
		info.comps = new ImageComponent[info.numComps];
		for (int c = 0; c < info.numComps; c++) {
			ImageComponent comp = new ImageComponent();
			comp.dx = 1;
			comp.dy = 1;
			comp.width = width;
			comp.height = height;
			comp.bitDepth = 8;
			comp.bpp = 8;
			comp.data = new int[width * height];
			int shift = grey ? 0 : 16 - 8 * c;
			for (int i = 0; i < rgb.length; i++) {
				comp.data[i] = (rgb[i] >> shift) & 0xff;
			}
			info.comps[c] = comp;
		}
		return encode(info, listener);
	}

	/**
	 * A JP2 file of the image's components, coded losslessly; the failure the codec reported is
	 * thrown.
	 */
	public static byte[] encode(ImageInfo image, MessageListener listener) throws IOException {
		FailureRelay relay = new FailureRelay(listener);
		ByteArrayOutput out = new ByteArrayOutput();
		Jp2Codec codec = new Jp2Codec();
		Jp2State state = Jp2Codec.createState(false);
		codec.setupEncoder(state, new CodestreamHeader(), image, relay);
		if (!codec.startCompress(state, out, image, relay) || !codec.encode(state, out, relay)
				|| !codec.endCompress(state, out, relay)) {
			throw new IOException(relay.getFailure("Cannot encode the JPEG 2000 data"));
		}
		return out.toByteArray();
	}

	/**
	 * A seekable output into a growing byte array.
	 */
	static class ByteArrayOutput extends SeekableOutput {
		private byte[] data = new byte[4096];
		private int pos;
		private int length;

		@Override
		public void write(byte[] ba, int off, int len) throws IOException {
			if (pos + len > data.length) {
				data = Arrays.copyOf(data, Math.max(data.length * 2, pos + len));
			}
			System.arraycopy(ba, off, data, pos, len);
			pos += len;
			length = Math.max(length, pos);
		}

		@Override
		public long position() {
			return pos;
		}

		@Override
		public void seek(long p) {
			if (p > data.length) {
				data = Arrays.copyOf(data, (int) p);
			}
			pos = (int) p;
			length = Math.max(length, pos);
		}

		@Override
		public boolean isSeekable() {
			return true;
		}

		byte[] toByteArray() {
			return Arrays.copyOf(data, length);
		}
	}
}
