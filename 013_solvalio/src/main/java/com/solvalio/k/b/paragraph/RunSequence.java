/*
 * Wraps a list of line content items as a layout node, with an optional paragraph mark and the
 * layout owner that supplies settings. Mark queries delegate to the mark and answer false when
 * there is none. The empty-mark checks also require that no item reports text content. Measuring
 * is handed to a TextMeasurer built over this node.
 */
package com.solvalio.k.b.paragraph;

import com.solvalio.docx.layout.LayoutChild;
import com.solvalio.docx.layout.LayoutNode;
import com.solvalio.docx.layout.LayoutOwner;
import com.solvalio.docx.parts.document.format.LayoutSettings;
import com.solvalio.docx.parts.options.BookmarkInfo;
import com.solvalio.k.b.f.b.runs.ParagraphMark;
import com.solvalio.layout.LayoutException;
import com.solvalio.layout.measure.MeasureException;
import com.solvalio.layout2.TextMeasurer;
import com.solvalio.bb.layout3.ParagraphLayout;

import java.util.ArrayList;
import java.util.List;

public class RunSequence implements LayoutNode {
	/**
	 * Optional paragraph mark; it stays null with the two-argument constructor, which makes every
	 * mark query false.
	 */
	ParagraphMark owner = null;
	List<LineContent> items;
	LayoutOwner context;
	private List<BookmarkInfo> leadingItems = new ArrayList<BookmarkInfo>();
	private List<BookmarkInfo> trailingItems = new ArrayList<BookmarkInfo>();
 
	public RunSequence(List<LineContent> items, ParagraphMark owner, LayoutOwner context) {
		this(items, context);
		this.owner = owner;
	}

	public RunSequence(List<LineContent> items, LayoutOwner context) {
		// Stores the caller's list itself rather than a copy, so later changes to it are seen here
		// and through getChildren.
		this.items = items;
		this.context = context;
	} 
	
	@Override
	public List<? extends LayoutChild> getChildren() {
		return items;
	}

	@Override
	public boolean hasMark() {
		if (owner != null)
			return true;
		
		return false;
	}

	@Override
	public boolean isMarkVisible() {
		if (owner == null)
			return false;
		
		return owner.isVisible();
	}

	public LayoutSettings getSettings() {
		return context.getSettings();
	}

	@Override
	public LayoutOwner getOwner() {
		return context;
	}

	@Override
	public TextMeasurer createMeasurer(ParagraphLayout context) throws LayoutException, MeasureException {
		return new TextMeasurer(this, context);
	}	

	/*
	 * Manage leading items.
	 */
	public void addLeadingBookmarks (List<BookmarkInfo> headers) {
		// Appends the given bookmarks in order; repeated calls accumulate, and duplicates are
		// kept.
		this.leadingItems.addAll (headers);
	}
	
	/*
	 * Manage trailing items.
	 */
	public void addTrailingBookmarks (List<BookmarkInfo> headers) {
		this.trailingItems.addAll (headers);
	}
	
	@Override
	public boolean isEmptyVisibleMark() {
		// True only for a visible mark when no item has text content; an empty item list counts as
		// having no text.
		if (!isMarkVisible() || hasTextContent()) {
			return false;
        }

        return true;
	}

	/**
	 * Appends each item's content to sb in list order.
	 */
	public void appendContent(StringBuilder sb) {
		for (LineContent item : items) {
			item.appendContent(sb);
		}
	}
	
	@Override
	public boolean isMarkSpacing () {
	    if (owner == null) {
	        return false;
	    } 
	    
	    return owner.isSpacing ();
	}
	
	@Override
	public boolean isEmptySpacingMark () {
		// True only for a spacing mark when no item has text content.
		if (!isMarkSpacing () || hasTextContent()) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Stops at the first item that reports text content; an empty list gives false.
	 */
	private boolean hasTextContent () {
	    for (LineContent item : items) {
	        if (item.hasTextContent ()) {
	            return true;
	        }
	    }
	    
	    return false;
	}
}
