/*
 * Runs PDF/A, PDF/UA and PDF/X preflight profiles against the viewer's open document and shows the
 * findings as a tree in a preflight dialog. showDialog opens a standalone flow; if it is given a
 * profile and no stored settings, the run starts at once. showModal instead edits a DisplayState
 * holding the profile and report options, and returns OK or CANCEL. runSelectedProfile works on a
 * worker thread and hands the tree, cursor and error updates to the event thread. Closing its
 * ProgressDialog counts as a stop request, and a conversion runs on a temporary copy whose result
 * is written to outputFile and reloaded in the viewer.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.ab.PreflightNotifier;
import com.solvalio.ab.b.DocumentPreflight;
import com.solvalio.ab.c.PdfUaVerificationProfile;
import com.solvalio.ab.c.PreflightConversionProfile;
import com.solvalio.preflight.profile.PreflightProfile;
import com.solvalio.ab.c.PreflightVerificationProfile;
import com.solvalio.ab.c.PdfAConversionProfile;
import com.solvalio.ab.c.PreflightProfileSupport;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.prefs.FontReplacementSettings;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JSeparator;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * viewer, dialog, preflightJob, appliedFlags and lastProfileIndex are inherited, since this class
 * assigns them without declaring them.
 */
public class PreflightController extends PreflightActionHandler {

	/**
	 * Set on the OK button in showModal and matched in actionPerformed to write the dialog's
	 * choices back into settings.
	 */
	private static final String CMD_OK = "cmdOK"; //$NON-NLS-1$

	/**
	 * Profile that runSelectedProfile executes; it is re-read from the combo on each ChangeProfile
	 * event.
	 */
	private PreflightProfile selectedProfile;
	/**
	 * Turns a finished job into the result tree; one instance serves every run of this controller.
	 */
	private PreflightResultsTree reportBuilder;
	/**
	 * Destination of a conversion and, unless file access is restricted, the folder for its
	 * temporary copy; verification does not use it.
	 */
	private File outputFile;
	/**
	 * Null selects the standalone flow. Non-null enables option editing, gates whether the dialog
	 * is shown after a run, and makes runSelectedProfile wait for its final event-thread step.
	 */
	private DisplayState settings;
	/**
	 * Only assigned OK_RESULT, never reset, so once an OK or a settings-flow verify sets it, later
	 * calls on this instance also see OK.
	 */
	private int result = BaseDialog.CANCEL_RESULT;

	/**
	 * Preflight settings dialog.
	 */
	public PreflightController(DocumentActions viewer) {
		// Null settings send showDialog down the standalone path.
		this(viewer, null);
	}

	public PreflightController(DocumentActions viewer, DisplayState settings) {
		this.viewer = viewer;
		this.settings = settings;
		reportBuilder = new PreflightResultsTree();
	}

	/**
	 * profile may be null, leaving the choice to the user; outputFile is needed only if the chosen
	 * profile is a conversion.
	 */
	public void showDialog(PreflightProfile profile, File outputFile) {
		dialog = new PreflightDialog(viewer.getAppSettings());
		dialog.getConversionCombo().setRenderer(createCellRenderer());

		dialog.pack();
		dialog.setTitle(dialog.getTitle() + (profile != null ? " - " + profile.getName() : "")); //$NON-NLS-1$ //$NON-NLS-2$

		dialog.setLocationRelativeTo(viewer.getAppSettings());
		if (profile != null){
			for (int i = 0; i < dialog.getConversionCombo().getItemCount(); i++) {
				// Matched by exact runtime class or, for the engine's profiles the conformance
				// commands pass, by name, because the combo holds its own instances; the combo's
				// profile is the one run, and the first match wins.
				if (dialog.getConversionCombo().getItemAt(i).getClass() == profile.getClass() || (dialog.getConversionCombo().getItemAt(i) instanceof PreflightProfile && profile.getName().equals(((PreflightProfile) dialog.getConversionCombo().getItemAt(i)).getName()))) {
					dialog.getConversionCombo().setSelectedIndex(i);
					profile = (PreflightProfile) dialog.getConversionCombo().getItemAt(i);
					break;
				}
			}
		}

		// Reflects only the selection made above; later selection changes go through
		// actionPerformed.
		dialog.getConvertButton().setEnabled(PreflightProfileSupport.isConvertible((PreflightProfile) dialog.getConversionCombo().getSelectedItem()));
		connectActions();

		// Assigned once the dialog's actions are connected.
		this.selectedProfile = profile;
		this.outputFile = outputFile;

		// With settings, the combo gets fresh instances from createProfileList, so the saved
		// profile is matched by class only. This branch neither starts a run nor shows the dialog.
		if (settings != null) {
			dialog.getConversionCombo().setModel(new DefaultComboBoxModel<Object>(createProfileList()));
			dialog.getConversionCombo().setRenderer(createProfileRenderer());

			if (settings.getProfile() != null) {
				for (int i = 0; i < dialog.getConversionCombo().getItemCount(); i++) {
					if (dialog.getConversionCombo().getItemAt(i).getClass() == settings.getProfile().getClass()) {
						dialog.getConversionCombo().setSelectedIndex(i);
						break;
					}
				}
				// selectedProfile becomes the settings' own instance, not the combo's copy of that
				// class.
				selectedProfile = settings.getProfile();
			}

			dialog.getAnnotationsCheck().setSelected(settings.isAddAnnotations());
			dialog.getAppendReportCheck().setSelected(settings.isAppendReport());
			dialog.getAppendRadio().setSelected(settings.isAppendAtEnd());
			dialog.getPrependRadio().setSelected(!settings.isAppendAtEnd());
		}

		if (settings == null) {
			// A given profile runs straight away; the dialog is made visible afterwards by
			// finishPreflight unless the user cancelled the progress dialog.
			if (this.selectedProfile != null) {
				verifyInBackground();
			} else {
				// Placeholder tree asking for a profile; the result-related controls below stay
				// disabled until a Verify command re-enables them.
				DefaultMutableTreeNode root = new DefaultMutableTreeNode("root"); //$NON-NLS-1$
				root.add(new DefaultMutableTreeNode(LabelBundle.lookup.getString("SelectPreflightProfile"))); //$NON-NLS-1$
				dialog.getTree().setModel(new DefaultTreeModel(root));

				// Falls back to whatever the combo shows first, so a Verify click has a profile to
				// run.
				selectedProfile = (PreflightProfile) dialog.getConversionCombo().getSelectedItem();
				dialog.getExportButton().setEnabled(false);
				dialog.getPrintButton().setEnabled(false);
				dialog.getAnnotationsCheck().setEnabled(false);
				dialog.getAppendReportCheck().setEnabled(false);

				dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				dialog.invalidate();
				dialog.repaint();
				dialog.setVisible(true);
			}
		}
	}

	/**
	 * Dialog to perform and edit the results of applying preflight profiles to the PDF in the viewer.
	 *
	 * @param parent Parent window.
	 * @param settings Profile to use, and whether to apply results to PDF.
	 */
	public int showModal(Window parent, DisplayState settings) {
		// The dialog is modal, so the setVisible call at the end blocks until OK, Close or dispose
		// ends it.
		dialog = new PreflightDialog(parent, true);
		this.settings = settings;
		// settings must be non-null here, since it is dereferenced before any check.
		dialog.setTitle(dialog.getTitle() + ( (this.settings.getProfile() != null) ? (" - " + this.settings.getProfile().getName()) : "")); //$NON-NLS-1$ //$NON-NLS-2$
		dialog.getConversionCombo().setModel(new DefaultComboBoxModel<Object>(createProfileList()));
		dialog.getConversionCombo().setRenderer(createProfileRenderer());

		if (this.settings.getProfile() != null) {
			// If no entry has the saved profile's class, the combo keeps its default selection.
			for (int i = 0; i < dialog.getConversionCombo().getItemCount(); i++) {
				if (dialog.getConversionCombo().getItemAt(i).getClass() == this.settings.getProfile().getClass()) {
					dialog.getConversionCombo().setSelectedIndex(i);
					break;
				}
			}
		}

		dialog.getAnnotationsCheck().setSelected(this.settings.isAddAnnotations());
		dialog.getAppendReportCheck().setSelected(this.settings.isAppendReport());
		dialog.getAppendRadio().setSelected(this.settings.isAppendAtEnd());
		dialog.getPrependRadio().setSelected(!this.settings.isAppendAtEnd());

		// In this mode the dialog only edits options, so the content panel, apply, verify and
		// convert controls are hidden and OK stores the choices.
		dialog.getContentPanel().setVisible(false);
		dialog.getApplyButton().setVisible(false);
		dialog.pack();

		dialog.setLocationRelativeTo(parent);

		// Empty tree and cleared job, so no result from an earlier run is shown or applied.
		dialog.getTree().setModel(new DefaultTreeModel(new DefaultMutableTreeNode("root"))); //$NON-NLS-1$
		preflightJob = null;

		dialog.getVerifyButton().setVisible(false);
		dialog.getConvertButton().setVisible(false);

		dialog.getOkButton().setActionCommand(CMD_OK);
		dialog.getOkButton().addActionListener(this);

		dialog.getCloseButton().setActionCommand("Close"); //$NON-NLS-1$
		dialog.getCloseButton().addActionListener(this);

		dialog.getAnnotationsCheck().setActionCommand("CheckApply"); //$NON-NLS-1$
		dialog.getAnnotationsCheck().addActionListener(this);

		dialog.getAppendReportCheck().setActionCommand("CheckApply"); //$NON-NLS-1$
		dialog.getAppendReportCheck().addActionListener(this);

		dialog.getConversionCombo().setActionCommand("ChangeProfile"); //$NON-NLS-1$
		dialog.getConversionCombo().addActionListener(this);

		// Enter activates OK.
		dialog.getRootPane().setDefaultButton(dialog.getOkButton());

		selectedProfile = (PreflightProfile) dialog.getConversionCombo().getSelectedItem();
		// Synthetic ChangeProfile event so the option controls' enabled states and the title match
		// the initial selection before the dialog appears.
		actionPerformed(new ActionEvent(dialog.getConversionCombo(), 0, "ChangeProfile")); //$NON-NLS-1$

		dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		dialog.setVisible(true);

		// Stays CANCEL_RESULT unless OK or a completed verify set it to OK_RESULT.
		return result;
	}

	private ListCellRenderer<? super Object> createProfileRenderer() {
		return new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				// Separator entries are drawn as the separator itself rather than as a text label.
				if (value instanceof JSeparator) { return (JSeparator) value; }

				if (isSelected) {
					// Records the highlighted row in the inherited lastProfileIndex.
					lastProfileIndex = index;
				}

				return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			}
		};
	}

	/**
	 * Builds 23 entries: eight PDF/A and PDF/UA verification profiles, a separator, eight PDF/X
	 * verification profiles, a separator, then five PDF/A conversion profiles. Each call creates
	 * new instances, and each class appears once, so matching by class finds at most one entry.
	 */
	public static Vector<Object> createProfileList() {
		Vector<Object> profiles = new Vector<Object>();

		profiles.add(new com.solvalio.ab.c.PdfA1aVerificationProfile());
		profiles.add(new com.solvalio.ab.c.PdfA2bVerificationProfile());
		profiles.add(new com.solvalio.ab.c.PdfA2uVerificationProfile());
		profiles.add(new com.solvalio.ab.c.PdfA3bVerificationProfile());
		profiles.add(new com.solvalio.ab.c.PdfA3uVerificationProfile());
		profiles.add(new com.solvalio.ab.c.PdfA3bZugferdVerificationProfile());
		profiles.add(new PdfUaVerificationProfile());
		profiles.add(new com.solvalio.ab.c.PdfA1bVerificationProfile());

		profiles.add(new JSeparator());
		profiles.add(new com.solvalio.ab.c.PdfX1a2001VerificationProfile());
		profiles.add(new com.solvalio.ab.c.PdfX1a2003VerificationProfile());
		profiles.add(new com.solvalio.ab.c.PdfX32002VerificationProfile());
		profiles.add(new com.solvalio.ab.c.PdfX32003VerificationProfile());
		profiles.add(new com.solvalio.ab.c.PdfX4VerificationProfile());
		profiles.add(new com.solvalio.ab.c.PdfX4pVerificationProfile());
		profiles.add(new com.solvalio.ab.c.PdfX5gVerificationProfile());
		profiles.add(new com.solvalio.ab.c.PdfX5pgVerificationProfile());

		profiles.add(new JSeparator());
		profiles.add(new com.solvalio.ab.c.PdfA1bConversionProfile());
		profiles.add(new com.solvalio.ab.c.PdfA2bConversionProfile());
		profiles.add(new com.solvalio.ab.c.PdfA2uConversionProfile());
		profiles.add(new com.solvalio.ab.c.PdfA3bConversionProfile());
		profiles.add(new com.solvalio.ab.c.PdfA3uConversionProfile());

		return profiles;

	}

	public void verifyInBackground() {
		// With no profile the call does nothing and the thread is not created.
		if (selectedProfile != null) {
			// runSelectedProfile must run off the event thread, because SwingUtilities.invokeAndWait
			// throws an Error when called from it.
			Thread preflightThread = new Thread() {
				@Override
				public void run() {
					runSelectedProfile();
				}
			};
			preflightThread.start();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == "ChangeProfile") { //$NON-NLS-1$
			// The base class handles the event first; the selection is read only afterwards.
			super.actionPerformed(e);

			selectedProfile = (PreflightProfile) dialog.getConversionCombo().getSelectedItem();
			if (settings != null) {
				// Annotations and reports come only from verification runs, so those options are
				// enabled only for verification profiles.
				boolean isValidator = selectedProfile instanceof PreflightVerificationProfile;

				dialog.getAnnotationsCheck().setEnabled(isValidator);
				dialog.getAppendReportCheck().setEnabled(isValidator);
				// The append and prepend choices only apply when a verification profile is selected and the
				// report is being appended.
				dialog.getAppendRadio().setEnabled(isValidator && dialog.getAppendReportCheck().isSelected());
				dialog.getPrependRadio().setEnabled(isValidator && dialog.getAppendReportCheck().isSelected());

				dialog.setTitle(LabelBundle.lookup.getString("Preflight") + " - " + selectedProfile.getName()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else if (e.getActionCommand() == "Verify") { //$NON-NLS-1$
			// Clears the inherited appliedFlags for the new run and re-enables the controls that
			// the standalone placeholder state disabled.
			appliedFlags = 0;
			dialog.getAnnotationsCheck().setEnabled(true);
			dialog.getAppendReportCheck().setEnabled(true);
			dialog.getExportButton().setEnabled(true);
			dialog.getPrintButton().setEnabled(true);

			dialog.setTitle(LabelBundle.lookup.getString("Preflight") + " - " + selectedProfile.getName()); //$NON-NLS-1$ //$NON-NLS-2$
			verifyInBackground();
		} else if (e.getActionCommand() == CMD_OK) {
			settings.setProfile(selectedProfile);
			settings.setAddAnnotations(dialog.getAnnotationsCheck().isSelected());
			settings.setAppendReport(dialog.getAppendReportCheck().isSelected());
			// Only the append radio is stored; prepend is its complement.
			settings.setAppendAtEnd(dialog.getAppendRadio().isSelected());
			result = BaseDialog.OK_RESULT;
			// Disposing ends the modal setVisible in showModal, which then returns OK_RESULT.
			dialog.dispose();
		} else {
			// Close, CheckApply and any other commands go to the base handler.
			super.actionPerformed(e);
		}

	}

	/**
	 * Applies the selected profile on the current document.
	 *
	 * @return true if the dialog result is OK, or false otherwise.
	 */
	public boolean runSelectedProfile() {
		try {
			// Shows a "Preflighting" placeholder and a wait cursor on the event thread before the
			// long work starts here.
			SwingUtilities.invokeAndWait(() -> {
				DefaultMutableTreeNode root = new DefaultMutableTreeNode("root"); //$NON-NLS-1$
				root.add(new DefaultMutableTreeNode(new StringBuilder().append("Preflighting: ") .append(selectedProfile.getName()) .append("...").toString())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				dialog.getTree().setModel(new DefaultTreeModel(root));

				if (Platform.getScaleFactor() != 1) {
					// A JTree row height of zero or less makes each row take its height from the
					// renderer, which scaled displays need.
					dialog.getTree().setRowHeight(0);
				}

				// Cleared so the report step and the settings flow cannot pick up a job from a
				// previous run.
				preflightJob = null;
				dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			});
		} catch (InvocationTargetException | InterruptedException e) {
			// A failed placeholder update is only printed; the run still proceeds.
			e.printStackTrace();
		}

		final ProgressDialog progress = ProgressDialog.create(viewer.getAppSettings(), dialog.getTitle());
		PreflightNotifier notifier = new PreflightNotifier() {
			@Override
			public void reportProgress(int pageNum, int percent, String message) {
				// The page number is not used; only the percentage and message reach the progress
				// dialog.
				progress.setProgress(percent, message);
			}

			@Override
			public boolean isStopRequested() {
				// Once the user closes or cancels the progress dialog, the engine is asked to
				// stop.
				return !progress.isRunning();
			}

			@Override
			public void setCancelationHandler(com.solvalio.ab.e.CancelationHandler cancelationHandler) {
				// do nothing
			}
		};
		progress.setVisible(true);

		PdfDocumentReader doc = viewer.getDocument().getDocument();
		try {
			// Worked out before the conversion writes anything. A missing outputFile gives true,
			// so a failed conversion deletes only a file this run created, and an existing file is
			// left in place.
			boolean outputFileIsNew = (outputFile != null) && !outputFile.exists();

			if (selectedProfile instanceof PreflightVerificationProfile) {
				// Usage counters distinguish group, single PDF/A-1b and other verification
				// profiles.
				if (selectedProfile instanceof com.solvalio.ab.c.GroupVerificationProfile) {
					UsageStats.groupVerifyCount++;
				} else if (selectedProfile instanceof com.solvalio.ab.c.PdfA1bVerificationProfile) {
					UsageStats.singleVerifyCount++;
				} else {
					UsageStats.verifyCount++;
				}

				preflightJob = DocumentPreflight.verify(doc, (PreflightVerificationProfile) selectedProfile, notifier);
				// Stores the profile name up to its first space, or the whole name if it has none.
				viewer.getSettingsStore().settings()
				.setPreflightLast(selectedProfile.getName().split(" ")[0]); //$NON-NLS-1$
				viewer.getSettingsStore().resetRibbonState();

				// In the settings flow, the results are applied at once and the dialog is locked
				// against another run. Setting OK_RESULT is what makes this method return true.
				if (settings != null) {
					SwingUtilities.invokeAndWait(() -> {
						dialog.getVerifyButton().setVisible(false);
						dialog.getConvertButton().setVisible(false);
						dialog.getConversionCombo().setEnabled(false);

						// Uses the stored settings, not the checkbox states, to decide whether to
						// apply annotations or the report.
						if (settings.isAddAnnotations() || settings.isAppendReport()) {
							applyChanges();
						}

						result = BaseDialog.OK_RESULT;
					});
				}
			} else if (selectedProfile instanceof PreflightConversionProfile) {
				FileOutputStream fos = null;
				File tempFile;
				// Under restricted file access the temporary copy goes to the working directory
				// instead of the output folder.
				if (Platform.isRestrictedFileAccess()) {
					tempFile = File.createTempFile("qpdf", //$NON-NLS-1$
							null, new File(System.getProperty("user.dir"))); //$NON-NLS-1$
				} else {
					// This path reads outputFile's parent folder, so a conversion profile needs a non-null
					// output file; any exception goes to the catch below and is shown in a dialog.
					tempFile = File.createTempFile("qpdf", //$NON-NLS-1$
							null, outputFile.getParentFile());
				}

				tempFile.deleteOnExit();

				// Either branch writes the whole current document to tempFile, whether or not it
				// has unsaved edits.
				if (doc.isModified()) {
					doc.saveToFile(tempFile.getAbsolutePath());
				} else {
					try {
						fos = new FileOutputStream(tempFile);
						doc.save(fos);
					} finally {
						if (fos != null) {
							fos.close();
						}
					}
				}

				// The conversion works on this separate reader, so the document open in the viewer
				// is not changed by it.
				PdfDocumentReader tempDoc = new PdfDocumentReader(tempFile.getAbsolutePath(), null);
				// Removed right after opening; deleteOnExit above also marks it for deletion at
				// JVM exit.
				tempFile.delete();

				if (selectedProfile instanceof com.solvalio.ab.c.GroupConversionProfile) {
					UsageStats.groupConvertCount++;
				} else {
					UsageStats.convertCount++;
				}

				preflightJob = DocumentPreflight.convert(tempDoc, (PreflightConversionProfile) selectedProfile, notifier);
				// outputFile is written only when the conversion succeeds.
				if (preflightJob.isSuccess()) {
					tempDoc.saveToFile(outputFile.getAbsolutePath());
				}
			}

			// The report is built only when a job exists and progress.isRunning() is true.
			if ((preflightJob != null) && progress.isRunning()) {
				progress.getWindow().setVisible(false);

				// Labels the run with the application's window title and UI state, separated by a
				// space.
				preflightJob.getRunInfo().setVersion(buildDocumentLabel());
				// The tree is built on this worker thread; only installing it happens on the event
				// thread.
				final DefaultMutableTreeNode report = reportBuilder.createResultsNode(preflightJob, selectedProfile,
						selectedProfile instanceof PreflightConversionProfile);
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						dialog.getTree().setModel(new DefaultTreeModel(report));
						dialog.getTree().expandRow(0);
						if (selectedProfile instanceof PreflightConversionProfile) {
							if (preflightJob.isSuccess()) {
								try {
									// Clears the modified flag, then replaces the viewer's
									// document with the converted output file.
									viewer.getDocument().setModified(false);
									viewer.getDocument()
									.loadFile(outputFile.getAbsolutePath());
								} catch (PDFException e) {
									e.printStackTrace();
									MessageDialog.showErrorWithException(dialog, "Preflight Profile", e.getMessage(), e); //$NON-NLS-1$
								}
							} else {
								if (outputFileIsNew) {
									outputFile.delete();
								}
							}
						}
					}
				});
			}
		} catch (final Throwable t) {
			// Logs any failure, including errors, with the source document's name when one is
			// known.
			AppLog.logError(t, (doc != null && doc.getPDFSource() != null) ? doc.getPDFSource().getName() : null);
			t.printStackTrace();

			try {
				// Waits until the error dialog has been handled before the finally block runs.
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						MessageDialog.showErrorWithException(dialog, "Preflight Profile", t.getMessage(), t); //$NON-NLS-1$
					}
				});
			} catch (Exception e2) { // swallow exceptions
				e2.printStackTrace();
			}
		} finally {
			// The standalone flow queues the final step and returns. The settings flow waits, so
			// the cursor, visibility and result are settled when the caller gets the return value.
			if (settings == null) {
				SwingUtilities.invokeLater(() -> finishPreflight(progress));
			} else {
				try {
					SwingUtilities.invokeAndWait(() -> finishPreflight(progress));
				} catch (InvocationTargetException | InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		// True only if result was set to OK_RESULT, either by this run in the settings flow or by
		// an earlier OK.
		if (result == BaseDialog.OK_RESULT) {
			return true;
		}

		return false;
	}

	private String buildDocumentLabel() {
		StudioApp app = viewer.getSettingsStore();
		return new StringBuilder().append(app.getWindowTitle()).append(" ").append(app.getUiState().toString()).toString(); //$NON-NLS-1$
	}

	/**
	 * Copies the PDF/A options for unsupported annotations, transparency and embedded files from
	 * settings into the conversion profile.
	 */
	public static void copyProfileSettings(PdfAConversionProfile profile, AppSettings settings) {
		profile.setUnsupportedAnnots(settings.getPdfaUnsupportedAnnots());
		profile.setTransparency(settings.getPdfaTransparency());
		profile.setEmbeddedFiles(settings.getPdfaEmbeddedFiles());

		FontReplacementSettings fontOptions = settings.getFontSettings();
		// Font replacements are added only when enabled, in the order the settings list them.
		if (fontOptions.isEnabled()) {
			Iterator<FontReplacementSettings.FontMapping> pitr = fontOptions.getReplacements().iterator();
			while (pitr.hasNext()) {
				FontReplacementSettings.FontMapping font = pitr.next();
				profile.addFontReplacement(font.fontName, font.replacement, font.always);
			}
		}
	}

	public void setSettings(DisplayState settings) {
		this.settings = settings;
	}

	/**
	 * Runs on the event thread after every run, whether it succeeded, failed or was cancelled.
	 */
	private void finishPreflight(ProgressDialog progress) {
		dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		// Read before dispose; it is true unless the user stopped the run through the progress
		// dialog.
		boolean showDialog = progress.isRunning();
		progress.dispose();
		dialog.invalidate();
		dialog.repaint();

		// The standalone dialog is shown or hidden by that outcome. In the settings flow it is
		// shown only if the user is to be prompted and did not cancel; otherwise it is left as it
		// is.
		if (settings == null) {
			dialog.setVisible(showDialog);
		} else if (settings.isPromptUser() && showDialog) {
			dialog.setVisible(true);
		}
	}
}
