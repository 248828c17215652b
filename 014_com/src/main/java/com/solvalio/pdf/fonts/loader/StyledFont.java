/*
 * A Font with four public flags for bold, underline, italic and strike-through effects, which
 * deriveFont(float) carries over to the resized copy.
 */
package com.solvalio.pdf.fonts.loader;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class StyledFont extends Font {
	
	public boolean pseudoBold = false;
	public boolean underline = false;
	public boolean pseudoItalic = false;
	public boolean strikeThrough = false;

	public StyledFont(String font, int style, int size) {
		super(font, style, size);
	}

	public StyledFont(Map<? extends AttributedCharacterIterator.Attribute, ?> map) {
		super(map);
	}
	
	/**
	 * The copy is rebuilt from the attribute map with a new SIZE, and the four flags are copied by
	 * hand because the map does not hold them.
	 */
	@Override
	public Font deriveFont(float size) {
		
		Map map1 = super.getAttributes();
		Map map = new HashMap();
				
		// Every attribute key is assumed to be a TextAttribute.
		for (TextAttribute attr : (Set<TextAttribute>)map1.keySet()) {
			map.put(attr, map1.get(attr));
		}
		
		map.put(TextAttribute.SIZE, new Float(size));
		
		StyledFont font = new StyledFont(map);

		font.pseudoBold = pseudoBold;
		font.strikeThrough = strikeThrough;
		font.underline = underline;
		font.pseudoItalic = pseudoItalic;
		
		return font;
	}

}
