package com.solvalio.pdf.font;

import com.solvalio.pdf.PDFException;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Extended from java.awt.Font to keep a custom affine transform.
 */
@SuppressWarnings("serial")
public class TransformedFont extends Font {
	private PdfFont fontInfo;

	private AffineTransform transform;

	/**
	 * Constructor
	 */
	public TransformedFont (PdfFont fd, float size) throws PDFException {
		// AWT takes an int size, so the fractional point size is set afterwards.
		super(fd.getFamilyName(), fd.getFlags(), (int)size);
		this.pointSize = size;
		fontInfo = fd;
		// Starts from the superclass transform, the identity for a font built without a transform
		// attribute.
		transform = super.getTransform();
	}
	
	/**
	 * Constructor with a given transform
	 */
	public TransformedFont (PdfFont fd, float size, AffineTransform at) throws PDFException {
		super(fd.getFamilyName(), fd.getFlags(), (int)size);
		this.pointSize = size;
		fontInfo = fd;
		// at may be null; getTransform then fills it in from the superclass on first use.
		transform = at;
	}
	
	/**
	 * Equal when font key, transform and size match.
	 */
	@Override
	public boolean equals (Object obj) {
		if (obj == null) {
			return false;
		}
		
		if (obj instanceof TransformedFont) {
			TransformedFont tf = (TransformedFont) obj;
			PdfFont f1 = getFontInfo();
			PdfFont f2 = tf.getFontInfo();
			try {			
				if (f1.getFontKey().equals(f2.getFontKey()) && getTransform().equals(tf.getTransform()) && getSize2D() == tf.getSize2D()) {
					return true;
				} else {
					return false;
				}
			} catch (PDFException e) {
				return false;
			}
		}
		
		return false;
	}
	
	@Override
	public int hashCode() {
		return getTransform().hashCode();
	}
	
	public PdfFont getFontInfo() {
		return fontInfo;
	}

	/**
	 *  Gets the affine transform for this font.
	 * if transform is null, it will be initiated by calling the super class
	 *  @see java.awt.Font#getTransform()
	 */
	@Override
	public AffineTransform getTransform() {
		if (transform == null) {
			transform = super.getTransform();
		}
		
		
		return transform;
	}

	/**
	 * Clones the transform instance 
	 * then concatenates the transform to the underlying transform
	 */
	@Override
	public Font deriveFont(AffineTransform transform) {
		if (transform == null)
			throw new IllegalArgumentException();
		try {
			AffineTransform clone = (AffineTransform) getTransform().clone();
			clone.concatenate(transform);
			return new TransformedFont(fontInfo, this.getSize2D(), clone);
		} catch(Exception e) {
			return null;
		}
	}
	
	public FontMetricsAdapter createMetrics() {
		return new FontMetricsAdapter(fontInfo, getSize2D(), getTransform(), (Font) this);
	}
	
		
	@Override
	public Rectangle2D getStringBounds (String text, FontRenderContext frc) {
		return createMetrics().getStringBounds(text, null);
	}

}
