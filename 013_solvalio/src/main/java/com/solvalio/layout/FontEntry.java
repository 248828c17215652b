/*
 * A mutable record linking an AWT Font to its FontSpec metrics, a name and local font info.
 * FontFallbackVisitor reads it from text attributes and uses getName() to look up font resources.
 */
package com.solvalio.layout;

import com.solvalio.pdf.LocalFontInfo;
import com.solvalio.text.FontSpec;

import java.awt.Font;

public class FontEntry {
	private Font font = null;
	private FontSpec metrics = null;
	private String name;
	private LocalFontInfo localInfo = null;
	
	public FontEntry() {
		
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public Font getFont() {
		return font;
	}

	public void setMetrics(FontSpec metrics) {
		this.metrics = metrics;
	}

	public FontSpec getMetrics() {
		return metrics;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setLocalInfo(LocalFontInfo inLocaleInfo) {
		localInfo = inLocaleInfo;
	}

	public LocalFontInfo getLocalInfo() {
		return localInfo;
	}
	
	/**
	 * Requires setMetrics() first; with metrics still null this throws NullPointerException.
	 */
	public String getFontFamily(){
		return metrics.getKey();
	}

}
