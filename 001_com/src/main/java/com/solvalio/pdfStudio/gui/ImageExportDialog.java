/*
 * Exports a batch of PDF files as page images in JPEG, TIFF, PNG or GIF form. runBatch reads the
 * choices from the options panel, stores them in BatchSettings and passes them to exportDocuments.
 * exportDocuments opens each file, checks that extraction is permitted, works out the output
 * folder and base name, and hands off to one writer per format. The per-page writers create one
 * file per page. Unless overwriting is allowed, they add a numeric suffix rather than replace an
 * existing file. Every loop stops once the progress tracker reports it is no longer active, and
 * failures are gathered by file name for showResults.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TIFFOptions;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.document.PermissionChecks;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.util.StringTemplate;
import com.solvalio.pdf.common.ProgressTracker;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdfStudio.ui2.ImageExportOptions;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

public class ImageExportDialog extends BatchExportDialog {
	/**
	 * The cast holds only while the export panel is the ExtractImagesBatchDialog that createPanel
	 * builds.
	 */
	public ExtractImagesBatchDialog getPanel() {
		return (ExtractImagesBatchDialog) getExportPanel();
	}

	@Override
	protected void onStart() {
		getExportPanel().getDestinationFolderRadio().setSelected(true);
	}

	@Override
	protected void runBatch(ProgressDialog progressMonitor, Vector<File> selectedFiles, File destinationFolder, boolean bOverwriteWithoutPrompt) {
		// Each option is read through its own createOptionsPanel call, and each result is cast to
		// ImageExportOptions.
		int nDPI = ((ImageExportOptions) getPanel().createOptionsPanel()).getDpi();

		int nQuality = ((ImageExportOptions) getPanel().createOptionsPanel()).getQuality();

		String strCompression = ((ImageExportOptions) getPanel().createOptionsPanel()).getCompression();

		String sDestinationType = ((ImageExportOptions) getPanel().createOptionsPanel()).getImageType();
		boolean bTIFFCombine = ((ImageExportOptions) getPanel().createOptionsPanel()).getCombineCheckBox().isSelected();
		boolean bGrayscale = ((ImageExportOptions) getPanel().createOptionsPanel()).getGrayscaleCheckBox().isSelected();

		String strPattern = getPanel().getDestinationFolderField().getText();

		// Stores the destination-folder text as the file name pattern in BatchSettings, through
		// saveOutputDir below.
		saveOutputDir(strPattern);

		// These values go into the shared BatchSettings instance before the export starts.
		BatchSettings.getInstance().setDpi(nDPI);
		BatchSettings.getInstance().setQuality(nQuality);
		BatchSettings.getInstance().setCompression(strCompression);
		BatchSettings.getInstance().setTiffCombine(bTIFFCombine);
		BatchSettings.getInstance().setGrayscale(bGrayscale);
		BatchSettings.getInstance().setImageType(sDestinationType);

		exportDocuments(progressMonitor, selectedFiles, destinationFolder, sDestinationType, nQuality, nDPI, strCompression, bTIFFCombine, bGrayscale,
				bOverwriteWithoutPrompt);
	}

	protected void exportDocuments(ProgressTracker progressMonitor, Vector<File> selectedFiles, File destinationFolder, String sDestinationType, int nQuality,
			int nDPI, String strCompression, boolean bTIFFCombine, boolean bGrayscale, boolean bOverwriteWithoutPrompt) {
		int numSuccessful = 0;
		int numFailed = 0;
		// Used to track failed files.
		Hashtable<String, Object> failedReasonTbl = new Hashtable<String, Object>();

		// used to deal with nested directories with same name.
		String strCommonPrefix = resolveOutputFolder(destinationFolder != null, selectedFiles);

		if (selectedFiles != null && selectedFiles.size() >= 1) {
			// Leaving the loop early through cancellation still reaches showResults, with counts
			// for the files handled so far.
			for (int i = 0; i < selectedFiles.size() && progressMonitor.isActive(); i++) {

				File fPdfFile = selectedFiles.get(i);

				// Percent done counts the current file. With 3 files, the second reports 2*100/3 =
				// 66 in integer division. The note is the file name cut to 28 characters.
				progressMonitor.setProgress((i + 1) * 100 / selectedFiles.size(), ColorUtil.truncate(fPdfFile.getName(), 28));

				try {
					// Any exception from opening the file or from the permission check is caught
					// below and recorded as a failure for this file.
					PdfDocumentReader docPdf = StudioApp.openDocument(fPdfFile.getAbsolutePath(), this);

					PermissionChecks.ensureCanExtractText(docPdf);

					File fileFolder = null;

					// Three cases: no destination writes beside the source; no common prefix
					// writes flat into the destination; otherwise the part of the source path
					// after the prefix is kept. Example: destination /out, prefix /in and source
					// /in/a/b.pdf give /out/a.
					if (destinationFolder == null) {
						fileFolder = fPdfFile.getParentFile();
					} else if (strCommonPrefix == null) {
						fileFolder = destinationFolder;
					} else {
						// preserve folder hierarchy when sub dirs are selected
						fileFolder = new File(destinationFolder.getAbsolutePath() + fPdfFile.getParentFile().getAbsolutePath().substring(strCommonPrefix.length()));
					}

					if (strCommonPrefix != null) {
						// create new folder when sub dirs are selected.
						fileFolder.mkdirs();
					}

					// The name starts as the source file's base name and is passed unchanged to
					// the writer, which adds the page suffix and extension.
					String newfilename = FileDialogUtils.getBaseName(new File(fPdfFile.getName()), false);

					if (getExportPanel().getNewFileNameRadio().isSelected()) {
						// The pattern can use the current date ("Calendar"), the source file's
						// base name ("Filename") and the 1-based position of the file in the batch
						// ("$counter").
						Hashtable<String, Object> ht = new Hashtable<String, Object>();
						ht.put("Calendar", new GregorianCalendar());
						ht.put("Filename", ColorUtil.getBaseName(docPdf.getDataSource().getPath()));
						ht.put("$counter", i + 1);

						newfilename = StringTemplate.substitute(getExportPanel().getFileNamePatternField().getText(), ht);
					}

					File fNewFile = new File(newfilename);
					File tmpFile = null;

					// In replace mode with an existing target, the target is first opened
					// read-write and closed. A temporary file is then created in the same folder,
					// and its absolute path becomes the name handed to the writer.
					if (BatchSettings.isReplaceOriginal() && fNewFile.exists()) {
						new RandomAccessFile(fNewFile, "rw").close();
						RandomAccessFile tmpRaf = null;
						tmpFile = File.createTempFile("pdf", null, fNewFile.getAbsoluteFile().getParentFile());
						newfilename = tmpFile.getAbsolutePath();
					}

					// The writer is picked by comparing the type string. If none of the four
					// comparisons holds, nothing is written and the file still counts as
					// successful.
					if (sDestinationType == "JPEG") {
						exportJpeg(docPdf, progressMonitor, fileFolder, newfilename, nQuality, nDPI, bOverwriteWithoutPrompt);
					} else if (sDestinationType == "TIFF") {
						exportTiff(docPdf, progressMonitor, fileFolder, newfilename, nQuality, strCompression, bOverwriteWithoutPrompt, bTIFFCombine,
								bGrayscale);
					} else if (sDestinationType == "PNG") {
						exportPng(docPdf, progressMonitor, fileFolder, newfilename, nQuality, bOverwriteWithoutPrompt);
					} else if (sDestinationType == "GIF") {
						exportGif(docPdf, progressMonitor, fileFolder, newfilename, nQuality, bOverwriteWithoutPrompt);
					}
					// Deleting the original and renaming the temp file throw PDFException on
					// failure; the catch below then records this file as failed.
					if (tmpFile != null) {
						if (!fNewFile.delete())
							throw new PDFException("Error deleting original file.");
						if (!tmpFile.renameTo(fNewFile)) {
							throw new PDFException("Error renaming temp file at " + tmpFile.getAbsolutePath());

						}
					}

					numSuccessful++;
				} catch (Throwable e) {
					if (Logger.isDebugEnabled()) {
						e.printStackTrace();
					}
					AppLog.logError(e, fPdfFile.getName());
					numFailed++;
					failedReasonTbl.put(fPdfFile.getName(), e);
				}
			}

			// Runs only when the batch had at least one file; a null or empty list shows nothing.
			showResults(failedReasonTbl, numFailed, numSuccessful);
		}
	}

	@SuppressWarnings("nls")
	protected void exportJpeg(PdfDocumentReader docPdf, ProgressTracker progressMonitor, File fileFolder, String newfilename, int nQuality, int nDPI,
			boolean bOverwriteWithoutPrompt) throws Exception {
		// The number format comes from the page count and is used for every page name of this
		// document.
		DecimalFormat df = ColorUtil.createPageNumberFormat(docPdf.getPageCount());
		for (int j = 0; j < docPdf.getPageCount() && progressMonitor.isActive(); j++) {
			progressMonitor.setNote(ColorUtil.truncate(newfilename, 16) + ".pdf" + " - "
					+ Localizer.AnnotationStrings.getString("Page") + " " + (j + 1));
			OcrDocument pg = docPdf.getPage(j);

			// For base "report" and page 3 the name is report_ plus the formatted 3 plus ".jpg".
			// If that exists and overwriting is off, _1, _2 and so on are tried until a free name
			// is found.
			File newFile = new File(fileFolder, newfilename + "_" + df.format(j + 1) + ".jpg");
			if (!bOverwriteWithoutPrompt) {
				int k = 1;
				while (newFile.exists()) {
					newFile = new File(fileFolder, newfilename + "_" + df.format(j + 1) + "_" + k + ".jpg");
					k++;
				}
			}
			// The stream is closed in finally, so a failed page write still releases the file
			// before the exception reaches exportDocuments.
			FileOutputStream fos = new FileOutputStream(newFile);
			try {
				// The DPI setting is divided by 10 before it is passed, so 150 becomes 15.0.
				pg.writeJpeg(fos, nQuality, nDPI / 10f);
			} finally {
				fos.close();
			}
		}
	}

	@SuppressWarnings("nls")
	protected void exportTiff(PdfDocumentReader docPdf, ProgressTracker progressMonitor, File fileFolder, String newfilename, int nQuality,
			String strCompression, boolean bOverwriteWithoutPrompt, boolean bCombinePages, boolean bGrayScale) throws Exception {
		// Combined mode writes the whole document to one .tif with saveAsTiffWithOptions, and the
		// tracker is not checked inside the write.
		if (bCombinePages) {
			progressMonitor.setNote(ColorUtil.truncate(newfilename + ".pdf", 28));

			File newFile = new File(fileFolder, newfilename + ".tif");
			if (!bOverwriteWithoutPrompt) {
				int k = 1;
				while (newFile.exists()) {
					// Collision suffixes here follow the bare base name, for example report_1.tif,
					// since there is no page number.
					newFile = new File(fileFolder, newfilename + "_" + k + ".tif");
					k++;
				}
			}
			FileOutputStream fos = new FileOutputStream(newFile);
			try {
				TIFFOptions opt = new TIFFOptions(nQuality, strCompression);
				opt.setGrayscale(bGrayScale);

				docPdf.saveAsTiffWithOptions(fos, opt);
			} finally {
				fos.close();
			}
		} else {
			// Without combining, each page gets its own .tif with the same options, grayscale
			// included.
			DecimalFormat df = ColorUtil.createPageNumberFormat(docPdf.getPageCount());
			for (int j = 0; j < docPdf.getPageCount() && progressMonitor.isActive(); j++) {
				progressMonitor.setNote(ColorUtil.truncate(newfilename, 16) + ".pdf" + " - "
						+ Localizer.AnnotationStrings.getString("Page") + " " + (j + 1));
				OcrDocument pg = docPdf.getPage(j);
				File newFile = new File(fileFolder, newfilename + "_" + df.format(j + 1) + ".tif");
				if (!bOverwriteWithoutPrompt) {
					int k = 1;
					while (newFile.exists()) {
						newFile = new File(fileFolder, newfilename + "_" + df.format(j + 1) + "_" + k + ".tif");
						k++;
					}
				}
				FileOutputStream fos = new FileOutputStream(newFile);
				try {
					TIFFOptions opt = new TIFFOptions(nQuality, strCompression);
					opt.setGrayscale(bGrayScale);

					pg.writeTiff(fos, opt);
				} finally {
					fos.close();
				}
			}
		}
	}

	@SuppressWarnings("nls")
	protected void exportPng(PdfDocumentReader docPdf, ProgressTracker progressMonitor, File fileFolder, String newfilename, int nQuality,
			boolean bOverwriteWithoutPrompt) throws Exception {
		DecimalFormat df = ColorUtil.createPageNumberFormat(docPdf.getPageCount());
		for (int j = 0; j < docPdf.getPageCount() && progressMonitor.isActive(); j++) {
			progressMonitor.setNote(ColorUtil.truncate(newfilename, 16) + ".pdf" + " - "
					+ Localizer.AnnotationStrings.getString("Page") + " " + (j + 1));
			OcrDocument pg = docPdf.getPage(j);

			File newFile = new File(fileFolder, newfilename + "_" + df.format(j + 1) + ".png");
			if (!bOverwriteWithoutPrompt) {
				int k = 1;
				while (newFile.exists()) {
					newFile = new File(fileFolder, newfilename + "_" + df.format(j + 1) + "_" + k + ".png");
					k++;
				}
			}
			FileOutputStream fos = new FileOutputStream(newFile);
			try {
				// Only the quality value is passed for PNG; the DPI setting plays no part.
				pg.writePng(fos, nQuality);
			} finally {
				fos.close();
			}
		}
	}

	@SuppressWarnings("nls")
	protected void exportGif(PdfDocumentReader docPdf, ProgressTracker progressMonitor, File fileFolder, String newfilename, int nQuality,
			boolean bGifOverWrite) throws Exception {
		DecimalFormat df = ColorUtil.createPageNumberFormat(docPdf.getPageCount());
		for (int j = 0; j < docPdf.getPageCount() && progressMonitor.isActive(); j++) {
			progressMonitor.setNote(ColorUtil.truncate(newfilename, 16) + ".pdf" + " - "
					+ Localizer.AnnotationStrings.getString("Page") + " " + (j + 1));
			OcrDocument pg = docPdf.getPage(j);

			File newFile = new File(fileFolder, newfilename + "_" + df.format(j + 1) + ".gif");
			if (!bGifOverWrite) {
				int k = 1;
				while (newFile.exists()) {
					newFile = new File(fileFolder, newfilename + "_" + df.format(j + 1) + "_" + k + ".gif");
					k++;
				}
			}
			FileOutputStream fos = new FileOutputStream(newFile);
			try {
				// GIF pages go through writeRaster with the quality value. The flag, although
				// named differently, plays the same overwrite role as in the other writers.
				pg.writeRaster(fos, nQuality);
			} finally {
				fos.close();
			}
		}
	}

	/**
	 * Nothing runs after the batch and processFile is empty, because exportDocuments does all
	 * per-file work itself.
	 */
	@Override
	protected void afterRun() {
	}

	@Override
	protected void processFile(File destinationFolder, PdfDocumentReader pdfDoc, Hashtable<String, Object> failedReasonTbl) throws PDFException {
	}

	/**
	 * The pattern is stored under the file name pattern key of BatchSettings, and loadOutputDir
	 * reads the same key back.
	 */
	@Override
	protected void saveOutputDir(String pattern) {
		BatchSettings.setFileNamePattern(pattern);
	}

	@Override
	protected String loadOutputDir() {
		return BatchSettings.getFileNamePattern();
	}

	@Override
	public ExportDialog createPanel(DocumentActions docActions) {
		return new ExtractImagesBatchDialog(docActions);
	}

	/**
	 * Increments a shared static counter without synchronisation.
	 */
	@Override
	protected void incrementCounter() {
		UsageStats.imageExportCount++;
	}
}
