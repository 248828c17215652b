package com.solvalio.viewer.toolbar;

/**
 * The navigation item that goes one page back (to the left).
 */
public class LeftPageItem extends CommandItem {

	public LeftPageItem(Viewer viewer) {
		super(viewer, "Previous Page"); //$NON-NLS-1$
	}

	@Override
	protected void perform() {
		viewer.previousPage();
	}
}
