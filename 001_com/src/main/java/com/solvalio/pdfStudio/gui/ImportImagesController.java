package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.layout.ContentResources;
import com.solvalio.layout.ImageSource;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdf.image.ImageFiles;
import com.solvalio.pdfStudio.imaging.PageImageSource;
import com.solvalio.pdfStudio.imaging.ImagePlacer;
import com.solvalio.pdfStudio.placement.PlacementPanel;
import com.solvalio.pdfStudio.prefs.PlacementPrefs;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.DocumentImporter;
import com.solvalio.pdfStudio.util.FileConverter;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.ViewerController;
import com.solvalio.logging.Logger;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * Drives the Import Images dialog. Each selected image file becomes one or more pages of the
 * target document, and a new empty document is created if none was given.
 */
public class ImportImagesController implements ActionListener {
	private ImportImagesDialog importDialog;
	private StudioApp settings;
	private ImagePlacer placer;

	private static final String START_COMMAND = "Start"; //$NON-NLS-1$
	private static final String CLOSE_COMMAND = "Close"; //$NON-NLS-1$
	
	private static final String PREFS_COMMAND = "Prefs"; //$NON-NLS-1$

	protected PdfDocumentReader document;

	/**
	 * Displays the Import Images dialog
	 */
	public void show(PdfDocumentReader pdfDocument, StudioMenuBar menuBar, StudioApp settings) {
		document = pdfDocument;
		this.settings = settings;
		
		// Placement comes from the saved preferences. showPrefs may replace it for this controller
		// alone.
		placer = PlacementPrefs.getPlacement();

		importDialog = new ImportImagesDialog(menuBar, this.settings.settings());
		importDialog.setLocationRelativeTo(menuBar);

		importDialog.getStartButton().setActionCommand(START_COMMAND);
		importDialog.getStartButton().addActionListener(this);
		importDialog.getCloseButton().setActionCommand(CLOSE_COMMAND);
		importDialog.getCloseButton().addActionListener(this);
		
		importDialog.getPreferencesButton().setActionCommand(PREFS_COMMAND);
		importDialog.getPreferencesButton().addActionListener(this);

		importDialog.setVisible(true);
	}

	/**
	 * This method handles action events
	 */
	public void actionPerformed(ActionEvent e) {
		// Commands are compared by identity, so they must be the same constant objects that show()
		// set on the buttons.
		if (e.getActionCommand() == START_COMMAND) {
			startImport();
		} else if (e.getActionCommand() == CLOSE_COMMAND) {
			importDialog.dispose();
		} else if (e.getActionCommand() == PREFS_COMMAND) {
			showPrefs();
		}
	}

	/**
	 * Perform the import of the images into the document
	 */
	private void startImport() {

		// Find all the selected files
		final Vector<File> files = importDialog.getImagePanel().getSelectedFiles();

		// Make sure files have been selected
		if (files.size() == 0) {
			MessageDialog.showWarning(importDialog, LabelBundle.PropertyStrings.getString("Noimgfilesselected")); //$NON-NLS-1$
			return;
		}

		// Create a new document if none was passed in
		if (document == null) {
			try {
				// The new document is only created once files are selected and Start is pressed.
				// Its creator is set to the application's version name.
				document = ViewerController.createEmptyDocument();
				document.getDocumentInfo().setCreator(settings.getVersionName());
			} catch (PDFException e1) {
				MessageDialog.showErrorWithException(importDialog, importDialog.getTitle(), LabelBundle.PropertyStrings.getString("Errorcreatingnewdocument"), e1); //$NON-NLS-1$
				return;
			}
		}

		// Get the last file from the file list so we can store its folder
		// as the last browsed directory in the settings
		File lastfile = files.get(files.size() - 1);
		// The last selected file's folder becomes the folder to browse next time.
		settings.settings().setLastBrowseDir(lastfile.getParentFile().getAbsolutePath());

		// Create a progress indicator

		final ProgressDialog progress = ProgressDialog.create(importDialog, LabelBundle.PropertyStrings.getString("ImportImagesP"), true); //$NON-NLS-1$
		// The worker thread starts from componentShown, so the import begins only after the
		// progress dialog is on screen.
		progress.addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent ce) {

				// Start a thread to load all the files
				Thread t = new Thread() {
					public void run() {
						importFiles(document, progress, files);
					}
				};
				t.start();
			}
		});

		// Show the dialog
		progress.setVisible(true);
	}

	/**
	 * Runs off the event thread, and all dialog work goes through invokeAndWait. Stops early once
	 * progress is no longer running. With null or empty files, or a null document, it only
	 * disposes the dialogs.
	 */
	protected void importFiles(PdfDocumentReader pdfDocument, final ProgressDialog progress, Vector<File> files) {
		int iSuccess = 0;
		int iErr = 0;

		if (files != null && files.size() >= 1 && pdfDocument != null) {

			// Iterate though each file and add it
			for (int lcv = 0; lcv < files.size() && progress.isRunning(); lcv++) {
				final File file = files.get(lcv);
					
				// set the progress indicator on the current file
				progress.setProgress(((lcv + 1) * 100) / files.size(), ColorUtil.truncate(file.getName(), 28));
				try {
					// marked before the pages go in, so the window sees the change when it hears of the new page
					pdfDocument.setModified(true);
					String ext = ColorUtil.getExtension(file.getName());
					// A TIFF can hold several frames, and each becomes its own page. The width
					// from the file's image size is used for every frame.
					if (ColorUtil.isEqual(ext, "tiff") || ColorUtil.isEqual(ext, "tif")) { //$NON-NLS-1$ //$NON-NLS-2$
						DocumentImporter.addTiffPages(pdfDocument, file, placer);
					} else if (ColorUtil.isEqual(ext, "heic") || ColorUtil.isEqual(ext, "heif")) { //$NON-NLS-1$ //$NON-NLS-2$
						// HEIC and DICOM files are converted to whole pages and appended, so the
						// placement settings do not apply to them.
						pdfDocument.append2(FileConverter.convertHeifToPdf(file));
					} else if (ColorUtil.isEqual(ext, "dcm")) { //$NON-NLS-1$

						pdfDocument.append2(FileConverter.convertDicomToPdf(file));
					} else {
						// Get the image's size
						int pageWidthPoints = ((Dimension) ImageFiles.getImageSize(file.getAbsolutePath())).width;

						// Read the image from the file
						BufferedImage bi = ImageFiles.readImage(file);

						ImageSource s = new PageImageSource(bi, pageWidthPoints);
						ContentResources layout = placer.place(s);

						if (layout != null) {
							// Add the image to the document at the position
							// computed from the placement settings
							pdfDocument.addImagePage(bi, layout.getX(), layout.getY(), (int) s.getDpi());
						} else {
							// Add the image to the document at the origin
							pdfDocument.addImagePage(bi, 0, 0, (int) s.getDpi());
						}
					}
					
					
					
					iSuccess++;
				} catch (final Throwable t) {
					Logger.log(t);
					AppLog.logError(t, file.getName());
					iErr++;
					
					// The one-element array lets the Runnable hand the choice back. It stays 0 if
					// the dialog call fails, which stops the import.
					final int[] iOption = new int[1];
					
					try {
						final String fName = file.getName();
						SwingUtilities.invokeAndWait(new Runnable() {
							public void run() {
								// Option index 1, Continue, is the default.
								iOption[0] = MessageDialog.showCustomOptionsWithDefault(progress,  
										LabelBundle.PropertyStrings.getString("Errorimporting") + " " + fName + " - " + t.getMessage(),   //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$							                    
											new String[] {Localizer.AnnotationStrings.getString("Stop"), Localizer.AnnotationStrings.getString("Continue")}, 1);   //$NON-NLS-2$
							}
						});
					} catch (Exception e) {
						Logger.log(e);
					}
					
					// Any answer but Continue ends the import here. No summary is shown and the
					// import dialog stays open.
					if (iOption[0] != 1) {
						progress.dispose();
						return;
					}
					
							
					
				}
			}

			final StringBuffer sb = new StringBuffer(iSuccess + " " + LabelBundle.PropertyStrings.getString("filesimportedsuccessfully")); //$NON-NLS-1$ //$NON-NLS-2$
			if (iErr > 0) {
				sb.append("\n" + iErr + LabelBundle.PropertyStrings.getString("fileshaderrorsimporting")); //$NON-NLS-1$ //$NON-NLS-2$
			}

			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						// The title is Done if progress is still running and Cancelled if the user
						// stopped it.
						MessageDialog.showMessageWithDetails(importDialog, progress.isRunning() ? Localizer.AnnotationStrings.getString("Done") : Localizer.AnnotationStrings.getString("Cancelled"), sb.toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
				});
			} catch (Exception e) {
				Logger.log(e);
			}
		}

		try {
			// Runs on the event thread, and also when nothing was imported.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					progress.dispose();
					importDialog.dispose();
				}
			});
		} catch (Exception e) {
			Logger.log(e);
		}
	}

	/**
	 * Returns the PDF document containing the imported images
	 */
	public PdfDocumentReader getDocument() {
		return document;
	}
	
	/**
	 * Displays the placement preferences
	 */
	private void showPrefs() {
		// OK changes the placement for this controller. It is saved to preferences only when it is
		// also made the default.
		PlacementDialog t = new PlacementDialog(importDialog);
		OkCancelTracker tk = new OkCancelTracker(t);
		PlacementPanel p = new PlacementPanel(t, t.getContentPanel(), false, false, false);
		p.setPlacement(placer);
		t.showDialog();
		if (tk.isOk()) {
			placer = p.getPlacement();
			if (tk.isMakeDefault()) {
				PlacementPrefs.savePlacement(placer);
			}
		}
	}
}
