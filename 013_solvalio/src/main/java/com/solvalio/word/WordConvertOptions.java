/*
 * Holds two conversion settings: whether fonts are embedded, which is true by default, and a
 * fallback font path, which stays null until set.
 */
package com.solvalio.word;

public class WordConvertOptions {
	private boolean embedFonts = true;
	private String fallbackFontPath = null;

	public boolean getEmbedFonts() {
		return embedFonts;
	}
	
	public void setEmbedFonts(boolean embedFonts) {
		this.embedFonts =  embedFonts;
	}
	
	public String getFallbackFontPath() {
		return fallbackFontPath;
	}
	
	public void setFallbackFontPath(String fallbackFontPath) {
		this.fallbackFontPath =  fallbackFontPath;
	}
}
