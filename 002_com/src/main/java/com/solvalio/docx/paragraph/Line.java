package com.solvalio.docx.paragraph;

import com.solvalio.h.bookmark.Bookmark;
import com.solvalio.layout.text.inline.ParagraphMarkRun;
import com.solvalio.docx.style.TabStops;
import com.solvalio.format.content.BlockSource;
import com.solvalio.format.content.ChunkSource;
import com.solvalio.doc.text.FontMetrics2;
import com.solvalio.layout2.TextFlow;
import com.solvalio.layout.text2.TextLayoutBuilder;

import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.List;

/**
 * A collection of all the segments appearing on one displayed textual line,
 * optionally terminated by an end token.
 */
public class Line implements ChunkSource {
	List<ParagraphBlock> segments;
	/**
	 * Stays null for a line that ran to the end of the tokens without a mark.
	 */
	ParagraphMarkRun endToken = null;
	Paragraph2 context;
	private List<Bookmark> leadingTokens = new ArrayList<>();
	private List<Bookmark> trailingTokens = new ArrayList<>();

	/**
	 * Initialize a line terminated by an end token.
	 * 
	 * @param segments
	 * @param endMark
	 * @param context
	 *            Paragraph template containing block formatting and justify
	 *            style.
	 */
	public Line(List<ParagraphBlock> segments, ParagraphMarkRun endMark, Paragraph2 context) {
		this(segments, context);
		this.endToken = endMark;
	}

	/**
	 * Initialize a line without an end token.
	 * 
	 * @param segments
	 * @param context
	 *            Paragraph style and block formatting
	 */
	public Line(List<ParagraphBlock> segments, Paragraph2 context) {
		this.segments = segments;
		this.context = context;
	}

	@Override
	public List<? extends BlockSource> getSegments() {
		return segments;
	}

	/**
	 * @return true if the line has an end token
	 */
	public boolean hasEndToken() {
		if (endToken != null)
			return true;

		return false;
	}

	/**
	 * @return true if this line ends a paragraph.
	 */
	public boolean endsParagraph() {
		if (endToken == null)
			return false;

		// A mark can end a line without ending the paragraph; isParagraphEnd decides.
		return endToken.isParagraphEnd();
	}

	/**
	 * @return Settings controlling how the line is constructed and displayed.
	 */
	public TabStops getTokenContext() {
		return context.getShading();
	}

	public FontMetrics2 getContext() {
		return context;
	}

	public TextLayoutBuilder createLayout(FontRenderContext frc, TextFlow columnWrap) {
		return new TextLayoutBuilder(frc, this, columnWrap);
	}

	public void addLeadingTokens(List<Bookmark> tokens) {
		leadingTokens.addAll(tokens);
	}

	public void addTrailingTokens(List<Bookmark> tokens) {
		trailingTokens.addAll(tokens);
	}

	/**
	 * @return true if the line ends a paragraph and contains no segments.
	 */
	public boolean isEmptyLine() {
		// A line without an end token is never reported empty, even when it has no segments.
		if (endsParagraph() && segments.isEmpty()) {
			return true;
		}

		return false;
	}
}
