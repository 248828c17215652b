package com.solvalio.pdf;

import com.solvalio.sfntly.QSfntly;

import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A font file of this system (or one face of a collection) and the properties read from it:
 * its names, style and the embedding permissions of its OS/2 table.
 */
public class LocalFontInfo {

	/** OS/2 fsType: restricted licence embedding, the font may not be embedded. */
	private static final int FS_TYPE_RESTRICTED = 0x0002;
	/** OS/2 fsType: only the bitmaps of the font may be embedded. */
	private static final int FS_TYPE_BITMAP_ONLY = 0x0200;

	private static Set<String> javaFontNames;

	private String filePath;
	private int fontIndex = -1;
	private Object sfnt;
	private String fullName;
	private String familyName;
	private String psName;
	private boolean bold;
	private boolean italic;
	private boolean allowEmbed;
	private boolean embedBitmapOnly;

	public LocalFontInfo() {
	}

	/**
	 * @param fontIndex the face in a font collection, -1 for a single font file
	 */
	public LocalFontInfo(String filePath, int fontIndex) {
		this.filePath = filePath;
		this.fontIndex = fontIndex;
	}

	public void setSFNT(Object sfnt) {
		this.sfnt = sfnt;
	}

	/**
	 * The loaded font; it is read from the file when none is loaded yet or when reload is set.
	 */
	public Object getSFNT(boolean reload) throws PDFException {
		if (sfnt == null || reload) {
			if (filePath == null)
				return sfnt;
			try {
				sfnt = QSfntly.loadFont(filePath, Integer.valueOf(fontIndex), Boolean.FALSE);
			} catch (Exception e) {
				throw new PDFException("Could not load font file " + filePath + ": " + e.getMessage());
			}
		}
		return sfnt;
	}

	/**
	 * Reads the names, the style and the embedding permissions from the font, loading it from the
	 * file first when reload is set or no font is loaded.
	 */
	public void loadFontProperties(boolean reload) throws PDFException {
		Object font = getSFNT(reload);
		if (font == null)
			throw new PDFException("No font to read properties from.");
		try {
			fullName = QSfntly.getFullName(font, Boolean.TRUE);
			familyName = QSfntly.getFamilyName(font, Boolean.TRUE);
			psName = QSfntly.getPSName(font, Boolean.TRUE);
		} catch (Exception e) {
			throw new PDFException("Could not read font names: " + e.getMessage());
		}
		bold = QSfntly.isBold(font).booleanValue();
		italic = QSfntly.isItalic(font).booleanValue();
		int fsType = QSfntly.getEmbedFlags(font).intValue();
		allowEmbed = (fsType & FS_TYPE_RESTRICTED) == 0;
		embedBitmapOnly = (fsType & FS_TYPE_BITMAP_ONLY) != 0;
	}

	public boolean getAllowEmbed() {
		return allowEmbed;
	}

	public boolean getEmbedBitmapOnly() {
		return embedBitmapOnly;
	}

	public int getFontIndex() {
		return fontIndex;
	}

	/**
	 * True when Java lists the font's full name among the fonts it can create by name.
	 */
	public boolean getJavaSystemFont() {
		if (fullName == null)
			return false;
		synchronized (LocalFontInfo.class) {
			if (javaFontNames == null) {
				javaFontNames = new HashSet<String>();
				java.awt.Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
				for (java.awt.Font f : Arrays.asList(fonts))
					javaFontNames.add(f.getFontName().toLowerCase());
			}
		}
		return javaFontNames.contains(fullName.toLowerCase());
	}

	public boolean getBold() {
		return bold;
	}

	public boolean getItalic() {
		return italic;
	}

	public String getFullName() {
		return fullName;
	}

	public String getFamilyName() {
		return familyName;
	}

	public String getPSName() {
		return psName;
	}

	public String getFilePath() {
		return filePath;
	}
}
