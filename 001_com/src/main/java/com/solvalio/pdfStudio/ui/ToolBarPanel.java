/*
 * Builds a viewer window body: a NotesViewer in the centre, one tool bar row along the top and a
 * scrolling thumbnail column on the right. Each part is made lazily by its getter on first call
 * and cached in a field. The tool bar buttons read the viewer's ActionsController and tool
 * buttons. The navigation and zoom controls come straight from the ActionsController. The editing
 * buttons are fresh icon-only toggles that take the action command and tool tip of the viewer's
 * matching tool button, send their actions to the viewer and join its button group.
 */
package com.solvalio.pdfStudio.ui;

import com.solvalio.notes.ActionsController;
import com.solvalio.notes.thumbnails.ThumbnailPanel;
import com.solvalio.notes.viewer.NotesViewer;
import com.solvalio.mb.icons.CloudIcon;
import com.solvalio.mb.icons.EditIcon;
import com.solvalio.mb.icons.ExternalLinkIcon;
import com.solvalio.mb.icons.PenIcon;
import com.solvalio.mb.icons.PencilIcon;
import com.solvalio.mb.icons.PrinterIcon;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.SquareFrameIcon;
import com.solvalio.mb.icons.RingIcon;
import com.solvalio.mb.icons.SlashIcon;
import com.solvalio.mb.icons.StampIcon;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdf.ui.IconToggleButton;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;

public class ToolBarPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Created by getViewer on first use; all tool bar buttons built here send their actions to
	 * this one instance.
	 */
	private NotesViewer viewer = null;
	private JPanel toolBarPanel = null;
	private ThumbnailPanel thumbnails = null;
	private IconToggleButton cutButton = null;
	private IconToggleButton copyButton = null;
	private IconToggleButton pasteButton = null;
	private IconToggleButton deleteButton = null;
	private IconToggleButton saveButton = null;
	private IconToggleButton printButton = null;
	private IconToggleButton undoButton = null;
	private IconToggleButton redoButton = null;
	private ToolbarButton searchToggle = null;
	private IconToggleButton openButton = null;
	private JScrollPane scrollPane = null;

	public ToolBarPanel() {
		super();
		initLayout();
	}

	private void initLayout() {
		this.setLayout(new BorderLayout());
		this.add(getViewer(), BorderLayout.CENTER);
		this.add(getToolBarPanel(), BorderLayout.NORTH);
		this.add(getScrollPane(), BorderLayout.EAST);
	}

	public JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			scrollPane.setViewportView(getThumbnails());
			// With the bar always shown, the east column keeps the same width whether or not the
			// thumbnails overflow.
			scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
			scrollBar.setUnitIncrement(3);

		}
		return scrollPane;
	}

	/**
	 * This method initializes thumbnails
	 */
	public ThumbnailPanel getThumbnails() {
		// One ThumbnailPanel per tool bar panel; getScrollPane puts this same instance in its
		// viewport.
		if (thumbnails == null) {
			thumbnails = new ThumbnailPanel();
		}
		return thumbnails;
	}

	/**
	 * This method initializes toolBarPanel
	 */
	private JPanel getToolBarPanel() {
		// Built on the first call only; later calls return the same panel, so the buttons are
		// never added twice.
		if (toolBarPanel == null) {
			toolBarPanel = new JPanel();
			toolBarPanel.setLayout(new BoxLayout(toolBarPanel, BoxLayout.X_AXIS));

			// All groups share one tool bar, which is added to the panel after each group.
			ActionsController actionsController = getViewer().getActionsController();
			JToolBar toolbar = new JToolBar();
			toolbar.setFloatable(false);
			toolbar.add(actionsController.getPanButton());
			toolbar.add(actionsController.getSelectButton());
			toolbar.add(actionsController.getMarqueeZoomButton());
			// Adding this same tool bar again below moves nothing: Swing's add first removes a
			// component from its current parent, so the panel ends up holding a single tool bar.
			toolBarPanel.add(toolbar);
			
			toolbar.addSeparator();
			toolbar.add(actionsController.getZoomOutButton());
			toolbar.add(actionsController.getZoomControl());
			toolbar.add(actionsController.getZoomInButton());
			toolBarPanel.add(toolbar);
			
			// Only the pan icon's type is tested; when it is a BaseIcon the other four icons are
			// cast unchecked, so each must also be a BaseIcon or a ClassCastException is thrown.
			if (actionsController.getPanButton().getIcon() instanceof BaseIcon) {
				((BaseIcon)actionsController.getPanButton().getIcon()).withSize(CursorIcons.scaleByDpi(16));
				((BaseIcon)actionsController.getSelectButton().getIcon()).withSize(CursorIcons.scaleByDpi(16));
				((BaseIcon)actionsController.getMarqueeZoomButton().getIcon()).withSize(CursorIcons.scaleByDpi(16));
				((BaseIcon)actionsController.getZoomOutButton().getIcon()).withSize(CursorIcons.scaleByDpi(16));
				((BaseIcon)actionsController.getZoomInButton().getIcon()).withSize(CursorIcons.scaleByDpi(16));
			}
			
			toolbar.addSeparator();
			toolbar.add(getOpenButton());
			toolbar.add(getSearchToggle());
			toolbar.addSeparator();
			toolbar.add(getCutButton());
			toolbar.add(getCopyButton());
			toolbar.add(getPasteButton());
			toolbar.add(getDeleteButton());
			toolbar.add(getSaveButton());
			toolbar.add(getPrintButton());
			toolbar.add(getUndoButton());
			toolbar.add(getRedoButton());
			toolBarPanel.add(toolbar);
		}
		return toolBarPanel;
	}

	/**
	 * This method initializes cutButton
	 */
	public IconToggleButton getCutButton() {
		if (cutButton == null) {
			// Public, unlike the other button getters; like them it builds the button once and
			// returns the cached one after.
			cutButton = createButton(getViewer().getToolButtons().getCutButton(), new RingIcon(CursorIcons.scaleByDpi(16)));
		}
		return cutButton;
	}

	/**
	 * This method initializes copyButton
	 */
	private IconToggleButton getCopyButton() {
		if (copyButton == null) {
			copyButton = createButton(getViewer().getToolButtons().getCopyButton(), new ExternalLinkIcon(CursorIcons.scaleByDpi(16)));
		}
		return copyButton;
	}

	/**
	 * This method initializes pasteButton
	 */
	private IconToggleButton getPasteButton() {
		if (pasteButton == null) {
			pasteButton = createButton(getViewer().getToolButtons().getPasteButton(), new SlashIcon(CursorIcons.scaleByDpi(16)));
		}
		return pasteButton;
	}

	/**
	 * This method initializes deleteButton
	 */
	private IconToggleButton getDeleteButton() {
		if (deleteButton == null) {
			deleteButton = createButton(getViewer().getToolButtons().getDeleteButton(), new SquareFrameIcon(CursorIcons.scaleByDpi(16)));
		}
		return deleteButton;
	}

	/**
	 * This method initializes saveButton
	 */
	private IconToggleButton getSaveButton() {
		if (saveButton == null) {
			saveButton = createButton(getViewer().getToolButtons().getSaveButton(), new EditIcon(CursorIcons.scaleByDpi(16)));
		}
		return saveButton;
	}

	/**
	 * This method initializes printButton
	 */
	private IconToggleButton getPrintButton() {
		if (printButton == null) {
			printButton = createButton(getViewer().getToolButtons().getPrintButton(), new PenIcon(CursorIcons.scaleByDpi(16)));
		}
		return printButton;
	}

	/**
	 * This method initializes undoButton
	 */
	private IconToggleButton getUndoButton() {
		if (undoButton == null) {
			undoButton = createButton(getViewer().getToolButtons().getUndoButton(), new CloudIcon(CursorIcons.scaleByDpi(16)));
		}
		return undoButton;
	}

	/**
	 * This method initializes redoButton
	 */
	private IconToggleButton getRedoButton() {
		if (redoButton == null) {
			redoButton = createButton(getViewer().getToolButtons().getRedoButton(), new PencilIcon(CursorIcons.scaleByDpi(16)));
		}
		return redoButton;
	}

	/**
	 * This method initializes searchToggle
	 */
	private ToolbarButton getSearchToggle() {
		if (searchToggle == null) {
			// Unlike the other buttons, this is the viewer's own search button, not a copy; the
			// cast requires it to be a ToolbarButton, and clearing its text leaves only the icon.
			searchToggle = (ToolbarButton) getViewer().getToolButtons().getSearchButton();
			searchToggle.setText(null);
			searchToggle.setIcon(new StampIcon(CursorIcons.scaleByDpi(16), true));
		}
		return searchToggle;
	}

	/**
	 * This method initializes openButton
	 */
	private IconToggleButton getOpenButton() {
		if (openButton == null) {
			openButton = createButton(getViewer().getToolButtons().getOpenButton(), new PrinterIcon(CursorIcons.scaleByDpi(16)));
		}
		return openButton;
	}

	/**
	 * Creates an IconToggleButton that copies the action command and tool tip
	 * of the given {@link JToggleButton} and adds it to the viewer's button group.
	 */
	private IconToggleButton createButton(JToggleButton source, Icon icon) {
		IconToggleButton button = null;
		if (Platform.isMac()) {
			button = new IconToggleButton();
		} else {
			button = new IconToggleButton((Dimension) null);
		}
		// Copying the command lets the viewer's actionPerformed treat a click here as a click on
		// the source button, which this panel does not add to its tool bar.
		button.setActionCommand(source.getActionCommand());
		button.addActionListener(getViewer());
		button.setToolTipText(source.getToolTipText());
		button.setIcon(icon);
		// In the shared ButtonGroup at most one toggle is selected at a time, so choosing one of
		// these deselects whichever button of the group was selected.
		getViewer().getButtonGroup().add(button);
		return button;
	}

	/**
	 * This method initializes viewer
	 */
	public NotesViewer getViewer() {
		if (viewer == null) {
			viewer = new NotesViewer();

			// Sizes scale with the display: a factor of 1.0 gives 500 x 150, and 1.25 gives 625 x
			// 187, since the int cast drops the fraction of 187.5.
			Dimension d = new Dimension((int) (500 * Platform.getScaleFactor()), (int) (150 * Platform.getScaleFactor()));
			viewer.setPreferredSize(d);
		}

		return viewer;
	}

}
