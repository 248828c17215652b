/*
 * Holds a named font's resource path and AWT fallback, and builds a BaseFont from them on request.
 * The first createFont call tries to load the bundled font file; later calls do not retry it. A
 * parsed file yields an OutlineFont, and otherwise the AWT font is resized into an AwtFont.
 * Synchronising createFont guards that one-time load.
 */
package com.solvalio.pdfViewer.font;

import com.solvalio.graphics.font.FontDescriptor;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.util.FontFileParser;
import com.solvalio.pdfViewer.font.embedded.EmbeddedFont;
import com.solvalio.pdfViewer.font.encoding.FontEncoding;
import com.solvalio.logging.Logger;

import java.awt.Font;
import java.io.InputStream;

public class FontHolder {

	private String name;
	private String resourcePath;
	private EmbeddedFont loadedFont;
	/**
	 * Set before the first load so a failed load is not repeated.
	 */
	private boolean loadAttempted;
	/**
	 * True until setFont replaces the constructor's font.
	 */
	private boolean usingDefaultFont;
	private Font font;
	private FontDescriptor metrics;

	public FontHolder(String name, String resourcePath, Font font, FontDescriptor metrics) {
		this.name = name;
		this.resourcePath = resourcePath;
		this.font = font;
		this.usingDefaultFont = true;
		this.loadAttempted = false;
		this.metrics = metrics;
	}
	
	public void setFont(Font font) {
		this.font = font;
		this.usingDefaultFont = false;
	}

	public Font getFont() {
		return font;
	}

	public String getName() {
		return name;
	}

	public boolean isUsingDefaultFont() {
		return usingDefaultFont;
	}

	public synchronized BaseFont createFont(String fontID, float scale, FontEncoding customEncoding, FontDescriptor metrics) {
		if (loadedFont == null && !loadAttempted) {
			loadAttempted = true;
			loadedFont = loadFontFile(resourcePath);
		}

		if (loadedFont != null) {
			// Without a custom encoding, fall back to the font's built-in encoding
			if (customEncoding == null) {
				customEncoding = createParent();
			}

			return new OutlineFont(loadedFont, scale, fontID, customEncoding, metrics);
		}

		// This fallback uses the holder's own descriptor; the metrics argument only reaches
		// OutlineFont.
		return new AwtFont(font.deriveFont(scale), fontID, customEncoding, this.metrics);
	}

	/**
	 * Yields null when the built-in encoding cannot be read.
	 */
	private FontEncoding createParent() {
		try {
			return loadedFont.getBuiltInEncoding();
		} catch (PDFException e) {
			return null;
		}
	}

	/**
	 * A missing resource or any error while parsing gives null; the stream is closed even on
	 * failure, and only the first font in the file is used.
	 */
	private EmbeddedFont loadFontFile(String resourcePath2) {
		try {
			InputStream fontDataStream = getClass().getResourceAsStream(resourcePath2);

			if (fontDataStream == null) {
				return null;
			}
			FontFileParser parser = new FontFileParser();
			try {
				parser.parse(fontDataStream);
			} finally {
				fontDataStream.close();
			}
			return new EmbeddedFont(parser.getFontData(0));
		} catch (Throwable t) {
			if (Logger.isDebug()) {
				System.out.println("Error loading " + resourcePath2);
				System.out.println(FontHolder.this.getClass());
				t.printStackTrace();
			}
			return null;
		}
	}
}
