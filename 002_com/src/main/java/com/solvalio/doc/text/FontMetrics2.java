package com.solvalio.doc.text;

import com.solvalio.docx.layout.Alignment;
import com.solvalio.docx.style.TabStops;
import com.solvalio.format.content.ChunkSource;
import com.solvalio.layout.Block;
import com.solvalio.layout.render.content.item.ContentNode;

import java.text.AttributedString;
import java.util.List;

/**
 * A paragraph as the text layout reads it: its lines, indents and spacing in points, its list
 * label, alignment, tab stops and style id.
 */
public interface FontMetrics2 extends Block {
	List<? extends ChunkSource> getLines();

	/**
	 * Content tokens of the paragraph; content is read through getLines instead.
	 */
	@Deprecated
	List<? extends ContentNode> getSegments();

	float getFirstLineIndent();

	float getIndentStart();

	float getIndentEnd();

	/**
	 * True when the paragraph has a list label laid out before its text.
	 */
	boolean hasNumbering();

	AttributedText getNumberingLabel();

	TabStops getShading();

	Alignment getAlignment();

	float getDefaultFontSize();

	float getSpaceBefore();

	float getSpaceAfter();

	boolean isPageBreakBefore();

	boolean isContextualSpacing();

	String getStyleId();

	boolean isSuppressLineNumbers();

	AttributedString createAttributedText();

	/**
	 * The line height for a line whose largest font has the given size, in points.
	 */
	float computeLineHeight(float largestFontSize);
}
