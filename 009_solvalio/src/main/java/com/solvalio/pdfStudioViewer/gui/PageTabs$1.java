package com.solvalio.pdfStudioViewer.gui;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Enables the popup items just before the menu appears, based on the current multi-selection.
 */
class PageTabs$1 implements PopupMenuListener {
    final PageTabs pageTabs;
    PageTabs$1 ( PageTabs pt ) {
        pageTabs = pt;
    }

    public void popupMenuWillBecomeVisible( PopupMenuEvent e ) {
        // With no multi-selection, the current tab is used. Otherwise the highest selected index
        // is used, since last() is the top element of the sorted set.
        int pageIndex = pageTabs.selectedTabs.isEmpty() ? pageTabs.getViewer().getTabs().getSelectedIndex() : pageTabs.selectedTabs.last();
        // Next is enabled only when a tab exists after that index.
        pageTabs.getViewer().getNextItem().setEnabled( pageIndex + 1 < pageTabs.getViewer().getTabs().getTabCount() );
        // Select All is disabled once every page is in the selection.
        pageTabs.getViewer().getSelectAllItem().setEnabled( pageTabs.selectedTabs.size() < pageTabs.getViewer().getPageCount() );
    }

    public void popupMenuWillBecomeInvisible( PopupMenuEvent e ) { }

    public void popupMenuCanceled( PopupMenuEvent e ) { }
}
