package com.solvalio.notes.panels.impl;

import com.solvalio.notes.panels.DocumentView;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.ui.SidePanel;
import com.solvalio.viewer.AnnotationDocumentView;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionListener;
import java.awt.dnd.DropTargetListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * The viewer's document view: the panel shown while no document is open, where a PDF file can be
 * dropped, with the page assembly buttons (insert, delete, extract pages), which are enabled
 * while the document allows assembly. The buttons send InsertPages, DeletePages and ExtractPages
 * to the page actions set with setPageActions.
 */
public class NotesDocumentPanel extends JPanel implements DocumentView, AnnotationDocumentView {

	protected final Viewer viewer;
	private final JToolBar header = new JToolBar();
	private final JButton insertButton = new JButton("Insert");
	private final JButton deleteButton = new JButton("Delete");
	private final JButton extractButton = new JButton("Extract");
	private final JButton closeButton = new JButton("Close");
	private final JButton annotationButton = new JButton("Comment");
	private final JLabel dropLabel = new JLabel("Drop a PDF file here to open it", JLabel.CENTER);
	private int paneState;
	private ActionListener pageActions;
	private boolean locked;
	private boolean assemblyEnabled;
	private boolean visibleFlag = true;
	private boolean selectedFlag;

	/**
	 * @param sidePanel the viewer's side panel
	 * @param sideToolbarPanel the panel above the side panes; this view keeps its buttons in its own
	 *            header
	 */
	public NotesDocumentPanel(Viewer viewer, SidePanel sidePanel, JPanel sideToolbarPanel) {
		super(new BorderLayout());
		this.viewer = viewer;
		setBackground(viewer.getPageBackground());
		header.setFloatable(false);
		addButton(insertButton, "InsertPages");
		addButton(deleteButton, "DeletePages");
		addButton(extractButton, "ExtractPages");
		closeButton.setActionCommand("Close");
		closeButton.addActionListener(viewer);
		header.add(closeButton);
		// Shows or hides the viewer's annotation tools.
		annotationButton.setActionCommand("AnnotationTools");
		annotationButton.addActionListener(e -> {
			if (viewer instanceof com.solvalio.notes.NotesViewer) {
				javax.swing.JComponent tools = ((com.solvalio.notes.NotesViewer) viewer).getAnnotationToolbar();
				tools.setVisible(!tools.isVisible());
			}
		});
		header.add(annotationButton);
		add(header, BorderLayout.NORTH);
		dropLabel.setForeground(Color.WHITE);
		add(dropLabel, BorderLayout.CENTER);
		setAssemblyEnabled(false);
	}

	private void addButton(JButton button, String command) {
		button.setActionCommand(command);
		button.addActionListener(e -> {
			if (pageActions != null) {
				pageActions.actionPerformed(e);
			}
		});
		header.add(button);
	}

	/**
	 * The listener the page assembly buttons send their commands to.
	 */
	public void setPageActions(ActionListener pageActions) {
		this.pageActions = pageActions;
	}

	/**
	 * Files dropped on the panel go to the handler.
	 */
	public void setDropHandler(DropTargetListener handler) {
		new DropTarget(this, handler);
	}

	/**
	 * Enables the page assembly buttons.
	 */
	public void setAssemblyEnabled(boolean enabled) {
		assemblyEnabled = enabled;
		insertButton.setEnabled(enabled && !locked);
		deleteButton.setEnabled(enabled && !locked);
		extractButton.setEnabled(enabled && !locked);
	}

	@Override
	public void setLocked(boolean locked) {
		this.locked = locked;
		setAssemblyEnabled(assemblyEnabled);
	}

	public boolean isLocked() {
		return locked;
	}

	@Override
	public JList<Integer> getPageList() {
		return viewer.getThumbnailList();
	}

	@Override
	public JButton getCloseButton() {
		return closeButton;
	}

	@Override
	public boolean isVisibleFlag() {
		return visibleFlag;
	}

	@Override
	public void setVisibleFlag(boolean visible) {
		visibleFlag = visible;
	}

	@Override
	public boolean isSelectedFlag() {
		return selectedFlag;
	}

	@Override
	public void setSelectedFlag(boolean selected) {
		selectedFlag = selected;
	}

	@Override
	public JButton getAnnotationButton() {
		return annotationButton;
	}

	public JButton getInsertButton() {
		return insertButton;
	}

	public JButton getDeleteButton() {
		return deleteButton;
	}

	public JButton getExtractButton() {
		return extractButton;
	}

	@Override
	public void updatePage(IPDFPage page, int pageIndex) {
		repaint();
	}

	@Override
	public void setPaneState(int state) {
		paneState = state;
	}

	public int getPaneState() {
		return paneState;
	}

	@Override
	public void setHeaderVisible(boolean visible) {
		header.setVisible(visible);
	}
}
