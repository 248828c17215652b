package com.solvalio.viewer.toolbar;

/**
 * The zoom item that fits the whole page in the view.
 */
public class FitItem extends ToolbarToggle {

	public FitItem(Viewer viewer) {
		super(viewer, "Fit Page"); //$NON-NLS-1$
	}

	@Override
	protected void apply(boolean selected) {
		if (selected) {
			viewer.fit();
		}
	}
}
