package com.solvalio.pdf.ui.rulers;

import com.solvalio.viewer.toolbar.Viewer;

/**
 * The ruler above a viewer's pages; see Ruler.
 */
public class ColumnRuler extends Ruler {

	public ColumnRuler(Viewer viewer) {
		super(viewer);
	}

	@Override
	boolean isHorizontal() {
		return true;
	}
}
