package com.solvalio.preflight.profiles;

import com.solvalio.preflight.profile.PreflightProfile;

/**
 * What the editor can do with a profile besides verifying against it.
 */
public class ProfileSupport {

	private ProfileSupport() {
	}

	/**
	 * @return true when the editor converts documents to the profile's standard: PDF/A-1b, 2b,
	 *         2u, 3b, 3u, PDF/X-1a:2001 and PDF/X-3:2002.
	 */
	public static boolean isConvertible(PreflightProfile profile) {
		return profile instanceof PdfA1bProfile || profile instanceof PdfA2bProfile || profile instanceof PdfA2uProfile
				|| profile instanceof PdfA3bProfile || profile instanceof PdfA3uProfile || profile instanceof PdfXOneProfile
				|| profile instanceof PdfXTwoProfile;
	}
}
