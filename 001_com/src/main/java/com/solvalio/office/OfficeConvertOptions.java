package com.solvalio.office;

import com.solvalio.conversion.methods.ConversionMethod;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Options shared by the Word, Excel and PowerPoint converters: font embedding, the fallback font
 * for characters no font has, how many such characters are allowed, the fonts that replace others
 * and the format the converted document is saved in.
 */
public class OfficeConvertOptions {

	/**
	 * The format a converted document ends in. Converters render plain PDF; only that format is
	 * produced here, so no step after rendering is needed.
	 */
	public enum PDF_Format {
		PDF("PDF"); //$NON-NLS-1$

		private final String name;

		private PDF_Format(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		/**
		 * @return the conversion that brings a rendered document to this format; none for PDF,
		 *         which rendering produces.
		 */
		public ConversionMethod getNewInstance() {
			return null;
		}
	}

	/**
	 * One font replacement: the font that stands in, and whether it always does or only when the
	 * original is missing.
	 */
	public static class FontSubstitute {
		public final String substituteName;
		public final boolean always;

		public FontSubstitute(String substituteName, boolean always) {
			this.substituteName = substituteName;
			this.always = always;
		}
	}

	private boolean embedFonts = true;
	private String fallbackFontPath;
	private int maxUndefinedGlyphCountAllowed = -1;
	private Map<String, FontSubstitute> fontSubstitutes = new LinkedHashMap<String, FontSubstitute>();
	private PDF_Format pdfSaveFormat = PDF_Format.PDF;

	public boolean isEmbedFonts() {
		return embedFonts;
	}

	public void setEmbedFonts(boolean embedFonts) {
		this.embedFonts = embedFonts;
	}

	public String getFallbackFontPath() {
		return fallbackFontPath;
	}

	public void setFallbackFontPath(String fallbackFontPath) {
		this.fallbackFontPath = fallbackFontPath;
	}

	/**
	 * @return how many characters without a glyph a conversion allows before it fails; -1 for any
	 *         number.
	 */
	public int getMaxUndefinedGlyphCountAllowed() {
		return maxUndefinedGlyphCountAllowed;
	}

	public void setMaxUndefinedGlyphCountAllowed(int count) {
		this.maxUndefinedGlyphCountAllowed = count;
	}

	/**
	 * Replaces a font by another, always or only when the font is missing; a later call for the
	 * same font replaces the earlier one.
	 */
	public void setFontSubstitute(String fontName, String substituteName, boolean always) {
		fontSubstitutes.put(fontName, new FontSubstitute(substituteName, always));
	}

	public Map<String, FontSubstitute> getFontSubstitutes() {
		return fontSubstitutes;
	}

	public PDF_Format getPDFSaveFormat() {
		return pdfSaveFormat;
	}
}
