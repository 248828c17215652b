/*
 * Draws a picture file as a watermark, each pixel taken as one point, and keeps its path and
 * rotation in the watermark's settings. Watermark.draw asks getContentSize for the size and then
 * calls drawContent. Both go through getImage, which reads the file only when the path differs
 * from the one last read and otherwise returns the cached picture.
 */
package com.solvalio.pdfStudio.output;

import com.solvalio.logging.Logger;
import com.solvalio.settings.ActionSettings;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Dimension2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

import javax.imageio.ImageIO;

/**
 * A watermark of a picture (JPEG, GIF or PNG file), a pixel to a point, turned by its rotation.
 */
public class ImageWatermark extends Watermark {

	public static final String TAG = "ImageWatermark"; //$NON-NLS-1$

	private static final String IMAGE_KEY = "ImagePath"; //$NON-NLS-1$
	private static final String ROTATION_KEY = "Rotation"; //$NON-NLS-1$

	private String imagePath;
	private int rotation;
	private transient BufferedImage image;
	private transient String loadedPath;

	public ImageWatermark(String name, boolean showOnMenu, String units) {
		super(name, showOnMenu, units);
	}

	public ImageWatermark(ActionSettings settings) {
		super(settings);
		imagePath = settings.get(IMAGE_KEY);
		// A stored watermark without a rotation is drawn unturned.
		rotation = settings.getInt(ROTATION_KEY, 0);
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	protected void saveTo(ActionSettings settings) {
		super.saveTo(settings);
		settings.put(IMAGE_KEY, imagePath);
		settings.putInt(ROTATION_KEY, rotation);
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	@Override
	protected double getAngle() {
		// The rotation is used directly as the angle in degrees, so 90 turns the picture a quarter
		// turn.
		return rotation;
	}

	/**
	 * The picture of the file, read again when the path changed; null when it cannot be read.
	 */
	private BufferedImage getImage() {
		if (imagePath == null || imagePath.isEmpty()) {
			return null;
		}
		if (!imagePath.equals(loadedPath)) {
			// This is recorded before the read, so a file that fails to load is not read again on
			// every call, only after the path changes.
			loadedPath = imagePath;
			try {
				image = ImageIO.read(new File(imagePath));
			} catch (IOException e) {
				Logger.log(e);
				image = null;
			}
		}
		return image;
	}

	@Override
	protected Dimension2D getContentSize(Hashtable<String, Object> params) {
		BufferedImage img = getImage();
		// A null size makes Watermark.draw skip the page.
		return img == null ? null : new Dimension(img.getWidth(), img.getHeight());
	}

	@Override
	protected void drawContent(Graphics2D g, Hashtable<String, Object> params) {
		BufferedImage img = getImage();
		if (img != null) {
			g.drawImage(img, 0, 0, null);
		}
	}
}
