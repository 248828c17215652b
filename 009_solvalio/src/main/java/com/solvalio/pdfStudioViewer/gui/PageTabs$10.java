package com.solvalio.pdfStudioViewer.gui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Any state change re-runs updateState.
 */
class PageTabs$10 implements ChangeListener {
    final PageTabs pageTabs;

    PageTabs$10 ( PageTabs pt ) {
        pageTabs = pt;
    }

    public void stateChanged( ChangeEvent e ) {
        pageTabs.updateState();
    }
}
