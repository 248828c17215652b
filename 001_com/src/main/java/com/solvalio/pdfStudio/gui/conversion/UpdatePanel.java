/*
 * Extends the memory options page with update and autosave settings, using the widgets it
 * inherits. hideControls adjusts which controls are shown and links the autosave check box to the
 * interval spinner. loadSettings copies AppSettings values into the widgets and wires the Check
 * Now button. saveSettings does nothing unless the inherited loaded flag is set; otherwise it
 * writes the values back and pushes the schedule and autosave interval to UpdateScheduleRegistry
 * and AutoSaveManager. The schedule combo holds localized labels, which populateScheduleCombo and
 * getSelectedSchedule map to and from UpdateSchedule constants.
 */
package com.solvalio.pdfStudio.gui.conversion;

import com.install4j.api.update.UpdateSchedule;
import com.install4j.api.update.UpdateScheduleRegistry;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdfStudio.gui.MainWindowApi;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.util.AutoSaveManager;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudioViewer.controller.PreferencesDialog2;
import com.solvalio.pdfStudioViewer.controller.ViewerController;
import com.solvalio.pdfStudioViewer.options.MemoryOptionsPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;

public class UpdatePanel extends MemoryOptionsPanel implements ActionListener {
	/**
	 * loadSettings sets this string as the Check Now button's action command, and actionPerformed
	 * matches against it.
	 */
	private static final String CHECK_UPDATES_COMMAND = "CheckUpdates"; //$NON-NLS-1$

	public UpdatePanel(PreferencesDialog2 parent, ViewerController controller) {
		super(parent, controller);
	}

	/**
	 * Hides controls that do not apply to this build and links the interval
	 * spinner to the auto check box.
	 */
	@Override
	public void hideControls() {
		// The store update option is shown only when MainWindowApi does not report the Windows
		// Store version.
		widgets.getStoreUpdateBox().setVisible(!MainWindowApi.isWindowsStoreVersion());

		// The spinner is enabled only while the auto check box is selected, kept in step on each
		// click.
		widgets.getAutoCheckBox().addActionListener(e -> {
			widgets.getIntervalSpinner().setEnabled(widgets.getAutoCheckBox().isSelected());
		});

		// Viewer builds hide the proxy and certificate controls.
		if (Platform.isViewerBuild()) {
			widgets.getProxyPanel().setVisible(false);
			super.widgets.getProxyField().setVisible(false);
			super.widgets.getProxyPanel().setVisible(false);
			super.widgets.getCertificatePanel().setVisible(false);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void loadSettings() {
		super.loadSettings();

		// The combo model is rebuilt here, after the superclass load, so the selection reflects
		// the current stored schedule.
		populateScheduleCombo();

		widgets.getMessagingBox().setSelected(getSettings().isEnableMessaging());

		widgets.getCheckNowButton().addActionListener(this);
		widgets.getCheckNowButton().setActionCommand(CHECK_UPDATES_COMMAND);

		boolean val = getSettings().isAutoSaveEnabled();
		widgets.getAutoCheckBox().setSelected(val);
		widgets.getIntervalSpinner().setEnabled(val);
		// The stored delay is in milliseconds and the spinner shows minutes. For example, 300000 /
		// 60 / 1000 gives 5.
		widgets.getIntervalSpinner().setValue((int) (getSettings().getAutoSaveDelay() / 60 / 1000));
	}

	/** {@inheritDoc} */
	@Override
	public void saveSettings() {
		if (!loaded) { // Settings were never loaded, so there is nothing to save.
			return;
		}

		super.saveSettings();
		UpdateSchedule currentSchedule = UpdateScheduleRegistry.getUpdateSchedule();
		UpdateSchedule selectedSchedule = getSelectedSchedule();
		// The registry and settings are touched, and the usage counter is raised, only when the
		// chosen schedule differs from the registry's current one.
		if (currentSchedule != selectedSchedule) {
			UsageStats.updtScdChgCount++;
			UpdateScheduleRegistry.setUpdateSchedule(selectedSchedule);
			getSettings().setUpdateSchedule(selectedSchedule.getId());
		}

		getSettings().setEnableMessaging(widgets.getMessagingBox().isSelected());
		// Both branches save the spinner's minutes as milliseconds, so the delay survives while
		// autosave is off. For example, 5 minutes is stored as 300000.
		if (widgets.getAutoCheckBox().isSelected()) {
			getSettings().setAutoSaveEnabled(true);
			int interval = ((Number) widgets.getIntervalSpinner().getValue()).intValue();
			getSettings().setAutoSaveDelay(interval * 60 * 1000);
			AutoSaveManager.getInstance().setAutosaveInterval(interval * 60 * 1000);
		} else {
			getSettings().setAutoSaveEnabled(false);
			int interval = ((Number) widgets.getIntervalSpinner().getValue()).intValue();
			getSettings().setAutoSaveDelay(interval * 60 * 1000);
			// With autosave off, the manager receives -1 instead of the interval, while settings
			// still keep the delay.
			AutoSaveManager.getInstance().setAutosaveInterval(-1L);
		}
		// Restarting after the interval change lets the manager run with the new value.
		AutoSaveManager.getInstance().restartAll();
	}

	/** {@inheritDoc} */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == CHECK_UPDATES_COMMAND) {
			// invokeLater runs the update check after the current button event finishes.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					getController().checkForUpdates();
				}
			});
		}
	}

	/**
	 * Populate the value of the schedule combo with the current update schedule.
	 */
	private void populateScheduleCombo() {
		// The choices are listed in the order monthly, weekly, never.
		String[] choices = new String[] { LabelBundle.lookup.getString("updateSchedule.monthly"), //$NON-NLS-1$
				LabelBundle.lookup.getString("updateSchedule.weekly"), //$NON-NLS-1$
				LabelBundle.lookup.getString("updateSchedule.never") }; //$NON-NLS-1$
		widgets.getScheduleCombo().setModel(new DefaultComboBoxModel<String>(choices));
		String scheduleId = getSettings().getUpdateSchedule();
		// Any stored id other than weekly or never selects monthly.
		if (ColorUtil.isEqual(scheduleId, UpdateSchedule.WEEKLY.getId())) {
			widgets.getScheduleCombo().setSelectedItem(LabelBundle.lookup.getString("updateSchedule.weekly")); //$NON-NLS-1$
		} else if (ColorUtil.isEqual(scheduleId, UpdateSchedule.NEVER.getId())) {
			widgets.getScheduleCombo().setSelectedItem(LabelBundle.lookup.getString("updateSchedule.never")); //$NON-NLS-1$
		} else {
			widgets.getScheduleCombo().setSelectedItem(LabelBundle.lookup.getString("updateSchedule.monthly")); //$NON-NLS-1$
		}
	}

	/**
	 * Get the value of the selected schedule.
	 * 
	 * @return the selected schedule.
	 */
	private UpdateSchedule getSelectedSchedule() {
		// This reverses populateScheduleCombo by comparing the shown label text. Anything that is
		// not the weekly or never label maps to MONTHLY.
		String scheduleId = ColorUtil.asString(widgets.getScheduleCombo().getSelectedItem());
		if (ColorUtil.isEqual(scheduleId, LabelBundle.lookup.getString("updateSchedule.weekly"))) {
			return UpdateSchedule.WEEKLY;
		} else if (ColorUtil.isEqual(scheduleId, LabelBundle.lookup.getString("updateSchedule.never"))) {
			return UpdateSchedule.NEVER;
		} else {
			return UpdateSchedule.MONTHLY;
		}
	}

	/** {@inheritDoc} */
	@Override
	protected File vmOptionsFile() {
		// Supplies the user VM options file for the superclass's memory options.
		return AppSettings.userVmOptions;
	}

	/** {@inheritDoc} */
	@Override
	public AppSettings getSettings() {
		// The cast requires the superclass settings object to be an AppSettings.
		return (AppSettings) super.getSettings();
	}
}
