/*
 * Stand-in for the run options of the native OCR engine, which no registry serves: the choices a
 * run is made with (deskew, rotate, discard the old text) and how the recognised text is put on
 * the page.
 */
package com.solvalio.ocr;

public class OcrSettings {

	/** The recognised text is added invisible, over the page image. */
	public static final int TEXT_INVISIBLE = 0;

	private boolean deskew;
	private boolean discardText;
	private boolean autoRotate;
	private int textMode = TEXT_INVISIBLE;

	public boolean isDeskew() {
		return deskew;
	}

	public void setDeskew(boolean deskew) {
		this.deskew = deskew;
	}

	/**
	 * @return true when pages that already hold text are recognised again, their old text dropped
	 */
	public boolean isDiscardText() {
		return discardText;
	}

	public void setDiscardText(boolean discardText) {
		this.discardText = discardText;
	}

	public boolean isAutoRotate() {
		return autoRotate;
	}

	public void setAutoRotate(boolean autoRotate) {
		this.autoRotate = autoRotate;
	}

	public int getTextMode() {
		return textMode;
	}

	public void setTextMode(int textMode) {
		this.textMode = textMode;
	}
}
