package com.solvalio.pdfStudioViewer.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Named action; rs is the action name. It advances the selection once per invocation.
 */
class PageTabs$9 extends AbstractAction {
    final PageTabs pageTabs;
    PageTabs$9 ( PageTabs pt, String rs ) {
        super( rs );
        pageTabs = pt;
    }

    public void actionPerformed( ActionEvent e ) {
        pageTabs.advanceSelection( true );
    }
}
