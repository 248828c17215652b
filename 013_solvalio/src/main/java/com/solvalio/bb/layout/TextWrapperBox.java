/*
 * Layout box that forwards size, breaking, runs and painting to a wrapped text box, and can set
 * that box's text to a number.
 */
package com.solvalio.bb.layout;

import com.solvalio.layout.LayoutException;
import com.solvalio.layout.LayoutVisitor;
import com.solvalio.layout2.BaseBox;
import com.solvalio.layout2.RunList;
import com.solvalio.text.TextVisitor;
import com.solvalio.word.WordException;

import java.awt.Graphics2D;

public class TextWrapperBox extends LayoutBox {

	private TextBox text;

	public TextWrapperBox(TextBox text, BaseBox base) {
		super(base);
		this.text = text;
	}

	@Override
	public float getWidth() {
		return text.getWidth();
	}

	@Override
	public float getHeight2() {
		return text.getHeight2();
	}

	@Override
	public boolean isBreakable() {
		return text.isBreakable();
	}

	@Override
	public float getAdvance() {
		return text.getAdvance();
	}

	@Override
	public RunList getRuns() {
		return text.getRuns();
	}

	@Override
	public float getDescent() {
		return text.getDescent();
	}

	@Override
	public float getAscent() {
		return text.getAscent();
	}

	@Override
	public void accept(LayoutVisitor visitor) throws WordException {
		text.accept(visitor);
		visitor.visit(this);
	}
	
	@Override
	public void paint(Graphics2D g2d)
			throws LayoutException, WordException {
		text.paint(g2d);
	}

	public void appendNumber(int number) {
		// The decimal form goes to setText, e.g. 42 becomes "42" and -7 becomes "-7".
		String string = Integer.toString(number);
		text.setText(string);
	}

	@Override
	public void accept(TextVisitor visitor) {
		visitor.visit(this);
	}

}
