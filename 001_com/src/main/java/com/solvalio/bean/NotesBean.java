package com.solvalio.bean;

import com.solvalio.layout.events.FormSelectionManager;
import com.solvalio.logging.Logger;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.LayerListener;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.EmailHandler;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.email.EmailSender;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.pdf.ui.SidePanel;
import com.solvalio.pdfStudio.gui.BookmarkPopupButton;
import com.solvalio.pdfStudio.gui.ContentTreeView;
import com.solvalio.pdfStudio.gui.DetailsPanel;
import com.solvalio.pdfStudio.gui.HeaderOverlayPanel;
import com.solvalio.pdfStudio.gui.LayersPanelActions;
import com.solvalio.pdfStudio.speech.TagPanel;
import com.solvalio.pdfStudio.util.PageActionController;
import com.solvalio.viewer.panels.common.AbstractLayersPanel;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/**
 * The notes viewer as the program's document windows extend it (DocumentFrame in the editor,
 * DocumentWindow in the reader): the side bar that the user shows and hides, the page actions of
 * the document panel, a hook for resizes of the view, and the password prompt for encrypted
 * documents, which is the bean's own password handler unless one is set. It also holds the panes,
 * the mail client and the hooks only these two windows use, with what the bean does when a window
 * does not fill them in.
 */
public class NotesBean extends NotesViewer implements IPassword {

	/**
	 * Whether the side bar with the panes shows; the document windows toggle it.
	 */
	protected boolean sideBarVisible = true;

	/**
	 * The page actions (insert, delete, extract, ...) of the document panel, set by the window
	 * that creates the panel.
	 */
	protected PageActionController pageActions;

	/**
	 * Shows and hides the side bar.
	 */
	protected JToggleButton sideToggleButton;

	/**
	 * The bookmark button of the window's toolbar, made by createBookmarkButton.
	 */
	protected BookmarkPopupButton bookmarkButton;

	/**
	 * The thumbnails pane of a window that makes its own in createThumbnailsPane.
	 */
	protected JComponent thumbnailsPane;

	/**
	 * Mouse listener the windows add to their pages, and the listener of the document's layers.
	 */
	protected MouseListener pageMouseListener;
	protected LayerListener layerListener;

	/**
	 * The side pane on the other side of the pages, where the editor shows the comments and action
	 * panes; null while the window has none.
	 */
	protected SidePanel sidePaneManager;

	/**
	 * The panes of the window, each made on first use by the window that shows it.
	 */
	protected DetailsPanel detailsPane;
	protected LayersPanelActions layersPane;
	private AbstractLayersPanel viewLayersPane;
	protected TagPanel tagsPane;
	protected ContentTreeView contentTreePane;

	/**
	 * The form fields selected in the view.
	 */
	private FormSelectionManager formSelectionManager;

	/**
	 * The header of a portfolio (a PDF collection), made by createPortfolioPanel.
	 */
	protected HeaderOverlayPanel portfolioPanel;

	/**
	 * Whether the window's tools follow the tool chosen in the application's menus and ribbon;
	 * the reader turns it off while it changes tools itself.
	 */
	private boolean syncEnabled = true;

	public NotesBean() {
		super();
		// The comments and action panes go where the viewer keeps its comments pane.
		sidePaneManager = commentsParent;
		setPasswordHandler(this);
		sideToggleButton = new JToggleButton();
		sideToggleButton.setSelected(sideBarVisible);
		sideToggleButton.addActionListener(e -> setSideBarVisible(sideToggleButton.isSelected()));
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				handleResize(e);
			}
		});
		createBookmarkButton();
		if (bookmarkButton != null) {
			getToolbarHost().add(bookmarkButton);
		}
		initExtras();
	}

	/**
	 * Shows or hides the side bar; the pages take the room it leaves.
	 */
	public void setSideBarVisible(boolean visible) {
		sideBarVisible = visible;
		sideToggleButton.setSelected(visible);
		getSidePanel().setPanelVisible(visible);
	}

	/**
	 * Called when the view changes size; the document windows add what their platform needs.
	 */
	protected void handleResize(ComponentEvent e) {
	}

	/**
	 * Asks the user for the password of the document being opened. An empty answer or Cancel
	 * gives no password.
	 */
	@Override
	public String[] getPasswords() {
		String password = MessageDialog.promptInputWithTitle(SwingUtilities.windowForComponent(this),
				Localizer.AnnotationStrings.getString("Pleaseenterpassword") + ":", "", -1, true, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				Localizer.AnnotationStrings.getString("Password")); //$NON-NLS-1$
		if (ColorUtil.isEmpty(password)) {
			password = null;
		}
		return new String[] { password };
	}

	/**
	 * Opens the source again, asking for its password with the bean's own prompt.
	 */
	public void reloadDocument(DocumentSource source) throws PDFException {
		openSource(source, true);
	}

	/**
	 * Redraws the pages, fitting the page to the view first when asked.
	 */
	public void updateDisplay(boolean zoomToFit) {
		if (zoomToFit) {
			fitPage();
		}
		revalidate();
		repaint();
	}

	/**
	 * Called before a tool command runs; false drops the command. The bean lets every command run.
	 */
	protected boolean handleToolAction(String actionCommand, Object actionTrigger) {
		return true;
	}

	/**
	 * @return the handler forms and the Email command send documents with
	 */
	public EmailHandler getEmailHandler() {
		return getEmailSender();
	}

	/**
	 * @return the mail client documents are sent with; the bean opens a new message in the
	 *         desktop's mail program
	 */
	public EmailSender getEmailSender() {
		return new EmailSender(this);
	}

	public FormSelectionManager getFormSelectionManager() {
		if (formSelectionManager == null) {
			formSelectionManager = new FormSelectionManager();
		}
		return formSelectionManager;
	}

	public SidePanel getSidePaneManager() {
		return sidePaneManager;
	}

	public DetailsPanel getDetailsPane() {
		return detailsPane;
	}

	/**
	 * The layers pane, made on first use: the plain list of layers to show and hide; the editor's
	 * window gives its own with the layer commands.
	 */
	public AbstractLayersPanel getLayersPane() {
		if (viewLayersPane == null) {
			viewLayersPane = new AbstractLayersPanel(this, panelParent, panelOptions) {
			};
		}
		return viewLayersPane;
	}

	public TagPanel getTagsPane() {
		return tagsPane;
	}

	public ContentTreeView getContentTreePane() {
		return contentTreePane;
	}

	public MouseListener getPageMouseListener() {
		return pageMouseListener;
	}

	/**
	 * @return the marker (highlighter pen) tool button of the window; the annotation toolbar makes it
	 */
	public JToggleButton getMarkerButton() {
		return markerButton;
	}

	public boolean isSyncEnabled() {
		return syncEnabled;
	}

	public void setSyncEnabled(boolean syncEnabled) {
		this.syncEnabled = syncEnabled;
	}

	/**
	 * @return the page mode the document opens with when it names none
	 */
	protected String getDefaultPageMode() {
		return "UseNone"; //$NON-NLS-1$
	}

	/**
	 * True when the pages run right to left; the bean lays them out left to right.
	 */
	protected boolean isRightToLeft() {
		return false;
	}

	/**
	 * A document opened in the view: the window's own onDocumentOpened runs.
	 */
	@Override
	protected void fireDocumentOpened() {
		super.fireDocumentOpened();
		if (getDocument() != null) {
			onDocumentOpened();
			try {
				if (getDocument().hasCollection()) {
					createPortfolioPanel();
				}
			} catch (PDFException e) {
				Logger.log(e);
			}
		}
	}

	/**
	 * A tool that ends (placed its annotation, cancelled, or replaced by none) returns the window
	 * to its default tool.
	 */
	@Override
	public void deselectTools() {
		boolean toolEnds = getActiveTool() != null;
		super.deselectTools();
		if (toolEnds) {
			restoreDefaultTool();
			notifyModeChanged();
		}
	}

	/**
	 * A new look and feel reaches the comments list too.
	 */
	@Override
	public void updateUI() {
		super.updateUI();
		if (commentsPanel != null) {
			updateCommentsUI();
		}
	}

	/**
	 * In a window, the window's view controls follow this view.
	 */
	@Override
	public void addNotify() {
		super.addNotify();
		updatePaneControls();
	}

	/*
	 * Hooks the document windows fill in; the bean has nothing to do for them.
	 */

	/** At the end of the bean's construction. */
	protected void initExtras() {
	}

	/** Makes the bookmark button, which the bean then adds to its toolbar. */
	protected void createBookmarkButton() {
	}

	/** A portfolio (a PDF collection) opened. */
	protected void createPortfolioPanel() {
	}

	protected void onDocumentOpened() {
	}

	/** After restoreDefaultTool, when a tool ended. */
	protected void notifyModeChanged() {
	}

	/** When a tool ended. */
	protected void restoreDefaultTool() {
	}

	/** When the bean's look and feel is set again. */
	public void updateCommentsUI() {
	}

	/** When the mini toolbar settings changed. */
	public void updatePropertiesPanel() {
	}

	/** When the view is added to its window. */
	public void updatePaneControls() {
	}

	/**
	 * Whether the view may be closed now; the question about unsaved changes is asked by
	 * closeView, so every view may close.
	 */
	public boolean canCloseView() {
		return true;
	}

	/**
	 * Closes the document of this view; a document with changes closes only when the user agrees
	 * to lose them, an unchanged one without a question.
	 *
	 * @return false when the document stays open
	 */
	public boolean closeView() {
		return closeDocument(true);
	}
}
