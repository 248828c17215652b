package com.solvalio.notes;

import com.solvalio.pdf.view.OutlinePane;
import com.solvalio.pdf.view.SidePane;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The panels of a document view that the main window hides, shows and registers: the page
 * navigation bar at its foot, the outline pane, the side pane and the menu panel of its view
 * items.
 */
public interface NotesPanel {

	public JComponent getNavigationPanel();

	public OutlinePane getOutlinePanel();

	public SidePane getSidePane();

	public JPanel getMenuPanel();
}
