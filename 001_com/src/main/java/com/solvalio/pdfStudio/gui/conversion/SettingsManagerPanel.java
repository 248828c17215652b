package com.solvalio.pdfStudio.gui.conversion;

import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.ProgressDialog;
import com.solvalio.pdfStudio.certificate.CertificateUtils;
import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.util.AppLog;
import com.solvalio.pdfStudio.util.InstallerUtil;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.PreferencesDialog2;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.JFrame;

/**
 * The Settings Manager page of the editor's preferences: exports the preferences, rubber stamps
 * and digital IDs to a settings package (zip), imports such a package into the settings folder,
 * and puts the main window back to its default size in the middle of the screen.
 */
public class SettingsManagerPanel extends PreferencesPanelBase implements ActionListener {

	private static final String EXPORT_COMMAND = "SettingsExport"; //$NON-NLS-1$
	private static final String IMPORT_COMMAND = "SettingsImport"; //$NON-NLS-1$
	private static final String RESTORE_COMMAND = "SettingsRestore"; //$NON-NLS-1$

	private static final String[] PREFERENCES_FILES = { "settings.xml", AppSettings.ACTIONS_FILE, "customribbons.xml" }; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String[] STAMP_FILES = { AppPreferences.stamps11FileName, AppPreferences.stampsFileName };

	private final ExportImportPanel view = new ExportImportPanel();
	private final JFrame frame;

	public SettingsManagerPanel(PreferencesDialog2 dialog, ViewerController controller, JFrame frame) {
		super(dialog, controller);
		this.frame = frame;
		dialog.getPagesPanel().add(LabelBundle.PropertyStrings.getString("SettingsManager"), view); //$NON-NLS-1$
	}

	@Override
	public void loadSettings() {
		view.getPreferencesCheck().setSelected(true);
		view.getRubberStampsCheck().setSelected(true);
		view.getDigitalIdsCheck().setSelected(true);
	}

	@Override
	public void addListeners() {
		view.getExportButton().setActionCommand(EXPORT_COMMAND);
		view.getExportButton().addActionListener(this);
		view.getImportButton().setActionCommand(IMPORT_COMMAND);
		view.getImportButton().addActionListener(this);
		view.getRestoreButton().setActionCommand(RESTORE_COMMAND);
		view.getRestoreButton().addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (EXPORT_COMMAND.equals(e.getActionCommand())) {
			exportSettings();
		} else if (IMPORT_COMMAND.equals(e.getActionCommand())) {
			importSettings();
		} else if (RESTORE_COMMAND.equals(e.getActionCommand())) {
			restoreWindow();
		}
	}

	/**
	 * Writes the checked groups of saved settings files to a zip the user names; their paths in the
	 * zip are relative to the settings folder, as the import expects.
	 */
	private void exportSettings() {
		final File exportTo = FileDialogUtils.chooseFileToOpen(parentComponent, null, true, FileDialogUtils.SAVE_DIALOG, new String[] { "zip" }, "zip"); //$NON-NLS-1$ //$NON-NLS-2$
		if (exportTo == null) {
			return;
		}
		final boolean preferences = view.getPreferencesCheck().isSelected();
		final boolean stamps = view.getRubberStampsCheck().isSelected();
		final boolean digitalIds = view.getDigitalIdsCheck().isSelected();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ProgressDialog dlg = ProgressDialog.create(parentComponent, Localizer.AnnotationStrings.getString("Export") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
				dlg.getCancelButton().setVisible(false);
				dlg.setVisible(true);
				try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(exportTo))) {
					if (preferences) {
						SettingsZipHelper.zipFiles(zos, dlg, "", AppSettings.settingsDir, PREFERENCES_FILES); //$NON-NLS-1$
					}
					if (stamps) {
						SettingsZipHelper.zipFiles(zos, dlg, "", AppSettings.settingsDir, STAMP_FILES); //$NON-NLS-1$
					}
					if (digitalIds) {
						String[] certFiles = CertificateUtils.userCertsDir.list();
						if (certFiles != null) {
							SettingsZipHelper.zipFiles(zos, dlg, CertificateUtils.userCertsDir.getName() + "/", CertificateUtils.userCertsDir, certFiles); //$NON-NLS-1$
						}
						SettingsZipHelper.zipFiles(zos, dlg, "", AppSettings.settingsDir, new String[] { "pscerts" }); //$NON-NLS-1$ //$NON-NLS-2$
					}
				} catch (Exception ex) {
					AppLog.logError(ex, exportTo.getName());
					MessageDialog.showErrorWithException(parentComponent, LabelBundle.lookup.getString("SettingsManager"), ex.getMessage(), ex); //$NON-NLS-1$
				} finally {
					dlg.dispose();
				}
			}
		}, "SettingsExport").start(); //$NON-NLS-1$
	}

	/**
	 * Copies the files of a settings package into the settings folder; they are read at the next
	 * start.
	 */
	private void importSettings() {
		final File zipFile = FileDialogUtils.chooseFileToOpen(parentComponent, null, true, FileDialogUtils.OPEN_DIALOG, new String[] { "zip" }, "zip"); //$NON-NLS-1$ //$NON-NLS-2$
		if (zipFile == null || !zipFile.exists()) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				ProgressDialog dlg = ProgressDialog.create(parentComponent, LabelBundle.lookup.getString("Import") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
				dlg.getCancelButton().setVisible(false);
				dlg.setVisible(true);
				try {
					InstallerUtil.importSettingsFiles(zipFile, dlg);
				} catch (Exception ex) {
					AppLog.logError(ex, zipFile.getName());
					MessageDialog.showErrorWithException(parentComponent, LabelBundle.lookup.getString("SettingsManager"), ex.getMessage(), ex); //$NON-NLS-1$
				} finally {
					dlg.dispose();
				}
			}
		}, "SettingsImport").start(); //$NON-NLS-1$
	}

	/**
	 * Puts the main window back to its default size, two thirds of the screen, in the middle.
	 */
	private void restoreWindow() {
		if (frame == null) {
			return;
		}
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		frame.setExtendedState(Frame.NORMAL);
		frame.setSize(screen.width * 2 / 3, screen.height * 2 / 3);
		frame.setLocationRelativeTo(null);
	}
}
