package com.solvalio.viewer.render;

import com.solvalio.pdf.views.PageView;

import java.awt.Rectangle;

/**
 * A single tile is displayed through the region encompassing {@link #bounds}
 * and using the image with {@link #imageIndex}. The {@link #dirty} flag is
 * used to keep track of the tile need update.
 *
 */
public class PageTile {

	private final PageView page;
	private final Rectangle bounds;
	private double scale;
	private boolean dirty;
	private int imageIndex;

	/**
	 * Set by invalidatePage. A queued job for a tile marked rendered does no painting.
	 */
	private boolean rendered;

	public PageTile(PageView page, Rectangle bounds, double scale) {
		this.page = page;
		this.bounds = bounds;
		this.scale=scale;
		dirty = true;
		// -1 means no image slot is assigned yet. New tiles start dirty so their first job renders
		// them.
		imageIndex = -1;
		rendered = false;
	}
	
	public int getImageIndex() {
		return imageIndex;
	}

	public void setImageIndex(int index) {
		this.imageIndex = index;
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public void setRendered(boolean finished) {
		this.rendered = finished;
	}

	public boolean isRendered() {
		return rendered;
	}
	
	public Rectangle getBounds() {
		return bounds;
	}
	public double getScale(){
		return scale;
	}

	public void setScale(double scale){
		this.scale=scale;
	}

	public PageView getPage() {
		return page;
	}
	
	public String toString() {
		return new StringBuffer("[m_PageView.getIPage().getPageIndex()=").append(page.getIPage().getPageIndex()).append(", ").append(
				page.getClass().getName()).append(", ImageIndex=").append(
				imageIndex).append(", Bounds=").append(bounds).append(", Scale=").append(scale).append(
				", Dirty=").append(dirty).append("]").toString();
	}
}
