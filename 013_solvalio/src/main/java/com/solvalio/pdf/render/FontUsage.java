/*
 * Records which characters are drawn with one font, in a set so repeats collapse, plus a boolean
 * that starts as the font's embedded state and can be changed later.
 */
package com.solvalio.pdf.render;

import com.solvalio.font.FontBase;

import java.util.HashSet;
import java.util.Set;

public class FontUsage {
	
	private FontBase font;
	private Set<Character> chars;
	private boolean flag;
	
	
	public FontUsage(FontBase font){
		this.font = font;
		chars = new HashSet<Character>();
		flag = font.isEmbedded();
	}

	public FontBase getFont() {
		return font;
	}

	public Set<Character> getChars() {
		return chars;
	}
	
	public void addChar (char c){
		chars.add(new Character(c));
	}
	

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
