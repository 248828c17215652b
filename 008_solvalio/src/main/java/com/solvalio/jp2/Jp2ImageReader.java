package com.solvalio.jp2;

import com.solvalio.jpeg2000.ByteArrayStream;
import com.solvalio.jpeg2000.CodestreamDecoder;
import com.solvalio.jpeg2000.DecodeParameters;
import com.solvalio.jpeg2000.ImageComponent;
import com.solvalio.jpeg2000.ImageInfo;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.io.IOException;

/**
 * Reads JPEG 2000 data, a JP2 file (through {@link Jp2Codec}) or a bare codestream, into the
 * decoded components or an image.
 */
public final class Jp2ImageReader {

	private static final int CODESTREAM_START = 0xff4fff51;

	private Jp2ImageReader() {
	}

	/**
	 * Decodes the data into its components; the failure the codec reported is thrown.
	 */
	public static ImageInfo decode(byte[] data, MessageListener listener) throws IOException {
		FailureRelay relay = new FailureRelay(listener);
		ByteArrayStream in = new ByteArrayStream(data);
		ImageInfo[] image = new ImageInfo[1];
		boolean ok;
		try {
			ok = decode(data, in, image, relay);
		} catch (RuntimeException e) {
			throw new IOException("Corrupt JPEG 2000 data", e);
		}
		if (!ok) {
			throw new IOException(relay.getFailure("Cannot decode the JPEG 2000 data"));
		}
		return image[0];
	}

	private static boolean decode(byte[] data, ByteArrayStream in, ImageInfo[] image, MessageListener relay)
			throws IOException {
		boolean ok;
		if (data.length >= 4 && (((data[0] & 0xff) << 24) | ((data[1] & 0xff) << 16) | ((data[2] & 0xff) << 8)
				| (data[3] & 0xff)) == CODESTREAM_START) {
			CodestreamDecoder decoder = new CodestreamDecoder();
			ok = decoder.readHeader(in, image, relay) && decoder.decode(in, image[0], relay);
		} else {
			Jp2Codec codec = new Jp2Codec();
			Jp2State state = Jp2Codec.createState(true);
			codec.setupDecoder(state, new DecodeParameters());
			ok = codec.readHeader(in, state, image, relay) && codec.decode(state, in, image[0], relay);
		}
		return ok;
	}

	/**
	 * Decodes the data into an 8 bit image: grey or RGB, with alpha where a fourth (or second)
	 * component is one, CMYK converted to RGB.
	 */
	public static BufferedImage read(byte[] data, MessageListener listener) throws IOException {
		ImageInfo info = decode(data, listener);
		try {
			return toImage(info);
		} catch (RuntimeException e) {
			throw new IOException("Cannot make an image of the JPEG 2000 data", e);
		}
	}

	/**
	 * An 8 bit image of the decoded components, each scaled to 8 bits and spread over the image
	 * where it is subsampled.
	 */
	public static BufferedImage toImage(ImageInfo info) {
		int width = info.comps[0].width;
		int height = info.comps[0].height;
		for (ImageComponent comp : info.comps) {
			width = Math.max(width, comp.width);
			height = Math.max(height, comp.height);
		}
		int n = info.numComps;
		int[][] planes = new int[n][];
		for (int c = 0; c < n; c++) {
			planes[c] = plane(info.comps[c], width, height);
		}
		boolean cmyk = info.colourSpace == 5 && n >= 4;
		boolean colour = n >= 3;
		boolean alpha = !cmyk && (n == 2 || n >= 4);
		if (info.colourSpace == 3 && colour) {
			syccToRgb(planes, width * height);
		}
		BufferedImage image = new BufferedImage(width, height,
				alpha ? BufferedImage.TYPE_INT_ARGB : colour ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_BYTE_GRAY);
		int[] rgb = new int[width * height];
		for (int i = 0; i < rgb.length; i++) {
			int r;
			int g;
			int b;
			if (cmyk) {
				int k = planes[3][i];
				r = 255 - Math.min(255, planes[0][i] + k);
				g = 255 - Math.min(255, planes[1][i] + k);
				b = 255 - Math.min(255, planes[2][i] + k);
			} else if (colour) {
				r = planes[0][i];
				g = planes[1][i];
				b = planes[2][i];
			} else {
				r = g = b = planes[0][i];
			}
			int a = alpha ? planes[colour ? 3 : 1][i] : 255;
			rgb[i] = (a << 24) | (r << 16) | (g << 8) | b;
		}
		if (colour || alpha) {
			image.setRGB(0, 0, width, height, rgb, 0, width);
		} else {
			// grey samples go into the raster as they are; setRGB would take them as sRGB and store linear grey
			image.getRaster().setSamples(0, 0, width, height, 0, planes[0]);
		}
		if (info.iccData != null && colour && !cmyk && !alpha) {
			try {
				ColorSpace space = new ICC_ColorSpace(ICC_Profile.getInstance(info.iccData));
				if (space.getNumComponents() == 3) {
					BufferedImage tagged = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
					new ColorConvertOp(space, ColorSpace.getInstance(ColorSpace.CS_sRGB), null).filter(image.getRaster(),
							tagged.getRaster());
					image = tagged;
				}
			} catch (IllegalArgumentException e) {
				// a profile Java cannot read: the samples stay as they are
			}
		}
		return image;
	}

	/**
	 * The component's samples scaled to 0..255, one per pixel of the image.
	 */
	private static int[] plane(ImageComponent comp, int width, int height) {
		int[] out = new int[width * height];
		int shift = comp.bitDepth - 8;
		int offset = comp.signed != 0 ? 1 << (comp.bitDepth - 1) : 0;
		int max = (1 << comp.bitDepth) - 1;
		for (int y = 0; y < height; y++) {
			int sy = Math.min(comp.height - 1, (int) ((long) y * comp.height / height));
			for (int x = 0; x < width; x++) {
				int sx = Math.min(comp.width - 1, (int) ((long) x * comp.width / width));
				int v = comp.data[sy * comp.width + sx] + offset;
				v = Math.max(0, Math.min(max, v));
				if (shift > 0) {
					v >>= shift;
				} else if (shift < 0) {
					v = v * 255 / max;
				}
				out[y * width + x] = v;
			}
		}
		return out;
	}

	private static void syccToRgb(int[][] planes, int count) {
		for (int i = 0; i < count; i++) {
			int y = planes[0][i];
			int cb = planes[1][i] - 128;
			int cr = planes[2][i] - 128;
			planes[0][i] = clamp(Math.round(y + 1.402f * cr));
			planes[1][i] = clamp(Math.round(y - 0.344136f * cb - 0.714136f * cr));
			planes[2][i] = clamp(Math.round(y + 1.772f * cb));
		}
	}

	private static int clamp(int v) {
		return Math.max(0, Math.min(255, v));
	}
}
