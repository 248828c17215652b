package com.solvalio.pdf.misc;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.zip.InflaterInputStream;

import com.solvalio.pdf.util.StreamUtil;

/**
 * Provides access to an image and image properties.
 * 
 */
public abstract class ImageSource {

	/**
	 * Two decimals, e.g. 800 pixels at 200 dpi formats as "4.00".
	 */
	private static final DecimalFormat SIZE_FORMAT = new DecimalFormat("0.00"); //$NON-NLS-1$
	
	public abstract double getDpiX();
	public abstract double getDpiY();
	public abstract int getWidth();
	public abstract int getHeight();
	public abstract ColorModel getColorModel();
	
	/**
	 * Returns the dimensions of the image, e.g. "800 x 600 pixels".
	 * 
	 * @return the image dimensions
	 */
	public String getDimensionsText() {
		return getWidth() + " x " + getHeight() + " pixels";  //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Returns the size of the image, e.g. "1.00in x 1.50in".
	 * 
	 * @return the image physical size
	 */
	public String getPhysicalSizeText() {
		// A dpi of zero divides to infinity and is formatted as such, not rejected.
		return SIZE_FORMAT.format(getWidth() / getDpiX()) + "in x " +  //$NON-NLS-1$
			SIZE_FORMAT.format(getHeight() / getDpiY()) + "in"; //$NON-NLS-1$
	}
	
	/**
	 * Returns the number of bits per pixel.
	 * 
	 * @return the number of bits per pixel.
	 */
	public int getBitsPerPixel() {
		return getColorModel().getPixelSize();
	}

	/**
	 * Returns the File associated with this image. The data in it is
	 * deflate-compressed.
	 * 
	 * @return the associated file
	 */
	protected abstract File getFile();
	
	/**
	 * Returns the bytes of the image associated with this ImageSource. If there
	 * is no source image for the ImageSource, null is returned.
	 * 
	 * @return a byte array with the inflated image data or null if there is no
	 *         source image.
	 * @throws IOException
	 */
	public byte []getImageBytes() throws IOException {
		if (getFile() != null) {
			return readCompressedBytes();
		}

		return null;
	}
	
	/**
	 * Returns a BufferedImage for this ImageSource, reading the data as
	 * interleaved 8-bit RGB samples. If there is no image file for the
	 * ImageSource, null is returned.
	 * 
	 * @return a new BufferedImage with the source image data or null if there
	 *         is no source image.
	 * @throws IOException
	 */
	public BufferedImage toBufferedImage() throws IOException {
		if (getFile() != null) {
			byte b [] = readCompressedBytes();

			if (b != null) {
				DataBuffer buffer = new DataBufferByte(b, b.length);
				// Assumes 3 bytes per pixel with rows packed and no padding. A 100 x 50 image
				// needs at least 15000 inflated bytes.
				WritableRaster raster = Raster.createInterleavedRaster(buffer, getWidth(), getHeight(), 3 * getWidth(), 3, new int[] {0,1,2} , null);
				// Linear RGB, three 8-bit samples and no alpha channel.
				ComponentColorModel colorModel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_LINEAR_RGB), new int[] {8,8,8}, false, false, Transparency.BITMASK, DataBuffer.TYPE_BYTE);
				return new BufferedImage(colorModel, raster, true, null);
			}
		}
		
		return null;
	}

	/**
	 * Reads and inflates all of the bytes stored in the file.
	 *
	 * @return byte array from all the stored data.
	 * @throws IOException
	 */
	private byte[] readCompressedBytes() throws IOException {
		// The file must hold a zlib-wrapped deflate stream, since InflaterInputStream uses a
		// default Inflater.
		InflaterInputStream in = new InflaterInputStream(new FileInputStream(getFile()));
		try {
			return StreamUtil.readFully(in);
		} finally {
			in.close();
		}
	}
	
	/**
	 * Deletes the file that stored the encoded image if one exists.
	 */
	public void deleteFile () {
		if (getFile() != null) {
			// The delete result is not checked, so a file that cannot be deleted stays silently.
			getFile().delete();
		}
	}
}
