package com.solvalio.pdfStudioViewer.gui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Keeps the hover highlight on the tab under the pointer. At most one tab carries HOVER_BACKGROUND
 * at a time.
 */
class PageTabs$2 extends MouseMotionAdapter {
    final PageTabs pageTabs;
    PageTabs$2 ( PageTabs pt ) {
        super();
        pageTabs = pt;
    }

    public void mouseMoved( MouseEvent e ) {
        int index = pageTabs.getViewer().getTabs().getTabAtLocation( e.getX(), e.getY() );

        // If the pointer is still over the tab that is already highlighted, nothing changes, so it
        // returns without repainting.
        if ( index >= 0 && pageTabs.getViewer().getTabs().getBackgroundAt( index ) == PageTabs.HOVER_BACKGROUND ) {
            return;
        }

        // If we moved from a tab to a gap between tabs, clear the old tab's highlight
        if ( index < 0 ) {
            // Stops at the first hover tab, since at most one exists.
            for ( int ii = 0; ii < pageTabs.getViewer().getTabs().getTabCount(); ++ii ) {
                if ( pageTabs.getViewer().getTabs().getBackgroundAt( ii ) == PageTabs.HOVER_BACKGROUND ) {
                    pageTabs.getViewer().getTabs().setBackgroundAt( ii, null );
                    pageTabs.getViewer().getTabs().repaintTabAreaAndContentBorder();
                    return;
                }
            }
        } else {
            // We moved from the over of a tab to a different tab
            for ( int ii = 0; ii < pageTabs.getViewer().getTabs().getTabCount(); ++ii ) {
                if ( pageTabs.getViewer().getTabs().getBackgroundAt( ii ) == PageTabs.HOVER_BACKGROUND ) {
                    pageTabs.getViewer().getTabs().setBackgroundAt( ii, null );
                    pageTabs.getViewer().getTabs().repaintTabAreaAndContentBorder();
                    break;
                }
            }
        }

        // Highlight the hovered tab unless it is selected
        if ( index >= 0 && pageTabs.getViewer().getTabs().getBackgroundAt( index ) != PageTabs.SELECTED_BACKGROUND ) {
            pageTabs.getViewer().getTabs().setBackgroundAt( index, PageTabs.HOVER_BACKGROUND );
            pageTabs.getViewer().getTabs().repaintTabAreaAndContentBorder();
        }
    }

    public void mouseDragged( MouseEvent e ) {}
}
