/*
 * Treats each whitespace character as a segment of its own and each unbroken stretch of other
 * characters as one word. It moves the supplied CharacterIterator as it goes, so that iterator's
 * index is the only state. setText must be called before any other method.
 */
package com.solvalio.word.layout;

import java.text.BreakIterator;
import java.text.CharacterIterator;

public class WordBreakIterator extends BreakIterator {	
	private CharacterIterator text;
	
	@Override
	public int current() {		
		return text.getIndex();
	}

	@Override
	public int first() {
		text.setIndex(text.getBeginIndex());
		return current();
	}

	@Override
	public int following(int index) {
		text.setIndex(index);
		return next();
	}

	@Override
	public CharacterIterator getText() {		
		return text;
	}

	@Override
	public int last() {
		text.setIndex(text.getEndIndex());
		return current();
	}

	/**
	 * Example: in "ab cd" starting at 0, next returns 2, then 3, then 5, then DONE.
	 */
	@Override
	public int next() {
		if(text.getEndIndex() == text.getIndex())
			return BreakIterator.DONE;
		
		if(Character.isWhitespace(text.current()))
			text.next();
		else
			while(text.getIndex() != text.getEndIndex() && !Character.isWhitespace(text.current()))
				text.next();
		
		return text.getIndex();
	}

	/**
	 * Negative steps move backwards. It stops early and returns DONE on running past either end,
	 * and zero steps return the current position.
	 */
	@Override
	public int next(int steps) {
		
		int pos = current();
		
		while(steps > 0){
			steps--;
			pos = next();
			if(pos == DONE)
				break;
		}
		
		while(steps < 0){
			steps++;
			pos = previous();
			if(pos == DONE)
				break;
		}
		
		return pos;
	}

	@Override
	public int previous() {
		if(text.getBeginIndex() == text.getIndex())
			return DONE;
		
		if(!Character.isWhitespace(text.previous())){
			while(text.getIndex() != text.getBeginIndex() && !Character.isWhitespace(text.previous())){}
			
			if(Character.isWhitespace(text.current()))
				text.next();
		}
		
		return text.getIndex();
	}

	@Override
	public void setText(CharacterIterator newText) {
		this.text = newText;		
	}

}
