/*
 * Exports each source PDF to SVG with PDFWeb, writing either the selected pages into one SVG file
 * or each selected page into its own numbered file. initControls selects single-file mode, creates
 * the page range editor and ties the JPEG quality slider to the compression box. runBatch replaces
 * the base loop: it chooses each output file, routes the write through a temp file when an
 * existing single SVG is overwritten, calls processFile, and tallies successes and failures for
 * showResults. processFile builds SVGOptions from the panel and writes the pages.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdf.common.StringUtils;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudioViewer.controller.ViewerController;
import com.solvalio.pdfWeb.PDFWeb;
import com.solvalio.pdfWeb.SVGOptions;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * Batch task that exports PDF files to SVG, either one file per document or one file per page.
 */
public class SvgExportTask extends BatchExportDialog {
	/**
	 * Created in initControls; processFile reads the page selection from it, so initControls must
	 * run before any file is processed.
	 */
	private PageRangeEditor pageSelector = null;
	
    @Override
	protected void initControls(Window parent) {
		((SvgBatchPanel) getExportPanel()).getSingleSvgRadio().setSelected(true);
		pageSelector = new PageRangeEditor(((SvgBatchPanel) getExportPanel()).getSvgOptionsPanel(), null);
		pageSelector.setRangeFromBounds(1, 0, "PageAll"); //$NON-NLS-1$
		
		((SvgBatchPanel) getExportPanel()).getCompressImagesBox().addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				((SvgBatchPanel) getExportPanel()).getJpgQualitySlider().setEnabled(((SvgBatchPanel) getExportPanel()).getCompressImagesBox().isSelected());
			}			
		});
		
    	super.initControls(parent);
    }

    @Override
	public ExportDialog createPanel(DocumentActions docActions) {
    	return new SvgBatchPanel(docActions.getSettingsStore(), docActions.getAppSettings());
    }

    @Override
	protected void afterRun() {
    	// do nothing
    }
    
    @Override
	protected void processFile(File infile, PdfDocumentReader doc, Hashtable<String, Object> parameters) throws PDFException, IOException, OfficeException {
    	// This is either the final output file or a temp file in the same folder, as chosen by
    	// runBatch.
    	File savefile = (File) parameters.get("outFile"); //$NON-NLS-1$
	
    	PrintWriter out = null;
    	
    	SVGOptions options = new SVGOptions();
    	options.setPageBorder(((SvgBatchPanel) getExportPanel()).getPageBorderBox().isSelected());
    	options.setJPEGCompression(((SvgBatchPanel) getExportPanel()).getCompressImagesBox().isSelected());
    	options.setJPEGQuality(getJpegQuality());
    	options.setRenderSignatureVerification(PDFRenderHints.renderSignatureVerify());
    	
		try {
			PDFWeb web = new PDFWeb(infile.getAbsolutePath(), this);
			Set<Integer> pages = pageSelector.selectedPages(doc);
			// Page numbers from the selector are 1-based. Page 3 is written to the output base
			// name followed by "3.svg", and index 2 is passed to PDFWeb.
			if (!((SvgBatchPanel) getExportPanel()).getSingleSvgRadio().isSelected()){
				for (Integer page : pages) {
					String outfile = FileDialogUtils.getBaseName(savefile, true) + page + ".svg"; //$NON-NLS-1$
					out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(outfile), "UTF-8")); //$NON-NLS-1$
					web.savePageAsSVG(page - 1, options, out);
					out.flush();
					// After the loop, out still refers to the last page's writer, so the finally
					// block closes it again, which PrintWriter allows.
					out.close();
				}
			} else {
				Integer[] pageArray = new Integer[pages.size()];				
				out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(savefile), "UTF-8")); //$NON-NLS-1$
				// Pages are passed in the iteration order of the selector's set.
				web.saveDocumentAsSVG(out, options, Arrays.asList(pages.toArray(pageArray)));
			}
		} finally {
			// The single-file writer is closed even when export throws, so runBatch can delete or
			// rename the file afterwards.
			if (out != null) {
				out.flush();
				out.close();
			}
		}
	}
    
    private double getJpegQuality() {
    	// The slider value is divided by 10, so a setting of 7 becomes a quality of 0.7.
    	return ((float) (((SvgBatchPanel) getExportPanel()).getJpgQualitySlider().getSlider().getValue())) / 10f;
    }
    
	@Override
	protected void runBatch(ProgressDialog progressDialog, Vector<File> sources, File destinationFolder, boolean overwrite){	
		int nSucceeded = 0, nFailed = 0;
		Hashtable<String, Throwable> failures = new Hashtable<String, Throwable>();
		File outfile = null;

		// parameters passed to processFile
		Hashtable<String, Object> parameters = new Hashtable<String, Object>();

		parameters.put("CurrentPageCount", 0); //$NON-NLS-1$
		
		String pageOutputFolder = resolveOutputFolder(destinationFolder != null, sources);
		// Only a single SVG file is written over through a temp file; pages go to files of their own.
		boolean singleFile = ((SvgBatchPanel) getExportPanel()).getSingleSvgRadio().isSelected();

		// The loop stops early once the progress dialog is no longer running.
		for (int i=0; i<sources.size() && progressDialog.isRunning(); i++) {
			// Reset so the catch never deletes the previous file's output.
			outfile = null;
			File srcFile = sources.get(i);

			// Progress is reported after each file starts: the second of four files shows 50, and
			// the name is abbreviated to 28 characters.
			progressDialog.setProgress((i + 1) * 100/sources.size(), StringUtils.abbreviate(srcFile.getName(), 28));
			boolean useTempFile = false;
			File targetFile = null;

			try {
				PdfDocumentReader doc = ViewerController.loadDocument(srcFile.getAbsolutePath(), this);
				outfile = createOutputFile(destinationFolder, pageOutputFolder, srcFile, i, overwrite, ".svg"); //$NON-NLS-1$

				// Opening the existing file for read-write throws if it cannot be written, so that
				// failure surfaces before any export work.
				if (settings.isBatchOverwriteSources() && outfile.exists() && singleFile) {
					// overwriting an existing file.  Need to use a temp file
					RandomAccessFile out = new RandomAccessFile(outfile, "rw"); //$NON-NLS-1$							
					out.close();

					// The temp file is created in the output folder so that renameTo stays within
					// one directory.
					targetFile = File.createTempFile("pdf", null, outfile.getAbsoluteFile().getParentFile()); //$NON-NLS-1$
					parameters.put("outFile", targetFile); //$NON-NLS-1$
					useTempFile = true;
				} else {
					parameters.put("outFile", outfile); //$NON-NLS-1$
					useTempFile = false;
				}

				processFile(srcFile, doc, parameters);

				// The original is deleted only after a successful export; a failed delete or
				// rename throws into the catch below.
				if (useTempFile) {
					if (!outfile.delete()) {
						throw new PDFException("Error deleting original file."); //$NON-NLS-1$
					}

					if (!targetFile.renameTo(outfile)) {
						throw new PDFException("Error renaming temp file at " + targetFile.getAbsolutePath()); //$NON-NLS-1$
					}
				}

				nSucceeded ++;
			} catch (Throwable t) {
				// Under overwrite the existing original is kept and the temp file removed.
				if (useTempFile) {
					if (outfile.exists()) {
						targetFile.delete();
					}
				} else if (outfile != null && singleFile) {
					outfile.delete();
				}
				AppLog.logError(t, srcFile.getName());

				nFailed ++;
				// Failures are keyed by file name, so sources with the same name keep only the
				// last failure, while nFailed still counts each one.
				failures.put(srcFile.getName(), t);
			}
		}

		// Results are shown once after the loop, then afterRun, which does nothing here.
		showResults(failures, nFailed, nSucceeded);
		
		afterRun();
	}

	@Override
	protected void saveOutputDir(String txt) {
		// The output folder is stored in the settings' last URL field, which loadOutputDir reads
		// back.
		settings.setLastUrl(txt);		
	}

	@Override
	protected String loadOutputDir() {
		return settings.getLastUrl();
	}

	@Override
	protected void incrementCounter() {
		UsageStats.svgExportCount ++;
	}
}
