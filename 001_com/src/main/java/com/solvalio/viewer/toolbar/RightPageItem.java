package com.solvalio.viewer.toolbar;

/**
 * The navigation item that goes one page on (to the right).
 */
public class RightPageItem extends CommandItem {

	public RightPageItem(Viewer viewer) {
		super(viewer, "Next Page"); //$NON-NLS-1$
	}

	@Override
	protected void perform() {
		viewer.nextPage();
	}
}
