package com.solvalio.pdf.resources;

import com.solvalio.pdf.PDFException;

import java.awt.image.BufferedImage;

/**
 * An image of a document's resources, with the properties its image dictionary gives.
 */
public interface ImageSource {
	public BufferedImage getBufferedImage() throws PDFException;

	public int getWidth() throws PDFException;

	public int getHeight() throws PDFException;

	public String getFilterName() throws PDFException;

	public String getColorSpaceName() throws PDFException;

	public int getBitsPerComponent() throws PDFException;

	public int getNumComponents() throws PDFException;
}
