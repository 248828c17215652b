package com.solvalio.graphics.icc;

import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;

/**
 * An ICC profile content is converted to: the profile, its colour space and the bytes a PDF
 * ICCBased colour space stream holds.
 */
public class ColorProfile {
	private final ICC_Profile profile;
	private ICC_ColorSpace colorSpace;

	public ColorProfile(ICC_Profile profile) {
		this.profile = profile;
	}

	public ICC_Profile getProfile() {
		return profile;
	}

	public synchronized ICC_ColorSpace getColorSpace() {
		if (colorSpace == null) {
			colorSpace = new ICC_ColorSpace(profile);
		}
		return colorSpace;
	}

	/**
	 * @return the number of colour components, the /N of the ICCBased stream
	 */
	public int getNumComponents() {
		return profile.getNumComponents();
	}

	/**
	 * @return the profile data for the stream of an ICCBased colour space
	 */
	public byte[] getData() {
		return profile.getData();
	}

	/**
	 * @return the java.awt.color.ColorSpace type, such as ColorSpace.TYPE_CMYK
	 */
	public int getType() {
		return getColorSpace().getType();
	}
}
