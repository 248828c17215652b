package com.solvalio.pdfStudio.gui;

import com.solvalio.common.events.ActionHandler;
import com.solvalio.document.DocumentUtils;
import com.solvalio.document.OcrUtils;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.PdfPage;
import com.solvalio.document.graphics.ImageImporter;
import com.solvalio.history.commands.CompositeCommand;
import com.solvalio.logging.Logger;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.commands.AnnotationDeleteCommand;
import com.solvalio.notes.editor.UndoManager;
import com.solvalio.notes.editor.resources.Messages;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.IJavaScriptEnabler;
import com.solvalio.pdf.JavaScriptEnabler;
import com.solvalio.pdf.JavaScriptSettings;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.dialogs.AnnotationStrings;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.FileNameUtils;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.NameUtils;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.PermissionChecks;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdf.markup.links.LinkAnnotation;
import com.solvalio.pdf.view.PageNavigator;
import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.pdf.source.StreamSource;
import com.solvalio.pdf.ui.CheckBoxOption;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdfStudio.modify.DocumentChanger;
import com.solvalio.pdfStudio.optimize.OptimizerProfiles;
import com.solvalio.pdfStudio.scan.DriverProfile;
import com.solvalio.pdfStudio.scan.ScanController;
import com.solvalio.pdfStudio.scan.ScanController2;
import com.solvalio.pdfStudio.scan.ScanProfile;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.DocumentImporter;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.ScannerSupport;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Vector;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

// Document actions such as sanitize, append, scan, merge, split and optimize.
public class DocumentActions extends DocumentTabController implements PageNavigator, ActionHandler {
	
	// Batch actions
	public static final String batchPdfxAction = "BatchPDFX";
	public static final String batchFlattenFieldsAction = "BatchFlattenFields"; 
	public static final String ROTATE_PAGES = "RotatePages";
	public static final String resizePageAction = "ResizePage";
	public static final String scanWiaIcaAction = "ScanWIAICA";
	public static final String CONTENT_ADD_POLYLINE = "ContentAddPolyline"; //$NON-NLS-1$
	public static final String CONTENT_EDIT_8 = "ContentEdit8"; //$NON-NLS-1$

	/**
	 * These indexes are static, so all instances share them.
	 */
	protected static int lastToolIndex = 0, currentModeIndex = 0;
	public static final String showActionSequenceAction = "showactionsequence";
	
	/**
	 * Returns false only when the document must be saved first or the user cancels the
	 * confirmation. It returns true in every other case, including when there is no document, a
	 * permission check fails, the save dialog is cancelled or the copy fails.
	 */
	public static boolean sanitize(DocumentActions settingsStore){
		PdfDocumentReader reader = (PdfDocumentReader) settingsStore.getDocument().getReader();
		if (reader == null) {
			settingsStore.onNoDocument();
			return true;
		}

		DocumentSource source = reader.getPDFSource();
		// Modifying are only permitted for saved, unprotected documents
		if (reader.isProtected() || source instanceof StreamSource) {
			MessageDialog.showWarning(settingsStore.getDocument(), LabelBundle.lookup.get("SaveBeforeSanitize")); //$NON-NLS-1$
			return false;
		}

		try {
			PermissionChecks.checkModify(reader);
			PermissionChecks.checkExtract(reader);
			PermissionChecks.checkAssemble(reader);
			PermissionChecks.checkAnnotate(reader);
		} catch (PDFPermissionException e2) {
			settingsStore.reportError(null, e2);
			return true;
		}

		if (settingsStore.getDocumentOptions().isShowSanitizeWarning()) {
			CheckBoxOption option = new CheckBoxOption(settingsStore.sanitizeSummary());
			int result = MessageDialog.showConfirmComponentDialog(settingsStore.getDocument(), option, 2, 0, LabelBundle.lookup.get("Sanitize"), 3); //$NON-NLS-1$
			// The "show again" choice is stored even when the user cancels.
			settingsStore.getDocumentOptions().setShowSanitizeWarning(option.isChecked());
			if (result != 0) return false;
		}

		// The suggested file name is the source path with "_sanitized" added.
		File file = FileDialogUtils.chooseSaveFile(settingsStore.ribbonFrame, NameUtils.withSuffix(source.getPath(), "_sanitized"), true,
				FileDialogUtils.SAVE_MODE, FileNameUtils.getPdfFilters(), FileNameUtils.getPdfFilters()[0], "pdf"); //$NON-NLS-1$
		if (file != null) {
			try {
				UsageStats.sanitizeCount++;
				PdfDocumentReader sanitized = settingsStore.buildSanitizedCopy(source);
				sanitized.setSourcePath(file.getAbsolutePath());
				settingsStore.getDocument().openFile(file.getAbsolutePath());
			} catch (Throwable t) {
				settingsStore.reportError(LabelBundle.lookup.get("Sanitize"), t); //$NON-NLS-1$
				Logger.log(t);
			}
		}
		
		return true;
	}
	
	/**
	 * Builds a new document from page images of the source and strips document info, XMP metadata
	 * and unused objects. The source itself is not modified.
	 */
	private PdfDocumentReader buildSanitizedCopy(DocumentSource source) throws Exception {
		ProgressDialog progressDialog = ProgressDialog.create(ribbonFrame, LabelBundle.lookup.get("Sanitize")); //$NON-NLS-1$
		progressDialog.getDialog().setVisible(false);
		// Show the progress
		progressDialog.setVisible(true);

		FileOutputStream out = null;
		FileInputStream in = null;
		File tmpDir = null;
		
		PdfDocumentReader doc = StudioApp.openDocument(source, null);
		OcrUtils.prepare(doc);
		
		// Create a blank document
		PdfDocumentReader newDoc = StudioApp.createEmptyDocument();
		
		try {
			// Create our temp directory
			tmpDir = Platform.getTempDirectory();
			
			int pageCount = doc.getPageCount();
			// The loop also stops when the progress dialog is no longer running, and the partly
			// built document is still returned. With zero pages the loop never runs, so the
			// percentage never divides by zero.
			for (int i = 0; i < pageCount && progressDialog.isRunning(); ++i) {
				// Update the progress dialog
				progressDialog.update((i+1) * 100 / pageCount, AnnotationStrings.get("Page") + " " + (i+1) + "  (" + (i+1) + " " + AnnotationStrings.get("of") + " " + pageCount + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				
				// Create our temp file
				File tmpFile = File.createTempFile("tmp_" + ColorUtil.getBaseName(doc.getPDFSource().getPath()), null, tmpDir);
				
				PdfPage page = doc.getPage(i);
				// Render each page as an image at 150 dpi
				out = new FileOutputStream(tmpFile);
				// Each page is rendered to an image at 150 dpi and imported at the same 150 dpi,
				// so the new page keeps the original page size but holds only a picture of it;
				// text, annotations, fields and other objects are not carried over.
				page.renderToStream(out, 150);

				out.flush();
				out.close();
				
				in = new FileInputStream(tmpFile);
				ImageImporter.importImage(newDoc, in, 150, 4);
				in.close();
			}
			
			DocumentUtils.prepareForSave(newDoc);
					
			// Clear the file's date
			newDoc.getDocumentInfo().setCreationDate(null);
			
			// Remove the metadata from the catalog if it is a content stream
			PdfObject metadata = DocumentUtils.getCatalog(newDoc).getNamedObject("Metadata");
			// The catalog's Metadata object is read before the XMP metadata is cleared, so the old
			// stream can still be released from its owner afterwards; swapping these two steps
			// would lose that reference.
			newDoc.getDocumentInfo().setXMPMetadata(null);
			if (metadata instanceof PdfContentStream) ((PdfContentStream) metadata).getOwner().release((PdfContentStream) metadata);

			// Compact the new document
			DocumentUtils.compact(newDoc, false);

		} finally {
			// Close the progress dialog
			progressDialog.dispose();
			
			// Close the streams
			try {
				// These closes handle a failure mid-page, which would leave the last stream open.
				// Closing a stream that the loop already closed does nothing.
				if (out != null) out.close();
			} catch (IOException e) {
				Logger.log(e);
			}
			
			try {
				if (in != null) in.close();
			} catch (IOException e) {
				Logger.log(e);
			}
			
			// Clean up the temp files
			if (tmpDir != null) {
				// Every file listed in tmpDir is deleted, not only the page images, and then the
				// directory itself. listFiles returns null if tmpDir is not a directory or cannot
				// be read, and failed deletes are ignored.
				File[] tmpFiles = tmpDir.listFiles();
				if (tmpFiles != null) {
					for (File file : tmpFiles) file.delete();
				}
				
				tmpDir.delete();
			}
		}
		
		return newDoc;
	}
	
	/**
	 * The order of the bullets here is the order the items appear in the confirmation dialog.
	 */
	private String sanitizeSummary() {
		String bullet = "\u2022   "; //$NON-NLS-1$
		StringBuilder text = new StringBuilder();
		text.append(LabelBundle.lookup.get("SanitizeRemoval")); //$NON-NLS-1$
		text.append(":\n\n"); //$NON-NLS-1$
		
		// Metadata
		text.append(bullet);
		text.append(AnnotationStrings.get("Metadata")); //$NON-NLS-1$
		text.append("\n"); //$NON-NLS-1$
		
		// Document info
		text.append(bullet);
		text.append(AnnotationStrings.get("DocumentInfo")); //$NON-NLS-1$
		text.append("\n"); //$NON-NLS-1$
		
		// Attachments
		text.append(bullet);
		text.append(AnnotationStrings.get("Attachments")); //$NON-NLS-1$
		text.append("\n"); //$NON-NLS-1$
		
		// JavaScript actions
		text.append(bullet);
		text.append(AnnotationStrings.get("JavaScriptActions")); //$NON-NLS-1$
		text.append("\n"); //$NON-NLS-1$
		
		// Links
		text.append(bullet);
		text.append(AnnotationStrings.get("Links")); //$NON-NLS-1$
		text.append("\n"); //$NON-NLS-1$

		// Forms
		text.append(bullet);
		text.append(AnnotationStrings.get("FormFields")); //$NON-NLS-1$
		text.append("\n"); //$NON-NLS-1$

		// Comments
		text.append(bullet);
		text.append(AnnotationStrings.get("Comments")); //$NON-NLS-1$
		text.append("\n"); //$NON-NLS-1$

		text.append(bullet);
		text.append(LabelBundle.lookup.get("UnusedResources")); //$NON-NLS-1$
		text.append("\n"); //$NON-NLS-1$

		text.append(bullet);
		text.append(LabelBundle.lookup.get("UnreferencedData")); //$NON-NLS-1$
		text.append("\n"); //$NON-NLS-1$

		text.append(bullet);
		text.append(LabelBundle.lookup.get("HiddenLayers")); //$NON-NLS-1$
		text.append("\n"); //$NON-NLS-1$

		text.append(bullet);
		text.append(LabelBundle.lookup.get("HiddenData")); //$NON-NLS-1$
		text.append("\n"); //$NON-NLS-1$

		text.append(bullet);
		text.append(LabelBundle.lookup.get("OverlappingObjects")); //$NON-NLS-1$
		text.append("\n"); //$NON-NLS-1$

		text.append(bullet);
		text.append(LabelBundle.lookup.get("EmbeddedSearchIndexes")); //$NON-NLS-1$
		text.append("\n"); //$NON-NLS-1$
		
		return text.toString();
	}

	protected void openInspector() {
		if(getDocument().getReader() == null) {
			onNoDocument();
		} else {
			if (toolbarController != null) {
				if(getDocument().getReader() != null)
			toolbarController.deactivate();
			}
			
			PurviewLabelController plc = new PurviewLabelController(getAppSettings(), (PdfDocumentReader) getDocument().getReader());
			plc.showLabels();
		}
	}

	@Override
	protected void showDocumentProperties(String bookmarkPropertyAction) {
		if(getDocument().getReader() == null) {
			onNoDocument();
		} else {
			if(toolbarController != null) {
				if(getDocument().getReader() != null)	
				toolbarController.deactivate();							
			}
			
			ActionDialog actionDialog = new ActionDialog(this, (PdfDocumentReader) getDocument().getReader());
			actionDialog.display(bookmarkPropertyAction);
		}
	}

	private void appendDocument() {
		PdfDocumentReader reader = (PdfDocumentReader) getDocument().getReader();
		if (reader == null) {
			onNoDocument();
			return;
		}

		String path;
		// With one open document the user browses for any importable file. With more than one, the
		// chooser can also pick one of the other open tabs.
		if (getSettingsStore().getOpenDocuments().size() == 1) {
			// Only one document is open. Allow the user to browse for a file.
			FileFilter[] appImportFilters = DocumentImporter.getAllFilters();
			path = FileDialogUtils.chooseOpenFile(ribbonFrame, null, false, FileDialogUtils.OPEN_MODE, appImportFilters, appImportFilters[0], "pdf"); //$NON-NLS-1$
		} else {
			// More than one document open. Allow the user to select a file from the open tabs (or browse).
			path = new FileNameChooser(this).choose();
		}

		final NotesViewer document = getDocument();
		// path is assigned exactly once in the branches above, which keeps it effectively final.
		// The thread below captures it, so assigning it again would stop this from compiling.
		if (path != null) {
			final PdfDocumentReader target = reader;
			new Thread() {
				@Override
				public void run() {
					PdfDocumentReader source = null;

					// Disable JavaScript while loading and appending pages.
					IJavaScriptEnabler jsEnabler = JavaScriptSettings.getJSEnabler();
					// The JavaScript enabler is global, so JavaScript is off for every document
					// while the file loads. It is restored in the finally block before pages are
					// appended, which means the append itself runs with the previous enabler.
					JavaScriptSettings.setJSEnabler(new JavaScriptEnabler(false));
					
						try {
							boolean isPdf = ColorUtil.isExtension(FileNameUtils.getExtension(path), "pdf"); //$NON-NLS-1$
							if (isPdf) {
								// Open our source document
								source = StudioApp.openDocumentFromPath(path, document);
							} else {
								source = DocumentImporter.open(new File(path), application);
							}
						} catch (final Throwable t) {
							Logger.log(t);
							// This code runs on a worker thread, so the error dialog is posted to
							// the event dispatch thread.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									reportError(LabelBundle.lookup.get("AppendDocument"), t); //$NON-NLS-1$
								}
							});
							return;
						} finally {
							JavaScriptSettings.setJSEnabler(jsEnabler);
						}						

					final ProgressDialog progress = ProgressDialog.create(ribbonFrame, LabelBundle.lookup.get("AppendDocument")); //$NON-NLS-1$
					progress.getDialog().setVisible(false);
					progress.update(0, source.getPDFSource().getPath());
					progress.setVisible(true);
									
					final int oldPages = target.getPageCount();
					final int newPages = source.getPageCount();
					
					IDocumentListener listener = new IDocumentListener() {
						public void documentChanged(DocumentEvent event) {
							// Only events of type 3 move the progress bar; all other document
							// events are ignored.
							if(event.getEventType() != 3)
								return;

							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									// This is the 1-based position among the appended pages. For
									// example, with 10 existing pages and 4 being added, page
									// index 11 gives 2, which is 50%.
									int progressPercent = event.getPageIndex() - oldPages + 1;
									progress.update(progressPercent * 100 / newPages,
												AnnotationStrings.get("Page") + " " + progressPercent + " " + AnnotationStrings.get("of") + " " + newPages); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
								}
							});
						}
					};

					try {
						target.addDocumentListener(listener);
						DocumentUtils.appendPages(target, source, getDocumentOptions().isRenameFields());
					} catch (final Throwable e) {
						Logger.log(e);
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								reportError(LabelBundle.lookup.get("AppendDocument"), e); //$NON-NLS-1$
							}
						});
					} finally {
						// The listener is removed even when appending fails, so later changes to
						// the target do not update a disposed dialog.
						target.removeDocumentListener(listener);
						progress.dispose();
					}
				}
			}.start();
		}
	}

	private void editBookmarks() {
		PdfDocumentReader reader = (PdfDocumentReader) getDocument().getReader();
		if (reader == null) {
			onNoDocument();
			return;
		}

		if (!PermissionChecks.confirmPermission(getDocument().getReader(), ribbonFrame, Messages.get("Nopermissiontomodifybookmarks"))) return; //$NON-NLS-1$

		CreateBookmarkAction cba = new CreateBookmarkAction();
		cba.showDialog(getAppSettings());
	}

	private void saveDocumentAs() throws PDFException {
		PdfDocumentReader docToSave = (PdfDocumentReader) getDocument().getReader();
 
		new ReplacePagesDialog2(getDocument()).show(this, docToSave,Integer.toString(getDocument().getCurrentPageIndex()), getDocumentOptions());
	}

	private void createNewDocument() {
		if(getDocumentOptions().isNewDocSizeDialog()){
			ReplacePagesDialog2 replacePages = new ReplacePagesDialog2(getDocument(), LabelBundle.lookup.get("NewDocument")); //$NON-NLS-1$
			boolean ok = replacePages.show(this, null , Integer.toString(getDocument().getCurrentPageIndex()),getDocumentOptions());
			PdfDocumentReader newDoc = replacePages.getResult();
			if (ok && newDoc != null) {
				UsageStats.newDocumentCount++;
				getSettingsStore().newDocument(getDocument(), newDoc);
			}
		} else {
			// Open a new empty document
			UsageStats.newDocumentCount++;
			getSettingsStore().newDocument(getDocument(), null);
		}
	}


	private void removeAllLinks() {
		PdfDocumentReader reader = (PdfDocumentReader) getDocument().getReader();
		// Unlike the other actions, a missing document returns here without showing the
		// no-document message.
		if (reader == null) return;

		try {
			// Locate all Link annotations
			Vector[] toDelete = new Vector[reader.getPageCount()];
			int linkCount = 0;
			for (int pn = 0; pn < reader.getPageCount(); ++pn) {
				Vector annotations = reader.getPage(pn).getAnnotations();
				Vector pageLinks = null;

				if (annotations != null) {
					for (int i = 0; i < annotations.size(); ++i) {
						if (annotations.get(i) instanceof LinkAnnotation) {
							if (pageLinks == null) pageLinks = new Vector<>();
							pageLinks.add((LinkAnnotation) annotations.get(i));
							++linkCount;
						}
					}
				}

				toDelete[pn] = pageLinks;
			}

			if (linkCount == 0) {
				MessageDialog.showMessage(ribbonFrame, LabelBundle.lookup.get("NoLinksFound")); //$NON-NLS-1$
				return;
			}

			String question = LabelBundle.lookup.get("Confirmdelete") + " " + linkCount + " " + AnnotationStrings.get("Links"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (MessageDialog.showConfirm(ribbonFrame, question, 0) == 0) {
				++UsageStats.linkRemovalCount;
				Vector undoCommands = new Vector<>();
				for (int pn = 0; pn < toDelete.length; ++pn) {
					Vector links = toDelete[pn];
					if (links == null) continue;

					// Each page with links gets one delete command. They are pushed as a single
					// composite so that one undo restores every removed link.
					AnnotationDeleteCommand command = new AnnotationDeleteCommand(links, getDocument(), pn);
					// The singular or plural label depends on the number of links on this page,
					// not on the overall total.
					if (links.size() == 1) {
						command.setDescription(MessageFormat.format(Messages.get("DeleteAnnotation"), AnnotationStrings.get("Link")));//$NON-NLS-1$//$NON-NLS-2$
					} else {
						command.setDescription(MessageFormat.format(Messages.get("DeleteAnnotation"), AnnotationStrings.get("Links"))); //$NON-NLS-1$//$NON-NLS-2$
					}
					undoCommands.add(command);
				}

				if (undoCommands.size() > 0) {
					CompositeCommand command = new CompositeCommand(undoCommands);
					((UndoManager) getDocument().getUndoManager()).push(command);
				}
			}
		} catch (PDFException e) {
			reportError(LabelBundle.lookup.get("RemoveAllLinks"), e); //$NON-NLS-1$
		}
	}

	private void scanFromDevice(String cmd, ProfileItem item) {
		performScan(cmd, item, null);
	}

	private void performScan(String cmd, ProfileItem item, String filePath) {
		if (getDocumentOptions().isNativeUnix()) {
			MessageDialog.showWarning(ribbonFrame, LabelBundle.lookup.get("NativeUnixWarning")); //$NON-NLS-1$
			return;
		}

		List devices = ScannerSupport.listDevices();
		// If the saved scanner is not among the detected devices, the first device is used and
		// saved as the new option. If no devices are detected, the scan stops with a warning.
		if(!devices.contains(cmd)){
			if (devices.size() > 0){
				cmd = (String) devices.get(0);
				getSettingsStore().settings().setScanOption(cmd);
			}else {
				MessageDialog.showWarning(ribbonFrame, LabelBundle.lookup.get("NoScannersFound")); //$NON-NLS-1$
				return;
			}
		}

		// Branch order matters: a ScanProfile or a WIA/ICA driver takes precedence over a
		// DriverProfile, and TWAIN/SANE is used only when neither applies. Any other command does
		// nothing.
		if(item instanceof ScanProfile || ColorUtil.matchesDriver(cmd, "ScanWIAICA")) { //$NON-NLS-1$
			try {
				final ScanController scan = new ScanController(getSettingsStore(), getAppSettings());
				scan.setProfile((ScanProfile) item);
				scan.setOutputFile(filePath);
				scan.startScan();
			} catch (final Throwable t) {
				Logger.log(t);
				reportError(LabelBundle.lookup.get("FromScan"), t); //$NON-NLS-1$
			}
		} else if(item instanceof DriverProfile){
			try {
				((DriverProfile) item).runScan(getSettingsStore(), getAppSettings());
			} catch (Throwable t) {
				Logger.log(t);
				reportError(t.getMessage(), t);
			}
		} else if(ColorUtil.matchesDriver(cmd, "ScanTwain") || ColorUtil.matchesDriver(cmd, "ScanSaneDaemon") || ColorUtil.matchesDriver(cmd, "ScanSaneJNI")){ //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// TWAIN and SANE scans run off the event dispatch thread so the UI stays responsive
			// while the device works.
			new Thread(new Runnable() {
				public void run() {
					scanWithTwain();
				}
			}).start();;
		}
	}
	
	private void scanWithTwain() {
		final PdfDocumentReader doc = (PdfDocumentReader) getDocument().getReader();
		
		try {
			final ScanController2 sc = new ScanController2(getSettingsStore(), getAppSettings());
			final PdfDocumentReader scanDoc = sc.scan();
			
			if(scanDoc != null) {
				// If the scan returns the current reader, the pages went into the open document.
				// Any other reader is opened as a new document.
				if(doc != scanDoc) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							getSettingsStore().newDocument(getDocument(), scanDoc);
						}								
					});
				} else {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							getDocument().setScanResult(sc.getPagesPerDocument());
						}
					});
				}
			}
		} catch (UnsatisfiedLinkError e) {
			AppLog.logError(e, (doc == null || doc.getPDFSource() == null) ? null : doc.getPDFSource().getPath());
			MessageDialog.showErrorWithException(ribbonFrame, LabelBundle.lookup.get("FromScan"), "MissingTWAINlibrary", e);
		} catch (final Throwable t) {
			AppLog.logError(t, (doc == null || doc.getPDFSource() == null) ? null : doc.getPDFSource().getPath());
			reportError(LabelBundle.lookup.get("FromScan"), t); //$NON-NLS-1$
		}
	}

	public void changeDocument(){
		if (getDocument().getReader() == null) {
			onNoDocument();
			// The tool state is restored on every early exit, so the previously active tool is not
			// left half-switched.
			restoreToolState();
			return;
		}

		if (!PermissionChecks.confirmPermission(getDocument().getReader(), ribbonFrame, PermissionChecks.formatMessage(AnnotationStrings.get("ChangeDocument")))){ //$NON-NLS-1$
			restoreToolState();
			return;
		}
		
		// Any stamp edit in progress is finished before the document changer takes over the page
		// view.
		finishStampEdit();

		DocumentChanger changer = new DocumentChanger(getSettingsStore());
		changer.run(getDocument(), (PageView)getDocument().getRootPane().getGlassPane());
	}

	
	private void mergeDocuments(boolean addSource, String action){
		createMergeDialog(addSource, action, null);
	}

	private void createMergeDialog(boolean addSource, String action, Vector<PdfDocumentReader> documents) {
		// The plain merge label is shown with the Create PDF prefix, and any batch action name is
		// replaced with the batch merge title.
		if (action.equals(LabelBundle.lookup.get("FromMerge"))) //$NON-NLS-1$
			action = LabelBundle.lookup.get("CreatePDF") + " - " + LabelBundle.lookup.get("FromMerge"); //$NON-NLS-1$ //$NON-NLS-2$
		if (ColorUtil.isBatchName(action))
			action = LabelBundle.lookup.get("BatchMerge"); //$NON-NLS-1$

		MergeDialog mergeDialog = new MergeDialog(addSource,action, documents);
		mergeDialog.showDialog(this);
	}

	private void batchMerge() {
		if(getDocument().getReader() == null) {
			onNoDocument();
			return;
		} 

		MergeDialog mergeDialog = new MergeDialog(false, LabelBundle.lookup.get("BatchMerge"), null); //$NON-NLS-1$
		mergeDialog.setMode("ResultAppend"); //$NON-NLS-1$
		mergeDialog.showDialog(this);
	}


	private void batchCreate() {
		FlattenDialog2 flattenDialog = new FlattenDialog2();
		flattenDialog.showDialog(this);
	}

	private void batchIdentify() {
		IdentifyDialog identifyDialog = new IdentifyDialog();
		identifyDialog.showDialog(this);
	}

	private void batchAdd() {
		AddDialog addDialog = new AddDialog();
		addDialog.showDialog(this);
	}

	private void splitDocument() {
		SplitOutputDialog sOutput = new SplitOutputDialog();
		sOutput.showDialog(this);
		// The split menu entries are rebuilt from the current split presets after the dialog.
		getSettingsStore().addMenuItems(getAppSettings().getRearrangePagesMenu(), lastToolIndex, LabelBundle.lookup.get("SplitDocument"), "SplitDocument", null, LabelBundle.lookup.get("SplitDocument"), null, null, "CustomSplit", getDocumentOptions().getSplitPresets()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}


	private void optimizeDocument() {
		OptimizeDialog oDialog = new OptimizeDialog();
		oDialog.showDialog(this);
		// Profiles are reloaded after the dialog so the menu built below lists the current set,
		// including any changed in the dialog.
		OptimizerProfiles.load();
		getSettingsStore().addMenuItems(getAppSettings().getDocumentMenu(), currentModeIndex, AnnotationStrings.get("Optimize") + "...", "OptimizeCreate", (KeyStroke) MenuShortcuts.getAllShortcuts().get("OptimizeCreate"), LabelBundle.lookup.get("Optimizer"), null, null, "CustomOptimize", OptimizerProfiles.getProfiles());         //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$//$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$   //$NON-NLS-10$
	}

	
}
