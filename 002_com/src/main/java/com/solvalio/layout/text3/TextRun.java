/*
 * Measures and draws one span of attributed text. It can split itself into word and single-space
 * runs, and it reports hyperlink spans and bookmark positions to a LayoutBuffer. Metrics come from
 * a TextLayout built at construction and again in setText. Many methods move the shared iterator,
 * so its current index is not preserved between calls, except by hasWhitespace.
 */
package com.solvalio.layout.text3;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.solvalio.layout.attr.CustomAttribute;
import com.solvalio.layout.attr.LinkInfo;
import com.solvalio.layout.attr.SectionItem;
import com.solvalio.paging.LayoutBuffer;
import com.solvalio.paging.LayoutException;
import com.solvalio.layout.text2.RunList;

/**
 * A run of text backed by an attributed character iterator.
 */
public class TextRun extends LayoutItem {
	/**
	 * Descent includes leading, so getHeight is ascent + descent + leading. For example, 10 + 3 +
	 * 1 = 14.
	 */
	private float ascent;
	private float descent;
	private float advance;
	private float visibleAdvance;
	private AttributedCharacterIterator iterator;
	private FontRenderContext fontRenderContext;

	/**
	 * This constructor reuses a layout the caller already built for the same iterator and context.
	 */
	public TextRun(TextLayout layout, AttributedCharacterIterator itr, FontRenderContext frc) {
		this.ascent = layout.getAscent();
		this.descent = layout.getDescent() + layout.getLeading();
		this.advance = layout.getAdvance();
		this.iterator = itr;
		this.visibleAdvance = layout.getVisibleAdvance();
		this.fontRenderContext = frc;
	}

	public TextRun(AttributedCharacterIterator itr, FontRenderContext frc) {
		TextLayout layout = new TextLayout(itr, frc);
		this.ascent = layout.getAscent();
		this.descent = layout.getDescent() + layout.getLeading();
		this.advance = layout.getAdvance();
		this.visibleAdvance = layout.getVisibleAdvance();
		this.iterator = itr;
		this.fontRenderContext = frc;
	}

	public float getAdvance() {
		return advance;
	}

	public float getHeight() {
		return ascent + descent;
	}

	@Override
	public boolean hasWhitespace() {
		// The index is restored in finally, so an early return leaves the caller's position
		// untouched.
		int curPos = iterator.getIndex();
		try {
			for (char ch = iterator.first(); ch != AttributedCharacterIterator.DONE; ch = iterator.next()) {
				if (Character.isWhitespace(ch))
					return true;
			}
			return false;
		} finally {
			iterator.setIndex(curPos);
		}
	}

	@Override
	public float getVisibleAdvance() {
		return visibleAdvance;
	}

	public static List<? extends LayoutItem> splitRuns(AttributedCharacterIterator itr, FontRenderContext frc) {
		List<LayoutItem> textRuns = new ArrayList<LayoutItem>();
		// For "ab c", the runs are "ab", then " ", then "c". For "a  b", the second space starts a
		// segment with no word, so only a SpaceRun is added for it. Each step resumes one past the
		// stop position.
		for (int testPos = itr.getBeginIndex(), lastPos; testPos < itr.getEndIndex(); testPos = lastPos + 1) {
			// find next space
			lastPos = testPos;
			char ch;
			for (ch = itr.setIndex(lastPos); ch != AttributedCharacterIterator.DONE && !Character.isWhitespace(ch); ch = itr
					.next())
				lastPos++;

			// collect word section
			if (lastPos > testPos) {
				AttributedCharacterIterator subItr = new AttributedString(itr, testPos, lastPos).getIterator();
				TextLayout layout = new TextLayout(subItr, frc);
				textRuns.add(new TextRun(layout, subItr, frc));
			}

			// add a space
			if (Character.isWhitespace(ch)) {
				// The whitespace character's FONT attribute is required; without it the cast
				// result is null and deriveFont throws NullPointerException. The space is
				// re-styled plain, so bold or italic does not change its width.
				Font font = ((Font) itr.getAttribute(TextAttribute.FONT)).deriveFont(Font.PLAIN);
				AttributedString lineSpace = new AttributedString(itr, lastPos, lastPos + 1);
				lineSpace.addAttribute(TextAttribute.FONT, font);
				AttributedCharacterIterator subItr = lineSpace.getIterator();
				TextLayout layout = new TextLayout(subItr, frc);
				textRuns.add(new SpaceRun(layout, subItr, frc));
			}
		}

		return textRuns;
	}

	@Override
	public List<? extends LayoutItem> getSubRuns() {
		return splitRuns(iterator, fontRenderContext);
	}

	@Override
	public float getDescent() {
		return descent;
	}

	@Override
	public float getAscent() {
		return ascent;
	}

	@Override
	public RunList getDecorations() {
		// Walks HYPERLINK attribute runs from the start. Only linked runs add an entry, with the
		// width of a layout built from that run alone. Unlinked runs add nothing. This leaves the
		// iterator moved.
		RunList runs = new RunList();
		iterator.setIndex(iterator.getBeginIndex());
		while (true) {
			int start = iterator.getRunStart(CustomAttribute.HYPERLINK);
			if (start >= iterator.getEndIndex())
				break;
			int end = iterator.getRunLimit(CustomAttribute.HYPERLINK);
			LinkInfo linkInfo = (LinkInfo) iterator.getAttribute(CustomAttribute.HYPERLINK);
			if (linkInfo != null) {
				AttributedString line = new AttributedString(iterator, start, end);
				TextLayout layout = new TextLayout(line.getIterator(), fontRenderContext);
				runs.addRun(layout.getAdvance(), linkInfo); // width of line
			}
			iterator.setIndex(end);
		}
		return runs;
	}

	/**
	 * Pairs a section item with its horizontal distance from the start of this run.
	 */
	public static class OffsetItem {
		float offset;
		SectionItem item;
		
		OffsetItem(SectionItem item, float offset) {
			this.item = item;
			this.offset = offset;
		}
	}
	
	/**
	 * Finds every character carrying a BOOKMARK list and records each item at the advance of the
	 * text before it. A bookmark on index 3 of "Hello" gets the advance of "Hel", and one on the
	 * first character gets 0. Offsets are summed from separately measured pieces, so spacing
	 * effects across piece boundaries are not counted.
	 */
	private List<OffsetItem> collectTabStops() {
		List<OffsetItem> tabStops = new ArrayList<OffsetItem>();
		
		iterator.setIndex(iterator.getBeginIndex());
		int last = iterator.getIndex();
		float xPos = 0;
		while (iterator.current() != AttributedCharacterIterator.DONE) {
			@SuppressWarnings("unchecked")
			List<SectionItem> items = (List<SectionItem>) iterator.getAttribute(CustomAttribute.BOOKMARK);
			// This skips characters without bookmarks, and the outer loop ends when none remain.
			while (items == null && iterator.next() != AttributedCharacterIterator.DONE) {
				items = (List<SectionItem>) iterator.getAttribute(CustomAttribute.BOOKMARK);
			}
			if (items == null) {
				break;
			}
			int cur = iterator.getIndex();
			if (last < cur) {
				AttributedString line = new AttributedString(iterator, last, cur);
				TextLayout layout = new TextLayout(line.getIterator(), fontRenderContext);
				xPos += layout.getAdvance();
			}
			for (SectionItem item : items) {
				tabStops.add(new OffsetItem(item, xPos));
			}
			last = cur;
			iterator.next();
		}
		
		return tabStops;
	}
	
	public void drawText(Graphics2D gfx, float xPos, float yPos) throws LayoutException {
		gfx.drawString(iterator, xPos, yPos);
	}
	
	@Override
	public void paint(Graphics2D gfx, float xPos, float yPos, float ascentToBaseline, LayoutBuffer emitter) throws LayoutException {
		// The text is drawn at the baseline yPos + ascentToBaseline. Then link columns are added
		// at yPos with the offset passed separately, and bookmark entries are added at the
		// baseline.
		drawText(gfx, xPos, yPos+ascentToBaseline);
		emit(emitter, xPos, yPos, ascentToBaseline);
	}

	private void emitTabStops(LayoutBuffer emitter, float xPos, float baseline) {
		for(OffsetItem item : collectTabStops()) {
			emitter.addEntry(item.item.getTitle(), xPos+item.offset, baseline);			
		}
	}

	private void emitDecorations(LayoutBuffer emitter, float xPos, float yPos, float yOfs) {
		RunList decorations = getDecorations();
		// An empty decoration list is never sent to the buffer.
		if (!decorations.isEmpty()) {
			emitter.addColumn(decorations, xPos, yPos, yOfs);
		}
	}
	
	public void emit(LayoutBuffer emitter, float xPos, float yPos, float yOfs) {
		emitDecorations(emitter, xPos, yPos, yOfs);
		emitTabStops(emitter, xPos, yPos+yOfs);
	}
	
	/**
	 * This draws at a baseline the caller has already computed and reports nothing to the buffer.
	 */
	public void paint(Graphics2D gfx, float xPos, float baseline, LayoutBuffer emitter) throws LayoutException {
		gfx.drawString(iterator, xPos, baseline);
	}
	
	@Override
	public void paintText(Graphics2D gfx, float xPos, float yPos, float ascentToBaseline) throws LayoutException  {
		drawText(gfx, xPos, yPos + ascentToBaseline);
	}
	
	public void setText(String newValue) {
		// copy the attributes of the first character onto the new text
		iterator.first();
		Map<AttributedCharacterIterator.Attribute, Object> map = iterator.getAttributes();
		AttributedString str = new AttributedString(newValue);
		str.addAttributes(map, 0, newValue.length());

		iterator = str.getIterator();
		TextLayout layout = new TextLayout(iterator, fontRenderContext);
		this.ascent = layout.getAscent();
		this.descent = layout.getDescent() + layout.getLeading();
		this.advance = layout.getAdvance();
		// Unlike the constructors, the visible advance here is the width of the layout's bounds
		// rather than getVisibleAdvance.
		this.visibleAdvance = (float) layout.getBounds().getWidth();
	}
}
