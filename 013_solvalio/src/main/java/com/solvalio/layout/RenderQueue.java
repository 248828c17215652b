/*
 * Defers glyph drawing until the whole document is laid out. Each queued run and each named font
 * reference records the current page, and references also record the page index, both set just
 * before. flush renders the runs in queue order and hands every run the full reference map, so a
 * reference recorded after a run is still visible to it.
 */
package com.solvalio.layout;

import com.solvalio.document.PdfPage;
import com.solvalio.layout2.RunList;
import com.solvalio.pdf.PDFException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collect the pending graphics items that can go in any order and then render them
 * 
 *
 */
public class RenderQueue {
	
	/**
	 * A run waiting to be drawn, tied to the page that was current when it was queued.
	 */
	static public class PendingGlyphRun{
		PdfPage page;
		float x;
		float y;
		float fontSize;
		RunList font;
		public PdfPage getPage() {
			return page;
		}
		public float getX() {
			return x;
		}
		public float getY() {
			return y;
		}
		public float getFontSize() {
			return fontSize;
		}
		public RunList getFont() {
			return font;
		}
		
	}

	/**
	 * A named position recorded with its page and page index.
	 */
	public static class PendingFontRef{
		int pageIndex;
		PdfPage page;
		float x;
		float y;
		public PdfPage getPage() {
			return page;
		}
		public float getX() {
			return x;
		}
		public float getY() {
			return y;
		}
		public int getPageIndex() {
			return pageIndex;
		}
		
		
	}

	private int pageCount;
	private PdfPage currentPage;
	private int pageIndex;
	/**
	 * One entry per name; a later putFontRef with the same name replaces the earlier one.
	 */
	private Map<String, RenderQueue.PendingFontRef> fontRefs;

	
	private List<PendingGlyphRun> pendingDraws;
	
	
	/**
	 * @param pages total number of pages
	 */
	public RenderQueue(int pages){
		// pageIndex starts at 0 and currentPage at null until the setters are called.
		fontRefs=new HashMap<String, RenderQueue.PendingFontRef>();
		pendingDraws = new ArrayList<PendingGlyphRun>();
		
		pageCount=pages;
	}

	
	public void setCurrentPage(PdfPage page) {
		currentPage=page;
	}
	
	public void setPageIndex(int pageIndex) {
		this.pageIndex=pageIndex;
	}
	
	public int getPageIndex() {
		return pageIndex;
	}
	
	public void queueGlyphRun(RunList font, float x, float y, float fontSize) {
		
		// Empty runs are skipped and never reach flush.
		if(font.isEmpty())
			return;
		
		PendingGlyphRun op = new PendingGlyphRun();
		op.page=currentPage;
		op.x=x;
		op.y=y;
		op.fontSize=fontSize;
		op.font=font;
		pendingDraws.add(op);
	}

	public void putFontRef(String name, float ulx, float uly){
		RenderQueue.PendingFontRef op = new PendingFontRef();
		op.page = currentPage;
		op.pageIndex=pageIndex;
		op.x = ulx;
		op.y = uly;
		fontRefs.put(name, op);
	}

	/**
	 * Write out all the glyphs
	 * 
	 */
	public void flush() throws PDFException{
			
		// Renders in queue order; the list is not cleared, so each call renders every run queued
		// so far.
		for(PendingGlyphRun op: pendingDraws){
			op.font.renderRuns(op.page, op.x, op.y, op.fontSize, fontRefs);
		}
	}


	public int getPageCount() {
		return pageCount;
	}
	
	public Map<String, PendingFontRef> getFontRefs(){
		return fontRefs;
	}
	
}
