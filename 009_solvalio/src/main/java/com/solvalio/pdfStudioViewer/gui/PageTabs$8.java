package com.solvalio.pdfStudioViewer.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PageTabs$8 implements ActionListener {
    final PageTabs pageTabs;
    PageTabs$8 ( PageTabs pt ) {
        pageTabs = pt;
    }

    public void actionPerformed( ActionEvent e ) {
        if ( pageTabs.selectedTabs.isEmpty() ) {
            pageTabs.selectedTabs.add( new Integer( pageTabs.getViewer().getTabs().getSelectedIndex() ) );
        }

        // The anchor index stays fixed. The loop ends only once the page count is at most last +
        // 1, so each advanceSelection call must lower the page count.
        int last = pageTabs.selectedTabs.last().intValue();

        while ( pageTabs.getViewer().getPageCount() > last + 1) {
            pageTabs.getViewer().getTabs().setSelectedIndex( last + 1);
            pageTabs.advanceSelection( true );
        }
    }
}
