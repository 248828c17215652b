/*
 * Sidebar state that also exposes a document view as a ToolItem.
 */
package com.solvalio.ui.sidebar;

import com.solvalio.ui.views.ToolItem;

public interface DocumentViewHolder extends SidebarState {

	ToolItem getDocumentView();

}
