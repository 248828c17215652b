/*
 * Drives a scan from device to PDF: it gets images through TWAIN on Windows and macOS, or through
 * SANE (a native library or a network daemon) elsewhere, asks for placement and compression
 * options, and feeds the images to ScanJob once per output document. scan() is the entry point and
 * runs every dialog on the event thread through invokeAndWait, so it must not itself be called on
 * the event dispatch thread, where invokeAndWait throws. The options dialog is wired back to this
 * object as its ActionListener and ItemListener; actionPerformed copies the widgets into the
 * static defaultOptions and the saved settings and publishes them through the result field, which
 * scan() and runOcr then read. The SANE connection lives in a field, opened by connectSane and
 * closed when scanWithSane finishes.
 */
package com.solvalio.pdfStudio.scan;

import SK.gnome.morena.Morena;
import SK.gnome.morena.MorenaException;
import SK.gnome.twain.TwainException;
import SK.gnome.twain.TwainManager;
import SK.gnome.twain.TwainSource;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.graphics.OcrLanguage;
import com.solvalio.document.graphics.OcrLanguages;
import com.solvalio.jsane_jni.JSane_JNI_Connection;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.ScanImage;
import com.solvalio.pdf.ui.ListLabelRenderer;
import com.solvalio.pdfStudio.gui.JobProgressDialog;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.pdfStudio.gui.StudioMenuBar;
import com.solvalio.pdfStudio.gui.SaneServerPrompt;
import com.solvalio.pdfStudio.ocrdownload.LanguageDownloadDialog;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.DirectoryPicker;
import com.solvalio.logging.Logger;
import com.solvalio.uk.org.jsane.JSane_Base.JSane_Base_Connection;
import com.solvalio.uk.org.jsane.JSane_Base.JSane_Base_Device;
import com.solvalio.uk.org.jsane.JSane_Base.JSane_Image;
import com.solvalio.uk.org.jsane.JSane_Exceptions.JSane_Exception;
import com.solvalio.uk.org.jsane.JSane_Gui.Swing.JSane_Scan_Dialog;
import com.solvalio.uk.org.jsane.JSane_Gui.Swing.QProgressDialog;
import com.solvalio.uk.org.jsane.JSane_Net.JSane_Net_Connection;

import java.awt.Window;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;

public class ScanController2 implements ActionListener, ItemListener {

	private StudioApp host;

	private StudioMenuBar owner;

	/**
	 * Most recent chooser from showSourceChooser; callers read its remember check box after it
	 * closes to decide whether to save the picked source as the preferred one.
	 */
	private SourceChooser<Object> sourceChooser;

	/**
	 * Rebuilt on each showOptionsDialog call; actionPerformed and itemStateChanged read their
	 * widgets from whichever dialog was built last.
	 */
	private ScanOptionsDialog optionsDialog;
	
	private Object selectedSource;

	/**
	 * Shared by every instance: the OK handler writes into this one object and returns it as the
	 * result, so values such as pagesPerFile and outputFolder carry over from one scan to the
	 * next.
	 */
	private static ScanOptions defaultOptions = new ScanOptions();
	
	/**
	 * Options of the scan in progress: set by the OK or Cancel handler, or directly by
	 * scanWithSane for the native SANE path; runOcr reads its OCR language and option from here.
	 */
	private ScanOptions result;
	
	/**
	 * Action commands shared by the dialog buttons and actionPerformed, which matches them by
	 * identity, so the same constants must be used on both sides.
	 */
	private static final String TARGET_OK = "TargetOk";
	private static final String TARGET_CANCEL = "TargetCancel";
	private static final String BROWSE_DEST = "BrowseDest";
	private static final String CONFIGURE_OCR = "ConfigureOCR";
	private static final String DOWNLOAD_OCR_LANG = "DownloadOCRLang";
	private static final String SHOW_MULTI_DOC_DIALOG = "ShowMultiDocDialog";

	/**
	 * Kept between calls so connectSane can reuse an existing connection object and only call init
	 * on it again.
	 */
	private JSane_Base_Connection saneConnection; 
	
	public ScanController2(StudioApp host, StudioMenuBar owner) {
		this.host = host;
		this.owner = owner;
	}

	/**
	 * Returns the document the pages went into, or null when nothing was scanned, the options
	 * dialog was cancelled, any page failed, or the output was split into separate files on disk.
	 */
	public PdfDocumentReader scan() throws MorenaException, IOException, PDFException, InterruptedException, InvocationTargetException {

		// Captured before scanning so that placement choices such as Current Page refer to what
		// the viewer showed when the scan began.
		PdfDocumentReader doc = (PdfDocumentReader) owner.getViewer().getDocument();
		int pageIndex = owner.getViewer().getCurrentPageIndex();

		final Vector<ScanImage> images = new Vector<ScanImage>();
		// One-element array so the anonymous Runnables below can assign the chosen options.
		final ScanOptions[] options = new ScanOptions[1];
		
		if (Platform.isWindows() || Platform.isMac()) {
			// TWAIN acquisition runs on the event thread; every failure is logged and shown in
			// place, leaving images empty so the method returns null below.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try {
						scanWithTwain(images);
					} catch (PDFException e) {
						AppLog.logError(e, "Twain Scan");
						MessageDialog.showErrorWithException(owner, LabelBundle.PropertyStrings.getString("Scan"), e.getMessage(), e);
					} catch (UnsatisfiedLinkError e) {
						AppLog.logError(e, "Twain Scan");
						MessageDialog.showErrorWithException(owner, LabelBundle.PropertyStrings.getString("Scan"), "Missing TWAIN library", e);
					} catch (Throwable ex) {
						AppLog.logError(ex, "Twain Scan");
						MessageDialog.showErrorWithException(owner, LabelBundle.PropertyStrings.getString("Scan"), ex.getMessage(), ex);
					}
				}
			});
		} else {
			try {
				// SANE runs on the calling thread; only its native SANE path returns options, so
				// for the network path options[0] stays null and the dialog below is shown.
				options[0] = scanWithSane(images);
			} catch (final Throwable ex) {
				AppLog.logError(ex, "Sane Scan");
				SwingUtilities.invokeAndWait(new Runnable() {

					@Override
					public void run() {
						MessageDialog.showErrorWithException(owner, LabelBundle.PropertyStrings.getString("Scan"), ex.getLocalizedMessage(), ex);
					}
				});
			}
		}

		if (images.size() == 0) {
			return null;
		}
		
		// TWAIN scans and network SANE scans come back without options, so the user picks them
		// now, after the images exist, so the dialog can show their color mode and size.
		if (options[0] == null) {
			SwingUtilities.invokeAndWait(new Runnable() {
	
				@Override
				public void run() {
					options[0] = showOptionsDialog(images);
				}
			});
		}

		if (options[0] == null) {
			return null;
		}

		int numDocs = 1;

		ScanOptions scanOptions = options[0];
		ScanJob job = null;

		// Ceiling division: 7 images at 3 pages per file give 7 / 3 = 2 plus 1 for the remainder,
		// so 3 files of 3, 3 and 1 pages. The OK handler turns a count of 0 or less into New
		// Document, so the dialog path never divides by zero here.
		if (ColorUtil.isEqual(scanOptions.location, "Multiple Documents")) {
			numDocs = images.size() / scanOptions.pagesPerFile;
			if (images.size() % scanOptions.pagesPerFile != 0) {
				++numDocs;
			}
		} else {
			// Everything goes into one document, so the slice below takes the whole list; the
			// value is written into the options object itself, which is the shared defaultOptions
			// when it came from the dialog.
			scanOptions.pagesPerFile = images.size();
		}

		int numFiles = 0;
		for (int i = 0; i < numDocs; i++) {
			// Without an open document, and for New Document or Multiple Documents, each pass
			// starts a fresh empty document; other choices insert into the open one.
			if (doc == null || ColorUtil.isEqual(scanOptions.location, "New Document") || ColorUtil.isEqual(scanOptions.location, "Multiple Documents")) {
				doc = StudioApp.createEmptyDocument();
				doc.getDocumentInfo().setCreator(host.getVersionName());
			}

			if (ColorUtil.isEqual(scanOptions.location, "Beginning of document") || ColorUtil.isEqual(scanOptions.location, "New Document")
					|| ColorUtil.isEqual(scanOptions.location, "Multiple Documents")) {
				scanOptions.insertIndex = 0;
			} else if (ColorUtil.isEqual(scanOptions.location, "Reverse Interleave")) {
				// Reverse Interleave starts at the end of the current page count; other placements
				// not named here use the page index captured at the start.
				scanOptions.insertIndex = doc.getPageCount();
			} else {
				scanOptions.insertIndex = pageIndex;
			}

			// Slice for pass i: with 3 pages per file and 7 images, pass 2 takes indexes 6 up to
			// min(9, 7), i.e. only the last image.
			Vector<ScanImage> subimage = new Vector<ScanImage>(images.subList(i * scanOptions.pagesPerFile, Math.min((i + 1) * scanOptions.pagesPerFile, images.size())));

			final Vector<OcrDocument> pages = new Vector<OcrDocument>();
			job = new ScanJob(subimage, scanOptions, doc, host.settings(), pages);
			final ScanJob finalJob = job;
			// The progress dialog owns the job run; pages, handed to the job, is read afterwards
			// to find the pages that were added.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					JobProgressDialog dlg = new JobProgressDialog(owner, finalJob);
					dlg.setLocationRelativeTo(owner);
					dlg.setTitle(LabelBundle.PropertyStrings.getString("Addingimages"));
					finalJob.setProgressDialog(dlg);
					dlg.setVisible(true);
				}
			});

			Vector<Integer> pNums = new Vector<Integer>(pages.size());
			for (OcrDocument page : pages) {
				// Page indexes are zero-based but OCR takes page numbers, hence the plus one.
				pNums.add(Integer.valueOf(page.getPageIndex() + 1));
			}

			if (ColorUtil.isEqual(scanOptions.location, "Multiple Documents")) {

				// Files are named prefix_N.pdf with N counting from 1; if prefix_1.pdf exists,
				// prefix_2.pdf is tried, then prefix_3.pdf, until a free name is found.
				File scannedFile = new File(scanOptions.outputFolder, scanOptions.filePrefix + "_" + (i + 1) + ".pdf");
				int dup = 1;
				while (scannedFile.exists()) {
					scannedFile = new File(scanOptions.outputFolder, scanOptions.filePrefix + "_" + (i + 1 + dup) + ".pdf");
					dup++;
				}

				String fPath = scannedFile.getAbsolutePath();
				if (scanOptions.ocrEnabled) {
					// OCR runs before the save so its result can be written to the chosen path.
					runOcr(doc, pNums, fPath);
				}

				doc.saveToFile(fPath);

				++numFiles;
			} else {
				if (scanOptions.ocrEnabled) {
					// Pages added to an open or new document are recognized against that
					// document's own data source path.
					runOcr(doc, pNums, doc.getDataSource().getPath());
				}
			}
		}

		final int nf = numFiles;
		if (ColorUtil.isEqual(scanOptions.location, "Multiple Documents")) {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					MessageDialog.showMessage(owner, nf + " " + LabelBundle.PropertyStrings.getString("filesprocessedsuccessfully") + ": " + scanOptions.outputFolder);
				}
			});
		}

		// job is never null here: images is not empty, so the loop above runs at least once.
		if ((job.getFailureCount() != 0) || ColorUtil.isEqual(scanOptions.location, "Multiple Documents")) {
			return null;
		}

		return doc;
	}

	/**
	 * Initializes the OCR bridge lazily on first use; if that fails the error is shown and no
	 * recognition is started.
	 */
	private void runOcr(final PdfDocumentReader pdfDoc, Vector<Integer> pNums, final String scannedFilePath) throws InterruptedException, InvocationTargetException {
		if (!com.solvalio.ocr.OcrBridge.isInitialized()) {
			try {
				com.solvalio.ocr.OcrBridge.initialize(null, com.solvalio.ocr.OcrBridge.getDefaultLocation());
			} catch (final Exception ex) {
				ex.printStackTrace();
				SwingUtilities.invokeAndWait(new Runnable() {

					public void run() {
						MessageDialog.showErrorWithException(owner, "OCR", ColorUtil.nonNull("Unable to initialize OCRBridge"), ex);
					}
				});
				return;
			}
		}

		// The language chosen in the dialog is resolved against the default OCR language from the
		// settings.
		String recognitionLang = OcrLanguages.resolve(result.ocrLanguage, host.settings().getDefaultOcrLanguage());
		final com.solvalio.notes.ocr.OcrTask ocrAction = new com.solvalio.notes.ocr.OcrTask(pdfDoc, owner, pNums, recognitionLang, host.settings().getOcrSettings());
		ocrAction.setOptions(result.ocrOption);
		ocrAction.start();
    }

	/**
	 * Returns options only for the native SANE path, where ScanHelper asks for them itself; the
	 * network path, no devices and a cancelled chooser all return null options.
	 */
	private ScanOptions scanWithSane(final Vector<ScanImage> images) throws IOException, MorenaException, PDFException, InterruptedException, InvocationTargetException, JSane_Exception {
		try {
			// exit is false so the connection stays open for the scan; the finally block below
			// closes it instead.
			List<JSane_Base_Device> scanners = listSaneDevices(owner, false);
			if (scanners == null || scanners.size() == 0) {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						MessageDialog.showWarning(owner, LabelBundle.PropertyStrings.getString("noSANEsourcesinstalled"));
					}
				});
				return null;
			}

			// A device matching the saved preference skips the chooser.
			final JSane_Base_Device preferredSource = (JSane_Base_Device) findPreferredSource(scanners.toArray(new Object[scanners.size()]));

			ScanOptions saneOptions = null;
			if (saneConnection instanceof JSane_Net_Connection) {
				final JSane_Base_Device[] selectedScanner = new JSane_Base_Device[1];

				if (preferredSource == null) {
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							// Passes the still-null selectedScanner[0] as the default source;
							// chooseSource still returns a device whose name equals the saved
							// preference before it opens the dialog.
							selectedScanner[0] = (JSane_Base_Device) chooseSource(scanners.toArray(), selectedScanner[0], preferredSource);
						}
					});
				} else {
					selectedScanner[0] = preferredSource;
				}

				Logger.info("Scanning with: " + selectedScanner[0]);

				// The SANE scan dialog both sets up and performs the scan; each returned image is
				// wrapped as a SaneImage.
				Vector<JSane_Image> scanned = JSane_Scan_Dialog.getScan(selectedScanner[0], owner);
				if (scanned != null) {
					for (JSane_Image image : scanned) {
						images.add(new SaneImage(image));
					}
				}
			} else {
				saneOptions = ScanHelper.scan(scanners, owner, images, host);
				result = saneOptions;
			}

			host.refreshScanMenus();

			return saneOptions;

		} finally {
			if (saneConnection != null) {
				// Runs on every exit path, including early returns and exceptions, so each scan
				// ends with the connection closed.
				saneConnection.exit();
			}
		}
	}

	/**
	 * Public so other callers can list devices; with exit true the connection is closed right
	 * after the query. Returns null when no connection could be made.
	 */
	public List<JSane_Base_Device> listSaneDevices(Window w, boolean exit) throws InterruptedException, InvocationTargetException, JSane_Exception, IOException {
		connectSane(w);
		if (saneConnection == null) {
			return null;
		}

		List<JSane_Base_Device> scanners = querySaneDevices(w);

		if (exit) {
			saneConnection.exit();
		}

		return scanners;
	}

	private void connectSane(final Window w) throws InterruptedException, InvocationTargetException {
		// The daemon setting connects over the network to saned on its standard port 6566, first
		// on localhost; any other setting uses the bundled native library.
		if (ColorUtil.isEqual(host.settings().getScanSourceType(), "ScanSaneDaemon")) {
			if (saneConnection == null) {
				saneConnection = new JSane_Net_Connection("localhost", 6566);
			}
			try {
				saneConnection.init();
			} catch (IOException e) {
				AppLog.logError(e, "Sane Connection");
				saneConnection = null;
				SwingUtilities.invokeAndWait(new Runnable() {

					@Override
					public void run() {
						String saneServer = SaneServerPrompt.askForServer(w);
						if (!ColorUtil.isEmpty(saneServer)) {
							try {
								saneConnection = new JSane_Net_Connection(saneServer, 6566);
								saneConnection.init();
							} catch (Throwable ex) {
								saneConnection = null;
								MessageDialog.showErrorWithException(w, "Sane Connection", "Unable to connect to saned at " + saneServer, ex);
							}

						}
					}
				});
			}
		} else {
			// The native library is loaded only once per process, choosing the 64- or 32-bit build
			// from the install directory.
			if (!JSane_JNI_Connection.isLibLoaded()) {
				File f;
				if (Platform.is64Bit()) {
					f = new File(Platform.getInstallDir(), "lib/libSaneLib_64.so");//$NON-NLS-1$
				} else {
					f = new File(Platform.getInstallDir(), "lib/libSaneLib_32.so");//$NON-NLS-1$
				}

				JSane_JNI_Connection.loadLib(f.getAbsolutePath());
			}

			try {
				if (saneConnection == null) {
					saneConnection = new JSane_JNI_Connection();
				}
				saneConnection.init();
			} catch (IOException e) {
					// A failed init clears the field so the next call builds a new connection
					// object instead of reusing this one.
					saneConnection = null;
					Logger.error(e);
					MessageDialog.showErrorWithException(w, "Sane Connection", e.getMessage(), e);
			}
		}
	}

	private List<JSane_Base_Device> querySaneDevices(final Window w) throws InterruptedException, InvocationTargetException, JSane_Exception, IOException {
		// Device discovery can take a while, so a progress dialog is shown during it and disposed
		// even when getDevices throws.
		QProgressDialog pd = QProgressDialog.getInstance(w, "Scanning for devices");
		try {
			pd.setVisible(true);
			return saneConnection.getDevices(pd);
		} finally {
			if (pd != null) {
				pd.dispose();
			}
		}
	}

	/**
	 * Adds each acquired page to images; returns with images untouched when no source is installed
	 * or none is chosen. The finally block closes Morena on every exit and ignores any error from
	 * doing so.
	 */
	private void scanWithTwain(Vector<ScanImage> images) throws TwainException, PDFException, IOException {
		try {
			System.setProperty("twain.product", "Example Scan App");
			TwainSource[] sources = TwainManager.listSources();

			if (sources.length == 0) {
				MessageDialog.showWarning(owner, LabelBundle.PropertyStrings.getString("TherearenoTWAINsourcesinstalled"));
				return;
			}

			TwainSource defaultSource = TwainManager.getDefaultSource();
			TwainSource source = null;
			TwainSource preferredSource = (TwainSource) findPreferredSource(sources);
			// The chooser is skipped only when a preferred source exists and advanced scanning is
			// off.
			if (preferredSource == null || host.settings().isAdvancedScanEnabled()) {
				source = (TwainSource) chooseSource(sources, defaultSource, preferredSource);
			} else {
				source = preferredSource;
			}

			if (source == null) {
				return;
			}

			Logger.info("Scanning with: " + source);

			boolean imageFound;
			// Repeats while the source reports more pages, as with a document feeder, or after a
			// failed acquire for which the user picked a new source.
			do {
				imageFound = false;
				TwainScan scan = new TwainScan();
				try {
					scan.acquire(source);
				} catch (Throwable ex) {
					MessageDialog.showErrorWithException(owner, LabelBundle.PropertyStrings.getString("Scan"), ex.getMessage(), ex);
					// After a failed acquire the user chooses a source again; cancelling ends the
					// loop, otherwise imageFound is set true, which here means retry, not that an
					// image arrived.
					selectedSource = null;
					source = (TwainSource) showSourceChooser(sources, defaultSource, source);
					if (sourceChooser.getRememberCheckBox().isSelected() && source != null) {
						host.settings().setPreferredScanSource(source.toString());
					}
					if (source == null) {
						break;
					}
					imageFound = true;
				}

				if (!imageFound) {
					// A zero width or height is treated as nothing acquired and ends the loop.
					if (scan.getImageWidth() != 0 && scan.getImageHeight() != 0) {

						double xres = source.getActualXResolution();
						double yres = source.getActualYResolution();
						// A source that reports no resolution is taken as 72 per unit.
						if (xres == 0.0) {
							xres = 72;
						}
						if (yres == 0) {
							yres = 72;
						}
						setScanSize(scan, source.getUnits(), xres, yres);
						images.add(scan);
					} else {
						break;
					}
				}
			} while (source.hasMoreImages() || imageFound);

		} finally {
			try {
				Morena.close();
			} catch (Throwable th) {
				// ignore
			}
		}
	}

	/**
	 * Returns the first source that ColorUtil.isEqual reports equal to the saved preferred name,
	 * or null when no preference is saved or none matches.
	 */
	private Object findPreferredSource(Object[] sources) {
		if (ColorUtil.isEmpty(host.settings().getPreferredScanSource())) {
			return null;
		}

		for (int i = 0; i < sources.length; i++) {
			if (ColorUtil.isEqual(host.settings().getPreferredScanSource(), sources[i])) {
				return sources[i];
			}
		}

		return null;
	}

	/**
	 * A source whose toString equals the saved preference is returned without any dialog;
	 * otherwise the chooser opens, and with its remember box checked the pick is saved as the new
	 * preference.
	 */
	private Object chooseSource(Object[] sources, Object defaultSource, Object preferredSource) {
		for (int i = 0; i < sources.length; i++) {
			if (sources[i].toString().equals(host.settings().getPreferredScanSource())) {
				return sources[i];
			}
		}

		Object source = showSourceChooser(sources, defaultSource, preferredSource);
		if (sourceChooser.getRememberCheckBox().isSelected() && source != null) {
			host.settings().setPreferredScanSource(source.toString());
		}

		return source;
	}

	/**
	 * Reads the shared defaults, so the value reflects the last confirmed dialog or the last
	 * pagesPerFile that scan() wrote back.
	 */
	public int getPagesPerDocument() {
		return defaultOptions.pagesPerFile;
	}

	/**
	 * Builds a new dialog from saved settings, shows it, and returns the result field as it stands
	 * once setVisible returns; OK sets it to the shared defaults and Cancel sets it to null.
	 * images must not be empty, as the first image supplies the color and size labels.
	 */
	public ScanOptions showOptionsDialog(Vector<ScanImage> images) {

		optionsDialog = new ScanOptionsDialog(owner);
		optionsDialog.setLocationRelativeTo(owner);

		// location
		if (owner.getViewer().getDocument() == null) {
			// Without an open document only the placements that create documents are offered; the
			// combo holds these fixed keys while ListLabelRenderer shows a localized label for
			// each.
			String[] options = { "New Document", "Multiple Documents" }; //$NON-NLS-1$ //$NON-NLS-2$
			optionsDialog.getLocationCombo().setModel(new DefaultComboBoxModel<String>(options));
			List<String> labels = new Vector<String>(2);
			labels.add(LabelBundle.PropertyStrings.getString("NewDocument"));
			labels.add(LabelBundle.PropertyStrings.getString("MultipleDocuments"));
			optionsDialog.getLocationCombo().setRenderer(new ListLabelRenderer(Arrays.asList(options), labels));
		} else {
			String[] options = { "End of document", "Current Page", "Beginning of document", "New Document", "Interleave", "Reverse Interleave",
					"Multiple Documents" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			optionsDialog.getLocationCombo().setModel(new DefaultComboBoxModel<String>(options));
			List<String> labels = new Vector<String>(7);
			labels.add(Localizer.AnnotationStrings.getString("EndOfDocument"));
			labels.add(LabelBundle.PropertyStrings.getString("CurrentPage"));
			labels.add(LabelBundle.PropertyStrings.getString("BeginningOfDocument"));
			labels.add(LabelBundle.PropertyStrings.getString("NewDocument"));
			labels.add(LabelBundle.PropertyStrings.getString("Interleave"));
			labels.add(Localizer.AnnotationStrings.getString("Reverse") + ' ' + LabelBundle.PropertyStrings.getString("Interleave"));
			labels.add(LabelBundle.PropertyStrings.getString("MultipleDocuments"));
			optionsDialog.getLocationCombo().setRenderer(new ListLabelRenderer(Arrays.asList(options), labels));
		}
		optionsDialog.getLocationCombo().setSelectedItem(host.settings().getScanLocation());
		// Called directly, before the listeners are added below, to set the start-page and
		// multi-document widgets to match the restored choice.
		itemStateChanged(new ItemEvent(optionsDialog.getLocationCombo(), 0, 0, 0));

		// size
		String[] options = { "Size to Image", "Same As Document" }; //$NON-NLS-1$ //$NON-NLS-2$
		optionsDialog.getPageSizeCombo().setModel(new DefaultComboBoxModel<String>(options));
		List<String> labels = new Vector<String>(2);
		labels.add(LabelBundle.PropertyStrings.getString("SizeToImage"));
		labels.add(LabelBundle.PropertyStrings.getString("SameAsDocument"));
		optionsDialog.getPageSizeCombo().setRenderer(new ListLabelRenderer(Arrays.asList(options), labels));
		optionsDialog.getPageSizeCombo().setSelectedItem(host.settings().getScanPageSize());

		// compression
		optionsDialog.getCompressionCombo().addItem("JPEG");
		optionsDialog.getCompressionCombo().addItem("FLATE");
		optionsDialog.getCompressionCombo().addItem("JBIG2 (B/W)");
		optionsDialog.getCompressionCombo().setSelectedItem(host.settings().getScanCompression());

		optionsDialog.getQualityField().setValue(host.settings().getScanQuality());

		optionsDialog.getOptionCheckBox().setSelected(host.settings().isScanOptionChecked());

		// Compression
		itemStateChanged(new ItemEvent(optionsDialog.getCompressionCombo(), 0, 0, 0));

		ScanImage image = images.get(0);

		optionsDialog.getColorsLabel().setText(LabelBundle.PropertyStrings.getString("Colors") + ": " + describeColorMode(image));
		if (images.size() == 1) {
			optionsDialog.getSizeLabel().setText(Localizer.AnnotationStrings.getString("Size") + ": " + image.getFormattedSize() + " (" + image.getPixelDimensions() + ")");
		} else {
			optionsDialog.getSizeLabel().setText(LabelBundle.PropertyStrings.getString("ScannedImages") + ": " + images.size());
		}

		optionsDialog.getMultiDocPanel().getFolderField().setText(host.settings().getScanOutputFolder());
		optionsDialog.getOkButton().setActionCommand(TARGET_OK);
		optionsDialog.getOkButton().addActionListener(this);
		optionsDialog.getCancelButton().setActionCommand(TARGET_CANCEL);
		optionsDialog.getCancelButton().addActionListener(this);

		optionsDialog.getMultiDocPanel().getBrowseButton().setActionCommand(BROWSE_DEST);
		optionsDialog.getMultiDocPanel().getBrowseButton().addActionListener(this);

		optionsDialog.getLocationCombo().addItemListener(this);
		optionsDialog.getCompressionCombo().addItemListener(this);

		// Both the location combo and the multi-document button send this command; actionPerformed
		// opens the panel only while Multiple Documents is selected.
		optionsDialog.getLocationCombo().setActionCommand(SHOW_MULTI_DOC_DIALOG);
		optionsDialog.getLocationCombo().addActionListener(this);

		optionsDialog.getMultiDocButton().setActionCommand(SHOW_MULTI_DOC_DIALOG);
		optionsDialog.getMultiDocButton().addActionListener(this);

		if (host.settings().isAdvancedScanEnabled()) {
			optionsDialog.getOcrCheckBox().addActionListener(this);
			optionsDialog.getOcrCheckBox().setActionCommand(CONFIGURE_OCR);

			OcrLanguages.fillInstalled(optionsDialog.getOcrLanguageCombo());
			optionsDialog.getOcrLanguageCombo().setSelectedItem(new OcrLanguage(host.settings().getOcrLanguage(), host.settings().getOcrLanguage()));

			// OCR starts checked only if the setting is on and at least one language is installed.
			boolean selected = host.settings().isOcrEnabled() && optionsDialog.getOcrLanguageCombo().getModel().getSize() > 0;
			optionsDialog.getOcrCheckBox().setSelected(selected);
			optionsDialog.getOcrLanguageCombo().setEnabled(selected);
			
			optionsDialog.getDownloadLanguageButton().addActionListener(this);
			optionsDialog.getDownloadLanguageButton().setActionCommand(DOWNLOAD_OCR_LANG);
		} else {
			optionsDialog.getOcrPanel().setVisible(false);
		}

		optionsDialog.pack();
		optionsDialog.setVisible(true);
		
		return result;
	}

	/**
	 * RGB covers packed pixels and RGB component models; indexed models report their palette size;
	 * anything else shows only bits per sample.
	 */
	private String describeColorMode(ScanImage image) {

		ColorModel model = image.getColorModel();
		if (model instanceof DirectColorModel
				|| (model instanceof ComponentColorModel && model.getColorSpace().getType() == ColorSpace.TYPE_RGB)) {
			return "RGB (" + image.getBitsPerSample() + " bps)";//$NON-NLS-1$ //$NON-NLS-2$
		} else if (model instanceof IndexColorModel) {
			IndexColorModel icm = (IndexColorModel) model;
			return "Indexed (" + icm.getMapSize() + " " + LabelBundle.PropertyStrings.getString("Colors") + ")";
		} else {
			return image.getBitsPerSample() + " bps";//$NON-NLS-1$
		}
	}

	/**
	 * Stores the chooser and its pick in fields so the caller can check the remember box
	 * afterwards.
	 */
	private Object showSourceChooser(Object[] sources, Object defaultSource, Object preferredSource) {
		sourceChooser = new SourceChooser<Object>(owner, Arrays.asList(sources));
		selectedSource = sourceChooser.showDialog();
		return selectedSource;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Commands are compared by identity; this matches because the same constants were passed
		// to setActionCommand.
		if (e.getActionCommand() == TARGET_OK) {
			UsageStats.scanCount++;
			defaultOptions.location = (String) optionsDialog.getLocationCombo().getSelectedItem();
			// The location is saved only with a document open, so picking from the shorter list
			// offered without one never overwrites the saved choice.
			if (owner.getViewer().getDocument() != null) {
				host.settings().setScanLocation(defaultOptions.location);
			}

			defaultOptions.pageSize = (String) optionsDialog.getPageSizeCombo().getSelectedItem();
			host.settings().setScanPageSize(defaultOptions.pageSize);

			defaultOptions.compression = (String)optionsDialog.getCompressionCombo().getSelectedItem();
			host.settings().setScanCompression(defaultOptions.compression);
			
			// The percentage becomes a fraction held between 0.05 and 1.0: 80 gives 0.8, 2 gives
			// 0.02 raised to 0.05, 150 gives 1.0; the settings keep the raw number.
			defaultOptions.quality = ColorUtil.toInt(optionsDialog.getQualityField().getValue()) / 100f;
			defaultOptions.quality = Math.max(0.05f, defaultOptions.quality);
			defaultOptions.quality = Math.min(1.0f, defaultOptions.quality);
			host.settings().setScanQuality(ColorUtil.toInt(optionsDialog.getQualityField().getValue()));

			if (ColorUtil.isEqual(defaultOptions.location, "Interleave")) {//$NON-NLS-1$ 
				try {
					defaultOptions.interleaveStart = ColorUtil.toInt(optionsDialog.getStartPageField().getValue());

					// A start page at or past the end means plain appending: in a 10-page
					// document, 12 becomes 10 and the location switches to End of document; values
					// below 1 become 1.
					if (defaultOptions.interleaveStart >= ((PdfDocumentReader) owner.getViewer().getDocument()).getPageCount()) {
						defaultOptions.interleaveStart = ((PdfDocumentReader) owner.getViewer().getDocument()).getPageCount();
						defaultOptions.location = "End of document";//$NON-NLS-1$ 
					} else if (defaultOptions.interleaveStart < 1) {
						defaultOptions.interleaveStart = 1;
					}
				} catch (Exception ex) {
				}
			} else if (ColorUtil.isEqual(defaultOptions.location, "Multiple Documents")) {//$NON-NLS-1$

				try {
					defaultOptions.pagesPerFile = ColorUtil.toInt(optionsDialog.getMultiDocPanel().getPagesPerFileField().getValue());
					// A count of zero or less falls back to a single new document, which also
					// keeps scan() from dividing by it.
					if (defaultOptions.pagesPerFile <= 0) {
						defaultOptions.location = "New Document";//$NON-NLS-1$ 
					}

					if (optionsDialog.getMultiDocPanel().getRememberFolderCheckBox().isSelected()) {
						host.settings().setScanOutputFolder(optionsDialog.getMultiDocPanel().getFolderField().getText());
					}

					defaultOptions.outputFolder = optionsDialog.getMultiDocPanel().getFolderField().getText();
					// An unwritable folder, which includes one that does not exist, is replaced by
					// the saved output folder, else the last dialog directory, else the user's
					// home.
					if (!new File(defaultOptions.outputFolder).canWrite()) {
						if (!ColorUtil.isEmpty(host.settings().getScanOutputFolder())) {
							defaultOptions.outputFolder = host.settings().getScanOutputFolder();
						} else if (FileDialogUtils.getLastDirectory() != null) {
							defaultOptions.outputFolder = FileDialogUtils.getLastDirectory().getAbsolutePath();
						} else {
							defaultOptions.outputFolder = System.getProperty("user.home");
						}
					}

					defaultOptions.filePrefix = optionsDialog.getMultiDocPanel().getFilePrefixField().getText();

				} catch (Exception ex) {
					// Invalid input keeps the dialog open and leaves result unchanged.
					MessageDialog.showWarning(optionsDialog, LabelBundle.PropertyStrings.getString("InvalidMissingData") + ": " + LabelBundle.PropertyStrings.getString("PagesPerPDF"));
					return;
				}
			}

			if (host.settings().isAdvancedScanEnabled()) {
				defaultOptions.ocrEnabled = optionsDialog.getOcrCheckBox().isSelected();
				host.settings().setOcrEnabled(defaultOptions.ocrEnabled);
				
				if (optionsDialog.getOcrLanguageCombo().getSelectedItem() != null) {
					defaultOptions.ocrLanguage = ((OcrLanguage) optionsDialog.getOcrLanguageCombo().getSelectedItem()).getCode();
				}
			}

			defaultOptions.optionChecked = optionsDialog.getOptionCheckBox().isSelected();
			host.settings().setScanOptionChecked(defaultOptions.optionChecked);
			
			result = defaultOptions;
			optionsDialog.dispose();
		} else if (e.getActionCommand() == TARGET_CANCEL) {
			result = null;
			optionsDialog.dispose();
		} else if (e.getActionCommand() == BROWSE_DEST) {
			File destDir = DirectoryPicker.chooseDirectory(optionsDialog.getMultiDocPanel().getFolderField().getText(), optionsDialog);
			if (destDir != null) {
				optionsDialog.getMultiDocPanel().getFolderField().setText(destDir.getAbsolutePath());
			}

		} else if (e.getActionCommand() == CONFIGURE_OCR) {
			// Checking OCR opens the download dialog when no language is installed; unchecking
			// disables the language combo.
			if (optionsDialog.getOcrCheckBox().isSelected()) {
				updateOcrLanguages(true);
			} else {
				optionsDialog.getOcrLanguageCombo().setEnabled(false);
			}
		} else if (e.getActionCommand() == DOWNLOAD_OCR_LANG) {
			updateOcrLanguages(false);
		} else if (e.getActionCommand() == SHOW_MULTI_DOC_DIALOG && optionsDialog.getLocationCombo().getSelectedItem() == "Multiple Documents") {
			optionsDialog.getMultiDocPanel().showMultiDocDialog();
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == optionsDialog.getLocationCombo()) {
			if (optionsDialog.getLocationCombo().getSelectedItem() == "Interleave") {
				// Interleave is offered only while a document is open, so its page count can be
				// shown next to the start page field.
				optionsDialog.getPageCountLabel().setText(Localizer.AnnotationStrings.getString("of") + " " + Integer.toString(((PdfDocumentReader) owner.getViewer().getDocument()).getPageCount()));
				optionsDialog.getStartPageLabel().setText(LabelBundle.PropertyStrings.getString("StartingAtPage") + ":");
				optionsDialog.getStartPageLabel().setVisible(true);
				optionsDialog.getPageCountLabel().setVisible(true);
				optionsDialog.getStartPageField().setVisible(true);
				optionsDialog.getMultiDocButton().setVisible(false);
			} else if (optionsDialog.getLocationCombo().getSelectedItem() == "Multiple Documents") {
				optionsDialog.getStartPageLabel().setVisible(false);
				optionsDialog.getPageCountLabel().setVisible(false);
				optionsDialog.getStartPageField().setVisible(false);
				optionsDialog.getMultiDocButton().setVisible(true);
				optionsDialog.getStartPageLabel().setVisible(false);
			} else {
				optionsDialog.getStartPageLabel().setVisible(false);
				optionsDialog.getPageCountLabel().setVisible(false);
				optionsDialog.getStartPageField().setVisible(false);
				optionsDialog.getMultiDocButton().setVisible(false);
			}
		} else if (e.getSource() == optionsDialog.getCompressionCombo()) {
			// Quality applies only to JPEG, so the field is disabled for the other compressions.
			if (optionsDialog.getCompressionCombo().getSelectedItem() != "JPEG") {
				optionsDialog.getQualityField().setEnabled(false);
			} else {
				optionsDialog.getQualityField().setEnabled(true);
			}
		}
	}

	// converts the TWAIN resolution from dots per unit to dots per inch
	private void setScanSize(TwainScan scan, int units, double xres, double yres) {

		// The multiplier is how many of that unit make an inch, so 118.11 dots per unit with code
		// 1 gives about 300 dpi; code 5 is always set to 72, and unknown codes pass through
		// unchanged.
		if (units == 0) {
			scan.setResolution(xres, yres);
		} else if (units == 1) {
			scan.setResolution(xres * 2.54, yres * 2.54);
		} else if (units == 2) {
			scan.setResolution(xres * 6.0, yres * 6.0);
		} else if (units == 5) {
			scan.setResolution(72, 72);
		} else if (units == 3) {
			scan.setResolution(xres * 72.0, yres * 72.0);
		} else if (units == 4) {
			scan.setResolution(xres * 1440d, yres * 1440d);
		} else {
			scan.setResolution(xres, yres);
		}
	}

	/**
	 * With checkAvailable true the download dialog opens only if nothing is installed, and
	 * afterwards OCR stays checked only if a language now exists; false always opens the dialog.
	 * The dialog is repacked when the combo size changed from the installed count.
	 */
	private void updateOcrLanguages(boolean checkAvailable) {
		Set<OcrLanguage> installed_pairs = OcrLanguages.getInstalled();
		if (installed_pairs.isEmpty() || !checkAvailable) {
			new LanguageDownloadDialog(sourceChooser, optionsDialog.getOcrLanguageCombo()).showDialog();

			if (checkAvailable) {
				boolean selected = optionsDialog.getOcrLanguageCombo().getModel().getSize() > 0;
				optionsDialog.getOcrCheckBox().setSelected(selected);
				optionsDialog.getOcrLanguageCombo().setEnabled(selected);
			}

			if (installed_pairs.size() != optionsDialog.getOcrLanguageCombo().getModel().getSize()) {
				optionsDialog.pack();
			}
		} else {
			optionsDialog.getOcrLanguageCombo().setEnabled(optionsDialog.getOcrCheckBox().isSelected());
		}
	}
}
