package com.solvalio.viewer.toolbar;

/**
 * The zoom item that fits the page width in the view.
 */
public class FitWidthItem extends ToolbarToggle {

	public FitWidthItem(Viewer viewer) {
		super(viewer, "Fit Width"); //$NON-NLS-1$
	}

	@Override
	protected void apply(boolean selected) {
		if (selected) {
			viewer.fitWidth();
		}
	}
}
