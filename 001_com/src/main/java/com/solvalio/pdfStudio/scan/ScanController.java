/*
 * Runs a document scan from device discovery to saved output, using the Morena scanning library.
 * startScan sets library options, lists devices and picks a scanner, either the one whose name
 * matches the saved setting or the first one. For ICA scanners it first polls until the scanner
 * reports its modes and resolutions. scanWith then takes settings from a profile or a setup
 * dialog, builds the encoder and chooses the start index. It then hands the scan to a feeder or
 * flatbed listener, which builds one PDF page per transferred image. finishScan can optimize the
 * scanned pages through temporary files, and saveOutput starts OCR and routes the document to the
 * viewer, a new document or numbered split files. The fields scanner, settings and encoder are
 * written in scanWith and read by the listener callbacks and buildPage, so scanWith must complete
 * before any transfer callback; the callbacks post their work to the Swing event thread.
 */
package com.solvalio.pdfStudio.scan;

import com.solvalio.eb.graphics.ImageConverter;
import com.solvalio.optimizer.filters.ImageFilter;
import com.solvalio.eb.graphics.LanguageSupport;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.eb.RegistrationResult;
import com.solvalio.document.OcrDocument;
import com.solvalio.logging.Logger;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.notes.ocr.OcrTask;
import com.solvalio.optimizer.OptimizeOptions;
import com.solvalio.optimizer.filters.FilterAdapter;
import com.solvalio.viewer.toolbar.ViewerActions;
import com.solvalio.ocr.OCRException;
import com.solvalio.ocr.OcrBridge;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.codec.ImageEncoder;
import com.solvalio.pdf.dialogs.ImageSource;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdfStudio.gui.PageRangeEditor;
import com.solvalio.pdfStudio.gui.StudioMenuBar;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.pdfStudio.pages.PageOperation;
import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

import eu.gnome.morena.Configuration;
import eu.gnome.morena.Device;
import eu.gnome.morena.Manager;
import eu.gnome.morena.Scanner;
import eu.gnome.morena.TransferListener;
import eu.gnome.morena.ica.ICAScanner;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

public class ScanController {
	private StudioApp host;
	private StudioMenuBar owner;

	/* Selected scanner to use for scanning the image */
	private Scanner scanner;

	/* Encoder used to compress images */
	private ImageEncoder encoder;

	/* Scan settings in use. */
	private ScanOptions settings;

	/* Progress dialog shared between pages. */
	private ProgressDialog progressDialog;

	/*
	 * Optional profile to use, if settings not specified by user.
	 */
	private ScanProfile profile;

	/**
	 * Used only on the setup-dialog path, where it pre-fills the dialog's output path; the profile
	 * path ignores it.
	 */
	private String outputFile;

	public ScanController(final StudioApp host, StudioMenuBar owner) {
		this.host = host;
		this.owner = owner;
	}

	public void setProfile(ScanProfile profile) {
		this.profile = profile;
	}

	public void setOutputFile(String output) {
		this.outputFile = output;
	}

	/**
	 * Library options are set before findDevices lists devices. An empty device list only shows a
	 * warning, and exceptions from this method or from scanWith propagate to the caller.
	 */
	public void startScan() throws Exception {
		// The solvalio.debug.morena7 property raises Morena logging from SEVERE to ALL.
		Level logLevel = "true".equals(System.getProperty("solvalio.debug.morena7")) ? Level.ALL : Level.SEVERE;
		Configuration.setLogLevel(logLevel);
		
		/* Optional mode switch through a system property. */
		if ("true".equals(System.getProperty("solvalio.scan.modetwainenabled"))) {
			// Only the exact string "true" enables this; on ARM Macs the later setMode(8) call
			// overrides it.
			Configuration.setMode(4);
		}

		if (Platform.isMac()) {
			// ARM Macs use the bundled scanner backend
			String arch = System.getProperty("os.arch");
			if (arch != null && arch.indexOf("aarch64") != -1) {
				Configuration.setMode(8);

				// The backend path is resolved against the install directory; getCanonicalPath can
				// throw IOException, which leaves startScan before any device is listed.
				File scannerBackend = new File(Platform.getInstallDir(), "lib/indi_ica_scanner");
				// Make sure the bundled backend is executable.
				scannerBackend.setExecutable(true);
				System.setProperty("morena.backend", scannerBackend.getCanonicalPath());
				System.out.println("morena.backend: " + System.getProperty("morena.backend"));
			}
		}
		
		Configuration.addDeviceType(".*", true);

		/* Search all types of scanners. */
		List<Device> devices = findDevices();

		if (devices.size() > 0) {
			/* Take first scanner as default. */
			scanner = (Scanner) devices.get(0);

			// When several devices match the saved name, the break keeps the first one; with no
			// match the first listed device stays selected.
			for (Device tmpDev : devices) {
				if (ColorUtil.isEqual(tmpDev.toString(), host.settings().getScannerName())) {
					scanner = (Scanner) tmpDev;
					break;
				}
			}

			// ICA scanners are polled before scanning, because scanWith and the setup need their
			// modes and resolutions.
			if (scanner instanceof ICAScanner) {
				ScannerPoller poller = new ScannerPoller(devices);
				// The daemon timer fires at once and then every 1000 ms, and it does not keep the
				// JVM alive.
				new Timer(true).schedule(poller, 0, 1000);
			} else {
				scanWith(devices);
			}

		} else {
			MessageDialog.showWarning(owner, LabelBundle.lookup.getString("NoScannersFound"));
		}

	}

	/**
	 * Points the morena.dll property at the platform's native library before the Manager instance
	 * lists devices. isOldMac is tested first, so its library wins when both Mac checks hold; on
	 * any other platform no property is set.
	 */
	public static List<Device> findDevices() {

		/*
		 * Point Morena to the native library for the current platform.
		 */
		if (Platform.isOldMac()) {
			File morenaLib = new File(AppPreferences.getInstallDir(), "Java/libmorena_36.jnilib");
			Logger.info("morena lib path " + morenaLib.getAbsolutePath());
			System.setProperty("morena.dll", morenaLib.getAbsolutePath());
		} else if (Platform.isMac()) {
			File morenaLib = new File(AppPreferences.getInstallDir(), "lib/libmorena_39.jnilib");
			Logger.info("morena lib path " + morenaLib.getAbsolutePath());
			System.setProperty("morena.dll", morenaLib.getAbsolutePath());
		} else if (Platform.isWindows()) {
			File morenaLib = new File(AppPreferences.getInstallDir(), "lib/morena64W2_39.dll");
			Logger.info("morena lib path " + morenaLib.getAbsolutePath());
			System.setProperty("morena.dll", morenaLib.getAbsolutePath());
		}
		
		return Manager.getInstance().listDevices();
	}

	/**
	 * Polls an ICA scanner until its modes and resolutions are available,
	 * then cancels itself, disposes the progress dialog and continues with
	 * the scan.
	 */
	private class ScannerPoller extends TimerTask {
		/**
		 * Counts failed readiness checks; it drives both the progress percentage and the give-up
		 * limit.
		 */
		private int attempts = 0;
		private static final int MAX_ATTEMPTS = 10;
		private ProgressDialog dialog;
		private List<Device> devices;

		private ScannerPoller(List<Device> devices) {
			this.devices = devices;
		}

		/**
		 * Checks whether the ICA scanner answers yet; gives up after
		 * MAX_ATTEMPTS tries.
		 */
		@Override
		public void run() {
			// The timer thread only posts the check, so scanner calls, dialog updates and scanWith
			// all run on the Swing event thread.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					try {
						/* Try to call a method on scanner. If it
						 * succeeds, we're done, otherwise continue
						 * trying.
						 */
						if (scanner.getSupportedModes() != null && scanner.getSupportedResolutions() != null) {
							// This cancel() is the ScannerPoller's TimerTask.cancel, which stops
							// later ticks; an exception from scanWith is caught below.
							cancel();
							getDialog().dispose();
							scanWith(devices);
						} else {
							attempts++;

							// Trace: the first failure shows the dialog at 10%, the fifth shows
							// 50% and the tenth 100%. The eleventh failure exceeds MAX_ATTEMPTS,
							// so the thrown exception stops the poller, disposes the dialog and
							// reports the error.
							if (attempts == 1) {
								getDialog().setVisible(true);
							} else if (attempts > MAX_ATTEMPTS) {
								throw new Exception(LabelBundle.lookup.getString("UnableToReadScannerInfo"));
							}

							getDialog().setProgress((attempts * 100) / MAX_ATTEMPTS, null);
						}
					} catch (Exception x) {
						cancel();
						getDialog().dispose();

						Logger.error(x);
						showError(x);
					}
				}
			});
		}

		/**
		 * Lazily create the dialog.
		 */
		private synchronized ProgressDialog getDialog() {

			// The dialog is created hidden, so a scanner that answers on the first tick never
			// shows it.
			if (dialog == null) {
				dialog = ProgressDialog.create(owner, LabelBundle.lookup.getString("LoadingScanners"));
				dialog.getFrame().setVisible(false);
			}

			return dialog;
		}

	}

	/**
	 * Called when the scanner is ready.
	 *
	 */
	private void scanWith(List<Device> devices) throws Exception {
		// A profile supplies both the scanner and the options; without one the setup dialog asks
		// the user for them.
		if (profile != null) {
			scanner = profile.chooseDevice(devices);

			/*
			 * If the profile's scanner is not found, let the user pick one.
			 */
			if (scanner == null) {
				SourceChooser chooser = new SourceChooser<Scanner>(owner, devices);

				// getSelection is read right after setVisible returns. A null selection ends the
				// scan without scanning.
				chooser.getDialog().setVisible(true);

				scanner = (Scanner) chooser.getSelection();

				if (scanner == null) {
					return;
				}

				// The chosen scanner's name is saved to the profile store, so the next run with
				// this profile finds it through chooseDevice.
				profile.setScannerName(scanner.toString());
				ScanProfileStore.save();
			}

			/*
			 * Make sure the OCR language selected is available.
			 */
			if (profile.isOcrEnabled()) {
				Set<String> availLangs = LanguageSupport.getAvailableLanguages();
				// A null or empty language set, or one without the profile's language, throws
				// before any transfer starts.
				if (availLangs == null || availLangs.size() == 0 || !availLangs.contains(profile.getOcrLanguage())) {
					throw new Exception(LabelBundle.lookup.getString("OCRLangWarning") + " " + LabelBundle.lookup.getString("OCRDownloadInstruction"));
				}
			}

			profile.setScanner(scanner);
			settings = profile.getOptions();
		} else {
			ScanSetupDialog setup = new ScanSetupDialog(owner, host, devices);
			if (outputFile != null) {
				setup.setOutputPath(outputFile);
			}
			settings = setup.getSettings();
			scanner = setup.getScanner();
			
			host.refreshScanMenus();
		}

		// When settings is null, no encoder is built and no transfer starts.
		if (settings != null) {
			/* We now have scanner and setting. */
			Logger.info("Scanning with: " + scanner);

			/* Set up encoder */
			if ("FLATE".equals(settings.compression)) {
				encoder = new ImageEncoder(4);
			} else if ("JBIG2 (B/W)".equals(settings.compression)) {
				encoder = new ImageEncoder(3);
			} else {
				encoder = new ImageEncoder(1, settings.quality);
			}

			PdfDocumentReader doc = (PdfDocumentReader) owner.getActiveDocument().getDocument();

			// The new and multiple destinations always scan into a fresh empty document, so only
			// scanned pages end up in the split files.
			if (doc == null || ColorUtil.isEqual(settings.destination, "New Document") || ColorUtil.isEqual(settings.destination, "Multiple Documents")) {
				doc = ViewerController.createEmptyDocument();
			}

			int pageIndex = 0;

			// Start index by destination: the viewer's current page index, the page count for
			// appending, or pageTotal - 1 for Interleave (pageTotal 3 starts at index 2). Any
			// other destination starts at 0.
			if (ColorUtil.isEqual(settings.destination, "Current Page")) {
				pageIndex = owner.getActiveDocument().getCurrentPageIndex();
			} else if (ColorUtil.isEqual(settings.destination, "End of document") || ColorUtil.isEqual(settings.destination, "Reverse Interleave")) {
				pageIndex = doc.getPageCount();
			} else if (ColorUtil.isEqual(settings.destination, "Interleave")) {
				pageIndex = settings.pageTotal - 1;
			}

			/* Feeder scans and flatbed scans use different listeners. */
			if (scanner.getFunctionalUnit() == scanner.getFeederFunctionalUnit()) {
				FeederTransferListener l = new FeederTransferListener(doc, pageIndex);
				l.beginTransfer(scanner);
			} else {
				FlatbedTransferListener l = new FlatbedTransferListener(doc, pageIndex);
				l.beginTransfer(scanner);
			}
		}
	}

	/**
	 * Figure out what the next page number should be based on the ScanSetup
	 * settings.
	 */
	private int advancePage(ScanOptions options, PdfDocumentReader doc, int pageIndex) {
		// Computes the next index after the previous page was already inserted. Interleave skips
		// one existing page, Reverse Interleave moves back one, and other destinations follow on.
		// The result is clamped to [0, page count], so Reverse Interleave at 0 gives -1 and then
		// 0.
		if (ColorUtil.isEqual(options.destination, "Interleave")) {
			pageIndex = pageIndex + 2;
		} else if (ColorUtil.isEqual(options.destination, "Reverse Interleave")) {
			pageIndex = pageIndex - 1;
		} else {
			pageIndex = pageIndex + 1;
		}

		if (pageIndex < 0) {
			pageIndex = 0;
		}

		if (pageIndex > doc.getPageCount()) {
			pageIndex = doc.getPageCount();
		}

		return pageIndex;
	}

	/**
	 * Listener for receiving notifications for progress of ADF scans.
	 */
	private class FeederTransferListener implements TransferListener {
		/**
		 * pageCount only feeds the progress label and restarts at 0 in each chained listener; the
		 * pages vector is shared with chained listeners so finishScan sees every page.
		 */
		private PdfDocumentReader document;
		private int pageCount, pageIndex;
		private Vector<OcrDocument> pages = new Vector<OcrDocument> ();
		private boolean cancelled = false;

		private FeederTransferListener(PdfDocumentReader document, int pageIndex) {
			this.document = document;
			this.pageIndex = pageIndex;
		}

		public void beginTransfer(final Scanner scanner) throws Exception {
			// The transfer starts before the escape action exists. Escape sets cancelled, which
			// makes the failure caused by cancelTransfer return silently.
			scanner.startTransfer(this, scanner.getFunctionalUnit());
			getProgressDialog().addEscapeAction(new AbstractAction("esc") {
				public void actionPerformed(ActionEvent ev) {
					cancelled = true;
					scanner.cancelTransfer();
					getProgressDialog().dispose();
				}
			});

			if (getProgressDialog().needsDisplay()) {
				SwingUtilities.invokeLater(() -> {
					getProgressDialog().setProgress(0, null);
					getProgressDialog().setVisible(true);
				});
			}
		}

		@Override
		public void transferDone(final File file) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try {
						OcrDocument page = buildPage(document, file, pageIndex);
						pages.add(page);
						pageIndex = advancePage(settings, document, pageIndex);
						pageCount++;
					} catch (Throwable t) {
						showError(t);
						Logger.error(t);
					}
				}
			});
		}

		@Override
		public void transferFailed(final int code, final String message) {
			if (cancelled) {
				return;
			}

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try {
						getProgressDialog().dispose();

						// The check uses the document's page count, so scanning into a document
						// that already has pages can reach the continue prompt even when no sheet
						// arrived.
						if (code != 0 || document.getPageCount() == 0) {
							getProgressDialog().reset();

							/* On the Mac this error code ends the scan without a message. */
							if (Platform.isMac() && code == -9933) {
								return;
							}
							showMessage(message);
						}

						if (document.getPageCount() > 0) {
							/*
							 * If the user has chosen to continue scanning,
							 * scan another page. Otherwise, stop right here
							 * and set up the viewer.
							 */
							if (ColorUtil.isEqual(settings.continueMode, "AutomaticallyAfter")) {
								String choices[] = new String[2];
								choices[0] = Localizer.bundle.getString("Yes");
								choices[1] = Localizer.bundle.getString("No");
								// A countdown dialog picks settings.defaultChoice when it runs
								// out. Choice 0 (Yes) chains a new listener that shares pages and
								// keeps the current pageIndex.
								int button = MessageDialog.showCountdownDialog(owner, LabelBundle.lookup.getString("ScanAnotherPage") + "?", choices, 0, settings.defaultChoice);

								if (button == 0) {
									FeederTransferListener next = new FeederTransferListener(document, pageIndex);
									next.pages = pages;
									next.beginTransfer(scanner);
								} else {
									finishScan(document, pages);
								}
							} else if (ColorUtil.isEqual(settings.continueMode, "AskUser")) {
								// Button 0 is treated as yes, as in the countdown branch.
								int button = MessageDialog.showConfirmDialog(owner, LabelBundle.lookup.getString("ScanAnotherPage") + "?", MessageDialog.YES_NO, 0,
										null, MessageDialog.QUESTION_TYPE);

								if (button == 0) {
									FeederTransferListener next = new FeederTransferListener(document, pageIndex);
									next.pages = pages;
									next.beginTransfer(scanner);
								} else {
									finishScan(document, pages);
								}
							} else {
								/* Just finish right up. */
								finishScan(document, pages);
							}
						}
					} catch (Throwable t) {
						Logger.error(t);
						showError(t);
					}
				}
			});
		}

		@Override
		public void transferProgress(int i) {
			// The label counts finished pages plus one, so after two sheets it reads "Transferring
			// page 3".
			getProgressDialog().setProgress(i, "Transferring page " + (pageCount + 1));
		}
	}

	/**
	 * Listener class for receiving notifications for progress of flatbed scans.
	 */
	private class FlatbedTransferListener implements TransferListener {
		/**
		 * One instance serves every flatbed page. Each continue calls beginTransfer on the same
		 * listener, so every round adds another escape action to the shared dialog.
		 */
		private PdfDocumentReader document;
		private int pageIndex;
		private Vector<OcrDocument> pages = new Vector<OcrDocument> ();
		private boolean cancelled = false;

		private FlatbedTransferListener(PdfDocumentReader document, int pageIndex) {
			this.document = document;
			this.pageIndex = pageIndex;
		}

		public void beginTransfer(final Scanner scanner) throws Exception {
			scanner.startTransfer(this, scanner.getFunctionalUnit());
			getProgressDialog().addEscapeAction(new AbstractAction("esc") {
				public void actionPerformed(ActionEvent ev) {
					cancelled = true;
					scanner.cancelTransfer();
					getProgressDialog().dispose();
				}
			});

			if (getProgressDialog().needsDisplay()) {
				SwingUtilities.invokeLater(() -> {
					getProgressDialog().setProgress(0, null);
					getProgressDialog().setVisible(true);
				});
			}
		}

		@Override
		public void transferDone(final File file) {
		
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					try {
						// The dialog is disposed before the prompt; the next beginTransfer shows
						// it again only when needsDisplay reports so.
						getProgressDialog().dispose();

						OcrDocument page = buildPage(document, file, pageIndex);
						pages.add(page);

						if (ColorUtil.isEqual(settings.continueMode, "AutomaticallyAfter")) {
							String choices[] = new String[2];
							choices[0] = Localizer.bundle.getString("Yes");
							choices[1] = Localizer.bundle.getString("No");
							int button = MessageDialog.showCountdownDialog(owner, LabelBundle.lookup.getString("ScanAnotherPage") + "?", choices, 0, settings.defaultChoice);

							if (button == 0) {
								// Unlike the feeder, the index advances only when the user asks
								// for another page.
								pageIndex = advancePage(settings, document, pageIndex);
								beginTransfer(scanner);
							} else {
								finishScan(document, pages);
							}
						} else if (ColorUtil.isEqual(settings.continueMode, "AskUser")) {
							int button = MessageDialog.showConfirmDialog(owner, LabelBundle.lookup.getString("ScanAnotherPage") + "?", MessageDialog.YES_NO, 0, null, MessageDialog.QUESTION_TYPE);

							if (button == 0) {
								pageIndex = advancePage(settings, document, pageIndex);
								beginTransfer(scanner);
							} else {
								finishScan(document, pages);
							}
						} else {
							/* Just finish right up. */
							finishScan(document, pages);
						}
					} catch (Throwable t) {
						showError(t);
						Logger.error(t);
					}
				}
			});
		}

		@Override
		public void transferFailed(final int code, final String message) {
			if (cancelled) {
				return;
			}

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					getProgressDialog().dispose();
					showMessage(message);
				}
			});
		}

		@Override
		public void transferProgress(int i) {
			getProgressDialog().setProgress(i, null);
		}
	}

	/**
	 * Lazily create a progress dialog for the file transfer. This is reused
	 * across multiple page scans.
	 */
	private synchronized ProgressDialog getProgressDialog() {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.create(owner, LabelBundle.lookup.getString("ScanPDF"));
			progressDialog.getFrame().setVisible(true);
		}

		return progressDialog;
	}

	/**
	 * Constructs a scanned page to be added to the PDF document.
	 */
	private OcrDocument buildPage(PdfDocumentReader doc, File tempFile, int pageIndex) throws PDFException, IOException {
		/*
		 * tempFile is null when no image was transferred.
		 */
		if (tempFile == null) {
			throw new PDFException(LabelBundle.lookup.getString("NoImageScanned"));
		}

		/* Read in the object. */
		BufferedImage img = ImageIO.read(tempFile);

		if (img == null) {
			throw new PDFException("Unable to read image");
		}

		/* Convert to Grayscale. */
		if (settings.grayscale) {
			img = ImageConverter.toGrayscale(img);
		}

		// The scale converts pixels to 72-dpi points: a 2550 x 3300 pixel image at 300 dpi becomes
		// 612 x 792.
		float zoomx = (float) (72.0 / scanner.getResolution());
		float zoomy = (float) (72.0 / scanner.getResolution());

		int imagePageWidth = (int) (zoomx * img.getWidth());
		int imagePageHeight = (int) (zoomy * img.getHeight());

		/* Set up the Page Size. */
		double width, height;
		// "Same As Document" copies the first page's size, or the application's default page
		// bounds when the document is empty; other choices size the page to the image.
		if (ColorUtil.isEqual(settings.pageSize, "Same As Document") && doc.getPageCount() > 0) {
			OcrDocument p = doc.getPage(0);
			width = p.getPageWidth();
			height = p.getPageHeight();
		} else if (ColorUtil.isEqual(settings.pageSize, "Same As Document")) {
			width = host.settings().getPageBounds().getWidth();
			height = host.settings().getPageBounds().getHeight();
		} else {
			width = imagePageWidth;
			height = imagePageHeight;
		}

		if (pageIndex < 0) {
			pageIndex = 0;
		}

		if (pageIndex > doc.getPageCount()) {
			pageIndex = doc.getPageCount();
		}

		/* Make the scanned image into a PDF Page and insert at the proper spot. */
		int resolution = scanner.getResolution();
		OcrDocument page = RegistrationResult.createPage(doc, new ImageSource(img, resolution, resolution, encoder.getFilter(), encoder.getParams()), width, height, pageIndex);

		return page;
	}

	/**
	 * Called on the Swing Event Thread when scanning is complete.
	 */
	private void finishScan(PdfDocumentReader doc, Vector<OcrDocument> pages) throws PDFException, IOException, OCRException, OfficeException {
		/*
		 * For optimize modes 2 and 4, the scanned pages are run through the
		 * optimizer before the output is saved.
		 */
		Vector<Integer> scanPages = new Vector<Integer>(pages.size());
		for (OcrDocument d : pages) {
			// Page indexes are read only now, after every insertion, and stored 1-based: index 0
			// becomes page 1.
			scanPages.add(d.getPageIndex() + 1);
		}

		if (settings.optimizeMode != 4 && settings.optimizeMode != 2) {
			saveOutput(doc, scanPages);
		} else {
			/*
			 * Configure the image filter with the selected mode and quality 0.
			 */
			ImageFilter filter = new ImageFilter();
			filter.setMode(settings.optimizeMode);
			// The filter gets the chosen optimize mode and a fixed quality of 0.
			filter.setQuality(0);

			OptimizeOptions opts = new OptimizeOptions();
			opts.setFilter(new FilterAdapter(filter));
			
			final File scan = pruneUnscanned(doc, pages);
			// Both temporary files are deleted in the callback's finally block; deleteOnExit
			// covers runs where the callback never happens.
			final File tempOut = File.createTempFile("opt", ".pdf");
			tempOut.deleteOnExit();

			new OptimizeTask(scan.getAbsolutePath(), tempOut, opts, owner, new OptimizeCallback() {
				@Override
				public void onComplete() throws OCRException, IOException, PDFException {
					/*
					 * Open the optimized PDF and replace each scanned page
					 * with its optimized copy.
					 */
					try {
						PdfDocumentReader optimized = ViewerController.openDocumentFromPath(tempOut.getAbsolutePath(), null);
	
						// Optimized page i, taken in the pruned file's order, replaces the page at
						// the index of the i-th scanned page.
						for (int i=0; i<pages.size(); i++) {
							OcrDocument scanPage = pages.get(i);
							int pageIndex = scanPage.getPageIndex();
							doc.clearPage(pageIndex);
							doc.replacePage(optimized.getPage(i), pageIndex);
						}
	
						saveOutput(doc, scanPages);
						
					} finally { //delete our temp files
						scan.delete();
						tempOut.delete();
					}
				}
			}).execute();
		}
	}
	
	/**
	 * OCR, when enabled, starts before the routing below and runs as a separate task; the OCR
	 * engine is initialized at its default location only if it is not yet available.
	 */
	private void saveOutput(PdfDocumentReader doc, Vector<Integer> scanPages) throws OCRException, IOException, PDFException {
		/* Start OCR on the scanned pages if requested. */
		if (settings.ocrEnabled) {
			if (!OcrBridge.isAvailable()) {
				OcrBridge.initialize(null, OcrBridge.getDefaultLocation());
			}
			String ocrData = LanguageSupport.resolveLanguages(settings.ocrLanguage, host.settings().getOcrDataPath());
			OcrTask ocrJob = new OcrTask(doc, owner, scanPages, ocrData, host.settings().getOcrOptions());
			ocrJob.setOptions(settings.ocrOption);
			ocrJob.start();
		}

		/*
		 * If they've chosen to make multiple documents, split up the scans into
		 * manageable chunks.
		 */
		if (ColorUtil.isEqual(settings.destination, "New Document")) {
			host.newDocument(owner.getActiveDocument(), doc);
		} else if (ColorUtil.isEqual(settings.destination, "Multiple Documents")) {
			// Example with splitCount 2 and five pages on base "scan": pages 1-2 go to scan_1.pdf
			// and pages 3-4 to scan_2.pdf. The leftover page 5 goes to scan_3.pdf, and newPages
			// counts the 3 files.
			PdfDocumentReader sub = ViewerController.createEmptyDocument();

			int fileNum = 1;
			int newPages = 0;

			int pageNum;
			for (pageNum = 0; pageNum < doc.getPageCount(); pageNum++) {
				sub.importPage(doc.getPage(pageNum));

				/* See if we need to save it and start a new document. */
				if ((pageNum + 1) % settings.splitCount == 0) {
					File file = new File(settings.outputBase + "_" + fileNum + ".pdf");

					// Existing files are skipped by raising the number. fileNum is raised again
					// after each save, so the next chunk starts past the name just used.
					while (file.exists()) {
						file = new File(settings.outputBase + "_" + ++fileNum + ".pdf");
					}
					sub.saveToFile(file.getAbsolutePath());

					sub = ViewerController.createEmptyDocument();
					fileNum++;
					newPages++;
				}
			}

			/* Catch any leftover pages. */
			if (sub.getPageCount() > 0) {
				File file = new File(settings.outputBase + "_" + fileNum + ".pdf");

				while (file.exists()) {
					file = new File(settings.outputBase + "_" + ++fileNum + ".pdf");
				}
				sub.saveToFile(file.getAbsolutePath());
				newPages++;
			}

			// Reports the number of files written and the folder that holds outputBase.
			MessageDialog.showMessage(owner, newPages + " " + LabelBundle.lookup.getString("filesprocessedsuccessfully") + ": " + new File(settings.outputBase).getParent());
		} else {
			// Other destinations reload the document into the active viewer and go to the first
			// scanned page number, or 1 when nothing was recorded.
			ViewerActions.loadViewerDocument(owner.getActiveDocument(), doc, false);

			int pg = 1;
			if (scanPages.size() > 0) {
				pg = scanPages.get(0);
			}

			owner.getActiveDocument().setPageIndex(pg);
		}
	}

	/**
	 * Shows the throwable's message as the summary and passes the throwable itself for detail.
	 */
	private void showError(Throwable t) {
		MessageDialog.showErrorWithException(owner, LabelBundle.lookup.getString("Scan"), t.getMessage(), t);
	}
	
	/**
	 * Shows the message as detail text under the "Scan" title with no summary line.
	 */
	private void showMessage(String message) {
		MessageDialog.showErrorWithDetails(owner, LabelBundle.lookup.getString("Scan"), null, message);
	}
	
	/**
	 * Saves the whole document to a temporary file, reopens that copy and deletes every page that
	 * is not among the scanned ones, then saves over the same file. Example: with five pages
	 * scanned at indexes 1 and 3, the indexes {0, 2, 4} are deleted. The array size assumes each
	 * scanned page appears in the document exactly once.
	 */
	private File pruneUnscanned(PdfDocumentReader doc, List<OcrDocument> pages) throws IOException, PDFException, OfficeException {
		//Optimize only pages we've scanned.
		File scans = File.createTempFile("scan", ".pdf");
		scans.deleteOnExit();
		doc.saveToFile(scans.getAbsolutePath());
		PdfDocumentReader subset = ViewerController.openDocumentFromPath(scans.getAbsolutePath(), null);

		int[] pageIndexes = new int[doc.getPageCount() - pages.size()];
		int i=0;
		for (int c=0; c<doc.getPageCount(); c++) {
			if (!pages.contains(doc.getPage(c))) {
				pageIndexes[i++]=c;
			}
		}
		
		if (pageIndexes.length > 0) { //remove unscanned
			PageOperation pageOp = new PageOperation(); // delete non-scanned pages
			pageOp.setCommand("DeletePages");
			pageOp.setPages(PageRangeEditor.formatPageRanges(pageIndexes));
			pageOp.setRangeType("PageRange");
			pageOp.apply(subset, new Hashtable<String, Object>(), null, (DocumentFrame) owner.getActiveDocument());
		}
		
		subset.saveToFile(scans.getAbsolutePath());
		
		return scans;
	}
}
