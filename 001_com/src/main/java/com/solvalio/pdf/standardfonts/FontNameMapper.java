/*
 * Maps font names in any letter case to one of the fourteen standard base font names. It uses four
 * static tables filled once in the static initializer: general aliases, then bold, italic and
 * bold-italic ones. toStandardName looks in them in that order and returns the first hit, or null.
 */
package com.solvalio.pdf.standardfonts;

import java.util.Hashtable;

public class FontNameMapper {
	/**
	 * Covers plain family names, generic family names such as serif and monospaced, the Microsoft
	 * names and the prefixed short forms. Every key is lowercase because lookups lowercase their
	 * input first.
	 */
	private static Hashtable<String, String> aliases = new Hashtable<String, String>();
	private static Hashtable<String, String> boldAliases;
	private static Hashtable<String, String> italicAliases;
	private static Hashtable<String, String> boldItalicAliases;

	static {
		aliases.put("helvetica", "Helvetica");
		aliases.put("courier", "Courier");
		aliases.put("times-roman", "Times-Roman");
		aliases.put("symbol", "Symbol");
		aliases.put("zapfdingbats", "ZapfDingbats");

		// Generic names pick a standard family by visual kind: sans-serif names go to Helvetica,
		// serif ones to Times-Roman and monospaced ones to Courier.
		aliases.put("dialog", "Helvetica");
		aliases.put("dialoginput", "Courier");
		aliases.put("serif", "Times-Roman");
		aliases.put("sansserif", "Helvetica");
		aliases.put("monospaced", "Courier");
		aliases.put("timesroman", "Times-Roman");

		aliases.put("times new roman", "Times-Roman");
		aliases.put("arial", "Helvetica"); // Microsoft fonts

		aliases.put("qhelvetica", "Helvetica");
		aliases.put("qcourier", "Courier");
		aliases.put("qtimesroman", "Times-Roman");
		aliases.put("qsymbol", "Symbol");
		aliases.put("qzapfdingbats", "ZapfDingbats");

		aliases.put("solvalio-hv", "Helvetica");
		aliases.put("solvalio-co", "Courier");
		aliases.put("solvalio-tr", "Times-Roman");
		aliases.put("solvalio-sy", "Symbol");
		aliases.put("solvalio-zd", "ZapfDingbats");

		aliases.put("xodo-hv", "Helvetica");
		aliases.put("xodo-co", "Courier");
		aliases.put("xodo-tr", "Times-Roman");
		aliases.put("xodo-sy", "Symbol");
		aliases.put("xodo-zd", "ZapfDingbats");

		// These styled prefixed keys are repeated in the style tables below with the same values,
		// so the answer is the same whichever table finds them first.
		aliases.put("qhelvetica-boldoblique", "Helvetica-BoldOblique");
		aliases.put("qcourier-boldoblique", "Courier-BoldOblique");
		aliases.put("qtimes-bolditalic", "Times-BoldItalic");
		aliases.put("qhelvetica-italic", "Helvetica-Oblique");
		aliases.put("qcourier-oblique", "Courier-Oblique");
		aliases.put("qtimes-italic", "Times-Italic");
		aliases.put("qhelvetica-bold", "Helvetica-Bold");
		aliases.put("qcourier-bold", "Courier-Bold");
		aliases.put("qtimes-bold", "Times-Bold");

		aliases.put("solvalio-hv-boldoblique", "Helvetica-BoldOblique");
		aliases.put("solvalio-co-boldoblique", "Courier-BoldOblique");
		aliases.put("solvalio-tr-bolditalic", "Times-BoldItalic");
		aliases.put("solvalio-hv-oblique", "Helvetica-Oblique");
		aliases.put("solvalio-co-oblique", "Courier-Oblique");
		aliases.put("solvalio-tr-italic", "Times-Italic");
		aliases.put("solvalio-hv-bold", "Helvetica-Bold");
		aliases.put("solvalio-co-bold", "Courier-Bold");
		aliases.put("solvalio-tr-bold", "Times-Bold");

		aliases.put("xodo-hv-boldoblique", "Helvetica-BoldOblique");
		aliases.put("xodo-co-boldoblique", "Courier-BoldOblique");
		aliases.put("xodo-tr-bolditalic", "Times-BoldItalic");
		aliases.put("xodo-hv-oblique", "Helvetica-Oblique");
		aliases.put("xodo-co-oblique", "Courier-Oblique");
		aliases.put("xodo-tr-italic", "Times-Italic");
		aliases.put("xodo-hv-bold", "Helvetica-Bold");
		aliases.put("xodo-co-bold", "Courier-Bold");
		aliases.put("xodo-tr-bold", "Times-Bold");

		// Holds the plain styled names such as helvetica-bold, which are not in aliases, so
		// "Times-Bold" only resolves here.
		boldAliases = new Hashtable<String, String>();
		boldAliases.put("helvetica-bold", "Helvetica-Bold");
		boldAliases.put("courier-bold", "Courier-Bold");
		boldAliases.put("times-bold", "Times-Bold");
		boldAliases.put("qhelvetica-bold", "Helvetica-Bold");
		boldAliases.put("qcourier-bold", "Courier-Bold");
		boldAliases.put("qtimes-bold", "Times-Bold");
		boldAliases.put("solvalio-hv-bold", "Helvetica-Bold");
		boldAliases.put("solvalio-co-bold", "Courier-Bold");
		boldAliases.put("solvalio-tr-bold", "Times-Bold");
		boldAliases.put("xodo-hv-bold", "Helvetica-Bold");
		boldAliases.put("xodo-co-bold", "Courier-Bold");
		boldAliases.put("xodo-tr-bold", "Times-Bold");

		italicAliases = new Hashtable<String, String>();
		italicAliases.put("helvetica-oblique", "Helvetica-Oblique");
		italicAliases.put("courier-oblique", "Courier-Oblique");
		italicAliases.put("times-italic", "Times-Italic");
		italicAliases.put("qhelvetica-italic", "Helvetica-Oblique");
		italicAliases.put("qcourier-oblique", "Courier-Oblique");
		italicAliases.put("qtimes-italic", "Times-Italic");
		italicAliases.put("solvalio-hv-oblique", "Helvetica-Oblique");
		italicAliases.put("solvalio-co-oblique", "Courier-Oblique");
		italicAliases.put("solvalio-tr-italic", "Times-Italic");
		italicAliases.put("xodo-hv-oblique", "Helvetica-Oblique");
		italicAliases.put("xodo-co-oblique", "Courier-Oblique");
		italicAliases.put("xodo-tr-italic", "Times-Italic");

		// The key qhelv-bold-oblique appears only here, while aliases has qhelvetica-boldoblique,
		// so both spellings resolve to Helvetica-BoldOblique.
		boldItalicAliases = new Hashtable<String, String>();
		boldItalicAliases.put("helvetica-boldoblique", "Helvetica-BoldOblique");
		boldItalicAliases.put("courier-boldoblique", "Courier-BoldOblique");
		boldItalicAliases.put("times-bolditalic", "Times-BoldItalic");
		boldItalicAliases.put("qhelv-bold-oblique", "Helvetica-BoldOblique");
		boldItalicAliases.put("qcourier-boldoblique", "Courier-BoldOblique");
		boldItalicAliases.put("qtimes-bolditalic", "Times-BoldItalic");
		boldItalicAliases.put("solvalio-hv-boldoblique", "Helvetica-BoldOblique");
		boldItalicAliases.put("solvalio-co-boldoblique", "Courier-BoldOblique");
		boldItalicAliases.put("solvalio-tr-bolditalic", "Times-BoldItalic");
		boldItalicAliases.put("xodo-hv-boldoblique", "Helvetica-BoldOblique");
		boldItalicAliases.put("xodo-co-boldoblique", "Courier-BoldOblique");
		boldItalicAliases.put("xodo-tr-bolditalic", "Times-BoldItalic");

	}

	/**
	 * Example: "Arial" becomes "arial" and resolves to Helvetica through aliases. "TIMES-BOLD"
	 * misses aliases and resolves to Times-Bold through boldAliases. An unknown name such as
	 * "Verdana" falls through every table and returns null.
	 */
	public static String toStandardName(String badName) {
		// Lowercasing makes matching case-insensitive, and it uses the default locale. A null name
		// throws NullPointerException here.
		badName = badName.toLowerCase();
		
		if (aliases.containsKey(badName))
			return aliases.get(badName);

		if (boldAliases.containsKey(badName))
			return boldAliases.get(badName);

		if (italicAliases.containsKey(badName))
			return italicAliases.get(badName);

		if (boldItalicAliases.containsKey(badName))
			return boldItalicAliases.get(badName);

		// Callers must handle null, because there is no fallback font.
		return null;
	}
}
