/*
 * Exports pages of the open PDF to image files. showExportDialog reads the format, page set and
 * encoder options from ImageExportDialog2. It then creates a ProgressDialog and attaches a
 * listener that starts a worker thread once the dialog is shown. The worker is exportPageImages
 * (one file per page) or exportTiff (one multi-page TIFF). Each worker reports progress, stops
 * early when the dialog is no longer running, and disposes the dialog when it finishes.
 * exportDocumentPages follows the same pattern for every page at a fixed 150 dpi, starting its
 * thread when the dialog window opens.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TIFFOptions;
import com.solvalio.pdf.dom.IPDFDocument;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdfStudio.action.settings.ExportSettings;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudioViewer.controller.ViewerController;
import com.solvalio.common.document.DocumentChecks;
import com.solvalio.logging.Logger;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JFrame;

/**
 * PageExporter allows the user to export pages to image files. 
 */
public class PageExporter {
	/**
	 * The extension is stored in the document's export settings so the dialog and getFormatLabel
	 * pick it up, and the format chooser is hidden because the format is already fixed.
	 */
	public static void exportWithFormat(final DocumentActions actions, final String ext) {
		ExportSettings exSettings = actions.getDocumentOptions().getExportSettings();
		exSettings.setImageFormat(ext);
		showExportDialog(actions, exSettings, false);
	}

	/**
	 * Provides a dialog for exporting document to images. If showFormat true then the dialog lets the user
	 * choose the export format. It also starts the export operation.
	 * 
	 * @param showFormat
	 */
	public static boolean showExportDialog(final DocumentActions actions, final ExportSettings exSettings, final boolean showFormat) {
		final PdfDocumentReader pdfReader = (PdfDocumentReader) actions.getDocument().getDocument();
		
		//Create the export dialog for the current document.
		final ImageExportDialog2 iedlg = new ImageExportDialog2((PdfDocumentReader) actions.getDocument().getDocument());
		// The current page-list selection is handed to the dialog along with the source file's
		// base name and the saved settings.
		int[] currentSelections = actions.getDocument().getPageSelection().getPageList().getSelectedIndices();
		iedlg.showDialog(actions.getAppSettings(), FileDialogUtils.getBaseName(pdfReader.getSourceFile(), false), actions.getDocumentOptions(), exSettings, showFormat, currentSelections);
		// If canceled, don't continue (1 means the export was confirmed)
		if (iedlg.getResult() == 1) {
			// For protected documents the export goes ahead only if the watermark dialog returns
			// SAVED; any other result still returns true, because the export dialog itself was
			// confirmed.
			if (DocumentChecks.isProtected(pdfReader)) {
				WatermarkSaveDialog wmsdlg = new WatermarkSaveDialog(actions.getSettingsStore(), actions.getAppSettings());
				if (wmsdlg.showDialog() != WatermarkSaveDialog.SAVED) {
					return true;
				}				
			}
			UsageStats.exportCount++;
			// The title comes from getFormatLabel, which gives the TIFF label to any format other
			// than JPEG, PNG or GIF.
			final ProgressDialog progressDlg = ProgressDialog.create(actions.getAppSettings(), getFormatLabel(exSettings.getImageFormat()), true);
			// The dialog values are read here on the calling thread and captured as finals, so the
			// worker thread only uses these copies.
			final File outDir = iedlg.getOutputFile();
			final String baseFileName = iedlg.getFilePattern();
			final int resolution = iedlg.getResolution();
			final Set<Integer> pages = iedlg.getSelectedPages();
			if ("JPEG".equals(exSettings.getImageFormat())) {
				// Quality is passed as the dialog gives it; exportPageImages divides it by 10, so
				// 8 becomes 0.8.
				final int quality = iedlg.getQuality();
				// The worker is started from componentShown rather than directly, so it runs only
				// once the progress dialog is on screen.
				progressDlg.addComponentListener(new ComponentAdapter() {
					@Override
					public void componentShown(ComponentEvent e) {
						(new Thread() {
							@Override
							public void run() {
								exportPageImages(actions.getAppSettings(), outDir, baseFileName, resolution, progressDlg, pages, ".jpg", quality, null, false);
							}	
						}).start();
					}});
			} else if ("PNG".equals(exSettings.getImageFormat())) {
				progressDlg.addComponentListener(new ComponentAdapter() {
					@Override
					public void componentShown(ComponentEvent e) {
						(new Thread() {
							@Override
							public void run() {
								exportPageImages(actions.getAppSettings(), outDir, baseFileName, resolution, progressDlg, pages, ".png", 0, null, false);
							}	
						}).start();
					}});
			} else if ("TIFF".equals(exSettings.getImageFormat())) {
				final String compression = iedlg.getCompression();
				final boolean preserveColor = iedlg.isPreserveColor();
				final boolean preserveSize = iedlg.isPreserveSize();
				progressDlg.addComponentListener(new ComponentAdapter() {
					@Override
					public void componentShown(ComponentEvent e) {
						(new Thread() {
							@Override
							public void run() {
								// With preserveColor the selected pages become one multi-page
								// TIFF; otherwise each page is written to its own .tif file.
								if (preserveColor) {
									exportTiff(actions.getAppSettings(), outDir, baseFileName, resolution, compression, preserveSize, progressDlg, pages);
								} else {
									exportPageImages(actions.getAppSettings(), outDir, baseFileName, resolution, progressDlg, pages, ".tif", 0, compression, preserveSize);
								}
							}
							
						}).start();
					}});
			} else if ("GIF".equals(exSettings.getImageFormat())) {
				progressDlg.addComponentListener(new ComponentAdapter() {
					@Override
					public void componentShown(ComponentEvent e) {
						(new Thread() {
							@Override
							public void run() {
								exportPageImages(actions.getAppSettings(), outDir, baseFileName, resolution, progressDlg, pages, ".gif", 0, null, false);
							}	
						}).start();
					}});
			}
			// Showing the dialog fires componentShown on the listener registered above, which
			// starts the worker.
			progressDlg.setVisible(true);

			return true;
		}
		
		return false;
	}
	
	private static String getFormatLabel(String format) {
		if ("JPEG".equals(format)) {
			return LabelBundle.PropertyStrings.getString("ExportPJPEG");//$NON-NLS-1$
		} else if ("PNG".equals(format)) {
			return LabelBundle.PropertyStrings.getString("ExportPPNG");//$NON-NLS-1$
		} else if ("GIF".equals(format)) {
			return LabelBundle.PropertyStrings.getString("ExportPGIF");//$NON-NLS-1$
		} else {
			return LabelBundle.PropertyStrings.getString("ExportPTIFF");//$NON-NLS-1$
		}
	}

	/**
	 * Writes each page in the set to its own file in outDir, named baseName plus the page number
	 * formatted by the page-count-based DecimalFormat, plus ext. The ext string selects the
	 * encoder.
	 */
	private static void exportPageImages(StudioMenuBar studioMenuBar, File outDir, String baseName, int resolution, ProgressDialog progressDlg, Set<Integer> pages, String ext, int quality, String compression, boolean preserveSize){
		File imFile;
		FileOutputStream fos = null;
		// format starts as ext so the error title names something even if the failure happens
		// before the first page sets it.
		String format = ext;
		try {
			PdfDocumentReader openDoc = (PdfDocumentReader)studioMenuBar.getDocumentHolder().getDocument ();
			DecimalFormat pageFormat = ColorUtil.createPageNumberFormat (openDoc.getPageCount ());
			Iterator<Integer> it = pages.iterator();
			// The index and the iterator advance together, and isRunning is checked before every
			// page, so cancelling stops the export between pages.
			for (int i = 0; i < pages.size() && progressDlg.isRunning(); i++){
				Integer pageNo = it.next();
			    // Integer percentage: with 3 pages the steps are 33, 66 and 100.
			    progressDlg.setProgress((i + 1) * 100 / pages.size(),
			    					Localizer.AnnotationStrings.getString("Page") + " " + pageNo + //$NON-NLS-1$ //$NON-NLS-2$
			    					"  (" + (i + 1) + " " + Localizer.AnnotationStrings.getString("of") + //$NON-NLS-1$ //$NON-NLS-2$
			    					" " + pages.size() + ")");

			    // Page numbers in the set are 1-based, while getPage takes a 0-based index.
			    OcrDocument page = openDoc.getPage (pageNo - 1);

			    imFile = new File (outDir, baseName +pageFormat.format(pageNo) + ext);
			    fos = new FileOutputStream (imFile);
			    try {
					if (ext == ".png") {
						format = "PNG";
						page.writePng (fos, resolution);
					} else if (ext == ".gif") {
						format = "GIF";
						page.writeRaster (fos, resolution);
					} else if (ext == ".jpg") {
						format = "JPEG";
						page.writeJpeg (fos, resolution, quality / 10f);
					} else if (ext == ".tif") {
						format = "TIFF";
						TIFFOptions options = new TIFFOptions (resolution, compression);
						// The preserveSize flag is what drives setGrayscale in these TIFF options.
						options.setGrayscale(preserveSize);
						page.writeTiff (fos, options);
					}
			    } catch (PDFException e) {
			    	// On an encoder failure the stream is closed and the partial file is deleted
			    	// before rethrowing, so no truncated image is left behind; the finally block
			    	// then closes the stream again.
			    	fos.close();
				    if(imFile.exists()) {
				    	imFile.delete();
				    }
				    throw e;
			    } finally {
			    	fos.close();
			    }
			}
		} catch (Throwable x) {			
			// Any failure ends the whole export. It is logged under the source name (or
			// "DocExport" when there is none) and shown in an error dialog titled with the format
			// reached.
			IPDFDocument openedDocument = studioMenuBar.getDocumentHolder().getDocument();			
			AppLog.logError(x, openedDocument != null && openedDocument.getPDFSource() != null ?
					openedDocument.getPDFSource().getName() : "DocExport");			
			MessageDialog.showErrorWithException(studioMenuBar, LabelBundle.PropertyStrings.getString("ExportPagesas") + " " + format, x.getMessage(), x);
	    } finally {
	    	// Disposing in finally closes the progress dialog after success, cancellation or error
	    	// alike.
	    	progressDlg.dispose();
	    }		
	}

	/**
	 * Writes the selected pages as one multi-page TIFF named baseName.tif in outDir.
	 */
	private static void exportTiff(StudioMenuBar studioMenuBar, File outDir, String baseName, int resolution, String compression, boolean preserveSize, ProgressDialog progressDlg, Set<Integer> pages) {
		FileOutputStream fos = null;
		try {
			PdfDocumentReader openDoc = null;
			
			//If not all pages will be exported, we need to create a new temp doc of only the selected
			//  pages and export that.
			if (pages.size() != studioMenuBar.getDocumentHolder().getDocument().getPageCount()) {				
				PdfDocumentReader orgDoc = (PdfDocumentReader) studioMenuBar.getDocumentHolder().getDocument();
				// The temporary document receives the pages in the set's iteration order.
				openDoc = ViewerController.createEmptyDocument();
				for (Integer pageNo : pages) {
					openDoc.importPage(orgDoc.getPage(pageNo - 1));
				}
			} else {
				openDoc = (PdfDocumentReader)studioMenuBar.getDocumentHolder().getDocument ();
			}
		      
			// Save multi page TIFF
			progressDlg.setProgress(50, ColorUtil.truncate(
					studioMenuBar.getDocumentHolder().getDocument().getPDFSource().getName(), 
					28));
			File imFile = new File (outDir, baseName + ".tif");
			fos = new FileOutputStream (imFile);
			TIFFOptions options = new TIFFOptions (resolution, compression);
			options.setGrayscale(preserveSize);
			openDoc.saveAsTiffWithOptions(fos, options);
			// The stream is closed here on success. The finally block closes it again only when it
			// was opened, logging any IOException instead of rethrowing it.
			fos.close ();

			progressDlg.setProgress(100, studioMenuBar.getDocumentHolder().getDocument().getPDFSource().getName());
		} catch (Throwable x) {
			IPDFDocument openedDocument = studioMenuBar.getDocumentHolder().getDocument();			
			AppLog.logError(x, openedDocument != null && openedDocument.getPDFSource() != null ?
					openedDocument.getPDFSource().getName() : "DocExport");
			MessageDialog.showErrorWithException(studioMenuBar, LabelBundle.PropertyStrings.getString("ExportPagesas") + "TIFF", x.getMessage(), x);
	    } finally {
	    	if (fos != null) {
	    		try {
	    			fos.close();
	    		} catch (IOException e) {
	    			AppLog.logError(e, "DocExport");
	    		}
	    	}
	    	progressDlg.dispose();
	    }		
	}
	
	/**
	 * Writes every page of document to its own file next to baseFile at 150 dpi. fileExt picks the
	 * encoder and typeText becomes the file suffix after the base name, "_page" and the formatted
	 * page number.
	 */
	public static void exportDocumentPages(final PdfDocumentReader document, final File baseFile, final String fileExt, final JFrame owner, final String typeText) {
	    final ProgressDialog progressDlg = ProgressDialog.create(owner, null, true);
	    final Thread t = new Thread(new Runnable() {
	        @Override
			public void run() {            
	            try {
	            	DecimalFormat pageFormat = ColorUtil.createPageNumberFormat (document.getPageCount ());
	                for (int i = 0; i < document.getPageCount(); i++){
	                    // Percentage uses integer division, so with 4 pages the second page shows
	                    // 50.
	                    progressDlg.setProgress((i + 1) * 100 / document.getPageCount(), Localizer.AnnotationStrings.getString("Page") + " " + (i + 1) + " " + Localizer.AnnotationStrings.getString("of") + " " + document.getPageCount());
	                    OcrDocument page = document.getPage(i);
	                    
	                    FileOutputStream fos = null;
	                    try {
	                    	File imFile = new File (baseFile.getParent(), ColorUtil.getBaseName(baseFile.getName()) + "_page" + pageFormat.format(i + 1) + '.' + typeText);
	                    	fos = new FileOutputStream (imFile);
	                    
	                    	if (fileExt == ".png") {
	                    		page.writePng (fos, 150);
	                    	} else if (fileExt == ".gif") {
	                    		page.writeRaster (fos, 150);
	                    	} else if (fileExt == ".jpg") {
	                    		// JPEG pages are written with quality factor 0.8.
	                    		page.writeJpeg (fos, 150, .8f);
	                    	} else if (fileExt == ".tif") {
	                    		page.writeTiff(fos, 150.0, "CCITT T.6");
	                    	}
	                    } finally {
	                    	if (fos != null) {
	                    		fos.close();
	                    	}
	                    }

	                }
	            } catch (Throwable x) {
	            	Logger.error(x);
	                MessageDialog.showErrorWithException(owner, LabelBundle.PropertyStrings.getString("ExportPagesas") + "TIFF", x.getMessage(), x);
	            } finally {
	                progressDlg.dispose();
	            }
	        }
	    });
	    // The thread is started on windowOpened so work begins only once the progress dialog is
	    // shown.
	    progressDlg.addWindowListener(new WindowAdapter() {
	        @Override
			public void windowOpened(WindowEvent ev) {
	            t.start();
	        }
	    });
	    progressDlg.setVisible(true);
	}
}
