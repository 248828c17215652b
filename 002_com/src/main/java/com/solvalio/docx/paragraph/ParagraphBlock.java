/*
 * Wraps the renderable pieces of one paragraph, an optional drawing frame and the Paragraph2 they
 * came from, as a block source for text layout. Tab stops are taken from the paragraph's
 * getShading, and createTextLayout hands this block to a new RunBuilder.
 */
package com.solvalio.docx.paragraph;

import com.solvalio.docx.style.TabStops;
import com.solvalio.layout.attr.LinkInfo;
import com.solvalio.format.content.BlockSource;
import com.solvalio.layout.render.content.Renderable;
import com.solvalio.layout.render.content.item.ElementProvider;
import com.solvalio.layout.text2.RunBuilder;

import java.awt.font.FontRenderContext;
import java.util.List;

public class ParagraphBlock implements BlockSource
{
	ElementProvider frame;
	List<? extends Renderable> children;
	private Paragraph2 paragraph;

	public ParagraphBlock(List<? extends Renderable> segments, ElementProvider frame, Paragraph2 paragraph)
	{
		this.frame = frame;
		this.children = segments;
		this.paragraph = paragraph;
	}

	@Override
	public List<? extends Renderable> getChildren()
	{
		return children;
	}

	@Override
	public boolean hasDrawingFrame()
	{
		// True exactly when a frame was supplied to the constructor.
		if (frame != null) {
			return true;
		}
		return false;
	}

	@Override
	public TabStops getParagraphProperties()
	{
		return paragraph.getShading();
	}

	@Override
	public RunBuilder createTextLayout(FontRenderContext context)
	{
		return new RunBuilder(context, this);
	}

	public LinkInfo getFrameProperties() {
		// Null without a frame, otherwise the frame's link.
		return frame != null ? frame.getLink() : null;
	}
}
