package com.solvalio.word.layout;

import com.solvalio.image.jpeg.JpegReaderPool;
import com.solvalio.image.jpeg.JpegHeaderParser;
import com.solvalio.image.color.CmykRasterConverter;
import com.solvalio.pdf.PDFException;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.MemoryCacheImageInputStream;

import org.apache.poi.hwpf.usermodel.Picture;

public class PictureDecoder {
	/**
	 * ImageIO.read returns null rather than throwing when no reader recognises the data, and that
	 * null is returned as is.
	 */
	public static BufferedImage readImage(Picture picture) throws PDFException {
		try {
			//try reading the image using the normal mechanism first
			return ImageIO.read(new ByteArrayInputStream(picture.getContent()));
		} catch (Exception e) {
		}
		
		//the above method failed, try using our own decoding
		try {
			return decodeJpeg(picture.getContent());
		} catch (Exception e) {		
			e.printStackTrace();
			throw new PDFException("Unable to read embedded image.", e);
		}
	}

	private static BufferedImage decodeJpeg(byte[] content) throws PDFException {
		ImageReader reader = null;
		try {
			// The header is parsed from its own stream before a reader is borrowed, so a parse
			// failure never takes a reader from the pool.
			int parsedComponents = JpegHeaderParser.readTransform(new ByteArrayInputStream(content));
			
			//borrow a reader from the pool.
			reader = JpegReaderPool.borrowRasterReader();
			// The finally block returns the borrowed reader on every path, including throws.
			reader.setInput(new MemoryCacheImageInputStream(new ByteArrayInputStream(content)));
			
			Raster raster = null;
			try {
				//read the raw raster of the first image
				raster = reader.readRaster(0, null);
			} catch (IIOException iioe) {
				throw new PDFException("Unable to decode JPEG image.");
			}
			
			// A negative header result skips straight to band-count handling below.
			if (parsedComponents >= 0) {
				//a non-negative header result selects how the raster is handled
				int readComponents = raster.getNumBands();
				
				if (parsedComponents == 1) {
					if (readComponents == 3 || readComponents == 4)
						return convertYccToRgb(raster);
				} else if (parsedComponents == 2) {
					if (readComponents == 4) {
						CmykRasterConverter.convert(raster);
						throw new PDFException("Unable to decode JPEG image.");
					}
				}
			}

			// Only three-band rasters succeed here. One, four or any other band count fails.
			if (raster.getNumBands() == 1) {
				throw new PDFException("Unable to decode JPEG image.");
			} else if (raster.getNumBands() == 3) {
				//pretend the image was YCC, we can easily convert these pixel arrays.
				return convertYccToRgb(raster);
			} else if (raster.getNumBands() == 4) {
				throw new PDFException("Unable to decode JPEG image.");
			} else {
				throw new PDFException("Unable to decode JPEG image.");
			}
		} catch (PDFException pe) {
			com.solvalio.logging.Logger.error(pe);
			throw pe;
		} catch (Throwable e) {
			com.solvalio.logging.Logger.error(e);
			throw new PDFException("Error reading JPEG Image.");
		} finally {
			if (reader != null)
				JpegReaderPool.returnRasterReader(reader);
		}
	}

	private static BufferedImage convertYccToRgb(Raster raster) throws PDFException {
		if (raster.getNumBands() == 4)
			CmykRasterConverter.convert(raster);
		
		//convert a YCbCr image to RGB pixel by pixel.
		int width = raster.getWidth();
		int height = raster.getHeight();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);

		// Writes straight into the TYPE_INT_RGB backing array at y * width + x, packed as
		// 0xRRGGBB.
		int[] buffer = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
		// Holds one row of samples, one per band of each pixel.
		int bands = raster.getNumBands();
		int[] pixels = new int[width * bands]; //all samples of each pixel

		for (int y = 0; y < height; ++y) {
			//read the samples of this line
			raster.getPixels(0, y, width, 1, pixels);

			int lineStart = y * width;
			for (int x = 0; x < width; ++x) {
				int pix = x * bands;
				// Y is band 0, Cb band 1 and Cr band 2, each centred on 128. For example, Y=100,
				// Cb=128, Cr=200 gives r = 100 + 1.371 * 72 = 198.7, truncated to 198.
				int r = (int) (pixels[pix + 0] + 1.371 * (pixels[pix + 2] - 128));
				int g = (int) (pixels[pix + 0] - 0.698 * (pixels[pix + 2] - 128) - 0.336 * (pixels[pix + 1] - 128));
				int b = (int) (pixels[pix + 0] + 1.732 * (pixels[pix + 1] - 128));
				//saturate RGB if overflow occurred
				if (r > 255) r = 255; else if (r < 0) r = 0;
				if (g > 255) g = 255; else if (g < 0) g = 0;
				if (b > 255) b = 255; else if (b < 0) b = 0;
				//store the pixel in the image buffer.
				buffer[lineStart + x] = (r << 16) | (g << 8) | b;
			}
		}

		return image;
	}
}
