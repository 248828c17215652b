/*
 * Finds font lists and font sources by name, style and character coverage across two tiers: a
 * static shared tier that is filled once per process, and a per-registry local tier built from the
 * registry's FontProvider. Lookups that need local fonts call loadLocalFonts first, which loads
 * the shared tier before it, so the first search pays the loading cost. Shared lists are read
 * through a copy taken under the list's lock, so a concurrent reload cannot disturb an iteration
 * already under way.
 */
package com.solvalio.pdf.font;

import com.solvalio.fonts.system.FontProvider;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class FontRegistry {
	
	/**
	 * Guarded by its own monitor; lookups read it through sharedFontsCopy rather than iterating it
	 * directly.
	 */
	private static List<FontList> sharedFonts = new LinkedList<FontList>();
	
	private List<FontList> localFonts = new LinkedList<FontList>();
	private static boolean sharedLoaded = false;
	private boolean localLoaded = false;
	private FontProvider provider;

	/**
	 * With force false, a second call returns at once; with force true the list is cleared and
	 * rebuilt. If a constructor throws, the trace is printed and the lists added so far remain,
	 * yet sharedLoaded is still set, so later unforced calls do not retry.
	 */
	public static void loadSharedFonts(boolean force) {
		synchronized (sharedFonts) {
			if (sharedLoaded && !force)
				return;
			sharedFonts.clear();
			try {
				JreFontList jreFonts = new JreFontList();
				sharedFonts.add(jreFonts);
				Standard14Fonts qfonts = new Standard14Fonts();
				sharedFonts.add(qfonts);
			} catch (Throwable thr) {
				thr.printStackTrace();
			}
			sharedLoaded = true;
		}
	}
	
	private static List<FontList> sharedFontsCopy() {
		synchronized (sharedFonts) {
			return new ArrayList<FontList>(sharedFonts);
		}
	}
	
	public static FontList findSharedFont(String name) {
		for (FontList list : sharedFontsCopy()) {
			if (list.getName().equals(name))
				return list;
		}
		return null;
	}
	

	/**
	 * Searches shared lists before local ones and loads nothing itself, so local lists are seen
	 * only after a method that calls loadLocalFonts has run.
	 */
	public FontList findFont(String fontName) {
		for (FontList fl : sharedFontsCopy()) {
			if (fl.getName().equals(fontName))
				return fl;
		}
		for (FontList fl : localFonts) {
			if (fl.getName().equals(fontName))
				return fl;
		}
		return null;
	}

	public FontRegistry(FontProvider fontProvider) {
		provider = fontProvider;
	}
	
	/**
	 * Shared fonts are loaded before the local lock is taken; the local tier gets two
	 * ResourceFontList entries, built with true and then with false, and is filled once per
	 * registry.
	 */
	private void loadLocalFonts() {
		loadSharedFonts(false);
		synchronized (localFonts) {
			if (localLoaded)
				return;
			localFonts.clear();
			
			ResourceFontList localUser = new ResourceFontList(provider, true);
			localFonts.add(localUser);

			ResourceFontList localSystem = new ResourceFontList(provider, false);
			localFonts.add(localSystem);
			
			localLoaded = true;
		}
	}
	
	public void disposeFonts() {
		for (FontList fl : localFonts)
			fl.resetTimings();
		for (FontList fl : sharedFonts)
			fl.resetTimings();
	}
	
	public void printFonts () {
		for (FontList fl : localFonts) {
			System.out.printf(" %s : %s, %d fonts\n", fl.getName(), fl.timingReport(), fl.getFonts().size());
		}
		for (FontList fl : sharedFonts) {
			System.out.printf(" %s : %s, %d fonts\n", fl.getName(), fl.timingReport(), fl.getFonts().size());
		}
		// Timing counters are reset after printing, so each report covers only the time since the
		// previous reset.
		disposeFonts();
		System.out.println();
	}

	/**
	 * Order of preference is local exact, shared exact, local loose, shared loose; the first
	 * non-null result wins, and null means no list accepted the font even loosely.
	 */
	public FontSource findFontMatch (Set<Character> fontChars, String fontName, boolean bold, boolean italic) {
		loadLocalFonts();
		// First pass looks for exact matches, the second for any usable font
		FontSource fss = null;
		List<FontList> shared = sharedFontsCopy();
		for (FontList lf : localFonts) {
			fss = lf.findFont(fontName, bold, italic, fontChars, true);
			if (fss != null)
				return fss;
		}
		for (FontList lf : shared) {
			fss = lf.findFont(fontName, bold, italic, fontChars, true);
			if (fss != null)
				return fss;
		}			
		for (FontList lf : localFonts) {
			fss = lf.findFont(fontName, bold, italic, fontChars, false);
			if (fss != null)
				return fss;
		}
		for (FontList lf : shared) {
			fss = lf.findFont(fontName, bold, italic, fontChars, false);
			if (fss != null)
				return fss;
		}			
		return null;
	}
	
	/**
	 * Results are concatenated with local lists first and shared lists after, each in list order.
	 */
	public List<FontSource> getFontsForCharacters (Set<Character> chars) {
		loadLocalFonts();
		
		List<FontSource> fontList = new ArrayList<FontSource>();
		for (FontList fl : localFonts) {
			fontList.addAll(fl.findByChars(chars));
		}
		for (FontList fl : sharedFontsCopy()) {
			fontList.addAll(fl.findByChars(chars));
		}
		return fontList;
	}
	
	public List<FontSource> getFontsForCharacter (Character c) {
		loadLocalFonts();
		
		List<FontSource> fontList = new ArrayList<FontSource>();
		for (FontList fl : localFonts) {
			fontList.addAll(fl.findByChar(c));
		}
		for (FontList fl : sharedFontsCopy()) {
			fontList.addAll(fl.findByChar(c));
		}
		return fontList;
	}
}
