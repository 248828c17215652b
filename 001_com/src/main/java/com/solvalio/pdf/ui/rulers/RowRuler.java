package com.solvalio.pdf.ui.rulers;

import com.solvalio.viewer.toolbar.Viewer;

/**
 * The ruler at the left of a viewer's pages; see Ruler.
 */
public class RowRuler extends Ruler {

	public RowRuler(Viewer viewer) {
		super(viewer);
	}

	@Override
	boolean isHorizontal() {
		return false;
	}
}
