package com.solvalio.pdfStudio.gui;

import com.solvalio.document.DocumentPage;
import com.solvalio.document.DocumentSource;
import com.solvalio.document.DocumentStatus;
import com.solvalio.document.cleanup.DocumentCleaner;
import com.solvalio.edit.EditSupport;
import com.solvalio.edit.EditablePane;
import com.solvalio.edit.events.EditListener;
import com.solvalio.log.ErrorLog;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.actions.ActionHandler;
import com.solvalio.pdf.notify.DocumentObserver;
import com.solvalio.pdf.source.DocumentInput;
import com.solvalio.pdf.source.FilePDFSource;
import com.solvalio.pdf.source.StreamPDFSource;
import com.solvalio.pdf.util.DialogUtil;
import com.solvalio.pdf.util.FileNameUtil;
import com.solvalio.pdf.util.FileUtil;
import com.solvalio.pdf.util.FormEditState;
import com.solvalio.pdf.util.LabelResources;
import com.solvalio.pdf.util.OsUtil;
import com.solvalio.pdf.util.PermissionUtil;
import com.solvalio.pdf.util.ProgressMonitor;
import com.solvalio.pdf.util.TextUtil;
import com.solvalio.pdfStudio.forms.ConversionImpl;
import com.solvalio.pdfStudio.imposition.ImpositionDialog;
import com.solvalio.pdfStudio.imposition.ImpositionProfile;
import com.solvalio.pdfStudio.imposition.ImpositionProfiles;
import com.solvalio.pdfStudio.operations.DocumentOperation;
import com.solvalio.pdfStudio.operations.InsertOperation;
import com.solvalio.pdfStudio.operations.PageOperation;
import com.solvalio.pdfStudio.optimizer.OptimizerProfiles;
import com.solvalio.pdfStudio.settings.StudioSettings;
import com.solvalio.pdfStudio.util.ErrorReporter;
import com.solvalio.pdfStudio.util.FileFilters;
import com.solvalio.pdfStudio.util.Messages;
import com.solvalio.pdfStudio.util.PageRange;
import com.solvalio.pdfStudio.util.ScanProfile;
import com.solvalio.pdfStudioViewer.gui.PageTabs;
import com.solvalio.view.DocumentViewer;
import com.solvalio.view.DocumentWindow;
import com.solvalio.view.ViewerListener;
import com.solvalio.view.commands.RotatePagesEdit;
import com.solvalio.view.editing.EditHistory;
import com.solvalio.view.editing.EditStrings;
import com.solvalio.view.listeners.ViewerDocumentListener;
import com.solvalio.view.user.UserInfo;
import com.solvalio.widgets.panels.side.SidePanel;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;
import javax.swing.JMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public class ConversionActionHandler extends PageTabs implements ViewerListener,
		DropTargetListener, PropertyChangeListener, MouseListener, TaskHost,
		ViewerDocumentListener, DocumentObserver, ActionHandler, EditListener, AppContext {

	private boolean enabled = true;

	protected static int editMenuIndex = -1;
	protected static int viewIndex = -1;
	protected static int splitMenuIndex = -1;
	protected static int dockIndex = -1;
	protected static int impositionMenuIndex = -1;
	
	private ConversionImpl formEditor;
	
 	@Override
	protected void openStartupFiles(WindowEvent windowevent, final String[] args) {

		long startTime = System.currentTimeMillis();
		loadScanProfiles();
		ErrorReporter.logElapsed(startTime, "Load scan profiles"); //$NON-NLS-1$

		initializeFrame();

		long recent = System.currentTimeMillis();

		getViewerSettings().getRecentFiles().fillMenu(frame.getRecentFilesMenu());
		frame.setRecentFiles(application.getPreferences().getRecentFiles().getEntries());
		getViewerSettings().getRecentFiles().fillMenu(frame.getRecentFilesToolbarMenu());
		
		ErrorReporter.logElapsed(recent, "Load recent files"); //$NON-NLS-1$

		application.refreshFrame(frame);
		
		if (enabled) {
			updateRibbonWidth();
		}

		if (args != null && args.length >= 1) {
			if (!startupTaskStarted) {
				startupTaskStarted = true;

				// Both runnables go onto the event queue in this order, so the startup task runs
				// before any file is opened. startupTaskStarted makes sure the startup task runs
				// at most once.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						runStartupTask(getViewerSettings());
					}
				});
			}

			SwingUtilities.invokeLater(new Runnable() {
				@Override	
				public void run() {
					// With a leading "/A" flag only the last argument is opened
					for (int i = TextUtil.isEqual(args[0], "/A") ? args.length - 1 : 0; i < args.length; ++i) { //$NON-NLS-1$
						String filename = args[i];
						// A missing path that starts with exactly one backslash gets a second one,
						// turning "\server\share\a.pdf" into "\\server\share\a.pdf". Paths that
						// exist, or that already start with two backslashes, are left unchanged.
						if (!(new File(filename).exists())) {
							if (filename.length() >= 2 && filename.charAt(0) == '\\' && filename.charAt(1) != '\\') {
								filename = '\\' + filename;
							}						
						}
						
						try {
							String[] arg = args;

							if (filename.toLowerCase().endsWith(".pdf")) { //$NON-NLS-1$
								FilePDFSource source = new FilePDFSource(filename);
								// A matching scan profile replaces the arguments for this file
								// only, as {"/A", profile name}. It is not applied when the
								// program was launched with "/A". Non-PDF files always get the
								// original args.
								if (application.getPreferences().useScanProfiles() && !TextUtil.isEqual(args[0], "/A")) { //$NON-NLS-1$
									ScanProfile scanProfile = application.findScanProfile(source);
									if (scanProfile != null) {
										arg = new String[] {"/A", scanProfile.getName()};  //$NON-NLS-1$
									}
								}
								application.openDocument(getViewerPane(), source, arg);
								
							} else { // Let the document view load the file with the preferred document handler.
								getDocumentView().openDocument(getViewerPane(), filename, args);
							}
							
						} catch (Throwable e) {
							// Catching Throwable per file means one bad file does not stop the
							// remaining arguments from opening.
							ErrorLog.log(e);
							showError(LabelResources.bundle.getLabel("OpeningDocument"), e); //$NON-NLS-1$
						}
					}
				}
			});

		} else {
			if (!startupTaskStarted) {
				startupTaskStarted = true;

				// With no files to open, the startup task runs off the event thread.
				new Thread(new Runnable() {
					public void run() {
						runStartupTask(getViewerSettings());
					}
				}).start();
			}
		}

		long stamp = System.currentTimeMillis();

		getDocumentView().buildStampMenu(this, getMainFrame().getStampMenu(),
				getViewerSettings().getStamps(),
				getDocumentView().getStudioSettings().isStampMenuEnabled() && !OsUtil.isMac());
		
		getDocumentView().buildStampMenu(this, getMainFrame().getStampButtonMenu(),
				getViewerSettings().getStamps(),
				getDocumentView().getStudioSettings().isStampMenuEnabled());

		getDocumentView().buildSignatureMenu(this, getMainFrame().getSignMenu(),
				getViewerSettings().getSignatureProfiles(), true);

		// Without a fast-sign stamp the button starts the normal signing flow.
		getMainFrame().getSignButton().setActionCommand(getViewerSettings().getFastSignStamp() == null ? "SignDocument" : "CustomStamp"); //$NON-NLS-1$ //$NON-NLS-2$
		ErrorReporter.logElapsed(stamp, "Load stamp/fast sign menus"); //$NON-NLS-1$
		
		long profiles = System.currentTimeMillis();
		
		addCustomMenus();
		
		ErrorReporter.logElapsed(profiles, "Load profile menus"); //$NON-NLS-1$
		
		getViewerPane().getRootPane().getContentPane().requestFocus();
	}
	
	public void addCustomMenus() {
		// Menu positions are looked up once and shared by all instances
		if (editMenuIndex == -1) {
			// All indexes are taken before any submenu is inserted, so they refer to the menu's
			// original layout. indexOf gives -1 when the item is absent, and then the lookup is
			// repeated on the next call.
			editMenuIndex = Arrays.asList(getMainFrame().getDocumentMenu().getMenuComponents()).indexOf(getMainFrame().getHeaderFooterItem());
		}
		if (viewIndex == -1) {
			viewIndex = Arrays.asList(getMainFrame().getDocumentMenu().getMenuComponents()).indexOf(getMainFrame().getWatermarkItem());
		}
		if (splitMenuIndex == -1) {
			splitMenuIndex = Arrays.asList(getMainFrame().getPagesMenu().getMenuComponents()).indexOf(getMainFrame().getSplitItem());
		} 
		if (dockIndex == -1) {
			dockIndex = Arrays.asList(getMainFrame().getDocumentMenu().getMenuComponents()).indexOf(getMainFrame().getOptimizeItem());
		}
		if (impositionMenuIndex == -1) {
			impositionMenuIndex = Arrays.asList(getMainFrame().getDocumentMenu().getMenuComponents()).indexOf(getMainFrame().getImpositionItem());
		}

		getDocumentView().insertSubmenu(this, getMainFrame().getDocumentMenu(), editMenuIndex,
				EditStrings.bundle.getString("Add"), "HeaderCreate", null, Messages.bundle.getString("HeaderFooter"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				EditStrings.bundle.getString("Remove"), "HeaderRemove", "CustomHeader", getViewerSettings().getHeaderFooterProfiles()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		getDocumentView().insertSubmenu(this, getMainFrame().getDocumentMenu(), viewIndex, EditStrings.bundle.getString("Add"), "WatermarkCreate", null, //$NON-NLS-1$ //$NON-NLS-2$
				Messages.bundle.getString("Watermark"), EditStrings.bundle.getString("Remove"), "WatermarkRemove", "CustomWatermark", getViewerSettings().getWatermarkProfiles()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		if (getViewerSettings().hasProfileMenus()) {
			getDocumentView().insertSubmenu(this, getMainFrame().getPagesMenu(), splitMenuIndex,
					Messages.bundle.getString("CustomSplit") + "...", "SplitDocument", null, Messages.bundle.getString("SplitDocument"), null, null, "CustomSplit", getViewerSettings().getSplitProfiles()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

			getDocumentView().insertSubmenu(this, getMainFrame().getDocumentMenu(), dockIndex,
					LabelResources.bundle.getLabel("Optimize") + "...", "OptimizeCreate", (KeyStroke) KeyBindings.getKeyStrokes().get("OptimizeCreate"), Messages.bundle.getString("Optimizer"), null, null, "CustomOptimize",  OptimizerProfiles.getProfiles()); //$NON-NLS-1$

			getDocumentView().insertSubmenu(this, getMainFrame().getDocumentMenu(), impositionMenuIndex,
					Messages.bundle.getString("NewImposition") + "...", "Imposition", (KeyStroke) KeyBindings.getKeyStrokes().get("Imposition"), Messages.bundle.getString("Imposition"), null, null, "ImpositionProfile", ImpositionProfiles.getProfiles()); //$NON-NLS-1$ //$NON-NLS-2$
			((JMenu) getMainFrame().getDocumentMenu().getItem(dockIndex)).insert(getMainFrame().getOptimizeSettingsItem(), 1);
		}
	}


	@Override
	public void onClose(DocumentWindow source) { 
		// The state is saved and the controller removed before clean-up. The ribbon is disposed
		// last.
		active = false;

		getDocumentView().refreshFrame(getMainFrame());
		getDocumentView().saveState();
		getDocumentView().removeController(this);

		cleanUp();

		if (ribbonController != null) {
			ribbonController.dispose();
		}
	}

	@Override
	public void onDocumentOpened(DocumentWindow source, String filename, File extraWindowFile) {
		super.onDocumentOpened(source, filename, extraWindowFile);
		
		// Layout is redone on the first document opened and whenever the frame asks for it.
		if (!enabled || getMainFrame().needsLayout()) {			
			updateRibbonWidth();
			
			enabled = true;
		}
		
		// Form editing is switched off and reset first. It is turned back on only if the document
		// is editable and the user confirms the change; otherwise the form task is selected and
		// the viewer returns to the default mode.
		if (getViewerPane().getDocument() != null && formEditor != null && formEditor.getPane() != null) {
			
			FormEditState.setActive(formEditor.getPane(), Boolean.FALSE);
			formEditor.reset();
			
			boolean showTemplateView = false;
			
			try {
				PermissionUtil.verifyEditable(getViewerPane().getDocument());
			} catch (PDFPermissionException pe) {
				showError(null, pe);
				showTemplateView = true;
			}
			
			if (!showTemplateView) {
				if (!((DocumentViewer) getViewerPane()).confirmModification(true)) {
					showTemplateView = true;
				}
			}
			
			if (showTemplateView) {
				if (ribbonController != null) {
					frame.getRibbon().setSelectedTask(frame.getTaskRegistry().getFormTask().getRibbonTask());
					if (frame.getJMenuBar() == null) {
						addMenuItem("EditFields", (KeyStroke) KeyBindings.getKeyStrokes().get("EditFields"), this); //$NON-NLS-1$
					}
				}
				getViewerPane().getModeButtons().getDefaultModeButton().doClick();
			} else {
				FormEditState.setActive(getViewerPane(), Boolean.TRUE);
				formEditor.start();
			}
		}
		
		if (ribbonController != null) {
			// Re-announcing the edit task lets the ribbon controller refresh its controls for the
			// newly opened document.
			if (frame.getRibbon().getSelectedTask() == frame.getTaskRegistry().getEditTask().getRibbonTask()) {
				ribbonController.taskSelected(new PropertyChangeEvent(this, null, null,
						frame.getTaskRegistry().getEditTask().getRibbonTask()));
			}
		}
	}


	private void updateRibbonWidth() {
		if (getDocumentView().getStudioSettings().getSidePanelWidth() > 0 && !getMainFrame().getSplitPane().isCollapsed()) {
			// The divider sits the side-panel width away from the right edge. For example, frame
			// width 1200 and panel width 300 put it at 900.
			getMainFrame().getSplitPane().setDividerLocation(getMainFrame().getWidth() - getViewerSettings().getSidePanelWidth());
			getMainFrame().getSideBar().getActivePanel().setExpanded(getMainFrame().getSideBar().getState() != 1);
		} else {
			getMainFrame().getSplitPane().setDividerLocation(getMainFrame().getWidth() - ((SidePanel) getMainFrame().getSideBar().getActivePanel()).panelWidth);
		}
	}


	/**
	 * Updates the View menu from the viewer settings.
	 */
	@Override
	protected void updateViewMenu() {
		super.updateViewMenu();
		getMainFrame().getViewOptionItem().setSelected(getViewerSettings().isViewOptionSelected());
	}
	
	@Override
	public ExtendedPdfFrame getMainFrame() {
		// The frame must be an ExtendedPdfFrame, or this throws ClassCastException.
		return (ExtendedPdfFrame) frame;
	}

	private void insertPagesFromPdf() {
		if ((DocumentSource) getViewerPane().getDocument() == null) {
			showNoDocumentMessage();
			return;
		}

		FileFilter[] filters = FileFilters.getPdfFilters();
		String filePath = FileNameUtil.chooseFile(frame, null, false,
				FileNameUtil.OPEN_DIALOG, filters, filters[0], "pdf"); //$NON-NLS-1$
		if (filePath != null) {
			
			InsertPagesDialog insertDialog = new InsertPagesDialog(this, filePath);
			final InsertOperation source = insertDialog.showDialog();
			
			if (source == null) {
				return;
			}
			
			// The insert runs off the event thread, behind a cancelable progress monitor.
			new Thread() {
				public void run() {
					applyStamp(source,
							ProgressMonitor.createCancelable(frame,
									Messages.bundle.getString("InsertPagesFromPDF"), true)); //$NON-NLS-1$
				}
			}.start();
		}
	}

	private void extractPagesToPdf() {
		final DocumentSource doc = (DocumentSource) getViewerPane().getDocument();
		if (doc == null) {
			showNoDocumentMessage();
			return;
		}
		
		ExtractPagesDialog extractDialog = new ExtractPagesDialog(this);
		// The dialog results are read on the calling thread. A null operation ends the worker
		// before any monitor is created.
		final DocumentOperation operation = extractDialog.getExtractOperation();
		final PageOperation target = extractDialog.getFollowUpOperation();
		final String extractedName = extractDialog.getDocumentName();
		
		new Thread() {
			public void run() {
				if (operation == null) {
					return;
				}
				
				final ProgressMonitor monitor = ProgressMonitor.create(frame,
						Messages.bundle.getString("ExtractPagesToPDF")); //$NON-NLS-1$

				try {

					// Swing components are shown and disposed only on the event thread.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							monitor.setVisible(true);
						}
					});

					// Work on a copy of the document made through a compressed temporary file
					File temp = File.createTempFile("tmp", "ext");  //$NON-NLS-1$//$NON-NLS-2$
					temp.deleteOnExit();
					DeflaterOutputStream os = new DeflaterOutputStream(
							new FileOutputStream(temp));
					// The document is saved through a compressed temporary file and reloaded as a
					// separate copy, so the operation never touches the open document. The file is
					// removed when the JVM exits.
					doc.save(os);
					os.close();

					InflaterInputStream is = new InflaterInputStream(
							new FileInputStream(temp));
					DocumentSource extractedDoc = StudioApplication.loadDocument(
							new StreamPDFSource(is, LabelResources.bundle.getLabel("Untitled")), getViewerPane()); //$NON-NLS-1$

					Hashtable hashtable = new Hashtable();
					hashtable.put("Calendar", new GregorianCalendar()); //$NON-NLS-1$
					hashtable.put("Filename", getViewerPane().getDocument().getPDFSource().getName()); //$NON-NLS-1$
					hashtable.put("Filepath", getViewerPane().getDocument().getPDFSource().getPath()); //$NON-NLS-1$
					hashtable.put("Author", UserInfo.getUserName()); //$NON-NLS-1$
					final String filename = operation.execute(extractedDoc, hashtable, monitor, (DocumentViewer) getViewerPane());
					
					// An empty result opens nothing. The finally block still disposes the monitor.
					if (extractedDoc.getPageCount() == 0) {
						return;
					}
					
					// Only a completed run, not a cancelled one, is cleaned, round-tripped again
					// and opened under the name chosen in the dialog.
					if (monitor.isCompleted()) {
						DocumentCleaner.clean(extractedDoc);
						File formTemp = File.createTempFile("tmp", "ext");  //$NON-NLS-1$//$NON-NLS-2$
						formTemp.deleteOnExit();
						DeflaterOutputStream formOs = new DeflaterOutputStream(
								new FileOutputStream(formTemp));
						extractedDoc.save(formOs);
						formOs.close();

						InflaterInputStream formIs = new InflaterInputStream(
								new FileInputStream(formTemp));
						final StreamPDFSource source = new StreamPDFSource(formIs, extractedName);
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								if (!TextUtil.isEmpty(filename)) {
									DialogUtil.showMessage(frame, filename);
								}
								try {
									DocumentStatus.mark((DocumentSource) getDocumentView()
											.openPdfDocument(getViewerPane(), (DocumentInput) source).getViewerPane().getDocument(), true);
								} catch (PDFException ex) {
									ex.printStackTrace();
									showError(Messages.bundle.getString("ExtractPagesToPDF"), ex); //$NON-NLS-1$
								}
							}
						});
						
						// The follow-up runs on this worker thread against the original document,
						// while opening the extracted copy is queued for the event thread.
						if (target != null) {
							target.execute(doc, hashtable, monitor, (DocumentViewer) getViewerPane());
						}
					}
				} catch (final Throwable e) {
					ErrorLog.log(e);
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							showError(Messages.bundle.getString("ExtractPagesToPDF"), e); //$NON-NLS-1$
						}
					});
				} finally {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							monitor.dispose();
						}
					});
				}
			}
		}.start();
	}

	private void showDocumentInfo() {
		DocumentSource doc = (DocumentSource) getViewerPane().getDocument();
		if (doc != null) {
			final DocumentInfoDialog docInfo = new DocumentInfoDialog();
			docInfo.showInfo(this, doc);
		}
	}

	private void rotatePages() {
		DocumentSource doc = (DocumentSource) getViewerPane().getDocument();
		// Pending edits are committed even when there is no document.
		EditSupport.finishEditing((EditablePane) getViewerPane());

		if (doc == null) {
			showNoDocumentMessage();
			return;
		}

		PageRange pages = RotatePagesDialog.showDialog(this, doc);
		if (pages != null) {
			int count = 0;
			// The start page is 1-based and the end page inclusive, so this loop visits the
			// 0-based indexes of the chosen pages. For example, start 2, end 7, step 2 gives
			// indexes 1, 3 and 5 (pages 2, 4, 6), so count is 3. This loop must stay identical to
			// the filling loop below, or the arrays end up too short or with null slots.
			for (int i = pages.startPage - 1; i < pages.endPage; i += pages.step) {
				count++;
			}
			
			DocumentPage[] selectedPages = new DocumentPage[count];
			int[] fromRotation = new int[count];
			int[] toRotation = new int[count];

			int t = 0;
			for (int i = pages.startPage - 1; i < pages.endPage; i += pages.step) {
				DocumentPage p = doc.getPageAt(i);
				selectedPages[t] = p;
				fromRotation[t] = p.getPageRotation();
				// New rotation stays within 0..359 for non-negative inputs. For example, 270 + 180
				// = 450 becomes 90.
				toRotation[t] = (p.getPageRotation() + pages.rotation) % 360;
				t++;
			}

			try {
				RotatePagesEdit edit = new RotatePagesEdit(getViewerPane(),
						selectedPages, fromRotation, toRotation);
				((EditHistory) getViewerPane().getUndoManager()).addEdit(edit);
			} catch (PDFException e) {
				showError(EditStrings.bundle.getString("RotatePage"), e); //$NON-NLS-1$
			}
		}
	}

	private void reversePages() {
		DocumentSource doc = (DocumentSource) getViewerPane().getDocument();
		if (doc == null) {
			showNoDocumentMessage();
			return;
		}

		int pageIndex = getViewerPane().getCurrentPage() - 1;
		try {
			// Each pass moves the current last page to position i, so n pages need n-1 moves. For
			// example, A B C D becomes D A B C, then D C A B, then D C B A. With zero or one page
			// nothing moves.
			for (int i = 0; i < doc.getPageCount() - 1; i++) {
				doc.movePage(doc.getPageCount() - 1, i);
			}
			
			// The page shown at 0-based index k moves to 1-based position n - k. For example, with
			// 10 pages, page 3 (k = 2) is now page 8, so the same content stays in view.
			getViewerPane().gotoPage(doc.getPageCount() - pageIndex);
		} catch (PDFException e) {
			showError(LabelResources.bundle.getLabel("ReversePages"), e); //$NON-NLS-1$
		}
	}

	public void changeDocument() {
		DocumentSource selectedDoc = (DocumentSource) getViewerPane().getDocument();
		if (selectedDoc == null) {
			showNoDocumentMessage();
			return;
		}

		if (!PermissionUtil.verifyChange(getViewerPane().getDocument(), frame, PermissionUtil
				.describeAction(LabelResources.bundle.getLabel("ChangeDocument")))) { //$NON-NLS-1$
			return;
		}

		ChangeDocumentDialog.showDialog(getViewerPane(), frame,
				getDocumentView(), null, null, null);
	}
	
	
	private void showHeaderFooterDialog() {
		DocumentSource doc = (DocumentSource) getViewerPane().getDocument();
		if (doc == null) {
			return;
		}

		// First check the document permissions
		if (!PermissionUtil.verifyModifiable(doc, frame))
			return;

		HeaderFooterDialog eui = new HeaderFooterDialog(frame, getViewerPane());
		eui.applySettings(application.getPreferences().getDialogSettings());
		eui.showDialog();
	}

	private void applyImposition(ImpositionProfile profile) {
		DocumentSource doc = (DocumentSource) getViewerPane().getDocument();
		if (doc != null) {
			DocumentSource result = null;
			// A saved profile is applied directly. Null opens the dialog, after which profiles are
			// reloaded and the menu rebuilt so newly saved profiles appear.
			if (profile != null) {
				try {
					result = profile.getImposer().apply(doc);
				} catch (PDFException e) {
					showError(e.getMessage(), e);
				}
			} else {
				ImpositionDialog imp = new ImpositionDialog(
						frame, getViewerPane());
				imp.applySettings(application.getPreferences().getDialogSettings());
				result = imp.showDialog();
				ImpositionProfiles.reload();
				getDocumentView().addMenuOption(getMainFrame().getDocumentMenu(), impositionMenuIndex,
						Messages.bundle.getString("NewImposition") + "...", "Imposition", (KeyStroke) KeyBindings.getKeyStrokes().get("Imposition"), Messages.bundle.getString("Imposition"), null, null, "ImpositionProfile", ImpositionProfiles.getProfiles()); //$NON-NLS-1$ //$NON-NLS-2$

			}
			
			// Null means nothing was produced, so no document is created.
			if (result != null) {
				getDocumentView().createNewDocument(getViewerPane(), result);
			}
		}
	}

	private void optimizeDocument2() {
		DocumentSource doc = (DocumentSource) getViewerPane().getDocument();
		if (doc != null) {
			if (!PermissionUtil.verifyModifiable(doc, frame)) {
				return;
			}
			
			OptimizeDialog optui = new OptimizeDialog(getMainFrame(), getViewerPane());
			optui.showDialog();
		}
	}

	private void replacePagesFromPdf() {
		if ((DocumentSource) getViewerPane().getDocument() == null) {
			showNoDocumentMessage();
			return;
		}

		FileFilter[] filters = FileFilters.getPdfFilters();
		String filePath = FileNameUtil.chooseFile(frame, null, false,
				FileNameUtil.OPEN_DIALOG, filters, filters[0], "pdf"); //$NON-NLS-1$
		if (filePath != null) {
			
			// PDFs are opened once only to check read permission. A load failure is printed and
			// the dialog is still shown.
			if (TextUtil.isEqualIgnoreCase(FileUtil.getExtension(filePath), "pdf")) { //$NON-NLS-1$
				try {
					DocumentSource otherDoc = StudioApplication.loadDocumentFile(filePath, getViewerPane());
					
					if (!PermissionUtil.verifyReadable(otherDoc, frame)) {
						return;
					}
				} catch (PDFException ex) {
					ex.printStackTrace();
				}
			}
			
			ReplacePagesDialog replaceUI = new ReplacePagesDialog(this, filePath);
			final DocumentOperation source = replaceUI.getOperation();
			
			if (source == null) {
				return;
			}
			
			final int savePageIndex = getViewerPane().getCurrentPage();
			
			new Thread() {
				public void run() {
					applyStamp(source,
							ProgressMonitor.createCancelable(frame,
									Messages.bundle.getString("ReplacePagesFromPDF"), true)); //$NON-NLS-1$
				}
			}.start();
			
			// This runs right after the thread starts, without waiting for applyStamp to finish.
			if (replaceUI.keepsPage(savePageIndex)) {
				getViewerPane().gotoPage(savePageIndex);
			}
		}
	}
	
	private void splitDocument3() {
		if (getViewerPane().getDocument() == null) {
			showNoDocumentMessage();
			return;
		}
		new SplitDialog(this, (DocumentSource)getViewerPane().getDocument()).showDialog();
	}
	
	@Override
	public StudioSettings getViewerSettings() {
		return getDocumentView().getStudioSettings();
	}

	@Override
	protected PageTabs openDocumentFile(File f, DocumentWindow extraWindowFile) throws PDFException {
		
		String ext = FileUtil.getFileExtension(f);
		// Lowercasing lets "PDF" match. A file with no extension goes to the generic handler.
		if (ext != null) {
			ext = ext.toLowerCase();
		}
		
		if ("pdf".equals(ext)) { //$NON-NLS-1$
			return getDocumentView().openPdfDocument(extraWindowFile, new FilePDFSource(f));
		} else { // Let the document view load the file with the preferred document handler.
			return getDocumentView().openFile(extraWindowFile, f.getAbsolutePath());
		}
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent ev) {
		if (ev.getPropertyName().equals("ToolSizeProperty")) { //$NON-NLS-1$
			// The new value must be an Integer; every other property goes to the superclass.
			getViewerSettings().setToolSize((Integer)ev.getNewValue());
		} else {
			super.propertyChange(ev);
		}
	}
	
	private boolean hasDocument(){
		if ((DocumentSource) getViewerPane().getDocument() == null) {
			showNoDocumentMessage();
			return false;
		}
		return true;
	}
	
	private void selectActiveViewMode() {
		// Clicking the button for the selected mode item keeps the buttons in step with the menu.
		if (getViewerPane().getModeMenu().getModeItems().getDefaultModeItem().isSelected()) {
			getViewerPane().getModeButtons().getDefaultModeButton().doClick();
		} else if (getViewerPane().getModeMenu().getModeItems().getAlternateModeItem().isSelected()) {
			getViewerPane().getModeButtons().getAlternateModeButton().doClick();
		} else if (getViewerPane().getModeMenu().getModeItems().getNavigatorModeItem().isSelected()) {
			getViewerPane().getNavigator().getModeButton().doClick();
		}
	}
	
	
	@Override
	public void mousePressed(MouseEvent e) {
		// The app button is checked first. Otherwise the popup depends on whether form editing is
		// active, and there is none in form mode without an editor.
		if (e.getSource() == frame.getAppButton()) {
			application.showAppMenu(frame);
		} else if (e.isPopupTrigger() && !FormEditState.isActive(getViewerPane())) {
			frame.getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
		} else if (e.isPopupTrigger() && FormEditState.isActive(getViewerPane()) && formEditor != null) {
			formEditor.getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
		}
	}
}
