package com.solvalio.render.image;

import com.solvalio.codec.ByteBufferStream;
import com.solvalio.codec.ImageFormatException;
import com.solvalio.codec.JpxDecoder;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.graphics.colorspace.PdfColorSpace;

import java.awt.Color;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * An image XObject or inline image decoded to ARGB pixels, drawn so that it fills the unit square
 * of user space with its first row at the top. An image mask (ImageMask true) holds only coverage
 * and is painted in the fill paint. SMask and a colour-key Mask give the image its alpha. Images
 * whose data cannot be decoded here (JBIG2) are left out with a warning; JPX is decoded by JpxDecoder.
 */
public class PdfImage {

	/** Makes images from image XObjects and inline images, for a RenderContext to hand out. */
	public static final com.solvalio.render.context.RenderContext.ImageFactory FACTORY = new com.solvalio.render.context.RenderContext.ImageFactory() {
		@Override
		public PdfImage createImage(PdfStream image, PageResources resources, com.solvalio.render.context.RenderContext context) throws PDFException {
			return new PdfImage(image, resources, context);
		}

		@Override
		public PdfImage createInlineImage(PdfStream image, PageResources resources, com.solvalio.render.context.RenderContext context) throws PDFException {
			expandInlineNames(image);
			return new PdfImage(image, resources, context);
		}
	};

	private static final String[][] INLINE_NAMES = { { "G", "DeviceGray" }, { "RGB", "DeviceRGB" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			{ "CMYK", "DeviceCMYK" }, { "I", "Indexed" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private BufferedImage image;
	private boolean mask;

	public PdfImage(PdfStream stream, PageResources resources, com.solvalio.render.context.RenderContext context) throws PDFException {
		this(stream, colorSpace(stream, resources, context));
	}

	private static PdfColorSpace colorSpace(PdfStream stream, PageResources resources, com.solvalio.render.context.RenderContext context) throws PDFException {
		PdfObject csObj = stream.get("ColorSpace"); //$NON-NLS-1$
		if (csObj == null || ColorUtil.toBoolean(stream.get("ImageMask"), false)) { //$NON-NLS-1$
			return null;
		}
		return context.getColorSpaceFactory().createColorSpace(csObj, resources, context);
	}

	/**
	 * Decodes the image in a colour space already resolved; null for an image mask, or where none
	 * could be built (the image is then left out).
	 */
	public PdfImage(PdfStream stream, PdfColorSpace cs) throws PDFException {
		int width = ColorUtil.toInt(stream.get("Width")); //$NON-NLS-1$
		int height = ColorUtil.toInt(stream.get("Height")); //$NON-NLS-1$
		if (width <= 0 || height <= 0) {
			return;
		}
		mask = ColorUtil.toBoolean(stream.get("ImageMask"), false); //$NON-NLS-1$
		PdfObject decode = stream.get("Decode"); //$NON-NLS-1$
		if (decode == null) {
			decode = stream.get("decode"); //$NON-NLS-1$
		}
		String filter = lastFilter(stream);

		if (mask) {
			image = decodeMask(stream.getDecodedBytes(), width, height, decode);
			return;
		}

		PdfObject csObj = stream.get("ColorSpace"); //$NON-NLS-1$

		if (filter != null && (filter.equals("DCTDecode") || filter.equals("DCT"))) { //$NON-NLS-1$ //$NON-NLS-2$
			image = decodeJpeg(stream.decodeBytesUntil(filter), cs, decode);
		} else if (filter != null && filter.equals("JPXDecode")) { //$NON-NLS-1$
			try {
				image = JpxDecoder.decode(new ByteBufferStream(ByteBuffer.wrap(stream.decodeBytesUntil(filter))), null);
			} catch (IOException | ImageFormatException e) {
				Logger.warn("JPEG 2000 image not drawn: " + e.getMessage()); //$NON-NLS-1$
				return;
			}
		} else if (filter != null && (filter.equals("JPXDecode") || filter.equals("JBIG2Decode"))) { //$NON-NLS-1$ //$NON-NLS-2$
			Logger.warn("Image filter not drawn: " + filter); //$NON-NLS-1$
			return;
		} else if (cs != null) {
			int bpc = ColorUtil.toInt(stream.get("BitsPerComponent"), 8); //$NON-NLS-1$
			image = decodeSamples(stream.getDecodedBytes(), width, height, bpc, cs, isIndexed(csObj), decode,
					stream.get("Mask")); //$NON-NLS-1$
		}

		PdfObject smask = stream.get("SMask"); //$NON-NLS-1$
		if (image != null && smask instanceof PdfStream) {
			applySoftMask((PdfStream) smask);
		}
	}

	/**
	 * The decoded pixels (ARGB), or null where the image could not be decoded here.
	 */
	public BufferedImage getImage() {
		return image;
	}

	/**
	 * Draws the image into the unit square under the page-space transform given.
	 */
	public void draw(RenderContext canvas, AffineTransform transform) {
		if (image == null) {
			return;
		}
		AffineTransform place = new AffineTransform(transform);
		place.translate(0, 1);
		place.scale(1.0 / image.getWidth(), -1.0 / image.getHeight());
		canvas.prepareFill();
		BufferedImage drawn = image;
		if (mask) {
			Paint p = canvas.getFillPaint();
			drawn = colorMask(p instanceof Color ? (Color) p : Color.black);
		}
		canvas.graphics.drawImage(drawn, place, null);
	}

	private BufferedImage colorMask(Color color) {
		int rgb = color.getRGB() & 0xffffff;
		BufferedImage out = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				out.setRGB(x, y, (image.getRGB(x, y) & 0xff000000) | rgb);
			}
		}
		return out;
	}

	/**
	 * Inline image dictionaries may name filters and colour spaces by abbreviation.
	 */
	private static void expandInlineNames(PdfStream stream) throws PDFException {
		PdfObject cs = stream.get("ColorSpace"); //$NON-NLS-1$
		if (cs instanceof PdfName) {
			stream.put("ColorSpace", new PdfName(fullName(((PdfName) cs).getName()))); //$NON-NLS-1$
		} else if (cs instanceof PdfArray && ((PdfArray) cs).size() > 1 && ((PdfArray) cs).get(0) instanceof PdfName) {
			PdfArray arr = (PdfArray) cs;
			PdfArray full = new PdfArray();
			full.add(new PdfName(fullName(((PdfName) arr.get(0)).getName())));
			PdfObject base = arr.get(1);
			full.add(base instanceof PdfName ? new PdfName(fullName(((PdfName) base).getName())) : base);
			for (int i = 2; i < arr.size(); i++) {
				full.add(arr.get(i));
			}
			stream.put("ColorSpace", full); //$NON-NLS-1$
		}
	}

	private static String fullName(String name) {
		for (int i = 0; i < INLINE_NAMES.length; i++) {
			if (INLINE_NAMES[i][0].equals(name)) {
				return INLINE_NAMES[i][1];
			}
		}
		return name;
	}

	private static boolean isIndexed(PdfObject cs) throws PDFException {
		return cs instanceof PdfArray && ((PdfArray) cs).size() > 0
				&& (((PdfArray) cs).get(0).nameEquals("Indexed") || ((PdfArray) cs).get(0).nameEquals("I")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String lastFilter(PdfStream stream) throws PDFException {
		PdfObject f = stream.get("Filter"); //$NON-NLS-1$
		if (f instanceof PdfArray && ((PdfArray) f).size() > 0) {
			f = ((PdfArray) f).get(((PdfArray) f).size() - 1);
		}
		return f instanceof PdfName ? ((PdfName) f).getName() : null;
	}

	/**
	 * One bit per pixel; a 0 bit is painted unless Decode is [1 0].
	 */
	private static BufferedImage decodeMask(byte[] data, int width, int height, PdfObject decode) {
		boolean inverted = decode instanceof PdfArray && ColorUtil.toFloatArray(decode, 2, 0)[0] == 1;
		BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		int rowBytes = (width + 7) / 8;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int idx = y * rowBytes + x / 8;
				int bit = idx < data.length ? (data[idx] >> (7 - (x & 7))) & 1 : 1;
				boolean painted = inverted ? bit == 1 : bit == 0;
				out.setRGB(x, y, painted ? 0xff000000 : 0);
			}
		}
		return out;
	}

	/**
	 * Unpacks samples row by row, maps them through Decode and converts each pixel with the colour
	 * space. Pixels whose samples fall in the ranges of a colour-key Mask are left transparent.
	 */
	private static BufferedImage decodeSamples(byte[] data, int width, int height, int bpc, PdfColorSpace cs,
			boolean indexed, PdfObject decodeObj, PdfObject maskObj) throws PDFException {
		int n = cs.getNumComponents();
		int max = (1 << bpc) - 1;
		float[] decode = new float[2 * n];
		for (int i = 0; i < n; i++) {
			decode[2 * i] = 0;
			decode[2 * i + 1] = indexed ? max : 1;
		}
		if (decodeObj instanceof PdfArray) {
			decode = ColorUtil.toFloatArray(decodeObj, 2 * n, 0);
		}
		int[] colorKey = maskObj instanceof PdfArray ? toInts(ColorUtil.toFloatArray(maskObj, 2 * n, 0)) : null;

		BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Map<Long, Integer> cache = new HashMap<Long, Integer>();
		long rowBits = (long) width * n * bpc;
		long rowBytes = (rowBits + 7) / 8;
		int[] raw = new int[n];
		float[] comps = new float[n];
		for (int y = 0; y < height; y++) {
			long bitPos = y * rowBytes * 8;
			for (int x = 0; x < width; x++) {
				long key = 0;
				for (int c = 0; c < n; c++) {
					raw[c] = readBits(data, bitPos, bpc);
					bitPos += bpc;
					key = key * (max + 1) + raw[c];
				}
				Integer argb = n * bpc <= 24 ? cache.get(key) : null;
				if (argb == null) {
					for (int c = 0; c < n; c++) {
						comps[c] = decode[2 * c] + raw[c] * (decode[2 * c + 1] - decode[2 * c]) / max;
					}
					Paint p = cs.toPaint(comps);
					argb = p instanceof Color ? ((Color) p).getRGB() | 0xff000000 : 0xff000000;
					if (n * bpc <= 24) {
						cache.put(key, argb);
					}
				}
				if (colorKey != null && inRanges(raw, colorKey)) {
					argb = 0;
				}
				out.setRGB(x, y, argb);
			}
		}
		return out;
	}

	private static int[] toInts(float[] f) {
		int[] r = new int[f.length];
		for (int i = 0; i < f.length; i++) {
			r[i] = (int) f[i];
		}
		return r;
	}

	private static boolean inRanges(int[] raw, int[] ranges) {
		for (int c = 0; c < raw.length; c++) {
			if (raw[c] < ranges[2 * c] || raw[c] > ranges[2 * c + 1]) {
				return false;
			}
		}
		return true;
	}

	private static int readBits(byte[] data, long bitPos, int bits) {
		if (bits == 8) {
			int idx = (int) (bitPos >> 3);
			return idx < data.length ? data[idx] & 0xff : 0;
		}
		int value = 0;
		for (int b = 0; b < bits; b++, bitPos++) {
			int idx = (int) (bitPos >> 3);
			int bit = idx < data.length ? (data[idx] >> (7 - (int) (bitPos & 7))) & 1 : 0;
			value = (value << 1) | bit;
		}
		return value;
	}

	/**
	 * Gray and RGB JPEGs are read by ImageIO as they are. CMYK and other JPEGs are read as raw
	 * samples and converted with the image's colour space, Adobe's inverted CMYK included when
	 * Decode says so. Null where no reader can read the data.
	 */
	public static BufferedImage decodeJpeg(byte[] jpeg, PdfColorSpace cs, PdfObject decodeObj) throws PDFException {
		try {
			if (cs == null || cs.getNumComponents() != 4) {
				BufferedImage read = ImageIO.read(new ByteArrayInputStream(jpeg));
				if (read != null) {
					BufferedImage out = new BufferedImage(read.getWidth(), read.getHeight(), BufferedImage.TYPE_INT_ARGB);
					out.getGraphics().drawImage(read, 0, 0, null);
					return out;
				}
			}
			Raster raster;
			try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(jpeg))) {
				Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
				if (!readers.hasNext() || cs == null) {
					return null;
				}
				ImageReader reader = readers.next();
				try {
					reader.setInput(in);
					raster = reader.readRaster(0, null);
				} finally {
					reader.dispose();
				}
			}
			int n = Math.min(raster.getNumBands(), cs.getNumComponents());
			boolean inverted = decodeObj instanceof PdfArray && ColorUtil.toFloatArray(decodeObj, 2, 0)[0] == 1;
			BufferedImage out = new BufferedImage(raster.getWidth(), raster.getHeight(), BufferedImage.TYPE_INT_ARGB);
			int[] px = new int[raster.getNumBands()];
			float[] comps = new float[cs.getNumComponents()];
			for (int y = 0; y < raster.getHeight(); y++) {
				for (int x = 0; x < raster.getWidth(); x++) {
					raster.getPixel(raster.getMinX() + x, raster.getMinY() + y, px);
					for (int c = 0; c < n; c++) {
						comps[c] = inverted ? 1 - px[c] / 255f : px[c] / 255f;
					}
					Paint p = cs.toPaint(comps);
					out.setRGB(x, y, p instanceof Color ? ((Color) p).getRGB() | 0xff000000 : 0xff000000);
				}
			}
			return out;
		} catch (IOException e) {
			throw new PDFException("Error reading JPEG image", e); //$NON-NLS-1$
		}
	}

	/**
	 * The soft mask's gray samples, scaled to the image, become its alpha.
	 */
	private void applySoftMask(PdfStream smask) throws PDFException {
		int w = ColorUtil.toInt(smask.get("Width")); //$NON-NLS-1$
		int h = ColorUtil.toInt(smask.get("Height")); //$NON-NLS-1$
		if (w <= 0 || h <= 0) {
			return;
		}
		int bpc = ColorUtil.toInt(smask.get("BitsPerComponent"), 8); //$NON-NLS-1$
		String filter = lastFilter(smask);
		float[] alpha = new float[w * h];
		if (filter != null && (filter.equals("DCTDecode") || filter.equals("DCT"))) { //$NON-NLS-1$ //$NON-NLS-2$
			BufferedImage m = decodeJpeg(smask.decodeBytesUntil(filter), null, null);
			if (m == null) {
				return;
			}
			for (int i = 0; i < alpha.length; i++) {
				alpha[i] = (m.getRGB(i % w, i / w) & 0xff) / 255f;
			}
		} else if (filter != null && (filter.equals("JPXDecode") || filter.equals("JBIG2Decode"))) { //$NON-NLS-1$ //$NON-NLS-2$
			return;
		} else {
			byte[] data = smask.getDecodedBytes();
			int max = (1 << bpc) - 1;
			long rowBytes = ((long) w * bpc + 7) / 8;
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					alpha[y * w + x] = readBits(data, y * rowBytes * 8 + (long) x * bpc, bpc) / (float) max;
				}
			}
		}
		PdfObject decode = smask.get("Decode"); //$NON-NLS-1$
		boolean inverted = decode instanceof PdfArray && ColorUtil.toFloatArray(decode, 2, 0)[0] == 1;
		for (int y = 0; y < image.getHeight(); y++) {
			int my = (int) ((long) y * h / image.getHeight());
			for (int x = 0; x < image.getWidth(); x++) {
				int mx = (int) ((long) x * w / image.getWidth());
				float a = alpha[my * w + mx];
				if (inverted) {
					a = 1 - a;
				}
				int argb = image.getRGB(x, y);
				int ia = Math.round(((argb >>> 24) / 255f) * a * 255);
				image.setRGB(x, y, (ia << 24) | (argb & 0xffffff));
			}
		}
	}
}
