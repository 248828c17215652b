/*
 * Decodes image bytes into a BufferedImage, first with ImageIO and, if that throws, with
 * JpegStreamSource; when both throw, a PDFException carries the second failure.
 */
package com.solvalio.text;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.jpeg.JpegStreamSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

public class ImageLoader {

	public static BufferedImage readImage(byte[] buf) throws PDFException {
		
		BufferedImage image = null;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(buf);
			// ImageIO.read returns null rather than throwing when no reader recognizes the data,
			// and that null is returned without trying the second decoder.
			image = ImageIO.read(bais);
		} catch (Exception e) {
			try {
				// Fall back to the library's own image decoder
				ByteArrayInputStream bais = new ByteArrayInputStream(buf);
				image = JpegStreamSource.read(bais);
			} catch (Exception e1) {
				e1.printStackTrace();
				throw new PDFException("Unable to read embedded image.", e1);
			}			
		}		
					
		return image;
	}
	
}
