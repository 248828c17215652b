/*
 * Runs a PDF/A or PDF/X conversion of a document and reports any problems left afterwards.
 * openForDocument and openForStructure copy application settings into the profile's options, build
 * a PreflightDialog with the matching profile preselected, and register a listener before showing
 * the progress dialog. When that dialog is shown, a background thread runs runConversion. As the
 * converter's ConversionListener, this object forwards progress to the progress dialog, and it
 * treats a dialog that is no longer running as cancelled. After conversion, one of three things
 * happens: problems fill a results tree in the preflight dialog, a clean result closes it with a
 * success message, or an exception shows an error. The fields set by the open methods are read
 * later from the worker thread.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.prefs.FontSettings;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.preflight.ConversionListener;
import com.solvalio.preflight.engine.Converter;
import com.solvalio.preflight.profiles.PdfaOptions;
import com.solvalio.preflight.profiles.PdfaProfile;
import com.solvalio.preflight.profiles.PdfaProfileBase;
import com.solvalio.preflight.profiles.PdfxOptions;
import com.solvalio.preflight.profiles.PdfxProfile;
import com.solvalio.preflight.profiles.PreflightProfile;
import com.solvalio.preflight.profiles.Profile;
import com.solvalio.preflight.profiles.ProfileUtil;
import com.solvalio.preflight.results.Report;
import com.solvalio.reports.model.PreflightResults;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class PdfAConversionDialog extends PreflightActionHandler implements ConversionListener {
	private Profile source;
	private ProgressDialog dialog2;
	private PdfDocumentReader target;
	private ComponentAdapter shownListener = new ComponentAdapter() {
		public void componentShown(ComponentEvent event) {
			onComponentShown(event);
		}
	};

	public PdfAConversionDialog(DocumentActions viewer) {
		super();
		this.viewer = viewer;

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The Verify command closes this dialog and starts a preflight check with the profile
		// currently selected in the combo. Every other command goes to the base handler.
		if (e.getActionCommand() == "Verify") {
			dialog.dispose();
			PreflightController pc = new PreflightController(viewer);
			pc.showDialog((PreflightProfile) dialog.getConversionCombo().getSelectedItem(), null);
		} else {
			super.actionPerformed(e);
		}
	}

	public void openForDocument(PdfaProfile source, ProgressDialog dialog2, PdfDocumentReader target) {
		this.target = target;
		this.dialog2 = dialog2;
		this.source = source;

		// copyOptions writes the current settings into the profile's own PdfaOptions object, so
		// the conversion below uses them.
		copyOptions(((PdfaProfileBase) this.source).getPdfaOptions(), viewer.getDocumentOptions());

		this.dialog2.addComponentListener(shownListener);

		dialog = new PreflightDialog(viewer.getAppSettings());
		dialog.getConversionCombo().setRenderer(createCellRenderer());
		dialog.pack();

		// Selects the first combo entry whose class shares a superclass with the source profile's
		// class. If none matches, the combo keeps its default selection.
		for (int i = 0; i < dialog.getConversionCombo().getItemCount(); i++) {
			if (dialog.getConversionCombo().getItemAt(i).getClass().getSuperclass() == source.getClass()
					.getSuperclass()) {
				dialog.getConversionCombo().setSelectedIndex(i);
				break;
			}
		}
		// Convert is enabled only when ProfileUtil reports that this profile can be converted.
		dialog.getConvertButton().setEnabled(ProfileUtil.canConvert((PreflightProfile) source));

		connectActions();

		this.dialog2.setVisible(true);

		// The listener is removed after setVisible returns, so it serves only this opening.
		this.dialog2.removeComponentListener(shownListener);
	}

	/**
	 * Same sequence as openForDocument, but it copies PDF/X settings through copyConfig and does
	 * not pack the dialog.
	 */
	public void openForStructure(PdfxProfile structure, ProgressDialog dialog2, PdfDocumentReader target) {
		this.target = target;
		this.dialog2 = dialog2;

		source = structure;

		copyConfig((PdfxOptions) ((PdfxProfile) source).getOptions(), viewer.getDocumentOptions());
		this.dialog2.addComponentListener(shownListener);

		dialog = new PreflightDialog(viewer.getAppSettings());
		dialog.getConversionCombo().setRenderer(createCellRenderer());

		for (int i = 0; i < dialog.getConversionCombo().getItemCount(); i++) {
			if (dialog.getConversionCombo().getItemAt(i).getClass().getSuperclass() == structure.getClass()
					.getSuperclass()) {
				dialog.getConversionCombo().setSelectedIndex(i);
				break;
			}
		}
		dialog.getConvertButton().setEnabled(ProfileUtil.canConvert((PreflightProfile) structure));

		connectActions();

		this.dialog2.setVisible(true);

		this.dialog2.removeComponentListener(shownListener);
	}

	// the conversion starts in the background once the progress dialog is shown
	protected void onComponentShown(ComponentEvent event) {
		// Shows the wait cursor for the duration of the conversion; the finally block in
		// runConversion resets it.
		dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// The conversion runs on a new thread rather than the event thread. Its Swing updates are
		// queued back onto the event thread inside runConversion.
		new Thread() {

			@Override
			public void run() {
				runConversion();
			}
		}.start();
	}

	/**
	 * Copies the annotation, transparency and embedded-file choices, then adds one font per
	 * font-settings entry. No fonts are added when there are no entries.
	 */
	private static void copyOptions(PdfaOptions cp, AppSettings as) {
		cp.setUnsupportedAnnots(as.getPdfaUnsupportedAnnots());
		cp.setPdfaTransparency(as.getPdfaTransparency());
		cp.setPdfaEmbeddedFiles(as.getPdfaEmbeddedFiles());

		FontSettings fs = as.getFontSettings();
		if (fs.hasEntries()) {
			for (FontSettings.FontEntry fe : fs.getEntries()) {
				cp.addPdfaFont(fe.name, fe.style, fe.size);

			}
		}
	}

	/**
	 * PDF/X counterpart of copyOptions, which also copies the image compression setting.
	 */
	private static void copyConfig(PdfxOptions config, AppSettings asettings) {
		config.setInvalidAnnots(asettings.getPdfxInvalidAnnots());
		config.setPdfxTransparency(asettings.getPdfxTransparency());
		config.setImageCompression(asettings.getPdfxImageCompression());
		config.setPdfxEmbeddedFiles(asettings.getPdfxEmbeddedFiles());

		FontSettings fs = asettings.getFontSettings();
		if (fs.hasEntries()) {
			for (FontSettings.FontEntry fe : fs.getEntries()) {
				config.addPdfxFont(fe.name, fe.style, fe.size);
			}
		}
	}

	@Override
	public void progressUpdated(int workUnitID, int percent, String note) {
		dialog2.setProgress(percent, note);
	}

	@Override
	public boolean isCancelled() {
		// Cancellation is derived from the progress dialog: once it stops running, the converter
		// sees isCancelled as true.
		return !dialog2.isRunning();
	}

	@Override
	public void reportAdded(Report report) {

	}

	// converts the document and shows the remaining problems, if any
	private void runConversion() {
		try {
			if (source instanceof PdfaProfile) {
				// A PdfaProfile source counts as a PDF conversion. Any other source, such as a
				// PdfxProfile, counts as a structure conversion.
				UsageStats.pdfConversions++;
			} else {
				UsageStats.structureConversions++;
			}

			preflightJob = Converter.convert(target, source, this);

			boolean isProblem = false;

			// Stops at the first report that is unsuccessful or unresolved. For reports [ok,
			// unresolved], isProblem becomes true at i = 1. If the progress dialog stops running,
			// the loop ends early with isProblem false, and neither branch below runs.
			for (int i = 0; i < preflightJob.getReports().size() && dialog2.isRunning(); i++) {
				Report report = (Report) preflightJob.getReports().get(i);
				if (!report.isSuccessful() || !report.isResolved()) {
					isProblem = true;
					break;
				}
			}

			if (isProblem && dialog2.isRunning()) {
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						((PreflightResults) preflightJob).setDocument((PdfDocumentReader) viewer.getDocument().getReader());

						DefaultMutableTreeNode root = new PreflightResultsTree().createResultsNode(preflightJob,
								(PreflightProfile) source, true);
						dialog.getTree().setModel(new DefaultTreeModel(root));
						if (Platform.getScaleFactor() != 1.0) {
							// A JTree row height of 0 makes each row take its renderer's preferred
							// height, which follows the scaled font.
							dialog.getTree().setRowHeight(0);
						}
						dialog.getTree().expandRow(0);
						dialog.setTitle("PDF/A Conversion Problems");
						dialog.pack();
						dialog.setLocationRelativeTo(viewer.getAppSettings());
						// Visibility is queued behind this runnable, so the cursor reset and
						// dialog2.finish run before the dialog appears.
						SwingUtilities.invokeLater(new Runnable() {

							@Override
							public void run() {
								dialog.setVisible(true);
							}
						});

						dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

						dialog2.finish();
					}
				});

			} else if (!isProblem && dialog2.isRunning()) {
				// invokeAndWait keeps the worker thread blocked until the preflight dialog is
				// disposed and the success message call returns.
				SwingUtilities.invokeAndWait(new Runnable() {

					@Override
					public void run() {
						dialog.dispose();
						dialog2.setVisible(false);
						MessageDialog.showMessage(viewer.getAppSettings(), "Document converted successfully");
					}
				});
			}
		} catch (Exception e) {
			// On failure, the progress dialog is finished from the worker thread, and the error
			// message is queued to the event thread.
			dialog2.finish();

			e.printStackTrace();
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					dialog.dispose();
					MessageDialog.showErrorWithException(viewer.getAppSettings(), "Document could not be converted",
							e.getMessage(), e);
				}
			});
		} finally {
			// Runs after every outcome. Because invokeLater keeps queue order, hiding the progress
			// dialog and resetting the cursor happen after any runnable queued above.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					dialog2.setVisible(false);
					dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			});
		}
	}
}
