package com.solvalio.panels.side.bookmarks;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.support.PdfMessages;
import com.solvalio.pdf.ui.SidePanel;
import com.solvalio.pdf.view.Zoom;
import com.solvalio.viewer.panels.side.BasePanel;
import com.solvalio.viewer.panes.shared.ButtonType;
import com.solvalio.viewer.panes.shared.MenuButton;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;

/**
 * The bookmarks pane of a viewer's side panel: the viewer's bookmark tree in a scroll pane under a
 * header with an options button and an actions button. Going to a bookmark applies the zoom of
 * getTargetZoom; the options menu holds an options item and a toggle item that subclasses act on.
 */
public abstract class BookmarkPanelBase extends BasePanel implements ActionListener {

	private static final long serialVersionUID = 1L;

	private static final String OPTIONS_ACTION = "BookmarkOptions"; //$NON-NLS-1$
	private static final String TOGGLE_ACTION = "BookmarkToggle"; //$NON-NLS-1$

	/**
	 * The viewer the pane belongs to.
	 */
	protected final Viewer frame;
	/**
	 * The viewer's document as last seen by hasDocument; null without one.
	 */
	protected PdfDocumentReader pdfDocument;
	protected JScrollPane scrollPane;
	protected MenuButton optionsButton;

	private final JTree tree;
	private BookmarkActionsButton actionsButton;
	private JMenuItem optionsItem;
	private JCheckBoxMenuItem toggleItem;

	public BookmarkPanelBase(JTree tree, Viewer frame, SidePanel sidePanel, JPanel sideToolbarPanel) {
		super(frame, sidePanel, sideToolbarPanel);
		this.tree = tree;
		this.frame = frame;

		JPanel header = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
		header.add(getOptionsButton());
		header.add(getActionsButton());
		add(header, BorderLayout.NORTH);

		scrollPane = new JScrollPane(tree);
		scrollPane.setHorizontalScrollBarPolicy(isWrapEnabled() ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER : ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		add(scrollPane, BorderLayout.CENTER);

		// Going to a bookmark (the viewer's own listener turns the page) applies the target zoom.
		tree.addTreeSelectionListener(e -> {
			Zoom zoom = hasDocument() ? getTargetZoom() : null;
			if (zoom != null) {
				frame.setZoom(zoom.getScale() * 100.0);
			}
		});
	}

	public JTree getTree() {
		return tree;
	}

	/**
	 * Whether the viewer shows a document; the document is kept in pdfDocument.
	 */
	public boolean hasDocument() {
		pdfDocument = frame.getDocument();
		return pdfDocument != null;
	}

	/**
	 * The button of the pane's options menu: the options item and the toggle item.
	 */
	public MenuButton getOptionsButton() {
		if (optionsButton == null) {
			optionsButton = new MenuButton(ButtonType.OPTIONS, true);
			optionsButton.setToolTipText(PdfMessages.bundle.getString("Options")); //$NON-NLS-1$
			optionsButton.getPopupMenu().add(getOptionsItem());
			optionsButton.getPopupMenu().add(getToggleItem());
		}
		return optionsButton;
	}

	public BookmarkActionsButton getActionsButton() {
		if (actionsButton == null) {
			actionsButton = new BookmarkActionsButton();
		}
		return actionsButton;
	}

	public JMenuItem getOptionsItem() {
		if (optionsItem == null) {
			optionsItem = new JMenuItem(PdfMessages.bundle.getString("Options") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
			optionsItem.setActionCommand(OPTIONS_ACTION);
			optionsItem.addActionListener(this);
		}
		return optionsItem;
	}

	public JCheckBoxMenuItem getToggleItem() {
		if (toggleItem == null) {
			toggleItem = new JCheckBoxMenuItem(PdfMessages.bundle.getString("ExpandCurrentBookmark")); //$NON-NLS-1$
			toggleItem.setActionCommand(TOGGLE_ACTION);
			toggleItem.addActionListener(this);
		}
		return toggleItem;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (TOGGLE_ACTION.equals(e.getActionCommand())) {
			menuItemToggled(getToggleItem());
		} else if (OPTIONS_ACTION.equals(e.getActionCommand())) {
			optionsItemSelected(getOptionsItem());
		}
	}

	/**
	 * Called when the options item was chosen.
	 */
	public void optionsItemSelected(JMenuItem item) {
	}

	/**
	 * Called when the toggle item was switched.
	 */
	public void menuItemToggled(JCheckBoxMenuItem item) {
	}

	/**
	 * The zoom applied on going to a bookmark; null keeps the viewer's zoom.
	 */
	protected Zoom getTargetZoom() {
		return null;
	}

	/**
	 * Long bookmark titles wrap instead of scrolling sideways.
	 */
	protected boolean isWrapEnabled() {
		return true;
	}

	/**
	 * Enables the pane's buttons and tree while a document with bookmarks is shown.
	 */
	public void updateState(boolean state) {
		setPaneEnabled(state);
		getOptionsButton().setEnabled(state);
		getActionsButton().setEnabled(state);
		tree.setEnabled(state);
	}
}
