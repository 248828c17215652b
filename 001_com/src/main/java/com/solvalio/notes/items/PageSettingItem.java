package com.solvalio.notes.items;

import com.solvalio.viewer.toolbar.ToolbarToggle;
import com.solvalio.viewer.toolbar.Viewer;

/**
 * The page layout item: single page while selected (view mode 1), continuous (0) when not.
 */
public class PageSettingItem extends ToolbarToggle {

	public PageSettingItem(Viewer viewer) {
		super(viewer, "Single Page"); //$NON-NLS-1$
	}

	@Override
	protected void apply(boolean selected) {
		viewer.setViewMode(selected ? 1 : 0);
	}
}
