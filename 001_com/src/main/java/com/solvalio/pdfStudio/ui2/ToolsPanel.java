/*
 * A search bar used as a toolbar provider. After the superclass constructor, the menu shortcut
 * accelerators are applied to the panel container. createPanel supplies a SearchField as the
 * search panel.
 */
package com.solvalio.pdfStudio.ui2;

import com.solvalio.pdfStudio.gui.MenuShortcuts;
import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.viewer.toolbar.ToolbarProvider;
import com.solvalio.mb.search.SearchBar;
import com.solvalio.mb.search.SearchPanel;

public class ToolsPanel extends SearchBar implements ToolbarProvider {

	public ToolsPanel(Viewer aViewer)
	{
		super(aViewer);
		MenuShortcuts.applyAccelerators(panel.getContainer());
	}

	@Override
	protected SearchPanel createPanel() {
		return new SearchField();
	}

}
