package com.solvalio.font;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.util.StreamUtils;
import com.solvalio.render.font.cmap.GlyphMap;
import com.solvalio.render.font.truetype.FontProgram;

import java.awt.Font;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * This class knows how to load TrueType fonts from a resource and, when they
 * cannot be loaded, will use an AWT font instead.
 */

public class FontFactory {

	/** the font name used to look up the font */
	private String name;
	/** the font resource path */
	private String resourcePath;
	/** the font program or null if it cannot be used */
	private FontProgram fontProgram;
	/** the fallback font awt font */
	private Font font;
	/** true once loading the font from the resourcePath was attempted */
	private boolean loadAttempted;
	/** true if using the default fallback font */
	private boolean usingDefault;
	/** the fallback font source */
	private FontFallback fallback;

	/**
	 * Creates the FontFactory by providing the name of the font, a font
	 * resource path and a font, the latter being used if we are unable to
	 * load the font from the resource path
	 * 
	 * @param name the name of this TrueType font
	 * @param resourcePath the path to the font resource
	 * @param font the fallback font in case we cannot load the resource
	 * @param fallback the fallback source for this font
	 */
	public FontFactory(String name, String resourcePath, Font font, FontFallback fallback) {
		this.name = name;
		this.resourcePath = resourcePath;
		this.font = font;
		usingDefault = true;
		loadAttempted = false;
		this.fallback = fallback;
	}

	/**
	 * Specifies the font that we should fall back to in case we cannot load the
	 * font resource.
	 * 
	 * @param font the new fallback font
	 */
	public void setFont(Font font) {
		this.font = font;
		usingDefault = false;
	}
	
	/**
	 * Returns the fallback font.
	 * @return the fallback font
	 */
	public Font getFont() {
		return font;
	}

	/**
	 * Gets the name of the font that this font factory is able to
	 * provide
	 * 
	 * @return The font name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Returns true if this FontFactory is using the default font
	 * 
	 * @return true if using the default font
	 */
	public boolean isUsingDefault() {
		return usingDefault;
	}

	/**
	 * Creates the font given the char table, font size and the mapping
	 * to go from char codes to glyph ids. If no mapping is provided and the
	 * font program was loaded, the font program's own mapping is used.
	 * 
	 * @param ccTable The char code to unicode translation
	 * @param size The font size of the font
	 * @param cmap The mapping that maps char codes to glyph indexes
	 */
	public synchronized FontBase createFont(String ccTable, float size, GlyphMap cmap,
			FontFallback fallback) {

		if (fontProgram == null && !loadAttempted) {
			loadAttempted = true;
			fontProgram = loadFontProgram(resourcePath);
		}

		if (fontProgram != null) {
			if (cmap == null) {
				cmap = loadBaseFont();
			}
			return new TrueTypeFont(fontProgram, size, ccTable, cmap, fallback);
		} else {
			return new AwtFont(font.deriveFont(size), ccTable, cmap, this.fallback);
		}
	}
	
	private GlyphMap loadBaseFont() {
		try {
			return fontProgram.getGlyphMap();
		} catch (PDFException e) {
			return null;
		}
	}

	/**
	 * Loads the font program from the given resource path
	 * 
	 * @param resourcePath the path to the font resource
	 * @return the font program or null on failure
	 */
	private FontProgram loadFontProgram(String resourcePath) {
		try {
			InputStream is = getClass().getResourceAsStream(resourcePath);
			if (is == null) 
				return null;
			byte[] data = StreamUtils.readAll(is);			
			return new FontProgram(
					ByteBuffer.wrap(data));
		} catch (Throwable t) {
			if (Logger.isVerbose()) {
				System.out.println("Error loading " + resourcePath);
				System.out.println(getClass());
				t.printStackTrace();
			}
			return null;
		}
	}
}
