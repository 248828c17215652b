package com.solvalio.editor.color.profiles;

import com.solvalio.color.icc.profiles.OutputProfile;
import com.solvalio.logging.Logger;
import com.solvalio.viewer.color.ColorConvertSettings;
import com.solvalio.viewer.color.VisualColorSpace;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The colour spaces the program offers for previewing and converting: sRGB and gray from the
 * Java runtime, and the CMYK printing profiles found on the class path (the output profiles, and
 * the coated CMYK profile the PDFBox jar carries).
 */
public class ColorProfiles {

	/** CMYK profiles read from the class path: display name, resource. */
	private static final String[][] CMYK_RESOURCES = {
			{ "ISO Coated v2 300% (basICColor)", "/org/apache/pdfbox/resources/icc/ISOcoated_v2_300_bas.icc" } }; //$NON-NLS-1$ //$NON-NLS-2$

	private static List<VisualColorSpace> spaces;

	private ColorProfiles() {
	}

	/**
	 * @return the colour spaces offered by default, at least one RGB and one gray space
	 */
	public static synchronized List<VisualColorSpace> defaultProfile() {
		if (spaces == null) {
			List<VisualColorSpace> found = new ArrayList<VisualColorSpace>();
			found.add(new VisualColorSpace(ColorConvertSettings.DEFAULT_PROFILE, ColorSpace.getInstance(ColorSpace.CS_sRGB)));
			found.add(new VisualColorSpace("Gray Gamma 1.0", ColorSpace.getInstance(ColorSpace.CS_GRAY))); //$NON-NLS-1$
			for (OutputProfile output : OutputProfile.getProfiles().values()) {
				found.add(new VisualColorSpace(output.name, new ICC_ColorSpace(output.profile)));
			}
			for (String[] resource : CMYK_RESOURCES) {
				try (InputStream in = ColorProfiles.class.getResourceAsStream(resource[1])) {
					if (in != null) {
						found.add(new VisualColorSpace(resource[0], new ICC_ColorSpace(ICC_Profile.getInstance(in))));
					}
				} catch (IOException | IllegalArgumentException e) {
					Logger.log(e);
				}
			}
			spaces = Collections.unmodifiableList(found);
		}
		return spaces;
	}
}
