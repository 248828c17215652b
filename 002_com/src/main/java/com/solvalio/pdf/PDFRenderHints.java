package com.solvalio.pdf;

import java.awt.Font;
import java.awt.RenderingHints;

/**
 * Settings that apply to every page rendered in the application: the Java2D hints, whether
 * comments are drawn, smooth image reduction, thin line enhancement and signature marks.
 */
public class PDFRenderHints {
	private static boolean renderComments = true;
	private static boolean imageSmoothReduction = false;
	private static boolean enhanceThinLines = false;
	private static boolean renderSignatureVerification = true;

	/**
	 * The hints set on every graphics a page is drawn to: anti-aliased shapes and text at quality
	 * settings. Images are interpolated bicubically while smooth reduction is on, else
	 * bilinearly. With thin line enhancement, strokes are normalized so hairlines keep a full
	 * pixel instead of fading out.
	 */
	public static RenderingHints getRenderingHints() {
		RenderingHints hints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		hints.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		hints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		hints.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		hints.put(RenderingHints.KEY_INTERPOLATION, imageSmoothReduction ? RenderingHints.VALUE_INTERPOLATION_BICUBIC
				: RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		hints.put(RenderingHints.KEY_STROKE_CONTROL, enhanceThinLines ? RenderingHints.VALUE_STROKE_NORMALIZE
				: RenderingHints.VALUE_STROKE_PURE);
		return hints;
	}

	public static boolean isRenderComments() {
		return renderComments;
	}

	public static void setRenderComments(boolean render) {
		renderComments = render;
	}

	public static boolean getImageSmoothReduction() {
		return imageSmoothReduction;
	}

	public static void setImageSmoothReduction(boolean smooth) {
		imageSmoothReduction = smooth;
	}

	public static boolean isEnhanceThinLines() {
		return enhanceThinLines;
	}

	public static void setEnhanceThinLines(boolean enhance) {
		enhanceThinLines = enhance;
	}

	/**
	 * Whether signature fields show the result of verifying their signature.
	 */
	public static boolean renderSignatureVerify() {
		return renderSignatureVerification;
	}

	public static void setRenderSignatureVerification(boolean render) {
		renderSignatureVerification = render;
	}

	/**
	 * The font drawn in place of a font the document names but does not embed. No substitutes
	 * are set up here, so the viewer's own font matching decides (null).
	 */
	public static Font getSubstitutefont(String fontName) {
		return null;
	}
}
