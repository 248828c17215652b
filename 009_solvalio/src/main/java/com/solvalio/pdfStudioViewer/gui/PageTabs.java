package com.solvalio.pdfStudioViewer.gui;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfStudio.tabs.DocumentTabbedPane;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

/**
 * The controller of a window that shows its tab pane's own tab area, the editor's (DocumentActions).
 * Opening, closing, saving and the commands of the tab popup (close, close all, close others, close
 * all to the right) are those of DocumentTabController; this class adds the hover highlight of the
 * tab under the pointer, the marking of several tabs with Ctrl and Shift, the popup on a tab, moving
 * the marked documents to a new window, and saving or mailing the marked documents or all.
 */
public class PageTabs extends DocumentTabController {

    /** Background of the tab under the pointer. */
    static final Color HOVER_BACKGROUND = new Color(220, 232, 245);

    /** Background of the tabs marked with Ctrl or Shift. */
    static final Color SELECTED_BACKGROUND = new Color(124, 177, 230);

    public PageTabs(ViewerController application) {
        super(application);
    }

    /**
     * The window's tab strip and its popup, under the names the tab handlers use.
     */
    class TabView {
        DocumentTabbedPane getTabs() {
            return ribbonFrame.getTabPane();
        }

        JMenuItem getNextItem() {
            return ribbonFrame.getCloseAllToRightItem();
        }

        JMenuItem getSelectAllItem() {
            return ribbonFrame.getCloseOthersItem();
        }

        int getPageCount() {
            return getTabs().getTabCount();
        }

        JPopupMenu getPopupMenu() {
            return ribbonFrame.getTabPopupMenu();
        }
    }

    TabView getTabView() {
        return new TabView();
    }

    /** The tab commands of this window are handled here. */
    PageTabs getController() {
        return this;
    }

    @Override
    protected void installTabHandlers() {
        super.installTabHandlers();
        if ( ribbonFrame.getTabPane() == null ) {
            return;
        }
        final PageTabs pageTabs = this;

        /*
         * Keeps the hover highlight on the tab under the pointer. At most one tab carries
         * HOVER_BACKGROUND at a time.
         */
        ribbonFrame.getTabPane().addMouseMotionListener( new MouseMotionAdapter() {
    public void mouseMoved( MouseEvent e ) {
        int index = pageTabs.getTabView().getTabs().getTabAtLocation( e.getX(), e.getY() );

        // If the pointer is still over the tab that is already highlighted, nothing changes, so it
        // returns without repainting.
        if ( index >= 0 && pageTabs.getTabView().getTabs().getBackgroundAt( index ) == PageTabs.HOVER_BACKGROUND ) {
            return;
        }

        // If we moved from a tab to a gap between tabs, clear the old tab's highlight
        if ( index < 0 ) {
            // Stops at the first hover tab, since at most one exists.
            for ( int ii = 0; ii < pageTabs.getTabView().getTabs().getTabCount(); ++ii ) {
                if ( pageTabs.getTabView().getTabs().getBackgroundAt( ii ) == PageTabs.HOVER_BACKGROUND ) {
                    pageTabs.getTabView().getTabs().setBackgroundAt( ii, null );
                    pageTabs.getTabView().getTabs().repaintTabAreaAndContentBorder();
                    return;
                }
            }
        } else {
            // We moved from the over of a tab to a different tab
            for ( int ii = 0; ii < pageTabs.getTabView().getTabs().getTabCount(); ++ii ) {
                if ( pageTabs.getTabView().getTabs().getBackgroundAt( ii ) == PageTabs.HOVER_BACKGROUND ) {
                    pageTabs.getTabView().getTabs().setBackgroundAt( ii, null );
                    pageTabs.getTabView().getTabs().repaintTabAreaAndContentBorder();
                    break;
                }
            }
        }

        // Highlight the hovered tab unless it is selected
        if ( index >= 0 && pageTabs.getTabView().getTabs().getBackgroundAt( index ) != PageTabs.SELECTED_BACKGROUND ) {
            pageTabs.getTabView().getTabs().setBackgroundAt( index, PageTabs.HOVER_BACKGROUND );
            pageTabs.getTabView().getTabs().repaintTabAreaAndContentBorder();
        }
    }

    public void mouseDragged( MouseEvent e ) {}
        } );

        /*
         * Mouse handling for the page tabs: hover on enter and exit, Ctrl/Shift multi-selection, and
         * the popup menu.
         */
        ribbonFrame.getTabPane().addMouseListener( new MouseAdapter() {
    public void mouseEntered( MouseEvent e ) {
        int index = pageTabs.getTabView().getTabs().getTabAtLocation( e.getX(), e.getY() );

        if ( index >= 0 && pageTabs.getTabView().getTabs().getBackgroundAt( index ) != PageTabs.SELECTED_BACKGROUND ) {
            pageTabs.getTabView().getTabs().setBackgroundAt( index, PageTabs.HOVER_BACKGROUND );
            pageTabs.getTabView().getTabs().repaintTabAreaAndContentBorder();
        }

    }

    /**
     * Removes the single hover highlight when the pointer leaves the tab strip.
     */
    public void mouseExited( MouseEvent e ) {
        for ( int ii = 0; ii < pageTabs.getTabView().getTabs().getTabCount(); ++ii ) {
            if ( pageTabs.getTabView().getTabs().getBackgroundAt( ii ) == PageTabs.HOVER_BACKGROUND ) {
                pageTabs.getTabView().getTabs().setBackgroundAt( ii, null );
                pageTabs.getTabView().getTabs().repaintTabAreaAndContentBorder();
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
            if ( pageTabs.getTabView().getTabs().getTabAtLocation( e.getX(), e.getY() ) >= 0 ) {
                pageTabs.getTabView().getPopupMenu().show( e.getComponent(), e.getX(), e.getY() );
            }
        }
    }

    public void mousePressed( MouseEvent e ) {
        if ( e.isControlDown() || e.isShiftDown() ) {
            int index = pageTabs.getTabView().getTabs().getTabAtLocation( e.getX(), e.getY() );


            if ( index >= 0 ) {
                // A left Ctrl/Shift-click on the current tab drops the whole multi-selection.
                if ( index == pageTabs.getTabView().getTabs().getSelectedIndex() && e.getButton() == MouseEvent.BUTTON1 ) {
                    pageTabs.clearTabSelection( e );
                    return;
                }

                // Shift without Ctrl starts a new range. Ctrl adds to or toggles the existing set.
                if ( !e.isControlDown() ) {
                        pageTabs.clearTabSelection( e );
                }

                if ( e.isShiftDown() ) {
                    int lowerbound = pageTabs.getTabView().getTabs().getSelectedIndex();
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
                        if ( !pageTabs.selectedTabs.contains( ii ) ) {
                            pageTabs.getTabView().getTabs().setBackgroundAt( ii, PageTabs.SELECTED_BACKGROUND );
                            pageTabs.selectedTabs.add( new Integer( ii ) );
                        }
                    }
                } else {
                    if ( !pageTabs.selectedTabs.contains( index ) ) {
                        pageTabs.getTabView().getTabs().setBackgroundAt( index, PageTabs.SELECTED_BACKGROUND );
                        pageTabs.selectedTabs.add( new Integer( index ) );
                    } else if ( e.getButton() == MouseEvent.BUTTON1 ) {
                        pageTabs.getTabView().getTabs().setBackgroundAt( index, PageTabs.HOVER_BACKGROUND );
                        pageTabs.selectedTabs.remove( new Integer( index ) );
                    }
                }


                // The current tab always belongs to a non-empty multi-selection.
                if ( !pageTabs.selectedTabs.contains( pageTabs.getTabView().getTabs().getSelectedIndex() ) ) {
                    pageTabs.getTabView().getTabs().setBackgroundAt( pageTabs.getTabView().getTabs().getSelectedIndex(),
                            PageTabs.SELECTED_BACKGROUND );
                    pageTabs.selectedTabs.add( new Integer( pageTabs.getTabView().getTabs().getSelectedIndex() ) );
                }

            }
        } else {
            if ( e.getButton() == MouseEvent.BUTTON1 ) {
                pageTabs.clearTabSelection( e );
            }
        }

        if ( e.isPopupTrigger() ) {
            if ( pageTabs.getTabView().getTabs().getTabAtLocation( e.getX(), e.getY() ) >= 0 ) {
                // once the tab pane's own handler has selected the tab pressed
                SwingUtilities.invokeLater( () -> pageTabs.getTabView().getPopupMenu().show( e.getComponent(), e.getX(), e.getY() ) );
            }
        }
    }
        } );

        /*
         * Save Selected and Email Selected act on the marked tabs, or on the tab clicked when none
         * is marked; Save All is the window's Save All, Email All mails every tab's document.
         */
        final DocumentTabbedPane tabs = ribbonFrame.getTabPane();
        ribbonFrame.getSaveAllItemAlt().setActionCommand( "SaveAll" ); //$NON-NLS-1$
        ribbonFrame.getSaveAllItemAlt().addActionListener( this );
        ribbonFrame.getSaveSelectedItem().addActionListener( e -> {
            for ( Integer index : takeMarkedTabs() ) {
                NotesViewer viewer = (NotesViewer) tabs.getComponentAt( index );
                if ( viewer.getDocumentReader() != null && viewer.hasChanges() ) {
                    viewer.save();
                }
            }
            updateSaveButtons();
        } );
        ribbonFrame.getEmailSelectedItem().addActionListener( e -> emailTabs( takeMarkedTabs() ) );
        ribbonFrame.getEmailAllItem().addActionListener( e -> {
            clearTabSelection( null );
            Integer[] all = new Integer[tabs.getTabCount()];
            for ( int ii = 0; ii < all.length; ++ii ) {
                all[ii] = ii;
            }
            emailTabs( all );
        } );
    }

    /**
     * Open in New Window passes the selected indices to the controller. An empty set means no
     * multi-selection.
     */
    @Override
    protected void openInNewWindow() {
        getController().applyToPages( this, this, selectedTabs );
    }

    /**
     * The marked tabs, or the current tab when none is marked. The marks are cleared.
     */
    private Integer[] takeMarkedTabs() {
        Integer[] indices = selectedTabs.isEmpty() ? new Integer[] { ribbonFrame.getTabPane().getSelectedIndex() } : selectedTabs.toArray( new Integer[0] );
        clearTabSelection( null );
        return indices;
    }

    /**
     * Makes each given tab current in turn and mails its document, as the Email command does; the
     * tab shown before is shown again.
     */
    private void emailTabs( Integer[] indices ) {
        int shown = ribbonFrame.getTabPane().getSelectedIndex();
        for ( Integer index : indices ) {
            ribbonFrame.getTabPane().setSelectedIndex( index );
            emailDocument();
        }
        ribbonFrame.getTabPane().setSelectedIndex( shown );
    }

    /**
     * Resets every tab background and keeps the hover highlight on the tab under the pointer. The
     * selection set is left empty.
     */
    @Override
    protected void clearTabSelection( MouseEvent e ) {
        DocumentTabbedPane tabs = ribbonFrame.getTabPane();
        if ( tabs != null ) {
            int hover = e == null ? -1 : tabs.getTabAtLocation( e.getX(), e.getY() );
            for ( int ii = 0; ii < tabs.getTabCount(); ++ii ) {
                tabs.setBackgroundAt( ii, hover == ii ? HOVER_BACKGROUND : null );
            }
        }
        super.clearTabSelection( e );
    }

    /**
     * Moves the documents of the given tabs of the source window (the current tab when none is
     * marked) into a new window, the first into its own tab; the last tab leaves an empty one.
     */
    void applyToPages( PageTabs source, PageTabs target, SortedSet<Integer> pages ) {
        DocumentTabbedPane tabs = source.ribbonFrame.getTabPane();
        Integer[] indices = pages.isEmpty() ? new Integer[] { tabs.getSelectedIndex() } : pages.toArray( new Integer[0] );
        source.clearTabSelection( null );
        // the tabs' documents taken first, so they keep their order in the new window
        List<NotesViewer> viewers = new ArrayList<NotesViewer>();
        for ( Integer index : indices ) {
            if ( index >= 0 && index < tabs.getTabCount() && tabs.getComponentAt( index ) instanceof NotesViewer
                    && ( (NotesViewer) tabs.getComponentAt( index ) ).getDocumentReader() != null ) {
                viewers.add( (NotesViewer) tabs.getComponentAt( index ) );
            }
        }
        DocumentTabController window = null;
        for ( NotesViewer viewer : viewers ) {
            try {
                if ( window == null ) {
                    window = (DocumentTabController) application.createWindowPanel( source.ribbonFrame );
                    window.getDocument().setDocument( viewer.getDocumentReader() );
                    window.selectViewerTask( true );
                } else {
                    application.addDocumentTab( window.getDocument(), (com.solvalio.document.PdfDocumentReader) viewer.getDocumentReader() );
                }
                source.leaveTab( viewer );
            } catch ( PDFException ex ) {
                reportError( null, ex );
                return;
            }
        }
    }
}
