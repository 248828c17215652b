package com.solvalio.viewer.toolbar.nav;

import com.solvalio.viewer.toolbar.CommandItem;
import com.solvalio.viewer.toolbar.Viewer;

/**
 * The navigation item that goes to the last page.
 */
public class LastPageItem extends CommandItem {

	public LastPageItem(Viewer viewer) {
		super(viewer, "Last Page"); //$NON-NLS-1$
	}

	@Override
	protected void perform() {
		viewer.lastPage();
	}
}
