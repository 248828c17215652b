package com.solvalio.preflight.profiles;

import com.solvalio.preflight.profile.PreflightProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * A profile the preflight dialog offers: the standards of the preflight engine, PDF/A first, then
 * PDF/UA and PDF/X.
 */
public interface ConversionProfile extends PreflightProfile {

	/**
	 * @return a new instance of every profile, in the order the dialog lists them.
	 */
	static List<Object> getProfiles() {
		List<Object> profiles = new ArrayList<Object>();
		profiles.add(new StandardProfile(new PDFA1A()));
		profiles.add(new PdfA1bProfile());
		profiles.add(new PdfA2bProfile());
		profiles.add(new PdfA2uProfile());
		profiles.add(new PdfA3bProfile());
		profiles.add(new PdfA3uProfile());
		profiles.add(new StandardProfile(new PDFA3BZugferd()));
		profiles.add(new StandardProfile(new PDFUA()));
		profiles.add(new PdfXOneProfile());
		profiles.add(new StandardProfile(new PDFX1A2003()));
		profiles.add(new PdfXTwoProfile());
		profiles.add(new StandardProfile(new PDFX32003()));
		profiles.add(new StandardProfile(new PDFX4()));
		profiles.add(new StandardProfile(new PDFX4P()));
		profiles.add(new StandardProfile(new PDFX5G()));
		profiles.add(new StandardProfile(new PDFX5GP()));
		return profiles;
	}
}
