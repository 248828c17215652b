package com.solvalio.pdfStudioViewer.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PageTabs$5 implements ActionListener {
    final PageTabs pageTabs;
    PageTabs$5 ( PageTabs pt ) {
        pageTabs = pt;
    }

    public void actionPerformed( ActionEvent e ) {
        // With no multi-selection, the action applies to the current tab. Indices are processed
        // highest first, and each is removed before advanceSelection.
        if ( pageTabs.selectedTabs.isEmpty() ) {
            pageTabs.selectedTabs.add( new Integer( pageTabs.getViewer().getTabs().getSelectedIndex() ) );
        }
        while ( pageTabs.selectedTabs.size() > 0 ) {
            pageTabs.getViewer().getTabs().setSelectedIndex( pageTabs.selectedTabs.last() );
            pageTabs.selectedTabs.remove( pageTabs.selectedTabs.last() );
            pageTabs.advanceSelection( true );
        }
    }
}
