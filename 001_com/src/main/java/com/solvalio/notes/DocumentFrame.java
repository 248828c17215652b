/*
 * Hosts one PDF document inside the studio application's window and adapts the inherited viewer to
 * it: side panes, toolbars, trackpad zoom, menu enablement, and document events that feed the form
 * field tree and the recent comments. Saves made through saveAs(), saveTo and saveDocument first
 * check for a retained PDF/A conformance and, if one applies, convert through convertAndSave
 * instead. Otherwise the document is written directly, either linearized or through a temp file
 * that writeDocumentToFile swaps into place, after the watermark, XFA and redaction checks. PDF/A
 * and PDF/X conversions save to a temp file, convert it, write the chosen file and reopen it in
 * this frame. Shared fields coordinate these flows: inXfaSave skips the watermark dialog,
 * saveAnswer and savePrompting carry answers across closeAll, actionSuppressed stops tool cancels
 * from restoring the default tool, and compareMode tracks which comparison is shown.
 */
package com.solvalio.notes;

import com.apple.eawt.FullScreenUtilities;
import com.apple.eawt.event.GesturePhaseEvent;
import com.apple.eawt.event.GesturePhaseListener;
import com.apple.eawt.event.GestureUtilities;
import com.apple.eawt.event.MagnificationEvent;
import com.apple.eawt.event.MagnificationListener;
import com.solvalio.bean.BeanSupport;
import com.solvalio.bean.NotesBean;
import com.solvalio.color.icc.profiles.OutputProfile;
import com.solvalio.codec.ImageFormatException;
import com.solvalio.layout.events.FormSelectionListener;
import com.solvalio.logging.Logger;
import com.solvalio.notes.panels.impl.NotesDocumentPanel;
import com.solvalio.notes.tools.PlacementTool;
import com.solvalio.notes.defaults.StampDefaults;
import com.solvalio.notes.tools.MiniToolbarSupport;
import com.solvalio.notes.components.PropertiesPanel;
import com.solvalio.notes.resources.Messages;
import com.solvalio.notes.util.SaveHelper;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.IJavaScriptEnabler;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.IWindowHandler;
import com.solvalio.pdf.JavaScriptSettings;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.LayerListener;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.annotation.support.AnnotationComponent;
import com.solvalio.pdf.annotations.AnnotationSelectionListener;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.xfa.text.AppearanceStream;
import com.solvalio.pdf.annotation.MarkupAnnotation;
import com.solvalio.pdf.annotations.model.TextExporter;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.fields.widgets.FormWidgetComponent;
import com.solvalio.pdf.dialogs.ActionDelegate;
import com.solvalio.pdf.dialogs.AppSettings;
import com.solvalio.pdf.dialogs.CollapsiblePanel;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.ComponentUtils;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.FileNameUtils;
import com.solvalio.pdf.util.FileUtils;
import com.solvalio.pdf.dialogs.FocusTracker;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.util.PermissionChecks;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.util.RotatedBounds;
import com.solvalio.pdf.dialogs.ViewState;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.forms.AcroForm;
import com.solvalio.pdf.javascript.QJavaScriptHandler;
import com.solvalio.pdf.actions.EmailHandler;
import com.solvalio.pdf.email.EmailSender;
import com.solvalio.pdf.permissions.AllPDFPermissions;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.pdf.source.FileSource;
import com.solvalio.pdf.source.MappedFileSource;
import com.solvalio.pdf.source.EmptySource;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.ui.Actionable;
import com.solvalio.pdf.ui.AnnotationTool;
import com.solvalio.pdf.ui.CheckBoxOption;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdf.ui.DocumentFormatter;
import com.solvalio.pdf.ui.IconToggleButton;
import com.solvalio.pdf.ui.LayoutPanel;
import com.solvalio.pdf.ui.PageComponent;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.PrintRenderer;
import com.solvalio.pdf.ui.ScreenResolution;
import com.solvalio.pdf.ui.SidePanel;
import com.solvalio.pdf.ui.StatusBar;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdf.ui.comments.CommentsListView;
import com.solvalio.pdfStudio.LicenseManager;
import com.solvalio.pdfStudio.actions.ActionSequence;
import com.solvalio.pdfStudio.action.settings.ActionSequencePanel;
import com.solvalio.pdfStudio.action.settings.SequenceController;
import com.solvalio.pdfStudio.dock.FieldTreePanel;
import com.solvalio.pdfStudio.dock.fields.FieldPlacementTool;
import com.solvalio.pdfStudio.model.PageItem;
import com.solvalio.pdfStudio.gui.AnnotationToolbarPanel;
import com.solvalio.pdfStudio.gui.BookmarkMenuOptions;
import com.solvalio.pdfStudio.gui.BookmarkPopupButton;
import com.solvalio.pdfStudio.gui.CommentExportPanel;
import com.solvalio.pdfStudio.gui.ContentTreeView;
import com.solvalio.pdfStudio.gui.DetailsPanel;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.HeaderOverlayPanel;
import com.solvalio.pdfStudio.gui.LayersPanelActions;
import com.solvalio.pdfStudio.gui.MenuShortcuts;
import com.solvalio.pdfStudio.gui.MyCommentsPanel;
import com.solvalio.pdfStudio.gui.PageNavigationBar;
import com.solvalio.pdfStudio.gui.PagesPanel;
import com.solvalio.pdfStudio.gui.PdfAWarningDialog;
import com.solvalio.pdfStudio.gui.PdfXConversionDialog;
import com.solvalio.pdfStudio.gui.PdfXConverter;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.pdfStudio.gui.ViewerPopupMenuHandler;
import com.solvalio.notes.menus.popup.PagePopupHandler;
import com.solvalio.pdfStudio.gui.StudioMenuBar;
import com.solvalio.pdfStudio.gui.WatermarkSaveDialog;
import com.solvalio.pdfStudio.icons.DiamondIcon;
import com.solvalio.pdfStudio.mail.CustomMailSender;
import com.solvalio.pdfStudio.mail.DefaultMailSender;
import com.solvalio.pdfStudio.mail.LinuxMailSender;
import com.solvalio.pdfStudio.mail.MacMailSender;
import com.solvalio.pdfStudio.mail.MacOutlookSender;
import com.solvalio.pdfStudio.mail.WindowsMailSender;
import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdfStudio.speech.TagPanel;
import com.solvalio.pdfStudio.tools.ModalTool;
import com.solvalio.pdfStudio.ui2.FavoritesPopupMenu;
import com.solvalio.pdfStudio.ui2.HoverButton;
import com.solvalio.pdfStudio.ui2.MarkupPlacer;
import com.solvalio.pdfStudio.ui2.NotifyingButtonGroup;
import com.solvalio.pdfStudio.ui2.StudioPageView;
import com.solvalio.pdfStudio.ui2.ToolbarPanel;
import com.solvalio.pdfStudio.ui2.ToolsPanel;
import com.solvalio.pdfStudio.util.AnnotationMouseHandler;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.AutoSaveManager;
import com.solvalio.pdfStudio.util.DirectoryPicker;
import com.solvalio.pdfStudio.util.DocumentImporter;
import com.solvalio.pdfStudio.util.FileConverter;
import com.solvalio.pdfStudio.util.ImageLoader;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.MinimizeController;
import com.solvalio.editor.DocumentLock;
import com.solvalio.notes.compare.CompareOverlayPanel;
import com.solvalio.notes.compare.SyncedNotesPanel;
import com.solvalio.pdf.style.MarkupStyle;
import com.solvalio.pdfStudio.util.PageActionController;
import com.solvalio.pdfStudio.util.RecentFileAction;
import com.solvalio.pdfStudio.util.StudioActionDelegate;
import com.solvalio.pdfStudio.util.UndoRedoManager;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.document.DocumentSupport;
import com.solvalio.document.OcrDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.metadata.XmpDocumentInfo;
import com.solvalio.preflight.conversion.PdfA1bConversion;
import com.solvalio.preflight.conversion.PdfA2bConversion;
import com.solvalio.preflight.conversion.PdfA2uConversion;
import com.solvalio.preflight.conversion.PdfA3bConversion;
import com.solvalio.preflight.conversion.PdfA3uConversion;
import com.solvalio.preflight.conversion.PdfAConversion;
import com.solvalio.preflight.conversion.PdfAFormatAConversion;
import com.solvalio.preflight.conversion.PdfAFormatBConversion;
import com.solvalio.preflight.conversion.PdfAFormatCConversion;
import com.solvalio.preflight.conversion.PdfXConversion;
import com.solvalio.preflight.conversion.PdfXOneConversion;
import com.solvalio.preflight.conversion.PdfXTwoConversion;
import com.solvalio.viewer.toolbar.ViewerActions;
import com.solvalio.viewer.StudioViewer;
import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.viewer.document.WatermarkCheck;
import com.solvalio.mb.icons.AnnotationIcon2;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.NoEntryIcon;
import com.solvalio.mb.icons.SizableIcon;
import com.solvalio.mb.icons.ToolbarIcon;
import com.solvalio.viewer.panels.AttachmentPanel;
import com.solvalio.viewer.panels.impl.AttachmentActions;
import com.solvalio.panels.side.bookmarks.BookmarkPanelBase;
import com.solvalio.viewer.panels.impl.AttachmentPanelImpl;
import com.solvalio.viewer.panes.base.PagesPaneBase;
import com.solvalio.viewer.panes.standard.PaneLayout;
import com.solvalio.viewer.state.ViewerState;
import com.solvalio.viewer.toolbar.ToolbarProvider;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.color.ICC_Profile;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Vector;

import javax.print.attribute.PrintRequestAttributeSet;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class DocumentFrame extends NotesBean
		implements IDocumentListener, AnnotationSelectionListener, StudioViewer, FormSelectionListener, NotesPane,
		ViewToggleFrame, NotesContainer, com.solvalio.editing.EditingViewer, com.solvalio.licensing.Licensable {
	/**
	 * Owning application, read for settings, preferences and window lookups. The constructor
	 * tolerates null for its layout and comment-view steps, but most other methods dereference it
	 * directly.
	 */
	private StudioApp application = null;
	/**
	 * Window holding this frame. It is the parent for dialogs, holds the full-screen and read-mode
	 * menu items, and gives access to the active viewer.
	 */
	private StudioMenuBar frame = null;
	/**
	 * Field tree told about form changes. handleDocumentEvent uses it only while form editing is
	 * on and after setChangeListener has given it a non-null value.
	 */
	private FieldTreePanel changeListener = null;
	private UndoRedoManager undoRedoManager;
	private IconToggleButton commentsButton = null;
	private PageNavigationBar navigationBar = null;
	/**
	 * True only around the save() call inside convertXfaToAcroForm; while it is set, saveDocument
	 * skips the watermark dialog for that save.
	 */
	private boolean inXfaSave = false;
	/**
	 * PDF/A conformance read from the document's XMP info by readConformance, such as "2b". It is
	 * null when absent or unreadable, and savePdfaIfRequired keys on it.
	 */
	private String conformance = null;
	/**
	 * Soft reference, so the garbage collector may drop the rendered first-page thumbnail under
	 * memory pressure; getThumbnail renders it again when the reference is empty.
	 */
	private SoftReference<Image> thumbnailCache = new SoftReference<Image>(null);
	/**
	 * When true and file access is not restricted, saves of non-mapped sources go through
	 * writeDocumentToFile, which replaces an existing target through a temp file in the same
	 * folder.
	 */
	private boolean incrementalSave = true;
	/**
	 * Gates the recent-comments updates in handleDocumentEvent; it is set once per class load from
	 * AppSettings.hooksDisabled.
	 */
	private static boolean eventHooksEnabled = true;
	/**
	 * My Comments pane; null until createRightPane runs.
	 */
	private MyCommentsPanel rightPane = null;
	private AnnotationToolbarPanel bannerPanel;
	/**
	 * Action sequence pane. It is non-null from createExitPanel until closeExitPanel, which is
	 * what hasExitPanel reports.
	 */
	private ActionSequencePanel exitPanel = null;
	/**
	 * Created lazily by getActionsButton. closeExitPanel clears it, so the next action sequence
	 * gets a new button.
	 */
	private IconToggleButton actionsButton;

	static {
		eventHooksEnabled = !AppSettings.hooksDisabled;
	}

	/**
	 * Order matters here: the navigation bar goes in first, selection and form-selection listeners
	 * tie menu state to this frame, gestures are hooked, the undo manager is created, and only
	 * then are pane states set and the comments pane bound to the saved view options. appFrame may
	 * be null; only the layout step and the comment-view step check for that.
	 */
	public DocumentFrame(StudioApp appFrame, StudioMenuBar frameHolder) {
		super();
		viewerRoot.getContentPane().add(getNavigationBar(), BorderLayout.SOUTH); //$NON-NLS-1$
		this.application = appFrame;
		if (application != null) {
			// Applies the saved page layout, then brings the zoom selection in the bookmark
			// options in line with it.
			pageActions.applyLayout(application.settings().getPageLayout());
			((BookmarkMenuOptions) getBookmarkOptions()).selectCurrentZoom();
		}
		this.frame = frameHolder;
		// Changes to both the annotation selection and the form selection end up in
		// updateMenuState through the listener methods below.
		getSelection().addSelectionListener(this);
		getFormSelectionManager().addListener(this);
		// autosave follows the documents this frame opens and saves
		addDocumentListener(AutoSaveManager.getInstance());

		try {
			// Lets the window enter native macOS full screen. Any Throwable, including a linkage
			// error where the Apple classes are unavailable, is swallowed so setup continues.
			FullScreenUtilities.setWindowCanFullScreen(this.frame, true);
		} catch (Throwable t) {
			// ignore
		}

		// Pinch magnification zooms in steps, and the phase listener commits the zoom when the
		// gesture ends; see the two listener fields.
		GestureUtilities.addGestureListenerTo(viewerRoot, magnificationListener);
		GestureUtilities.addGestureListenerTo(viewerRoot, gestureListener);

		undoRedoManager = new UndoRedoManager(frameHolder, this);

		getAttachmentPanel().setPaneState(1);
		getThumbnailsPane().setPaneState(1);
		getBookmarksPane().setPaneState(1);
		getLayersPane().setPaneState(1);
		getDocumentView().setPaneState(1);
		getFieldsPane().setPaneState(1);
		getCommentsPanel().setPaneState(1);
		getDetailsPane().setPaneState(0);

		// Persists the comment list's display toggles. Only the six show* properties are copied,
		// keyed by property name, into the application's annotation pane view map, and nothing is
		// stored while there is no application.
		getCommentsPanel().getContentComponent().addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (getStudio() != null) {
					if (ColorUtil.isEqual(evt.getPropertyName(), "showAuthor")
							|| ColorUtil.isEqual(evt.getPropertyName(), "showModified")
							|| ColorUtil.isEqual(evt.getPropertyName(), "showCheckBox")
							|| ColorUtil.isEqual(evt.getPropertyName(), "showReview")
							|| ColorUtil.isEqual(evt.getPropertyName(), "showLocked")
							|| ColorUtil.isEqual(evt.getPropertyName(), "showSubject")) {
						getStudio().settings().getAnnotPaneView().put(evt.getPropertyName(),
								evt.getNewValue());
					}
				}
			}
		});

		// Hands that same settings map to the list view, so toggles saved from one frame are
		// applied to frames created later.
		if (appFrame != null) {
			((CommentsListView) getCommentsPanel().getContentComponent())
					.setPaneView(getStudio().settings().getAnnotPaneView());
		}
		((CommentExportPanel) getCommentsPanel()).initialize();

	}

	@Override
	public PageNavigationBar getNavigationBar() {
		// Created on the first call, hidden, and reused on every later call.
		if (navigationBar == null) {
			navigationBar = new PageNavigationBar(this);
			navigationBar.setVisible(false);
		}
		return navigationBar;
	}

	@Override
	protected ToolbarProvider createToolbar() {
		// The UIManager flag selects the ribbon-style ToolsPanel over the classic ToolbarPanel. An
		// unset key reads as false, which gives the toolbar.
		if (UIManager.getBoolean("ribbonsEnabled")) {
			return new ToolsPanel(this);
		} else {
			return new ToolbarPanel(this);
		}
	}

	@Override
	protected void placeAnnotationAt(Annotation pdfAnnot, boolean blnSingle, Point2D pnt) {
		// Markup annotations are placed interactively: a MarkupPlacer is scaled by the current
		// zoom (150 gives 1.5), and a PlacementTool on the page glass pane takes over with
		// blnSingle passed on. Other annotations use the inherited placement.
		if (pdfAnnot instanceof MarkupAnnotation) {
			MarkupPlacer htPlacer = new MarkupPlacer((MarkupAnnotation) pdfAnnot, pnt, this);
			htPlacer.setScale(getZoom() / 100d);
			new PlacementTool(htPlacer, blnSingle)
					.activate(this, (PageView) getRootPane().getGlassPane());
		} else {
			super.placeAnnotationAt(pdfAnnot, blnSingle, pnt);
		}
	}


	@Override
	public AttachmentPanel getAttachmentPanel() {
		// Created lazily with its own EmbeddedFileHandler; getAttachments creates a separate
		// handler instance for itself.
		if (attachmentPanel == null) {
			attachmentPanel = new AttachmentPanelImpl(new EmbeddedFileHandler(), true, this, panelParent, panelOptions);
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


	/**
	 * Returns false when the application reports newFile as open in another frame; saveAs and
	 * saveDocument stop at that result.
	 */
	@Override
	protected boolean canSaveTo(File newFile) {

		// Check if the document can be saved to that file
		return !application.isFileOpenElsewhere(this, newFile);
	}

	@Override
	boolean shouldScaleToDisplay() {
		return application.settings().shouldScale();
	}

	@Override
	protected PageComponent createPageView(IPDFPage page) {
		return new StudioPageView(page, this, getRenderOptions(), pageViewListener);
	}

	/**
	 * Ignores events once no document is loaded. Events arriving off the event dispatch thread are
	 * re-posted with invokeLater, because handleDocumentEvent updates Swing components, which must
	 * be touched on that thread.
	 */
	@Override
	public void documentChanged(DocumentEvent event) {
		if (getDocument() == null) {
			return;
		}
		if (SwingUtilities.isEventDispatchThread()) {
			handleDocumentEvent(event);
		} else {
			final DocumentEvent dEvent = event;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					handleDocumentEvent(dEvent);
				}
			});
		}
	}

	/**
	 * Routes one document event in three stages: form-editing updates go to the field tree, then
	 * the inherited handling runs, then per-type work. While form editing, type 12 with a Vector
	 * payload refreshes the field nodes and returns before super.documentChanged runs; types 3 and
	 * 4 go to the field tree and still reach super.
	 */
	private void handleDocumentEvent(DocumentEvent event) {
		if (ComponentUtils.isFormEditing(this) && changeListener != null) {
			if (event.getEventType() == 12
					&& event.getObject() instanceof Vector) {
				changeListener.refreshFieldNodes((Vector) event.getObject());
				return;
			}

			if (event.getEventType() == 3
					|| event.getEventType() == 4) {
				changeListener.handleDocumentEvent(event);
			}
		}
		super.documentChanged(event);
		// For type 8 the payload is treated as an Annotation. Recent comments are told about it, a
		// widget on a valid page is shown in the field tree, the annotation joins the layer
		// selected in the layers pane, and a signature or initials stamp in a document with a form
		// triggers a later message.
		if (event.getEventType() == 8) {
			if (eventHooksEnabled) {
				application.getRecentComments().annotationAdded(this, event);
				if (ComponentUtils.isFormEditing(this) && changeListener != null
						&& event.getObject() instanceof WidgetAnnotation
						&& event.getPageIndex() < getPageCount()) {
					changeListener.canShowField((WidgetAnnotation) event.getObject(),
							event.getPageIndex());
				}
			}
			final Annotation added = (Annotation) event.getObject();
			// With no layer selected in the layers pane, the annotation keeps whatever layer it
			// already had.
			Layer sel = ((LayersPanelActions) layersPane)
					.getSelectedLayer();
			if (sel != null) {
				added.setLayer(sel);
			}
			if (added instanceof AppearanceStream && ((AppearanceStream) added).isSignatureOrInitials()
					&& getDocument().getAcroForm() != null) {
				// The message is deferred with invokeLater and shown over the window's root pane;
				// the window holding this frame is cast to StudioMenuBar.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						JRootPane root = ((StudioMenuBar) SwingUtilities.windowForComponent(DocumentFrame.this)).getRootPane();
						ThemeSettings.showMessage(root, Messages.bundle.getString("SaveWithSigOrInit"), root.getBounds());
					}
				});
			}
		} else if (event.getEventType() == 10) {
			// Type 10 refreshes the single widget's field entry, and only while form editing with
			// the widget's page index below the page count.
			if (ComponentUtils.isFormEditing(this) && changeListener != null
					&& event.getObject() instanceof WidgetAnnotation
					&& event.getPageIndex() < getPageCount()) {
				changeListener.refreshField((WidgetAnnotation) event.getObject(),
						event.getPageIndex());
			}
		} else if (event.getEventType() == 6) {
			// Type 6 rebuilds the field tree nodes of the event's page, under the same
			// form-editing and page-range conditions.
			if (ComponentUtils.isFormEditing(this) && changeListener != null
					&& event.getPageIndex() < getPageCount()) {
				changeListener.updatePageNodes(event.getPageIndex());
			}
		} else if (event.getEventType() == 12) {
			// Type 12 that did not take the early Vector return tells recent comments about the
			// removal and, for a widget, refreshes its field node.
			if (eventHooksEnabled) {
				application.getRecentComments().annotationsRemoved(this, event);
			}
			if (ComponentUtils.isFormEditing(this) && changeListener != null
					&& event.getObject() instanceof WidgetAnnotation
					&& event.getPageIndex() < getPageCount()) {
				changeListener.refreshFieldNode((WidgetAnnotation) event.getObject());
			}
		}
	}

	@Override
	protected JPanel createDropPanel() {
		// Sets pageActions as a side effect, so pageActions exists once the drop panel has been
		// built. The constructor, refreshLayout and createContextMenu all dereference it.
		NotesDocumentPanel dropPanel = new NotesDocumentPanel(this, panelParent, panelOptions);

		pageActions = new PageActionController(this, dropPanel);
		dropPanel.setPageActions(pageActions);

		return dropPanel;
	}

	/**
	 * Reapplies the current page layout setting; unlike the constructor, it does not check for a
	 * null application.
	 */
	public void refreshLayout() {
		pageActions.applyLayout(getStudio().settings().getPageLayout());
	}

	/**
	 * Tracks whether a magnification happened during the current trackpad gesture. gestureBegan
	 * disarms it, magnify arms it, and gestureEnded commits the zoom only when armed, so a gesture
	 * without pinching commits nothing.
	 */
	private class GestureHandler implements GesturePhaseListener {

		private boolean armed;

		public void setArmed(boolean truth) {
			armed = truth;
		}

		@Override
		public void gestureEnded(GesturePhaseEvent e) {
			if (armed) {
				commitZoom(true);
			}
			if (AppSettings.debug) {
				System.out.println("gestureEnded"); //$NON-NLS-1$
			}
		}

		@Override
		public void gestureBegan(GesturePhaseEvent e) {
			armed = false;
			if (AppSettings.debug) {
				System.out.println("gestureBegan"); //$NON-NLS-1$
			}
		}

	}

	/**
	 * Turns pinch events into zoom steps. The counter is shared across gestures and never reset,
	 * so only every fifth event (the 1st, 6th, 11th and so on) zooms. Each such step moves one
	 * notch in the sign of the magnification, anchored at the mouse, and no step is taken while
	 * the mouse is outside the view.
	 */
	private MagnificationListener magnificationListener = new MagnificationListener() {
		int eventCount = 0;

		// Each step changes the zoom by 10% of its current value: at 100, z = 1 gives 110 and z =
		// -1 gives 90, and a further step up from 110 gives 121. The new value is set as the zoom
		// combo's selected item, as a string.
		Viewer.ZoomCallback zoomHandler = new Viewer.ZoomCallback() {

			final static double ZOOM_STEP = 0.1;

			@Override
			public void zoom(int z) {
				double curZoom = getZoom();
				double nextZoom = curZoom + curZoom * ZOOM_STEP * z;
				getZoomToolbar().getZoomCombo().setSelectedItem(String.valueOf(nextZoom));
			}
		};

		@Override
		public void magnify(MagnificationEvent me) {
			// Arms the phase listener. gestureListener is declared below this field but is read
			// only when events arrive, by which time both fields exist.
			gestureListener.setArmed(true);
			if (AppSettings.debug) {
				System.out.println("magnify:" + me.getMagnification()); //$NON-NLS-1$
			}
			// Zoom every 5 calls plus or minus depending on direction
			if (eventCount++ % 5 == 0) {
				int z = me.getMagnification() < 0 ? -1 : 1;

				Point mousePos = viewerRoot.getMousePosition();
				if (mousePos != null) {
					zoomAt(mousePos, zoomHandler, z, false);
				}
			}
		}
	};

	private GestureHandler gestureListener = new GestureHandler();

	/**
	 * Builds the favorites popup as the annotation toolbar. Its content edit and redaction buttons
	 * send their commands to this frame's actionPerformed and join the tool button group, so only
	 * one tool shows as selected. The add and remove favorite items pass the menu item's action
	 * command to the application.
	 */
	@Override
	protected AnnotationToolbar createAnnotationToolbar() {

		FavoritesPopupMenu favoritesPopupMenu = new FavoritesPopupMenu();
		favoritesPopupMenu.getContentEditButton().setActionCommand("ContentEdit"); //$NON-NLS-1$
		favoritesPopupMenu.getContentEditButton().addActionListener(this);
		getToolButtonGroup().add(favoritesPopupMenu.getContentEditButton());
		favoritesPopupMenu.getRedactionButton().setActionCommand("Redaction"); //$NON-NLS-1$
		favoritesPopupMenu.getRedactionButton().addActionListener(this);
		getToolButtonGroup().add(favoritesPopupMenu.getRedactionButton());

		favoritesPopupMenu.getAddFavoriteItem()
				.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent ae) {
						getStudio().addFavorite(ae.getActionCommand());
					}
				});
		favoritesPopupMenu.getRemoveFavoriteItem()
				.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent ae) {
						getStudio().removeFavorite(ae.getActionCommand());
					}
				});

		return favoritesPopupMenu;
	}

	@Override
	public StudioApp getStudio() {
		return application;
	}

	@Override
	public StudioApp getMainWindow() {
		return application;
	}

	@Override
	public void placePastedAnnotation(Annotation annot, Point mouseLocation) {
		super.placePastedAnnotation(annot, mouseLocation);
	}

	@Override
	public void moveAnnotation(Annotation annot, double deltaX, double deltaY) {
		super.moveAnnotation(annot, deltaX, deltaY);
	}

	@Override
	public void togglePanes() {
		setSideBarVisible(!sideBarVisible);
	}

	@Override
	public boolean arePanesHidden() {
		return !sideBarVisible;
	}

	/**
	 * Refreshes the window's save buttons and view state after an undo step changes. The tool
	 * state is left alone while a PlacementTool is active or a FieldPlacementTool is placing, so
	 * an ongoing placement is not reset.
	 */
	@Override
	public void updateUndoState(boolean isAdd) {
		// Set the state of the undo/redo menus/toolbuttons
		StudioMenuBar showingFrame = (StudioMenuBar) SwingUtilities.windowForComponent(this);
		application.findWindowFor(this).updateSaveButtons();
		application.restoreViewState(showingFrame);
		AnnotationTool aTool = ((PageView) getRootPane().getGlassPane()).getActiveTool();
		if (!(aTool instanceof PlacementTool) && !((aTool instanceof FieldPlacementTool)
				&& ((FieldPlacementTool) aTool).isPlacing())) {
			application.updateToolState(application.findWindowFor(this));
		}
	}

	@Override
	public void readConformance() {
		try {
			conformance = getDocument() == null ? null
					: ((XmpDocumentInfo) getDocument().getDocumentInfo()).getPdfAConformance();
		} catch (Throwable t) {
			conformance = null;
		}
	}

	@Override
	public String getConformance() {
		return conformance;
	}

	@Override
	protected void applyDocument(IPDFDocument document, boolean openForReview) {

		// Preferred width is the window width minus the side pane width; while the window still
		// has width 0, the saved dialog width is used instead.
		ComponentUtils.setPreferredWidth(this, (frame.getWidth() == 0 ? getStudio()
				.settings().getDialogBounds().width
				: frame.getWidth())
				- PaneLayout.SIDE_PANE_WIDTH);
		ComponentUtils.setFullScreen(this, getStudio().settings().isFullScreenMode());

		// The old document's viewer registration and autosave end before the new document is
		// registered. super.applyDocument runs last, after the tag panes are loaded.
		if (getDocument() != null) {
			getDocument().removeDocumentListener(this);
			AutoSaveManager.getInstance().stopAutosave(getDocument());
		}

		if (document != null) {
			((PdfDocumentReader) document).addDocumentListener(this);
			// The tag and content tree panes are loaded and enabled only when tags are turned on
			// in settings; otherwise this method leaves them untouched.
			if (application.settings().isTagsEnabled()) {
				((TagPanel) getTagsPane()).attachDocument((PdfDocumentReader) document);
				((TagPanel) getTagsPane()).setPaneEnabled(true);
				getContentTreePane().setDocument((PdfDocumentReader) document);
				getContentTreePane().setPaneEnabled(true);
			}
		}
		super.applyDocument(document, openForReview);
	}

	@Override
	public ButtonGroup getToolButtonGroup() {
		// A NotifyingButtonGroup is created on first use. createAnnotationToolbar and
		// actionPerformed add buttons to and select through this same group.
		if (toolButtonGroup == null) {
			toolButtonGroup = new NotifyingButtonGroup();
		}
		return toolButtonGroup;
	}

	/**
	 * Saves the document as a fast web view PDF.
	 */
	public boolean saveAs(File newFile) {

		// A null newFile opens a save dialog named after the source, and cancelling it returns
		// false. From here on the glass pane shows a wait cursor and blocks input until the
		// finally block hides it, on every exit path.
		PdfDocumentReader doc = getDocument();
		if (doc == null) {
			return false;
		} else if (newFile == null) {
			newFile = FileDialogUtils.chooseFile(this,
					doc.getDataSource().getName(), true, FileDialogUtils.SAVE_PDF, FileNameUtils.getPdfFilters(),
					FileNameUtils.getPdfFilters()[0],
					"pdf"); //$NON-NLS-1$
		}

		if (newFile == null) {
			return false;
		}

		JRootPane root = SwingUtilities.getRootPane(this);
		if (root != null) {
			root.getGlassPane().setVisible(true);
			root.getGlassPane().setCursor(
					Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		try {
			// If this source can't be saved to the specified file, return
			if (!canSaveTo(newFile)) {
				return false;
			}

			// If the document needs a watermark, the save continues only when the watermark dialog
			// returns SAVED.
			if (WatermarkCheck.isRequired(doc)
					&& new WatermarkSaveDialog(application, frame).showDialog() != WatermarkSaveDialog.SAVED) {
				return false;
			}

			// SaveHelper.beforeSave decides whether anything is written; a false result skips the
			// write, and the method ends with false.
			if (SaveHelper.beforeSave(this,
					newFile, doc, formsEnabled, compressOnSave)) {
				UsageStats.saveCount++;

				// A memory-mapped source releases its mapping before the file is written. This
				// path and the restricted-access path write linearized output straight to newFile;
				// the incremental path writes it through writeDocumentToFile with streaming on.
				if (getDocument().getDataSource() instanceof MappedFileSource) {
					((MappedFileSource) getDocument().getDataSource()).releaseMapping();

					try (FileOutputStream fos = new FileOutputStream(newFile.getAbsolutePath())) {
						doc.saveLinearized(fos);
					}
				}
				else if (incrementalSave && !Platform.isRestrictedFileAccess()) {
					writeDocumentToFile(newFile, doc, true);
				} else {
					try (FileOutputStream fos = new FileOutputStream(newFile.getAbsolutePath())) {
						doc.saveLinearized(fos);
					}
				}
				SaveHelper.afterSave(this, newFile,
						doc);

				// After the write, the document is reverted and its parser option set, and then
				// listeners learn of the save. Any Throwable along the way is printed and shown as
				// a Save As error instead.
				revertDocument();
				getDocument().setParserOption(true);

				fireDocumentSaved();
				return true;
			}
		} catch (Throwable t) {
			t.printStackTrace();
			showError(Localizer.AnnotationStrings.getString("SaveAs") + " - " //$NON-NLS-1$ //$NON-NLS-2$
					+ LabelBundle.lookup.getString("FastWebView"), t); //$NON-NLS-1$
		} finally {
			if (root != null) {
				root.getGlassPane().setVisible(false);
				root.getGlassPane().setCursor(
						Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}

		return false;
	}

	public JPanel getContentPanel() {
		return panelOptions;
	}

	/**
	 * The selection is an AnnotationMouseHandler created on first use; the constructor registers
	 * this frame as its listener.
	 */
	@Override
	public AnnotationSelection getSelection() {
		if (selection == null) {
			selection = new AnnotationMouseHandler(this);
		}
		return (AnnotationSelection) selection;
	}

	/**
	 * The field tree receives form updates only while form editing is on; passing null stops them.
	 */
	public void setChangeListener(FieldTreePanel listener) {
		changeListener = listener;
	}

	@Override
	public void annotationSelected(AnnotationComponent popupAnnot) {
		updateMenuState();
	}

	@Override
	public void selectionChanged(Vector<AnnotationComponent> selected) {
		updateMenuState();
	}

	/**
	 * Recomputes menu enablement from the annotation selection. The ribbon's properties group is
	 * shown when annotations or form fields are selected, or when its first task is the selected
	 * one. A selected widget in a locked form disables the whole annotations menu; otherwise each
	 * menu component is enabled by selection size. Nothing happens when the window is not a
	 * StudioMenuBar.
	 */
	public void updateMenuState() {
		// Enable formatting menu
		Window showingFrame = SwingUtilities.windowForComponent(this);
		if (showingFrame instanceof StudioMenuBar) {
			Vector vObjs = getSelection().getSelection();
			if (((StudioMenuBar) showingFrame).getRibbonManager() != null) {
				((StudioMenuBar) showingFrame).getRibbon()
						.setVisible(((StudioMenuBar) showingFrame).getRibbonManager().getPropertiesGroup(),
								vObjs.size() > 0
										|| getFormSelectionManager().getSelection().size() > 0
										|| ((StudioMenuBar) showingFrame)
												.getRibbon()
												.getSelectedTask() == ((StudioMenuBar) showingFrame)
												.getRibbonManager().getPropertiesGroup()
												.getTask(0));
			}
			for (int x = 0; x < vObjs.size(); x++) {
				// A selected widget in a locked AcroForm disables Format (the one Alignment menu)
				// and stops further enabling.
				if (vObjs.get(x) instanceof FormWidgetComponent
						&& getDocument() != null && (getDocument().getAcroForm() != null)
						&& (getDocument().getAcroForm().isLocked())) {
					((StudioMenuBar) showingFrame).getAnnotationsMenu()
							.setEnabled(false);
					return;
				}
			}

			((StudioMenuBar) showingFrame).getAnnotationsMenu().setEnabled(true);
			// Enablement by index: components 7 and 8 need more than two selected items, 10 and 11
			// need at least one, and all others need at least two. With two selected, 7 and 8 are
			// off and the rest are on; with one selected, only 10 and 11 are on.
			for (int i = 0; i < ((StudioMenuBar) showingFrame).getAnnotationsMenu()
					.getMenuComponentCount(); i++) {
				if (i == 8 || i == 7) {
					((StudioMenuBar) showingFrame).getAnnotationsMenu()
							.getMenuComponent(i)
							.setEnabled(vObjs.size() > 2);
				} else if (i == 10 || i == 11) {
					((StudioMenuBar) showingFrame).getAnnotationsMenu()
							.getMenuComponent(i)
							.setEnabled(vObjs.size() > 0);
				} else {
					((StudioMenuBar) showingFrame).getAnnotationsMenu()
							.getMenuComponent(i)
							.setEnabled(vObjs.size() > 1);
				}
			}
		}
	}

	@Override
	public StatusBar getStatusBar() {
		return super.getStatusBar();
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

	/**
	 * Picks a sender from the email preference. OSMail chooses by platform, and CustomMail and
	 * MacOutlook have their own senders. OSMail on a platform other than Mac, Windows or Linux,
	 * and any other preference, fall back to DefaultMailSender. A new sender is built on every
	 * call.
	 */
	@Override
	public EmailSender getEmailSender() {
		String emailPref = application.getPreferences()
				.getEmailPref();
		if (ColorUtil.isEqual(emailPref, "OSMail")) {
			if (Platform.isMac()) {
				return new MacMailSender(frame);
			} else if (Platform.isWindows()) {
				return new WindowsMailSender(frame);
			} else if (Platform.isLinux()) {
				return new LinuxMailSender(frame);
			}
		} else if (ColorUtil.isEqual(emailPref, "CustomMail")) {
			return new CustomMailSender(application, frame);
		} else if (ColorUtil.isEqual(emailPref
				, "MacOutlook")) {
			return new MacOutlookSender(frame);
		}

		return new DefaultMailSender(application, frame);
	}

	/**
	 * Runs the XFA check without marking the forms as converted.
	 */
	public boolean checkXfaForSave() {
		return convertXfaToAcroForm(false);
	}

	/**
	 * Converts a static XFA form to an AcroForm before saving; dynamic XFA forms cannot be modified.
	 */
	public boolean convertXfaToAcroForm(boolean fireUpdate) {
		// Returns true when there is no XFA form to handle, and also after a static-form
		// conversion that the user accepted. For a static XFA form, the document is first saved
		// under a name the user picks, then its XFA is removed and the result is saved and
		// reloaded. It returns false when the user declines, when that first save fails, or when
		// the form is dynamic.
		if (getDocument().getAcroForm() != null
				&& getDocument().getAcroForm().isXfaStatic()) {
			String[] options = new String[] { LabelBundle.lookup.getString("SaveAsNonXFA"), Localizer.AnnotationStrings.getString("Cancel") }; //$NON-NLS-1$ //$NON-NLS-2$
			if (MessageDialog.showCustomOptions(frame,
					LabelBundle.lookup.getString(
					"StaticXFAWarning"), //$NON-NLS-1$
					options) == 0) {

				// The JavaScript handler state is captured here and restored in finally on
				// whatever document is current then, whether or not the conversion succeeded.
				QJavaScriptHandler.State state = getDocument().getJavaScriptHandler() == null ? null : getDocument()
						.getJavaScriptHandler().saveState();
				// saveAs moves the document to a file the user picks first, so the converted form
				// is written to that file.
				if (!saveAs()) {
					return false;
				}
				putClientProperty(ViewState.KEY,
						ViewState.capture(this));
				// The JavaScript enabler is cleared for the removal, save and reload, and put back
				// in finally.
				IJavaScriptEnabler jsEnabler = JavaScriptSettings.getJSEnabler();
				JavaScriptSettings.setJSEnabler(null);

				try {
					getDocument().getAcroForm().removeXfa();
					// The form without its XFA is a change, so Save writes it to the file just chosen.
					getDocument().setModified(true);
					application.findWindowFor(this).updateSaveButtons();
					// inXfaSave lets saveDocument skip the watermark dialog for this save; it is
					// reset only when save() returns normally.
					inXfaSave = true;
					save();
					inXfaSave = false;

					if (fireUpdate) {
						ComponentUtils.setFormsConverted(this, Boolean.TRUE);
					}

					// Reloading from the data source reopens the file just saved, using the
					// password prompt that reloadDocument sets up.
					reloadDocument(getDocument().getDataSource());
				} catch (Exception x) {
					showError(LabelBundle.lookup.getString("SaveAsNonXFA"), x); //$NON-NLS-1$
					AppLog.logError(x,
							getDocument().getDataSource() != null
									? getDocument().getDataSource().getName()
											: "XFA Check"); //$NON-NLS-1$
				} finally {
					if (getDocument().getJavaScriptHandler() != null) {
						getDocument().getJavaScriptHandler().restoreState(state);
					}
					JavaScriptSettings.setJSEnabler(jsEnabler);
				}
			} else {
				return false;
			}
		} else if (getDocument().getAcroForm() != null
				&& getDocument().getAcroForm().isXfaDynamic()) {
			// Dynamic XFA forms get a warning, and the save is refused.
			MessageDialog.showWarning(frame,
					LabelBundle.lookup.getString(
					"CannotModifyDynamicXFAForms")); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	/**
	 * Each of these wrappers converts to one fixed PDF/A variant and asks the user for the target
	 * file.
	 */
	public boolean saveAsPdfA1b() {
		return convertAndSave(new PdfA1bConversion(), null);
	}

	public boolean saveAsPdfFormatA() {
		return convertAndSave(new PdfAFormatAConversion(), null);
	}

	public boolean saveAsPdfFormatB() {
		return convertAndSave(new PdfAFormatBConversion(), null);
	}

	public boolean saveAsPdfFormatC() {
		return convertAndSave(new PdfAFormatCConversion(), null);
	}

	/**
	 * Converts the document to PDF/A, writes the chosen file, and opens that file in place of the
	 * current document. The steps are: set the save path key, refuse restricted or signed
	 * documents, back up, optionally warn, show progress, pick a file, save a temp copy, convert
	 * it, write the result and reopen. A non-null destFile skips the file dialog.
	 */
	public boolean convertAndSave(PdfAConversion pdfaType, File destFile) {
		final PdfDocumentReader doc = getDocument();
		if (doc == null) {
			return false;
		}

		// initialize custom save path
		getStudio().settings().setSavePathKey(
				"SaveAs" + pdfaType.getName().toUpperCase()//$NON-NLS-1$
						.replace("/", "") //$NON-NLS-1$ //$NON-NLS-2$
						.replace("-", "")); //$NON-NLS-1$ //$NON-NLS-2$
		// The key just set is SaveAs plus the conversion name in upper case with "/" and "-"
		// removed; a name such as PDF/A-2b gives SaveAsPDFA2B, so each variant has its own key.
		getStudio().resetRibbonState();

		DocumentSource docSource = doc.getDataSource();
		AllPDFPermissions perms = doc.getPermissions();
		// DocMDP or usage-rights permissions, or any signature field, stop the conversion with a
		// permission error before the backup and before any dialog.
		if (perms.getDocMDPPermissions() != null
				|| perms.getUsageRightsPermissions() != null
				|| (getFormHandler() != null && getFormHandler().hasSignatureField())) {
			showError(LabelBundle.lookup.getString("ConvertTo") + " - " + pdfaType.getName(), //$NON-NLS-1$
					new PDFPermissionException(
							LabelBundle.lookup.getString(
							"PDFARestricted"))); //$NON-NLS-1$
			return false;
		}

		// save the original document before conversion
		backupDocument();

		// If requested, show warning
		if (application.settings().isPdfaShowPreConvert()
				&& !new PdfAWarningDialog(frame, application.settings()).isConfirmed()) {
			return false;
		}

		// The progress dialog appears before the file prompt. It is disposed when the prompt is
		// cancelled, and otherwise in finally.
		ProgressDialog progressMonitor = ProgressDialog.show(frame,
				LabelBundle.lookup.getString("ConvertTo") + " - " + pdfaType.getName()); //$NON-NLS-1$

		// Prompt the user for a file name

		File newFile = destFile;
		if (newFile == null) {
			newFile = FileDialogUtils.chooseFile(this, docSource.getName(), true,
					FileDialogUtils.SAVE_PDF, FileNameUtils.getPdfFilters(),
					FileNameUtils.getPdfFilters()[0],
					"pdf"); //$NON-NLS-1$
		}

		if (newFile == null) {
			progressMonitor.dispose();
			return false;
		}

		JRootPane root = SwingUtilities.getRootPane(this);
		if (root != null) {
			root.getGlassPane().setVisible(true);
			root.getGlassPane().setCursor(
					Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}

		try {

			File temp = null;

			// Under restricted file access the temp file goes in the working directory, otherwise
			// next to the target. deleteOnExit still removes it if the explicit delete below does
			// not.
			if (Platform.isRestrictedFileAccess()) {
				temp = File.createTempFile("qpdf", null, new File( //$NON-NLS-1$
						System.getProperty("user.dir"))); //$NON-NLS-1$
			} else {
				temp = File.createTempFile("qpdf", null, newFile.getParentFile()); //$NON-NLS-1$
			}
			temp.deleteOnExit();
			// First save current state to file
			doc.saveToFile(temp.getAbsolutePath());

			// Then, convert it into memory
			PdfDocumentReader convertedDocument = null;
			// The converter code is looked up by the conversion's class; a class with no entry
			// leaves convertedDocument null.
			Integer code = FileConverter.classCodes
					.get(pdfaType.getClass());
			if (code != null) {
				convertedDocument = FileConverter.convertToPdfA(temp,
						code);
			}
			temp.delete();
			// A cancelled progress dialog stops here with false, after conversion has run but
			// before any file is written.
			if (!progressMonitor.isRunning()) {
				return false;
			}

			// The mapping is released so the target can be deleted and replaced even when it is
			// the mapped source file itself.
			if (docSource instanceof MappedFileSource) {
				((MappedFileSource) docSource).releaseMapping();
			}

			// If the selected file exists, delete it before saving
			if (!newFile.exists() || newFile.delete()) {
				convertedDocument.saveToFile(newFile.getAbsolutePath());

				// The current document is closed without a save prompt and the converted file is
				// opened, so the frame now shows the result. If the existing target could not be
				// deleted, the attempt is only logged and the method ends with false.
				closeDocument(false);
				openFile(newFile.getAbsolutePath());

				return true;
			} else {
				// Log the error
				AppLog.log(LabelBundle.lookup.getString("ConvertTo") + " - " //$NON-NLS-1$
						+ pdfaType.getName()
						+ ": chosen file may be locked or in use"); //$NON-NLS-1$
			}
		} catch (Throwable x) {
			x.printStackTrace();
			showError(LabelBundle.lookup.getString("ConvertTo") + " - " //$NON-NLS-1$
					+ pdfaType.getName(), x);
			return false;
		} finally {
			progressMonitor.dispose();
			// Restore mouse cursor
			if (root != null) {
				root.getGlassPane().setVisible(false);
				root.getGlassPane().setCursor(
						Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}

		return false;
	}

	/**
	 * Follows the same flow as convertAndSave, but for PDF/X. The conversion runs in PdfXConverter
	 * on a reader opened from the temp file, with the progress dialog passed in, and the target
	 * file name is given to the conversion beforehand.
	 */
	public boolean convertAndSavePdfX(PdfXConversion pdfXType, File destFile) {
		final PdfDocumentReader doc = getDocument();
		if (doc == null) {
			return false;
		}

		// initialize custom save path
		getStudio().settings().setSavePathKey("SaveAs" + //$NON-NLS-1$
				pdfXType.getName().substring(0, pdfXType.getName().indexOf(" ")) //$NON-NLS-1$
						.replace(":", "") //$NON-NLS-1$ //$NON-NLS-2$
						.replace("/", "") //$NON-NLS-1$ //$NON-NLS-2$
						.replace("-", "")); //$NON-NLS-1$ //$NON-NLS-2$
		// The key just set uses the name up to its first space, so the name must contain a space,
		// with ":", "/" and "-" removed. A name such as "PDF/X-1a:2003 (CMYK)" gives
		// SaveAsPDFX1a2003.
		getStudio().resetRibbonState();

		DocumentSource docSource = doc.getDataSource();
		AllPDFPermissions perms = doc.getPermissions();
		if (perms.getDocMDPPermissions() != null
				|| perms.getUsageRightsPermissions() != null
				|| (getFormHandler() != null && getFormHandler().hasSignatureField())) {
			showError(LabelBundle.lookup.getString("ConvertTo") + " - " //$NON-NLS-1$
					+ pdfXType.getName(),
					new PDFPermissionException(
							LabelBundle.lookup.getString(
							"PDFARestricted"))); //$NON-NLS-1$
			return false;
		}

		// save the original document for global undo
		backupDocument();

		if (application.settings().isPdfxShowPrevConvert()) {

			if (!(new PdfXConversionDialog(frame,
					application.settings()).isConfirmed())) {
				return false;
			}
		}

		ProgressDialog progressMonitor = ProgressDialog.show(
				frame,
				LabelBundle.lookup.getString("ConvertTo") + " - " //$NON-NLS-1$
						+ pdfXType.getName());

		// Prompt the user for a file name

		File newFile = destFile;
		if (newFile == null) {
			newFile = FileDialogUtils.chooseFile(this, docSource.getName(), true,
					FileDialogUtils.SAVE_PDF, FileNameUtils.getPdfFilters(),
					FileNameUtils.getPdfFilters()[0],
					"pdf"); //$NON-NLS-1$

		}

		if (newFile == null) {
			progressMonitor.dispose();
			return false;
		}
		pdfXType.setFileName(newFile.getName());
		JRootPane root = SwingUtilities.getRootPane(this);
		if (root != null) {
			root.getGlassPane().setVisible(true);
			root.getGlassPane().setCursor(
					Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}

		// The converter works with the application's window for this frame, cast to
		// DocumentActions.
		PdfXConverter converter = new PdfXConverter(
				(DocumentActions) application.findWindowFor(this));

		try {

			File temp = null;

			if (Platform.isRestrictedFileAccess()) {
				temp = File.createTempFile("qpdf", null, new File( //$NON-NLS-1$
						System.getProperty("user.dir"))); //$NON-NLS-1$
			} else {
				temp = File.createTempFile("qpdf", null, newFile.getParentFile()); //$NON-NLS-1$
			}
			temp.deleteOnExit();
			// First save current state to file
			doc.saveToFile(temp.getAbsolutePath());

			// Then, load it into memory for conversion
			PdfDocumentReader convertedDocument = new PdfDocumentReader(
					temp.getAbsolutePath(),null);
			// The temp file is deleted right after the reader is opened from its path;
			// deleteOnExit covers a delete that does not happen.
			temp.delete();

			converter.convert(pdfXType, progressMonitor,
					convertedDocument);
			if (!progressMonitor.isRunning()) {

				return false;
			}

			if (docSource instanceof MappedFileSource) {
				((MappedFileSource) docSource).releaseMapping();
			}

			// If the selected file exists, delete it before saving
			if (!newFile.exists() || newFile.delete()) {
				convertedDocument.saveToFile(newFile.getAbsolutePath());

				closeDocument(false);
				openFile(newFile.getAbsolutePath());

				return true;
			} else {
				// Log the error
				AppLog.log(LabelBundle.lookup.getString("ConvertTo") + " - " //$NON-NLS-1$
						+ pdfXType.getName() + ": chosen file may be locked or in use"); //$NON-NLS-1$
			}
		} catch (Throwable x) {
			x.printStackTrace();
			showError(LabelBundle.lookup.getString("ConvertTo") + " - " + pdfXType.getName(), x); //$NON-NLS-1$
			return false;
		} finally {
			progressMonitor.dispose();
			// Restore mouse cursor
			if (root != null) {
				root.getGlassPane().setVisible(false);
				root.getGlassPane().setCursor(
						Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}

		return false;
	}

	public boolean saveAsPdfA2b() {

		return convertAndSave(new PdfA2bConversion(), null);
	}

	/**
	 * PDF/X conversions need an output intent profile; without one, an error is shown and nothing
	 * is saved.
	 */
	public boolean saveAsPdfXOne() {
		ICC_Profile profile = outputIntentProfile();
		if (profile == null) {
			showError(LabelBundle.lookup.getString("ConvertTo") + " - PDF/X",
					new PDFException("No Output Profile is available."));
			return false;
		}
		return convertAndSavePdfX(new PdfXOneConversion(profile), null);
	}

	public boolean saveAsPdfXTwo() {
		ICC_Profile profile = outputIntentProfile();
		if (profile == null) {
			showError(LabelBundle.lookup.getString("ConvertTo") + " - PDF/X",
					new PDFException("No Output Profile is available."));
			return false;
		}

		return convertAndSavePdfX(new PdfXTwoConversion(profile), null);
	}


	/**
	 * Resolves the profile named in settings and falls back to OutputProfile's default when the
	 * name is unset or unknown. It returns null only when neither exists; otherwise it returns the
	 * ICC profile held by the chosen OutputProfile.
	 */
	private ICC_Profile outputIntentProfile() {
		OutputProfile _profile = null;
		String outputIntent = application.settings().getPdfxOutputProfile();
		if (outputIntent != null) {
			_profile = (OutputProfile) OutputProfile.getProfiles()
					.get(outputIntent);
		}
		if (_profile == null) {
			_profile = OutputProfile.getDefault();
		}
		if (_profile == null) {
			return null;
		}
		return _profile.profile;
	}

	public boolean saveAsPdfA3b() {
		return convertAndSave(new PdfA3bConversion(), null);
	}

	public boolean saveAsPdfA2u() {
		return convertAndSave(new PdfA2uConversion(), null);
	}

	public boolean saveAsPdfA3u() {
		return convertAndSave(new PdfA3uConversion(), null);
	}

	/**
	 * A document that must stay PDF/A is converted instead, and that result is returned. Otherwise
	 * the current page location is stored in the recent file entry, and the file dialog starts in
	 * the source's folder before the inherited Save As runs.
	 */
	@Override
	public boolean saveAs() {
		if (savePdfaIfRequired(null)) {
			return true;
		}

		if (getDocument() != null) {
			RecentFileAction r = application.findRecentFile(getDocument()
					.getDataSource());
			if (r != null) {
				r.setLocation(ViewState.capture(this).getPageLocation());
			}

			if (getDocument().getDataSource() instanceof FileSource) {
				FileDialogUtils.setLastDirectory(((FileSource) getDocument().getDataSource()).getFile().getAbsoluteFile());
			}
		}
		return super.saveAs();
	}

	/**
	 * Saves to file with the same PDF/A check and recent-file bookkeeping as saveAs. Pending edits
	 * are committed, the glass pane shows a wait cursor, and the document is marked as saving for
	 * the duration of the write.
	 */
	public boolean saveTo(File file) {
		if (savePdfaIfRequired(file)) {
			return true;
		}

		if (getDocument() != null) {
			RecentFileAction r = application.findRecentFile(getDocument()
					.getDataSource());
			if (r != null) {
				r.setLocation(ViewState.capture(this).getPageLocation());
			}

			if (getDocument().getDataSource() instanceof FileSource) {
				FileDialogUtils.setLastDirectory(((FileSource) getDocument().getDataSource()).getFile().getAbsoluteFile());
			}
		}

		BeanSupport.commitEdits(this);

		if (getDocument() == null) {
			return false;
		}

		JRootPane root = SwingUtilities.getRootPane(this);
		if (root != null) {
			root.getGlassPane().setVisible(true);
			root.getGlassPane().setCursor(
					Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}

		DocumentSupport.markSaving(getDocument());
		
		// Passing a null file makes saveDocument fall back to saveAs.
		boolean ret = saveDocument(this, null, file);
		// Undo history is cleared only after a successful save; the saving flag is reset either way.
		if (ret) {
			getUndoManager().clear();
			reloadViews();
			fireDocumentSaved();
		}
		DocumentSupport.setSaving(getDocument(), false);

		if (root != null) {
			root.getGlassPane().setVisible(false);
			root.getGlassPane().setCursor(
					Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

		return ret;
	}

	@Override
	protected void createCommentsPanel() {
		// The comments pane is a CommentExportPanel; the constructor casts getCommentsPanel() to
		// that type.
		commentsPanel = new CommentExportPanel(this, commentsParent, panelOptions, commentsOptions);
	}

	@Override
	public void updateCommentsUI() {
		commentsPanel.getContentComponent().updateUI();
	}

	@Override
	public LayersPanelActions getLayersPane() {
		if (layersPane == null) {
			layersPane = new LayersPanelActions(this, panelParent, panelOptions);
		}
		return layersPane;
	}

	@Override
	public TagPanel getTagsPane() {
		if (tagsPane == null) {
			tagsPane = new TagPanel(this, panelParent, panelOptions);
		}
		return tagsPane;
	}

	@Override
	public ContentTreeView getContentTreePane() {
		if (contentTreePane == null) {
			contentTreePane = new ContentTreeView(this, panelParent, panelOptions);
		}
		return contentTreePane;
	}

	public LayerListener getLayerListener() {
		return layerListener;
	}

	@Override
	protected AttachmentActions getAttachments() {
		if (attachmentHandler == null) {
			attachmentHandler = new EmbeddedFileHandler();
		}
		return attachmentHandler;
	}

	@Override
	public MouseListener getPageMouseListener() {
		return pageMouseListener;
	}

	@Override
	protected void createBookmarkButton() {
		bookmarkButton = new BookmarkPopupButton(this, getFormSelectionManager());
	}

	@Override
	protected PagesPaneBase createPagesPane() {
		return new PagesPanel(this, panelParent, panelOptions);
	}

	@Override
	protected BookmarkPanelBase createBookmarkOptions() {
		return new BookmarkMenuOptions(getBookmarkTree(), this, panelParent, panelOptions);
	}

	/**
	 * Escape is consumed by the first state that applies: read mode is left, then full screen,
	 * then in form editing the active tool is cancelled or, with no tool, the editobjects tool is
	 * fired. Other keys, and an Escape in none of these states, go to the inherited handler.
	 */
	@Override
	public void keyPressed(KeyEvent ke) {
		if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
			if (frame.getEnableReadModeItem().isSelected()) {
				frame.getEnableReadModeItem().doClick();
				return;
			} else if (frame.getFullScreenItem().isSelected()) {
				frame.getFullScreenItem().doClick();
				return;
			} else if (ComponentUtils.isFormEditing(this)) {
				AnnotationTool htHandler = ((PageView) getRootPane().getGlassPane()).getActiveTool();
				if (htHandler != null) {
					htHandler.cancel();
				} else {
					// Fire the default tool.
					application.findWindowFor(this).actionPerformed(new ActionEvent(this, 0, "editobjects"));
				}
				return;
			}
		}
		super.keyPressed(ke);
	}

	/**
	 * Shows or hides a page item in the window's viewer panel. Showing takes the position
	 * constraint and the page info from the docked or floating layout by the item's page id, so
	 * the container must be a PageItem. The panel is revalidated and repainted either way.
	 */
	@Override
	public void setContainerVisible(Container super_hidden, boolean show) {
		if (show) {
			frame.getViewerPanel()
					.add(super_hidden, (application.isDockedLayout() ? application.getDockedLayout() : application.getFloatingLayout()).getPageInfo(((PageItem)super_hidden).getPageId()).position);
			((PageItem) super_hidden)
					.setInfo(
							(application.isDockedLayout() ? application.getDockedLayout() : application.getFloatingLayout()).getPageInfo(((PageItem) super_hidden).getPageId())
					);
		} else {
			frame.getViewerPanel().remove(super_hidden);
		}
		frame.getViewerPanel().validate();
		frame.getViewerPanel().repaint();

	}

	@Override
	protected void initPropertiesPanel() {
		// Mini toolbar support is activated before the properties panel is created.
		MiniToolbarSupport.setActive(true);

		propertiesPanel = PropertiesPanel.create(this);
	}

	@Override
	public void updatePropertiesPanel() {
		if (propertiesPanel != null) {
			propertiesPanel.configure(
					application.getRecentFiles().getBoolean(
							"MiniToolbar", false),
					application.getRecentFiles().getBoolean(
							"MiniToolbar", true));
		}

	}

	@Override
	public void setIncrementalSave(boolean incrementalSave) {
		this.incrementalSave = incrementalSave;
	}

	/**
	 * Writes the document for viewer. The PDF/A check runs first, and its true result is returned
	 * as is. With no file given, the call becomes saveAs.
	 */
	@Override
	public boolean saveDocument(NotesViewer viewer, String title, File newFile) {
		// Save as PDF/A if document is converted
		if (savePdfaIfRequired(newFile)) {
			return true;
		}

		PdfDocumentReader doc = getDocument();
		if (doc == null) {
			return false;
		}

		// A given file is written only when the document has changes or the file is not the
		// source's file. Otherwise the call falls through to saveAs.
		if (newFile != null && (viewer.hasChanges()
				|| newFile != FileUtils.getSourceFile(doc.getDataSource()))) {

			// Check if the document can be saved to that file
			if (!canSaveTo(newFile)) {
				return false;
			}

			try {
				// The watermark dialog is skipped during the XFA conversion save; otherwise a
				// dialog that does not end in SAVED cancels the save.
				if (WatermarkCheck.isRequired(doc) && !inXfaSave
						&& new WatermarkSaveDialog(application, frame).showDialog() != WatermarkSaveDialog.SAVED) {
					return false;
				}

				boolean doSave = SaveHelper.beforeSave(viewer,
						newFile, doc, formsEnabled, compressOnSave);

				// Unapplied redactions are confirmed only after beforeSave agrees to save, and a
				// Cancel in that dialog turns the save off.
				if (doSave) {
					doSave = confirmUnappliedRedactions((NotesBean) viewer, doc);
				}

				// When no write happens, a save answer stored on the viewer is returned once and
				// then cleared; without one, the result is false.
				if (!doSave) {
					if (ComponentUtils.hasSaveAnswer(viewer)) {
						Boolean ans = ComponentUtils.getSaveAnswer(viewer);
						if (ans != null) {
							ComponentUtils.setSaveAnswer(viewer, null);
							return ans.booleanValue();
						}
					}
					return false;
				} else {
					// The file is replaced by the result of FileUtils.resolveSymlink when that
					// result is non-null, so the write goes to the file the link points at.
					File asNioLink = FileUtils.resolveSymlink(newFile);
					if (asNioLink != null) {
						newFile = asNioLink;
					}

					// Mapped sources and restricted access write directly with saveToFile. The
					// incremental path writes non-linearized through a temp file in the target's
					// folder.
					if (getDocument().getDataSource() instanceof MappedFileSource) {
						((MappedFileSource) getDocument().getDataSource()).releaseMapping();
						doc.saveToFile(newFile.getAbsolutePath());
					} else if (incrementalSave && !Platform.isRestrictedFileAccess()) {
						writeDocumentToFile(newFile,
								doc, false);
					} else {
						doc.saveToFile(newFile.getAbsolutePath());
					}
				}

				SaveHelper.afterSave(viewer, newFile,
						doc);

				return true;
			} catch (Throwable x) {
				// Any Throwable is logged and shown as a Save error, and the method returns false.
				Logger.log(x);
				showError(Localizer.AnnotationStrings.getString("Save"), x); //$NON-NLS-1$
			}

			return false;

		}

		return saveAs();

	}

	/**
	 * When the document has unapplied redactions and the message is enabled, asks Yes, No or
	 * Cancel, with a checkbox. Answer 0 applies the redactions with the prompt flag off and
	 * restores the flag afterwards; 2 cancels the save; 1 saves with the redactions unapplied. The
	 * checkbox state is stored as the setting whatever the answer, and the method returns true in
	 * every case except Cancel.
	 */
	private boolean confirmUnappliedRedactions(NotesBean viewer,
			PdfDocumentReader doc) {
		if (doc.hasUnappliedRedactions() && application.settings()
				.isShowUnappliedRedactionMsg()) {
			CheckBoxOption chk = new CheckBoxOption(LabelBundle.lookup.getString("UnappliedRedactionsMessage"));
			int option = MessageDialog.showConfirmComponentDialog(viewer, chk, MessageDialog.YES_NO_CANCEL, 0, null, MessageDialog.MESSAGE_TYPE);
			application.settings()
					.setShowUnappliedRedactionMsg(chk.isChecked());
			if (option == 0) {
				Boolean isEdit = ComponentUtils.getPromptFlag(this);
				ComponentUtils.setPromptFlag(this, Boolean.FALSE);
				((DocumentActions) application.findWindowFor(this)).applyRedactions(false);
				ComponentUtils.setPromptFlag(this, isEdit);
			} else if (option == 2) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Converts on save only when a conformance was read, retention is on in settings, and the
	 * document is not already marked as converted. Conformances 1b, 2b, 3b, 2u and 3u map to their
	 * conversions; any other value, such as 1a, returns false and the normal save continues. A
	 * failed or cancelled conversion also returns false, so callers go on with their normal save.
	 */
	private boolean savePdfaIfRequired(File file) {
		if (getConformance() != null
				&& application.settings().isPdfaRetain()) {
			PdfDocumentReader doc = getDocument();
			if (doc != null && !DocumentSupport.isConverted(doc)) {
				if (ColorUtil.isEqual(getConformance(), "1b")) { //$NON-NLS-1$
					return convertAndSave(new PdfA1bConversion(), file);
				} else if (ColorUtil.isEqual(getConformance(), "2b")) { //$NON-NLS-1$
					return convertAndSave(new PdfA2bConversion(), file);
				} else if (ColorUtil.isEqual(getConformance(), "3b")) { //$NON-NLS-1$
					return convertAndSave(new PdfA3bConversion(), file);
				} else if (ColorUtil.isEqual(getConformance(), "2u")) { //$NON-NLS-1$
					return convertAndSave(new PdfA2uConversion(), file);
				} else if (ColorUtil.isEqual(getConformance(), "3u")) { //$NON-NLS-1$
					return convertAndSave(new PdfA3uConversion(), file);
				}
			}
		}

		return false;
	}

	@Override
	public void updateDisplay(boolean zoomToFit) {
		super.updateDisplay(zoomToFit);
	}

	@Override
	protected void initExtras() {
	}

	@Override
	protected IWindowHandler createWindowHandler() {
		// Documents opened from within the document go into a new tab through the application;
		// closing closes this frame's tab.
		return new IWindowHandler() {

			@Override
			public void openDoc(DocumentSource docSource) throws PDFException {
				application.openInTab(DocumentFrame.this,
						docSource);
			}

			@Override
			public void closeDoc(boolean fullExit) {
				application.findWindowFor(DocumentFrame.this).closeTab(fullExit, false, null);
			}
		};
	}

	@Override
	protected ActionDelegate createActionDelegate() {
		return new StudioActionDelegate(this);
	}

	/**
	 * The panel above the side panes, which hosts the panes' option bars.
	 */
	@Override
	public JPanel getContainer() {
		return panelOptions;
	}

	/**
	 * The form fields pane of the side panel.
	 */
	public com.solvalio.viewer.panes.FieldsPane getFieldsPanel() {
		return getFieldsPane();
	}

	/**
	 * The editing session of the frame: its current document state.
	 */
	public class Session {
		public Session getCurrent() {
			return this;
		}

		/**
		 * True while the frame's document has changes not saved yet.
		 */
		public boolean isModified() {
			return hasChanges();
		}
	}

	/**
	 * A new Session wrapping this frame is returned on each call; it holds no state of its own.
	 */
	public Session getSession() {
		return new Session();
	}

	private javax.swing.JToggleButton taggedPdfToggle;
	private javax.swing.JToggleButton contentToggle;

	/**
	 * The toggles of the view toolbar: the tags pane and the content pane of the side panel.
	 */
	@Override
	public ViewToggles getViewToolbar() {
		// A new ViewToggles is returned on each call, but the two toggles are cached in fields, so
		// all callers share the same buttons. Each toggle shows or hides its pane according to its
		// selected state.
		return new ViewToggles() {
			@Override
			public javax.swing.AbstractButton getTaggedPdfToggle() {
				if (taggedPdfToggle == null) {
					taggedPdfToggle = new javax.swing.JToggleButton(LabelBundle.lookup.getString("Tags")); //$NON-NLS-1$
					taggedPdfToggle.addActionListener(e -> getTagsPane().setVisible(taggedPdfToggle.isSelected()));
				}
				return taggedPdfToggle;
			}

			@Override
			public javax.swing.AbstractButton getContentToggle() {
				if (contentToggle == null) {
					contentToggle = new javax.swing.JToggleButton(LabelBundle.lookup.getString("Content")); //$NON-NLS-1$
					contentToggle.addActionListener(e -> getContentTreePane().setVisible(contentToggle.isSelected()));
				}
				return contentToggle;
			}
		};
	}

	/**
	 * The toggle of the comments toolbar: the My Comments pane (null without a side pane manager).
	 */
	@Override
	public CommentToggles getCommentsToolbar() {
		// The lambda calls getCommentsButton only when it is used, so it returns null until a side
		// pane manager exists.
		return () -> getCommentsButton();
	}

	/**
	 * The document as it was before the last conversion (PDF/A, PDF/X), saved by backupDocument;
	 * null when there is none.
	 */
	private byte[] documentBackup;

	/**
	 * Saves the document as it is now, before a conversion replaces it, so it can be had back.
	 */
	protected void backupDocument() {
		// The whole document is serialized to memory, and on failure the backup becomes null
		// rather than keeping an older one. Both conversions call this before their confirm
		// dialog, so a cancelled conversion still replaces the backup.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			getDocument().save(out);
			documentBackup = out.toByteArray();
		} catch (IOException | PDFException e) {
			documentBackup = null;
			Logger.log(e);
		}
	}

	/**
	 * @return the bytes of the document saved before the last conversion, or null
	 */
	public byte[] getDocumentBackup() {
		return documentBackup;
	}

	protected int getEdition() {
		return StudioApp.getEdition();
	}

	@Override
	protected JPopupMenu createContextMenu() {
		return pageActions.getPopupMenu().getPopupMenu();
	}

	@Override
	protected PagePopupHandler createContextMenuHolder() {
		return new ViewerPopupMenuHandler(this);
	}

	public PageActionController getPageActions() {
		return pageActions;
	}

	@Override
	protected String getDefaultPageMode() {
		return "UseNone"; //$NON-NLS-1$
	}

	@Override
	protected void toggleFullScreen() {

		// Outside full screen, a confirmation answered 0 clicks the full-screen item. Otherwise,
		// when already in full screen or when the user declines, the page mode becomes the
		// document's non-full-screen page mode, else the view preferences' page mode, else
		// UseNone.
		if (!frame.getFullScreenItem().isSelected() && MessageDialog.showConfirm(frame,
				LabelBundle.lookup.getString("EnteringFullScreen"), //$NON-NLS-1$
				0) == 0) {
			frame.getFullScreenItem().doClick();
		} else {
			String nonFSPM;
			if (getDocument() != null && getDocument().getViewerPreferences() != null
					&& getDocument().getViewerPreferences()
							.getNonFullScreenPageMode() != null) {
				nonFSPM = getDocument().getViewerPreferences()
						.getNonFullScreenPageMode();
			} else {
				nonFSPM = getViewPrefs().getPageMode() != null ? getViewPrefs().getPageMode() : "UseNone"; //$NON-NLS-1$
			}
			ViewerActions.setPageMode(this, nonFSPM);
		}
	}


	@Override
	public UndoRedoManager getUndoRedoManager() {
		return undoRedoManager;
	}

	@Override
	public com.solvalio.pdfStudio.prefs.AppSettings getSettings() {
		return application.settings();
	}

	@Override
	public Image getThumbnail() {
		// Renders the first page, at most 128 pixels on its long side and keeping the rotated
		// page's aspect ratio, then multiplies by the viewer zoom. The result is cached in the
		// soft reference under this frame's lock; a PDFException is logged and returns null
		// without caching.
		synchronized (this) {

			Image thumbImage = thumbnailCache.get();
			if (thumbImage == null) {
				try {

					IPDFPage page = getDocument().getPage(0);
					final RotatedBounds boundingRect = ColorUtil.getRotatedBounds(
							Math.toRadians(page.getPageRotation()),
							page.getDisplayWidth(), page.getDisplayHeight());
					double width = Math.abs(boundingRect.size.getX());
					double height = Math.abs(boundingRect.size.getY());
					// width is at most 128 and keeps the page aspect ratio
					int width1 = (int) Math.min(128d, 128d * width / height);
					// For a 612 by 792 portrait page, width1 is 98 (128 * 612 / 792 = 98.9) and
					// the height is min(128, 98 * 792 / 612 = 126.8) = 126; a 792 by 612 landscape
					// page gives 128 by 98. Both sizes are then scaled by
					// ViewerActions.getViewerZoom.
					int width2 = (int) (width1 * ViewerActions
							.getViewerZoom(this));
					int height2 = (int) (Math.min(128d, width1 * height / width) * ViewerActions
							.getViewerZoom(this));

					thumbImage = getDocument()
							.getPage(0).renderImage(
									width2, height2,
									false, PDFRenderHints.getRenderingHints());

					thumbnailCache = new SoftReference<Image>(thumbImage);
				} catch (PDFException x) {
					Logger.log(x);
				}
			}

			return thumbImage;
		}
	}

	@Override
	public void clearThumbnail() {
		// Replacing the reference drops the cached image, so the next getThumbnail renders it
		// again.
		thumbnailCache = new SoftReference<Image>(null);
	}

	@Override
	public SizableIcon createIcon() {
		// Icon of the first page, 32 by 32 until setDimension fits it to a size. The image is
		// rendered once at device pixels and cached until setDimension clears it.
		return new SizableIcon() {

			int iconWidth = 32;
			int iconHeight = 32;

			Image cachedImage = null;

			@Override
			public void paintIcon(Component c, Graphics g, int x,
					int y) {

				// The image is rendered at device resolution, so scale back for HiDPI screens
				double s = Platform.getScaleFactor(frame);
				Graphics2D g2 = (Graphics2D) g;
				AffineTransform origAT = g2.getTransform();
				g2.translate(x, y);
				g2.scale(1d / s, 1d / s);
				g.drawImage(renderImage(), 0, 0, null);
				g2.setTransform(origAT);
			}

			public Image renderImage() {
				if (cachedImage == null) {
					try {
						// At a scale factor of 2, a 32 by 32 icon renders a 64 by 64 image, which
						// paintIcon draws at half scale into the 32 by 32 area.
						double s = Platform.getScaleFactor(frame);
						int w = (int) ((double) iconWidth * s);
						int h = (int) ((double) iconHeight * s);
						cachedImage = getDocument().getPage(0)
								.getImage(w, h, false);
					} catch (PDFException e) {
						Logger.log(e);
					}
				}
				return cachedImage;
			}

			@Override
			public int getIconWidth() {
				return iconWidth;
			}

			@Override
			public int getIconHeight() {
				return iconHeight;
			}

			@Override
			public void setDimension(Dimension newDimension) {

				// With no pages, the current icon size is kept.
				if (getDocument().getPageCount() == 0) {
					return;
				}

				IPDFPage page = getDocument().getPage(0);
				final RotatedBounds boundingRect = ColorUtil.getRotatedBounds(Math.toRadians(page.getPageRotation()), page.getDisplayWidth(),
						page.getDisplayHeight());
				double width = Math.abs(boundingRect.size.getX());
				double height = Math.abs(boundingRect.size.getY());
				// The box keeps the page's aspect ratio within newDimension. For 64 by 64 and a
				// 612 by 792 page, the width is min(64, 49.4) = 49 and the height is min(64, 49 *
				// 792 / 612 = 63.4) = 63.
				iconWidth = (int) Math.min(newDimension.width, newDimension.width * width / height);
				iconHeight = (int) Math.min(newDimension.height, iconWidth * height / width);
				cachedImage = null;
			}

		};
	}

	@Override
	public void fireDocumentOpened() {
		super.fireDocumentOpened();
	}

	@Override
	public void formSelectionChanged() {
		updateMenuState();
	}

	@Override
	public void formSelectionCleared() {
		updateMenuState();
	}

	/**
	 * Returns false only when the document needs a watermark and the watermark dialog ends with
	 * anything other than SAVED; with no document, it returns true.
	 */
	public boolean checkFeatureLicense() {
		PdfDocumentReader doc = getDocument();
		if (doc != null) {
			if (WatermarkCheck.isRequired(doc)) {
				WatermarkSaveDialog saveDialog = new WatermarkSaveDialog(
						application, frame);
				int action = saveDialog.showDialog();
				if (action != WatermarkSaveDialog.SAVED) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public SidePanel getViewerPanel() {
		return panelParent;
	}

	@Override
	public SidePanel getSidePaneManager() {
		return sidePaneManager;
	}

	@Override
	protected void createPortfolioPanel() {
		// A PDFException while building or displaying the portfolio panel is logged and reported
		// in an error dialog.
		try {
			portfolioPanel = new HeaderOverlayPanel(application.getPortfolio(frame),
					this);
			portfolioPanel.display();
		} catch (PDFException x) {
			Logger.log(x);
			MessageDialog.showErrorWithException(frame, "Invalid Portfolio", "An error occurred reading the document portfolio information.", x); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * The application's compare selection is cleared before the inherited close, whether or not
	 * that close succeeds.
	 */
	@Override
	public boolean closeView() {

		((DocumentActions) application.findWindowFor(this)).clearCompareSelection();
		return super.closeView();
	}


	@Override
	public boolean canCloseView() {
		return super.canCloseView();
	}

	@Override
	public JToggleButton getSideToggleButton() {
		return sideToggleButton;
	}

	@Override
	protected boolean handleToolAction(String actionCommand, Object actionTrigger) {

		// An active ModalTool is only cancelled. An Actionable tool that can perform is cancelled
		// with actionSuppressed set, so any restoreDefaultTool call during the cancel returns at
		// once. In both cases false is returned and the command goes no further; otherwise the
		// inherited handling decides.
		AnnotationTool currentHandler = ((PageView) viewerRoot
				.getGlassPane()).getActiveTool();
		if (currentHandler instanceof ModalTool) {
			currentHandler.cancel();
			return false;
		} else if (currentHandler instanceof Actionable && ((Actionable) currentHandler).canPerform()) {
			actionSuppressed = true;
			currentHandler.cancel();
			actionSuppressed = false;
			return false;
		}

		return super.handleToolAction(actionCommand, actionTrigger);
	}

	@Override
	protected boolean isRightToLeft() {

		// The document's viewer-preference direction wins unless the binding override is on or the
		// document sets none, in which case the binding setting is used. Only R2L counts as right
		// to left, and a document must be loaded.
		String direction = getDocument().getViewerPreferences() != null
				? getDocument().getViewerPreferences().getDirection()
				: null;
		return ColorUtil.isEqual(direction != null && !getStudio().settings().isBindingOverride() ? direction
				: getStudio().settings().getBinding(), "R2L");
	}

	/**
	 * Writes doc to newFile, linearized through a stream when useStream is true, otherwise with
	 * saveToFile. An existing file is replaced through a temp file: the temp is written, the
	 * existing file deleted, and the temp renamed. A write or delete failure removes the temp; a
	 * failed rename throws with the temp's path, where the saved data then is.
	 */
	public static void writeDocumentToFile(File newFile, PdfDocumentReader doc, boolean useStream)
			throws IOException, PDFException {
		if (newFile.exists()) {
			// Reopen the destination file to see if it's locked
			RandomAccessFile source = new RandomAccessFile(newFile, "rw"); //$NON-NLS-1$
			// Opening with mode rw throws FileNotFoundException when the file cannot be opened for
			// writing, so a locked or read-only target fails before anything is written.
			source.close();
			// Write to temp file in same directory and move over original
			File temp = null;

			// Putting the temp in the target's folder keeps it on the same file system, where
			// File.renameTo can move it.
			temp = File.createTempFile("pdf", null, //$NON-NLS-1$
					newFile.getAbsoluteFile().getParentFile());
			boolean removeTemp = true;
			try {
				if (useStream) {
					try (FileOutputStream fos = new FileOutputStream(temp.getAbsolutePath())) {
						doc.saveLinearized(fos);
					}
				} else {
					doc.saveToFile(temp.getAbsolutePath());
				}

				if (!newFile.delete()) {
					throw new PDFException("Error deleting original file."); //$NON-NLS-1$
				}
				// The existing file is gone from this point on, so the temp must survive for the
				// rename below.
				removeTemp = false;
			} finally {
				if (removeTemp) {
					temp.delete();
				}
			}
			if (!temp.renameTo(newFile)) {
				throw new PDFException("Error renaming temp file at " + temp.getAbsolutePath()); //$NON-NLS-1$
			}
		} else {

			if (useStream) {
				try (FileOutputStream fos = new FileOutputStream(newFile.getAbsolutePath())) {
					doc.saveLinearized(fos);
				}
			} else {
				doc.saveToFile(newFile.getAbsolutePath());
			}

		}
	}

	@Override
	public AnnotationToolbarPanel getBannerPanel() {
		// Lazily inserts the banner at the top of the scroll pane's parent. That parent must be a
		// JPanel with a BorderLayout; otherwise IllegalStateException is thrown and nothing is
		// cached.
		if (bannerPanel == null) {
			bannerPanel = new AnnotationToolbarPanel(getStudio());
			Container c = getScrollPane().getParent();
			if (c instanceof JPanel && c.getLayout() instanceof BorderLayout) {
				((JPanel) c).add(bannerPanel, BorderLayout.NORTH);
			} else {
				throw new IllegalStateException("ScrollPane heirarchy changed. Banner panel needs to be fixed");
			}
		}
		return bannerPanel;
	}

	public IconToggleButton getCommentsButton() {
		// Returns null until a side pane manager exists. After that it builds the button once,
		// with the command showtoolchest and a tooltip made of its ToolTipText client property
		// plus the shortcut text.
		if (commentsButton == null && getSidePaneManager() != null) {
			commentsButton = new IconToggleButton(LabelBundle.lookup.getString("MyComments"), //$NON-NLS-1$
					new AnnotationIcon2(ThemeSettings.scale(20), AnnotationIcon2.RECENT, BaseIcon.sidePanelButtonForeground));

			commentsButton.setActionCommand("showtoolchest"); //$NON-NLS-1$
			commentsButton
					.setToolTipText(
							commentsButton.getClientProperty("ToolTipText") + MenuShortcuts.getShortcutText("showtoolchest")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return commentsButton;
	}

	public MyCommentsPanel getRightPane() {
		return rightPane;
	}

	public void createRightPane(DocumentActions actions) {
		// Builds the My Comments pane in the side pane manager, which must exist. The pane is
		// registered under the comments button of the window's active viewer, cast to
		// DocumentFrame. The comment context menu from the solvalio.popupHandler client property
		// gets the pane's items, and the close button sends HideRightPanes to this frame's
		// actionPerformed.
		SidePanel jqp = getSidePaneManager();
		rightPane = new MyCommentsPanel(actions, this, jqp,
				jqp.getContainer());
		jqp.addPane(((DocumentFrame) frame.getActiveViewer()).getCommentsButton(),
				rightPane);

		// the comment's context menu carries the pane's "Add to My Comments" item
		rightPane.addToolMenuItems(((com.solvalio.viewer.context.menu.AnnotationContextMenu) getClientProperty("solvalio.popupHandler")).getPopupMenu()); //$NON-NLS-1$
		rightPane.getHeader().getCloseButton().setActionCommand("HideRightPanes"); //$NON-NLS-1$

		rightPane.getHeader().getCloseButton()
				.addActionListener(this);

	}

	public ActionSequencePanel createExitPanel(DocumentActions actions, SequenceController controller,
			ActionSequence defaultSequence) {
		// Builds the action sequence pane beside the pages and turns its close button into an Exit
		// button that calls controller.exit. The pane is then opened by clicking the active
		// viewer's actions button. The side pane manager must exist.
		SidePanel jqp = getSidePaneManager();
		exitPanel = new ActionSequencePanel(this, jqp, jqp.getContainer(), defaultSequence);
		jqp.addActionPane(((DocumentFrame) frame.getActiveViewer()).getActionsButton(), exitPanel);
		ToolbarButton exitButton = ((ToolbarButton) exitPanel.getHeader().getCloseButton());
		exitButton.setText(LabelBundle.lookup.getString("ExitAction"));
		exitButton.setIcon(new NoEntryIcon(ThemeSettings.scale(16)));
		exitButton.setShortcut(null);
		exitButton.addActionListener(e -> controller.exit());
		// the pane shows beside the pages also while no document is open (its Start asks for files)
		showDocumentView(true);
		((DocumentFrame) frame.getActiveViewer()).getActionsButton().doClick();
		return exitPanel;
	}
	
	public boolean closeExitPanel(boolean alreadyConfirmed) {
		// When alreadyConfirmed is true and the panel's action is not enabled, the user confirms
		// first, and any answer other than 0 keeps the panel; exitPanel must be set in that case.
		// Afterwards, action mode and recording stop, all side panes are removed, the panel and
		// button are dropped, the right panes are hidden, and the document view is shown only when
		// a document is open.
		if (alreadyConfirmed && !exitPanel.isActionEnabled() && MessageDialog.showConfirm(frame, LabelBundle.lookup.getString("ConfirmExitActionPrompt"), MessageDialog.YES_NO) != 0) {
			return false;
		}
		ComponentUtils.setActionMode(this, false);
		ComponentUtils.setActionRecording(this, false);
		getSidePaneManager().removePanes();
		exitPanel = null;
		actionsButton = null;
		actionPerformed(new ActionEvent(this, 0, "HideRightPanes"));
		showDocumentView(getDocument() != null);
		return true;
	}

	public IconToggleButton getActionsButton() {
		if (actionsButton == null && getSidePaneManager() != null) {
			actionsButton = new IconToggleButton(LabelBundle.lookup.getString("Actions"), //$NON-NLS-1$
					new ToolbarIcon(ThemeSettings.scale(16), ToolbarIcon.actionIcon));

			actionsButton.setActionCommand("showactionsequence"); //$NON-NLS-1$
		}
		return actionsButton;
	}

	public boolean hasExitPanel() {
		if (exitPanel != null) {
			return true;
		}
		return false;
	}
	
	public int getDividerLocation() {
		return splitPane.getDividerLocation();
	}

	public void setDividerLocation(int location) {
		splitPane.setDividerLocation(location);
	}

	/**
	 * The application this document belongs to, as the reader's DocumentWindow names it.
	 */
	public StudioApp getController() {
		return application;
	}

	public AppPreferences getPreferences() {
		return application.getPreferences();
	}

	/**
	 * True while a signing or another long command holds the document.
	 */
	public boolean isLocked() {
		return getDocument() != null && DocumentLock.forDocument(getDocument()).isLocked();
	}

	public boolean isInEditMode() {
		return ComponentUtils.isEditMode(this);
	}

	public void exitEditMode() {
		ComponentUtils.setEditingMode(this, Boolean.FALSE);
	}

	/**
	 * True while a dialog of this document is minimized to a panel over its pages; clicking the
	 * panel's button brings the dialog back.
	 */
	public boolean isMinimizePending() {
		for (Component c : getRootPane().getLayeredPane().getComponents()) {
			if (c instanceof MinimizeController.MinimizePanel) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The comparison shown in this window, by the codes DocumentActions starts it with: 0 overlay
	 * of another document, 1 another document side by side, 2 the document itself in a split
	 * view; -1 none.
	 */
	private int compareMode = -1;
	/**
	 * Set by startComparison and cleared by exitComparison. overlayPanel is used only in mode 0,
	 * and comparePanel in the other modes.
	 */
	private PdfDocumentReader comparedDocument = null;
	private SyncedNotesPanel comparePanel = null;
	private CompareOverlayPanel overlayPanel = null;

	/**
	 * Shows the document beside another (null for the split view of this one) until the mode is
	 * left; a comparison already shown is closed first.
	 */
	public void startComparison(PdfDocumentReader otherDocument, int mode, MarkupStyle markupStyle) {
		// If the current comparison refuses to close, it keeps running and the new one is not
		// started.
		if (!exitComparison()) {
			return;
		}
		compareMode = mode;
		comparedDocument = otherDocument;
		// Mode 0 overlays the other document. Every other mode, including split view with a null
		// document, uses the synced panel, whose second view shows the other document or this one.
		if (mode == 0) {
			overlayPanel = new CompareOverlayPanel(this, otherDocument, markupStyle);
		}
		if (mode != 0) {
			comparePanel = new SyncedNotesPanel(this);
			comparePanel.getSecondaryBean().setDocument(otherDocument != null ? otherDocument : getDocument());
		}
	}

	/**
	 * Closes the comparison and puts the pages back in the window; false when the compared
	 * document does not close.
	 */
	private boolean exitComparison() {
		// The synced panel is asked first; if it refuses, the overlay and all fields stay as they
		// were. Otherwise the overlay is closed and every comparison field is reset to none.
		if (comparePanel != null && !comparePanel.restoreOriginalLayout()) {
			return false;
		}
		if (overlayPanel != null) {
			overlayPanel.close();
			overlayPanel = null;
		}
		comparePanel = null;
		comparedDocument = null;
		compareMode = -1;
		return true;
	}

	public boolean isOverlay() {
		return compareMode == 0;
	}

	public boolean isSideBySide() {
		return compareMode == 1;
	}

	public boolean isSplitView() {
		return compareMode == 2;
	}

	/**
	 * The three exit methods and cancelCompare all close whatever comparison is shown and ignore a
	 * refusal.
	 */
	public void exitOverlay() {
		exitComparison();
	}

	public void exitSideBySide() {
		exitComparison();
	}

	public void exitSplitView() {
		exitComparison();
	}

	public boolean isCompareInProgress() {
		return compareMode != -1;
	}

	public void cancelCompare() {
		exitComparison();
	}

	/**
	 * The other document of the comparison shown; null for none and for the split view.
	 */
	public PdfDocumentReader getComparedDocument() {
		return comparedDocument;
	}
	
	/**
	 * Set by closeAll; confirmSave uses them to offer answers that apply to all documents and to
	 * remember them.
	 */
	private boolean savePrompting = false;
	private Boolean saveAnswer = null;

	@Override
	public boolean closeAll(boolean suppressSavePrompts, Boolean saveAnswer) {
		// Closes the document with save prompting on. A preset saveAnswer decides every prompt;
		// otherwise suppressSavePrompts is passed on. On failure the prompting state is reset. On
		// success it stays, so later confirmSave calls on this frame keep a Yes to all or No to
		// all answer.
		this.savePrompting = true;
		this.saveAnswer = saveAnswer;
		boolean r=  super.closeDocument(saveAnswer == null ? suppressSavePrompts : saveAnswer.booleanValue());
		if(!r) {
			savePrompting = false;
			this.saveAnswer = null;
		}
		return r;
	}
	
	@Override
	protected int confirmSave(Component parent, String fileName) {
		// A remembered answer returns 0 for yes or 1 for no without asking. During closeAll, five
		// options are offered and the two "to all" choices fold onto yes and no. Yes is 0 and No
		// is 1; Yes to all (2) becomes 0 and stores true; No to all (3) becomes 1 and stores
		// false; Cancel (4) becomes 2 and stores nothing. Outside closeAll, the inherited prompt
		// runs.
		if (saveAnswer != null) {
			return saveAnswer.booleanValue() ? 0 : 1;
		} else if (savePrompting) {
			int ret = MessageDialog.showCustomOptionsWithDefault(parent,
					Localizer.AnnotationStrings.getString("Save") + " " + fileName + "?",
					new String [] {
						Localizer.AnnotationStrings.getString("Yes"),
						Localizer.AnnotationStrings.getString("No"),
						LabelBundle.lookup.getString("YesToAll"),
						LabelBundle.lookup.getString("NoToAll"),
						Localizer.AnnotationStrings.getString("Cancel")
						
					}, 0);
			// "Yes to all" and "No to all" remember the answer for the following documents
			if (ret >= 2) {
				ret -= 2;
				if (ret != 2) {
					this.saveAnswer = ret == 0;
				}
			}
			return ret;
		}
		return super.confirmSave(parent, fileName);
	}
	
	@Override 
	public Boolean getSaveAnswer() {
		return saveAnswer;
	}

	/**
	 * Set around tool cancels so that restoreDefaultTool returns at once; setActionSuppressed can
	 * also set it.
	 */
	boolean actionSuppressed = false;

	private HoverButton buyNowButton;

	@Override
	protected void restoreDefaultTool() {
		// Sends the default tool command from settings to the window, resetting the cursor first
		// when that tool is editobjects. Nothing happens while suppressed or when no document is
		// loaded.
		if (actionSuppressed) {
			return;
		}
		
		if (getDocument() != null) {
			if (ColorUtil.isEqual(getDefaultTool(),
					"editobjects")) { //$NON-NLS-1$
				viewerRoot.getContentPane()
						.setCursor(Cursor.getDefaultCursor());
			}

			application.findWindowFor(this).actionPerformed(new ActionEvent(this,
					0,
					getDefaultTool()));
		}
	}

	@Override
	public String getDefaultTool() {
		return application.settings().getStopSelectTool();
	}
	
	@Override
	public void setActionSuppressed(boolean b) {
		actionSuppressed = b;
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// StopSelect selects the hand tool in the tool group and cancels the selection under
		// suppression. ObjectSelect cancels an active tool under suppression and selects the
		// object select button. A ContentEdit command with a document loaded starts content
		// editing, and everything else goes to the inherited handler.
		if ("StopSelect".equals(ae.getActionCommand())) {
			// selected through the tool group, whose selection the ribbon follows
			getToolButtonGroup().setSelected(getStandardToolbar().getHandTool().getModel(), true);
			actionSuppressed = true;
			cancelSelection();
			actionSuppressed = false;
		} else if (ae.getActionCommand() == "ObjectSelect") {
			if (((PageView) viewerRoot
					.getGlassPane()).getActiveTool() != null) {
				actionSuppressed = true;
				((PageView) viewerRoot
						.getGlassPane()).getActiveTool().cancel();
				actionSuppressed = false;
				getEditToolbar()
						.getObjectSelectButton()
						.setSelected(true);
			}
		} else if (ae.getActionCommand().startsWith("ContentEdit") && getDocument() != null) { //$NON-NLS-1$
			startContentEdit(ae.getActionCommand());
		} else {
			super.actionPerformed(ae);
		}
	}

	/**
	 * Starts the content editing tool on the pages in the mode the command carries after
	 * ContentEdit (such as ContentEdit1 for text); without a number it edits text and images.
	 */
	public void startContentEdit(String command) {
		// Whatever follows ContentEdit in the command is passed to ColorUtil.toInt with 16, and
		// the result is the tool's mode; ContentEdit1 passes "1".
		int mode = ColorUtil.toInt(command.substring("ContentEdit".length()), 16); //$NON-NLS-1$
		new com.solvalio.editing.TextEditTool(this, mode).activate(this, getPageView());
	}

	@Override
	public void reloadDocument(DocumentSource source) throws PDFException {
		// Reopens source with a temporary password handler that prompts over this window, with the
		// source name in the title when there is one; empty input becomes a null entry in the
		// array. In finally this frame becomes the password handler again, even if opening throws.
		Window p = SwingUtilities.windowForComponent(this);

		setPasswordHandler(new IPassword() {

			@Override
			public String[] getPasswords() {

				// Prompt for password
				String title = Localizer.AnnotationStrings.getString("Password") + (source.getName() == null ? "" : " (" + source.getName() + ")"); //$NON-NLS-1$ //$NON-NLS-2$

				String password = MessageDialog.promptInputWithTitle(p,
						Localizer.AnnotationStrings.getString("Pleaseenterpassword") + ":", "", -1, true, title); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (ColorUtil.isEmpty(password)) {
					password = null;
				}

				return new String[] { password };
			}
		});
		try {
			openSource(source, true);
		} finally {
			setPasswordHandler(this);
		}
	}

	@Override
	protected void openSource(DocumentSource docSource, boolean prompt) throws PDFException {

		// FocusTracker.replace returns the component it was holding, and that component is put
		// back after opening, whether or not opening throws.
		Component selectedComponent = FocusTracker.replace(this);

		try {
			super.openSource(docSource, prompt);
		} finally {
			FocusTracker.replace(selectedComponent);
		}
	}

	@Override
	protected void loadFilePath(String path, boolean prompt) throws PDFException {
		// The platform setting chooses between a memory-mapped source and a plain file source.
		openSource(!Platform.useMappedFiles() ? new FileSource(path)
				: new MappedFileSource(path), prompt);
	}

	@Override
	protected PrintRenderer createPrintable(PrinterJob job, PrintRequestAttributeSet printRequestAttributes, PrintSettings settings) {
		PrintRenderer pdPrintable = super.createPrintable(job, printRequestAttributes, settings);
		// Printing formats the document through buildPrintDocument, into a document that
		// LicenseManager creates for this frame.
		pdPrintable.setFormatter(new DocumentFormatter() {

			@Override
			public IPDFDocument formatDocument(IPDFDocument document, boolean perPage, PageFormat format)
					throws PDFException {
				return DocumentFrame.buildPrintDocument(
						(PdfDocumentReader) document, LicenseManager.createPrintDocument(DocumentFrame.this), perPage, format);
			}

		});
		return pdPrintable;
	}

	private static IPDFDocument buildPrintDocument(PdfDocumentReader doc,
			PdfDocumentReader tempPrintOCRDoc, boolean perPage, PageFormat format)
			throws PDFException {
		// Copies each page of doc into tempPrintOCRDoc and adds pages holding the extracted text,
		// laid out in lines for format and drawn as strings. In per-page mode each page's text
		// follows that page; otherwise all pages come first, then the text of the whole document.
		// Line layout measures with the graphics of the target's page 0, and an IOException while
		// exporting is logged and that text is left out.
		if (perPage) {
			for (int x = 0; x < doc.getPageCount(); x++) {

				tempPrintOCRDoc.importPage(doc.getPage(x));

				try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
					
					TextExporter.exportPage(doc.getPage(x), out, null);
					String text = out.toString();

					for (Vector pageText : TextExporter.layoutLines(tempPrintOCRDoc.getPage(0).createGraphics(), format, text)) {
						Graphics2D g2d = tempPrintOCRDoc.addBlankPage(format.getWidth(), format.getHeight()).createGraphics();
						for (TextExporter.TextLine line : (Vector<TextExporter.TextLine>) pageText) {
							g2d.drawString(line.text, line.x, line.y);
						}
					}
				} catch (IOException e) {
					Logger.log(e);
				}

			}
			return tempPrintOCRDoc;
		} else {
			for (int x = 0; x < doc.getPageCount(); x++) {
				tempPrintOCRDoc.importPage(doc.getPage(x));
			}

			try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
				TextExporter.exportDocument(doc, out, null);
				String text = out.toString();

				for (Vector pageText : TextExporter.layoutLines(tempPrintOCRDoc.getPage(0).createGraphics(), format, text)) {
					Graphics2D g2d = tempPrintOCRDoc.addBlankPage(format.getWidth(), format.getHeight()).createGraphics();
					for (TextExporter.TextLine line : (Vector<TextExporter.TextLine>) pageText) {
						g2d.drawString(line.text, line.x, line.y);
					}
				}
			} catch (IOException e) {
				Logger.log(e);
			}

			return tempPrintOCRDoc;
		}

	}
	
	@Override
	public JToggleButton getSideToggleButtonState() {
		return sideToggleButton;
	}

	@Override
	protected void insertImage() {
		// The dialog parent is the window, or this frame when it is not yet in one. Nothing
		// happens without modify permission or when the file dialog is cancelled.
		Container p = SwingUtilities.windowForComponent(this);
		if (p == null) {
			p = this;
		}

		if (!PermissionChecks.canModify(getDocument(), p)) {
			return;
		}

		String name = FileDialogUtils.chooseFilePath(p, null, true, FileDialogUtils.OPEN_IMAGE, FileNameUtils.getImageFilters(true), FileNameUtils.getImageFilters(true)[0], null);

		if (name != null) {
			try {
				AppearanceStream newStamp;
				// JPEG files, recognized by extension only, are read directly from the file
				// stream. Other formats are decoded to a BufferedImage first, and a null result is
				// reported as a PDFException.
				if (name.toLowerCase().endsWith(".jpg") || //$NON-NLS-1$
						name.toLowerCase().endsWith(".jpeg") || //$NON-NLS-1$
						name.toLowerCase().endsWith(".jpe")) { //$NON-NLS-1$

					// quicker to parse the DCT image
					try (FileInputStream ivSource = new FileInputStream(name)) {

						newStamp = AppearanceStream.fromJpeg(ivSource, (ResourceContext) getDocument().getContentSource());

					}
				} else {
					BufferedImage image = ImageLoader.loadImage(new File(name));
					if (image == null) {
						throw new PDFException("Unable to load image: " + name); //$NON-NLS-1$
					}
					newStamp = new AppearanceStream(image, (ResourceContext) getDocument().getContentSource(), StampDefaults.getImageOptions());

					Dimension size = ImageLoader.getImageDimensions(name);
					// With a screen at 96 dpi and a size width of 300, the scale set below is 96 /
					// 300 = 0.32.
					if (size != null) {
						// The scale is the screen's resolution over the image's (dots per inch).
						// Without a readable resolution, the stamp keeps its default scale.
						newStamp.setScale(ScreenResolution.dpi / size.getWidth());
					}
				}

				UsageStats.stmpCretImgCount++;
				// The stamp goes through the inherited placement with both flags false. IO, image
				// format and PDF errors all show the same error dialog.
				placeAnnotation(newStamp, false, false);

			} catch (IOException x) {
				MessageDialog.showErrorWithException(this, Localizer.AnnotationStrings.getString("ErrorReadingImage"), //$NON-NLS-1$
						x.getMessage(),
						x);
			} catch (ImageFormatException x) {
				MessageDialog
						.showErrorWithException(this, Localizer.AnnotationStrings.getString("ErrorReadingImage"), x.getMessage(), x); //$NON-NLS-1$
			} catch (PDFException x) {
				MessageDialog
						.showErrorWithException(this, Localizer.AnnotationStrings.getString("ErrorReadingImage"), x.getMessage(), x); //$NON-NLS-1$
			}
		}
	}

	/**
	 * A single listener is shared by both scroll bars, so updateBuyNowButton can remove it from
	 * each.
	 */
	private AdjustmentListener scrollListener;

	@Override
	protected void handleResize(ComponentEvent e) {
		super.handleResize(e);
		// On Mac, the window's view state is restored after every resize.
		if (Platform.isMac()) {
			application.restoreViewState(frame);
		}
	}

	public void updateBuyNowButton() {
		// Adds the Buy Now button in trial mode and removes it otherwise. Each branch runs only
		// when the button's presence does not match the mode, so repeated calls do nothing. The
		// button sits on the layered pane's palette layer, is repositioned on every scroll, and
		// sends its clicks to the window as BuyNow.
		if (StudioApp.isTrialVersion() && buyNowButton == null) {
			Color background = UIManager.getColor("BuyNow.background");
			buyNowButton = new HoverButton("") {

				@Override
				public void paintComponent(Graphics g) {
					// Paints a rounded background in the theme colour read when the button was
					// created, then paints the button itself.
					Graphics2D g2d = (Graphics2D) g.create();
					g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
					g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					g2d.setColor(background);
					g2d.fillRoundRect(0, 0, getWidth(), getHeight(), 10, 10);
					super.paintComponent(g);
				}
			};
			buyNowButton.setIcon(new DiamondIcon(24));
			buyNowButton.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			buyNowButton.setToolTipText(LabelBundle.lookup.getString("BuyNow") + "!");
			buyNowButton.setClickCommand("BuyNow");
			buyNowButton.addClickListener(application.findWindowFor(this));
			scrollListener = new AdjustmentListener() {
				
				@Override
				public void adjustmentValueChanged(AdjustmentEvent e) {
					positionBuyNowButton();
				}
			};
			buyNowButton.setSize(buyNowButton.getPreferredSize());
			positionBuyNowButton();
			getRootPane().getLayeredPane().add(buyNowButton, JLayeredPane.PALETTE_LAYER);
			getScrollPane().getHorizontalScrollBar().addAdjustmentListener(scrollListener);
			getScrollPane().getVerticalScrollBar().addAdjustmentListener(scrollListener);
		} else if (!StudioApp.isTrialVersion() && buyNowButton != null) {
			getScrollPane().getHorizontalScrollBar().removeAdjustmentListener(scrollListener);
			getScrollPane().getVerticalScrollBar().removeAdjustmentListener(scrollListener);
			getRootPane().getLayeredPane().remove(buyNowButton);
			buyNowButton = null;
			scrollListener = null;
		}
	}

	public void positionBuyNowButton() {
		// Places the button at the bottom right of the visible view, inset by 10 and 7 scaled
		// pixels and raised by the height of a bottom panel. For example, a view rectangle ending
		// at 800 by 600, a 50 by 44 button, scale 1 and a 30-pixel header give a location of 740,
		// 519.
		Rectangle visibleRect = getScrollPane().getViewport().getViewRect();
		// Keep the button above any panel docked at the bottom of the layered pane
		int h = 0;
		for (Component c : getRootPane().getLayeredPane().getComponents()) {
			if (c instanceof MinimizeController.MinimizePanel) {
				// The first MinimizePanel or LayoutPanel found in the layered pane decides the
				// height. For a minimized panel, only its header height counts.
				for (Component c2 : ((JPanel) c).getComponents()) {
					if (c2 instanceof CollapsiblePanel.Header) {
						h = c2.getHeight();
						break;
					}
				}
				break;
			} else if (c instanceof LayoutPanel) {
				h = c.getHeight();
				break;
			}
		}
		buyNowButton.setLocation((int) visibleRect.getMaxX() - buyNowButton.getWidth() - ThemeSettings.scale(10), (int) visibleRect.getMaxY() - buyNowButton.getHeight() - ThemeSettings.scale(7) - h);
	}

	/**
	 * Attachment actions for the pane: opening converts an attachment into a PDF shown as a new
	 * document, and adding or saving uses file dialogs parented to this frame.
	 */
	protected class EmbeddedFileHandler extends NotesViewer.AttachmentHandler {

		@Override
		public void openAttachment(IEmbeddedFile embeddedFile) {
			try {
				// The sanitized name is split at its last dot; a name without one makes substring
				// throw, and the catch reports it as a conversion error. The tmp_ prefix keeps the
				// temp name above the three-character minimum that createTempFile requires.
				String filename = Platform
						.sanitizeFileName(embeddedFile.getFileName());
				String name = filename.substring(0, filename.lastIndexOf("."));
				String ext = filename.substring(filename.lastIndexOf("."));
				File tmp = File.createTempFile("tmp_" + name, ext, null);
				tmp.deleteOnExit();
				embeddedFile.saveFile(tmp);
				PdfDocumentReader pdf = DocumentImporter.open(tmp, getStudio());
				// The opened document gets an EmptySource named after the attachment with .pdf, so
				// it appears under that name rather than the temp file's.
				DocumentSupport.setSource(pdf, new EmptySource(name + ".pdf"));
				
				getStudio().newDocument(DocumentFrame.this, pdf);
			} catch (Exception x) {
				Logger.log(x);
				showError(Localizer.AnnotationStrings.getString("ConvertToPDF"), x); //$NON-NLS-1$
			}
		}

		@Override
		public boolean canConvertToPdf(IEmbeddedFile embeddedFile) {
			// An attachment is convertible when the importer supports its extension and it is not
			// already a PDF.
			String name = ColorUtil.getExtension(embeddedFile.getFileName().toLowerCase());
			if (name != null && DocumentImporter.isSupportedExtension(name) && !embeddedFile.getFileName().toLowerCase().endsWith(".pdf")) {
				return true;
			}
			return false;
		}

		protected EmbeddedFileHandler() {
			super();
		}

		@Override
		public boolean addAttachments() {
			// Adds every chosen file, noting whether any was added, and refreshes the pane once,
			// only when at least one was.
			boolean needsUpdate = false;
			final File[] chosenFiles = StudioApp.browseFiles(DocumentFrame.this, null, true, FileDialogUtils.OPEN_ANY, null);
			if (chosenFiles != null) {
				for (int ii = 0; ii < chosenFiles.length; ii++) {
					needsUpdate |= addAttachment(chosenFiles[ii]);
				}
			}
			if (needsUpdate) {
				getAttachmentPanel().refresh(true);
			}
			return needsUpdate;
		}

		@Override
		public boolean saveAttachments(List<IEmbeddedFile> selected) {
			File file = null;

			// For one attachment, a save dialog offers its sanitized name; for several, the user
			// picks a folder, each file is passed through nextAvailableFile before saving, and the
			// location of the last one is remembered. An empty list, a cancelled dialog or an
			// error returns false; an error shows a message, and files saved before it stay.
			if (selected.size() == 1) {
				file = FileDialogUtils.chooseFileToOpen(DocumentFrame.this,
						Platform.sanitizeFileName(selected.get(0).getFileName()), true, FileDialogUtils.SAVE_PDF,
						null, null);
				if (file != null) {
					try {
						selected.get(0).saveFile(file);
						return true;
					} catch (Throwable x) {
						showError(Localizer.AnnotationStrings.getString("SaveAttachment"), x); //$NON-NLS-1$
					}
				}
			} else if (selected.size() > 1) {
				String defaultDirectory = FileDialogUtils.getLastDirectory().getAbsolutePath();
				Window parent = SwingUtilities.windowForComponent(DocumentFrame.this);
				File selectedDirectory = DirectoryPicker.chooseDirectory(defaultDirectory, parent);
				if (selectedDirectory != null) {
					try {
						for (IEmbeddedFile embeddedFile : selected) {
							file = FileUtils.nextAvailableFile(new File(selectedDirectory, Platform.sanitizeFileName(embeddedFile.getFileName())));
							embeddedFile.saveFile(file);
						}
						if (file != null) {
							// Record most recently saved attachment location as the default save location.
							FileDialogUtils.setLastDirectory(file);
						}
						return true;
					} catch (Throwable x) {
						showError(Localizer.AnnotationStrings.getString("SaveAttachment"), x); //$NON-NLS-1$
					}
				}
			}
			return false;
		}
	}

	/**
	 * Shows the output preview of the current page: how it prints in one of the colour spaces,
	 * starting from the settings; each change goes to the viewer listeners.
	 */
	public void showOutputPreview(java.util.List<com.solvalio.viewer.color.VisualColorSpace> colorSpaces, com.solvalio.o.f.OutputPreviewSettings settings) {
		// Page numbers are 1-based, so page 1 renders index 0, and a current page of 0 is clamped
		// to index 0. Without a document, or on a render error, the dialog gets a null image.
		java.awt.image.BufferedImage pageImage = null;
		try {
			if (getDocument() != null) {
				pageImage = com.solvalio.document.OcrUtils.render(getDocument().getPage(Math.max(0, getCurrentPageNumber() - 1)), 72);
			}
		} catch (com.solvalio.pdf.PDFException e) {
			com.solvalio.logging.Logger.log(e);
		}
		com.solvalio.viewer.color.OutputPreviewDialog dialog = new com.solvalio.viewer.color.OutputPreviewDialog(
				javax.swing.SwingUtilities.windowForComponent(this), colorSpaces, settings, pageImage, this::fireOutputPreviewChanged);
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
	}
}
