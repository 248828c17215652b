package com.solvalio.ab.c;

import com.solvalio.pdfPreflight.profiles.Profile;
import com.solvalio.preflight.rules.AbstractRule;

import java.util.ArrayList;
import java.util.List;

/**
 * A conversion profile of the preflight list with the choices of the PDF/A settings: what is done
 * with annotations the standard does not allow, with transparency and with embedded files, and
 * which fonts replace others. The preflight engine's conversion runs the profile's
 * rules with its own options; the choices are kept with the profile.
 */
public abstract class PdfAConversionProfile extends Profile implements PreflightConversionProfile {

	private int unsupportedAnnots;
	private int transparency;
	private int embeddedFiles;
	private final List<String[]> fontReplacements = new ArrayList<String[]>();
	private final List<Boolean> fontReplacementsAlways = new ArrayList<Boolean>();

	/**
	 * @param engineProfile the engine's profile whose name, rules and conversion options this one
	 *            takes
	 */
	protected PdfAConversionProfile(Profile engineProfile) {
		super(engineProfile.getName(), engineProfile.getRules().toArray(new AbstractRule[0]), engineProfile.getConversionOptions());
	}

	public void setUnsupportedAnnots(int unsupportedAnnots) {
		this.unsupportedAnnots = unsupportedAnnots;
	}

	public void setTransparency(int transparency) {
		this.transparency = transparency;
	}

	public void setEmbeddedFiles(int embeddedFiles) {
		this.embeddedFiles = embeddedFiles;
	}

	/**
	 * @param always true to replace the font even where it is present
	 */
	public void addFontReplacement(String fontName, String replacement, boolean always) {
		fontReplacements.add(new String[] { fontName, replacement });
		fontReplacementsAlways.add(Boolean.valueOf(always));
	}

	@Override
	public String toString() {
		return getName();
	}
}
