package com.solvalio.pdf.font;

import com.solvalio.core.metrics.TextMapping;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.common.FontStyles;
import com.solvalio.pdf.content.TextState;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Named list of font sources searched by name, style and character coverage. Every search skips
 * local fonts whose file is not available.
 */
public abstract class FontList {
	protected String name;
	protected List<FontSource> fonts = new LinkedList<FontSource>();

	private long timeTotal = 0;
	private long timeA = 0;
	private long timeB = 0;
	private long timeC = 0;

	/**
	 * Get the name of the font list.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get a modifiable list of all the fonts in the font list.
	 */
	public List<FontSource> getFonts() {
		return fonts;
	}

	/**
	 * Only timeTotal is added to here, by findFont, in milliseconds since the last resetTimings.
	 */
	public String timingReport() {
		return String.format("%,d ms  (A: %,d ms, B: %,d ms, C: %,d ms)", timeTotal, timeA, timeB, timeC); //$NON-NLS-1$
	}

	public void resetTimings() {
		timeTotal = 0;
		timeA = 0;
		timeB = 0;
		timeC = 0;
	}

	/**
	 * Find all the fonts that support the specified character.
	 * 
	 * @param c - the character to find fonts for
	 */
	public List<FontSource> findByChar(Character c) {
		List<FontSource> result = new LinkedList<FontSource>();

		for (FontSource f : fonts) {
			if (f.isLocal() && !f.getLocalFile().isAvailable()) {
				continue;
			}
			if (f.getCharSet().contains(c.charValue())) {
				result.add(f);
			}
		}

		return result;
	}

	public List<FontSource> findByChars(Set<Character> chars) {
		List<FontSource> result = new LinkedList<FontSource>();

		for (FontSource f : fonts) {
			if (f.isLocal() && !f.getLocalFile().isAvailable()) {
				continue;
			}
			if (f.getCharSet().containsAll(chars)) {
				result.add(f);
			}
		}

		return result;
	}

	/**
	 * This method checks if the font name is contained in the
	 * list of font names. Additionally it matches subset names of the
	 * form ABCDEF+font_name.
	 */
	private boolean matchesName(Set<String> fNames, String fontName) {
		for (String name : fNames) {
			if (name.equals(fontName)) {
				return true;
			}
			// A subset name has a six-character tag and a '+', e.g. "ABCDEF+Arial" matches
			// "Arial". Only names in the set are stripped, not fontName.
			if (name.length() > 7) {
				if (name.charAt(6) == '+') {
					if (name.substring(7).equals(fontName)) {
						return true;
					}
				}
			}
		}
		
		return false;
	}

	/**
	 * This method checks if a font name is contained in the font names.
	 * 
	 * @param fontNames
	 * @param fontName
	 * @param styledName (fontName + style), may be null
	 */
	private boolean matchesAnyName(Set<String> fontNames, String fontName, String styledName) {
		if (matchesName(fontNames, fontName)) {
			return true;
		}
		
		// A null styledName means only the plain name is tried.
		if (styledName == null) {
			return false;
		}
		
		if (matchesName(fontNames, styledName)) {
			return true;
		}
		
		return false;
	}
	/**
	 * Find a font in this font list that matches the specified parameters
	 * 
	 * @param fontName
	 * @param bold
	 * @param italic
	 * @param chars  - the characters that need to be supported. One font must provide all the chars.
	 *  Null means no characters are checked.
	 * @param strict - true: both bold and italic must match, and the font must be able to map all the chars.
	 *                 false: either bold or italic must match; if nothing is found, the style is ignored.
	 * @return the matching font, or null
	 */
	public FontSource findFont(String fontName, boolean bold, boolean italic, Set<Character> chars, boolean strict) {
		// An empty list returns before timing starts, so these calls add nothing to timeTotal.
		if (fonts.size() == 0) {
			return null;
		}

		long tA = System.currentTimeMillis();
		try {
			// build font name with style
			String fontStyle = FontStyles.getStyle(bold, italic);
			String fontNameStyle = FontStyles.getStyledName(fontName, fontStyle);
			
			Iterator<FontSource> it = fonts.iterator();
	
			if (strict) {
				it = fonts.iterator();
				while (it.hasNext()) {
					FontSource f = it.next();
	
					if (f.isLocal() && !f.getLocalFile().isAvailable()) {
						continue;
					}
	
					// Check style, name, and then characters (slowest)
					if ((bold == f.isBold() && italic == f.isItalic()) && matchesAnyName(f.getFontNames(), fontName, fontNameStyle)) {
						if (chars == null) {
							return f;
						} else if (f.getCharSet().containsAll(chars)) {
							PdfFont docFont = f.getDocFont();
							if (docFont != null) {
								char[] text = new char[chars.size()];
								Iterator<Character> chIt = chars.iterator();
								int i = 0;
								while (chIt.hasNext()) {
									text[i++] = chIt.next();
								}
								try {
									// When a document font exists, the charset check is not
									// enough. The chars are mapped through the font, and the font
									// is skipped if any char is missing or unmapped. A mapping
									// exception is only logged, and the font is still returned.
									TextMapping state = docFont.getFontInfo().mapText(new TextState(), null, text);
									if (state.hasMissing()) {
										continue;
									}
									if (!state.isMapped()) {
										continue;
									}
								} catch (PDFException e) {
									Logger.log(e);
								}
							}
							return f;
						}
					}
				}
				
			} else {
				it = fonts.iterator();
				while (it.hasNext()) {
					FontSource f = it.next();
	
					if (f.isLocal() && !f.getLocalFile().isAvailable()) {
						continue;
					}
	
					// check if font name is available
					if ((bold == f.isBold() || italic == f.isItalic()) && matchesAnyName(f.getFontNames(), fontName, fontNameStyle)) {
						if ((chars != null) && !f.getCharSet().containsAll(chars)) {
							continue;
						}
	
						return f;
					}
				}
			}
	
			// Can't find, try without style
			if (!strict) {
				Iterator<FontSource> it2 = fonts.iterator();
				while (it2.hasNext()) {
					FontSource f2 = it2.next();
	
					if (f2.isLocal() && !f2.getLocalFile().isAvailable()) {
						continue;
					}
	
					// check if font name is available
					if (matchesAnyName(f2.getFontNames(), fontName, fontNameStyle)) {
						if ((chars != null) && !f2.getCharSet().containsAll(chars)) {
							continue;
						}
	
						return f2;
					}
				}
			}
	
			return null;
		} finally {
			long tB = System.currentTimeMillis();
			// Adds 1 ms per call, so a call that finishes within the same millisecond still
			// counts.
			this.timeTotal += (tB - tA + 1);
		}
	}
}
