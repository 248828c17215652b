/*
 * Describes an image XObject: its decoded picture, pixel width and height, colour space and filter
 * names, and sample layout; every getter may throw PDFException.
 */
package com.solvalio.pdf.resources;

import com.solvalio.pdf.PDFException;

import java.awt.image.BufferedImage;

/**
 * The properties of an image XObject in a document.
 */
public interface ImageInfo {

	BufferedImage getImage() throws PDFException;

	int getWidth() throws PDFException;

	int getHeight() throws PDFException;

	String getColorSpaceName() throws PDFException;

	String getFilterName() throws PDFException;

	int getBitsPerComponent() throws PDFException;

	int getComponentCount() throws PDFException;
}
