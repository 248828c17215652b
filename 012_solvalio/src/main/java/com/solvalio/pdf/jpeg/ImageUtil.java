/*
 * Static helpers for image files and image metadata. Reading picks a decoder by file extension:
 * JPEG falls back to ImageIO, and JPEG 2000 is decoded from a memory-mapped file. The dimension
 * readers walk ImageIO's standard metadata tree and convert millimetres per pixel to dots per
 * inch; writeDpiMetadata performs the reverse. The remaining members cover tinting, a compression
 * label lookup, and shared keys and labels.
 */
package com.solvalio.pdf.jpeg;

import com.solvalio.codec.ByteBufferStream;
import com.solvalio.codec.ImageFormatException;
import com.solvalio.codec.JpxDecoder;
import com.solvalio.logging.Logger;
import com.solvalio.graphics.image.ImageInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.images.DecodedImage;
import com.solvalio.pdf.jpeg.decoder.JpegDecodeException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ImageUtil {
	/**
	 * Each entry holds its own index, 0 to 255; the array is public and can be modified by
	 * callers.
	 */
	public static int[] identityMap = new int[256];

	static {
		for (int i = 0; i < identityMap.length; i++) {
			identityMap[i] = i;
		}
	}

	/**
	 * Case-insensitive suffix test; null gives false.
	 */
	public static boolean isJpegFile(String fname) {
		if (fname != null) {
			String lfname = fname.toLowerCase();
			if (lfname.endsWith(".jpg") || lfname.endsWith(".jpe") || lfname.endsWith(".jpeg")) {
				return true;
			}
		}
		return false;
	}

	public static boolean isJpeg2000File(String fname) {
		if (fname != null) {
			String lfname = fname.toLowerCase();
			if (lfname.endsWith(".jp2") || lfname.endsWith(".j2k") || lfname.endsWith(".j2c") || lfname.endsWith(".jpx")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The extension decides the decoder; ImageIO.read returns null when no reader accepts the
	 * file.
	 */
	public static BufferedImage readImage(File imageFile) throws IOException, ImageFormatException {
		if (isJpegFile(imageFile.getName())) {
			BufferedInputStream bin = null;
			try {
				bin = new BufferedInputStream(new FileInputStream(imageFile));
				return JpegStreamSource.read(bin);
			} catch (JpegDecodeException e) {
				// The JPEG decoder could not read this image, fall back to ImageIO
				return ImageIO.read(imageFile);
			} finally {
				// The stream is closed after the ImageIO fallback as well, since that fallback
				// reopens the file by itself.
				if (bin != null) {
					bin.close();
				}
			}
		} else if (isJpeg2000File(imageFile.getName())) {

			RandomAccessFile raFile = new RandomAccessFile(imageFile, "r");
			BufferedImage image;
			try {
				// Maps the whole file read-only and hands the buffer to JpxDecoder; the file is
				// closed once decoding returns or throws.
				image = JpxDecoder.decode(new ByteBufferStream(raFile.getChannel()
						.map(FileChannel.MapMode.READ_ONLY, 0, raFile.length())), null);
			} finally {
				raFile.close();
			}

			return image;
		}
		return ImageIO.read(imageFile);
	}

	/**
	 * Multiplies the value of each pixel with the given color. For pixel (x,y), the new pixel value is calculated by the
	 * following: f(rgb) = r_old/255*r_color, g_old/255*g_color, b_old/255*b_color).
	 */
	public static BufferedImage tintImage(Image image, Color color) {
		// Alters pixels in place when given a BufferedImage, otherwise works on an ARGB copy. Each
		// channel is scaled by tint/255 and truncated, so red 200 with tint red 128 gives 100.
		// Alpha is carried over from the original pixel.
		BufferedImage bufferedImage = asBufferedImage(image);
		int width = bufferedImage.getWidth(null);
		int height = bufferedImage.getHeight(null);

		int colorRed = color.getRed();
		int colorGreen = color.getGreen();
		int colorBlue = color.getBlue();

		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				int argb = bufferedImage.getRGB(x, y);
				Color tmpColor = new Color(argb);

				int oldRed = tmpColor.getRed();
				int oldGreen = tmpColor.getGreen();
				int oldBlue = tmpColor.getBlue();

				int newRed = (int) ((oldRed / 255d) * colorRed);
				int newGreen = (int) ((oldGreen / 255d) * colorGreen);
				int newBlue = (int) ((oldBlue / 255d) * colorBlue);

				int newArgb = new Color(newRed, newGreen, newBlue).getRGB();

				bufferedImage.setRGB(x, y, (newArgb & 0x00ffffff | (argb & 0xff000000)));
			}
		}

		return bufferedImage;
	}

	/**
	 * Returns the same instance for a BufferedImage; any other Image is painted once into a new
	 * ARGB image.
	 */
	public static BufferedImage asBufferedImage(Image image) {
		if (image instanceof BufferedImage) {
			return (BufferedImage) image;
		}

		BufferedImage bImg = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		Graphics2D bg2D = bImg.createGraphics();
		bg2D.drawImage(image, 0, 0, null);
		bg2D.dispose();

		return bImg;
	}

	public static void writeTempJpeg(BufferedImage image, String tmpfilename, String dir) {
		try {
			// Writes to a new, uniquely named temp file in dir, prefixed with tmp_; failures are
			// printed, not thrown.
			ImageIO.write(image, "jpeg", File.createTempFile("tmp_" + tmpfilename, ".jpg", new File(dir)));
		} catch (Throwable x) {
			x.printStackTrace();
		}
	}

	/**
	 * JPEG 2000 sizes come from JpxDecoder, JPEG sizes from ImageInfo rounded to whole units, and
	 * other formats from readDimension. Any exception is logged and 72x72 is returned.
	 */
	public static Dimension getImageDimension(String imageFile) {
		try {
			Dimension result = null;
			if (isJpeg2000File(imageFile)) {
				RandomAccessFile raFile = new RandomAccessFile(imageFile, "r");
				try {
					result = JpxDecoder.getDimension(new ByteBufferStream(raFile.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, raFile.length())));
				} finally {
					raFile.close();
				}
			} else if (isJpegFile(imageFile)) {
				FileInputStream inFileStream = new FileInputStream(imageFile);
				ImageInfo.ImageInfoEntry entry;
				try {
					entry = ImageInfo.read(inFileStream);
				} finally {
					inFileStream.close();
				}
				// Adding 0.5 before truncation rounds positive values, e.g. 299.6 becomes 300.
				result = new Dimension((int)(entry.width+0.5), (int)(entry.height+0.5));
			} else {
				FileInputStream inFileStream = new FileInputStream(imageFile);
				// readDimension already closes this stream, so the following close is a second
				// one.
				result = ImageUtil.readDimension(inFileStream);
				inFileStream.close();
			}
			return result;
		} catch (Exception e) {
			Logger.log(e);
		}
		return new Dimension(72, 72);
	}

	/**
	 * Uses the first ImageIO reader for the stream and the metadata of image 0, then closes both
	 * streams. No reader, an error or a missing axis gives 72x72. The values are the dpi figures
	 * produced by findPixelDimension.
	 */
	public static Dimension readDimension(InputStream in) {
		Dimension dim = null;
		ImageInputStream imageStream = null;
		try {
			imageStream = ImageIO.createImageInputStream(in);
			ImageReader reader = ImageIO.getImageReaders(imageStream).next();
			reader.setInput(imageStream);
			dim = getDimensionFromMetadata(reader.getImageMetadata(0));
		} catch (Exception e) {
			Logger.log(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Logger.log(e);
				}
			}
			if (imageStream != null) {
				try {
					imageStream.close();
				} catch (IOException e) {
					Logger.log(e);
				}
			}
		}

		if (dim == null || dim.getWidth() == -1 || dim.getHeight() == -1) {
			dim = new Dimension(72, 72);
		}
		
		return dim;
	}

	public static Dimension getDimensionFromMetadata(IIOMetadata metadata) {
		// -1 marks an axis that has not been found yet.
		return findPixelDimension(metadata.getAsTree("javax_imageio_1.0"), new Dimension(-1, -1));
	}

	/**
	 * Depth-first search that fills the width from HorizontalPixelSize and the height from
	 * VerticalPixelSize, reading each node's first attribute. It stops once both axes are set, so
	 * the first occurrence of each wins.
	 */
	private static Dimension findPixelDimension(Node node, Dimension dimension) {
		if (dimension.getHeight() > -1 && dimension.getWidth() > -1) {
			return dimension;
		}

		if (node.getNodeName().equalsIgnoreCase("HorizontalPixelSize")) {
			NamedNodeMap namedMap = node.getAttributes();
			if (namedMap != null && namedMap.getLength() > 0) {
				Node attributeNode = namedMap.item(0);
				double dpiPixelSize = -1;
				try {
					dpiPixelSize = Double.parseDouble(attributeNode.getNodeValue());
				} catch (NumberFormatException e) {
					if (Logger.isDebugEnabled()) {
						e.printStackTrace();
					}
				}
				// A value that fails to parse stays -1, leaving the axis unset.
				if (dpiPixelSize > -1) {
					dimension.setSize(pixelSizeToDpi(dpiPixelSize), dimension.getHeight());
				}
			}
		} else if (node.getNodeName().equalsIgnoreCase("VerticalPixelSize")) {
			NamedNodeMap namedMap = node.getAttributes();
			if (namedMap != null && namedMap.getLength() > 0) {
				Node attributeNode = namedMap.item(0);
				double dpiPixelSize = -1;
				try {
					dpiPixelSize = Double.parseDouble(attributeNode.getNodeValue());
				} catch (NumberFormatException e) {
					if (Logger.isDebugEnabled()) {
						e.printStackTrace();
					}
				}
				if (dpiPixelSize > -1) {
					dimension.setSize(dimension.getWidth(), pixelSizeToDpi(dpiPixelSize));
				}
			}
		}

		for (int i = 0; i < node.getChildNodes().getLength(); i++) {
			findPixelDimension(node.getChildNodes().item(i), dimension);
			if (dimension.getHeight() > -1 && dimension.getWidth() > -1) {
				return dimension;
			}
		}

		return dimension;
	}

	private static int pixelSizeToDpi(double dpiPixelSize) {
		// Converts millimetres per pixel to dots per inch: 0.0847 mm gives 1/(0.00847/2.54) ≈
		// 299.9, rounded to 300.
		return (int) Math.round(1 / (dpiPixelSize / 10 / 2.54));
	}

	public static final int defaultDpi = 300;
	public static final int defaultBitsPerComponent = 8;

	/**
	 * No filter gives the localized no-compression label. A known single filter is shown as its
	 * readable name with the PDF name in brackets, e.g. "JPEG (DCTDecode)". A multi-filter string
	 * such as "FlateDecode, DCTDecode" has no table entry and is returned unchanged.
	 */
	public static String getCompressionDescription(DecodedImage imgFilter) throws PDFException {
		String compression = imgFilter.getFilterName();
		if (ColorUtil.isEmpty(compression)) {
			compression = Localizer.bundle.getString("NoCompression"); //$NON-NLS-1$
		} else {
			String str = filterNames.get(compression.toLowerCase());
			if (str != null) {
				compression = str + " (" + compression + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return compression;
	}

	public static void writeDpiMetadata(float dpiHorz, float dpiVert, IIOMetadata metadata) throws IIOInvalidTreeException {
		// The standard tree stores millimetres per pixel, so 300 dpi becomes 25.4/300 ≈ 0.0847.
		// For the JDK's PNG metadata class the value is dpi/25.4 instead, about 11.81 for 300 dpi.
		float mmPerPixel = 25.4f / dpiHorz;

		if (metadata.getClass().getName().equals("com.sun.imageio.plugins.png.PNGMetadata")) {
			mmPerPixel = dpiHorz / 25.4f;
		}

		IIOMetadataNode horz = new IIOMetadataNode("HorizontalPixelSize");
		horz.setAttribute("value", Float.toString(mmPerPixel));

		mmPerPixel = 25.4f / dpiVert;
		if (metadata.getClass().getName().equals("com.sun.imageio.plugins.png.PNGMetadata")) {
			mmPerPixel = dpiVert / 25.4f;
		}

		IIOMetadataNode vert = new IIOMetadataNode("VerticalPixelSize");
		vert.setAttribute("value", Float.toString(mmPerPixel));

		IIOMetadataNode dim = new IIOMetadataNode("Dimension");
		dim.appendChild(horz);
		dim.appendChild(vert);

		IIOMetadataNode root = new IIOMetadataNode("javax_imageio_1.0");
		root.appendChild(dim);

		// Merges a Dimension node holding both pixel sizes into the standard format tree; the
		// plugin throws IIOInvalidTreeException if it rejects the tree.
		metadata.mergeTree("javax_imageio_1.0", root);
	}

	public static final String imageConvertKey = "ImageConvert"; //$NON-NLS-1$
	public static final String compressionKey = "Compression"; //$NON-NLS-1$
	public static final String qualityKey = "Quality"; //$NON-NLS-1$
	public static final String dpiKey = "DPI"; //$NON-NLS-1$

	public static final String filterKey = "Filter"; //$NON-NLS-1$
	public static final String colorSpaceKey = "ColorSpace"; //$NON-NLS-1$

	/**
	 * Keys are lower-cased to match the toLowerCase lookup in getCompressionDescription, so filter
	 * names match in any case.
	 */
	private static final Hashtable<String, String> filterNames = new Hashtable<String, String>();
	static {
		filterNames.put("ASCIIHexDecode".toLowerCase(), "ASCII Hexadecimal");
		filterNames.put("ASCII85Decode".toLowerCase(), "ASCII base-85");
		filterNames.put("LZWDecode".toLowerCase(), "LZW");
		filterNames.put("FlateDecode".toLowerCase(), "Flate");
		filterNames.put("RunLengthDecode".toLowerCase(), "Run-Length");
		filterNames.put("CCITTFaxDecode".toLowerCase(), "CCITT");
		filterNames.put("JBIG2Decode".toLowerCase(), "JBIG2 B&W");
		filterNames.put("DCTDecode".toLowerCase(), "JPEG");
		filterNames.put("JPXDecode".toLowerCase(), "JPEG 2000");
		filterNames.put("Crypt".toLowerCase(), "Crypt");
	}

	/**
	 * Resolved from the resource bundle once, when the class loads.
	 */
	public static final String noChangeLabel = Localizer.bundle.getString("NoChange"); //$NON-NLS-1$
	public static final String otherLabel = Localizer.bundle.getString("Other"); //$NON-NLS-1$
	/**
	 * The first and last choices are localized labels; the values between them are numeric
	 * strings.
	 */
	public static final Vector<String> qualityOptions = new Vector<String>(Arrays.asList(noChangeLabel, "50", "100", "150", "200", "300", "600",
			otherLabel));
}
