/*
 * Breaks an AttributedString into TextRuns with a LineBreakMeasurer and a WordBreakIterator,
 * either line by line to a width or word by word on whitespace. The measurer's position is the
 * only cursor: nextLayout, nextWord, skipSpaces and remainder all move it, and the character
 * iterator is reset to it before each scan. Empty text builds no measurer, so hasLines is false.
 * hasMore returns true when there is no measurer or the text is used up, and false while text
 * remains.
 */
package com.solvalio.layout.text.line.source;

import com.solvalio.word.layout.WordBreakIterator;
import com.solvalio.paging.LayoutException;
import com.solvalio.layout.text3.LayoutItem;
import com.solvalio.layout.text3.TextRun;

import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.List;

public class LineBreaker implements LineSource {

	private LineBreakMeasurer measurer;
	private AttributedString text;
	private AttributedCharacterIterator iterator;
	private FontRenderContext context;
	/**
	 * End of the text, read once; each measured line stops at or before it.
	 */
	private final int endIndex;

	public LineBreaker(FontRenderContext frc, AttributedString text) {
		if (frc == null || text == null) {
			throw new IllegalArgumentException("params can't be null");
		}
		this.text = text;
		context = frc;
		iterator = this.text.getIterator();
		endIndex = iterator.getEndIndex();
		if (endIndex > 0) {
			measurer = new LineBreakMeasurer(iterator, new WordBreakIterator(), frc);
		}
	}

	public boolean hasMore() {
		if ((measurer != null) && (measurer.getPosition() < endIndex))
			return false;
		else
			return true;
	}

	public LayoutItem nextItemAt(float xOrigin, float lineWidth, boolean
			lineEnding) throws LayoutException {
		return nextLayout(lineWidth, lineEnding);
	}

	/**
	 * Advance the measurer past any space characters at its current position
	 */
	private void skipSpaces() {
		// isSpaceChar matches Unicode space separators only, not tabs or line breaks; at the end
		// the iterator gives DONE, which stops the loop.
		int index = measurer.getPosition();
		char c = iterator.setIndex(index);
		while (Character.isSpaceChar(c)) {
			index++;
			c = iterator.next();
		}
		measurer.setPosition(index);
	}

	public TextRun nextLayout(float wrappingWidth, boolean lineEnding) throws LayoutException {
		if (!hasLines()) {
			throw new LayoutException("There are no lines of text available.");
		}
		float space = wrappingWidth;
		int startIndex = measurer.getPosition();
		// A width of zero or less returns null without moving the cursor.
		if (space <= 0)
			return null;
		// lineEnding is passed as requireNextWord, so null means the next whole word does not fit;
		// leading spaces are then skipped so the next try starts at a word.
		TextLayout layout = measurer.nextLayout(space, endIndex, lineEnding);
		if (layout == null) {
			skipSpaces();
			return null;
		} else {
			// Local endIndex hides the field; the substring covers exactly the characters just
			// measured.
			int endIndex = measurer.getPosition();

			AttributedCharacterIterator substring = text.getIterator(null,
					startIndex, endIndex);
			return new TextRun(layout, substring, context);
		}
	}

	public boolean hasLines() {
		if ((measurer != null) && (measurer.getPosition() < iterator.getEndIndex()))
			return true;
		else
			return false;
	}

	public TextRun nextWord() throws LayoutException {
		if (!hasLines()) {
			throw new LayoutException("There are no lines of text available.");
		}
		int startIndex = measurer.getPosition();
		iterator.setIndex(startIndex);

		// Example: at position 0 in "  ab cd" the word runs from 2 to 4, and the cursor ends at 4.
		while (Character.isWhitespace(iterator.current())) {
			iterator.next();
		}

		int wordStart = iterator.getIndex();
		int wordEnd = wordStart;
		while (!Character.isWhitespace(iterator.current()) && iterator.current() != CharacterIterator.DONE) {
			wordEnd++;
			iterator.next();
		}

		// Only whitespace was left, so the cursor moves to its end and null tells remainingItems
		// to stop.
		if (wordEnd <= wordStart) {
			measurer.setPosition(wordEnd);
			return null;
		}

		AttributedCharacterIterator substring = text.getIterator(null, wordStart, wordEnd);
		TextLayout layout = new TextLayout(substring, context);
		measurer.setPosition(wordEnd);

		return new TextRun(layout, substring, context);
	}

	/**
	 * Returns the next whole word, whatever the available space.
	 */
	public LayoutItem nextItem(float availableSpace) throws LayoutException {
		return nextWord();
	}

	public TextRun remainder() {
		// This iterator covers the text from the current position on, and the position then jumps to the end.
		AttributedCharacterIterator substring = text.getIterator(null, measurer.getPosition(), endIndex);
		TextLayout layout = new TextLayout(substring, context);
		measurer.setPosition(endIndex);
		return new TextRun(layout, substring, context);
	}

	@Override
	public TextRun nextItem(float availableSpace, boolean lineEnding) throws LayoutException {
		return nextLayout(availableSpace, lineEnding);
	}

	@Override
	public List<LayoutItem> remainingItems() throws LayoutException {
		List<LayoutItem> items = new ArrayList<>();
		// Takes words until no text is left, dropping the null from trailing whitespace.
		while (hasLines()) {
			TextRun item = nextWord();
			if (item != null)
				items.add(item);
		}
		return items;
	}
}
