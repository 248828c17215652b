/*
 * Maps PDF font names to renderable fonts, drawing on three sources: the fourteen PDF standard
 * fonts held in FontHolders, their alias names, and the Java fonts installed on the machine.
 * initFonts builds the tables lazily on the first call to findInstalledFont or createFont. It
 * binds installed fonts to standard holders and derives missing styled variants from the plain
 * ones. createFont tries a standard name, then an installed font with an optional style suffix,
 * then an alias. createSubstituteFont works without the tables, picking a render-hint font or a
 * logical serif or sans font from the descriptor flags.
 */
package com.solvalio.pdfViewer.font;

import com.solvalio.graphics.font.FontDescriptor;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdfViewer.font.encoding.FontEncoding;
import com.solvalio.pdfViewer.font.standard.CourierBoldFont;
import com.solvalio.pdfViewer.font.standard.CourierBoldObliqueFont;
import com.solvalio.pdfViewer.font.standard.CourierFont;
import com.solvalio.pdfViewer.font.standard.CourierObliqueFont;
import com.solvalio.pdfViewer.font.standard.HelveticaBoldFont;
import com.solvalio.pdfViewer.font.standard.HelveticaBoldObliqueFont;
import com.solvalio.pdfViewer.font.standard.HelveticaFont;
import com.solvalio.pdfViewer.font.standard.HelveticaObliqueFont;
import com.solvalio.pdfViewer.font.standard.SymbolFont;
import com.solvalio.pdfViewer.font.standard.TimesBoldFont;
import com.solvalio.pdfViewer.font.standard.TimesBoldItalicFont;
import com.solvalio.pdfViewer.font.standard.TimesItalicFont;
import com.solvalio.pdfViewer.font.standard.TimesRomanFont;
import com.solvalio.pdfViewer.font.standard.ZapfDingbatsFont;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.HashMap;

public class FontRegistry {

	/**
	 * The set of PDF standard fonts.
	 */
	public static HashMap standardFonts;
	/**
	 * Aliased font names.  These point to one of the standard fonts.
	 */
	private static HashMap aliasNames;
	/**
	 * The set of installed Java fonts.
	 */
	private static Font[] systemFonts;
	
	/**
	 * Both maps stay null until initFonts runs, and both use lowercase keys. The family map is
	 * keyed by getFontName, the face name. The PostScript map is keyed by getPSName with spaces
	 * turned into hyphens.
	 */
	public static HashMap fontsByFamily;
	public static HashMap fontsByPostScriptName;
	
	/**
	 * These are logical base fonts at size 10. Callers get their own size through
	 * deriveFont(style, size).
	 */
	private static Font sansFont = new Font("SansSerif", Font.PLAIN, 10);
	private static Font serifFont = new Font("Serif", Font.PLAIN, 10);
	private static Font dialogFont = new Font("Dialog", Font.PLAIN, 10);
	
	/**
	 * These are suffixes after a comma, compared in lowercase; for example, "Arial,Bold" yields
	 * bold.
	 */
	private static final String BOLD_STYLE = "bold";
	private static final String ITALIC_STYLE = "italic";
	private static final String BOLD_ITALIC_STYLE = "bolditalic";
	
	/**
	 * These are PDF font descriptor flag bits: value 0x40 is Italic and 0x02 is Serif.
	 */
	private static final int ITALIC_FLAG = 0x40;
	private static final int SERIF_FLAG = 0x02;

	/**
	 * The name must be non-null and is lowercased for both lookups, but spaces are not converted.
	 * A font stored in the PostScript map as "ms-pmincho" is found only by that hyphenated
	 * spelling, while "MS PMincho" can still match the face-name map.
	 */
	public static Font findInstalledFont(String fontName) {
		if (standardFonts == null) {
			initFonts();
		}
		
		if (fontsByFamily.containsKey(fontName.toLowerCase())) {
			return (Font) fontsByFamily.get(fontName.toLowerCase());
		}
		if (fontsByPostScriptName.containsKey(fontName.toLowerCase())) {
			return (Font) fontsByPostScriptName.get(fontName.toLowerCase());
		}
		
		return null;
	}

	/**
	 * Look up a font by name.  If it is found, return a binding 
	 * to that Font.    Use the style suffix to derive a font if possible.
	 * @param fontName The name of the font requested.
	 * @param fontSize The size of the font.
	 * @param enc The font encoding.
	 * @param fd The font descriptor.
	 * @return The binding to the Font, or null if none was found.
	 */
	public static BaseFont createFont (String fontName, float fontSize, FontEncoding enc, FontDescriptor fd) {
		int style = Font.PLAIN;
		if (standardFonts == null) {
			initFonts();
		}
		
		// All lookups use the lowercased name, but the holder and AwtFont receive the name as
		// given.
		String key = fontName.toLowerCase();

		FontHolder hd = (FontHolder) standardFonts.get(key);
		if (hd != null) {			
			return hd.createFont(fontName, fontSize, enc, fd);
		}
		
		
		// Only the three known suffixes change the key. For "Arial,Black" the style stays plain
		// and the key keeps its comma, so the installed-font maps are searched for the whole name.
		if (key.indexOf(',') != -1) {
			String sxt = key.substring(key.indexOf(',') + 1);
			if (ColorUtil.isEqual(sxt, BOLD_STYLE)) {
				style = Font.BOLD;
			} else if (ColorUtil.isEqual(sxt, ITALIC_STYLE)) {
				style = Font.ITALIC;
			} else if (ColorUtil.isEqual(sxt, BOLD_ITALIC_STYLE)) {
				style = Font.BOLD | Font.ITALIC;
			}
			
			if (style != Font.PLAIN) {
				key = key.substring(0,key.indexOf(','));
			}
			
		}
		
		// The face name is checked before the PostScript name. deriveFont(style, fontSize) applies
		// both the suffix style and the requested size.
		if (fontsByFamily.containsKey(key)) {
			Font f = (Font) fontsByFamily.get(key);
			return new AwtFont(f.deriveFont(style, fontSize), fontName, enc, fd);
		} else if (fontsByPostScriptName.containsKey(key)) {
			Font f = (Font) fontsByPostScriptName.get(key);
			return new AwtFont(f.deriveFont(style, fontSize), fontName, enc, fd);
		}
		

		// The alias map is searched with the full lowercase name, suffix included, which is why it
		// holds comma forms. For "Arial,Bold" with no installed Arial, this returns a font from
		// the helvetica-bold holder.
		String nk = fontName.toLowerCase();

		//		Try an aliased name instead.
		if (aliasNames.containsKey(nk)) {
			//		Ok - got a hit!
			String name = (String)aliasNames.get(nk);
			FontHolder ah  = (FontHolder) standardFonts.get(name);
			if(ah != null)
				return ah.createFont(fontName, fontSize, enc, fd);
		}
		
		//		Failure.
		return null;
	}

	/**
	 * The order matters. Holders and aliases must exist before installed fonts are bound to them,
	 * and binding must finish before deriveStyleFont checks which holders still use their default.
	 */
	private static void initFonts() {
		standardFonts = new HashMap();
		
		// Each holder starts with a logical AWT font and the standard metrics. Courier uses
		// Dialog; Helvetica, Symbol and ZapfDingbats use SansSerif; Times uses Serif.
		standardFonts.put("courier",			new FontHolder("courier", "",	
				dialogFont, 
				CourierFont.create()));
		standardFonts.put("courier-bold",		new FontHolder("courier-bold", "",	
				dialogFont.deriveFont(Font.BOLD),
				CourierBoldFont.create()));
		standardFonts.put("courier-oblique",	new FontHolder("courier-oblique", "",	
				dialogFont.deriveFont(Font.ITALIC), 
				CourierObliqueFont.create()));
		standardFonts.put("courier-boldoblique",new FontHolder("courier-boldoblique", "",	
				dialogFont.deriveFont(Font.ITALIC|Font.BOLD), 
				CourierBoldObliqueFont.create()));
		standardFonts.put("helvetica",			new FontHolder("helvetica", "",	
				sansFont, 
				HelveticaFont.create()));
		standardFonts.put("helvetica-bold",		new FontHolder("helvetica-bold", "",	
				sansFont.deriveFont(Font.BOLD), 
				HelveticaBoldFont.create()));
		standardFonts.put("helvetica-oblique",	new FontHolder("helvetica-oblique", "",	
				sansFont.deriveFont(Font.ITALIC), 
				HelveticaObliqueFont.create()));
		standardFonts.put("helvetica-boldoblique",new FontHolder("helvetica-boldoblique", "",	
				sansFont.deriveFont(Font.BOLD|Font.ITALIC), 
				HelveticaBoldObliqueFont.create()));
		standardFonts.put("times-roman",		new FontHolder("times-roman", "",	
				serifFont, 
				TimesRomanFont.create()));
		standardFonts.put("times-bold",			new FontHolder("times-bold", "",	
				serifFont.deriveFont(Font.BOLD), 
				TimesBoldFont.create()));
		standardFonts.put("times-italic",		new FontHolder("times-italic", "",	
				serifFont.deriveFont(Font.ITALIC), 
				TimesItalicFont.create()));
		standardFonts.put("times-bolditalic",	new FontHolder("times-bolditalic", "",	
				serifFont.deriveFont(Font.BOLD|Font.ITALIC), 
				TimesBoldItalicFont.create()));
		standardFonts.put("symbol",				new FontHolder("symbol", "",	
				sansFont, 
				SymbolFont.create()));
		standardFonts.put("zapfdingbats",		new FontHolder("zapfdingbats", "",	
				sansFont, 
				ZapfDingbatsFont.create()));

		aliasNames = new HashMap();

		//		Times Roman aliases.  Those fonts that map to Times Roman.
		aliasNames.put("timesroman", "times-roman");
		aliasNames.put("timesnewroman", "times-roman");
		aliasNames.put("timesnewromanps", "times-roman");
		aliasNames.put("timesnewromanpsmt", "times-roman");

		aliasNames.put("timesroman-bold", "times-bold");
		aliasNames.put("timesnewroman-bold", "times-bold");  
		// Comma forms serve names such as "TimesNewRoman,Bold" passed to createFont. The
		// hyphenated and mt forms can also match installed font names in the binding loop.
		aliasNames.put("timesnewroman,bold", "times-bold");  
		aliasNames.put("timesnewromanps-bold", "times-bold");  
		aliasNames.put("timesnewromanps-boldmt", "times-bold");  

		aliasNames.put("timesroman-italic", "times-italic");
		aliasNames.put("timesnewroman-italic", "times-italic");
		aliasNames.put("timesnewroman,italic", "times-italic");
		aliasNames.put("timesnewromanps-italic", "times-italic");
		aliasNames.put("timesnewromanps-italicmt", "times-italic");

		aliasNames.put("timesroman-bolditalic", "times-bolditalic");  
		aliasNames.put("timesnewroman-bolditalic", "times-bolditalic");
		aliasNames.put("timesnewroman,bolditalic", "times-bolditalic");
		aliasNames.put("timesnewromanps-bolditalic", "times-bolditalic");
		aliasNames.put("timesnewromanps-bolditalicmt", "times-bolditalic");

		//		Helvetica
		aliasNames.put("arial", "helvetica");
		aliasNames.put("arialmt", "helvetica");
		aliasNames.put("helvetica,bold", "helvetica-bold");
		aliasNames.put("arial-bold", "helvetica-bold");
		aliasNames.put("arial,bold", "helvetica-bold");	
		aliasNames.put("", "helvetica-bold");	
		aliasNames.put("helvetica-italic", "helvetica-oblique");
		aliasNames.put("helvetica,italic", "helvetica-oblique");
		aliasNames.put("arial-italic", "helvetica-oblique");
		aliasNames.put("arial,italic", "helvetica-oblique");
		aliasNames.put("arial-italicmt", "helvetica-oblique");
		aliasNames.put("helvetica-bolditalic", "helvetica-boldoblique");  
		aliasNames.put("helvetica,bolditalic", "helvetica-boldoblique");  
		aliasNames.put("arial-bolditalic", "helvetica-boldoblique");  
		aliasNames.put("arial,bolditalic", "helvetica-boldoblique");  
		aliasNames.put("arial-bolditalicmt", "helvetica-boldoblique");

		//		Courier
		aliasNames.put("couriernew", "courier");
		aliasNames.put("couriernewpsmt", "courier");
		aliasNames.put("courier,bold", "courier-bold");
		aliasNames.put("couriernew-bold", "courier-bold");
		aliasNames.put("couriernew,bold", "courier-bold");
		aliasNames.put("couriernewps-boldmt", "courier-bold");
		aliasNames.put("courier,italic", "courier-oblique");
		aliasNames.put("couriernew-italic", "courier-oblique");
		aliasNames.put("couriernew,italic", "courier-oblique");
		aliasNames.put("couriernewps-italicmt", "courier-oblique");
		aliasNames.put("courier,bolditalic", "courier-boldoblique");  
		aliasNames.put("couriernew-bolditalic", "courier-boldoblique");
		aliasNames.put("couriernew,bolditalic", "courier-boldoblique");
		aliasNames.put("couriernewps-bolditalicmt", "courier-boldoblique");

		//		Symbol
		aliasNames.put("", "symbol");
		
		// Record the installed java fonts
		systemFonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
		// When two installed fonts share a lowercase name, the later one stays in the map.
		fontsByFamily = new HashMap();
		fontsByPostScriptName = new HashMap();

		for (int i = 0; i < systemFonts.length; i++) {
			fontsByFamily.put(systemFonts[i].getFontName().toLowerCase(), systemFonts[i]);
			String name = systemFonts[i].getPSName().toLowerCase().replace(' ', '-');
			fontsByPostScriptName.put(name, systemFonts[i]);			
		}
		
		// Bind installed fonts to the standard fonts, first by name, then through the aliased names.
		for (int i = 0; i < systemFonts.length; i++) {
			// The face name is matched against standard names and then aliases. The PostScript
			// name is tried only against aliases, without the hyphen conversion. A later installed
			// font that matches the same holder replaces the earlier binding.
			if (standardFonts.containsKey(systemFonts[i].getFontName().toLowerCase())) {
			    ((FontHolder)standardFonts.get(systemFonts[i].getFontName().toLowerCase())).setFont(systemFonts[i]);
			} else if (aliasNames.containsKey(systemFonts[i].getFontName().toLowerCase())) {
			    ((FontHolder)standardFonts.get(aliasNames.get(systemFonts[i].getFontName().toLowerCase()))).setFont(systemFonts[i]);
			} else if (aliasNames.containsKey(systemFonts[i].getPSName().toLowerCase()))
			    ((FontHolder)standardFonts.get(aliasNames.get(systemFonts[i].getPSName().toLowerCase()))).setFont(systemFonts[i]);
		}
		
		// This runs after binding, so it affects only holders left on their default. For example,
		// if Arial is installed but no bold face matches, helvetica is bound to Arial and
		// helvetica-bold gets Arial derived as bold.
		deriveStyleFont(standardFonts, "courier-bold", "courier", Font.BOLD);
		deriveStyleFont(standardFonts, "helvetica-bold", "helvetica", Font.BOLD);
		deriveStyleFont(standardFonts, "times-bold", "times-roman", Font.BOLD);
		deriveStyleFont(standardFonts, "courier-oblique", "courier", Font.ITALIC);
		deriveStyleFont(standardFonts, "helvetica-oblique", "helvetica", Font.ITALIC);
		deriveStyleFont(standardFonts, "times-italic", "times-roman", Font.ITALIC);
		deriveStyleFont(standardFonts, "courier-boldoblique", "courier", Font.ITALIC | Font.BOLD);
		deriveStyleFont(standardFonts, "helvetica-boldoblique", "helvetica", Font.ITALIC | Font.BOLD);
		deriveStyleFont(standardFonts, "times-bolditalic", "times-roman", Font.ITALIC | Font.BOLD);

	}

	/**
	 * Both names must be standardFonts keys. The styled holder is replaced only when it reports
	 * using its default font and the base holder does not.
	 */
	private static void deriveStyleFont(HashMap fonts, String deriveName, String originName, int style) {
		FontHolder dfh = (FontHolder) fonts.get(deriveName);
		FontHolder ofh = (FontHolder) fonts.get(originName);
		
		if (dfh.isUsingDefaultFont() && !ofh.isUsingDefaultFont()) {
			dfh.setFont(ofh.getFont().deriveFont(style));
		}
	}

	/**
	 * This method does not read the registry tables, so it works before initFonts has run. A font
	 * from PDFRenderHints is only resized and keeps its own style.
	 */
	public static AwtFont createSubstituteFont(String fontName, FontDescriptor fd, float fontSize, FontEncoding enc) {
		Font f = PDFRenderHints.getSubstitutefont(fontName);
		if (f != null) {
			return new AwtFont(f.deriveFont(fontSize), fontName, enc, fd);
		}
		
		
		// The suffix sets bold or italic; the descriptor can add italic but cannot remove a suffix
		// style.
		int style = Font.PLAIN;
		if (fontName.indexOf(',') != -1) {
			String sxt = fontName.substring(fontName.indexOf(',') + 1).toLowerCase();
			if (ColorUtil.isEqual(sxt, BOLD_STYLE)) {
				style = Font.BOLD;
			} else if (ColorUtil.isEqual(sxt, ITALIC_STYLE)) {
				style = Font.ITALIC;
			} else if (ColorUtil.isEqual(sxt, BOLD_ITALIC_STYLE)) {
				style = Font.BOLD | Font.ITALIC;
			}
		}

		int flags = 0;
		// A null descriptor counts as flags 0, which gives a sans font with only the suffix style.
		if (fd != null) {
			flags = fd.getFlags();
		} 
		if ((flags & ITALIC_FLAG) > 0) {
			style |= Font.ITALIC;
		}
		// For example, "Foo,Bold" with flags 0x42 gives bold italic Serif at fontSize; with flags
		// 0 it gives bold SansSerif.
		if ((flags & SERIF_FLAG) > 0) {
			return new AwtFont(serifFont.deriveFont(style, fontSize), fontName, enc, fd);
		}
		
		return new AwtFont(sansFont.deriveFont(style, fontSize), fontName, enc, fd);
	}

}
