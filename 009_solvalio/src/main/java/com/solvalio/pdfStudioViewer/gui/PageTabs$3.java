package com.solvalio.pdfStudioViewer.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse handling for the page tabs: hover on enter and exit, Ctrl/Shift multi-selection, and the
 * popup menu.
 */
class PageTabs$3 extends MouseAdapter {
    final PageTabs pageTabs;
    PageTabs$3 ( PageTabs pt ) {
        super();
        pageTabs = pt;
    }

    public void mouseEntered( MouseEvent e ) {
        int index = pageTabs.getViewer().getTabs().getTabAtLocation( e.getX(), e.getY() );

        if ( index >= 0 && pageTabs.getViewer().getTabs().getBackgroundAt( index ) != PageTabs.SELECTED_BACKGROUND ) {
            pageTabs.getViewer().getTabs().setBackgroundAt( index, PageTabs.HOVER_BACKGROUND );
            pageTabs.getViewer().getTabs().repaintTabAreaAndContentBorder();
        }

    }

    /**
     * Removes the single hover highlight when the pointer leaves the tab strip.
     */
    public void mouseExited( MouseEvent e ) {
        for ( int ii = 0; ii < pageTabs.getViewer().getTabs().getTabCount(); ++ii ) {
            if ( pageTabs.getViewer().getTabs().getBackgroundAt( ii ) == PageTabs.HOVER_BACKGROUND ) {
                pageTabs.getViewer().getTabs().setBackgroundAt( ii, null );
                pageTabs.getViewer().getTabs().repaintTabAreaAndContentBorder();
                break;
            }
        }

    }

    /**
     * The popup is checked on both press and release because platforms differ in which event
     * reports isPopupTrigger. It only opens over a tab.
     */
    public void mouseReleased( MouseEvent e ) {
        if ( e.isPopupTrigger() ) {
            if ( pageTabs.getViewer().getTabs().getTabAtLocation( e.getX(), e.getY() ) >= 0 ) {
                pageTabs.getViewer().getTabs().setSuppressSetSelectedIndex( false );
                pageTabs.getViewer().getPopupMenu().show( e.getComponent(), e.getX(), e.getY() );
            }
        }
    }

    public void mousePressed( MouseEvent e ) {
        if ( e.isControlDown() || e.isShiftDown() ) {
            int index = pageTabs.getViewer().getTabs().getTabAtLocation( e.getX(), e.getY() );


            if ( index >= 0 ) {
                // A left Ctrl/Shift-click on the current tab drops the whole multi-selection.
                if ( index == pageTabs.getViewer().getTabs().getSelectedIndex() && e.getButton() == MouseEvent.BUTTON1 ) {
                    clearSelection( e );
                    return;
                }

                // Shift without Ctrl starts a new range. Ctrl adds to or toggles the existing set.
                if ( !e.isControlDown() ) {
                        clearSelection( e );
                }

                if ( e.isShiftDown() ) {
                    int lowerbound = pageTabs.getViewer().getTabs().getSelectedIndex();
                    int increment;

                    if ( index > lowerbound ) {
                        increment = 1;
                    } else {
                        increment = -1;
                    }

                    // The range covers the clicked tab but not the anchor. For example, with the
                    // current tab at 2, clicking 5 adds 3, 4, 5 and clicking 0 adds 1, 0. The
                    // anchor is added below.
                    for ( int ii = lowerbound + increment; ii != index + increment; ii += increment ) {
                        if ( pageTabs.getViewer().getTabs().getBackgroundAt( ii ) != PageTabs.SELECTED_BACKGROUND ) {
                            pageTabs.getViewer().getTabs().setBackgroundAt( ii, PageTabs.SELECTED_BACKGROUND );
                            pageTabs.selectedTabs.add( new Integer( ii ) );
                        }
                    }
                } else {
                    if ( pageTabs.getViewer().getTabs().getBackgroundAt( index ) != PageTabs.SELECTED_BACKGROUND ) {
                        pageTabs.getViewer().getTabs().setBackgroundAt( index, PageTabs.SELECTED_BACKGROUND );
                        pageTabs.selectedTabs.add( new Integer( index ) );
                    } else if ( e.getButton() == MouseEvent.BUTTON1 ) {
                        pageTabs.getViewer().getTabs().setBackgroundAt( index, PageTabs.HOVER_BACKGROUND );
                        pageTabs.selectedTabs.remove( new Integer( index ) );
                    }
                }


                // Stays on while a multi-selection exists. It is turned off again by
                // clearSelection and before the popup is shown.
                pageTabs.getViewer().getTabs().setSuppressSetSelectedIndex( true );

                // The current tab always belongs to a non-empty multi-selection.
                if ( pageTabs.getViewer().getTabs().getBackgroundAt( pageTabs.getViewer().getTabs().getSelectedIndex() )
                        != PageTabs.SELECTED_BACKGROUND ) {
                    pageTabs.getViewer().getTabs().setBackgroundAt( pageTabs.getViewer().getTabs().getSelectedIndex(),
                            PageTabs.SELECTED_BACKGROUND );
                    pageTabs.selectedTabs.add( new Integer( pageTabs.getViewer().getTabs().getSelectedIndex() ) );
                }

            }
        } else {
            if ( e.getButton() == MouseEvent.BUTTON1 ) {
                clearSelection( e );
            }
        }

        if ( e.isPopupTrigger() ) {
            if ( pageTabs.getViewer().getTabs().getTabAtLocation( e.getX(), e.getY() ) >= 0 ) {
                pageTabs.getViewer().getTabs().setSuppressSetSelectedIndex( false );
                pageTabs.getViewer().getPopupMenu().show( e.getComponent(), e.getX(), e.getY() );
            }
        }
    }

    /**
     * Resets every tab background and keeps the hover highlight on the tab under the pointer. The
     * selection set is left empty.
     */
    private void clearSelection( MouseEvent e ) {
        pageTabs.getViewer().getTabs().setSuppressSetSelectedIndex( false );
        for ( int ii = 0; ii < pageTabs.getViewer().getTabs().getTabCount(); ++ii ) {
            pageTabs.getViewer().getTabs().setBackgroundAt( ii, pageTabs.getViewer().getTabs().getTabAtLocation( e.getX(), e.getY() ) == ii ? PageTabs.HOVER_BACKGROUND : null );
        }
        pageTabs.selectedTabs.clear();
    }
}
