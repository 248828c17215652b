package com.solvalio.pdfStudio.gui;

import com.solvalio.core.PdfDocumentReader;
import com.solvalio.eb.graphics.GifWriter;
import com.solvalio.core.imageio.PngWriter;
import com.solvalio.core.imageio.TiffWriter;
import com.solvalio.events.listeners.ViewerListener;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.TIFFOptions;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.common.DocumentChecks;
import com.solvalio.pdf.dialogs.ExtensionFileFilter;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.FileNameUtils;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.common.ProgressDialog;
import com.solvalio.pdf.dialogs.StateCodes;
import com.solvalio.pdf.images.PageImage;
import com.solvalio.pdf.jpeg.JpegWriter;
import com.solvalio.pdf.view.PageNavigator;
import com.solvalio.pdf.sources.DocumentSource;
import com.solvalio.pdf.sources.FileDocumentSource;
import com.solvalio.pdf.sources.UrlDocumentSource;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.imposition.ImpositionProfiles;
import com.solvalio.pdfStudio.optimize.OptimizerProfiles;
import com.solvalio.pdfStudio.ribbon.RecentFilesListener;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.RecentFileAction;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;
import com.solvalio.undo.compound.CommentList;
import com.solvalio.notes.NotesViewer;
import com.solvalio.viewer.comments.ImportedComment;
import com.solvalio.viewer.comments.ImportedCommentEx;
import com.solvalio.viewer.support.MenuLabels;
import com.solvalio.viewer.support.UndoStack;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import javax.swing.JMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public class DocumentActions extends DocumentTabController implements PageNavigator, ViewerListener {
	public static final String batchPdfxAction = "BatchPDFX"; //$NON-NLS-1$
	public static final String BATCH_DELETE_PAGES = "BatchDeletePages"; //$NON-NLS-1$
	public static final String BATCH_FLATTEN_FIELDS = "BatchFlattenFields"; //$NON-NLS-1$
	public static final String detectFormFieldsAction = "DetectFormFields"; //$NON-NLS-1$
	public static final String resizePageAction = "ResizePage"; //$NON-NLS-1$

	public static final String scanWiaIcaAction = "ScanWIAICA"; //$NON-NLS-1$
	public static final String CONTENT_ADD_IMAGE = "ContentAddImage"; //$NON-NLS-1$
	public static final String CONTENT_ADD_POLYLINE = "ContentAddPolyline"; //$NON-NLS-1$
	public static final String PDF_X_5G = "PDF/X-5g"; //$NON-NLS-1$

	protected static int headerActionId;
	protected static int pendingActionIndex;
	protected static int lastToolIndex;
	protected static int currentModeIndex;
	protected static int focusedSlotIndex;
	protected static int activeViewIndex;
	protected static int defaultPageIndex;

	public static final String showActionSequenceAction = "showactionsequence"; //$NON-NLS-1$

	/**
	 * Handles the form-export commands. Returns false only when no file was chosen, including for
	 * a command none of the branches matches. Returns true once the command is handled, even if it
	 * ends with a warning or an error dialog.
	 */
	public static boolean exportForm(DocumentActions actions, String command) {
		PdfDocumentReader doc = (PdfDocumentReader) actions.getDocument().getOpenDocument();
		if (doc == null) {
			actions.warnNoDocument();
			return true;
		}

		// A document without an AcroForm has nothing to export, so the user gets a warning instead
		// of a file dialog.
		if (doc.getAcroForm() == null) {
			MessageDialog.showWarning(actions.getAppSettings(), LabelBundle.lookup.get("Thereisnoforminpdf")); //$NON-NLS-1$
			return true;
		}

		// Default save name, e.g. "report.pdf" gives "report_form" and then "report_form.fdf".
		// Documents with no file name use "out_form".
		String defaultFileName = "out_form"; //$NON-NLS-1$
		if (doc.getFileName() != null) {
			defaultFileName = FileDialogUtils.getBaseName(doc.getFileName(), true) + "_form"; //$NON-NLS-1$
		}

		String strPath = null;
		if (ColorUtil.matches(command, "ExportFormFDF")) { //$NON-NLS-1$
			strPath = FileDialogUtils.chooseFile(actions.getAppSettings(), defaultFileName + ".fdf", true, //$NON-NLS-1$
					FileDialogUtils.MODE_SAVE, new String[] { "fdf" }, "fdf"); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (ColorUtil.matches(command, "ExportFormXFDF")) { //$NON-NLS-1$
			strPath = FileDialogUtils.chooseFile(actions.getAppSettings(), defaultFileName + ".xfdf", true, //$NON-NLS-1$
					FileDialogUtils.MODE_SAVE, new String[] { "xfdf" }, "xfdf"); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (ColorUtil.matches(command, "ExportFormXDP")) { //$NON-NLS-1$
			strPath = FileDialogUtils.chooseFile(actions.getAppSettings(), defaultFileName + ".xdp", true, //$NON-NLS-1$
					FileDialogUtils.MODE_SAVE, new String[] { "xdp" }, "xdp"); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (ColorUtil.matches(command, "ExportFormXML")) { //$NON-NLS-1$
			strPath = FileDialogUtils.chooseFile(actions.getAppSettings(), defaultFileName + ".xml", true, //$NON-NLS-1$
					FileDialogUtils.MODE_SAVE, new String[] { "xml" }, "xml"); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (ColorUtil.matches(command, "ExportFormCSV")) { //$NON-NLS-1$
			strPath = FileDialogUtils.chooseFile(actions.getAppSettings(), defaultFileName + ".csv", true, //$NON-NLS-1$
					FileDialogUtils.MODE_SAVE, new String[] { "csv" }, "csv"); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (ColorUtil.matches(command, "ExportFormText")) { //$NON-NLS-1$
			strPath = FileDialogUtils.chooseFile(actions.getAppSettings(), defaultFileName + ".txt", true, //$NON-NLS-1$
					FileDialogUtils.MODE_SAVE, new String[] { "txt" }, "txt"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		if (strPath == null) {
			return false;
		}

		// Only the document pane's cursor is saved. In the finally block the app pane goes back to
		// the default cursor and the document pane to this saved one.
		Cursor oldCursor = actions.getDocument().getRootPane().getContentPane().getCursor();
		actions.getAppSettings().getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		actions.getDocument().getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		try {
			UsageStats.formExportCount++;

			if (command == "ExportFormFDF") { //$NON-NLS-1$
				doc.getAcroForm().exportFDF(strPath, true);
			} else if (command == "ExportFormXFDF") { //$NON-NLS-1$
				doc.getAcroForm().exportXFDF(strPath, true);
			} else if (command == "ExportFormXDP") { //$NON-NLS-1$
				// An XDP export needs an XFA form. The exception is caught below and shown to the
				// user like any other export failure.
				if (!doc.getAcroForm().hasXFAForm()) {
					throw new PDFException("No XFA form present."); //$NON-NLS-1$
				}
				doc.getAcroForm().exportXDP(strPath, true);
			} else if (command == "ExportFormXML") { //$NON-NLS-1$
				doc.getAcroForm().exportXML(strPath, false, true);
			} else if (command == "ExportFormCSV") { //$NON-NLS-1$
				doc.getAcroForm().exportCSV(strPath, true);
			} else if (command == "ExportFormText") { //$NON-NLS-1$
				doc.getAcroForm().exportText(strPath, true);
			}
		} catch (Exception ex) {
			AppLog.logError(ex, doc.getPDFSource() != null ? doc.getPDFSource().getName() : "cmdExportForm"); //$NON-NLS-1$
			actions.reportError(LabelBundle.lookup.get("ExportForm"), ex); //$NON-NLS-1$
		} finally {
			actions.getAppSettings().getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			actions.getDocument().getRootPane().getContentPane().setCursor(oldCursor);
		}

		return true;
	}

	/**
	 * Imports annotations from an FDF, XFDF or PDF file chosen by the user, and records them as a
	 * single undoable edit.
	 */
	private void importAnnots(String command) {
		NotesViewer viewer = getDocument();
		PdfDocumentReader doc = (PdfDocumentReader) viewer.getOpenDocument();
		if (doc == null) {
			warnNoDocument();
			return;
		}

		String path = null;

		if (command == "ImportAnnotsFDF") { //$NON-NLS-1$
			path = FileDialogUtils.chooseFile(ribbonFrame, null, false, FileDialogUtils.MODE_OPEN, new String[] { "fdf" }, //$NON-NLS-1$
					"fdf"); //$NON-NLS-1$
		} else if (command == "ImportAnnotsXFDF") { //$NON-NLS-1$
			path = FileDialogUtils.chooseFile(ribbonFrame, null, false, FileDialogUtils.MODE_OPEN, new String[] { "xfdf" }, //$NON-NLS-1$
					"xfdf"); //$NON-NLS-1$
		} else if (command == "ImportAnnotsPDF") { //$NON-NLS-1$
			path = FileDialogUtils.chooseFile(ribbonFrame, null, false, FileDialogUtils.MODE_OPEN, new String[] { "pdf" }, //$NON-NLS-1$
					"pdf"); //$NON-NLS-1$
		}

		if (path != null) {
			try {
				// Counted before the import runs, so failed imports are counted too.
				StateCodes.importCount++;

				Vector annots = null;
				if (command == "ImportAnnotsFDF") { //$NON-NLS-1$
					annots = (Vector) doc.importFDF(path);
				} else if (command == "ImportAnnotsXFDF") { //$NON-NLS-1$
					annots = (Vector) doc.importXFDF(path);
				} else if (command == "ImportAnnotsPDF") { //$NON-NLS-1$
					annots = (Vector) doc.importFromDocument(EditionUtil.openDocument(path, getDocument().getLoadSettings()));
				}

				if (annots != null && annots.size() > 0) {
					Vector listInfo = new Vector();

					// Entries come in triples: annotation, page index, flag
					for (int i = 0; i < annots.size(); i += 3) {
						// Each annotation is wrapped in its own single-element Vector, which the
						// comment constructors take.
						Vector annotInfo = new Vector();
						annotInfo.add(annots.get(i));
						// A list whose size is not a multiple of three makes one of these reads
						// throw. The Throwable handler below reports that as an import failure.
						int pageIndex = ColorUtil.toInt(annots.get(i + 1));
						if (annots.get(i + 2) == Boolean.valueOf(true)) {
							listInfo.add(new ImportedComment(annotInfo, viewer, pageIndex));
						} else {
							listInfo.add(new ImportedCommentEx(annotInfo, viewer, pageIndex, false, false));
						}
					}

					// All imported comments go into one CommentList, so one undo removes the whole
					// import.
					CommentList comments = new CommentList(listInfo);
					comments.setTitle(Localizer.AnnotationStrings.get("ImportComments")); //$NON-NLS-1$
					((UndoStack) viewer.getUndoManager()).addEdit(comments);
				}
			} catch (Throwable ex) {
				AppLog.logError(ex, doc.getPDFSource() != null ? doc.getPDFSource().getName() : "cmdImportAnnots"); //$NON-NLS-1$
				reportError(Localizer.AnnotationStrings.get("ImportComments"), ex); //$NON-NLS-1$
			}
		}
	}

	private void newFromTemplate() {
		ImportImagesController newDoc = new ImportImagesController();
		newDoc.show((PdfDocumentReader) getDocument().getOpenDocument(), getAppSettings(), getSettingsStore());
		// The new document is handed to the settings store only when this viewer has no document
		// open.
		if (getDocument().getOpenDocument() == null && newDoc.getDocument() != null) {
			getSettingsStore().newDocument(getDocument(), newDoc.getDocument());
		}
	}

	private void exportJpeg() {
		if (getDocument().getOpenDocument() == null) {
			warnNoDocument();
			return;
		}

		// A false result ends the export silently. The check itself gives any feedback to the
		// user.
		if (!DocumentChecks.checkDocument(getDocument().getOpenDocument(), ribbonFrame)) {
			return;
		}

		PageExporter.exportWithFormat(this, "JPEG"); //$NON-NLS-1$
	}

	private void exportTiff() {
		if (getDocument().getOpenDocument() == null) {
			warnNoDocument();
			return;
		}

		if (!DocumentChecks.checkDocument(getDocument().getOpenDocument(), ribbonFrame)) {
			return;
		}

		PageExporter.exportWithFormat(this, "TIFF"); //$NON-NLS-1$
	}

	private void exportPng() {
		if (getDocument().getOpenDocument() == null) {
			warnNoDocument();
			return;
		}

		if (!DocumentChecks.checkDocument(getDocument().getOpenDocument(), ribbonFrame)) {
			return;
		}

		PageExporter.exportWithFormat(this, "PNG"); //$NON-NLS-1$
	}

	private void exportGif() {
		if (getDocument().getOpenDocument() == null) {
			warnNoDocument();
			return;
		}

		if (!DocumentChecks.checkDocument(getDocument().getOpenDocument(), ribbonFrame)) {
			return;
		}

		PageExporter.exportWithFormat(this, "GIF"); //$NON-NLS-1$
	}

	/**
	 * A failed permission check is not caught here. The PDFPermissionException goes to the caller,
	 * and the dialog is not shown.
	 */
	private void showSecurityDialog() throws PDFPermissionException {
		if (getDocument().getOpenDocument() == null) {
			warnNoDocument();
			return;
		}

		DocumentChecks.checkPermission(getDocument().getOpenDocument());
		RasterizeDialogs.show(this, null);
	}

	private void exportAllImages() {
		final PdfDocumentReader doc = (PdfDocumentReader) getDocument().getOpenDocument();
		if (doc == null) {
			warnNoDocument();
			return;
		}

		if (!DocumentChecks.checkDocument(doc, ribbonFrame)) {
			return;
		}

		String baseName = FileDialogUtils.getBaseName(doc.getFileName(), true);
		// A native dialog gets the name without an extension. Otherwise ".png" is added. The
		// extension is fixed from the selected filter below.
		File file = FileDialogUtils.chooseSaveFile(ribbonFrame, baseName + "_image" + (Platform.isNativeDialog() ? "" : ".png"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				true, FileDialogUtils.MODE_SAVE, FileNameUtils.getExtensions(false),
				FileNameUtils.getExtensions(false)[1], null);

		// check if we need to change the extension of the file manually
		if (Platform.isNativeDialog()) {
			FileFilter selectedFileFilter = FileDialogUtils.getSelectedFilter();
			// The native dialog can return a name that does not match the chosen filter. The
			// extension is then replaced, e.g. "doc_image.txt" with a PNG filter becomes
			// "doc_image.png".
			if (selectedFileFilter instanceof ExtensionFileFilter && !selectedFileFilter.accept(file)) {
				if (((ExtensionFileFilter) selectedFileFilter).getExtension() != null) {
					String strFile = ColorUtil.removeExtension(file.getAbsolutePath());
					file = new File(
							strFile + '.' + ((ExtensionFileFilter) selectedFileFilter).getExtension());
				}
			}
		}
		final String path = file != null ? file.getAbsolutePath() : null;

		if (path != null) {
			// The export runs on its own thread, so the progress dialog can update and be
			// cancelled while images are written.
			new Thread(new Runnable() {
				@Override
				public void run() {
					UsageStats.exportAllCount++;

					ProgressDialog progressDialog = ProgressDialog.open(ribbonFrame, LabelBundle.lookup.get("ExportAllImages"), //$NON-NLS-1$
							true);
					progressDialog.setVisible(true);
					try {
						String strFilename = ColorUtil.removeExtension(path);
						String strExt = ColorUtil.getExtension(path);

						// Screen DPI is used as the resolution of every output image.
						float flScreenRes = Toolkit.getDefaultToolkit().getScreenResolution();

						List pageImages = doc.getImageCollector().getImages();

						// The loop stops early once the progress dialog stops running.
						for (int index = 0; index < pageImages.size() && progressDialog.isRunning(); index++) {
							BufferedImage bufImg = ((PageImage) pageImages.get(index)).getImage();

							// Each image gets its own numbered file, e.g. "/tmp/doc_image.png"
							// gives "/tmp/doc_image1.png", "/tmp/doc_image2.png" and so on.
							FileOutputStream outputStream = new FileOutputStream(
									strFilename + (index + 1) + "." + strExt); //$NON-NLS-1$
							try {
								if (ColorUtil.extensionMatches("png", strExt)) { //$NON-NLS-1$
									PngWriter.write(outputStream, bufImg, flScreenRes, flScreenRes);
								} else if (ColorUtil.extensionMatches("tiff", strExt) //$NON-NLS-1$
										|| ColorUtil.extensionMatches("tif", strExt)) { //$NON-NLS-1$
									TiffWriter.write(outputStream, bufImg, new TIFFOptions((int) flScreenRes, "PackBits")); //$NON-NLS-1$
								} else if (ColorUtil.extensionMatches("gif", strExt)) { //$NON-NLS-1$
									GifWriter.writeGif(outputStream, bufImg, flScreenRes, flScreenRes);
								} else {
									JpegWriter.write(outputStream, bufImg, (int) flScreenRes, (int) flScreenRes, 1f);
									outputStream.flush();
								}
							} finally {
								// Closing and the progress update run even when a write fails. The
								// failure then ends the loop through the outer catch.
								outputStream.close();
								// Percent done is (index + 1) / count * 100, truncated. The third
								// of 8 images gives 37.
								progressDialog.setProgress((int) ((double) (index + 1) / pageImages.size() * 100),
										(index + 1) + " " + Localizer.AnnotationStrings.get("of") + " " + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
												pageImages.size());
							}
						}
					} catch (Throwable t) {
						Logger.error(t);
						reportError(t.getMessage(), t);
					} finally {
						progressDialog.dispose();
					}
				}
			}).start();
		}
	}

	@Override
	protected void openStartupFiles(WindowEvent win, final String[] args) {

		registerShortcuts();
		application.getDocumentIndex(getDocument());

		long start = System.currentTimeMillis();
		// The recent-files list notifies the menu, the panel and, in the modern theme, the Open
		// button.
		getDocumentOptions().getRecentFiles().addListener(ribbonFrame.getRecentFilesMenu());
		ribbonFrame.setRecentFilesVisible(application.getPreferences().getUserSession().showRecentFiles());

		getDocumentOptions().getRecentFiles().addListener(ribbonFrame.getRecentFilesPanel());

		if (getMenuLayout() != null && ThemeSettings.isModernTheme()) {
			getDocumentOptions().getRecentFiles().addListener((RecentFilesListener) getMenuLayout().getButtons().get("Open")); //$NON-NLS-1$
		}

		AppLog.logDuration(start, "Load recent files"); //$NON-NLS-1$

		application.registerFrame(ribbonFrame);

		if (args != null && args.length >= 1) {
			// Startup files are opened on the event thread after this method returns, so the rest
			// of the frame setup below happens first.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// When the first argument is /A, only the last argument is opened
					int startIndex = ColorUtil.matches(args[0], "/A") ? args.length - 1 : 0; //$NON-NLS-1$
					for (int index = startIndex; index < args.length; index++) {
						String strPath = args[index];
						// A path that does not exist and starts with exactly one backslash gets a
						// second one, e.g. "\server\share\a.pdf" becomes "\\server\share\a.pdf".
						if (!new File(strPath).exists() && strPath.length() >= 2 && strPath.charAt(0) == '\\'
								&& strPath.charAt(1) != '\\') {
							strPath = "\\" + strPath; //$NON-NLS-1$
						}
						// Web launcher arguments lose their prefix. If decoding fails, the
						// stripped path is used as it stands.
						if (strPath.startsWith(getWebLauncherPrefix())) {
							try {
								strPath = strPath.substring(getWebLauncherPrefix().length());
								if (!strPath.toLowerCase().startsWith("http")) { //$NON-NLS-1$
									// Non-URL paths arrive URL-encoded
									strPath = URLDecoder.decode(strPath, "UTF-8"); //$NON-NLS-1$
								}
							} catch (Throwable t) {
								t.printStackTrace();
							}
						}

						final String localPath = strPath;
						try {
							DocumentSource docSource = null;
							// PDF files and http(s) addresses are opened as document sources.
							// Every other path goes to loadDocument.
							if (localPath.toLowerCase().endsWith(".pdf") || localPath.toLowerCase().startsWith("http")) { //$NON-NLS-1$ //$NON-NLS-2$
								if (localPath.toLowerCase().startsWith("http")) { //$NON-NLS-1$
									try {
										docSource = new UrlDocumentSource(new URL(localPath));
									} catch (Throwable t) {
										t.printStackTrace();
										// A malformed URL falls back to treating the text as a
										// local file path.
										docSource = new FileDocumentSource(localPath);
									}
								} else {
									docSource = new FileDocumentSource(localPath);
								}
								String[] newArgs = args;
								// In finger mode, a document found in the recent list is opened
								// with "/A" and its recorded location in place of the original
								// arguments.
								if (application.getPreferences().isFingerMode() && !ColorUtil.matches(args[0], "/A")) { //$NON-NLS-1$
									RecentFileAction recentFile = application.findRecentEntry(docSource);
									if (recentFile != null) {
										newArgs = new String[] { "/A", recentFile.getLocation() }; //$NON-NLS-1$
									}
								}
								application.openDocument(getDocument(), docSource, newArgs);
							} else {
								getSettingsStore().loadDocument(getDocument(), localPath, args);
							}
						} catch (Throwable t) {
							Logger.error(t);
							reportError(Localizer.AnnotationStrings.get("OpeningDocument"), t); //$NON-NLS-1$
						}
					}
				}
			});
		}

		start = System.currentTimeMillis();
		refreshScanMenus();

		if (getAppSettings().usesMenuBar()) {
			clearScanMenu(getAppSettings().getTimestampMenu(), this);
		}
		AppLog.logDuration(start, "Load scan profiles"); //$NON-NLS-1$

		// Stamp, sign and profile menus are built here only when there is no toolbar controller or
		// the platform is limited.
		if (toolbarController == null || Platform.isLimited()) {
			start = System.currentTimeMillis();
			getSettingsStore().populateStampMenu(this, getAppSettings().getStampMenu(),
					getDocumentOptions().getStamps(), getSettingsStore().settings().isStampToolsEnabled() && !Platform.isLimited());
			getSettingsStore().populateStampMenu(this, getAppSettings().getStampToolbarMenu(), getDocumentOptions().getStamps(),
					getSettingsStore().settings().isStampToolsEnabled());
			getSettingsStore().populateSignMenu(this, getAppSettings().getSignMenu(), getDocumentOptions().getSignatures(),
					true);
			getAppSettings().getSignDocumentButton()
					.setActionCommand(getDocumentOptions().getFastSignStamp() == null ? "SignDocument" : "CustomStamp"); //$NON-NLS-1$ //$NON-NLS-2$
			AppLog.logDuration(start, "Load stamp/fast sign menus"); //$NON-NLS-1$
			start = System.currentTimeMillis();
			addCustomMenus();
			AppLog.logDuration(start, "Load profile menus"); //$NON-NLS-1$
		}

		getDocument().getRootPane().getContentPane().requestFocusInWindow();
	}

	/**
	 * Adds the preset submenus (header/footer, watermark, fix scan, TOC, split and, in the
	 * professional edition, optimizer and imposition) at their menu positions.
	 */
	public void addCustomMenus() {
		// Figure out the positions of the profile submenus
		if (headerActionId == -1) {
			headerActionId = Arrays.asList(getAppSettings().getDocumentMenu().getMenuComponents())
					.indexOf(getAppSettings().getHeaderFooterMenu());
		}

		if (pendingActionIndex == -1) {
			pendingActionIndex = Arrays.asList(getAppSettings().getDocumentMenu().getMenuComponents())
					.indexOf(getAppSettings().getWatermarkMenu());
		}

		if (activeViewIndex == -1) {
			activeViewIndex = Arrays.asList(getAppSettings().getDocumentMenu().getMenuComponents())
					.indexOf(getAppSettings().getFixScanMenu());
		}

		if (defaultPageIndex == -1) {
			defaultPageIndex = Arrays.asList(getAppSettings().getDocumentMenu().getMenuComponents())
					.indexOf(getAppSettings().getTableOfContentsMenu());
		}

		if (lastToolIndex == -1) {
			lastToolIndex = Arrays.asList(getAppSettings().getRearrangePagesMenu().getMenuComponents())
					.indexOf(getAppSettings().getSplitDocumentMenu());
		}

		if (currentModeIndex == -1) {
			currentModeIndex = Arrays.asList(getAppSettings().getDocumentMenu().getMenuComponents())
					.indexOf(getAppSettings().getOptimizerMenu());
		}

		if (focusedSlotIndex == -1) {
			focusedSlotIndex = Arrays.asList(getAppSettings().getDocumentMenu().getMenuComponents())
					.indexOf(getAppSettings().getImpositionMenu());
		}

		// Add custom menus for header/footer, watermarks and the other profiles
		getSettingsStore().insertSubmenu(this, getAppSettings().getDocumentMenu(), headerActionId,
				MenuLabels.Messages.get("Add"), "HeaderCreate", null, //$NON-NLS-1$ //$NON-NLS-2$
				LabelBundle.lookup.get("HeaderFooter"), MenuLabels.Messages.get("Remove"), "HeaderRemove", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"CustomHeader", getDocumentOptions().getHeaderPresets()); //$NON-NLS-1$

		getSettingsStore().insertSubmenu(this, getAppSettings().getDocumentMenu(), pendingActionIndex,
				MenuLabels.Messages.get("Add"), "WatermarkCreate", null, //$NON-NLS-1$ //$NON-NLS-2$
				LabelBundle.lookup.get("Watermark"), MenuLabels.Messages.get("Remove"), "WatermarkRemove", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"CustomWatermark", getDocumentOptions().getWatermarkPresets()); //$NON-NLS-1$

		getSettingsStore().insertSubmenu(this, getAppSettings().getDocumentMenu(), activeViewIndex,
				LabelBundle.lookup.get("FixScan") + "...", "FixScanCustom", null, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				LabelBundle.lookup.get("FixScan"), null, null, "FixScan", getDocumentOptions().getPresetsByName("FixScan")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		getSettingsStore().insertSubmenu(this, getAppSettings().getDocumentMenu(), defaultPageIndex,
				LabelBundle.lookup.get("BuildTableofContents") + "...", "CreateTOC", null, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				LabelBundle.lookup.get("TableofContents"), null, null, "CreateTOC", //$NON-NLS-1$ //$NON-NLS-2$
				getDocumentOptions().getPresetsByName("CreateTOC")); //$NON-NLS-1$

		getSettingsStore().insertSubmenu(this, getAppSettings().getRearrangePagesMenu(), lastToolIndex,
				LabelBundle.lookup.get("CustomSplit") + "...", "SplitDocument", null, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				LabelBundle.lookup.get("SplitDocument"), null, null, "CustomSplit", //$NON-NLS-1$ //$NON-NLS-2$
				getDocumentOptions().getSplitPresets());

		if (getDocumentOptions().isProfessional()) {
			getSettingsStore().insertSubmenu(this, getAppSettings().getDocumentMenu(), currentModeIndex,
					Localizer.AnnotationStrings.get("Optimize") + "...", "OptimizeCreate", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					(KeyStroke) Shortcuts.getAll().get("OptimizeCreate"), //$NON-NLS-1$
					LabelBundle.lookup.get("Optimizer"), null, null, "CustomOptimize", //$NON-NLS-1$ //$NON-NLS-2$
					OptimizerProfiles.getProfiles());

			getSettingsStore().insertSubmenu(this, getAppSettings().getDocumentMenu(), focusedSlotIndex,
					LabelBundle.lookup.get("NewImposition") + "...", "Imposition", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					(KeyStroke) Shortcuts.getAll().get("Imposition"), //$NON-NLS-1$
					LabelBundle.lookup.get("Imposition"), null, null, "ImpositionProfile", //$NON-NLS-1$ //$NON-NLS-2$
					ImpositionProfiles.getProfiles());

			((JMenu) getAppSettings().getDocumentMenu().getItem(currentModeIndex)).insert(getAppSettings().getAuditItem(), 1);
		}
	}

	/**
	 * Puts the frame's menus, actions, tools, toolbars and save buttons back to match the state
	 * after the document is closed.
	 */
	@Override
	public void documentClosed(NotesViewer viewer) {
		transitioning = false;
		getSettingsStore().resetFrame(getAppSettings());
		if (ribbonFrame.usesMenuBar() && !Platform.isLimited()) {
			ribbonFrame.getJMenuBar().setVisible(true);
			// Drops the close-window shortcut (menu key + W) that applies while a document is
			// open.
			ribbonFrame.getRootPane().unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_W,
					Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		}

		getSettingsStore().resetMenus();

		getSettingsStore().updateActions(this);

		getSettingsStore().updateTools(this);
		getSettingsStore().updateToolbars(this);

		updateSaveButtons();
		
		if (toolbarController != null) {
			toolbarController.update();
			// The quick search is reset or removed only when the frame's active document has
			// nothing open.
			if (ribbonFrame.getActiveDocument().getOpenDocument() == null) {
				if (ThemeSettings.isModernTheme()) {
					toolbarController.getQuickSearch().reset();
				} else {
					ribbonFrame.getRibbon().removeQuickSearch();
				}
			}
		}
		
	}
}
