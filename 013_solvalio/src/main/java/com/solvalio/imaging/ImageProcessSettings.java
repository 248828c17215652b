/*
 * Stores the settings for one image output: integer compression and mode codes, a quality factor
 * and a target width and height. Both constructors require a positive width and height and start
 * quality at 0.8. Every later quality change goes through the same clamp to 0.1–1.0.
 */
package com.solvalio.imaging;

public class ImageProcessSettings {
	
	//////////////////////////////////////////////////////////////
	// Compression modes
	//////////////////////////////////////////////////////////////
	public static final int COMPRESSION_MODE_0	= 0;
	public static final int COMPRESSION_MODE_1	= 1;
	public static final int COMPRESSION_MODE_2	= 2;
	public static final int COMPRESSION_MODE_3	= 3;
	public static final int COMPRESSION_MODE_4	= 4;
	
	public static final int MODE_0	= 0;
	public static final int MODE_1	= 1;
	public static final int MODE_2	= 2;
	public static final int MODE_3	= 3;
	public static final int MODE_4	= 4;
	
	private int compression;
	private int mode;
	
	/** Quality, kept between 0.1f and 1.0f **/
	private float quality;
	
	/** Output width **/
	private int width;
	
	/** Output height **/
	private int height;
	
	/**
	 * Assigns every field before the size check, so width 0 with height 600 ends construction with
	 * a RuntimeException whose message ends in 0x600. Compression and mode are stored without any
	 * check.
	 */
	public ImageProcessSettings(int compression, int mode, int width, int height) {
		this.quality = 0.8f;
		this.compression = compression;
		this.mode = mode;
		this.width = width;
		this.height = height;
		
		if ((this.width <= 0) || (this.height <= 0)) {
			throw new RuntimeException("Image output size has to be > 0: " + this.width + "x" + this.height);
		}
	}
	
	/**
	 * The size check runs first and the quality clamp second, so a quality of 2.0f is stored as
	 * 1.0f.
	 */
	public ImageProcessSettings(int compression, float quality, int mode, int width, int height) {
		this(compression, mode, width, height);
		setQuality(quality);
	}
	
	public float getQuality() {
		return this.quality;
	}
	
	/**
	 * Values below 0.1 become 0.1f and values above 1 become 1f. For example, 0.05f is stored as
	 * 0.1f, while 0.5f is kept as is.
	 */
	public void setQuality(float quality) {
		if (quality < 0.1)
			quality = 0.1f;
		
		if (quality > 1f)
			quality = 1f;
		
		this.quality = quality;
	}
	
	public int getWidth() {
		return this.width;
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
	
	public int getHeight() {
		return this.height;
	}
	
	public void setHeight(int height) {
		this.height = height;
	}
	
	@Override
	public String toString() {
		return "Image Process: Dim(" + this.width + " x " + this.height + ") Compression(" + this.compression + ")";
	}

	public int getCompression() {
		return compression;
	}

	public void setCompression(int compression) {
		this.compression = compression;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
}
