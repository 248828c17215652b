package com.solvalio.pdfStudio.gui;

import com.solvalio.core.edits.EditGroup;
import com.solvalio.core.model.bookmarks.BookmarkEntry;
import com.solvalio.document.DocumentMerger;
import com.solvalio.document.DocumentSource;
import com.solvalio.editor.EditorListener;
import com.solvalio.editor.EditorPanel;
import com.solvalio.editor.commands.DeleteAnnotationsCommand;
import com.solvalio.editor.events.EditorEventHandler;
import com.solvalio.editor.settings.AuthorSettings;
import com.solvalio.editor.settings.PlacementOptions;
import com.solvalio.editor.ui.UndoHandler;
import com.solvalio.editor.ui.text.UiStrings;
import com.solvalio.logging.ErrorLog;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.IJavaScriptEnabler;
import com.solvalio.pdf.JavaScriptEnabler;
import com.solvalio.pdf.JavaScriptSettings;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.common.Dialogs;
import com.solvalio.pdf.common.FileNameUtil;
import com.solvalio.pdf.common.FileUtil;
import com.solvalio.pdf.common.PermissionUtil;
import com.solvalio.pdf.common.ProgressMonitor;
import com.solvalio.pdf.common.TextUtil;
import com.solvalio.pdf.common.resources.PdfStrings;
import com.solvalio.pdf.events.ActionHandler;
import com.solvalio.pdf.model.annotations.LinkAnnotation;
import com.solvalio.pdf.model.annotations.StampAnnotation;
import com.solvalio.pdf.panes.OverlayPane;
import com.solvalio.pdf.panes.PaneListener;
import com.solvalio.pdfStudio.components.PasswordPanel;
import com.solvalio.pdfStudio.components.StampTreeNode;
import com.solvalio.pdfStudio.dialogs.ChangeDocumentDialog;
import com.solvalio.pdfStudio.optimizer.OptimizerPresets;
import com.solvalio.pdfStudio.scan.ScanAction;
import com.solvalio.pdfStudio.scan.ScanEngine;
import com.solvalio.pdfStudio.scan.WiaScanAction;
import com.solvalio.pdfStudio.scan.WiaScanner;
import com.solvalio.pdfStudio.util.ErrorReporter;
import com.solvalio.pdfStudio.util.ImportUtil;
import com.solvalio.pdfStudio.util.ScannerUtil;
import com.solvalio.pdfStudio.util.SignatureTemplate;
import com.solvalio.pdfStudio.util.StampTemplate;
import com.solvalio.pdfStudio.util.TempFileUtil;
import com.solvalio.pdfStudio.util.resources.StudioStrings;
import com.solvalio.pdfStudioViewer.gui.PageTabs;
import com.solvalio.tools.events.ToolListener;
import com.solvalio.tools.panels.text.TextTool;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * Carries out document actions such as stamps, signatures, appending, links, scanning, merging and
 * the batch tools. Most actions need an open document and show a message when there is none.
 */
public class ConversionActionHandler extends PageTabs implements EditorListener, DropTargetListener,
		PropertyChangeListener, MouseListener, TaskHost, EditorEventHandler, PaneListener, ActionHandler,
		ToolListener, AppContext {

	/*
	 * Menu positions handed to addMenuOption, -1 until assigned
	 */
	protected static int editMenuIndex = -1;
	protected static int viewIndex = -1;
	protected static int splitIndex = -1;
	protected static int dockIndex = -1;

	/**
	 * This method applies the passed stamp to the document
	 */
	private void applyStamp(StampTemplate stamp) {
		if (getPdfViewer().getDocument() == null) {
			showNoDocument();
			return;
		}

		// Clears any text selection while the select-text tool is active, before the stamp is
		// placed.
		if (getPdfViewer().getToolbar().getSelectTextButton().isSelected())
			getPdfViewer().getTextSelection().clearSelection();

		if (stamp instanceof SignatureTemplate) {
			// verify password before applying signature
			if (!TextUtil.isEmpty(((SignatureTemplate) stamp).getPassword())) {
				PasswordPanel passPanel = new PasswordPanel(PdfStrings.get("Password")); //$NON-NLS-1$
				passPanel.setStoredPassword(((SignatureTemplate) stamp).getPassword());
				// Repeats until the typed password equals the stored one or the user cancels.
				// Cancel stops the signature and restores the view mode, so nothing is placed.
				while (true) {
					String password = Dialogs.promptPassword(
							parentWindow,
							PdfStrings.get("Pleaseenterpassword") + ":", true); //$NON-NLS-1$ //$NON-NLS-2$
					if (password == null) {
						if (busyIndicator != null)
							busyIndicator.cancelSignature();
						selectActiveViewMode();
						return;
					}
					if (TextUtil.areEqual(password, passPanel.getStoredPassword())) {
						break;
					}
					Dialogs.showMessage(parentWindow, PdfStrings.get("InvalidPassword")); //$NON-NLS-1$
				}
			}

			// If a signature placement is already active it is cancelled rather than replaced; the
			// new stamp is only set on the view when no placement is running.
			if (getViewerSettings().getSignaturePlacement() != null
					&& getViewerSettings().getSignaturePlacement().isActive()) {
				if (busyIndicator != null) {
					busyIndicator.cancelSignature();
				}
			} else {
				getDocumentView().setSignatureStamp(stamp);
			}

			// The permission check comes after the stamp has been set or the placement cancelled;
			// on refusal only the view mode is restored.
			if (!PermissionUtil.canAddSignature(getPdfViewer().getDocument(), getPdfViewer())) {
				selectActiveViewMode();
				return;
			}
		} else {
			if (getViewerSettings().getStampPlacement() != null && getViewerSettings().getStampPlacement().isActive()) {
				if (busyIndicator != null) {
					busyIndicator.cancelStamp();
				}
			} else {
				getDocumentView().setStamp(stamp);
			}
		}

		// A null stamp still passes through setStamp or cancelStamp above, but no annotation is
		// built or placed.
		if (stamp != null) {
			DocumentSource doc = (DocumentSource) getPdfViewer().getDocument();
			Hashtable<String, Object> vars = new Hashtable<String, Object>();
			vars.put("Calendar", new GregorianCalendar()); //$NON-NLS-1$
			vars.put("Filename", doc.getPDFSource().getName()); //$NON-NLS-1$
			vars.put("Filepath", doc.getPDFSource().getPath()); //$NON-NLS-1$
			// getPageNumber is 1-based and page lookups are 0-based. On page 3, PageNumber is "3",
			// CurrentPageCount is "2" and the label and bookmark are read for index 2.
			vars.put("$pagelabel", doc.getPageLabel(getPdfViewer().getPageNumber() - 1)); //$NON-NLS-1$
			// The page is looked up only when the document has a root bookmark; otherwise null
			// goes to TextUtil.toSafeString.
			vars.put("$bookmark", TextUtil.toSafeString((doc.getRootBookmark() != null ? ((BookmarkEntry) doc.getRootBookmark()).getTitleForPage(doc.getIPage(getPdfViewer().getPageNumber() - 1)) : null))); //$NON-NLS-1$
			vars.put("PageNumber", Integer.toString(getPdfViewer().getPageNumber())); //$NON-NLS-1$
			vars.put("PageCount", Integer.toString(getPdfViewer().getTotalPages())); //$NON-NLS-1$
			vars.put("Author", AuthorSettings.getAuthor()); //$NON-NLS-1$
			vars.put("CurrentPageCount", Integer.toString(getPdfViewer().getPageNumber() - 1)); //$NON-NLS-1$

			// The number is asked for only when the stamp text uses $counter. Cancel aborts
			// without placing anything; the default shown, and the fallback given to parseInt, are
			// both 1.
			if (stamp.getText() != null && stamp.getText().indexOf("$counter") != -1) { //$NON-NLS-1$
				String input = Dialogs.promptInput(parentWindow, StudioStrings.get("EnterNumber"), "1"); //$NON-NLS-1$//$NON-NLS-2$
				if (input == null) {
					selectActiveViewMode();
					return;
				}
				vars.put("$counter", TextUtil.parseInt(input, 1)); //$NON-NLS-1$
			}

			try {
				StampAnnotation stampAnn = stamp.createAnnotation(vars, true);
				if (stampAnn != null) {
					if (getViewerSettings().isStampAuthorEnabled()) { // set authorship
						stampAnn.setCreator(stamp.getCreator());
					}

					// Interactive placement is never used for signatures, even when the option is
					// on.
					getPdfViewer().placeAnnotation(stampAnn, false,
						PlacementOptions.isInteractivePlacement() && !(stamp instanceof SignatureTemplate));
				}
			} catch (Exception e) {
				ErrorLog.log(e);
				showError(PdfStrings.get("RubberStamp"), e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Appends another document
	 */
	private void appendDocument() {

		final DocumentSource doc1 = (DocumentSource) getPdfViewer().getDocument();

		if (doc1 == null) {
			showNoDocument();
			return;
		}

		final FileFilter[] filters = ImportUtil.getOpenFilters();

		final String filePath = FileNameUtil.showOpenDialog(parentWindow, null, false, FileNameUtil.OPEN_MODE, filters, filters[0], "pdf"); //$NON-NLS-1$
		final EditorPanel pdfViewer = getPdfViewer();

		if (filePath != null) {

			// Opening, converting and merging run off the EDT; every dialog this thread shows is
			// posted back with invokeLater.
			new Thread() {
				@Override
				public void run() {
					// The JavaScript enabler is replaced through a static setter while the second
					// file is opened or converted, and restored in the finally block whether that
					// succeeds or throws.
					IJavaScriptEnabler oldHandle = JavaScriptSettings.getJSEnabler();
					JavaScriptEnabler newJSErrHandler = new JavaScriptEnabler(false);
					JavaScriptSettings.setJSEnabler(newJSErrHandler);

					DocumentSource doc2;
					try {
						if (TextUtil.equalsIgnoreCase(FileUtil.getExtension(filePath), "pdf")) { //$NON-NLS-1$
							doc2 = StudioApplication.openDocument(filePath, pdfViewer);
						} else {
							doc2 = ImportUtil.convertToPdf(new File(filePath), fileOptions);
						}

					} catch (final Throwable e) {
						ErrorLog.log(e);

						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								showError(StudioStrings.get("AppendDocument"), e); //$NON-NLS-1$
							}
						});
						return;
					} finally {
						JavaScriptSettings.setJSEnabler(oldHandle);
					}

					final ProgressMonitor monitor = ProgressMonitor.create(
							parentWindow, StudioStrings.get("AppendDocument")); //$NON-NLS-1$
					monitor.getCancelButton().setVisible(false);
					monitor.setProgress(0,
						doc2.getPDFSource().getName());
					monitor.setVisible(true);

					// Captured before the merge, so it is the index of the first appended page;
					// the progress arithmetic depends on this value not changing.
					final int startPage = doc1.getPageCount();
					final int endPage = doc2.getPageCount();

					/*
					 * Document listener that reports progress on the EDT
					 */
					IDocumentListener dl = new IDocumentListener() {
						@Override
						public void documentChanged(final DocumentEvent docEvt) {
							// Only events of this type update the bar; the update is posted to the
							// EDT because this listener is called on the appending thread.
							// Example: doc1 had 10 pages and doc2 has 4, so index 11 gives page 2
							// of 4 and 2 * 100 / 4 = 50 percent.
							if (docEvt.getEventType() == 3) {
								SwingUtilities.invokeLater(new Runnable() {
									@Override
									public void run() {
										int pageCount = docEvt.getPageIndex() - startPage + 1;
										monitor.setProgress(pageCount * 100 / endPage,
												PdfStrings.get("Page") + " " + pageCount + " " + PdfStrings.get("of") + " " + endPage); //$NON-NLS-1$ //$NON-NLS-2$
									}
								});
							}
						}
					};

					try {
						doc1.addDocumentListener(dl);

						DocumentMerger.append(doc1, doc2, getViewerSettings().getAppendOptions());
					} catch (final Throwable e) {
						ErrorLog.log(e);

						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								showError(StudioStrings.get("AppendDocument"), e); //$NON-NLS-1$
							}
						});
						return;
					} finally {
						// Runs on success and on failure, so the listener never stays attached to
						// doc1 and the monitor is always closed.
						doc1.removeDocumentListener(dl);
						monitor.dispose();
					}
				}
			}.start();
		}
	}

	/**
	 * Launches the bookmark editor window.
	 */
	private void editBookmarks() {
		DocumentSource doc = (DocumentSource) getPdfViewer().getDocument();

		if (doc == null) {
			showNoDocument();
			return;
		}

		if (!PermissionUtil.checkCanModify(
				getPdfViewer().getDocument(), parentWindow, UiStrings
						.get("Nopermissiontomodifybookmarks"))) { //$NON-NLS-1$
			return;
		}

		BookmarkEditor w = new BookmarkEditor();

		// The editor opens over the main frame, and only after the modify-permission check has
		// passed.
		w.open(getMainFrame());
	}

	/**
	 * Hands the current text selection, or null, to the viewer's text tool
	 */
	private void editLinkText() {
		DocumentSource doc = (DocumentSource) getPdfViewer().getDocument();

		if (doc == null) {
			showNoDocument();
			return;
		}

		if (!PermissionUtil.checkCanModify(
				getPdfViewer().getDocument(), parentWindow, UiStrings
						.get("Nopermissiontomodifybookmarks"))) { //$NON-NLS-1$
			return;
		}

		TextTool linkTextTool = (TextTool) getPdfViewer()
				.getTextTool();
		// Passes null when nothing is selected.
		if (getPdfViewer().getSelectionComponent() != null) {
			linkTextTool.applyText(getPdfViewer().getSelectionComponent().getText());
		} else {
			linkTextTool.applyText(null);
		}
	}

	private void insertPages() throws PDFException {
		DocumentSource doc = (DocumentSource) getPdfViewer().getDocument();
		InsertPagesDialog pageDialog = new InsertPagesDialog(getPdfViewer());
		// The dialog is shown even without an open document; doc may be null here.
		pageDialog.display(this, doc, Integer.toString(getPdfViewer().getPageNumber()), getViewerSettings());

		// create a new document when none is open
		if (doc == null) {
			// With no open document, a blank document with one page of the size chosen in the
			// dialog is created and opened.
			doc = StudioApplication.createBlankDocument();

			doc.appendPage(pageDialog.getPageSize().getWidth(), pageDialog.getPageSize().getHeight());
			getDocumentView().createNewDocument(getPdfViewer(), doc);
		}
	}

	/**
	 * Removes all of the links from the document after a confirmation
	 */
	private void removeAllLinks() {
		DocumentSource doc = (DocumentSource) getPdfViewer().getDocument();
		// Unlike the other actions, returns silently when no document is open.
		if (doc == null) {
			return;
		}

		try {
			// Parallel to the pages: entry p holds page p's links, or null when that page has
			// none.
			Vector[] linkList = new Vector[doc.getPageCount()];

			// get all of the links for each page
			int linkCount = 0;
			for (int p = 0; p < doc.getPageCount(); p++) {
				Vector annotList = doc.getEditablePage(p).getAnnotations();
				Vector pageLinks = null;
				if (annotList != null) {
					for (int a = 0; a < annotList.size(); a++) {
						if (annotList.get(a) instanceof LinkAnnotation) {
							if (pageLinks == null) {
								pageLinks = new Vector();
							}
							pageLinks.add((LinkAnnotation) annotList.get(a));
							linkCount++;
						}
					}
				}

				// add links to parallel vector
				linkList[p] = pageLinks;
			}

			if (linkCount == 0) {
				// there are no links
				Dialogs.showMessage(parentWindow, StudioStrings.get("NoLinksFound")); //$NON-NLS-1$
				return;
			}

			// ask for confirmation
			String message = StudioStrings.get("Confirmdelete") + " " + linkCount + " " + PdfStrings.get("Links"); //$NON-NLS-1$ //$NON-NLS-2$

			int confirm = Dialogs.confirm(parentWindow, message, JOptionPane.YES_NO_OPTION);
			if (confirm == JOptionPane.YES_OPTION) {
				// remove links
				Vector undoList = new Vector();
				for (int p = 0; p < linkList.length; p++) {
					Vector pageLinks = linkList[p];
					if (pageLinks != null) {
						// One delete command per page that has links, all gathered into a single
						// EditGroup so they form one undo entry.
						DeleteAnnotationsCommand deleteCommand = new DeleteAnnotationsCommand(
								pageLinks, getPdfViewer(), p);
						// The description uses the singular only when that page has exactly one
						// link.
						if (pageLinks.size() == 1) {
							deleteCommand.setDescription(MessageFormat.format(
									UiStrings.get("DeleteAnnotation"), PdfStrings.get("Link"))); //$NON-NLS-1$ //$NON-NLS-2$
						} else {
							deleteCommand.setDescription(MessageFormat.format(
									UiStrings.get("DeleteAnnotation"), PdfStrings.get("Links"))); //$NON-NLS-1$ //$NON-NLS-2$
						}
						undoList.add(deleteCommand);
					}
				}

				if (undoList.size() > 0) {
					EditGroup group = new EditGroup(undoList);
					((UndoHandler) getPdfViewer().getUndoSupport())
							.addEdit(group);
				}
			}
		} catch (PDFException e) {
			showError(StudioStrings.get("RemoveAllLinks"), e); //$NON-NLS-1$
		}
	}

	/**
	 * Applies the stamp or signature that is selected in the tree
	 */
	private void onTreeSelection(StampTree utn) {

		StampTreeNode node = utn.getSelectedNode();
		if (node == null) {
			return;
		}

		StampTemplate obj = (StampTemplate) node.getUserObject();
		if (obj instanceof SignatureTemplate) {
			getDocumentView().refreshSignatureMenus();
		} else {
			getDocumentView().refreshStampMenus();
		}
		if (getPdfViewer().getDocument() != null) {
			applyStamp(obj);
		}

	}

	/**
	 * Opens the palette to apply a stamp
	 */
	private void insertFromPalette() {
		StampPalette pd = new StampPalette(this);
		StampTemplate stamp = pd.chooseStamp();

		getDocumentView().refreshStampMenus();

		if (stamp != null) {
			if (getPdfViewer().getDocument() != null) {
				applyStamp(stamp);
			}
		}
	}

	private void insertFromLibrary() {
		SignaturePalette pd = new SignaturePalette(this);
		StampTemplate stamp = pd.chooseSignature();

		getDocumentView().refreshSignatureMenus();

		if (stamp != null) {
			if (getPdfViewer().getDocument() != null) {
				applyStamp(stamp);
			}
		}
	}

	private void startScan(String command, ScanCommand wiaActon) {
		if (getViewerSettings().isNativeUnavailable()) {
			Dialogs.showWarning(parentWindow, StudioStrings.get("NativeUnixWarning")); //$NON-NLS-1$
			return;
		}

		List<String> sources = ScannerUtil.getScanSources();

		// A stored source that is no longer offered is replaced by the first available one and
		// saved to the preferences; an empty list stops with a warning.
		if (!sources.contains(command)) {
			if (sources.size() <= 0) {
				Dialogs.showWarning(parentWindow, StudioStrings.get("NoScannersFound")); //$NON-NLS-1$
				return;
			}

			command = (String) sources.get(0);
			getDocumentView().getPreferences()
					.setScanSource(command);
		}

		if (wiaActon instanceof WiaScanAction
				|| TextUtil.areEqual(command, "ScanWIAICA")) { //$NON-NLS-1$
			try {
				WiaScanner scanner = new WiaScanner(getDocumentView(), getMainFrame());
				scanner.setAction((WiaScanAction) wiaActon);
				scanner.start();
			} catch (Throwable e) {
				ErrorLog.log(e);
				showError(StudioStrings.get("FromScan"), e); //$NON-NLS-1$
			}
		} else if (wiaActon instanceof ScanAction) {
			try {
				((ScanAction) wiaActon).perform(getDocumentView(), getMainFrame());
			} catch (Throwable e) {
				ErrorLog.log(e);
				showError(e.getMessage(), e);
			}
		} else if (TextUtil.areEqual(command, "ScanTwain")) { //$NON-NLS-1$
			// TWAIN and SANE scans run on their own thread so the scan does not block the caller.
			new Thread(new Runnable() {
				@Override
				public void run() {
					performScan();
				}
			}).start();
		} else if (TextUtil.areEqual(command, "ScanSaneDaemon") || TextUtil.areEqual(command, "ScanSaneJNI")) { //$NON-NLS-1$ //$NON-NLS-2$
			new Thread(new Runnable() {
				@Override
				public void run() {
					performScan();
				}
			}).start();
		}
	}

	/**
	 * performs the actual scan
	 */
	private void performScan() {

		final DocumentSource currentDoc = (DocumentSource) getPdfViewer().getDocument();

		try {
			final ScanEngine engine = new ScanEngine(getDocumentView(), getMainFrame());
			final DocumentSource scanned = engine.scan();

			if (scanned == null) {
				return;
			}

			// The engine returns the open document itself when pages were scanned into it, so
			// identity decides between appending pages and opening a new document. currentDoc is
			// read before scanning for this reason.
			if (currentDoc != scanned) {
				// create new document
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						getDocumentView().createNewDocument(getPdfViewer(), scanned);
					}
				});
			} else {
				// append pages
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						getPdfViewer().addScannedPages(engine.getScannedPages());
					}
				});
			}

		} catch (UnsatisfiedLinkError e) {
			ErrorReporter.report(
					e,
					(currentDoc != null && currentDoc.getPDFSource() != null ? currentDoc
							.getPDFSource().getName() : null));
			Dialogs.showErrorKey(parentWindow, StudioStrings
					.get("FromScan"), "MissingTWAINlibrary", e); //$NON-NLS-1$//$NON-NLS-2$
		} catch (Throwable e) {
			ErrorReporter.report(
					e,
					(currentDoc != null && currentDoc.getPDFSource() != null ? currentDoc
							.getPDFSource().getName() : null));
			showError(StudioStrings.get("FromScan"), e); //$NON-NLS-1$
		}
	}


	public void changeDocument2() {

		if (getPdfViewer().getDocument() == null) {
			showNoDocument();
			selectActiveViewMode();
			return;
		}
		if (!PermissionUtil.checkCanModify(
				getPdfViewer().getDocument(), parentWindow,
				PermissionUtil.getDeniedMessage(PdfStrings.get("ChangeDocument")))) { //$NON-NLS-1$
			selectActiveViewMode();
			return;
		}

		ChangeDocumentDialog cd = new ChangeDocumentDialog(getDocumentView());

		// Shown on the viewer's glass pane, which is cast to OverlayPane, after the document and
		// modify-permission checks.
		cd.showOver(getPdfViewer(), (OverlayPane) getPdfViewer().getRootPane().getGlassPane());

	}

	private void startMerge(boolean forceAppend, String source) {
		// The plain FromMerge label is expanded first; an empty source then falls back to the
		// BatchMerge title.
		if (source.equals(StudioStrings.get("FromMerge"))) { //$NON-NLS-1$
			source = StudioStrings.get("CreatePDF") + " - " + StudioStrings.get("FromMerge"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		if (TextUtil.isEmpty(source)) {
			source = StudioStrings.get("BatchMerge"); //$NON-NLS-1$
		}

		MergeTool merger = new MergeTool(forceAppend, source);
		merger.launch(this);
	}

	/**
	 * Performs a merge/append
	 */
	private void batchMerge() {
		if (getPdfViewer().getDocument() == null) {
			showNoDocument();
			return;
		}
		MergeTool merger = new MergeTool(false, StudioStrings.get("BatchMerge")); //$NON-NLS-1$
		// Always appends to the open document, which is why an open document is required.
		merger.setResultOption("ResultAppend"); //$NON-NLS-1$
		merger.launch(this);
	}

	private void runBatchJob() {
		BatchJob engine = new BatchJob();
		engine.launch(this);
	}

	private void runBatchRoutine() {
		BatchRoutine engine = new BatchRoutine();
		engine.launch(this);
	}

	private void runBatchOperation() {
		BatchOperation engine = new BatchOperation();
		engine.launch(this);
	}

	private void splitDocument2() {
		SplitTool engine = new SplitTool();
		engine.launch(this);

		// After the tool is launched, the menu entry is added again from the current custom split
		// items at splitIndex.
		getDocumentView().addMenuOption(getMainFrame().getPagesMenu(),
				splitIndex, StudioStrings.get("SplitDocument"), "SplitDocument", null, StudioStrings.get("SplitDocument"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				null, null, "CustomSplit", getViewerSettings().getCustomSplitItems()); //$NON-NLS-1$
	}

	private void optimizeDocument3() {
		OptimizeTool engine = new OptimizeTool();
		engine.launch(this);

		// Presets are loaded before getCustomItems is read for the menu.
		OptimizerPresets.load();
		getDocumentView().addMenuOption(getMainFrame().getDocumentMenu(),
				dockIndex, PdfStrings.get("Optimize") + "...", "OptimizeCreate", (KeyStroke) KeyBindings.getDefaults().get("OptimizeCreate"), StudioStrings.get("Optimizer"), null, null, "CustomOptimize", OptimizerPresets.getCustomItems()); //$NON-NLS-1$ //$NON-NLS-2$

	}

	private void addHeaderFooter() {
		HeaderFooterTool engine = new HeaderFooterTool();
		engine.launch(this);

		// Adds the Add and Remove header entries with the current custom header items at
		// editMenuIndex.
		getDocumentView().addMenuOption(getMainFrame().getDocumentMenu(),
				editMenuIndex, UiStrings.get("Add"), //$NON-NLS-1$
				"HeaderCreate", null, StudioStrings.get("HeaderFooter"), UiStrings.get("Remove"), "HeaderRemove", "CustomHeader", getViewerSettings().getCustomHeaderItems()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void addWatermark2() {
		WatermarkTool engine = new WatermarkTool();
		engine.launch(this);

		// Adds the Add and Remove watermark entries with the current custom watermark items at
		// viewIndex.
		getDocumentView().addMenuOption(getMainFrame().getDocumentMenu(),
				viewIndex,
				UiStrings.get("Add"), //$NON-NLS-1$
				"WatermarkCreate", null, StudioStrings.get("Watermark"), //$NON-NLS-1$ //$NON-NLS-2$
				UiStrings.get("Remove"), "WatermarkRemove", //$NON-NLS-1$ //$NON-NLS-2$
				"CustomWatermark", //$NON-NLS-1$
				getViewerSettings().getCustomWatermarkItems());
	}


	private void runBatchProcess() {
		BatchProcess engine = new BatchProcess();
		engine.launch(this);
	}

	private void runBatchCommand() {
		BatchCommand engine = new BatchCommand();
		engine.launch(this);
	}

	private void runBatchAction() {
		BatchAction engine = new BatchAction();
		engine.launch(this);
	}

	private void runBatchStep() {
		BatchStep engine = new BatchStep();
		engine.launch(this);
	}

	private void runBatchPass() {
		BatchPass engine = new BatchPass();
		engine.launch(this);
	}

	private void runBatchRun() {
		BatchRun engine = new BatchRun();
		engine.launch(this);
	}


	private void runNativeBatchTool() {
		// This tool, like scanning, is refused with a warning when native support is unavailable.
		if (getViewerSettings().isNativeUnavailable()) {
			Dialogs.showWarning(parentWindow, StudioStrings.get("NativeUnixWarning")); //$NON-NLS-1$
			return;
		}

		NativeBatchTool engine = new NativeBatchTool();
		engine.launch(this);
	}

	private void runBatchWork() {
		BatchWork engine = new BatchWork();
		engine.launch(this);
	}

	private void runBatchProcedure() {
		BatchProcedure engine = new BatchProcedure();
		engine.launch(this);
	}

	private void runBatchTask() {
		BatchTask engine = new BatchTask();
		engine.launch(this);
	}

	@Override
	protected void emailDocument() {
		DocumentSource doc = (DocumentSource) getPdfViewer().getDocument();
		if (doc == null) {
			showNoDocument();
			return;
		}

		// Runs only when a busy indicator is present.
		if (busyIndicator != null && getPdfViewer().getDocument() != null)
			busyIndicator.prepareForEmail();

		try {
			// get temporary file
			File f = TempFileUtil.createTempCopy(doc, doc
					.getPDFSource().getName(),
					getDocumentView().getPreferences());

			getPdfViewer().getEmailer().sendFile(null, f,
					".pdf"); //$NON-NLS-1$
		} catch (Throwable e) {
			showError(StudioStrings.get("Email"), e); //$NON-NLS-1$
			// The report names the source file, or "cmdEmail" when the document has no source.
			ErrorReporter.report(
					e,
					(doc.getPDFSource() != null ? doc.getPDFSource()
							.getName() : "cmdEmail")); //$NON-NLS-1$
		}
	}
}
