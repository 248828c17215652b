package com.solvalio.pdf.dialogs;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import com.solvalio.codec.ImageFormatException;

/**
 * Reads the images a viewer places on its pages, in place of the default image reader.
 */
public interface ImageLoader {
	public BufferedImage loadImage(File file) throws IOException, ImageFormatException;

	public Dimension getResolution(String path) throws IOException;
}
