package com.solvalio.pdfStudio.gui;

import com.solvalio.common.events.CommonEventListener;
import com.solvalio.core.DocumentSource;
import com.solvalio.core.codec.GifWriter;
import com.solvalio.core.codec.LanguageCodes;
import com.solvalio.core.codec.PngWriter;
import com.solvalio.core.codec.TiffWriter;
import com.solvalio.debug.DebugLog;
import com.solvalio.ocr.OCRBridge;
import com.solvalio.optimizer.OptimizeOptions;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.TIFFOptions;
import com.solvalio.pdf.codec.JpegWriter;
import com.solvalio.pdf.common.ProgressDialog;
import com.solvalio.pdf.common.TextUtil;
import com.solvalio.pdf.notify.DocumentChangeListener;
import com.solvalio.pdf.resources.ImageResource;
import com.solvalio.pdf.source.InputSource;
import com.solvalio.pdf.source.StreamSource;
import com.solvalio.pdf.updates.UpdateListener;
import com.solvalio.pdfStudio.ocr.OcrDialog;
import com.solvalio.pdfStudio.optimize.OptimizeSettings;
import com.solvalio.pdfStudio.optimize.OptimizeWorker;
import com.solvalio.pdfStudio.util.ErrorReporter;
import com.solvalio.pdfStudio.util.PageRangeSelector;
import com.solvalio.pdfStudio.util.messages.MessageLookup;
import com.solvalio.pdfStudioViewer.gui.PageTabs;
import com.solvalio.undo.edits.CompoundEdit;
import com.solvalio.viewer.ActionChecker;
import com.solvalio.viewer.DocumentPane;
import com.solvalio.viewer.ViewerListener;
import com.solvalio.viewer.edits.AddAnnotationEdit;
import com.solvalio.viewer.edits.ImportedAnnotationEdit;
import com.solvalio.viewer.listeners.ViewerCallback;
import com.solvalio.viewer.ocr.OcrTask;
import com.solvalio.viewer.undo.DocumentUndoManager;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Vector;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ConversionActionHandler extends PageTabs implements ViewerListener, DropTargetListener, PropertyChangeListener,
		MouseListener, TaskHost, ViewerCallback, DocumentChangeListener, UpdateListener, CommonEventListener, AppContext {

	private boolean enabled = true;

	public void optimizePdf(OptimizeSettings event) {
		try {
			// If the pane reports it cannot proceed, the action stops without a message.
			if (!((ActionChecker) getDocumentPane()).canProceed())
				return;
			OptimizeOptions permissions = event.getOptions();

			DocumentSource documentSource = (DocumentSource) getDocumentPane().getDocument();
			InputSource pdfSource = documentSource.getPDFSource();

			// The worker is handed pdfSource, not the open document, so the source must already
			// hold every edit. Stream-backed sources are also refused here.
			if (documentSource.hasUnsavedChanges() || pdfSource instanceof StreamSource) {
				com.solvalio.pdf.common.Dialogs.showMessage(getDocumentPane(),
						MessageLookup.get("SaveBeforeOptimizing"));
				return;
			}

			com.solvalio.pdf.common.PermissionChecker.checkOptimize(documentSource);

			// Signed documents are refused unless the options allow them. The exception is caught
			// below and shown under the Optimize title.
			if (com.solvalio.core.SignatureUtil.hasSignatures(documentSource) && !permissions.allowsSignedDocuments()) {
				throw new PDFException(com.solvalio.pdf.common.labels.LabelResources.getString("OptimizerSignatureException"));
			}

			// The suggested name adds "_opt" before the extension, for example "report.pdf"
			// becomes "report_opt.pdf".
			File selectedFile = com.solvalio.pdf.common.FileNameUtil.chooseFile(getMainFrame(),
					insertBeforeExtension(pdfSource.getName(), "_opt"), true,
					com.solvalio.pdf.common.FileNameUtil.SAVE,
					com.solvalio.pdf.common.FileFilters.pdfFilters(),
					com.solvalio.pdf.common.FileFilters.pdfFilters()[0], "pdf");

			// A null file means the user cancelled the dialog, so nothing is optimized.
			if (selectedFile == null)
				return;

			new OptimizeWorker(pdfSource, selectedFile, event, getMainFrame()).execute();
		} catch (PDFException e) {
			getDocumentPane().displayError(com.solvalio.pdf.common.labels.LabelResources.getString("Optimize"), e);
			e.printStackTrace();
		}
	}

	private String insertBeforeExtension(String orig, String insertion) {
		// Only the last dot counts, so "a.tar.gz" with "_opt" gives "a.tar_opt.gz". With no dot,
		// the insertion is appended: "report" gives "report_opt".
		int pos = orig.lastIndexOf(".");
		if (pos == -1)
			pos = orig.length();
		return new StringBuilder(orig.substring(0, pos)).append(insertion).append(orig.substring(pos, orig.length()))
				.toString();
	}

	/**
	 * Report an error
	 */
	@Override
	public void reportError(String title, Throwable e) {
		StudioApplication.showError(parentFrame, title, e);
	}

	public void setHandlerEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Import form data from FDF, XFDF, or XDP
	 */
	private void importFormData(String formatAction) {
		DocumentSource documentSource = (DocumentSource) getDocumentPane().getDocument();
		if (documentSource == null) {
			showNoDocument();
			return;
		}

		if (documentSource.getAcroForm() == null) {
			com.solvalio.pdf.common.Dialogs.showMessage(parentFrame,
					MessageLookup.get("Thereisnoforminpdf"));
			return;
		}

		String filename = null;
		// Action names are matched with ==, so formatAction has to be the same string instance as
		// these literals. Any other string leaves filename null, and nothing is imported.
		if (formatAction == "ImportFormFDF") {
			filename = com.solvalio.pdf.common.FileNameUtil.choosePath(parentFrame, null, false,
					com.solvalio.pdf.common.FileNameUtil.OPEN, new String[] { "fdf" }, "fdf");
		} else if (formatAction == "ImportFormXFDF") {
			filename = com.solvalio.pdf.common.FileNameUtil.choosePath(parentFrame, null, false,
					com.solvalio.pdf.common.FileNameUtil.OPEN, new String[] { "xfdf" }, "xfdf");
		} else if (formatAction == "ImportFormXDP") {
			filename = com.solvalio.pdf.common.FileNameUtil.choosePath(parentFrame, null, false,
					com.solvalio.pdf.common.FileNameUtil.OPEN, new String[] { "xdp" }, "xdp");
		}

		if (filename != null) {
			try {
				if (formatAction == "ImportFormFDF") {
					documentSource.getAcroForm().importFdf(filename);
				} else if (formatAction == "ImportFormXFDF") {
					documentSource.getAcroForm().importXfdf(filename);
				} else if (formatAction == "ImportFormXDP") {
					documentSource.getAcroForm().importXdp(filename);
				}
			} catch (PDFException e1) {
				// Errors are tagged with the source name, or with the command name when the
				// document has no PDF source.
				ErrorReporter.report(e1,
						documentSource.getPDFSource() != null ? documentSource.getPDFSource().getName()
								: "cmdImportForm");
				reportError(MessageLookup.get("ImportForm"), e1);
			} catch (IOException e1) {
				ErrorReporter.report(e1,
						documentSource.getPDFSource() != null ? documentSource.getPDFSource().getName()
								: "cmdImportForm");
				com.solvalio.pdf.common.Dialogs.showError(parentFrame, MessageLookup.get("ImportForm"),
						MessageLookup.get("Errorreadingfile"), e1);
			}
		}
	}

	/**
	 * Run OCR on the document
	 * 
	 * @throws PDFPermissionException
	 */
	private void runOcr() throws PDFPermissionException {
		if (getViewerSettings().isNativeUnix()) {
			com.solvalio.pdf.common.Dialogs.showMessage(parentFrame, MessageLookup.get("NativeUnixWarning"));
			return;
		}

		DocumentSource documentSource = (DocumentSource) getDocumentPane().getDocument();
		if (documentSource == null) {
			showNoDocument();
			return;
		}

		// Check permissions
		com.solvalio.pdf.common.PermissionChecker.checkModify(documentSource);
		com.solvalio.pdf.common.PermissionChecker.checkExtract(documentSource);

		OcrDialog ocrSettings = new OcrDialog(this);

		// Anything other than OK cancels without running OCR.
		if (ocrSettings.showDialog() != JOptionPane.OK_OPTION)
			return;

		// A failed initialization is reported, but it does not stop the OCR task below from
		// starting.
		if (!OCRBridge.isInitialized()) {
			try {
				OCRBridge.initialize(null, OCRBridge.getDefaultPath());
			} catch (Exception e) {
				e.printStackTrace();
				reportError("Unable to initialize OCRBridge", e);
			}
		}

		PageRangeSelector pageSelector = ocrSettings.getPageRange();
		int outputType = ocrSettings.getOutputType();
		String languageCode = LanguageCodes.resolve(ocrSettings.getLanguage(),
				getDocumentView().getSettings().getDefaultLanguage());

		OcrTask ocrTask = new OcrTask(documentSource, parentFrame, pageSelector.getPages(documentSource),
				languageCode, documentSource.getPDFSource().getName(), outputType);
		ocrTask.setOption(ocrSettings.getOption());
		ocrTask.start();
	}

	/**
	 * Extract text from the document and save results to a txt file
	 * 
	 * @throws PDFPermissionException
	 */
	private void exportText() throws PDFPermissionException {
		DocumentSource documentSource = (DocumentSource) getDocumentPane().getDocument();
		if (documentSource == null) {
			showNoDocument();
			return;
		}

		// Check that we have the permissions
		com.solvalio.pdf.common.PermissionChecker.checkExtract(documentSource);

		// Get the selected file
		String baseFilename = "out_text";
		// Documents not backed by a file fall back to the "out_text" base name.
		if (documentSource.getFile() != null) {
			baseFilename = com.solvalio.pdf.common.FileNameUtil.getBaseName(documentSource.getFile(), true);
		}

		String filepath = com.solvalio.pdf.common.FileNameUtil.choosePath(parentFrame, baseFilename + ".txt", true,
				com.solvalio.pdf.common.FileNameUtil.SAVE, new String[] { "txt" }, "txt");

		extractTextToFile(filepath, documentSource);
	}

	private void extractTextToFile(final String outputPath, final DocumentSource documentSource) throws PDFPermissionException {
		@SuppressWarnings("serial")
		Thread t = new Thread() {
			@Override
			public void run() {
				// A cancelled save dialog passes a null path. The thread still starts but does
				// nothing.
				if (outputPath != null) {
					ProgressDialog progDlg = ProgressDialog.create(parentFrame,
							MessageLookup.get("ExtractText"), true);

					progDlg.setVisible(true);

					BufferedWriter bw = null;
					try {
						OutputStream output = new FileOutputStream(outputPath);
						// Byte order mark for UTF-16LE
						output.write(0xFF);
						output.write(0xFE);

						OutputStreamWriter osw = new OutputStreamWriter(output,
								"UTF-16LE");
						bw = new BufferedWriter(osw);
						// Extract the text and write out to file

						for (int pageIndex = 0; pageIndex < documentSource.getPageCount() && progDlg.isActive(); pageIndex++) {
							// Integer percentage of pages done. For example, page 3 of 8 gives 300
							// / 8 = 37.
							progDlg.setProgress(((pageIndex + 1) * 100) / documentSource.getPageCount(),
									new StringBuilder(com.solvalio.pdf.common.labels.LabelResources.getString("Page")).append(" ")
											.append(pageIndex + 1).append(" ")
											.append(com.solvalio.pdf.common.labels.LabelResources.getString("of")).append(" ")
											.append(documentSource.getPageCount()).toString());

							String pageText = documentSource.getText(pageIndex);

							// A page with no text writes nothing, not even a line break, so empty
							// pages add no blank lines.
							if (pageText.length() > 0) {
								bw.write(pageText);

								// Line breaks go only between pages, never after the last page.
								if (pageIndex != documentSource.getPageCount() - 1) {
									bw.newLine();
								}
							}
						}
					} catch (final Throwable e) {
						DebugLog.log(e);

						// This runs on a background thread, so the error dialog is queued onto the
						// Swing event thread.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								reportError(MessageLookup.get("ExtractText"), e);
							}
						});
					} finally {
						if (bw != null) {
							try {
								bw.close();
							} catch (IOException e1) {
								// Shouldn't happen
							}
						}
						// The progress dialog is disposed in every case: completion, cancel or
						// error.
						progDlg.dispose();
					}
				}
			}
		};

		t.start();
	}

	/**
	 * Export form data
	 */
	private void exportForm(String formatAction) {
		DocumentSource documentSource = (DocumentSource) getDocumentPane().getDocument();
		if (documentSource == null) {
			showNoDocument();
			return;
		}

		if (documentSource.getAcroForm() == null) {
			com.solvalio.pdf.common.Dialogs.showMessage(parentFrame, MessageLookup.get("Thereisnoforminpdf"));
			return;
		}

		String baseFilename = "out_form";
		if (documentSource.getFile() != null) {
			baseFilename = new StringBuilder(com.solvalio.pdf.common.FileNameUtil.getBaseName(documentSource.getFile(),
					true)).append("_form").toString();
		}

		String filepath = null;
		if (formatAction == "ExportFormFDF") {
			filepath = com.solvalio.pdf.common.FileNameUtil.choosePath(parentFrame, baseFilename + ".fdf", true,
					com.solvalio.pdf.common.FileNameUtil.SAVE, new String[] { "fdf" }, "fdf");
		} else if (formatAction == "ExportFormXFDF") {
			filepath = com.solvalio.pdf.common.FileNameUtil.choosePath(parentFrame, baseFilename + ".xfdf", true,
					com.solvalio.pdf.common.FileNameUtil.SAVE, new String[] { "xfdf" }, "xfdf");
		} else if (formatAction == "ExportFormXDP") {
			filepath = com.solvalio.pdf.common.FileNameUtil.choosePath(parentFrame, baseFilename + ".xdp", true,
					com.solvalio.pdf.common.FileNameUtil.SAVE, new String[] { "xdp" }, "xdp");
		} else if (formatAction == "ExportFormXML") {
			filepath = com.solvalio.pdf.common.FileNameUtil.choosePath(parentFrame, baseFilename + ".xml", true,
					com.solvalio.pdf.common.FileNameUtil.SAVE, new String[] { "xml" }, "xml");
		} else if (formatAction == "ExportFormCSV") {
			filepath = com.solvalio.pdf.common.FileNameUtil.choosePath(parentFrame, baseFilename + ".csv", true,
					com.solvalio.pdf.common.FileNameUtil.SAVE, new String[] { "csv" }, "csv");
		} else if (formatAction == "ExportFormText") {
			filepath = com.solvalio.pdf.common.FileNameUtil.choosePath(parentFrame, baseFilename + ".txt", true,
					com.solvalio.pdf.common.FileNameUtil.SAVE, new String[] { "txt" }, "txt");
		}

		if (filepath != null) {
			// The document pane's cursor is saved so it can be restored afterwards. The frame's
			// cursor is instead reset to the default.
			Cursor c = getDocumentPane().getRootPane().getContentPane().getCursor();

			parentFrame.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			getDocumentPane().getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			try {
				if (formatAction == "ExportFormFDF") {
					documentSource.getAcroForm().exportFdf(filepath, true);
				} else if (formatAction == "ExportFormXFDF") {
					documentSource.getAcroForm().exportXfdf(filepath, true);
				} else if (formatAction == "ExportFormXDP") {
					// XDP export needs an XFA form. Without one, the exception goes to the same
					// error report as any failed export.
					if (!documentSource.getAcroForm().hasXfa()) {
						throw new PDFException("No XFA form present.");
					}

					documentSource.getAcroForm().exportXdp(filepath, true);
				} else if (formatAction == "ExportFormXML") {
					documentSource.getAcroForm().exportXml(filepath, false, true);
				} else if (formatAction == "ExportFormCSV") {
					documentSource.getAcroForm().exportCsv(filepath, true);
				} else if (formatAction == "ExportFormText") {
					documentSource.getAcroForm().exportText(filepath, true);
				}
			} catch (Exception e2) {

				ErrorReporter.report(e2,
						documentSource.getPDFSource() != null ? documentSource.getPDFSource().getName()
								: "cmdExportForm");
				reportError(MessageLookup.get("ExportForm"), e2);
			}

			// The cursors are reset after the catch, so an Exception from any export still
			// restores them.
			parentFrame.getRootPane().getContentPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			getDocumentPane().getRootPane().getContentPane().setCursor(c);
		}
	}

	/**
	 * Import annotations from FDF, XFDF, or PDF
	 */
	private void importAnnotations(String formatAction) {
		DocumentPane documentView = getDocumentPane();
		DocumentSource documentSource = (DocumentSource) documentView.getDocument();
		if (documentSource == null) {
			showNoDocument();
			return;
		}

		String filename = null;
		if (formatAction == "ImportAnnotsFDF") {
			filename = com.solvalio.pdf.common.FileNameUtil.choosePath(parentFrame, null, false,
					com.solvalio.pdf.common.FileNameUtil.OPEN, new String[] { "fdf" }, "fdf");
		} else if (formatAction == "ImportAnnotsXFDF") {
			filename = com.solvalio.pdf.common.FileNameUtil.choosePath(parentFrame, null, false,
					com.solvalio.pdf.common.FileNameUtil.OPEN, new String[] { "xfdf" }, "xfdf");
		} else if (formatAction == "ImportAnnotsPDF") {
			filename = com.solvalio.pdf.common.FileNameUtil.choosePath(parentFrame, null, false,
					com.solvalio.pdf.common.FileNameUtil.OPEN, new String[] { "pdf" }, "pdf");
		}

		if (filename != null) {
			try {
				Vector<?> importedAnnots = null;
				if (formatAction == "ImportAnnotsFDF") {
					importedAnnots = (Vector<?>) documentSource.importAnnotsFdf(filename);
				} else if (formatAction == "ImportAnnotsXFDF") {
					importedAnnots = (Vector<?>) documentSource.importAnnotsXfdf(filename);
				} else if (formatAction == "ImportAnnotsPDF") {
					importedAnnots = (Vector<?>) documentSource.importAnnotsFromDocument(DocumentView.loadDocument(filename,
							getDocumentPane().getLoadContext()));
				}

				// A null or empty import adds no edit to the undo manager.
				if (importedAnnots != null && importedAnnots.size() > 0) {
					Vector<Object> annots = new Vector<Object>();
					// The import result is a flat list read in triples: the annotation, then its
					// page number, then a flag. A list whose size is not a multiple of three
					// throws on the x + 1 or x + 2 read, and the Throwable catch below reports it.
					for (int x = 0; x < importedAnnots.size(); x += 3) {
						Vector<Object> addAnnot = new Vector<Object>();
						addAnnot.add(importedAnnots.get(x));
						int pageNum = TextUtil.toInt(importedAnnots
								.get(x + 1));
						// The flag is compared by identity with Boolean.TRUE. That instance
						// selects ImportedAnnotationEdit; any other value, null included, selects
						// AddAnnotationEdit.
						if (importedAnnots.get(x + 2) == Boolean.TRUE) {
							ImportedAnnotationEdit a = new ImportedAnnotationEdit(addAnnot, documentView,
									pageNum);
							annots.add(a);
						} else {
							AddAnnotationEdit a = new AddAnnotationEdit(addAnnot, documentView, pageNum,
									false, false);
							annots.add(a);
						}
					}

					// All imported annotations go into one compound edit, so a single undo removes
					// the whole import.
					CompoundEdit commentList = new CompoundEdit(annots);
					commentList.setName(com.solvalio.pdf.common.labels.LabelResources.getString("ImportComments"));

					((DocumentUndoManager) documentView.getUndoManager()).addEdit(commentList);
				}
			} catch (Throwable e1) {
				ErrorReporter.report(e1,
						documentSource.getPDFSource() != null ? documentSource.getPDFSource().getName()
								: "cmdImportAnnots");
				reportError(com.solvalio.pdf.common.labels.LabelResources.getString("ImportComments"), e1);
			}
		}
	}

	/**
	 * Create a new document
	 */
	private void createNewDocument() {
		NewDocumentHelper helper = new NewDocumentHelper();
		helper.show((DocumentSource) getDocumentPane().getDocument(), getMainFrame(), getDocumentView());
		// The helper's document is opened here only when the pane was empty.
		if (getDocumentPane().getDocument() == null && helper.getDocument() != null) {
			getDocumentView().openDocument(getDocumentPane(), helper.getDocument());
		}
	}

	private void exportJpeg() {
		if (getDocumentPane().getDocument() == null) {
			showNoDocument();
			return;
		}

		// If the user or the permissions decline the export, the action stops here.
		if (!com.solvalio.pdf.common.PermissionChecker.confirmExport(getDocumentPane().getDocument(), parentFrame))
			return;

		ImageExporter.export(getMainFrame(), getViewerSettings(), "JPEG", getDocumentView());
	}

	private void exportTiff() {
		if (getDocumentPane().getDocument() == null) {
			showNoDocument();
			return;
		}

		if (!com.solvalio.pdf.common.PermissionChecker.confirmExport(getDocumentPane().getDocument(), parentFrame))
			return;

		ImageExporter.export(getMainFrame(), getViewerSettings(), "TIFF", getDocumentView());
	}

	private void exportPng() {
		if (getDocumentPane().getDocument() == null) {
			showNoDocument();
			return;
		}

		if (!com.solvalio.pdf.common.PermissionChecker.confirmExport(getDocumentPane().getDocument(), parentFrame))
			return;

		ImageExporter.export(getMainFrame(), getViewerSettings(), "PNG", getDocumentView());
	}

	private void exportGif() {
		if (getDocumentPane().getDocument() == null) {
			showNoDocument();
			return;
		}

		if (!com.solvalio.pdf.common.PermissionChecker.confirmExport(getDocumentPane().getDocument(), parentFrame))
			return;

		ImageExporter.export(getMainFrame(), getViewerSettings(), "GIF", getDocumentView());
	}

	private void exportDocument() {
		if (getDocumentPane().getDocument() == null) {
			showNoDocument();
			return;
		}

		// Check that we have the permissions
		if (!com.solvalio.pdf.common.PermissionChecker.confirmExport(getDocumentPane().getDocument(), parentFrame))
			return;

		DocumentExporter exporter = new DocumentExporter();
		exporter.show(parentFrame, getDocumentView());
	}

	private void exportAllImages() {
		final DocumentSource documentSource = (DocumentSource) getDocumentPane().getDocument();
		if (documentSource == null) {
			showNoDocument();
			return;
		}

		// Check that we have the permissions
		if (!com.solvalio.pdf.common.PermissionChecker.confirmExport(documentSource, parentFrame))
			return;

		String baseFilename = com.solvalio.pdf.common.FileNameUtil.getBaseName(documentSource.getFile(),
				true);
		final String path = com.solvalio.pdf.common.FileNameUtil.choosePathWithFilter(parentFrame, baseFilename
				+ "_image.png", true, com.solvalio.pdf.common.FileNameUtil.SAVE,
				com.solvalio.pdf.common.FileFilters.imageFilters(false), com.solvalio.pdf.common.FileFilters.imageFilters(false)[1], null);

		if (path != null) {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					ProgressDialog progDlg = ProgressDialog.create(parentFrame,
							MessageLookup.get("ExportAllImages"), true);
					progDlg.setVisible(true);

					try {
						String basename = TextUtil.stripExtension(path);
						String ext = TextUtil.getExtension(path);
						// The screen resolution is used as the resolution stored in each written
						// image. JPEG and TIFF take it truncated to an int.
						float res = Toolkit.getDefaultToolkit()
								.getScreenResolution();

						List<?> imgs = documentSource.getImageResources().toList();

						// The loop also stops when the progress dialog is no longer active. Files
						// already written stay on disk.
						for (int imgIndex = 0; imgIndex < imgs.size() && progDlg.isActive(); imgIndex++) {
							BufferedImage bImg = ((ImageResource) imgs.get(imgIndex)).getImage();

							// Each image gets its own file, numbered from 1 and inserted before
							// the extension. For example, choosing "scan.png" writes "scan1.png",
							// "scan2.png", and so on.
							FileOutputStream output = new FileOutputStream(basename + (imgIndex + 1) + "."
									+ ext);
							try {
								// The writer is picked from the chosen extension, ignoring case.
								// Any extension other than png, tiff, tif or gif falls through to
								// JPEG at quality 1.0.
								if (TextUtil.equalsIgnoreCase("png", ext)) {
									PngWriter.write(output, bImg, res, res);
								} else if (TextUtil.equalsIgnoreCase("tiff", ext) || TextUtil.equalsIgnoreCase("tif", ext)) {
									TiffWriter.write(output, bImg, new TIFFOptions((int) res, "PackBits"));
								} else if (TextUtil.equalsIgnoreCase("gif", ext)) {
									GifWriter.write(output, bImg, res, res);
								} else {
									JpegWriter
											.write(output, bImg, (int) res, (int) res, 1.0f);
									output.flush();
								}
							} finally {
								output.close();
								// Progress is updated in the finally block, so it advances before
								// any write error leaves the loop. For example, image 1 of 3 gives
								// (int) 33.3 = 33.
								progDlg.setProgress((int) (((double) imgIndex + 1) / imgs.size() * 100), (imgIndex + 1) + " "
										+ com.solvalio.pdf.common.labels.LabelResources.getString("of") + " " + imgs.size());
							}
						}

					} catch (Throwable e) {
						DebugLog.log(e);
						reportError(e.getMessage(), e);
					} finally {
						progDlg.dispose();
					}
				}
			});
			t.start();
		}
	}

}
