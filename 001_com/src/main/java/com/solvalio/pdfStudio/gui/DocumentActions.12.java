package com.solvalio.pdfStudio.gui;
import com.pdftron.pdf.Convert;
import com.pdftron.pdf.PDFDoc;
import com.solvalio.conversion.pdfa.PdfaConverter;
import com.solvalio.document.PageEditor;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.eb.graphics.PageResources;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.logging.ErrorReporter;
import com.solvalio.ocr.OCRException;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.ComponentUtils;
import com.solvalio.pdf.dialogs.ExtensionFileFilter;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.FileNameUtils;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.common.PermissionChecks;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.common.ProgressDialog;
import com.solvalio.pdf.view.PageNavigator;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.pdf.source.DocumentSource2;
import com.solvalio.pdf.source.UnsavedDocumentSource;
import com.solvalio.pdfStudio.conversion.ConversionTask;
import com.solvalio.pdfStudio.action.settings.ExportSettings;
import com.solvalio.pdfStudio.gui.dynamic.PopupMenuBuilder;
import com.solvalio.pdfStudio.optimize.OptimizeSettings;
import com.solvalio.pdfStudio.optimize.OptimizerProfiles;
import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdfStudio.options.ConversionOptions;
import com.solvalio.pdfStudio.scan.ScanProfileList;
import com.solvalio.pdfStudio.scan.ScanProfileStore;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.DocumentImporter;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.ScannerSupport;
import com.solvalio.pdfStudio.util.SoundPlayer;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;
import com.solvalio.scanning.events.OutputPreview;
import com.solvalio.scanning.events.ScanListener;
import com.solvalio.security.handlers.PasswordSecurity;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public class DocumentActions extends DocumentTabController implements PageNavigator, ScanListener {

	public static final String batchPdfxAction = "BatchPDFX";
	public static final String BATCH_ROTATE_PAGES = "BatchRotatePages";
	public static final String batchFlattenFieldsAction = "BatchFlattenFields";
	public static final String detectFormFieldsAction = "DetectFormFields";
	public static final String resizePageAction = "ResizePage";
	public static final String scanWiaIcaAction = "ScanWIAICA";
	public static final String CONTENT_ADD_POLYLINE = "ContentAddPolyline";
	public static final String CONTENT_EDIT = "ContentEdit";
	protected static int activeViewIndex;
	public static final String showActionSequenceAction = "showactionsequence";
	/**
	 * Document held back during a scan. onClose adds it as a tab, and onFrameReady drops it.
	 */
	private PdfDocumentReader pendingDocument = null;


	/**
	 * Labels are resolved once, when the enum class is initialised.
	 */
	enum ConvertTarget {
		
		WORD(LabelBundle.lookup.getString("ConvertToDocX")),
		EXCEL(LabelBundle.lookup.getString("ConvertToExcel")),
		POWERPOINT(LabelBundle.lookup.getString("ConvertToPowerPoint"));
		
		private String label;
		
		ConvertTarget(String label) {
			this.label = label;
		}
		
		public String getLabel() {
			return label;
		}
	}

	
	/**
	 * Opens an export dialog and converts to the selected type
	 * 
	 * @param aCaller the actions whose current document is converted
	 * @param aExportFormat the format preselected in the export dialog
	 */
	private void convertToFormat(DocumentActions aCaller, final String aExportFormat) {
		try {			
			final PdfDocumentReader currentDoc = (PdfDocumentReader) aCaller.getDocument().getActiveDocument();
			if (currentDoc != null) {
				DocumentSource src = currentDoc.getPDFSource();
				// Conversion needs the saved state of the file, so a modified or never-saved
				// document is refused with a warning.
				if (currentDoc.isModified() || src instanceof UnsavedDocumentSource) {
					MessageDialog.showWarning(aCaller.getDocument(), LabelBundle.lookup.getString("SaveBeforeConverting"));
					return;
				}

				final ImageExportDialog2 exportDialog = new ImageExportDialog2(currentDoc);
				int[] pageIndexes = aCaller.getDocument().getThumbnailPane().getThumbnailList().getSelectedIndices();
				final ExportSettings exportSettings = aCaller.getPresetManager().getStampSettings(); 
				exportSettings.setImageFormat(aExportFormat);
				
				exportDialog.showDialogWithOptions(aCaller.getStudioFrame(), 
						FileDialogUtils.getFileName(currentDoc.getFile(), false), 
						aCaller.getPresetManager(), exportSettings, 
						false, pageIndexes, 
						false);
				
				// Stop unless the dialog was approved.
				if (exportDialog.getResult() != 1) {
					return;
				}

				if (((DocumentFrame) aCaller.getDocument()).checkFeatureLicense()) {
					// SVG output, or an HTML option set to SVG, goes through ConversionTask. Every
					// other format is converted to HTML on a worker thread behind an indeterminate
					// progress dialog.
					if (!ColorUtil.isEqual("SVG", aExportFormat) && !ColorUtil.isEqual(exportSettings.getHtmlConvertOption(), "HTMLToSVG")) {
						final ProgressDialog progressDialog = ProgressDialog.create(aCaller.getStudioFrame(), LabelBundle.lookup.getString("ConvertTo") + " - HTML", true);
						progressDialog.setIndeterminate(true);

						final Thread worker = new Thread(() -> {
							try {
								// All page removal works on a temporary copy, so the open document
								// keeps its pages. The copy is deleted when the JVM exits.
								File tmp = File.createTempFile("tmp", ".pdf");
								tmp.deleteOnExit();
								OutputStream os = new FileOutputStream(tmp);
								currentDoc.writeTo(os);
								os.close();

								// With security enabled, the temporary copy is saved again with
								// encryption before any pages are removed.
								if (StudioApp.isSecurityEnabled()) {
									saveWithEncryption(tmp, currentDoc);
								}

								PageEditor.commitChanges(currentDoc, false);

								boolean isPagesToRemove = false;
								
								TreeSet<Integer> allPages = new TreeSet<>();
								Set pagesToUse = exportDialog.getSelectedPages();
								// The HTML conversion further down runs only inside
								// isPagesToRemove, so it happens only when the dialog returns at
								// least one selected page.
								if (pagesToUse.size() > 0) {
									isPagesToRemove = true;
									for (int x = 1; x <= currentDoc.getPageCount(); x++) {
										if (!pagesToUse.contains(x)) {
											allPages.add(x);
										}
									}
								}

								if (isPagesToRemove) {
									// When every page is selected nothing is deleted, and the
									// temporary copy is converted as written.
									if (allPages.size() > 0) {
										// The copy is reopened, trimmed and then saved back over
										// the same temporary path that the converter reads.
										PdfDocumentReader tmpDoc = new PdfDocumentReader(new DocumentSource2(tmp), aCaller.getDocument());
										int index = 0;
										int pagesRemoved = allPages.size();
										try {
											boolean isDocChanged = false;
											for (int pageE : allPages) {
												// allPages is ascending and each deletion shifts
												// later pages down by one, so the 1-based page
												// number is made 0-based and reduced by the count
												// already deleted. Example: 5 pages with {2,4}
												// selected gives {1,3,5}, deleted at indexes 0, 1
												// and 2.
												isDocChanged |= PageEditor.deletePage(tmpDoc, pageE - 1 - index, true, true, true);
												index++;
												if (index >= pagesRemoved)
													break;
											}

											// Resources are recounted only when at least one
											// deletion reported a change.
											if (isDocChanged)
												PageResources.countDocumentResources(tmpDoc);

											tmpDoc.saveToFile(tmp.getAbsolutePath());
										} catch (PDFException e) {
											MessageDialog.showErrorWithException(ribbonFrame, "Convert to HTML", e.getMessage(), e);
											return;
										}
									}

									boolean isReflow = ColorUtil.isEqual(exportSettings.getHtmlConvertOption(), "HTMLFullReflow");
									boolean isDocEncrypted = currentDoc.isEncrypted();
									if (isReflow) {
										Convert.HTMLOutputOptions htmlOptions = new Convert.HTMLOutputOptions();
										htmlOptions.setContentReflowSetting(2);
										htmlOptions.setEmbedImages(true);
										if (isDocEncrypted) {
											htmlOptions.setPDFPassword(PasswordSecurity.forDocument(currentDoc).getCredentials().getOpenPassword());
										}
										UsageStats.htmlReflowCount++;
										// Reflow output gets ".html" appended to the pattern,
										// while the other HTML paths pass the pattern without an
										// extension.
										Convert.toHtml(tmp.getAbsolutePath(), exportSettings.getOutputFolder() + File.separator + exportSettings.getFilePattern() + ".html", htmlOptions);
									} else {
										Convert.HTMLOutputOptions htmlOptions = new Convert.HTMLOutputOptions();
										UsageStats.htmlConvertCount++;
										if (isDocEncrypted) {
											String pwd = PasswordSecurity.forDocument(currentDoc).getCredentials().getOpenPassword();
											htmlOptions.setPDFPassword(pwd);
											// For an encrypted file the document is opened and
											// unlocked with the open password before conversion.
											// The password is also set on the options.
											PDFDoc tmpDocx = new PDFDoc(tmp.getAbsolutePath());
											tmpDocx.initStdSecurityHandler(pwd);
											Convert.toHtml(tmpDocx, exportSettings.getOutputFolder() + File.separator + exportSettings.getFilePattern(), htmlOptions);
										} else {
											Convert.toHtml(tmp.getAbsolutePath(), exportSettings.getOutputFolder() + File.separator + exportSettings.getFilePattern(), htmlOptions);
										}
									}
								}
								return;
							} catch (Exception e) {
								// Failures inside the worker are only logged. The outer catch
								// never sees them.
								ErrorReporter.log(e);
							} finally {
								// The dispose is posted to the event thread in finally, so the
								// progress dialog closes on every exit path, including the early
								// return after a failed page deletion.
								SwingUtilities.invokeLater(() -> progressDialog.dispose());
							}
						});

						progressDialog.addWindowListener(new WindowAdapter() {
							@Override
							public void windowOpened(WindowEvent e) {
								// Only allow a worker task to start once the dialog is visible.
								worker.start();
							}
						});
						progressDialog.setVisible(true);
					} else {
						ConversionOptions h = new ConversionOptions(exportSettings.getSvgConvertTo(), new Vector<>(Arrays.asList(exportDialog.getSelectedPages().toArray())), exportDialog.getOutputFile(), exportDialog.getFilePattern());
						h.setPageBorder(exportSettings.isSvgPageBorder());
						h.setJPEGCompression(exportSettings.isSvgCompressImgs());
						// The stored quality is scaled down by ten, so a setting of 8 becomes 0.8.
						h.setJPEGQuality(exportSettings.getJpgQuality() / 10f);
						new ConversionTask(src, h, aCaller.getStudioFrame()).execute();
					}
				}
			}
		} catch (Exception x) {
			aCaller.getDocument().handleExportError("SVG", x);
			ErrorReporter.log(x);
		}
	}

	@Override
	public void onRotateRight() {
	}

	
	@Override
	public void onScanCancelled() {
	}

	@Override
	public void onScanStarted() {
		setScanInProgress(true);
	}

	@Override
	public void onClose() {
		setScanInProgress(false);
		if (pendingDocument != null) {
			// The index is read before the new tab is added, so the new tab can be moved right
			// after the original one and the selection restored afterwards.
			int selIndex = getStudioFrame().getDocumentTabs().getSelectedIndex();
			try {
				getStudioApp().addDocumentTab(getDocument(), pendingDocument);
				// move the tab to position after current
				getStudioFrame().getDocumentTabs().moveSelectedTabTo(selIndex + 1);
			} catch (PDFException e1) {
				AppLog.logLoadError(e1, pendingDocument.getPDFSource().getName());
			}
			// Cleared even when loading fails, so a later close does not add the same document
			// again.
			pendingDocument = null;
			// reset to current selection
			getStudioFrame().getDocumentTabs().setSelectedIndex(selIndex);
		}
	}

	/**
	 * While a scan runs, the items that open, close or start new scans are disabled. They are
	 * enabled again when the scan closes.
	 */
	private void setScanInProgress(boolean isScanProgress) {
		getStudioFrame().getNewFromScanItem().setEnabled(!isScanProgress);
		getStudioFrame().getAppendScanItem().setEnabled(!isScanProgress);
		getStudioFrame().getScanButton().setEnabled(!isScanProgress);
		getStudioFrame().getOpenItem().setEnabled(!isScanProgress);
		getStudioFrame().getCloseItem().setEnabled(!isScanProgress);
		getStudioFrame().getStartFormEditItem().setEnabled(!isScanProgress);
		getStudioFrame().getCompareSideBySideItem().setSelected(isScanProgress);
	}

	/**
	 * Starts or stops reading the text of the current page aloud
	 */
	private void applyRecognizedText() {
		PdfDocumentReader document = (PdfDocumentReader)getDocument().getActiveDocument();
		if (document == null){
			return;
		}
		SoundPlayer soundPlayer = (SoundPlayer) ComponentUtils.getSoundPlayer(getDocument());
		if (soundPlayer != null){
			if (soundPlayer.isPlaying()){
				soundPlayer.stop();
			} else {
				try {
					// Page numbers here are 1-based, while getPage takes a 0-based index.
					soundPlayer.speak(document.getPage(getDocument().getCurrentPageNumber() - 1).getText(), ribbonFrame.getSpeechOptions(), ribbonFrame);
				} catch (PDFException e1) {
					e1.printStackTrace();
				}
			}
		}
	}	
	
	/**
	 * Scanning starts only with an open document that may be modified.
	 */
	private void promptAndSave() {
		if ( getDocument().getActiveDocument() == null ) {
			handleNoDocument();
			return;
		}
		
		// Only continue when the current document may be modified
		if ( !PermissionChecks.canModify(getDocument().getActiveDocument(), ribbonFrame) ) {
			return;
		}
		ScanManager.getInstance(ribbonFrame).startScan(this);
		
	}
	
	
	@Override
	public void onScanError() {
	}

	@Override
	public void onOutputPreviewChanged(OutputPreview aMode) {
		getStudioApp().settings().setOutputPreview(aMode);
	}

	/**
	 * Refresh all the scan menus
	 */
	public void refreshScanMenus() {
		// The toolbar controller refreshes its own menus. The frame menus are rebuilt here only on
		// Mac or when no toolbar controller exists.
		if (toolbarController != null) {
			toolbarController.updateScanMenus();
		}

		if (Platform.isMac() || toolbarController == null) {
			populateScanMenu(getStudioFrame().getFromScanMenu(), getStudioApp().settings().getScanOption(), this);
			populateScanMenu(getStudioFrame().getScanPdfButton(), getStudioApp().settings().getScanOption(), this);
		}

	}

	/**
	 * Rebuilds the scan menu from the scanners available now, marking the entry that matches
	 * selectedOption. The listener is first removed from the old items so it is not left
	 * registered on discarded components.
	 */
	protected static void populateScanMenu(JMenu menu, String selectedOption, ActionListener listener) {
		Component[] menuItems = menu.getMenuComponents();

		for (int x = 0; x < menuItems.length; x++) {
			if (menuItems[x] instanceof JMenuItem) {
				((JMenuItem) menuItems[x]).removeActionListener(listener);
			}
		}

		menu.removeAll();

		List options = new Vector();

		ButtonGroup scanOptions = new ButtonGroup();

		if (ScannerSupport.isIcaAvailable()) {
			JMenuItem scanItem = new JCheckBoxMenuItem(LabelBundle.lookup.getString("ScanPDF") + " (ICA)");
			scanItem.setActionCommand(DocumentActions.scanWiaIcaAction);
			scanItem.addActionListener(listener);
			scanItem.setSelected(ColorUtil.isEqual(selectedOption, DocumentActions.scanWiaIcaAction));
			scanOptions.add(scanItem);
			options.add(scanItem);	
		}
		
		if (ScannerSupport.isWiaAvailable()) {
			JMenuItem scanItem = new JCheckBoxMenuItem(LabelBundle.lookup.getString("ScanPDF") + " (WIA)");
			scanItem.setActionCommand(DocumentActions.scanWiaIcaAction);
			scanItem.addActionListener(listener);
			scanItem.setSelected(ColorUtil.isEqual(selectedOption, DocumentActions.scanWiaIcaAction));
			scanOptions.add(scanItem);
			options.add(scanItem);			
		}

		
		if (ScannerSupport.isSaneAvailable()) {
			JMenuItem scanDirect = new JCheckBoxMenuItem(LabelBundle.lookup.getString("ScanPDF") + " (Sane Direct)");
			scanDirect.setActionCommand("ScanDirect");
			scanDirect.addActionListener(listener);
			// The stored option is matched against "ScanSaneJNI" and "ScanSaneDaemon", not against
			// this item's action command.
			scanDirect.setSelected(ColorUtil.isEqual(selectedOption, "ScanSaneJNI"));
			scanOptions.add(scanDirect);
			options.add(scanDirect);

			JMenuItem scanDaemon = new JCheckBoxMenuItem(LabelBundle.lookup.getString("ScanPDF") + " (Sane Daemon)");
			scanDaemon.setActionCommand("ScanDaemon");
			scanDaemon.addActionListener(listener);
			scanDaemon.setSelected(ColorUtil.isEqual(selectedOption, "ScanSaneDaemon"));
			scanOptions.add(scanDaemon);
			options.add(scanDaemon);
		}

		if (ScannerSupport.isTwainAvailable()) {
			JMenuItem scanItem = new JCheckBoxMenuItem(LabelBundle.lookup.getString("ScanPDF") + " (Twain)");
			scanItem.setActionCommand("ScanTwain");
			scanItem.addActionListener(listener);
			scanItem.setSelected(ColorUtil.isEqual(selectedOption, "ScanTwain"));
			scanOptions.add(scanItem);
			options.add(scanItem);
		}
		List cloudplugins = null;	

		// Stored profiles are read only when WIA or ICA is available. A failure is logged, and the
		// menu is still built from the items collected so far.
		if (ScannerSupport.isWiaAvailable() || ScannerSupport.isIcaAvailable()) {
			try {
				cloudplugins = ScanProfileStore.getProfiles();
				boolean addeSeparator = false;
				for (Iterator iterator = cloudplugins.iterator(); iterator.hasNext();) {
					ProfileItem profile = (ProfileItem) iterator.next();
					if (profile.isShowOnMenu()) {
						// At most one separator per profile group, and only when a shown profile
						// follows earlier items.
						if (!addeSeparator && options.size() > 0) {
							options.add(new JPopupMenu.Separator());
							addeSeparator = true;
						}
						JMenuItem item = new JMenuItem(profile.toString());
						item.addActionListener(listener);
						item.setActionCommand("ScanProfile");
						// The listener reads the chosen profile back from this client property.
						item.putClientProperty("ScanProfile", profile);
						options.add(item);
					}
				}
			} catch (Exception e1) {
				ErrorReporter.log(e1);
			}
		}
		

		// This loop keeps its own separator flag, so the menu can hold two separators.
		if (ScannerSupport.isSaneAvailable()) {
			boolean addeSeparator = false;
	        List profiles = ScanProfileList.getProfiles();

	        ProfileItem p = null;
	        Iterator i = profiles.iterator();
	        while (i.hasNext()) {
	            p = (ProfileItem) i.next();
	            if (p.isShowOnMenu()) {
					if (!addeSeparator && options.size() > 0) {
						options.add(new JPopupMenu.Separator());
						addeSeparator = true;
					}
	                JMenuItem item = new JMenuItem(p.toString());
	                item.addActionListener(listener); 
	                item.setActionCommand("ScanProfile");
	                item.putClientProperty("ScanProfile", p);
		            options.add(item);
	            }
	        }

		}
				
		for (Iterator iterator = options.iterator(); iterator.hasNext();) {
			Component type = (Component) iterator.next();
			menu.add(type);
		}

	}
	
	/**
	 * Empties the menu the same way as populateScanMenu, then fills it with timestamp server
	 * entries.
	 */
	protected static void clearScanMenu(JMenu menu, ActionListener listener) {
		Component[] menuItems = menu.getMenuComponents();
		for (int i = 0; i < menuItems.length; i++) {
			if (menuItems[i] instanceof JMenuItem) {
				((JMenuItem) menuItems[i]).removeActionListener(listener);
			}
		}
		menu.removeAll();
		PopupMenuBuilder.addTimestampServers(menu.getPopupMenu(), listener);
	}

	
	private void exportDocument(FileFilter aExportFilter) {
		PdfDocumentReader currentDoc = (PdfDocumentReader) getDocument().getActiveDocument();

		if (currentDoc == null) {
			handleNoDocument();
			return;
		}
		
		// Pending edits are committed first so the exported file includes them.
		getDocument().commitPendingEdits();
		if ( toolbarController != null && getDocument().getActiveDocument() != null ) {
			toolbarController.finishEditing();
		}

		boolean allowMulti = true;
		
		
		FileFilter filters[] = null;
		if ( getStudioApp().settings().isProfessional() ) {
			filters = DocumentImporter.getExportFilters();
		} else {
			filters = DocumentImporter.getCommonFilters();
		}
		
		String fName = currentDoc.getPDFSource().getName();
		String ext = "pdf";
		// On Mac the suggested name takes the extension of the requested filter instead of the
		// source name.
		if (Platform.isMac() && aExportFilter instanceof ExtensionFileFilter) {
			ext = ((ExtensionFileFilter) aExportFilter).getExtension();
			fName = FileDialogUtils.getDocumentName(currentDoc) + "." + ext;
			
		}
		
		// The first filter of the list is preselected, and a null result means the user cancelled.
		File outputFile = FileDialogUtils.chooseSaveFile(getDocument(), fName, allowMulti, FileDialogUtils.EXPORT_MODE, filters, filters[0], ext);

		if (outputFile == null) {
			return;
		}
		// allow export to proceed without a filter.
		if (aExportFilter == null) {
			aExportFilter = FileDialogUtils.getDefaultFilter();
 		}
		
		String suggestedFileName = FileNameUtils.getBaseName(outputFile);

		JRootPane rootPane = SwingUtilities.getRootPane(getDocument());

		// The wait cursor set here is reset in finally, including on the early returns inside the
		// try.
		if(rootPane != null) {
			rootPane.getGlassPane().setVisible(true);
			rootPane.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
		
		try {
			if (aExportFilter == DocumentImporter.pdfFilter) {
				((DocumentFrame) getDocument()).saveTo(outputFile);
			} else if (aExportFilter == DocumentImporter.gifFilter) {
				if (((DocumentFrame) getDocument()).checkFeatureLicense()) {
					PageExporter.exportDocumentPages(currentDoc, outputFile, ".gif", getStudioFrame(), suggestedFileName);
				}
			} else if (aExportFilter == DocumentImporter.jpegFilter) {
				if (((DocumentFrame) getDocument()).checkFeatureLicense()) {
					PageExporter.exportDocumentPages(currentDoc, outputFile, ".jpg", getStudioFrame(), suggestedFileName);
				}
			} else if (aExportFilter == DocumentImporter.pngFilter) {
				if (((DocumentFrame) getDocument()).checkFeatureLicense()) {
					PageExporter.exportDocumentPages(currentDoc, outputFile, ".png", getStudioFrame(), suggestedFileName);
				}
			} else if (aExportFilter == DocumentImporter.tiffFilter) {
				if (((DocumentFrame) getDocument()).checkFeatureLicense()) {
					PageExporter.exportDocumentPages(currentDoc, outputFile, ".tif", getStudioFrame(), suggestedFileName);
				}
			} else if (aExportFilter == DocumentImporter.textFilter) {
				writeTextFile(outputFile.getAbsolutePath(), currentDoc);
			} else if (aExportFilter == DocumentImporter.rtfFilter) {
				writeRichTextFile(outputFile.getAbsolutePath(), currentDoc);
			} else if (aExportFilter == DocumentImporter.wordFilter) {
				convertAndStart(outputFile.getAbsolutePath(), currentDoc, ConvertTarget.WORD);
			} else if (aExportFilter == DocumentImporter.powerPointFilter) {
				convertAndStart(outputFile.getAbsolutePath(), currentDoc, ConvertTarget.POWERPOINT);
			} else if (aExportFilter == DocumentImporter.excelFilter) {
				convertAndStart(outputFile.getAbsolutePath(), currentDoc, ConvertTarget.EXCEL);
			} else if (aExportFilter == DocumentImporter.htmlFilter) {
				if (currentDoc.isModified() || currentDoc.getPDFSource() instanceof UnsavedDocumentSource) {
					MessageDialog.showWarning(getDocument(), LabelBundle.lookup.getString("SaveBeforeConverting"));
					return;
				}
				
				if (((DocumentFrame) getDocument()).checkFeatureLicense()) {
					new ConversionTask(currentDoc.getPDFSource(), new ConversionOptions((Boolean) null, (Vector<Integer>)null, outputFile.getParentFile(), FileDialogUtils.getFileName(outputFile, false)), ribbonFrame).execute();
				}
				return;
			} else if (aExportFilter == DocumentImporter.pdfaFilter) {
				((DocumentFrame) getDocument()).convertAndSave(new PdfaConverter(), outputFile);
			} else if (aExportFilter == DocumentImporter.fastWebViewFilter) {
				((DocumentFrame)getDocument()).saveAs(outputFile);
			} else if (aExportFilter == DocumentImporter.optimizedPdfFilter) {
				applyReduceProfile(outputFile);	
			} else if (aExportFilter == DocumentImporter.svgFilter) {
				if (currentDoc.isModified() || currentDoc.getPDFSource() instanceof UnsavedDocumentSource) {
					MessageDialog.showWarning(getDocument(), LabelBundle.lookup.getString("SaveBeforeConverting"));
				} else if (((DocumentFrame) getDocument()).checkFeatureLicense()) {
					// A missing SVG setting defaults to TRUE.
					Boolean frontEnd = getPresetManager().getStampSettings().getSvgConvertTo() == null ? Boolean.TRUE :  getPresetManager().getStampSettings().getSvgConvertTo();
					new ConversionTask(currentDoc.getPDFSource(), new ConversionOptions(frontEnd, (Vector<Integer>)null, outputFile.getParentFile(), FileDialogUtils.getFileName(outputFile, false)), ribbonFrame).execute();
				}
				
			}
		} catch (Throwable e) {
			ErrorReporter.log(e);
			reportError(e.getMessage(), e);
		} finally {
			
			if (rootPane != null) {
				rootPane.getGlassPane().setVisible(false);
				rootPane.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}

	}

	/**
	 * Always uses the first profile loaded from reduce.xml. An empty list throws inside the try
	 * and is only logged.
	 */
	private void applyReduceProfile(File aOutputFile) {

		Vector profiles;
		try {
			profiles = OptimizerProfiles.loadProfiles(AppPreferences.getDataFile("reduce.xml"));
			// Permission is checked after the profiles load, so an unreadable profile file is
			// logged even for a read-only document.
			if ( !PermissionChecks.canModify(getDocument().getActiveDocument(), ribbonFrame) ) {
				return;
			}

			
			OptimizeSettings chosenSettings = (OptimizeSettings) profiles.get(0);
			if (chosenSettings != null) {
				UsageStats.reduceSizeCount++;
				optimizeToFile(chosenSettings, aOutputFile);
				// Recorded as last used only after optimizeToFile returns normally.
				OptimizerProfiles.setLastUsed(chosenSettings.getName());
			}
		} catch (Exception e) {
			ErrorReporter.log(e);
		}
		
	}


	/**
	 * A given operation runs directly on the current document. Null opens the Fix Scan dialog and
	 * records it as a recent action and menu entry.
	 */
	private void runFixScan(FixScanOperation aOpertation) {
		PdfDocumentReader currentDoc = (PdfDocumentReader) getDocument().getActiveDocument();
		if (currentDoc == null) {
			handleNoDocument();
			return;
		}
		
        try {
            if ( aOpertation != null ) {
                aOpertation.process(currentDoc, getStudioFrame());
            } else {
                FixScanDialog fixScanDialog = new FixScanDialog(getStudioFrame(), getStudioApp(), currentDoc, FixScanProfiles.getLastProfile());
                fixScanDialog.showDialog();
                if ( getMenuLayout() != null ) {
                    getMenuLayout().addRecent("FixScan");
                }

                getStudioApp().addMenuItems(getStudioFrame().getDocumentMenu(), DocumentActions.activeViewIndex, LabelBundle.lookup.getString("FixScan") + "...", "FixScanCustom", null, LabelBundle.lookup.getString("FixScan"), null, null,"FixScan",getPresetManager().getPresetsByName("FixScan"));
            }
        } catch (PDFException | OCRException | IOException e1) {
            ErrorReporter.log(e1);
            reportError(e1.getMessage(), e1);
        }
	
	}
	
	/**
	 * The right pane's key bindings are removed before the inherited ones are cleared.
	 */
	@Override
	public void clearKeyBindings() {
		((DocumentFrame)getDocument()).getRightPane().removeKeyBindings();
		super.clearKeyBindings();
	}
	
	@Override
	public void onFrameReady() {
		// A document left pending is dropped once the frame is ready, without being added as a
		// tab.
		pendingDocument = null;
	}

}
