package com.solvalio.pdf.fonts;

import com.solvalio.fonts.type3.CMap;
import com.solvalio.fonts.type3.CMapFactory;
import com.solvalio.fonts.type3.CMapSource;
import com.solvalio.fonts.type3.CharacterSet;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.logging.Logger;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Iterates over glyphs in a font and computes a mapping of character codes to
 * glyph indexes, together with the widths of the glyphs. Note that the
 * character code is NOT a Unicode character. It is an identifier defined by
 * the font. Unicode characters are used to connect the text to the
 * appropriate glyphs in the font.
 * <p/>
 * The collected widths can be turned into a PDF /W array.
 */
class GlyphMapBuilder {
	/**
	 * Class holds information about a character to glyph mapping
	 */
	private class GlyphEntry {
		public char unicode; // Unicode value of glyph
		public int glyphId; // True type glyph number
		public int code; // Character code - either a SingleByteCode or a CID
		public int width; // Width of glyph
	}

	/**
	 * This class holds character widths for a run of characters that follow
	 * each other
	 */
	public class CidRange {
		public int start; // Start character code
		public int end; // End character code
		public int width; // Character width for consecutive codes
	}

	// A list of all the glyphs in this font and their Unicode mapping
	private List<GlyphEntry> entries = new LinkedList<GlyphEntry>();

	private Class<?> fontClass; /* The TrueType font reader class */

	private Object fontObject; /* The actual TrueType font */

	private CidFont.CidSystemInfo systemInfo; /*
										 * Describes the mapping of CIDs to
										 * chars
										 */

	private Set<Character> subset; /* Characters in subset we should index */

	private int maxCid; /* The maximum CID we computed in this font. */

	private int numGlyphs; /*
							 * The number of different glyphs in the True Type
							 * font
							 */

	private CharacterSet charset; /*
								 * For Non-Type0 Compositefonts, the charset
								 * makes the Dual-byte to CID mapping
								 */

	private Map<Character, Integer> unicodeToGid;

	private int averageWidth;

	private int dominantWidth;

	public Map<Character, Integer> getUnicodeToGidMap() {
		return unicodeToGid;
	}

	/**
	 * Create a GlyphMapBuilder object using the specified font object. The font
	 * class must provide getUnitsPerEm(Object), getNumGlyphs(Object),
	 * getHWidths(Object, Integer, Integer) and getUnicodeCMapTable(Object),
	 * which are invoked reflectively with the font object.
	 * 
	 * @param fontClass
	 * @param fontObject
	 * @param systemInfo
	 * @param subset
	 * @param charsetName
	 * @param fontProgram
	 * @exception PDFException
	 * @exception IOException
	 * @exception NoSuchMethodException
	 * @exception InvocationTargetException
	 * @exception IllegalAccessException
	 */
	public GlyphMapBuilder(Class<?> fontClass, Object fontObject, CidFont.CidSystemInfo systemInfo, Set<Character> subset, String charsetName, FontProgram fontProgram)
			throws PDFException, IOException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		this.fontClass = fontClass;
		this.fontObject = fontObject;
		this.systemInfo = systemInfo;
		this.subset = subset;
		charset = CMapFactory.createCharacterSet(charsetName);
		load(fontProgram);
	}

	/**
	 * Create a GlyphMapBuilder object using the specified font object. The font
	 * class must provide getUnitsPerEm(Object), getNumGlyphs(Object),
	 * getHWidths(Object, Integer, Integer) and getUnicodeCMapTable(Object),
	 * which are invoked reflectively with the font object.
	 * 
	 * @param fontClass
	 * @param fontObject
	 * @param systemInfo
	 * @param subset
	 * @param path
	 * @param fontProgram
	 * @exception PDFException
	 * @exception IOException
	 * @exception NoSuchMethodException
	 * @exception InvocationTargetException
	 * @exception IllegalAccessException
	 */
	public GlyphMapBuilder(Class<?> fontClass, Object fontObject, CidFont.CidSystemInfo systemInfo, Set<Character> subset, CharacterSet path, FontProgram fontProgram) throws PDFException,
			IOException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		this.fontClass = fontClass;
		this.fontObject = fontObject;
		this.systemInfo = systemInfo;
		this.subset = subset;
		this.charset = path;
		load(fontProgram);
	}

	/**
	 * Load up and fill the entries array with all the glyphs in this font
	 * 
	 * @param fontProgram Optional parameter. Supplies a Unicode CMap that is
	 *            used to assign the character codes.
	 * @exception PDFException
	 * @exception IOException
	 * @exception NoSuchMethodException
	 * @exception InvocationTargetException
	 * @exception IllegalAccessException
	 */
	private void load(FontProgram fontProgram) throws PDFException, IOException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		/* Get the number of font units in 1 em */
		int unitsPerEm = ((Integer) fontClass.getMethod("getUnitsPerEm", Object.class).invoke(fontClass, fontObject)).intValue();

		/* Get the number of glyphs in the font */
		numGlyphs = ((Integer) fontClass.getMethod("getNumGlyphs", Object.class).invoke(fontClass, fontObject)).intValue();

		/* Get the hmtx table information - we want the glyph widths */
		@SuppressWarnings("unchecked")
		List<Integer> widths = (List<Integer>) fontClass.getMethod("getHWidths", Object.class, Integer.class, Integer.class).invoke(fontClass, fontObject,
				new Integer(unitsPerEm), new Integer(numGlyphs));

		/* Get the mapping from Unicode to Glyph Index for the current font */
		@SuppressWarnings("unchecked")
		Map<Character, Integer> unicodeCMapTable = (Map<Character, Integer>) fontClass.getMethod("getUnicodeCMapTable", Object.class).invoke(fontClass, fontObject);
		unicodeToGid = unicodeCMapTable;

		// Reverse the map. Note that the mapping is not unique. Multiple
		// unicode values can represent the same glyph.
		Map<Integer, Character> reverseUnicodeCMapTable = new HashMap<Integer, Character>();

		// Several Unicode values can share one glyph, but the reverse map keeps only the last key
		// visited for it, and HashMap iteration order is unspecified, so which character a shared
		// glyph is given is not fixed.
		for (Character c : unicodeCMapTable.keySet())
			reverseUnicodeCMapTable.put(unicodeCMapTable.get(c), c);

		// In the identity case unicPathlookup stays null; the lookup through it further down is
		// reached only when identityLookup is false.
		boolean identityLookup = false;
		CMap unicPathlookup = null;

		/* Step 1) Determine what the source is - indentity or specific */
		if (systemInfo.registry.equals("Adobe") && systemInfo.ordering.equals("Identity"))
			identityLookup = true;
		else
			unicPathlookup = CMapFactory.createCMap(systemInfo.registry, systemInfo.ordering);

		/* Get the Unicode source cmap */
		CMap unicodelookup = null;

		if (fontProgram != null) {
			unicodelookup = CMapSource.parse(fontProgram.getUnicodeSource()).toCMap();
		}

		// Shared fallback code for glyphs with no Unicode mapping or outside the subset. It is 0
		// unless a Unicode source CMap is given, in which case it becomes the .notdef code, so all
		// such glyphs share the .notdef code.
		char code = 0;

		/* Step 1.5) Handle the .notdef character first */
		GlyphEntry entry = new GlyphEntry();
		entry.code = 0;
		entry.glyphId = 0;
		entry.unicode = '\uFFFD';
		// widths must hold at least one element for glyph 0, otherwise this throws.
		entry.width = widths.get(0).intValue();
		entries.add(entry); // Add an entry for the notdef char

		if (unicodelookup != null) {
			// Only the first code returned for U+FFFD is used; an empty result would throw here.
			char[] chars = unicodelookup.lookup('\uFFFD', false);

			entry.code = chars[0];
			code = chars[0];
		}

		/* Loop through all the glyphs in the font and do the mapping */
		for (int ch = 0; ch < numGlyphs; ++ch) {
			/* Store the width of the glyph */
			entry = new GlyphEntry();

			entry.glyphId = ch;
			entry.width = widths.get(ch).intValue();

			// Check to see if it is a Glyph Index value in the Index to
			// Unicode mapping table
			if (!unicodeCMapTable.containsValue(new Integer(ch))) {
				entry.unicode = '\uFFFD';
				entry.code = code;
				entries.add(entry);
			} else {
				entry.unicode = reverseUnicodeCMapTable.get(ch).charValue();

				/* For truetype fonts - we need to subset. */
				if (subset != null) {
					// A glyph outside the subset still gets an entry under the shared fallback
					// code, so its width still reaches the width table under that code.
					if (!subset.contains(new Character(entry.unicode))) /*
																		 * If
																		 * this
																		 * glyph
																		 * exists
																		 * in
																		 * true
																		 * type
																		 * font
																		 * - but
																		 * its
																		 * not
																		 * required
																		 * by
																		 * pdf
																		 * document
																		 */
					{
						entry.code = code;
						entries.add(entry);

						continue;
					}
				}

				// With an identity CMap the code is the glyph index, or the first code from the
				// Unicode source CMap when one is given. maxCid grows only on this path and the
				// registry path below.
				if (identityLookup) // If we are using an identity
				// CMap,
				{
					if (unicodelookup != null) {
						char[] cids = unicodelookup.lookup(entry.unicode, false);

						entry.code = cids[0];
					} else
						entry.code = ch; // We can just map the glyph index
					// directly to a character code
					if (entry.code > maxCid)
						maxCid = entry.code;

					entries.add(entry);

					continue;
				}

				// Candidates come from the registry/ordering CMap; only those the charset
				// recognises are kept. A null result leaves the glyph without any entry.
				char[] cids = unicPathlookup.lookup(entry.unicode, true); // Obtain
																			// a
																			// list
																			// of
																			// candidates

				if (cids != null) /* See if we have a valid mapping */
				{
					// Search through the list of candidates, testing to see
					// if
					// any
					// are within the target character range
					List<Character> cidchars = new LinkedList<Character>();

					for (int i = 0; i < cids.length; ++i) // For every
															// CID in the
															// font
					{
						if (charset.getEntry(cids[i]) != null) // it is a valid
																// character
						{
							cidchars.add(new Character(cids[i]));
						}
					}

					// If there were multiple entries, print out a summary
					// statement
					if (cidchars.size() > 1 && Logger.isDebug())
						System.out.printf("  U+%04X -> %d CIDs   [%s]\n", (int) entry.unicode, cidchars.size(), charset.getName());

					Iterator<Character> it = cidchars.iterator();

					// Now that we have a list of candidates, fake the creation
					// of
					// the character map
					while (it.hasNext()) {
						GlyphEntry cidEntry = new GlyphEntry();
						cidEntry.unicode = entry.unicode;
						cidEntry.glyphId = entry.glyphId;
						cidEntry.width = entry.width;
						cidEntry.code = it.next().charValue();

						if (cidEntry.code > maxCid)
							maxCid = cidEntry.code;

						entries.add(cidEntry);
					}
				}
			}
		}
	}

	/**
	 * Returns the maximum CID that we assigned.
	 * 
	 * @return The max CID in use by this font
	 */
	public int getMaxCid() {
		return maxCid;
	}

	/**
	 * Return the codes for all chars
	 * 
	 * @return all GlyphEntry codes in a set
	 */
	public Set<Integer> getCodes() {
		// Duplicate codes collapse, so the set can be smaller than the number of entries.
		Set<Integer> result = new HashSet<Integer>();

		for (Iterator<GlyphEntry> it = entries.iterator(); it.hasNext();) {
			GlyphEntry entry = it.next();

			result.add(new Integer(entry.code));
		}

		return result;
	}

	/**
	 * Return a mapping of char codes to glyphIds for all glyph entries
	 * 
	 * @return a map of codes to glyph ids
	 */
	public SortedMap<Integer, Integer> getCodeToGidMap() {
		// When entries share a code, the glyph of the entry added last is kept.
		SortedMap<Integer, Integer> result = new TreeMap<Integer, Integer>();

		for (Iterator<GlyphEntry> it = entries.iterator(); it.hasNext();) {
			GlyphEntry entry = it.next();
			result.put(new Integer(entry.code), new Integer(entry.glyphId));
		}

		return result;
	}

	public int getAverageWidth() {
		return averageWidth;
	}

	public int getDominantWidth() {
		return dominantWidth;
	}

	/**
	 * Build the PDF /W array from the font that was loaded
	 * 
	 * @return the pdf /W array built from the font that was loaded
	 */
	public PdfArray buildWidthArray() {
		// Entries sharing a code overwrite each other's width here, so for the shared fallback
		// code the last such glyph's width stands.
		SortedMap<Integer, Integer> widthTable = new TreeMap<Integer, Integer>();

		/* Step 1) Build a sorted list of character widths indexed by CID */
		for (Iterator<GlyphEntry> it = entries.iterator(); it.hasNext();) {
			GlyphEntry element = it.next();

			widthTable.put(new Integer(element.code), new Integer(element.width));
		}

		/* Step 1.5) Compute the average width */
		long tot = 0;
		int nzgi = 0;

		// -1 means no code had a positive width.
		averageWidth = -1;

		/* Step 2) Convert to a sorted list of character ranges with widths */
		List<WidthRun> widthsWithRanges = new LinkedList<WidthRun>();

		for (Iterator<Integer> it = widthTable.keySet().iterator(); it.hasNext();) {
			int cid = it.next().intValue();
			int width = widthTable.get(new Integer(cid)).intValue();

			WidthRun wrun = new WidthRun();

			wrun.start = cid;
			wrun.end = cid;
			wrun.width = width;

			widthsWithRanges.add(wrun);

			if (width > 0) {
				tot += width;
				++nzgi;
			}
		}

		// Integer division truncates. Example: widths 500, 0 and 601 give tot 1101 and nzgi 2, so
		// the average is 550.
		if (nzgi > 0)
			averageWidth = (int) (tot / nzgi);

		/* Step 2.5) Find the most popular glyph width in the font program */
		int most = -1, high = -1;
		Map<Integer, Integer> counts = new HashMap<Integer, Integer>();

		for (Iterator<WidthRun> it = widthsWithRanges.iterator(); it.hasNext();) {
			WidthRun run = it.next();

			Integer key = new Integer(run.width);
			// Every run here covers a single code, so a count is the number of codes with that
			// width.
			int count = counts.containsKey(key) ? ((Integer) counts.get(key)).intValue() + 1 : 1;

			counts.put(key, new Integer(count));

			// Zero widths never become dominant. On a tie, the width that first reached the top
			// count is kept.
			if (count > high && key.intValue() != 0) {
				high = count;
				most = key.intValue();
			}
		}

		dominantWidth = -1;

		// A width counts as dominant only if at least 4 codes use it; otherwise dominantWidth
		// stays -1.
		if (high > 3)
			dominantWidth = most;

		/* Step 3) Merge the ranges where possible */
		WidthRun tor = null;
		List<WidthRun> finalList = new LinkedList<WidthRun>();

		for (Iterator<WidthRun> it = widthsWithRanges.iterator(); it.hasNext();) {
			WidthRun wrun = it.next();

			// widthTable keys are sorted and unique, so runs arrive in ascending code order.
			// Example: codes 10, 11, 12 with width 500 merge into one run 10..12.
			if (tor == null) // If we dont have an existing tor
			{
				// Just remember the wrun so we can get its start
				tor = wrun;
			}
			// See if the new wrun is the range immediately after our
			// existing tor's range. In addition, the widths must be the same
			// to
			// merge them.
			else if (wrun.start == tor.end + 1 && wrun.width == tor.width) {
				// Each incoming run covers one code, so start equals end here.
				tor.end = wrun.start; // Merge the two ranges
			} else {
				finalList.add(tor);
				tor = wrun;
			}
		}

		// If there is an existing tor that hasn't been added to the list yet
		// add it now
		if (tor != null) {
			finalList.add(tor);
			tor = null;
		}

		/*
		 * Step 4) Finally, build a PdfArray that looks like this: [ A [B1 B2 B3
		 * B4] C D ]
		 */
		PdfArray result = new PdfArray();
		PdfArray ba = null;
		int start = 0;

		for (Iterator<WidthRun> it = finalList.iterator(); it.hasNext();) {
			WidthRun wrun = it.next();
			boolean widthAddedToRange = false;

			// If we have something in the bracketed array, see if this next
			// CID
			// is part of a run
			if (ba != null) {
				// Is the current character's range exactly 1 character and is
				// it immediately after the last one added to the bracketed
				// group?
				if (wrun.start == wrun.end && wrun.start == start + ba.size()) {
					ba.add(new PdfNumber(wrun.width));
					widthAddedToRange = true;
				} else {
					// No? Finish off this bracketed group
					result.add(new PdfNumber(start));
					result.add(ba);
					ba = null;
				}
			}

			// A run that closed the previous bracket has not been written yet, so it is handled
			// here.
			if (!widthAddedToRange) {
				// If it is a range of length 1, initialize a new
				// bracketed array with the one element to start a new run
				if (wrun.start == wrun.end) {
					start = wrun.start;
					ba = new PdfArray();
					ba.add(new PdfNumber(wrun.width));
				} else {
					// If there are multiple codes in the range, use the
					// run
					// format and add the range to the result
					result.add(new PdfNumber(wrun.start));
					result.add(new PdfNumber(wrun.end));
					result.add(new PdfNumber(wrun.width));
				}
			}
		}

		// Finish off the bracketed array, if necessary, and add it to the
		// result
		// array
		if (ba != null) {
			result.add(new PdfNumber(start));
			result.add(ba);
		}

		return result;
	}
}
