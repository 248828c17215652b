package com.solvalio.viewer.color;

/**
 * What the colour conversion dialog keeps between uses: the profile converted to and the file the
 * converted copy was written to.
 */
public class ColorConvertSettings {
	/** The profile selected when none is kept. */
	public static final String DEFAULT_PROFILE = "sRGB IEC61966-2.1"; //$NON-NLS-1$

	private String profileName;
	private String fileName;

	public String getProfileName() {
		return profileName;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
