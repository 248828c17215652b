package com.solvalio.pdfViewer.render;

import java.awt.Color;
import java.awt.color.ColorSpace;
import java.awt.image.ColorConvertOp;

/**
 * How the bean's page views draw the pages: plainly (the default state), or for an output
 * preview, a comparison or a side-by-side view (the subclasses). A state may carry an output
 * profile: the colour space the pages are proofed in, whether overprint is simulated, and the
 * paper colour of the profile.
 */
public class RenderState {

	private ColorSpace outputSpace;
	private boolean overPrint;
	private Color profilePageColor;
	private ColorConvertOp proofOp;

	/**
	 * @return the state the pages are drawn in when no preview or comparison runs
	 */
	public static RenderState createDefault() {
		return new RenderState();
	}

	/**
	 * Sets the output profile; it takes effect with {@link #applyProfile()}.
	 */
	public void setOutputProfile(ColorSpace colorSpace, boolean overPrint, Color profilePageColor) {
		this.outputSpace = colorSpace;
		this.overPrint = overPrint;
		this.profilePageColor = profilePageColor;
	}

	/**
	 * Builds the conversion from the screen's colours to the output space that proofs the pages;
	 * the default space (sRGB) or no space proofs nothing.
	 * 
	 * @throws IllegalArgumentException if the output space cannot be converted to
	 */
	public void applyProfile() {
		ColorSpace srgb = ColorSpace.getInstance(ColorSpace.CS_sRGB);
		if (outputSpace == null || outputSpace == srgb) {
			proofOp = null;
		} else {
			proofOp = new ColorConvertOp(srgb, outputSpace, null);
		}
	}
}
