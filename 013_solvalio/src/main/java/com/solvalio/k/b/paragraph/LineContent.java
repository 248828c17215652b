/*
 * Wraps one line's inline elements, an optional leading tab marker and the owning paragraph as a
 * layout child. The marker drives hasMarker, the caption from getBorderInfo and a leading tab
 * character in appendContent. Indentation settings are taken from the paragraph's tab stops.
 * createLayout passes this object to a new ContentStream.
 */
package com.solvalio.k.b.paragraph;

import com.solvalio.doc.api.LayoutChild;
import com.solvalio.doc.api.LayoutOwner;
import com.solvalio.doc.api.inline.items.RunType;
import com.solvalio.doc.api.inline.items.TabMarker;
import com.solvalio.k.attributes.Caption;
import com.solvalio.doc.docx.format.paragraph.LayoutSettings;
import com.solvalio.layout.LayoutException;
import com.solvalio.layout.font.TextAppender;
import com.solvalio.layout2.ContentStream;
import com.solvalio.layout.line.InlineElement;

import java.util.List;

public class LineContent implements LayoutChild {
	List<? extends InlineElement> runs;
	TabMarker marker;
	private LayoutOwner paragraph;

	public LineContent(List<? extends InlineElement> runs, TabMarker marker, LayoutOwner paragraph) {
		this.marker = marker;
		this.runs = runs;
		this.paragraph = paragraph;
	}

	@Override
	public boolean hasMarker() {
		if (marker != null) {
			return true;
		}
		return false;
	}

	@Override
	public LayoutSettings getIndentation() {
		return paragraph.getTabStops();
	}

	@Override
	public ContentStream createLayout() throws LayoutException, com.solvalio.layout.line.LayoutException {
		return new ContentStream(this);
	}

	/**
	 * Returns null when there is no marker, so callers must handle a missing caption.
	 */
	@Override
	public Caption getBorderInfo() {
		if (marker != null) {
			return marker.getCaption();
		}
		return null;
	}

	/**
	 * Writes the tab for the marker first, then has each element append its own text in list
	 * order, so the marker always comes before the run text.
	 */
	public void appendContent(StringBuilder text) {
		if (marker != null) {
			text.append('\t');
		}

		for (TextAppender child : runs) {
			child.appendTo(text);
		}
	}

	@Override
	public List<? extends InlineElement> getChildren() {
		return runs;
	}

	/**
	 * The marker alone is enough. Without it, an empty run list, or one made only of RunType
	 * elements, yields false.
	 */
	public boolean hasTextContent() {
		if (hasMarker()) {
			return true;
		}

		// any element that is not a RunType counts as content
		for (TextAppender run : runs) {
			if (!(run instanceof RunType)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public TabMarker getMarker() {
		return marker;
	}
}
