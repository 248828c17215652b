/*
 * Carries font attributes for FontResolver as public mutable fields: names, size, bold/italic,
 * weight, family and kind codes, byte arrays and decoration settings. getFlags packs bold and
 * italic into a java.awt.Font style int, and getKey joins it with the font name to form
 * FontResolver's cache key.
 */
package com.solvalio.text;

/*
 * Font attributes passed to the font resolution functions.
 */
public class FontSpec {
	public String fontName;
	public String alternateName;
	public float size;
	public boolean bold;
	public short weight;
	public boolean italic;
	public byte fontFamily;
	public final static byte FAMILY_NONE = 0;
	public final static byte FAMILY_ROMAN = 1;
	public final static byte FAMILY_SWISS = 2;
	public byte fontKind;
	public final static byte KIND_NONE = 0;
	public final static byte KIND_TYPE1 = 1;
	public final static byte KIND_TRUETYPE = 2;
	public final static byte KIND_OPENTYPE = 3;
	public final static byte KIND_CFF = 4;
	public final static byte KIND_SYMBOL = 5; 
	/**
	 * The constructor sets this to 0, and getFlags() computes its result from bold and italic
	 * without reading this field.
	 */
	public int flags;
	public boolean embedded;
	public final static short WEIGHT_NORMAL = 400;
	public final static short WEIGHT_BOLD = 700;
	
	public final static int TAG_0 = 0;
	public final static int TAG_1 = 1;
	public final static int TAG_2 = 2;
	public final static int TAG_77 = 77;
	public final static int TAG_128 = 128;
	public final static int TAG_129 = 129;
	public final static int TAG_129B = 129;
	public final static int TAG_130 = 130;
	public final static int TAG_134 = 134;
	public final static int TAG_136 = 136;
	public final static int TAG_161 = 161;
	public final static int TAG_162 = 162;
	public final static int TAG_163 = 163;
	public final static int TAG_177 = 177;
	public final static int TAG_178 = 178;
	public final static int TAG_186 = 186;
	public final static int TAG_204 = 204;
	public final static int TAG_222 = 222;
	public final static int TAG_238 = 238;
	public final static int TAG_255 = 255;

	public byte[] widths;
	public byte[] glyphMap;
	public byte[] panose;

	public boolean underline;
	public boolean strikeout;
	public int lineSpacing;
	
	public FontSpec(String fontName) 
	{
		this.fontName = fontName;
		// Size starts at -1 until a caller sets a real size.
		this.size = -1;
		this.weight = WEIGHT_NORMAL;
		bold = false;
		italic = false;
		this.alternateName = null;
		this.fontFamily = FAMILY_NONE;
		this.fontKind = KIND_NONE;
		this.flags = 0;
		this.embedded = false;
		
		// The arrays hold 10, 16 and 8 bytes, and Java already zero-fills new arrays, so these
		// loops leave the contents at zero.
		widths = new byte[10];
		for(int i=0; i<10; ++i)
			widths[i] = 0;
		glyphMap = new byte[16];
		for(int i=0; i<16; ++i)
			glyphMap[i] = 0;
		panose = new byte[8];
		for(int i=0; i<8; ++i)
			panose[i] = 0;
		
		underline = false;
		strikeout = false;
		// Line spacing starts at 100, while underline and strikeout start off.
		lineSpacing = 100;
	}
	
	/**
	 * The bits match Font.BOLD (1) and Font.ITALIC (2), so bold italic gives 3. FontResolver
	 * passes this value as the style of the fonts it creates.
	 */
	public int getFlags() 
	{
		int flags = 0;
		if (bold)
			flags |= 1; // BOLD
		if (italic) 
			flags |= 2; // ITALIC
		return flags;
		
	}

	/**
	 * Only the name and style form the key, for example "Arial,1", so specs that differ only in
	 * size, weight or kind map to one cache entry.
	 */
	public String getKey() 
	{
		return fontName + "," + getFlags();
	}
	
	
	
}
