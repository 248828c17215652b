package com.solvalio.viewer.toolbar;

/**
 * The item that hides the comments (annotations) on the pages while it is selected.
 */
public class HideAnnotationsItem extends ToolbarToggle {

	public HideAnnotationsItem(Viewer viewer) {
		super(viewer, "Hide Comments"); //$NON-NLS-1$
	}

	@Override
	protected void apply(boolean selected) {
		viewer.setShowComments(!selected);
	}
}
