/*
 * Adds four rendering flags to an AWT font, set directly by callers, and keeps them when a
 * size-derived copy is made through the one overridden deriveFont.
 */
package com.solvalio.pdf.font;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FlaggedFont extends Font {

	public boolean embolden = false;
	public boolean outlined = false;
	public boolean slanted = false;
	public boolean shadowed = false;
	
	/**
	 * Create a new Font.
	 */
	public FlaggedFont(String name, int style, int size) {
		super(name, style, size);
	}

	/**
	 * Create a new Font.
	 */
	public FlaggedFont(Map<? extends AttributedCharacterIterator.Attribute, ?> attributes) {
		super(attributes);
	}
	
	/**
	 * Create a derived font from the existing one, keeping the style flags.
	 */
	@Override
	public Font deriveFont(float ptsize){
		// Attributes are copied into a fresh map, SIZE is replaced, and a new FlaggedFont is built
		// from it. The flags are copied by hand because construction from attributes leaves them
		// all false.
		Map<TextAttribute, ?> f =  super.getAttributes();
		Map<TextAttribute, Object> fa = new HashMap<TextAttribute, Object>();
		
		for (Iterator<TextAttribute> i = f.keySet().iterator(); i.hasNext();) {
			TextAttribute ta = i.next();
			fa.put(ta, f.get(ta));
		}
		
		fa.put(TextAttribute.SIZE, new Float(ptsize));
		FlaggedFont ff = new FlaggedFont(fa);
		
		ff.embolden = embolden;
		ff.shadowed = shadowed;
		ff.outlined = outlined;
		ff.slanted = slanted;
		
		return ff;
	}

}
