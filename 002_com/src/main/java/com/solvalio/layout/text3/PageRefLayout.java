/*
 * A text item whose number is filled in on a second pass. paint registers this object with the
 * LayoutBuffer at the baseline and emits the run's link and bookmark data. paintPageRef later
 * receives a map of buffer entries, rewrites the text to the size of the entry keyed by this
 * item's bookmark and draws it.
 */
package com.solvalio.layout.text3;

import java.awt.Graphics2D;
import java.util.Map;

import com.solvalio.paging.LayoutBuffer;
import com.solvalio.paging.LayoutException;
import com.solvalio.layout.text2.RunList;

public class PageRefLayout extends LayoutItem {

	private TextRun txt;
	private String bookmark;

	public PageRefLayout(TextRun txt, String bookmark) {
		this.txt = txt;
		this.bookmark = bookmark;
	}

	public void paint(Graphics2D gfx, float xPos, float ypos, LayoutBuffer emitter) throws LayoutException {
		// Every call fails with UnsupportedOperationException; this item is drawn only through
		// paintPageRef.
		throw new UnsupportedOperationException("This method shouldn't be called for a PageRefTxtLayout object");
	}

	public float getAdvance() {
		return txt.getAdvance();
	}

	public float getHeight() {
		return txt.getHeight();
	}

	@Override
	public boolean hasWhitespace() {
		return txt.hasWhitespace();
	}

	@Override
	public void paint(Graphics2D gfx, float xPos, float yPos, float ascentToBaseline, LayoutBuffer emitter)
			throws LayoutException {
		// The y handed to addDrawing is already the baseline, which matches paintPageRef drawing
		// directly at the yPos it receives.
		emitter.addDrawing(this, gfx, xPos, yPos+ ascentToBaseline);
		txt.emit(emitter, xPos, yPos, ascentToBaseline);
	}

	@Override
	public void paintText(Graphics2D gfx, float xPos, float yPos, float ascentToBaseline) throws LayoutException {
		txt.drawText(gfx, xPos, yPos+ascentToBaseline);
	}
	
	@Override
	public float getVisibleAdvance() {
		return txt.getVisibleAdvance();
	}

	@Override
	public RunList getDecorations() {
		return txt.getDecorations();
	}

	@Override
	public float getDescent() {
		return txt.getDescent();
	}

	@Override
	public float getAscent() {
		return txt.getAscent();
	}

	public void paintPageRef(Graphics2D gfx, float xPos, float yPos, Map<String, LayoutBuffer.Entry> entryMap) throws LayoutException {
		LayoutBuffer.Entry entry = entryMap.get(bookmark);
		// When the bookmark has no entry, the text set earlier is drawn unchanged.
		if (entry != null) {
			String newText = Integer.toString(entry.getSize());
			txt.setText(newText);
		}
		
		txt.drawText(gfx, xPos, yPos);
	}
}
