package com.solvalio.graphics.font.encoding;

import java.util.HashMap;
import java.util.Map;

/**
 * Glyph name to Unicode, after the Adobe Glyph List rules: names of the list (the Latin ones the
 * simple-font encodings use), "uniXXXX" and "uXXXX" to "uXXXXXX" names, and a ".suffix" dropped.
 */
public class GlyphList {

	private static final String NAMES =
		"space 20 exclam 21 quotedbl 22 numbersign 23 dollar 24 percent 25 ampersand 26 quotesingle 27 " //$NON-NLS-1$
		+ "parenleft 28 parenright 29 asterisk 2A plus 2B comma 2C hyphen 2D period 2E slash 2F zero 30 one 31 " //$NON-NLS-1$
		+ "two 32 three 33 four 34 five 35 six 36 seven 37 eight 38 nine 39 colon 3A semicolon 3B less 3C " //$NON-NLS-1$
		+ "equal 3D greater 3E question 3F at 40 bracketleft 5B backslash 5C bracketright 5D asciicircum 5E " //$NON-NLS-1$
		+ "underscore 5F grave 60 braceleft 7B bar 7C braceright 7D asciitilde 7E " //$NON-NLS-1$
		+ "nbspace A0 exclamdown A1 cent A2 sterling A3 currency A4 yen A5 brokenbar A6 section A7 dieresis A8 " //$NON-NLS-1$
		+ "copyright A9 ordfeminine AA guillemotleft AB logicalnot AC sfthyphen AD registered AE macron AF " //$NON-NLS-1$
		+ "degree B0 plusminus B1 twosuperior B2 threesuperior B3 acute B4 mu B5 paragraph B6 periodcentered B7 " //$NON-NLS-1$
		+ "cedilla B8 onesuperior B9 ordmasculine BA guillemotright BB onequarter BC onehalf BD threequarters BE " //$NON-NLS-1$
		+ "questiondown BF Agrave C0 Aacute C1 Acircumflex C2 Atilde C3 Adieresis C4 Aring C5 AE C6 Ccedilla C7 " //$NON-NLS-1$
		+ "Egrave C8 Eacute C9 Ecircumflex CA Edieresis CB Igrave CC Iacute CD Icircumflex CE Idieresis CF " //$NON-NLS-1$
		+ "Eth D0 Ntilde D1 Ograve D2 Oacute D3 Ocircumflex D4 Otilde D5 Odieresis D6 multiply D7 Oslash D8 " //$NON-NLS-1$
		+ "Ugrave D9 Uacute DA Ucircumflex DB Udieresis DC Yacute DD Thorn DE germandbls DF agrave E0 aacute E1 " //$NON-NLS-1$
		+ "acircumflex E2 atilde E3 adieresis E4 aring E5 ae E6 ccedilla E7 egrave E8 eacute E9 ecircumflex EA " //$NON-NLS-1$
		+ "edieresis EB igrave EC iacute ED icircumflex EE idieresis EF eth F0 ntilde F1 ograve F2 oacute F3 " //$NON-NLS-1$
		+ "ocircumflex F4 otilde F5 odieresis F6 divide F7 oslash F8 ugrave F9 uacute FA ucircumflex FB " //$NON-NLS-1$
		+ "udieresis FC yacute FD thorn FE ydieresis FF " //$NON-NLS-1$
		+ "dotlessi 131 Lslash 141 lslash 142 OE 152 oe 153 Scaron 160 scaron 161 Ydieresis 178 Zcaron 17D " //$NON-NLS-1$
		+ "zcaron 17E florin 192 circumflex 2C6 caron 2C7 breve 2D8 dotaccent 2D9 ring 2DA ogonek 2DB tilde 2DC " //$NON-NLS-1$
		+ "hungarumlaut 2DD pi 3C0 endash 2013 emdash 2014 quoteleft 2018 quoteright 2019 quotesinglbase 201A " //$NON-NLS-1$
		+ "quotedblleft 201C quotedblright 201D quotedblbase 201E dagger 2020 daggerdbl 2021 bullet 2022 " //$NON-NLS-1$
		+ "ellipsis 2026 perthousand 2030 guilsinglleft 2039 guilsinglright 203A fraction 2044 Euro 20AC " //$NON-NLS-1$
		+ "trademark 2122 Omega 2126 partialdiff 2202 Delta 2206 product 220F summation 2211 minus 2212 " //$NON-NLS-1$
		+ "radical 221A infinity 221E integral 222B approxequal 2248 notequal 2260 lessequal 2264 " //$NON-NLS-1$
		+ "greaterequal 2265 lozenge 25CA apple F8FF fi FB01 fl FB02"; //$NON-NLS-1$

	private static final Map<String, Integer> unicodes = new HashMap<String, Integer>();
	private static final Map<Integer, String> names = new HashMap<Integer, String>();

	static {
		String[] parts = NAMES.split(" "); //$NON-NLS-1$
		for (int i = 0; i + 1 < parts.length; i += 2) {
			add(parts[i], Integer.parseInt(parts[i + 1], 16));
		}
		for (char c = 'A'; c <= 'Z'; c++) {
			add(String.valueOf(c), c);
			add(String.valueOf((char) (c + 32)), c + 32);
		}
	}

	private static void add(String name, int unicode) {
		unicodes.put(name, unicode);
		names.putIfAbsent(unicode, name);
	}

	/**
	 * The Unicode value of a glyph name, or null when the name is not in the list and is no
	 * "uniXXXX"/"uXXXX" name. Only the first value of a "uniXXXXYYYY" name is taken.
	 */
	public static Integer getUnicode(String name) {
		if (name == null) {
			return null;
		}
		int dot = name.indexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		Integer known = unicodes.get(name);
		if (known != null) {
			return known;
		}
		if (name.startsWith("uni") && name.length() >= 7 && name.length() % 4 == 3) { //$NON-NLS-1$
			return parseHex(name.substring(3, 7));
		}
		if (name.startsWith("u") && name.length() >= 5 && name.length() <= 7) { //$NON-NLS-1$
			return parseHex(name.substring(1));
		}
		return null;
	}

	/** The glyph name of a Unicode value: the list's name, else "uniXXXX". */
	static String getName(int unicode) {
		String name = names.get(unicode);
		if (name != null) {
			return name;
		}
		return String.format("uni%04X", unicode); //$NON-NLS-1$
	}

	private static Integer parseHex(String hex) {
		for (int i = 0; i < hex.length(); i++) {
			if (Character.digit(hex.charAt(i), 16) < 0 || Character.isLowerCase(hex.charAt(i))) {
				return null;
			}
		}
		int value = Integer.parseInt(hex, 16);
		if ((value >= 0xD800 && value <= 0xDFFF) || value > 0x10FFFF) {
			return null;
		}
		return value;
	}
}
