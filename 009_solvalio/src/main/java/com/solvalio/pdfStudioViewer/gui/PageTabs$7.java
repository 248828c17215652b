package com.solvalio.pdfStudioViewer.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PageTabs$7 implements ActionListener {
    final PageTabs pageTabs;
    PageTabs$7 ( PageTabs pt ) {
        pageTabs = pt;
    }

    public void actionPerformed( ActionEvent e ) {
        // With no multi-selection, the current tab counts as selected. Every page outside the
        // selection is handled, from the highest index down.
        if ( pageTabs.selectedTabs.isEmpty() ) {
            pageTabs.selectedTabs.add( new Integer( pageTabs.getViewer().getTabs().getSelectedIndex() ) );
        }
        for ( int ii = pageTabs.getViewer().getPageCount() - 1; ii >= 0; --ii ) {
            if ( !pageTabs.selectedTabs.contains( new Integer( ii ) ) ) {
                pageTabs.getViewer().getTabs().setSelectedIndex( ii );
                pageTabs.advanceSelection( true );
            }
        }
    }
}
