package com.solvalio.pdfStudioViewer.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Passes the selected indices to the controller. An empty set means no multi-selection.
 */
class PageTabs$4 implements ActionListener {
    final PageTabs pageTabs;
    PageTabs$4 ( PageTabs pt ) {
        pageTabs = pt;
    }

    public void actionPerformed( ActionEvent e ) {
        pageTabs.getController().applyToPages( pageTabs, pageTabs, pageTabs.selectedTabs );
    }
}
