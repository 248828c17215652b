/*
 * A text item whose content is replaced, when painted with a buffer, by the decimal form of the
 * buffer's getSize(). All metrics are delegated to the wrapped TextRun.
 */
package com.solvalio.layout.text3;

import java.awt.Graphics2D;

import com.solvalio.paging.LayoutBuffer;
import com.solvalio.paging.LayoutException;
import com.solvalio.layout.text2.RunList;

public class PageNumberLayout extends LayoutItem {

	private TextRun txt;

	public PageNumberLayout(TextRun txt) {
		this.txt = txt;
	}

	public void paint(Graphics2D gfx, float xPos, float yPos, LayoutBuffer emitter)
			throws LayoutException {
		// If getSize() is 12, the run's text becomes "12". Because setText recomputes the metrics,
		// the advance measured before this call may differ from the width actually drawn.
		String pageNumber = Integer.toString(emitter.getSize());
		txt.setText(pageNumber);

		// This overload of TextRun.paint draws at the given baseline and emits no decorations or
		// bookmark entries.
		txt.paint(gfx, xPos, yPos, emitter);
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
	public void paint(Graphics2D gfx, float xPos, float yPos, float ascentToBaseline, LayoutBuffer emitter) throws LayoutException {
		paint(gfx, xPos, yPos+ascentToBaseline, emitter);
	}

	@Override
	public void paintText(Graphics2D gfx, float xPos, float yPos, float ascentToBaseline) throws LayoutException {
		// Draws the run's current text without refreshing it from a buffer.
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
}
