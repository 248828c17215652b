package com.solvalio.pdfWeb;

/**
 * Options that control the conversion of PDF pages to SVG.
 */
public class SVGOptions {
	/**
	 * How the fonts of the document are carried into the SVG.
	 */
	public enum FontPlan {
		NoFonts, EmbedSubset
	}

	/**
	 * The format of embedded fonts.
	 */
	public enum FontFormat {
		SVG, TrueType, WOFF1
	}

	private boolean pageBorder = false;
	private boolean jpegCompression = false;
	private double jpegQuality = 0.75;
	private boolean renderSignatureVerification = false;
	private boolean enforceExtractPermission = false;
	private boolean displayAnnotations = true;
	private boolean displayFields = true;
	private FontPlan fontPlan = FontPlan.EmbedSubset;
	private FontFormat fontFormat = FontFormat.WOFF1;

	/**
	 * @param pageBorder
	 *            true to draw a 1pt border around each page.
	 */
	public void setPageBorder(boolean pageBorder) {
		this.pageBorder = pageBorder;
	}

	public boolean getPageBorder() {
		return pageBorder;
	}

	/**
	 * @param jpegCompression
	 *            true to store opaque images as JPEG rather than PNG.
	 */
	public void setJPEGCompression(boolean jpegCompression) {
		this.jpegCompression = jpegCompression;
	}

	public boolean getJPEGCompression() {
		return jpegCompression;
	}

	/**
	 * @param jpegQuality
	 *            the JPEG quality, from 0 to 1.
	 */
	public void setJPEGQuality(double jpegQuality) {
		this.jpegQuality = jpegQuality;
	}

	public double getJPEGQuality() {
		return jpegQuality;
	}

	public void setRenderSignatureVerification(boolean renderSignatureVerification) {
		this.renderSignatureVerification = renderSignatureVerification;
	}

	/**
	 * @param enforceExtractPermission
	 *            true to refuse the conversion of documents that do not grant extraction permission.
	 */
	public void setEnforceExtractPermission(boolean enforceExtractPermission) {
		this.enforceExtractPermission = enforceExtractPermission;
	}

	public boolean isEnforceExtractPermission() {
		return enforceExtractPermission;
	}

	public boolean getDisplayAnnotations() {
		return displayAnnotations;
	}

	public boolean getDisplayFields() {
		return displayFields;
	}

	public FontPlan getFontPlan() {
		return fontPlan;
	}

	public FontFormat getFontFormat() {
		return fontFormat;
	}

	/**
	 * @return the value of a named extra option; no extra option is set, so this is an empty string.
	 */
	public String getExtraOption(String name) {
		return ""; //$NON-NLS-1$
	}
}
