package com.solvalio.pdfx.state;

import com.solvalio.graphics.colorspace.PdfColorSpace;
import com.solvalio.pdf.objects.PdfObject;

import java.awt.geom.AffineTransform;

/**
 * The graphics state in force while a page's content is checked for PDF/X: the transforms, the
 * colour spaces, the transparency entries of the ExtGState and the text state.
 */
public class RenderState {
	public TextState textState = new TextState();
	/** User space to the page's default space */
	public AffineTransform ctm = new AffineTransform();
	/** The page's default space to the page as shown, y down */
	public AffineTransform pageTransform = new AffineTransform();
	public PdfColorSpace fillColorSpace;
	public PdfColorSpace strokeColorSpace;
	/** The ca entry */
	public double fillAlpha = 1;
	/** The CA entry */
	public double strokeAlpha = 1;
	/** The AIS entry */
	public boolean alphaIsShape = false;
	/** The SMask entry, null when not set */
	public PdfObject softMask;
	/** The TR or TR2 entry, null when not set */
	public PdfObject transferFunction;
	/** The name of the BM entry, null when not set */
	public String blendMode;

	public TextState getTextState() {
		return textState;
	}

	public AffineTransform getCtm() {
		return ctm;
	}

	public AffineTransform getPageTransform() {
		return pageTransform;
	}

	public PdfColorSpace getFillColorSpace() {
		return fillColorSpace;
	}

	public PdfColorSpace getStrokeColorSpace() {
		return strokeColorSpace;
	}

	public double getFillAlpha() {
		return fillAlpha;
	}

	public double getStrokeAlpha() {
		return strokeAlpha;
	}

	public boolean getAlphaIsShape() {
		return alphaIsShape;
	}

	public PdfObject getSoftMask() {
		return softMask;
	}

	public PdfObject getTransferFunction() {
		return transferFunction;
	}

	public String getBlendMode() {
		return blendMode;
	}
}
