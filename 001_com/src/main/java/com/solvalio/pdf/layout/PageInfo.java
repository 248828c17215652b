/*
 * Page geometry and display settings: page size, rectangle, view mode and a list of start/end
 * regions.
 */
package com.solvalio.pdf.layout;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.List;

public interface PageInfo {
	
	enum ViewMode { NextPage, Continuous }
	
	/**
	 * Plain holder of two mutable ints with no range checks.
	 */
	static class Region2 {
		public int start;
		public int end;
	}

	Dimension getSize();

	Rectangle getRect();

	void setSize(Dimension pageSize);

	void setRect(Rectangle rect);

	List<Region2> getRegions();

	ViewMode getMode();
	
	void setMode(ViewMode mode);

}
