package com.solvalio.pdf.forms;

import com.solvalio.pdf.PDFException;

import java.awt.image.BufferedImage;

/**
 * A push button: it holds no value, and may show an image on its widgets.
 */
public interface PushButtonField {
	public boolean isImageField();

	public void setImage(BufferedImage imageData) throws PDFException;

	public String getTypeName();

	public boolean isValueEmpty();
}
