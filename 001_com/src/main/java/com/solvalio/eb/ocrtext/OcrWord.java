/*
 * Value holder for one word: text, bounding rectangle, rotation, ascent, horizontal and vertical
 * scale and PDF font, all public.
 */
package com.solvalio.eb.ocrtext;

import com.solvalio.pdf.standardfonts.PdfFont;

import java.awt.geom.Rectangle2D;

public class OcrWord {
	// a word of OCR text with its placement and font
	public String text;
	public Rectangle2D bounds;
	public float ascent = 0;
	public int rotation = 0;
	public float scaleX = 1;
	public float scaleY = 1;

	public PdfFont font = null;

	/**
	 * Arguments are stored as given, without copying or checks.
	 */
	public OcrWord(String text, Rectangle2D bounds, int rotation, float ascent, float scaleX, float scaleY, PdfFont font) {
	    this.text = text;
		this.bounds = bounds;
		this.rotation = rotation;
		this.ascent = ascent;
		this.scaleX = scaleX;
        this.scaleY = scaleY;
		this.font = font;
	}
}
