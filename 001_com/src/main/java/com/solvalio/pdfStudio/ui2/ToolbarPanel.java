/*
 * A quick-search bar used as a toolbar provider. The constructor applies the application's menu
 * shortcut accelerators to the toolbar component once the superclass is built. createField
 * supplies a QuickSearchField as the search field.
 */
package com.solvalio.pdfStudio.ui2;

import com.solvalio.pdfStudio.gui.MenuShortcuts;
import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.viewer.toolbar.ToolbarProvider;
import com.solvalio.viewer.search.QuickSearchBar;

public class ToolbarPanel extends QuickSearchBar implements ToolbarProvider {
	
	public ToolbarPanel(Viewer aViewer)	{
		super(aViewer);
		MenuShortcuts.applyAccelerators(toolbar.getComponent());
	}
	
	@Override
	protected QuickSearchField createField() {
		return new QuickSearchField();
	}

}
