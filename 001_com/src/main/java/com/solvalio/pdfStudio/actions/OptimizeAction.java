/*
 * Writes an optimized copy of the open PDF and then opens that copy, as a batch step. The
 * OptimizeSettings live in the inherited settings field: showDialog edits them at design time,
 * while execute either prompts again or uses a copy. execute then runs in three phases. On the
 * event thread it checks the license, requires a save of modified or unsaved documents, refuses
 * signed documents unless signatures are cleared, and asks for the output file. PDFOptimizer then
 * writes the file with JavaScript disabled. Finally the result is opened and a results tree is
 * shown. One-element arrays carry values out of the runOnEdt lambdas.
 */
package com.solvalio.pdfStudio.actions;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.SignatureUtil;
import com.solvalio.logging.Logger;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.notes.NotesViewer;
import com.solvalio.icons.EditIcon;
import com.solvalio.pdfOptimizer.OptSettings;
import com.solvalio.pdfOptimizer.OptimizeResults;
import com.solvalio.pdfOptimizer.PDFOptimizer;
import com.solvalio.pdf.IJavaScriptEnabler;
import com.solvalio.pdf.JavaScriptEnabler;
import com.solvalio.pdf.JavaScriptSettings;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ComponentUtils;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.document.DocumentPreparer;
import com.solvalio.pdf.dialogs.ErrorInfo;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.FileNameUtils;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdf.util.PathUtils;
import com.solvalio.pdf.source.EmptySource;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.ProfileChoice;
import com.solvalio.pdfStudio.gui.StudioMenuBar;
import com.solvalio.pdfStudio.optimize.OptimizeDialog;
import com.solvalio.pdfStudio.optimize.OptimizeResultsDialog;
import com.solvalio.pdfStudio.optimize.OptimizeSettings;
import com.solvalio.pdfStudio.optimize.OptimizerProfiles;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.settings.ActionSettings;
import com.solvalio.mb.icons.BaseIcon;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class OptimizeAction extends ProfiledAction {
	private static final String label = Localizer.AnnotationStrings.getString("Optimize");
	private static final BaseIcon icon = new EditIcon(CursorIcons.scaleByDpi(16));

	public boolean hasDialog() {
		return true;
	}

	public String getActionType() {
		return "Optimize";
	}

	@Override
	public String getTitle() {
		return label;
	}

	@Override
	public BaseIcon getIcon() {
		return icon;
	}

	@Override
	public int showDialog(Window parent, ActionSequence controller) {
		// The dialog has no document controller and is put into design mode, because it only edits
		// the stored settings.
		OptimizeDialog optDlg = new OptimizeDialog(null, parent);
		optDlg.setDocumentMode(false);
		if (settings == null) {
			settings = createSettings();
		}
		int dlgResult = optDlg.showDialog((OptimizeSettings) settings, true);
		if (BaseDialog.RESULT_OK == dlgResult) {
			optDlg.setSettings((OptimizeSettings) settings);

			// If the result is an OptimizeSettings, its chosen profile is applied; if it is
			// DEFAULT_CHOICE, the default is applied; any other value leaves the settings as the
			// dialog left them.
			Object result = optDlg.getResult();
			if (result instanceof OptimizeSettings) {
				settings.applyChoice(((OptimizeSettings) result).getChoice());
			} else if (result == ProfileChoice.DEFAULT_CHOICE) {
				settings.applyChoice(ProfileChoice.DEFAULT_CHOICE);
			}
		}
		
		// The optimize button is added only when the parent window's owner is a StudioMenuBar.
		if (parent.getOwner() instanceof StudioMenuBar) {
			DocumentActions.addOptimizeButton(controller.getRibbon(), (StudioMenuBar)parent.getOwner());
		}

		return dlgResult;
	}

	@Override
	public OptimizeSettings createSettings() {
		// Starts from a copy of the default profile, so that edits never touch the loaded profile;
		// if loading returns null, fresh OptSettings are used instead.
		OptimizeSettings settings = OptimizerProfiles.loadProfile(OptimizerProfiles.DEFAULT_PROFILE);

		if (settings != null) {
			settings = new OptimizeSettings(settings.copy());
		} else {
			settings = new OptimizeSettings(null, false, new OptSettings());
		}
		return settings;
	}

	@Override
	public boolean execute(DocumentActions controller, NotesViewer viewer) {
		// Filled by the prompt below or by a copy of the cached settings; it stays null if the
		// prompt is cancelled, and execute then returns false.
		final OptimizeSettings[] mySettings = new OptimizeSettings[1];

		// The dialog is shown when the step asks for prompting or when nothing has been configured
		// yet.
		if (isPromptUser() || settings == null) {
			runOnEdt(() -> {
				OptimizeDialog optDlg = new OptimizeDialog(controller, null);
				optDlg.setDocumentMode(true);
				if (settings == null) {
					settings = createSettings();
				}
				// The dialog edits a copy: cancelling leaves the cached settings intact, and
				// accepted edits apply only to this run.
				OptimizeSettings dlgSettings = new OptimizeSettings(settings.copy());
				if (BaseDialog.RESULT_OK == optDlg.showDialog(dlgSettings, true)) {
					optDlg.setSettings(dlgSettings);
					mySettings[0] = dlgSettings;
				}
				
				DocumentActions.addOptimizeButton(controller.getSettingsStore(), controller.getAppSettings());
			
			});
		} else {
			// Without prompting, each run still gets its own copy, so the optimizer never shares
			// the cached object.
			mySettings[0] = new OptimizeSettings(settings.copy());
		}
		
		if (mySettings[0] == null) {
			return false;
		}

		final PdfDocumentReader docView = (PdfDocumentReader) viewer.getDocument();

		final File[] dest = new File[1];
		// Starts true; each early exit in the event-thread block sets it to false before
		// returning.
		final boolean[] ret = new boolean[] { true };

		runOnEdt(() -> {
			try {
				if (!((DocumentFrame) viewer).checkFeatureLicense()) {
					ret[0] = false;
					return;
				}

				// a modified document or one with a temporary source has to be saved first
				if (docView.isModified() || docView.getDataSource() instanceof EmptySource) {
					MessageDialog.showWarning(viewer, LabelBundle.PropertyStrings.getString("SaveBeforeOptimizing"));
					String sourceName = docView.getDataSource().getName();
					// Only answer 0 goes on to save; any other choice stops the step.
					if (MessageDialog.showConfirm(viewer, Localizer.AnnotationStrings.getString("Save") + " " + sourceName + "?", MessageDialog.YES_NO_CANCEL) != 0) {
						ret[0] = false;
						return;
					}

					// A failed save stops the step, because the optimizer reads the saved data
					// source.
					ret[0] = viewer.save();
					if (!ret[0]) {
						return;
					}
				}

				DocumentPreparer.prepare(docView);

				// A signed document can only be optimized when clear-signatures is on. The
				// exception is reported by the catch below.
				if (SignatureUtil.hasSignatures(docView) && !mySettings[0].getOptions().isClearSignatures()) {
					throw new PDFException(Localizer.AnnotationStrings.getString("OptimizerSignatureException"));
				}

				// The suggested name is the source name with "_opt" added through
				// PathUtils.addSuffix, limited to PDF filters.
				dest[0] = FileDialogUtils.chooseFile(controller.getAppSettings(), PathUtils.addSuffix(docView.getDataSource().getName(), "_opt"), true, FileDialogUtils.DEFAULT_FILTER,
						FileNameUtils.getPdfFilters(), FileNameUtils.getPdfFilters()[0], "pdf");

				// null means the file chooser was cancelled.
				if (dest[0] == null) {
					ret[0] = false;
					return;
				}
			} catch (PDFException ex) {
				ret[0] = false;
				viewer.showError(Localizer.AnnotationStrings.getString("Optimize"), ex);
				ex.printStackTrace();
				ErrorInfo errorDlg = ComponentUtils.getErrorInfo(controller.getAppSettings());
				if (errorDlg != null) {
					errorDlg.setError(ex);
				}
				return;
			}
		});

		// Stops before any optimizing if the license, save, signature or file-choice step failed
		// or was declined.
		if (!ret[0]) {
			return ret[0];
		}

		try {
			PDFOptimizer licenseManager = new PDFOptimizer(docView.getDataSource(), null);

			// The current JavaScript enabler is kept so it can be restored once optimize has
			// finished or thrown, because that call's Throwables are caught below.
			IJavaScriptEnabler prevJSEnabler = JavaScriptSettings.getJSEnabler();
			JavaScriptSettings.setJSEnabler(new JavaScriptEnabler(false));

			final ProgressDialog progressMonitor = ProgressDialog.create(controller.getAppSettings(), Localizer.AnnotationStrings.getString("Optimize"));
			progressMonitor.getWindow().setVisible(false);
			progressMonitor.setVisible(true);

			licenseManager.addPropertyChangeListener(
					new PropertyChangeListener() {
						int steps = 0;

						// Each event adds 5 percent, capped at 99: the first event shows 0, the
						// tenth 45, and from the twenty-first on it stays at 99.
						@Override
						public void propertyChange(PropertyChangeEvent evt) {
							// Each event's new value is a step name, shown as the text; the percent
							// counts the steps reported so far (about 20 with every option on).
							progressMonitor.setProgress(Math.min(99, steps++ * 5), evt.getNewValue().toString());
						}
					});

			OptimizeResults result = null;

			String errorMessage = null;
			try {
				// The log goes next to the output: "doc_opt.pdf" gives "doc_opt_log.txt".
				File logFile = mySettings[0].isGenerateResultsLog() ? new File(dest[0].getParentFile(), dest[0].getName().substring(0, dest[0].getName().lastIndexOf(".")) + "_log.txt") : null;
				result = licenseManager.optimize(mySettings[0].getOptions(), dest[0].getAbsolutePath(), logFile);
			} catch (Throwable t) {
				t.printStackTrace();
				String message = t.getMessage();
				if (t instanceof ArrayIndexOutOfBoundsException) {
					message = "ArrayIndexOutOfBoundsException";
				}
				errorMessage = LabelBundle.PropertyStrings.getString("ErrorOptimizingDocument") + ": " + message;

				ErrorInfo errorDlg = ComponentUtils.getErrorInfo(controller.getAppSettings());
				if (errorDlg != null) {
					errorDlg.setError(t);
				}
			} finally {
				// The progress dialog is disposed whether optimize succeeded or failed.
				progressMonitor.dispose();
			}

			JavaScriptSettings.setJSEnabler(prevJSEnabler);

			if (errorMessage != null) {
				final String myError = errorMessage;
				runOnEdt(() -> MessageDialog.showErrorWithReason(controller.getAppSettings(), Localizer.AnnotationStrings.getString("Optimize"), myError));
				// After an optimize error the message is queued and the step still returns true,
				// without opening the output or showing results.
				return true;
			}

			runOnEdt(() -> {
				// The modified flag is cleared before the viewer opens the output file; open
				// failures are shown and logged, not rethrown.
				viewer.setModified(false);
				try {
					viewer.openFile(dest[0].getAbsolutePath());
				} catch (Exception e) {
					MessageDialog.showErrorWithException(controller.getAppSettings(), Localizer.AnnotationStrings.getString("Optimize"), e.getMessage(), e);
					e.printStackTrace();
					ErrorInfo errorDlg = ComponentUtils.getErrorInfo(controller.getAppSettings());
					if (errorDlg != null) {
						errorDlg.setError(e);
					}
				}
			});

			// The results tree is built after the open has been queued, then shown in its own
			// event-thread call.
			DefaultMutableTreeNode root = OptimizeResultsDialog.createResultsTree(result, LabelBundle.PropertyStrings.getString("Results"));

			// now show the results
			runOnEdt(() -> OptimizeResultsDialog.showResults(controller.getAppSettings(), new DefaultTreeModel(root)));
		} catch (PDFException ex) {
			runOnEdt(() -> {
				viewer.showError(Localizer.AnnotationStrings.getString("Optimize"), ex);
				ex.printStackTrace();
				ErrorInfo errorDlg = ComponentUtils.getErrorInfo(controller.getAppSettings());
				if (errorDlg != null) {
					errorDlg.setError(ex);
				}
			});
		}
		return ret[0];
	}

	@Override
	public boolean isModifying() {
		return false;
	}

	public void loadFromDictionary(ActionSettings dict) {
		super.loadFromDictionary(dict);

		// Only the first child dictionary is read; with no children the existing settings stay.
		if (dict.getChildren().size() > 0) {
			ActionSettings sett = dict.getChild(0);
			settings = new OptimizeSettings(sett);
		}
	}
}
