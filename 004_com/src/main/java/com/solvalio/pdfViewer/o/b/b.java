/*
 * Gives three controls of a lazily created o.c object fixed action commands, then relays each of
 * their clicks to a viewer control through doClick: hand tool and text selection go to hd().e()
 * and hd().g(), zoom goes to w().b().
 */
package com.solvalio.pdfViewer.o.b;

import com.solvalio.pdfViewer.f_2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class b implements ActionListener {

	private static final String HAND_TOOL_COMMAND = "HandTool";
	private static final String TEXT_SELECTION_COMMAND = "TextSelection";
	private static final String ZOOM_TOOL_COMMAND = "ZoomTool";

	protected f_2 viewer;
	protected com.solvalio.pdfViewer.o.c toolbar;

	public b(f_2 viewer) {
		this.viewer = viewer;
	}

	public com.solvalio.pdfViewer.o.c getToolbar() {
		// Created on the first call only, so listeners are registered exactly once; initListeners
		// relies on toolbar already being set.
		if (toolbar == null) {
			toolbar = new com.solvalio.pdfViewer.o.c();
			initListeners();
		}
		return toolbar;
	}

	protected void initListeners() {
		toolbar.g().setActionCommand(TEXT_SELECTION_COMMAND);
		toolbar.g().addActionListener(this);

		toolbar.j().setActionCommand(ZOOM_TOOL_COMMAND);
		toolbar.j().addActionListener(this);

		toolbar.d().setActionCommand(HAND_TOOL_COMMAND);
		toolbar.d().addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Commands are compared by reference, so they match only the constants set in
		// initListeners(). Each click is forwarded to the matching viewer button.
		if (event.getActionCommand() == HAND_TOOL_COMMAND) {
			viewer.hd().e().doClick();
		} else if (event.getActionCommand() == TEXT_SELECTION_COMMAND) {
			viewer.hd().g().doClick();
		} else if (event.getActionCommand() == ZOOM_TOOL_COMMAND) {
			// Any other command is ignored.
			viewer.w().b().doClick();
		}
	}
}
