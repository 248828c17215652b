/*
 * Places a text run relative to an x coordinate according to an alignment and measures the tab gap
 * after it. The constructor fixes a horizontal offset and a TabStop once, and getTotalWidth and
 * both draw methods reuse that offset.
 */
package com.solvalio.layout.text3;

import java.awt.Graphics2D;

import com.solvalio.docx.style.TabStops;
import com.solvalio.docx.layout.Alignment;
import com.solvalio.paging.LayoutBuffer;
import com.solvalio.paging.LayoutException;
import com.solvalio.layout.text2.Drawable;

public class AlignedText implements Drawable {

	private TextRun text;
	private Alignment justification;
	private float offset;
	private TabStop tabStop;

	public AlignedText(TextRun text, Alignment jc, float xPos, TabStops tabStops) {
		if (text == null)
			throw new NullPointerException("txt");
		if (jc == null)
			throw new NullPointerException("jc");

		this.text = text;
		this.justification = jc;

		// With advance 40 at xPos 100, RIGHT gives offset -40, so the text spans 60..100 and the
		// tab search starts at 100. CENTER gives -20, so the text spans 80..120 and the search
		// starts at 120.
		switch (jc) {
		case RIGHT:
			offset = -text.getAdvance();
			break;
		case CENTER:
			offset = -text.getAdvance() / 2.0F;
			break;
		default:
			offset = 0;
			break;
		}

		tabStop = TabStop.create(offset + text.getAdvance() + xPos, tabStops);
	}

	public float getTotalWidth() {
		// The width counts from xPos, not from the shifted start. In the RIGHT example above with
		// a tab width of 30, this returns 30, while LEFT returns 70.
		return text.getAdvance() + offset + tabStop.getWidth();
	}

	public float getTextHeight() {
		return text.getHeight();
	}

	public float getDescent() {
		return text.getDescent();
	}

	public float getAscent() {
		return text.getAscent();
	}

	public void draw(Graphics2D gfx, float xPos, float yPos, float ascentToBaseline, LayoutBuffer emitter)
			throws LayoutException {
		text.paint(gfx, xPos + offset, yPos, ascentToBaseline, emitter);
	}

	public void draw(Graphics2D gfx, float xPos, float yPos, float ascentToBaseline)
			throws LayoutException {
		text.paintText(gfx, xPos + offset, yPos, ascentToBaseline);
	}
}
