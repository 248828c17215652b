/*
 * Exports the comments of a batch of PDF files in the format chosen in the export dialog: FDF,
 * XFDF, XML, CSV or a report. Output is either one file per input or one combined list file.
 * runBatch walks the file list and updates the progress dialog for each file. It opens each file
 * with StudioApp.openReader and writes through the reader or CommentDataExporter. In combined XML
 * mode every file's comments collect in one ActionSettings tree that is written after the loop,
 * while combined CSV and report output append to the list file. Failures are keyed by file name
 * and passed with the counts to showResults.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.logging.Logger;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.xfa.text.CommentDataExporter;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.settings.ActionSettings;
import com.solvalio.xml.XmlWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class AnnotationExporter extends CommentExportTask {
	@Override
	public ExportDialog createPanel(DocumentActions actions){
		// The dialog is built from the document actions' settings store and application settings,
		// and runBatch later reads its format combo box and output name field.
		return new ExportCommentsDialog(actions.getSettingsStore(), actions.getAppSettings());
	}
	
	@Override
	protected void onStart() {}
		
	@Override
	protected void processFile(File f, PdfDocumentReader pdfReader, Hashtable<String, Object> errors) throws PDFException, IOException, OfficeException {}

	@Override
	protected void saveOutputDir(String path) {
		// The folder is stored in the preferences, so loadOutputDir returns whatever path was
		// saved last.
		preferences.setCommentsExportPath(path);
	}
	
	@Override
	protected String loadOutputDir() {
		return preferences.getCommentsExportPath();
	}

	@Override
	protected void runBatch(ProgressDialog pp, Vector<File> fileList, File singleExportFile, boolean createList) {
		// Keyed by file name, so two inputs with the same name keep only the later error.
		Hashtable<String, Throwable> errors = new Hashtable<String, Throwable>();

		int numSuccess = 0;
		int numFailed = 0;

		// The selected item is one of the strings that getFormats supplies, and the branches below
		// compare it with == against those same literals and reportFormat.
		String fmt = (String) ((ExportCommentsDialog) getExportPanel()).getFormatComboBox().getSelectedItem();

		String outPath = resolveOutputFolder(singleExportFile != null, fileList);

		String listFile = null;
		ActionSettings settings = null;
		boolean listStarted = false;
		
		// In combined mode the list file path is worked out once, before the loop; for XML a root
		// node is created to gather every file's comments.
		if (isSingleOutput()) {
			listFile = getSingleOutputPath(singleExportFile, getExportPanel().getOutputNameField().getText(), getExtension(fmt), createList);

			if (fmt == "XML") { //$NON-NLS-1$
				settings = new ActionSettings("root"); //$NON-NLS-1$
			}
		}

		// A null or empty list returns before showResults, so no result summary appears.
		if (fileList == null || fileList.size() < 1)
			return;
		
		for (int i = 0; i < fileList.size(); i++) {
			// Stopping the progress dialog ends the loop early, but the results are still shown
			// and any XML tree gathered so far is still written.
			if (!pp.isRunning()) {
				break;
			}
			File f = fileList.get(i);
			// Percent done counts the current file: with 3 files, i = 0, 1, 2 gives 33, 66 and
			// 100.
			pp.setProgress((i + 1) * 100 / fileList.size(), ColorUtil.truncate(f.getName(), 28));
			try {
				PdfDocumentReader pdfReader = StudioApp.openReader(f.getAbsolutePath(), this);

				// Each input gets its own output path, even in combined mode where the CSV and
				// report branch later replaces it with the list file.
				File outputFile = getOutputFile(singleExportFile, outPath, f, i, createList, getExtension(fmt));
				String outfile = outputFile.getAbsolutePath();

				if (fmt == "FDF") { //$NON-NLS-1$
					pdfReader.exportFdfFile(outfile);
				} else if (fmt == "XFDF") { //$NON-NLS-1$
					pdfReader.exportXfdfFile(outfile);
				} else if (fmt == "XML") { //$NON-NLS-1$
					if (isSingleOutput()) {
						// Only adds this file's comments to the shared tree under its file name;
						// nothing is written to disk until after the loop.
						CommentDataExporter.appendXml(pdfReader, f.getName(), settings);
					} else {
						try (FileOutputStream out = new FileOutputStream(outfile)) {
							CommentDataExporter.writeXml(pdfReader, out);
							out.flush();
						}
					}
				} else {
					// For CSV and report output with a single output file, only the first file written
					// writes the CSV header and later files append instead of truncating.
					boolean header = true;
					String filename = null;
					
					if (isSingleOutput()){
						header = !listStarted;
						outfile = listFile;
						filename = f.getName();
					}
					
					// In per-file mode append is false, so an existing output file of the same
					// name is overwritten.
					boolean append = isSingleOutput() && listStarted;
					
					try (FileOutputStream out = new FileOutputStream(outfile, append)) {
						if (fmt == "CSV") //$NON-NLS-1$
							CommentDataExporter.writeCsv(pdfReader, out, header, filename);
						else if (fmt == reportFormat)
							CommentDataExporter.writeReport(pdfReader, out, filename);

						out.flush();
					}
					// Set only after the write finished without throwing, so if the first file
					// fails the next one still truncates the list file and writes the header.
					listStarted = true;
				}
				numSuccess++;
			} catch (Throwable t) {
				if (Logger.isDebugEnabled()) {
					System.out.println(f.getName());
					t.printStackTrace();
				}
				numFailed++;
				errors.put(f.getName(), t);
			}
		}
		
		// The XML tree is written after every file, even if some failed. When it cannot be
		// written, no file's comments were saved: the results count every file as failed and
		// name the list file with its error.
		if (settings != null){
			try (FileOutputStream fos = new FileOutputStream(listFile)) {
				XmlWriter writer = new XmlWriter(fos);
				writer.write(settings, true);
			} catch (Exception t) {
				t.printStackTrace();
				numFailed += numSuccess;
				numSuccess = 0;
				errors.put(new File(listFile).getName(), t);
			}
		}

		showResults(errors, numFailed, numSuccess);

	}
	
	@Override
	public Vector<String> getFormats() {
		Vector<String> fmt = new Vector<String>();
		
		fmt.add("FDF"); //$NON-NLS-1$
		fmt.add("XFDF"); //$NON-NLS-1$
		fmt.add("XML"); //$NON-NLS-1$

		fmt.add("CSV"); //$NON-NLS-1$
		
		fmt.add(reportFormat);
		return fmt;
	}

	@Override
	protected void incrementCounter() {
		UsageStats.batchCmntsExpCount++;
	}
}
