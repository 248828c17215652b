/*
 * Shows one open PDF document inside the notes viewer's main frame by extending a larger viewer
 * bean. It replaces the status bar with a page navigation bar and hides page-editing entries in
 * menus and panels. Activation, menus, toolbars, email, opening and closing all go through the
 * ViewerController it is given. Documents come in through loadFilePath and openSource;
 * applyDocument moves the document listener and refreshes thumbnails; saveDocument either writes
 * directly or replaces the file through a temp file. promptAndClose and confirmSave share
 * promptingSave and saveAnswer, so a remembered answer settles later prompts without a dialog.
 * Trackpad magnification events zoom the view, and a gesture tracker commits the zoom when the
 * gesture ends.
 */
package com.solvalio.notes;

import com.apple.eawt.FullScreenUtilities;
import com.apple.eawt.event.GesturePhaseEvent;
import com.apple.eawt.event.GesturePhaseListener;
import com.apple.eawt.event.GestureUtilities;
import com.apple.eawt.event.MagnificationEvent;
import com.apple.eawt.event.MagnificationListener;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.StudioDocument;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.logging.Logger;
import com.solvalio.notes.util.DragHandler;
import com.solvalio.notes.util.SaveHelper;
import com.solvalio.notes.panels.CommentsPanel;
import com.solvalio.notes.panels.impl.NotesDocumentPanel;
import com.solvalio.notes.sidebar.panels.ThumbnailsPanel;
import com.solvalio.notes.tools.MiniToolbarSupport;
import com.solvalio.notes.components.PropertiesPanel;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.IWindowHandler;
import com.solvalio.pdf.LayerListener;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.AppSettings;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.ComponentUtils;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.FocusTracker;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.util.RotatedBounds;
import com.solvalio.pdf.util.FileUtils;
import com.solvalio.pdf.dialogs.ViewState;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.actions.EmailHandler;
import com.solvalio.pdf.email.EmailSender;
import com.solvalio.pdf.source.BufferedFileSource;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.pdf.source.FileSource;
import com.solvalio.pdf.ui.PageLayout;
import com.solvalio.pdf.ui.PageComponent;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.SidePanel;
import com.solvalio.pdf.ui.comments.CommentsListView;
import com.solvalio.pdf.annotation.support.AnnotationComponent;
import com.solvalio.pdf.annotations.AnnotationSelectionListener;
import com.solvalio.pdf.xfa.components.ElementComponent;
import com.solvalio.pdf.xfa.text.EditableTextElement;
import com.solvalio.pdf.xfa.text.FieldElement;
import com.solvalio.pdf.xfa.text.ImageElement;
import com.solvalio.pdf.xfa.text.LinkElement;
import com.solvalio.pdf.xfa.text.RichTextElement;
import com.solvalio.pdf.xfa.text.TextElement;
import com.solvalio.pdfStudio.model.PageItem;
import com.solvalio.pdfStudio.forms.editing.EditableTextComponent;
import com.solvalio.pdfStudio.gui.BookmarkPopupButton;
import com.solvalio.pdfStudio.gui.CommentExportPanel;
import com.solvalio.pdfStudio.gui.DetailsPanel;
import com.solvalio.pdfStudio.gui.DestinationPanel;
import com.solvalio.pdfStudio.gui.HeaderOverlayPanel;
import com.solvalio.pdfStudio.gui.PageNavigationBar;
import com.solvalio.pdfStudio.gui.PageContextMenu2;
import com.solvalio.pdfStudio.gui.ViewerPopupMenuHandler;
import com.solvalio.notes.menus.popup.PagePopupHandler;
import com.solvalio.pdfStudio.mail.CustomMailSender;
import com.solvalio.pdfStudio.mail.DefaultMailSender;
import com.solvalio.pdfStudio.mail.LinuxMailSender;
import com.solvalio.pdfStudio.mail.MacMailSender;
import com.solvalio.pdfStudio.mail.MacOutlookSender;
import com.solvalio.pdfStudio.mail.WindowsMailSender;
import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdfStudio.ui2.FavoritesPopupMenu;
import com.solvalio.pdfStudio.ui2.NotifyingButtonGroup;
import com.solvalio.pdfStudio.ui2.StudioPageView;
import com.solvalio.pdfStudio.ui2.ToolbarPanel;
import com.solvalio.pdfStudio.ui2.ToolsPanel;
import com.solvalio.pdfStudio.util.AnnotationMouseHandler;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.RecentFileAction;
import com.solvalio.pdfStudio.util.UndoRedoManager;
import com.solvalio.pdfStudioViewer.controller.MainFrame;
import com.solvalio.pdfStudioViewer.controller.PaywallPanel;
import com.solvalio.pdfStudioViewer.controller.ViewerController;
import com.solvalio.settings.ActionSettings;
import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.viewer.toolbar.ViewerActions;
import com.solvalio.mb.icons.SizableIcon;
import com.solvalio.viewer.panels.AttachmentPanel;
import com.solvalio.viewer.panes.FieldsPane;
import com.solvalio.viewer.panels.impl.AttachmentPanelImpl;
import com.solvalio.viewer.panes.standard.PaneLayout;
import com.solvalio.viewer.panes.standard.SearchPane;
import com.solvalio.viewer.toolbar.ToolbarProvider;
import com.solvalio.viewer.state.ViewerState;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class DocumentWindow extends com.solvalio.bean.NotesBean implements com.solvalio.pdf.IDocumentListener, AnnotationSelectionListener, StudioDocument, NotesPane, com.solvalio.viewer.StatusBarViewer {
	/**
	 * Owning controller, set after the navigation bar is created in the constructor; most
	 * delegating methods dereference it without a null check.
	 */
	private ViewerController application = null;
	private MainFrame frame = null;
	private UndoRedoManager undoRedoManager;
	private PageNavigationBar bottomPanel = null;
	private String documentTitle = null;
	/**
	 * When true and the platform is not the Mac App Store build, saveDocument replaces the target
	 * through a temp file instead of writing over it.
	 */
	private boolean inPlaceSave = true;
	private PaywallPanel bannerPanel;
	/**
	 * Set by promptAndClose so confirmSave shows the five-button dialog; promptAndClose clears it
	 * only when the close does not go through.
	 */
	private boolean promptingSave = false;
	/**
	 * Remembered save answer: TRUE means save, FALSE means discard, null means ask; confirmSave
	 * returns 0 or 1 from it without showing a dialog.
	 */
	private Boolean saveAnswer = null;
	/**
	 * While true, notifyModeChanged does not forward the tool mode to the document controller.
	 */
	boolean stopSelecting = false;

	/**
	 * Keep a soft reference so that thumbnails are not regenerated needlessly
	 * but can still be freed if needed.
	 */
	private SoftReference<Image> thumbnailCache = new SoftReference<Image>(null);

	/**
	 * Order matters here: getPageNavigationBar runs before application is assigned, so creating
	 * the bar must not need the controller. The gesture listeners added below are instance-field
	 * initializers, which run before this body, so they are already non-null.
	 */
	public DocumentWindow(ViewerController application, MainFrame frame) {

		// The page navigation bar is the foot of the view, in the status bar's place (the content
		// pane of the viewer's root pane lays out its pages only)
		remove(getStatusBar());
		add(getPageNavigationBar(), BorderLayout.SOUTH);

		this.application = application;
		this.frame = frame;

		getSelection().addSelectionListener(this);

		// The Apple full-screen call is wrapped in a catch of Throwable, so any failure here,
		// including a missing class, is ignored and construction continues.
		try {
			FullScreenUtilities.setWindowCanFullScreen(this.frame, true);
		} catch (Throwable e) {
		}

		getDocumentView().setHeaderVisible(false);

		// Builds the page context menu, then drops every page-editing item (insert, delete,
		// extract, replace, rotate, crop and move), leaving only the viewing entries.
		PageContextMenu2 mCtxtPopup = new PageContextMenu2(this);
		mCtxtPopup.getPopupMenu().remove(mCtxtPopup.getInsertPagesItem());
		mCtxtPopup.getPopupMenu().remove(mCtxtPopup.getDeletePagesItem());
		mCtxtPopup.getPopupMenu().remove(mCtxtPopup.getExtractPagesItem());
		mCtxtPopup.getPopupMenu().remove(mCtxtPopup.getReplacePagesItem());
		mCtxtPopup.getPopupMenu().remove(mCtxtPopup.getRotatePagesItem());
		mCtxtPopup.getPopupMenu().remove(mCtxtPopup.getCropPagesItem());
		mCtxtPopup.getPopupMenu().remove(mCtxtPopup.getMovePagesItem());

		GestureUtilities.addGestureListenerTo(viewerRoot, magnificationListener);
		GestureUtilities.addGestureListenerTo(viewerRoot, gestureTracker);

		undoRedoManager = new UndoRedoManager(frame, this);

		// Each side pane gets state 1 except the details pane, which gets 0.
		getAttachmentPanel().setPaneState(1);
		getBookmarksPane().setPaneState(1);
		getLayersPane().setPaneState(1);
		getFieldsPane().setPaneState(1);
		getDocumentView().setPaneState(1);
		getCommentsPanel().setPaneState(1);
		getDetailsPane().setPaneState(0);
		// the named destinations of the document, the side panel's "Destinations" pane
		new DestinationPanel(this, panelParent, panelOptions);

		// Forward property changes of the comments list to the action settings
		getCommentsPanel().getContentComponent().addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// getController returns application, so this check skips forwarding while no
				// controller was given.
				if (getController() != null) {
					getController().getPreferences().getAnnotPaneView().put(evt.getPropertyName(), evt.getNewValue());
				}
			}
		});

		// Restores the comments list view settings from preferences only when a controller exists.
		if (application != null) {
			((CommentsListView) getCommentsPanel().getContentComponent()).setPaneView(getController().getPreferences().getAnnotPaneView());
		}

		((CommentsPanel) getCommentsPanel()).refreshLayout();
	}
	
	protected ActionSettings getActionSettings() {
		return getController().getPreferences().getAnnotPaneView();
	}
	
	@Override
	public PageNavigationBar getPageNavigationBar() {
		// Created lazily and hidden at first; the same instance is returned afterwards, including
		// through getNavigationBar.
		if (bottomPanel == null) {
			bottomPanel = new PageNavigationBar(this);
			bottomPanel.setVisible(false);
		}
		return bottomPanel;
	}

	@Override
	public PageNavigationBar getNavigationBar() {
		return getPageNavigationBar();
	}
	
	@Override
	protected ToolbarProvider createToolbar() {
		// The ribbon-style tools panel is used when the UIManager flag is set; otherwise the
		// classic toolbar is used.
		if (UIManager.getBoolean("ribbonsEnabled")) {
			return new ToolsPanel(this);
		} else {
			return new ToolbarPanel(this); 
		}
	}

	@Override
	public AttachmentPanel getAttachmentPanel() {
		// Created once, with its toolbar hidden, so attachments can be viewed but the toolbar
		// actions are not shown.
		if (attachmentPanel == null) {
			attachmentPanel = new AttachmentPanelImpl(new NotesViewer.AttachmentHandler(), false, this, panelParent, panelOptions);
			attachmentPanel.getToolBar().setVisible(false);
		}

		return attachmentPanel;
	}
	
	@Override
	public DetailsPanel getDetailsPane() {
		if (detailsPane == null) {
			detailsPane = new DetailsPanel(this, panelParent, panelOptions);
		}

		return detailsPane;
	}

	@Override
	protected boolean canSaveTo(File saveFile) {
		// A save target is refused when the controller reports that another window has the file
		// open.
		return !application.isFileOpenElsewhere(this, saveFile);
	}

	@Override
	protected PageComponent createPageView(IPDFPage page) {
		return new StudioPageView(page, this, getRenderOptions(), pageViewListener) {
			@Override
			protected ElementComponent createElementComponent(TextElement fld, Point2D location, Viewer viewer) {
				// Editable text gets the studio editing component, and links and form fields fall
				// back to the default page view. Image, rich-text and any other element build
				// their own component.
				if (fld instanceof EditableTextElement) {
					return new EditableTextComponent((EditableTextElement) fld, location, viewer);
				} else if (fld instanceof ImageElement) {
					return (ElementComponent) fld.createComponent(location, viewer);
				} else if (fld instanceof RichTextElement) {
					return (ElementComponent) fld.createComponent(location, viewer);
				} else if (fld instanceof LinkElement || fld instanceof FieldElement) {
					return super.createElementComponent(fld, location, viewer);
				} else {
					return (ElementComponent) fld.createComponent(location, viewer);
				}
			}
		};
	}

	@Override
	protected JPanel createDropPanel() {
		NotesDocumentPanel pagesPanel = new NotesDocumentPanel(this, panelParent, panelOptions);
		// The drag handler is kept in dragListener and also set as the pages panel's drop handler;
		// the insert, delete and extract buttons are hidden to match the trimmed context menu.
		dragListener = new DragHandler(this, pagesPanel);
		pagesPanel.setDropHandler(dragListener);
		pagesPanel.getInsertButton().setVisible(false);
		pagesPanel.getDeleteButton().setVisible(false);
		pagesPanel.getExtractButton().setVisible(false);

		return pagesPanel;
	}

	@Override
	protected AnnotationToolbar createAnnotationToolbar() {
		return new FavoritesPopupMenu();
	}

	@Override
	public ViewerController getController() {
		return application;
	}

	@Override
	public ViewerController getMainWindow() {
		return application;
	}

	@Override
	public void toggleSideBar() {
		setSideBarVisible(!sideBarVisible);
	}

	@Override
	public boolean isSideBarVisible() {
		return sideBarVisible;
	}

	@Override
	public void activateDocument(boolean restoreZoom) {
		// Refreshes in a fixed order: the document controller is activated first, so the window,
		// menus, toolbars and status that follow all reflect this document.
		MainFrame wndw = (MainFrame) SwingUtilities.windowForComponent(this);
		application.getDocumentController(this).activate();
		application.updateWindow(wndw);
		application.updateMenus(application.getDocumentController(this));
		application.updateToolbars(application.getDocumentController(this));
		application.updateStatus(application.getDocumentController(this));
	}

	@Override
	public void updateDocumentTitle() {
		try {
			// Any failure reading the document info, not only a missing document, leaves the title
			// null.
			documentTitle = getDocument() == null ? null : ((DocumentInfo) getDocument().getDocumentInfo()).getTitle();
		} catch (Throwable t) {
			// Cannot read document info
			documentTitle = null;
		}
	}

	@Override
	public String getDocumentTitle() {
		return documentTitle;
	}

	@Override
	protected PagePopupHandler createContextMenuHolder() {
		return new ViewerPopupMenuHandler(this);
	}

	@Override
	protected String getDefaultPageMode() {
		return "UseNone";
	}

	@Override
	protected void applyDocument(IPDFDocument document, boolean asynch) {
		// Sizes the panel to the frame width minus the side pane width. While the frame is not yet
		// laid out (width 0), the saved window width from preferences is used instead.
		ComponentUtils.setPreferredWidth(this, (frame.getWidth() == 0 ? getController().getPreferences().getWindowSize().width : frame.getWidth()) - PaneLayout.SIDE_PANE_WIDTH);
		ComponentUtils.setPreferredHeight(this, getController().getPreferences().getWindowHeight());

		// The listener moves from the old document to the new one before super.applyDocument runs,
		// so events from the old document stop reaching this panel.
		if (getDocument() != null) {
			getDocument().removeDocumentListener(this);
		}

		// The cast requires every non-null document passed here to be a PdfDocumentReader.
		if (document != null) {
			((PdfDocumentReader) document).addDocumentListener(this);
		}

		super.applyDocument(document, asynch);
		// the reader's own thumbnails pane shows the pages of the document now open
		((ThumbnailsPanel) thumbnailsPane).refresh();
	}

	@Override
	public ButtonGroup getToolButtonGroup() {
		// Lazily creates a NotifyingButtonGroup so tool toggle buttons share one group.
		if (toolButtonGroup == null) {
			toolButtonGroup = new NotifyingButtonGroup();
		}
		return toolButtonGroup;
	}

	public JPanel getMainPanel() {
		return panelOptions;
	}

	@Override
	public AnnotationSelection getSelection() {
		// The selection is created lazily as an AnnotationMouseHandler and cast to
		// AnnotationSelection, so the handler must implement that type.
		if (selection == null) {
			selection = new AnnotationMouseHandler(this);
		}

		return (AnnotationSelection) selection;
	}

	@Override
	public void annotationSelected(AnnotationComponent annot) {
		refreshMenuStates();
	}

	@Override
	public void selectionChanged(Vector annotations) {
		refreshMenuStates();
	}

	/**
	 * Called on every annotation selection change. It does nothing unless the panel sits in a
	 * MainFrame, and then it updates the ribbon properties group and the annotations menu items
	 * from the selection size.
	 */
	private void refreshMenuStates() {
		Window ownerFrame = SwingUtilities.windowForComponent(this);

		if (ownerFrame instanceof MainFrame) {
			Vector slected = getSelection().getSelectedItems();

			// The properties group is shown when annotations or form fields are selected, or when
			// the ribbon's current task is the group's first task, so it stays up while that task
			// is in use.
			if (((MainFrame) ownerFrame).getRibbonManager() != null) {
				((MainFrame) ownerFrame).getRibbon().setVisible(((MainFrame) ownerFrame).getRibbonManager().getPropertiesGroup(),
						slected.size() > 0 || getFormSelectionManager().getSelection().size() > 0
								|| ((MainFrame) ownerFrame).getRibbon().getSelectedTask() == ((MainFrame) ownerFrame)
										.getRibbonManager().getPropertiesGroup().getTask(0));
			}

			((MainFrame) ownerFrame).getAnnotationsMenu().setEnabled(true);

			// Items at indexes 7 and 8 need three or more selected annotations, items 10 and 11
			// need at least one, and every other item needs at least two; with one annotation
			// selected, only 10 and 11 are enabled.
			for (int i = 0; i < ((MainFrame) ownerFrame).getAnnotationsMenu().getMenuComponentCount(); i++) {
				if (i != 8 && i != 7) {
					if (i != 10 && i != 11) {
						((MainFrame) ownerFrame).getAnnotationsMenu().getMenuComponent(i).setEnabled(slected.size() > 1);
					} else {
						((MainFrame) ownerFrame).getAnnotationsMenu().getMenuComponent(i).setEnabled(slected.size() > 0);
					}
				} else {
					((MainFrame) ownerFrame).getAnnotationsMenu().getMenuComponent(i).setEnabled(slected.size() > 2);
				}
			}
		}
	}

	@Override
	public void updatePaneControls() {
		undoRedoManager.updateControls(this);
	}

	@Override
	public ViewerState getViewerState() {
		return super.getViewerState();
	}

	@Override
	public EmailHandler getEmailHandler() {
		return getEmailSender();
	}

	@Override
	public EmailSender getEmailSender() {
		// Picks the sender from the email preference. If OSMail is chosen on a platform that is
		// not Mac, Windows or Linux, or the value matches no case, DefaultMailSender is returned.
		String emailType = application.getPreferences().getEmailPref();
		if (ColorUtil.isEqual(emailType, "OSMail")) {
			if (Platform.isMac()) {
				return new MacMailSender(frame);
			} else if (Platform.isWindows()) {
				return new WindowsMailSender(frame);
			} else if (Platform.isLinux()) {
				return new LinuxMailSender(frame);
			}
		} else if (ColorUtil.isEqual(emailType, "CustomMail")) {
			return new CustomMailSender(application, frame);
		} else if (ColorUtil.isEqual(emailType, "MacOutlook")) {
			return new MacOutlookSender(frame);
		}
		return new DefaultMailSender(application, frame);
	}

	@Override
	public boolean save() {
		// Before the base save runs, stores the current view location on the recent-file entry and
		// makes the file's folder the default for file dialogs.
		if (getDocument() != null) {
			RecentFileAction rfa = application.getRecentFile(getDocument().getDataSource());
			if (rfa != null) {
				rfa.setLocation(ViewState.capture(this).getLocation());
			}

			if (getDocument().getDataSource() instanceof FileSource) {
				FileDialogUtils.setLastDirectory(((FileSource) getDocument().getDataSource()).getFile().getAbsoluteFile());
			}

		}

		return super.save();
	}

	@Override
	protected void createCommentsPanel() {
		commentsPanel = new CommentExportPanel(this, commentsParent, panelOptions, commentsOptions);
	}

	@Override
	public void updateCommentsUI() {
		commentsPanel.getContentComponent().updateUI();
	}

	@Override
	public FieldsPane getFieldsPane() {
		return super.getFieldsPane();
	}

	public LayerListener getLayerListener() {
		return layerListener;
	}

	@Override
	public MouseListener getPageMouseListener() {
		return pageMouseListener;
	}

	@Override
	protected SearchPane createSearchPane() {
		return new SearchPane(getTextSearcher(), this, panelParent, panelOptions) {
			@Override
			public void allPagesToggled(JCheckBoxMenuItem btnAllPages) {
				((DocumentWindow) owner).getController().syncMenuItemSelection(isAllPagesSelected());
			}
		};
	}

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			// Check if we are in read mode.
			if (frame.getEnableReadModeItem().isSelected()) {
				frame.getEnableReadModeItem().doClick();
			} else if (frame.getFullScreenItem().isSelected()) {
				// If read mode is not on, then check if we are in full screen
				// mode.
				frame.getFullScreenItem().doClick();
			} else {
				super.keyPressed(e);
			}
		} else {
			super.keyPressed(e);
		}
	}

	public ViewerState getCurrentViewerState() {
		return getViewerState();
	}

	@Override
	public void setContainerVisible(Container document, boolean visible) {
		if (visible) {
			frame.getViewerPanel().add(document, (application.isDockedLayout() ? application.getDockedLayout() : application
					.getFloatingLayout()).getPageInfo(((PageItem) document).getPageId()).position);
			((PageItem) document).setInfo((application.isDockedLayout() ? application.getDockedLayout() : application
					.getFloatingLayout()).getPageInfo(((PageItem) document).getPageId()));
		} else {
			frame.getViewerPanel().remove(document);
		}

		frame.getViewerPanel().validate();
		frame.getViewerPanel().repaint();
	}

	@Override
	protected void initPropertiesPanel() {
		MiniToolbarSupport.setActive(true);
		propertiesPanel = PropertiesPanel.create(this);
	}

	@Override
	public void updatePropertiesPanel() {
		if (propertiesPanel != null) {
			propertiesPanel
					.applySettings(application.getRecentFiles().getBoolean("MiniToolbar", false),
							application.getRecentFiles().getBoolean("MiniToolbar", true));
		}
	}

	@Override
	public void setInPlaceSave(boolean inPlace) {
		this.inPlaceSave = inPlace;
	}

	@Override
	public boolean saveDocument(NotesViewer notesPanel, String saveToFilename, File saveFile) {
		// Returns true only after the file was written and SaveHelper.afterSave ran; each early
		// exit and any Throwable returns false.
		PdfDocumentReader doc = getDocument();
		if (doc == null) {
			return false;
		}

		// Without a file, or to the source's file while the document has no changes to save, the
		// file is asked for, as the editor's document frame does.
		if (saveFile == null || (!doc.isModified() && saveFile == FileUtils.getSourceFile(doc.getDataSource()))) {
			return saveAs();
		}

		if (!canSaveTo(saveFile)) {
			return false;
		}

		try {
			// SaveHelper.beforeSave can veto the save, and in that case nothing is written.
			if (!SaveHelper.beforeSave(notesPanel, saveFile, doc, formsEnabled, compressOnSave)) {
				return false;
			}

			// When FileUtils.resolveSymlink returns a file, that file is written instead of the
			// given one.
			File srcFile = FileUtils.resolveSymlink(saveFile);
			if (srcFile != null) {
				saveFile = srcFile;
			}

			// A buffered source is released first and then written directly over the path,
			// skipping the temp-file replace; other sources use replaceFileInPlace when in-place
			// saving applies.
			if (getDocument().getDataSource() instanceof BufferedFileSource) {
				((BufferedFileSource) getDocument().getDataSource()).release();
				doc.saveToFile(saveFile.getAbsolutePath());
			} else {
				if (inPlaceSave && !Platform.isMacAppStore()) {
					replaceFileInPlace(saveFile, doc);
				} else {
					doc.saveToFile(saveFile.getAbsolutePath());
				}
			}

			SaveHelper.afterSave(notesPanel, saveFile, doc);
		} catch (Throwable e) {
			e.printStackTrace();
			showError(Localizer.bundle.getString("Save"), e);
			return false;
		}

		return true;
	}

	@Override
	public void finishEditing(boolean committing) {
		super.finishEditing(committing);
	}

	@Override
	protected void onDocumentOpened() {
		// Intentionally does nothing here
	}

	@Override
	protected IWindowHandler createWindowHandler() {
		// Opening and closing requested by the document (for example by link actions) go to the
		// controller; closing goes to the tab close of this document's controller.
		return new IWindowHandler() {

			@Override
			public void openDoc(DocumentSource ds) throws PDFException {
				application.openDocument(DocumentWindow.this, ds);
			}

			@Override
			public void closeDoc(boolean closePermanently) {
				application.getDocumentController(DocumentWindow.this).closeTab(closePermanently, false, null);
			}
		};
	}

	protected int getPrintPageCount() {
		return ViewerController.getPrintPageCount();
	}

	@Override
	public void showPageContextMenu(Point popupLoc) {
		// The page menu is shown only when the clipboard is empty or holds neither an image nor a
		// file list; otherwise nothing appears.
		Transferable clip = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
		
		if (clip == null || 
				(!clip.isDataFlavorSupported(DataFlavor.imageFlavor) && !clip
						.isDataFlavorSupported(DataFlavor.javaFileListFlavor))) {
				super.showPageContextMenu(popupLoc);				
		}
	}
	
	@Override
	public UndoRedoManager getUndoRedoManager() {
		return undoRedoManager;
	}

	@Override
	public AppPreferences getPreferences() {
		return application.getPreferences();
	}

	@Override
	public Image getThumbnail() {
		// Returns the cached image while the soft reference still holds it, and otherwise renders
		// page 0 again.
		Image thumb = thumbnailCache.get();

		if (thumb == null) {

			try {
				IPDFPage page = getDocument().getPage(0);
				RotatedBounds adva = ColorUtil.getRotatedBounds(Math.toRadians(page.getPageRotation()),
						page.getDisplayWidth(), page.getDisplayHeight());
				// Fits the rotated page into a 128-unit box, then scales by the viewer zoom. For a
				// 612 by 792 page: 128*612/792 is about 98.9, so the base width is 98, the height
				// is min(128, 98*792/612 = 126.8), and both are multiplied by the zoom.
				double w = Math.abs(adva.size.getX());
				double h = Math.abs(adva.size.getY());
				double divisor = Math.min(128, 128 * w / h);
				int baseWidth = (int) divisor;
				int width = (int) (baseWidth * ViewerActions.getViewerZoom(this));
				int height = (int) (Math.min(128, baseWidth * h / w) * ViewerActions.getViewerZoom(this));
				thumb = getDocument().getPage(0).renderImage(width, height, false, PDFRenderHints.getRenderingHints());
				thumbnailCache = new SoftReference<Image>(thumb);
			} catch (PDFException e) {
				Logger.log(e);
			}
		}
		return thumb;
	}

	@Override
	public void clearThumbnail() {
		// Drops the cached thumbnail so the next getThumbnail renders page 0 again.
		thumbnailCache = new SoftReference<Image>(null);
	}

	@Override
	public SizableIcon createThumbnailIcon() {
		return new SizableIcon() {
			int width = 32;
			int height = 32;
			Image image = null;

			@Override
			public void paintIcon(Component c, Graphics g, int x, int y) {
				// The image is rendered at width times the display scale factor in pixels and
				// drawn under a 1/scale transform, so it fills width by height logical units; the
				// original transform is then restored.
				double scale = Platform.getScaleFactor(frame);
				Graphics2D g2d = (Graphics2D) g;
				AffineTransform originalTransform = g2d.getTransform();

				g2d.translate(x, y);
				g2d.scale(1 / scale, 1 / scale);
				g.drawImage(getImage(), 0, 0, null);

				g2d.setTransform(originalTransform);
			}

			public Image getImage() {
				// Renders lazily and keeps the result until setDimension clears it; if rendering
				// fails, the error is logged and null is drawn.
				if (image == null) {
					try {
						double scale = Platform.getScaleFactor(frame);
						int w = (int) (width * scale);
						int h = (int) (height * scale);
						image = getDocument().getPage(0).getImage(w, h, false);
					} catch (PDFException e) {
						Logger.log(e);
					}
				}
				return image;
			}

			@Override
			public int getIconWidth() {
				return width;
			}

			@Override
			public int getIconHeight() {
				return height;
			}

			@Override
			public void setDimension(Dimension dims) {
				// For a document with no pages, the current size and image are kept.
				if (getDocument().getPageCount() == 0)
					return;

				IPDFPage page = getDocument().getPage(0);
				RotatedBounds adva = ColorUtil.getRotatedBounds(Math.toRadians(page.getPageRotation()),
						page.getDisplayWidth(), page.getDisplayHeight());
				double w = Math.abs(adva.size.getX());
				double h = Math.abs(adva.size.getY());

				// Fits the page's aspect into dims. For a 64 by 64 box and a 612 by 792 page:
				// width = min(64, 64*612/792 = 49.45) = 49, height = min(64, 49*792/612 = 63.4) =
				// 63.
				width = (int) (Math.min(dims.width, dims.width * w / h));
				height = (int) (Math.min(dims.height, width * h / w));

				// Clearing the image makes the next paint render at the new size.
				image = null;
			}
		};
	}

	@Override
	public void reloadViews() {
		super.reloadViews();
	}

	@Override
	public SidePanel getViewerPanel() {
		return panelParent;
	}

	@Override
	public PageLayout getPageLayout() {
		return pageLayout;
	}

	@Override
	protected void createPortfolioPanel() {
		// If the portfolio settings cannot be read, the error is logged and shown to the user, and
		// portfolioPanel is not displayed.
		try {
			portfolioPanel = new HeaderOverlayPanel(application.getPortfolioSettings(frame), this);
			portfolioPanel.display();
		} catch (PDFException e) {
			Logger.log(e);
			MessageDialog.showErrorWithException(frame, "Invalid Portfolio",
					"An error occurred reading the document portfolio information.", e);
		}
	}

	@Override
	protected boolean isRightToLeft() {

		// A direction stored in the document wins unless preferences say to ignore it; otherwise
		// the reading direction preference decides. R2L means right to left.
		String dir = getDocument().getViewerPreferences() != null ? getDocument().getViewerPreferences()
				.getDirection() : null;
		if (dir != null && !getController().getPreferences().ignoreDocumentDirection()) {
			return ColorUtil.isEqual(dir, "R2L");
		}
		return ColorUtil.isEqual(getController().getPreferences().getReadingDirection(), "R2L");
	}

	/**
	 * replaces an existing file with a newly saved document. In order to do so,
	 * the new document is saved to a temp file, the existing file is deleted
	 * and then the temp file is renamed to the existing file location.
	 */
	public static void replaceFileInPlace(File saveFile, PdfDocumentReader doc) throws IOException, PDFException {
		// Opening the target for read and write and closing it again throws before any temp file
		// exists if the file cannot be written.
		if (saveFile.exists()) {
			new RandomAccessFile(saveFile, "rw").close();

			File tmpFile = null;
			// The temp file is created in the target's own folder, so the final rename stays
			// inside that folder.
			tmpFile = File.createTempFile("pdf", null, saveFile.getAbsoluteFile().getParentFile());
			boolean removeTmp = true;
			try {
				doc.saveToFile(tmpFile.getAbsolutePath());

				if (!saveFile.delete()) {
					throw new PDFException("Error deleting original file.");
				}
				// From here the temp file holds the only copy of the saved document, so it is
				// kept. If the save or the delete failed, the finally block removes it.
				removeTmp = false;
			} finally {
				if (removeTmp) {
					tmpFile.delete();
				}
			}
			// If the rename fails, the exception message carries the temp file's path, where the
			// saved document still is.
			if (!tmpFile.renameTo(saveFile)) {
				throw new PDFException("Error renaming temp file at " + tmpFile.getAbsolutePath());
			}
		} else {
			doc.saveToFile(saveFile.getAbsolutePath());
		}
	}

	@Override
	public PaywallPanel getBannerPanel() {
		// Created on first use and added at the top of the scroll pane's parent. The parent must
		// be a JPanel with BorderLayout, or an IllegalStateException is thrown.
		if (bannerPanel == null) {
			bannerPanel = new PaywallPanel(getController(), this);
			
			Container scrollPaneParent = getScrollPane().getParent();
			if (scrollPaneParent instanceof JPanel && scrollPaneParent.getLayout() instanceof BorderLayout) {
				scrollPaneParent.add(bannerPanel, BorderLayout.NORTH);
			} else {
				throw new IllegalStateException("ScrollPane heirarchy changed. Banner panel needs to be fixed");
			}
		}
		return bannerPanel;
	}
	
	@Override
	protected void createThumbnailsPane() {
		// The thumbnails pane is created with its options and zoom buttons hidden.
		thumbnailsPane = new ThumbnailsPanel(this, panelParent, panelOptions);
		((ThumbnailsPanel) thumbnailsPane).getOptionsButton().setVisible(false);
		((ThumbnailsPanel) thumbnailsPane).getZoomInButton().setVisible(false);
		((ThumbnailsPanel) thumbnailsPane).getZoomOutButton().setVisible(false);

	}
	
	@Override
	public void documentChanged(DocumentEvent docEvent) {
		// Events that arrive after the document was cleared are dropped before the base handling
		// runs.
		if (getDocument() == null)
			return;
		
		super.documentChanged(docEvent);
	}
	
	@Override
	protected void createBookmarkButton() {
		bookmarkButton = new BookmarkPopupButton(this, getFormSelectionManager());
	}
	
	@Override
	public boolean promptAndClose(boolean closingApp, Boolean stopClosing) {
		// promptingSave makes confirmSave show the five-choice dialog, and a non-null stopClosing
		// is used both as the preset answer and as the close argument instead of closingApp.
		promptingSave = true;
		saveAnswer = stopClosing;
		boolean sr = super.closeDocument(stopClosing == null ? closingApp : stopClosing.booleanValue());
		// When the close does not complete, the prompt state is reset so later confirmSave calls
		// ask again.
		if (sr == false) {
			promptingSave = false;
			saveAnswer = null;
		}
		return sr;
	}

	@Override
	protected int confirmSave(Component parent, String title) {
		// A remembered answer skips the dialog: TRUE returns 0 (save), FALSE returns 1 (discard).
		if (saveAnswer != null) {
			return saveAnswer.booleanValue() ? 0 : 1;
		}
		
		if (promptingSave) {
			int sel = MessageDialog.showCustomOptionsWithDefault(parent,
				Localizer.bundle.getString("Save") + " " + title +"?", new String[] { Localizer.bundle.getString("Yes"), Localizer.bundle.getString("No"), LabelBundle.lookup.getString("YesToAll"), 	LabelBundle.lookup.getString("NoToAll"), Localizer.bundle.getString("Cancel") }, 0);
			
			// "Yes to all" and "No to all" are remembered for the next documents
			if (sel >= 2) {
				// Maps the choices Yes=0, No=1, Yes to all=2, No to all=3, Cancel=4. Yes to all
				// becomes 0 and sets TRUE, No to all becomes 1 and sets FALSE, and Cancel becomes
				// 2 and is not remembered.
				sel -=2;
				if (sel != 2) {
					saveAnswer = sel == 0 ? Boolean.TRUE : Boolean.FALSE;
				}
			} 
			return sel;
		}
		
		return super.confirmSave(parent, title);
	}

	@Override
	public Boolean getSaveAnswer() {
		return saveAnswer;
	}
	
	@Override
	protected void notifyModeChanged() {
		// Sends the preference tool mode as the action command to the document controller, unless
		// stopSelecting suppresses it or no document is open.
		if (!stopSelecting && getDocument() != null) {
			application.getDocumentController(this).actionPerformed(new ActionEvent(this, 0, getToolMode()));
		}
	}
	
	@Override
	public String getToolMode() {
		return application.getPreferences().getToolMode();
	}
	
	@Override
	public void setStopSelecting(boolean stopSelect) {
		stopSelecting = stopSelect;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if ("StopSelect".equals(e.getActionCommand())) {
			// The hand tool is selected first. stopSelecting is then held true only around
			// cancelSelection, so any mode change that cancelSelection causes is not forwarded.
			getStandardToolbar().getHandTool().setSelected(true);
			stopSelecting = true;
			cancelSelection();
			stopSelecting = false;
		} else {
			super.actionPerformed(e);
		}
	}
	
	private class GestureTracker implements GesturePhaseListener {
		/**
		 * Set by each magnify event and cleared when a gesture begins, so only gestures that
		 * actually magnified commit a zoom.
		 */
		private boolean gestureActive;

		public void setGestureActive(boolean gestureActive) {
			this.gestureActive = gestureActive;
		}

		@Override
		public void gestureEnded(GesturePhaseEvent gpe) {
			if (gestureActive) {
				// Commits the zoom that the magnify events applied during this gesture.
				commitZoom(true);
			}
			if (AppSettings.debug) {
				System.out.println("gestureEnded");
			}
		}

		@Override
		public void gestureBegan(GesturePhaseEvent gpe) {
			gestureActive = false;
			if (AppSettings.debug) {
				System.out.println("gestureBegan");
			}
		}
	}

	private GestureTracker gestureTracker = new GestureTracker();

	private MagnificationListener magnificationListener = new MagnificationListener() {

		// Counts every magnify event over the listener's lifetime; it is never reset between
		// gestures.
		int magnifyCount = 0;

		private Viewer.ZoomCallback zoomStep = new Viewer.ZoomCallback() {

			static final double ZOOM_STEP = .1;

			@Override
			public void zoom(int iScale) {
				// Changes the zoom by 10 percent per step: a zoom of 2.0 with iScale 1 becomes
				// 2.2, and with -1 becomes 1.8. The new value is applied through the zoom combo
				// box.
				double z = getZoom() + getZoom() * ZOOM_STEP * iScale;
				getZoomToolbar().getZoomCombo().setSelectedItem(String.valueOf(z));
			}
		};

		@Override
		public void magnify(MagnificationEvent evt) {
			gestureTracker.setGestureActive(true);
			if (AppSettings.debug) {
				System.out.println("magnify:" + evt.getMagnification());
			}
			// Only update the view every 5th event.
			if (magnifyCount++ % 5 == 0) {
				int scaleFactor = evt.getMagnification() < 0 ? -1 : 1;
				Point curPos = viewerRoot.getMousePosition();
				// The pointer position can be null when the pointer is outside the view, and then
				// that event does not zoom.
				if (curPos != null)
					zoomAt(curPos, zoomStep, scaleFactor, false);
			}
		}

	};
	
	@Override
	public void reloadDocument(final DocumentSource dsOriginal) throws PDFException {
		final Window wndw = SwingUtilities.windowForComponent(this);
		
		// For this reload only, the password prompt shows the source name in its title. The
		// handler returns a one-element array whose element is null when the user entered nothing.
		setPasswordHandler(new IPassword() {
					public String[] getPasswords() {
						String dlgTitle = Localizer.bundle.getString("Password") + (dsOriginal.getName() != null ? (" (" + dsOriginal.getName() + ")") : "");
						String fileName = MessageDialog.promptInputWithTitle(wndw, Localizer.bundle.getString("Pleaseenterpassword")
								+ ":", "", -1, true, dlgTitle);

						// Empty password means cancel
						if (ColorUtil.isEmpty(fileName))
							fileName = null;

						return new String[] { fileName };
					}
				});

		try {
			openSource(dsOriginal, true);
		} finally {
			// The panel's own password handling is restored even if the reload throws.
			setPasswordHandler(this);
		}
	}

	@Override
	protected void openSource(DocumentSource dsOriginal, boolean asynch) throws PDFException {
		// Keeps track of focus while the base open runs: the previous focus component is saved and
		// restored afterwards, even when opening fails.
		Component focusCmp = FocusTracker.replace(this);
		try {
			super.openSource(dsOriginal, asynch);
		} finally {
			FocusTracker.replace(focusCmp);
		}
	}

	@Override
	protected void loadFilePath(String filename, boolean asynch) throws PDFException {
		// The platform setting picks a BufferedFileSource or a plain FileSource; saveDocument
		// later treats buffered sources differently.
		openSource((Platform.useCachedFileSource() ? new BufferedFileSource(filename)
				: new FileSource(filename)), asynch);
	}

	@Override
	public JToggleButton getMarkerButton() {
		return markerButton;
	}
	
	@Override
	protected void handleResize(ComponentEvent e) {
		super.handleResize(e);
		// On Mac, a resize also makes the controller update the frame.
		if (Platform.isMac()) {
			application.updateWindow(frame);
		}
	}

}
