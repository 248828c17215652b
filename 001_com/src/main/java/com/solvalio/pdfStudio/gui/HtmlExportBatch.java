package com.solvalio.pdfStudio.gui;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.Convert;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.RegistrationResult;
import com.solvalio.eb.graphics.PageResources;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.source.DocumentSource2;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.DemoWatermarker;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudioViewer.controller.ViewerController;
import com.solvalio.pdfWeb.PDFWeb;
import com.solvalio.pdfWeb.SVGOptions;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Batch export to HTML. The SVG layout writes each selected page as inline SVG into one HTML file.
 * The other layouts copy the document to a temporary PDF and hand it to Convert.toHtml.
 */
public class HtmlExportBatch extends BatchExportDialog {

	private PageRangeEditor pageSelector = null;

	/**
	 * Overridden to add listeners to the SVG options and to set some defaults
	 */
	@Override
	protected void initControls(Window parentFrame) {
		// Page border, image compression and JPEG quality apply only to the SVG layout. JPEG
		// quality is enabled only when compression is also checked.
		ActionListener optionsListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				boolean pageLayout = ((HtmlBatchPanel) getExportPanel()).getHtmlWithFixedSvgButton().isSelected();
				((HtmlBatchPanel) getExportPanel()).getPageBorderBox().setEnabled(pageLayout);
				((HtmlBatchPanel) getExportPanel()).getCompressImagesBox().setEnabled(pageLayout);
				((HtmlBatchPanel) getExportPanel()).getJpgQuality().setEnabled(pageLayout && ((HtmlBatchPanel) getExportPanel()).getCompressImagesBox().isSelected());
			}
		};

		// add the listener to the main layout radio buttons
		((HtmlBatchPanel) getExportPanel()).getHtmlWithFixedSvgButton().addActionListener(optionsListener);
		((HtmlBatchPanel) getExportPanel()).getFixedLayoutButton().addActionListener(optionsListener);
		((HtmlBatchPanel) getExportPanel()).getReflowButton().addActionListener(optionsListener);
		((HtmlBatchPanel) getExportPanel()).getCompressImagesBox().addActionListener(optionsListener);

		// set default values
		((HtmlBatchPanel) getExportPanel()).getHtmlWithFixedSvgButton().doClick();

		pageSelector = new PageRangeEditor(((HtmlBatchPanel) getExportPanel()).getHtmlOptionsPanel(), null);
		pageSelector.setRangeFromBounds(1, 0, "PageAll"); //$NON-NLS-1$

		super.initControls(parentFrame);
	}

	@Override
	public ExportDialog createPanel(DocumentActions documentActions) {
		return new HtmlBatchPanel(documentActions.getSettingsStore(), documentActions.getAppSettings());
	}

	@Override
	protected void afterRun() {
		// do nothing for HTML export.
	}

	@Override
	protected void processFile(File file, PdfDocumentReader reader, Hashtable<String, Object> fileOptions) throws PDFException, IOException, OfficeException {
		File outFile = (File) fileOptions.get("outFile"); //$NON-NLS-1$

		// Holds 1-based page numbers, matching the 1..getPageCount loop below and the "- 1" before
		// savePageAsSVG. An empty set writes no pages in the SVG branch but keeps every page in
		// the other branch.
		Set selectedPages = pageSelector.selectedPages(reader);

		PrintWriter writer = null;

		try {

		if (((HtmlBatchPanel) getExportPanel()).getHtmlWithFixedSvgButton().isSelected()) {
			// create the SVG options
			com.solvalio.pdfWeb.SVGOptions svgOptions = new com.solvalio.pdfWeb.SVGOptions();
			svgOptions.setPageBorder(((HtmlBatchPanel) getExportPanel()).getPageBorderBox().isSelected());
			svgOptions.setJPEGCompression(((HtmlBatchPanel) getExportPanel()).getCompressImagesBox().isSelected());
			// The slider value is scaled to a fraction, e.g. 8 becomes 0.8.
			svgOptions.setJPEGQuality(getJpegQuality());
			svgOptions.setRenderSignatureVerification(PDFRenderHints.renderSignatureVerify());
			
			// setup the document
			PDFWeb pdfweb = new PDFWeb(file.getAbsolutePath(), this);

			// open the HTML output file
			writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(outFile), "UTF-8")); //$NON-NLS-1$
			// Fixed header with inline CSS. Each selected page follows as SVG plus a <br>, then
			// the body and html are closed.
			writer.println(
				"<!DOCTYPE html>" +  //$NON-NLS-1$
				"\n<!-- Created by Acme Labs' Paper Desk (https://acme.example) -->" + //$NON-NLS-1$
				"\n<html>" + //$NON-NLS-1$
				"\n\t<head>" + //$NON-NLS-1$
				"\n\t\t<meta name=\"generator\" content=\"Acme Labs' Paper Desk\">" + //$NON-NLS-1$
				"\n\t\t<meta name=\"author\" content=\"Acme Labs\">" + //$NON-NLS-1$
				"\n\t\t<meta name=\"website\" content=\"https://acme.example\">" + //$NON-NLS-1$
				"\n\t\t<meta charset=\"utf-8\">" + //$NON-NLS-1$
				"\n\t\t<style type=\"text/css\">" + //$NON-NLS-1$
				"\n\t\t\tbody {background-color:lightgray; text-align:center;}" + //$NON-NLS-1$
				"\n\t\t\t.solvalio_pageborder {fill:white;}" + //$NON-NLS-1$
				"\n\t\t\t#solvalio_document {padding:5px; margin:auto;}" + //$NON-NLS-1$
				"\n\t\t</style>" + //$NON-NLS-1$
				"\n\t</head>" + //$NON-NLS-1$
				"\n\t<body>\n"); //$NON-NLS-1$

			//write pages
			
			Iterator itr = selectedPages.iterator();
			while(itr.hasNext()){
				Integer pageNumber = (Integer) itr.next();
				// savePageAsSVG takes a zero-based index, so page 1 is index 0.
				pdfweb.savePageAsSVG(pageNumber - 1, svgOptions, writer);
				writer.println("<br>"); //$NON-NLS-1$
			}

			writer.println("</body>");//$NON-NLS-1$
			writer.println("</html>");//$NON-NLS-1$
		} else {
			// Conversion reads this temporary copy of the reader's document, not the input file.
			// deleteOnExit keeps copies from piling up across runs.
			File tmpFile = File.createTempFile("tmp", ".pdf"); //$NON-NLS-1$ //$NON-NLS-2$
			tmpFile.deleteOnExit();

			OutputStream os = new FileOutputStream(tmpFile);
			try {
				reader.save(os);
			} finally {
				os.close();
			}

			// Demo builds stamp the temporary copy before it is converted.
			if (StudioApp.isDemo()){
				rewriteTempPdf(tmpFile);
			}

			RegistrationResult.syncResources(reader, false);
			
			boolean removePages = false;
			
			TreeSet pagesToRemove = null;
			
			// Maintain the order of the pages in the document when export the range of pages.
			pagesToRemove = new TreeSet();
			// With no selection, removePages stays false and all pages are exported.
			if (selectedPages.size() > 0) {
				removePages = true;
				
				// The TreeSet keeps unselected pages in ascending order. The index shift in the
				// deletion loop depends on that order.
				for (int x = 1; x <= reader.getPageCount(); x ++) {
					if (!selectedPages.contains(x))
						pagesToRemove.add(x);
				}
					
			}
			
			// The source file is reopened here, and the result overwrites the temporary PDF. This
			// happens only when at least one page is unselected.
			if(removePages && pagesToRemove.size() > 0){
			
				PdfDocumentReader outreader = new PdfDocumentReader(new DocumentSource2(file), this);
				int count = pagesToRemove.size();
				boolean cscSisDirty = false;
				
				Iterator itr = pagesToRemove.iterator();
				
				for(int x = 0; x < count; x++){
					// Each deletion moves later pages down by one, so the number already deleted
					// is subtracted. Removing pages 2 and 5 deletes index 1, then page 5 - 1 = 4
					// at index 3.
					int pageNumber = ((Integer)itr.next()) - x;
					// |= keeps the flag true once any single deletion reports a change.
					cscSisDirty |= RegistrationResult.deletePage(outreader, pageNumber - 1, true ,true, true);
				}
				
				// at least one page was removed
				if(cscSisDirty) {
					PageResources.countDocumentResources(outreader);
				}
				
				// save reader to file
				outreader.saveToFile(tmpFile.getAbsolutePath());
			}

			try {
				// convert to html
				if (((HtmlBatchPanel) getExportPanel()).getReflowButton().isSelected()) {
					Convert.HTMLOutputOptions htmlOpts = new Convert.HTMLOutputOptions();
					htmlOpts.setContentReflowSetting(2);
					htmlOpts.setEmbedImages(true);
					Convert.toHtml(tmpFile.getAbsolutePath(), outFile.getAbsolutePath(), htmlOpts);
				} else {
					// Fixed layout writes into a directory named after the output file without its
					// extension. For example, out/report.html gives out/report.
					String outputDirectory  = outFile.getParentFile().getAbsolutePath() + File.separator + outFile.getName().substring(0, outFile.getName().lastIndexOf("."));	 //$NON-NLS-1$
					Convert.toHtml(tmpFile.getAbsolutePath(), outputDirectory);
				}
			} catch (PDFNetException e) {
				// Wrapped so that callers only need to handle PDFException.
				throw new PDFException(e.getMessage(), e);
			}

		}
		} finally {
			// writer is set only on the SVG path. Closing it in finally flushes and releases the
			// HTML file even when a page fails.
			if (writer != null) {
				writer.flush();
				writer.close();
			}
		}
	}

	/**
	 * Get the selected JPEG Quality
	 * 
	 * @return the quality of the JPEGs
	 */
	private double getJpegQuality() {
		return ((HtmlBatchPanel) getExportPanel()).getJpgQuality().getSlider().getValue() / 10.0F;
	}

	@Override
	protected void runBatch(ProgressDialog progressBar, Vector<File> files, File outputDirectory, boolean ocrable) {
		// A failure in one file is recorded and the loop moves on. The run stops early once the
		// progress tracker is no longer running.
		int numSuccess = 0;
		int numFailed = 0;
		Hashtable<String, Throwable> failureMap = new Hashtable<String, Throwable>();

		Hashtable<String, Object> fileOptions = new Hashtable<String, Object>();
		fileOptions.put("CurrentPageCount", 0); //$NON-NLS-1$

		String baseName = resolveOutputFolder(outputDirectory != null, files);
		boolean fixedLayout = ((HtmlBatchPanel) getExportPanel()).getFixedLayoutButton().isSelected();

		for (int i = 0; i < files.size() && progressBar.isRunning(); i ++) {
			File outFile = null;
			File tempFile = null;
			File file = null;
			file = files.get(i);

			// Percentage after this file, e.g. the 3rd of 4 files gives 75.
			int progress = (i + 1) * 100 / files.size();

			progressBar.setProgress(progress, ColorUtil.truncate(file.getName(), 28));

			try {
				PdfDocumentReader reader = ViewerController.openDocumentFromPath(file.getAbsolutePath(), this);

				//HTML outputs multiple files
				outFile = createOutputFile(outputDirectory, baseName, file, i, ocrable, ".html"); //$NON-NLS-1$

				// Safe save writes to a temporary file first and replaces the existing output only
				// after conversion succeeds. Opening it "rw" first fails early if the existing
				// file cannot be written. Fixed layout writes a separate directory instead.
				if (BatchSettings.isSafeSave() && outFile.exists() && !fixedLayout) {
					new RandomAccessFile(outFile, "rw").close(); //$NON-NLS-1$
					// Created in the output file's own directory, so renameTo moves it within one
					// directory.
					tempFile = File.createTempFile("pdf", null, outFile.getAbsoluteFile().getParentFile()); //$NON-NLS-1$
					fileOptions.put("outFile", tempFile); //$NON-NLS-1$
					processFile(file, reader, fileOptions);

					if (!outFile.delete())
						throw new PDFException("Error deleting original file."); //$NON-NLS-1$

					if (!tempFile.renameTo(outFile))
						throw new PDFException("Error renaming temp file at " + tempFile.getAbsolutePath()); //$NON-NLS-1$
				} else {
					fileOptions.put("outFile", outFile); //$NON-NLS-1$
					processFile(file, reader, fileOptions);
				}

				numSuccess++;

			} catch (Throwable t) {
				// A failure deletes the partial output, keeping an existing original under safe
				// save. The throwable is keyed by input file name, so a
				// later file with the same name replaces the entry.
				if (tempFile != null) {
					if (outFile.exists())
						tempFile.delete();
				} else if (outFile != null && !(BatchSettings.isSafeSave() && fixedLayout))
					outFile.delete();
				AppLog.logError(t, file.getName());
				numFailed++;
				failureMap.put(file.getName(), t);
			}

		}

		// report the results
		showResults(failureMap, numFailed, numSuccess);

		// A no-op in this class; subclasses such as OcrBatch persist settings here.
		afterRun();
	}

	/**
	 * Save off the output directory
	 * 
	 * @param outputDirectory
	 */
	@Override
	protected void saveOutputDir(String outputDirectory){
		BatchSettings.setHtmlOutputDir(outputDirectory);
	}

	/**
	 * Load the last output directory.
	 */
	@Override
	protected String loadOutputDir(){
		return BatchSettings.getHtmlOutputDir();
	}

	/**
	 * Increment the usage count
	 */
	@Override
	protected void incrementCounter(){
		UsageStats.htmlExportCount ++;
	}
	
	/**
	 * Demo stamps the temp file and resaves it
	 * @param tmpFile
	 * @throws PDFException 
	 * @throws FileNotFoundException 
	 */
	private void rewriteTempPdf(File tmpFile) throws FileNotFoundException, PDFException {
		// Stamps the temporary PDF and saves it back to the same path. The input stream is closed
		// before saveAs rewrites the file.
		FileInputStream fis = new FileInputStream(tmpFile);
		PdfDocumentReader reader = new PdfDocumentReader(fis, null);

		DemoWatermarker demoStamper = new DemoWatermarker(reader);
		demoStamper.addDemoStamps();
		
		try {
			fis.close();
			reader.saveToFile(tmpFile.getAbsolutePath());
		} catch (IOException e) {
			throw new PDFException("error closing temp file", e); //$NON-NLS-1$
		}
	}
}
