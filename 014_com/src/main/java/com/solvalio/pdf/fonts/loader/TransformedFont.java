/*
 * A Font tied to a FontEncoder and an explicit affine transform. Two fonts are equal when their
 * encoding, transform and fractional size match, and the hash uses the transform alone, so equal
 * fonts hash alike. deriveFont(AffineTransform) concatenates onto the current transform. String
 * bounds come from GlyphMetrics built from the encoder, size and transform.
 */
package com.solvalio.pdf.fonts.loader;

import com.solvalio.pdf.PDFException;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class TransformedFont extends Font {
	
	private FontEncoder fontInfo;
	private AffineTransform transform;

	public TransformedFont(FontEncoder fontInfo, float size) throws PDFException {
		super(fontInfo.getFontName(), fontInfo.getStyleFlags(), (int) size);
		// Restores the fractional size that the int constructor argument drops.
		this.pointSize = size;
		
		this.fontInfo = fontInfo;
		transform = super.getTransform();
	}

	public TransformedFont(FontEncoder fontInfo, float size, AffineTransform affineTransform) throws PDFException {
		super(fontInfo.getFontName(), fontInfo.getStyleFlags(), (int) size);
		this.pointSize = size;
		
		this.fontInfo = fontInfo;
		this.transform = affineTransform;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		} else if (obj instanceof TransformedFont) {
			TransformedFont tf = (TransformedFont) obj;
			FontEncoder fi1 = getFontInfo();
			FontEncoder fi2 = tf.getFontInfo();
			try {
				if (fi1.getEncoding().equals(fi2.getEncoding()) &&
					getTransform().equals(tf.getTransform()) &&
					getSize2D() == tf.getSize2D()) {
					return true;
				}
			} catch (PDFException e) {
				// A failure reading either encoding counts as not equal.
				return false;
			}
			return false;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return getTransform().hashCode();
	}
	
	public FontEncoder getFontInfo() {
		return fontInfo;
	}
	
	@Override
	public AffineTransform getTransform() {
		// Falls back to the superclass transform when none was given.
		if (transform == null)
			transform = super.getTransform();
		
		return transform;
	}
	
	@Override
	public Font deriveFont(AffineTransform trans) {
		if (trans == null)
			throw new IllegalArgumentException();
		
		try {
			// Cloned so that concatenating leaves this font's transform unchanged.
			AffineTransform newTrans = (AffineTransform) getTransform().clone();
			newTrans.concatenate(trans);
			return new TransformedFont(fontInfo, getSize2D(), newTrans);
		} catch (Exception e) {
		}
		return null;
	}
	
	public GlyphMetrics getGlyphMetrics() {
		return new GlyphMetrics(fontInfo, getSize2D(), getTransform(), this);
	}

	@Override
	public Rectangle2D getStringBounds(String text, FontRenderContext frc) {
		// The render context is ignored; the bounds come only from the glyph metrics.
		return getGlyphMetrics().getStringBounds(text, null);
	}
}
