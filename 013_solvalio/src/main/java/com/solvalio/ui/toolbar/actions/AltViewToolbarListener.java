/*
 * Forwards clicks on an alternate view toolbar's text selection, zoom and hand buttons to the
 * matching buttons on the viewer's navigation and main toolbars. The first call to getToolbar
 * creates the toolbar and registers this listener on its three buttons, so clicks reach
 * actionPerformed only after that call.
 */
package com.solvalio.ui.toolbar.actions;

import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.ui.toolbar.AltViewToolbar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class AltViewToolbarListener implements ActionListener {

	private static final String HAND_TOOL_COMMAND = "HandTool";
	private static final String TEXT_SELECTION_COMMAND = "TextSelection";
	private static final String ZOOM_TOOL_COMMAND = "ZoomTool";
	
	protected PdfViewerPanel viewer;
	protected AltViewToolbar toolbar;
	
	public AltViewToolbarListener(PdfViewerPanel viewer) {
		this.viewer = viewer;
	}

	public AltViewToolbar getToolbar() {
		if (toolbar == null) {
			toolbar = new AltViewToolbar();
			initListeners();
		}
		
		return toolbar;
	}
	
	protected void initListeners() {
		toolbar.getTextSelectionButton().setActionCommand(TEXT_SELECTION_COMMAND);
		toolbar.getTextSelectionButton().addActionListener(this);
		
		toolbar.getZoomToolButton().setActionCommand(ZOOM_TOOL_COMMAND);
		toolbar.getZoomToolButton().addActionListener(this);
		
		toolbar.getHandToolButton().setActionCommand(HAND_TOOL_COMMAND);
		toolbar.getHandToolButton().addActionListener(this);
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		// Comparing by reference matches because initListeners sets these same constants as the
		// commands. doClick fires the target button's own listeners, so the actual tool change
		// happens there.
		if (ae.getActionCommand() == HAND_TOOL_COMMAND) {
			viewer.getNavigationToolbar().getHandToolButton().doClick();
		} else if (ae.getActionCommand() == TEXT_SELECTION_COMMAND) {
			viewer.getNavigationToolbar().getTextSelectionButton().doClick();
		} else if (ae.getActionCommand() == ZOOM_TOOL_COMMAND) {
			viewer.getMainToolbar().getZoomToolButton().doClick();
		}
	}
}
