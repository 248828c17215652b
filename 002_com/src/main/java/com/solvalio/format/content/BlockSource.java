package com.solvalio.format.content;

import com.solvalio.docx.style.TabStops;
import com.solvalio.layout.attr.LinkInfo;
import com.solvalio.layout.render.content.Renderable;
import com.solvalio.layout.text2.RunBuilder;

import java.awt.font.FontRenderContext;
import java.util.List;

/**
 * One segment of a paragraph line: its content, the tab that may lead it with that tab's link,
 * and the paragraph's tab stops.
 */
public interface BlockSource {
	List<? extends Renderable> getChildren();

	boolean hasDrawingFrame();

	TabStops getParagraphProperties();

	LinkInfo getFrameProperties();

	RunBuilder createTextLayout(FontRenderContext context);
}
