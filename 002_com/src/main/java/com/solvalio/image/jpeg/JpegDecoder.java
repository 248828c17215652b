package com.solvalio.image.jpeg;

import com.solvalio.image.color.CmykColorSpace;
import com.solvalio.image.color.CmykRasterConverter;
import com.solvalio.image.color.GrayColorSpace;
import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.image.color.RgbColorSpace;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.imaging.ByteImageData;
import com.solvalio.pdf.imaging.ByteImageScaler;
import com.solvalio.pdf.imaging.IntImageBuilder;
import com.solvalio.pdf.imaging.IntImageScaler;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.logging.Logger;

import java.awt.Graphics;
import java.awt.color.ICC_ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import javax.imageio.IIOException;
import javax.imageio.ImageReader;
import javax.imageio.stream.MemoryCacheImageInputStream;

/**
 * Decodes a DCTDecode or DCT stream into a BufferedImage. The color conversion is chosen from a
 * JPEG transform hint, then the PDF color space, then the raster's band count.
 */
public class JpegDecoder extends ImageDecoder {
	/**
	 * The original image width
	 */
	private int width;
	
	/**
	 * The original image height
	 */
	private int height;
	
	/**
	 * The final decoded image width (scaled if used with an image size hint)
	 */
	private int decodedWidth;
	
	/**
	 * The final decoded image height (scaled if used with an image size hint)
	 */
	private int decodedHeight;
	
	/**
	 * The bits per component
	 */
	private int bitsPerComponent;
	
	/**
	 * The decode array
	 */
	private double[] decodeArray;
	
	/**
	 * The color space of the encoded JPEG
	 */
	private PdfColorSpace colorSpace;
	
	/**
	 * The JPEG stream
	 */
	private PdfStream streamDict;
	
	/**
	 * Hint object that defines the desired final image size
	 */
	private ImageSizeHint sizeHint;
	
	/**
	 * The JPEG filter name (DCTDecode or DCT)
	 */
	private String filterName;
	
	/**
	 * Create a new JPEG Decoder
	 * 
	 * @param pdfStream The stream being processed
	 * @param cs The color space of the encoded image
	 * @param sizeHint The desired final image size
	 * 
	 * @throws PDFException if the stream does not have a valid JPEG filter
	 */
	public JpegDecoder(PdfStream pdfStream, PdfColorSpace cs, ImageSizeHint sizeHint) throws PDFException {
		if (pdfStream.lastFilterIs("DCTDecode")) { //$NON-NLS-1$
			filterName = "DCTDecode"; //$NON-NLS-1$
		} else if (pdfStream.lastFilterIs("DCT")) { //$NON-NLS-1$
			filterName = "DCT"; //$NON-NLS-1$
		} else {
			throw new PDFException("Invalid JPEG filter."); //$NON-NLS-1$
		}
		
		width = ColorUtil.toInt(pdfStream.get("width")); //$NON-NLS-1$
		height = ColorUtil.toInt(pdfStream.get("height")); //$NON-NLS-1$
		
		bitsPerComponent = ColorUtil.toInt(pdfStream.get("bitspercomponent")); //$NON-NLS-1$
		
		decodedWidth = width;
		decodedHeight = height;
		
		streamDict = pdfStream;
		this.sizeHint = sizeHint;
		if (sizeHint != null) {
			// A size hint can only enlarge the decoded size: a 200x100 image with a 50x400 hint
			// decodes to 200x400.
			decodedWidth = Math.max(width, sizeHint.getWidth());
			decodedHeight = Math.max(height, sizeHint.getHeight());
		}
		
		colorSpace = cs;

		decodeArray = parseDecodeArray((PdfArray)pdfStream.get("decode")); //$NON-NLS-1$
	}
	
	/**
	 * Decode the image stream.  This can involve creating 
	 * fallback decoders if the Java default decoder fails.
	 * 
	 * @return The JPEG data stream decoded into a BufferedImage
	 * @throws PDFException
	 */
	private BufferedImage readImage() throws PDFException {
		ImageReader ir = null;
		ImageReader ir2 = null;
		
		try {
			// Read the transform hint from the JPEG header before the reader is created.
			int transform = JpegHeaderParser.readTransform(streamDict.decodeStreamUntil(filterName));

			ir = JpegReaderPool.borrowRasterReader();

			ir.setInput(new MemoryCacheImageInputStream(streamDict.decodeStreamUntil(filterName)));
			
			Raster r = null;

			boolean fallbackDecoder = false;
			try {
				// readRaster returns the raw bands without color conversion, which is why every
				// branch below converts colors itself.
				r = ir.readRaster(0, null);
			} catch (IIOException e) {
				/**
				 * There was an issue reading the raster.  Java could not decode the JPEG file.
				 * Try to use a fallback decoder.
				 */
				Logger.log(e);
				
				// Failed to decode.  Try some fallback JPEG decoding
				r = new JpegFallbackDecoder().decodeRaster(streamDict, filterName);
				// Full-image reads below must also go through the fallback decoder, since the
				// ImageIO reader already failed on this data.
				fallbackDecoder = true;
			}

			// A hint of 1 with 3 or 4 bands is treated as YCC, and a hint of 2 with 4 bands as
			// YCCK. Any other hint or band count falls through to the color-space checks.
			if (transform >= 0) {
				// We found a transform hint in the file; use it.
				int numBands = r.getNumBands();
				if (transform == 1 && (numBands == 3 || numBands == 4)) {
					return convertYcc(r);
				} else if (transform == 2 && numBands == 4) {
					WritableRaster wr = CmykRasterConverter.toCmyk(r);
					return decodeCmyk(wr, bitsPerComponent, decodeArray);
				}
			}

			if (colorSpace instanceof CmykColorSpace && r.getNumBands() == 4) {
				return decodeCmyk(r, bitsPerComponent, decodeArray);
			} else if (colorSpace instanceof RgbColorSpace && r.getNumBands() == 3) {
				if (!fallbackDecoder) {
					// For 3-band RGB, a second full read lets ImageIO do its own color conversion
					// instead of using the raw raster.
					ir2 = JpegReaderPool.borrowIdleReader();
					ir2.setInput(new MemoryCacheImageInputStream(streamDict.decodeStreamUntil(filterName)));
					return ir2.read(0);
				} else {
					return new JpegFallbackDecoder().decodeImage(streamDict, filterName);
				}
			} else if (colorSpace instanceof GrayColorSpace && r.getNumBands() == 1) {
				return decodeGray(r, bitsPerComponent, decodeArray);
			} else if (colorSpace.getNumComponents() == r.getNumBands()) {
				// A missing ColorTransform entry counts as 1, so 3-band data is converted from YCC
				// unless the stream sets another value.
				if (r.getNumBands() == 3 && ColorUtil.toInt(streamDict.get("ColorTransform"), 1) == 1) { //$NON-NLS-1$
					r = convertYccInPlace(r);
				}
				
				return JpegColorConverter.createImage(r, bitsPerComponent, decodeArray, colorSpace);
			} else if (r.getNumBands() == 1) {
				return decodeGray(r, bitsPerComponent, decodeArray);
			} else if (r.getNumBands() == 3) {
				if (!fallbackDecoder) {
					ir2 = JpegReaderPool.borrowIdleReader();
					ir2.setInput(new MemoryCacheImageInputStream(streamDict.decodeStreamUntil(filterName)));
					return ir2.read(0);
				} else {
					return new JpegFallbackDecoder().decodeImage(streamDict, filterName);
				}
			} else if (r.getNumBands() == 4) {
				return decodeCmyk(r, bitsPerComponent, decodeArray);
			}
			
			throw new PDFException("Unable to decode JPEG image."); //$NON-NLS-1$
		} catch (PDFException e) {
			Logger.log(e);
			throw e;
		} catch (Throwable e) {
			Logger.log(e);
			throw new PDFException("Error reading JPEG Image."); //$NON-NLS-1$
		} finally {
			// Readers go back to their pools on every exit, including after an exception.
			if (ir != null) {
				JpegReaderPool.returnRasterReader(ir);
			}
			if (ir2 != null) {
				JpegReaderPool.returnIdleReader(ir2);
			}
		}
	}
	
	/**
	 * Convert a YCbCr image into RGB, or a YCCK image through CMYK into RGB
	 * @param r  The Raster with YCbCr or YCCK data
	 * @throws PDFException
	 */
	private BufferedImage convertYcc(Raster r) throws PDFException {
		int numBands = r.getNumBands();
		if (numBands == 4) {
			WritableRaster wr = CmykRasterConverter.toCmyk(r);
			return decodeCmyk(wr, bitsPerComponent, decodeArray);
		}

		int width = r.getWidth();
		int height = r.getHeight();
		
		BufferedImage b = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		
		int[] data = ((DataBufferInt)b.getRaster().getDataBuffer()).getData();
		
		
		// Convert YCbCr to RGB
		int[] pixels = new int[width * 3];

		for (int y = 0; y < height; y++) {
			r.getPixels(0, y, width, 1, pixels);
			int ydiff = y * width;
			for (int x = 0; x < width; x++) {
				// Bands are read as Y, Cb, Cr. Example: Y=100, Cb=128, Cr=228 gives red
				// 100+1.371*100=237, green 100-0.698*100=30, blue 100.
				int i = x * 3;
				
				int red = (int)(pixels[i] + 1.371 * (pixels[i + 2] - 128));
				int green = (int)(pixels[i] - 0.698 * (pixels[i + 2] - 128) - 0.336 * (pixels[i + 1] - 128));
				int blue = (int)(pixels[i] + 1.732 * (pixels[i + 1] - 128));
				
				// Clamping to 0..255 keeps a value from spilling into a neighbouring channel when
				// packed below.
				red = red > 255 ? 255 : (red < 0 ? 0 : red); 
				green = green > 255 ? 255 : (green < 0 ? 0 : green);
				blue = blue > 255 ? 255 : (blue < 0 ? 0 : blue);
				
				data[ydiff + x] = (red << 16) | (green << 8) | blue;
			}
		}
		
		
		
		return b;
	}
	
	@Override
	protected BufferedImage getScaledImage(int targetWidth, int targetHeight) throws PDFException {
		BufferedImage source = readImage();
		
		// The image is scaled down only when both target sides are smaller than the original.
		if (targetWidth < width && targetHeight < height) {
			source = scaleImage(source, targetWidth, targetHeight, sizeHint != null);
		} else if (sizeHint != null) {

			// With a hint that enlarges both sides, the image is scaled up to the target, but
			// never past the decoded size.
			if (decodedWidth > width && decodedHeight > height) {
				targetWidth = Math.min(decodedWidth, targetWidth);
				targetHeight = Math.min(decodedHeight, targetHeight);
				source = scaleImage(source, targetWidth, targetHeight, true);
			} else {
				// Otherwise the image is copied unscaled into an ARGB image, matching the alpha
				// type the other hinted paths produce.
				BufferedImage buf = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
				Graphics g = buf.createGraphics();
				g.drawImage(source, 0, 0, null);
				g.dispose();
				source = buf;
			}
		} 
		
		if (this.sizeHint != null) {
			this.sizeHint.applyTo(source);
		}
		
		return source;
	}
	
	private BufferedImage scaleImage(BufferedImage source, int targetWidth, int targetHeight, boolean producesAlpha) throws PDFException {
		// The fast scalers are given the original width and height as the source size, not the
		// size of the image passed in.
		if (targetWidth < width && targetHeight < height) {
			// Int RGB and 3-byte images are scaled down by the dedicated scalers.
			if (source.getType() == BufferedImage.TYPE_INT_RGB) {
				DataBufferInt db = (DataBufferInt)source.getRaster().getDataBuffer();
				
				return IntImageScaler.scale(IntImageBuilder.build(db.getData(), width, height, 8), targetWidth, targetHeight, producesAlpha);
			} else if (source.getType() == BufferedImage.TYPE_3BYTE_BGR) {
				DataBufferByte db = (DataBufferByte)source.getRaster().getDataBuffer();
				
				return ByteImageScaler.scale(new ByteImageData(db.getData(), width, height), targetWidth, targetHeight, producesAlpha);
			}
		}
		
		BufferedImage target = null;
		if (producesAlpha) {
			target = new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_ARGB);
		} else {
			ColorModel cm = source.getColorModel();
			target = new BufferedImage(cm, cm.createCompatibleWritableRaster(targetWidth, targetHeight), 
					cm.isAlphaPremultiplied(), null);
		}
		
		// Factors are relative to the original size: 400 pixels wide scaled to 100 gives 0.25.
		double scaleX = (double)targetWidth / (double)width;
		double scaleY = (double)targetHeight / (double)height;

		AffineTransformOp op = new AffineTransformOp(AffineTransform.getScaleInstance(scaleX, scaleY), AffineTransformOp.TYPE_BILINEAR);
		op.filter(source, target);
		
		return target;
	}
	
	@Override
	public synchronized BufferedImage getImage() {
		// Synchronized so only one thread at a time loads the image from this decoder.
		return loadImage(decodedWidth, decodedHeight);
	}

	@Override
	public int getHeight() {
		return decodedHeight;
	}

	@Override
	public int getWidth() {
		return decodedWidth;
	}
	
	private BufferedImage decodeGray(Raster r, int bits, double[] decodeArray) {
		Raster writable = applyDecode(r, decodeArray, 1, bits);
		
		BufferedImage c = new BufferedImage(writable.getWidth(), writable.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
		c.setData(writable);
		
		return c;
	}
	
	private BufferedImage decodeCmyk(Raster r, int bits, double[] decodeArray) {
		Raster nr = applyDecode(r, decodeArray, 4, bits);
		
		BufferedImage image = new BufferedImage(nr.getWidth(), nr.getHeight(), BufferedImage.TYPE_INT_RGB);

		int imageSize = nr.getWidth() * nr.getHeight();

		ICC_ColorSpace cmykColorSpace = CmykColorSpace.getInstance().getIccColorSpace();

		// The cut-off is 4000 pixels: a 60x60 image (3600) is converted pixel by pixel, a 100x100
		// image (10000) by ColorConvertOp.
		if (imageSize <= 4000 || cmykColorSpace == null) {
			// Small images, or no CMYK ICC color space: convert pixel by pixel.
			CmykColorSpace cmyk = CmykColorSpace.getInstance();
			
			int width = nr.getWidth();
			int height = nr.getHeight();

			float[] cmykf = new float[nr.getNumBands()];

			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					nr.getPixel(x, y, cmykf);

					// Dividing by 255 turns 8-bit samples into 0..1 components for the CMYK color
					// space.
					cmykf[0] /= 255f;
					cmykf[1] /= 255f;
					cmykf[2] /= 255f;
					cmykf[3] /= 255f;

					int color = cmyk.toColor(cmykf).getRGB();

					image.setRGB(x, y, color);
				}
			}

		} else {
			ColorConvertOp op = new ColorConvertOp(cmykColorSpace, image.getColorModel().getColorSpace(), null);

			op.filter(nr, image.getRaster());
		}

		return image;
	}
	
	/**
	 * Convert the YCC colors to RGB, in place when the raster is writable
	 */
	private WritableRaster convertYccInPlace(Raster raster) {
		WritableRaster r;
		if (raster instanceof WritableRaster) {
			r = (WritableRaster)raster;
		} else {
			// A read-only raster is copied into a new compatible one. A writable raster is
			// overwritten in place.
			r = raster.createCompatibleWritableRaster();
		}
		
		int width = raster.getWidth();
		int height = raster.getHeight();
		int bandSize = width * 3;

		int[] pixels = new int[bandSize];
		int[] newPixels = new int[bandSize];
		int i;

		for (int y = 0; y < height; y++) {
			// Each row is read whole before it is written, and results go to a separate buffer, so
			// converted values are never read back as input.
			raster.getPixels(0, y, width, 1, pixels);

			for (int x = 0; x < width; x++) {
				i = x * 3;

				newPixels[i] = (int) (pixels[i] + 1.371 * (pixels[i + 2] - 128));
				newPixels[i + 1] = (int) (pixels[i] - 0.698 * (pixels[i + 2] - 128) - 0.336 * (pixels[i + 1] - 128));
				newPixels[i + 2] = (int) (pixels[i] + 1.732 * (pixels[i + 1] - 128));

				newPixels[i] = newPixels[i] > 255 ? 255 : (newPixels[i] < 0 ? 0 : newPixels[i]);
				newPixels[i + 1] = newPixels[i + 1] > 255 ? 255 : (newPixels[i + 1] < 0 ? 0 : newPixels[i + 1]);
				newPixels[i + 2] = newPixels[i + 2] > 255 ? 255 : (newPixels[i + 2] < 0 ? 0 : newPixels[i + 2]);
			}
			
			r.setPixels(0, y, width, 1, newPixels);
		}
		
		return r;
	}
}
