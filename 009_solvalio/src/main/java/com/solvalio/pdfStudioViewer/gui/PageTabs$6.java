package com.solvalio.pdfStudioViewer.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PageTabs$6 implements ActionListener {
    final PageTabs pageTabs;
    PageTabs$6 ( PageTabs pt ) {
        pageTabs = pt;
    }

    public void actionPerformed( ActionEvent e ) {
        int pageCount = pageTabs.getViewer().getPageCount();
        // The page count is read once before the loop, so advanceSelection runs that many times.
        // The selection is cleared afterwards.
        for ( int ii = 0; ii < pageCount; ++ii ) {
            pageTabs.advanceSelection( true );
        }
        pageTabs.selectedTabs.clear();
    }
}
