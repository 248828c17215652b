/*
 * Exports PDF documents to SVG in one of three forms: an HTML page holding every selected page,
 * one SVG file with all of them, or one SVG file per page. exportAll walks the input files, opens
 * each one, picks an output file and passes it to exportFile in the shared parameter table under
 * the key outFile. exportFile reads the export options from the panel and writes through PDFWeb,
 * closing its writer in a finally block. prepareDialog fills the format combo with the page-range
 * choices that getPageList later reads as the range type.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.DocumentSource;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.common.FileUtil;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdf.common.TextFormatter;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.widgets.ChoiceRenderer;
import com.solvalio.pdfStudio.export.OutputFormat;
import com.solvalio.logging.Logger;
import com.solvalio.pdfStudio.util.PageRangeSelector;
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
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

public class SvgExportTask extends ExportDialog {

	
	/**
	 * Defaults the output to HTML and fills the combo before adding its listener. The direct call
	 * to updatePageRangeVisibility sets the initial state, because the listener only runs on later
	 * selections. The superclass step runs last.
	 */
	@Override
	protected void prepareDialog(Window owner) {
		((SvgExportPanel) getPanel()).getHtmlButton().setSelected(true);
		initFormatControls();
		addPageRangeListener();
		updatePageRangeVisibility();
		super.prepareDialog(owner);
	}
	
	private void addPageRangeListener() {
		((SvgExportPanel) getPanel()).getFormatCombo().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				updatePageRangeVisibility();
			}
		});
	}

	
	private void initFormatControls() {
		((SvgExportPanel) getPanel()).getFormatCombo().setModel(new DefaultComboBoxModel<Object>(PageRangeChoices.CHOICES));
		((SvgExportPanel) getPanel()).getFormatCombo().setRenderer(new ChoiceRenderer(PageRangeChoices.CHOICES, PageRangeChoices.LABELS));
	}	
	
	/**
	 * Shows the start and end page fields only when the combo's selected choice is "PageRange";
	 * every other choice hides them.
	 */
	public void updatePageRangeVisibility() {
		((SvgExportPanel) getPanel()).getPageRangePanel().setVisible(
				ColorUtil.isEqual(((SvgExportPanel) getPanel()).getFormatCombo().getSelectedItem(), "PageRange")); //$NON-NLS-1$
	}
	

	@Override
	public ExportPanel createPanel(ConversionActionHandler actionHandler) {
		return new SvgExportPanel(actionHandler.getDocumentView(), actionHandler.getMainFrame());
	}

	@Override
	protected void onFinished() {
	}
 
	/**
	 * The single-file box is checked first, so it takes precedence over the HTML button. When
	 * neither is selected, per-page files are written only when the SVG button yields SVG_PAGES.
	 */
	@Override
	protected void exportFile(File f, DocumentSource ds, Hashtable<String, Object> hParms) throws PDFException, IOException, OfficeException {
		File outFile = (File) hParms.get("outFile"); //$NON-NLS-1$
		PrintWriter pw = null;
		
		SVGOptions options = new SVGOptions();
		
		options.setPageBorder(((SvgExportPanel) getPanel()).getPageBorderBox().isSelected());
		options.setJPEGCompression(((SvgExportPanel) getPanel()).getJpegBox().isSelected());
		options.setJPEGQuality(getJpegQuality());
		
		try {
			PDFWeb pdfWeb = new PDFWeb(f.getAbsolutePath(), this);
			List<Integer> pages = getPageList(ds);
			if (((SvgExportPanel) getPanel()).getSingleFileBox().isSelected()) {
				pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(outFile), "UTF-8")); //$NON-NLS-1$
				pdfWeb.saveDocumentAsSVG(pw, options, pages);
			} else if (((SvgExportPanel) getPanel()).getHtmlButton().isSelected()) {
				pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(outFile), "UTF-8")); //$NON-NLS-1$
				// Writes the HTML head and the opening body tag; each page then follows as inline
				// SVG, separated by <br>.
				pw.println("<!DOCTYPE html>" + //$NON-NLS-1$
						"\n<!-- Created by Example Software's PDF Studio (https://www.vendor.example) -->" + //$NON-NLS-1$
						"\n<html>" + //$NON-NLS-1$
						"\n\t<head>" + //$NON-NLS-1$
						"\n\t\t<meta name=\"generator\" content=\"Example Software's PDF Studio\">" + //$NON-NLS-1$
						"\n\t\t<meta name=\"author\" content=\"Example Software\">" + //$NON-NLS-1$
						"\n\t\t<meta name=\"website\" content=\"https://www.vendor.example\">" + //$NON-NLS-1$
						"\n\t\t<meta charset=\"utf-8\">" + //$NON-NLS-1$
						"\n\t\t<style type=\"text/css\">" + //$NON-NLS-1$
						"\n\t\t\tbody {background-color:lightgray; text-align:center;}" + //$NON-NLS-1$
						"\n\t\t\t.solvalio_pageborder {fill:white;}" + //$NON-NLS-1$
						"\n\t\t\t#solvalio_document {padding:5px; margin:auto;}" + //$NON-NLS-1$
						"\n\t\t</style>" + //$NON-NLS-1$
						"\n\t</head>" + //$NON-NLS-1$
						"\n\t<body>" + //$NON-NLS-1$
						"\n"); //$NON-NLS-1$
				for (Integer pageNo : pages) {
					// Page numbers from getPageList start at 1, while PDFWeb takes indexes from 0,
					// so page 1 becomes index 0.
					pdfWeb.savePageAsSVG(pageNo - 1, options, pw);
					pw.println("<br>"); //$NON-NLS-1$
				}
				pw.println("</body>"); //$NON-NLS-1$
				pw.println("</html>"); //$NON-NLS-1$
			} else {
				for (Integer pageNo : pages) {
					if (getOutputFormat() == OutputFormat.SVG_PAGES) {
						// Each page goes to its own file, named from the base path of outFile plus
						// the page number and .svg, so page 3 ends in 3.svg.
						String sFilename = FileUtil.getBasePath(outFile, true) + pageNo + ".svg";						 //$NON-NLS-1$
						pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(sFilename), "UTF-8")); //$NON-NLS-1$
						pdfWeb.savePageAsSVG(pageNo.intValue() - 1, options, pw);
						pw.flush();
						pw.close();
					}
				}
			}
		} finally {
			// Closes the HTML or single-file writer even when writing throws.
			if (pw != null) {
				pw.flush();
				pw.close();
			}
		}
	}

	/**
	 * Takes the range type from the combo's selected choice and converts the start and end field
	 * texts with ColorUtil.toInt before asking for the pages of this document.
	 */
	private List<Integer> getPageList(DocumentSource doc) {
		PageRangeSelector ptList = new PageRangeSelector();
		ptList.setRangeType((String) ((SvgExportPanel) getPanel()).getFormatCombo().getSelectedItem());
		ptList.setStartPage(ColorUtil.toInt(((SvgExportPanel) getPanel()).getStartField().getText()));
		ptList.setEndPage(ColorUtil.toInt(((SvgExportPanel) getPanel()).getEndField().getText()));
		
		return ptList.getPages(doc);
	}

	private double getJpegQuality() {
		// Scales the slider value down by ten; a slider value of 7 gives a quality of 0.7.
		return ((SvgExportPanel) getPanel()).getQualitySlider().getModel().getValue() / 10.0f;
	}	
	
	/**
	 * Maps the radio buttons to a format: HTML first, then SVG_PAGES, and SVG_SINGLE when neither
	 * button is selected.
	 */
	private OutputFormat getOutputFormat() {
		if (((SvgExportPanel) getPanel()).getHtmlButton().isSelected()) {
			return OutputFormat.HTML;
		} else if (((SvgExportPanel) getPanel()).getSvgButton().isSelected()) {
			return OutputFormat.SVG_PAGES;
		} else {
			return OutputFormat.SVG_SINGLE;
		}
	}
	
	@Override
	protected void exportAll(ProgressDialog monitor, Vector<File> vInputFiles, File outFile, boolean batchMode) {
		int convertedCount = 0, failedCount = 0;
		Hashtable<String, Throwable> hErrors = new Hashtable<String, Throwable>();
		DocumentSource ds = null;
		File tmpFile;
		
		Hashtable<String, Object> extraInfo = new Hashtable<String, Object>();
		extraInfo.put("CurrentPageCount", new Integer(0)); //$NON-NLS-1$
		
		String sOutFile = resolveOutputPrefix(outFile != null, vInputFiles);
		// The loop stops early once the monitor is no longer running. Files not yet reached count
		// as neither converted nor failed.
		for (int i = 0; i < vInputFiles.size() && monitor.isRunning(); ++i) {
			tmpFile = null;
			File inFile = vInputFiles.get(i);
			// Progress is the share of files started; for example, the 2nd of 4 files shows
			// (1+1)*100/4 = 50. The file name is cut to 28 characters.
			monitor.setProgress((i + 1) * 100 / vInputFiles.size(), TextFormatter.truncate(inFile.getName(), 28));

			try {
				ds = StudioApplication.openDocument(inFile.getAbsolutePath(), this);

				tmpFile = createOutputFile(outFile, sOutFile, inFile, i, batchMode, getOutputExtension());
				// The same table is reused for every file, so outFile is replaced before each call
				// to exportFile.
				extraInfo.put("outFile", tmpFile); //$NON-NLS-1$
				exportFile(inFile, ds, extraInfo);

				convertedCount++;
			} catch (Throwable t) {
				// Deletes the output file chosen for this input, then logs the error and stores it
				// under the input file's name for reportResults.
				if (tmpFile != null) {
					tmpFile.delete();
				}

				Logger.logError(t, inFile.getName());
				failedCount++;
				hErrors.put(inFile.getName(), t);
			} 
		}

		reportResults(hErrors, failedCount, convertedCount);
		onFinished();
	}
	
	
	private String getOutputExtension() {
		// HTML output gets .html and both SVG modes get .svg; the extension is passed to
		// createOutputFile when the output file is named.
		if (((SvgExportPanel) getPanel()).getHtmlButton().isSelected()) {
			return ".html"; //$NON-NLS-1$
		} else {
			return ".svg"; //$NON-NLS-1$
		}
	}

	@Override
	protected void openResult(String sFileName) {
		// Opens the finished output through ShellUtil.
		ShellUtil.openPath(sFileName);
	}
	
	@Override
	protected String getDefaultDirectory() {
		// Export dialogs start in the user's home directory as ShellUtil reports it.
		return ShellUtil.getHomeDirectory();
	}
}
