/*
 * Forwards clicks on a PageModel's text selection, zoom and hand buttons to the matching buttons
 * on the viewer's navigation and main toolbars. The first getToolbar call creates the PageModel
 * and wires this listener to its three buttons, so nothing is forwarded before that call.
 */
package com.solvalio.ui.toolbar.actions;

import com.solvalio.viewer.PdfViewerPanel;
import com.solvalio.ui.toolbar.PageModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ViewToolbarListener implements ActionListener {

	private static final String HAND_TOOL_COMMAND = "HandTool";
	private static final String TEXT_SELECTION_COMMAND = "TextSelection";
	private static final String ZOOM_TOOL_COMMAND = "ZoomTool";
	
	protected PdfViewerPanel viewer;
	protected PageModel toolbar;
	
	public ViewToolbarListener(PdfViewerPanel viewer) {
		this.viewer = viewer;
	}

	public PageModel getToolbar() {
		if (toolbar == null) {
			toolbar = new PageModel();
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
		// The reference comparison holds because initListeners set these exact constants. Each
		// branch clicks the viewer's own button, so that button's listeners apply the tool.
		if (ae.getActionCommand() == HAND_TOOL_COMMAND) {
			viewer.getNavigationToolbar().getHandToolButton().doClick();
		} else if (ae.getActionCommand() == TEXT_SELECTION_COMMAND) {
			viewer.getNavigationToolbar().getTextSelectionButton().doClick();
		} else if (ae.getActionCommand() == ZOOM_TOOL_COMMAND) {
			viewer.getMainToolbar().getZoomToolButton().doClick();
		}
	}
}
