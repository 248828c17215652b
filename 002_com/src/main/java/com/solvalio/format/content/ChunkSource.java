package com.solvalio.format.content;

import com.solvalio.doc.text.FontMetrics2;
import com.solvalio.layout.text2.TextLayoutBuilder;
import com.solvalio.layout2.TextFlow;

import java.awt.font.FontRenderContext;
import java.util.List;

/**
 * One line of a paragraph as the text layout reads it: its segments, the paragraph it belongs to,
 * and whether it ends the paragraph.
 */
public interface ChunkSource {
	List<? extends BlockSource> getSegments();

	FontMetrics2 getContext();

	TextLayoutBuilder createLayout(FontRenderContext frc, TextFlow columnWrap);

	boolean endsParagraph();

	boolean isEmptyLine();
}
