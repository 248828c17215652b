/*
 * Builds the Swing form for application-wide preferences: update checks, in-app messaging, usage
 * data, running in the background with a memory allocation, and the autosave interval. Each
 * control is created lazily by its getter on the first call and cached in a field, so the
 * constructor's layout calls and any outside code that reads or wires a control get the same
 * instance. The constructor stacks the titled sub-panels in one column and leaves out the first
 * three when Platform.isRestricted() is true. No listeners or preference values are set here; the
 * panel only creates and lays out the controls.
 */
package com.solvalio.pdfStudio.gui.conversion;

import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.PopupLabel;
import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdfStudio.ui2.WrappedLabel;
import com.solvalio.pdfStudio.util.LabelBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class ApplicationSettingsPanel extends JPanel {
	private JPanel updatesPanel;
	/**
	 * Starts null and is filled by getUpdateIntervalCombo on first use, like every other lazily
	 * built control field below.
	 */
	private JComboBox updateIntervalCombo = null;
	private JButton checkNowButton = null;
	private JPanel inAppPanel;
	private JCheckBox inAppCheckBox;
	private JPanel usageDataPanel;
	private JCheckBox sendUsageDataCheckBox;
	private JPanel applicationPanel;
	private JCheckBox runInBackgroundCheckBox;
	private JSpinner memorySpinner;
	private JPanel saveSettingsPanel;
	private JCheckBox autosaveCheckBox;
	private JSpinner autosaveSpinner;
	private JLabel allocatedMemoryLabel;
	private JLabel megabytesLabel;
	private PopupLabel memorySuggestion;

	public ApplicationSettingsPanel() {
		// "fillx" stretches the single column to the panel width, "ins 10 n n n" sets a 10-pixel
		// top inset and keeps the default insets on the other sides, and "hidemode 2" shrinks an
		// invisible sub-panel to zero size and drops its gaps.
		setLayout(new MigLayout("fillx, ins 10 n n n, hidemode 2")); //$NON-NLS-1$

		if (!Platform.isRestricted()) {
			// Update, messaging and usage data options are left out on restricted platforms.
			add(getUpdatesPanel(), "growx, wrap"); //$NON-NLS-1$
			add(getInAppPanel(), "growx, wrap"); //$NON-NLS-1$
			add(getUsageDataPanel(), "growx, wrap"); //$NON-NLS-1$
		}

		add(getApplicationPanel(), "growx, wrap"); //$NON-NLS-1$
		add(getSaveSettingsPanel(), "growx, wrap"); //$NON-NLS-1$
	}

	public JPanel getUpdatesPanel() {
		if (updatesPanel == null) {
			// The column constraints put a related gap between the label and the combo, then a
			// push gap, so a third column would sit at the right edge; the combo below spans
			// columns two and three to use that space.
			updatesPanel = new JPanel(new MigLayout("ins 10 n n n, fillx", "[]rel[]push[]", "")); //$NON-NLS-1$
			updatesPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("Updates"))); //$NON-NLS-1$

			// "span" lets the wrapped description take the whole row, and "wrap 10" leaves a
			// 10-pixel gap before the interval row.
			updatesPanel.add(new WrappedLabel(LabelBundle.lookup.getString("PDFStudioCanCheckForUpdates")), "span, growx, wrap 10"); //$NON-NLS-1$ //$NON-NLS-2$
			updatesPanel.add(new JLabel(LabelBundle.lookup.getString("CheckForUpdatesLabel"))); //$NON-NLS-1$
			// "wrap 15" adds a 15-pixel gap, so the Check Now button starts the next row in the
			// first column.
			updatesPanel.add(getUpdateIntervalCombo(), "span 2, align left, wrap 15"); //$NON-NLS-1$
			updatesPanel.add(getCheckNowButton(), "wrap"); //$NON-NLS-1$
		}
		return updatesPanel;
	}

	public JComboBox getUpdateIntervalCombo() {
		if (updateIntervalCombo == null) {
			// Created with an empty model; this method adds no intervals.
			updateIntervalCombo = new JComboBox<>();
		}
		return updateIntervalCombo;
	}

	public JButton getCheckNowButton() {
		if (checkNowButton == null) {
			checkNowButton = new JButton(LabelBundle.lookup.getString("CheckNow")); //$NON-NLS-1$
		}
		return checkNowButton;
	}

	public JPanel getInAppPanel() {
		if (inAppPanel == null) {
			inAppPanel = new JPanel(new MigLayout());
			inAppPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("InAppMessaging"))); //$NON-NLS-1$
			inAppPanel.add(new JLabel(LabelBundle.lookup.getString("InAppMessagingLabel")), "wrap 10"); //$NON-NLS-1$
			inAppPanel.add(getInAppCheckBox());
		}
		return inAppPanel;
	}

	public JCheckBox getInAppCheckBox() {
		if (inAppCheckBox == null) {
			// The caption joins two bundle strings with a space and reuses the "InAppMessaging"
			// key from the panel's title.
			inAppCheckBox = new JCheckBox(LabelBundle.lookup.getString("Enable") + " " //$NON-NLS-1$ //$NON-NLS-2$
					+ LabelBundle.lookup.getString("InAppMessaging")); //$NON-NLS-1$
		}
		return inAppCheckBox;
	}

	public JPanel getUsageDataPanel() {
		if (usageDataPanel == null) {
			usageDataPanel = new JPanel(new MigLayout("fillx")); //$NON-NLS-1$
			usageDataPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("UsageData"))); //$NON-NLS-1$
			// AppPreferences.studioMode selects which description key is looked up:
			// "UsageDataDesc" when true, "UsageDataDescV" otherwise.
			usageDataPanel.add(
					new WrappedLabel(LabelBundle.lookup.getString(AppPreferences.studioMode ? "UsageDataDesc" : "UsageDataDescV")), //$NON-NLS-1$ //$NON-NLS-2$
					"span, growx, wrap 10"); //$NON-NLS-1$
			usageDataPanel.add(getSendUsageDataCheckBox());
		}
		return usageDataPanel;
	}

	public JCheckBox getSendUsageDataCheckBox() {
		if (sendUsageDataCheckBox == null) {
			sendUsageDataCheckBox = new JCheckBox(LabelBundle.lookup.getString("SendUsageData")); //$NON-NLS-1$
		}
		return sendUsageDataCheckBox;
	}

	public JSpinner getMemorySpinner() {
		if (memorySpinner == null) {
			memorySpinner = new JSpinner();
			((JSpinner.DefaultEditor) memorySpinner.getEditor()).getTextField().setColumns(4);
		}
		return memorySpinner;
	}

	public JPanel getApplicationPanel() {
		if (applicationPanel == null) {
			// "hidemode 3" takes invisible components out of the grid entirely, so hiding any of
			// the memory controls closes its cell.
			applicationPanel = new JPanel(new MigLayout("hidemode 3")); //$NON-NLS-1$
			// A localized keyword string is stored as a client property named "Keywords"; nothing
			// in this class reads it.
			applicationPanel.putClientProperty("Keywords", //$NON-NLS-1$
					LabelBundle.lookup.getString("ApplicationPanelKeywords")); //$NON-NLS-1$
			applicationPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("Application"))); //$NON-NLS-1$

			// "span 4" matches the four cells of the memory row below: label, spinner, "MB" label
			// and suggestion popup.
			applicationPanel.add(getRunInBackgroundCheckBox(), "span 4, wrap"); //$NON-NLS-1$
			applicationPanel.add(getAllocatedMemoryLabel());
			applicationPanel.add(getMemorySpinner());
			applicationPanel.add(getMegabytesLabel());
			applicationPanel.add(getMemorySuggestion(), "wrap"); //$NON-NLS-1$

			// "gapleft 25" indents the next-session note under the memory row.
			applicationPanel.add(new JLabel(LabelBundle.lookup.getString("SettingNextSession")), "gapleft 25, span 4"); //$NON-NLS-1$
		}

		return applicationPanel;
	}

	public JLabel getAllocatedMemoryLabel() {
		if (allocatedMemoryLabel == null) {
			allocatedMemoryLabel = new JLabel(LabelBundle.lookup.getString("AllocatedMemory")); //$NON-NLS-1$
		}
		return allocatedMemoryLabel;
	}

	public JLabel getMegabytesLabel() {
		if (megabytesLabel == null) {
			// The unit text is a literal and is not looked up in the label bundle.
			megabytesLabel = new JLabel("MB"); //$NON-NLS-1$
		}
		return megabytesLabel;
	}

	public PopupLabel getMemorySuggestion() {
		if (memorySuggestion == null) {
			memorySuggestion = new PopupLabel(LabelBundle.lookup.getString("MemoryAllocationSuggestion")); //$NON-NLS-1$
		}
		return memorySuggestion;
	}

	public JCheckBox getRunInBackgroundCheckBox() {
		if (runInBackgroundCheckBox == null) {
			runInBackgroundCheckBox = new JCheckBox(LabelBundle.lookup.getString("RunInBackground")); //$NON-NLS-1$
		}
		return runInBackgroundCheckBox;
	}

	public JPanel getSaveSettingsPanel() {
		if (saveSettingsPanel == null) {
			saveSettingsPanel = new JPanel(new MigLayout());
			// Same "Keywords" client property as the application panel, with its own bundle key.
			saveSettingsPanel.putClientProperty("Keywords", //$NON-NLS-1$
					LabelBundle.lookup.getString("SaveSettingsPanelKeywords")); //$NON-NLS-1$
			saveSettingsPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("SaveSettings"))); //$NON-NLS-1$

			saveSettingsPanel.add(getAutosaveCheckBox());
			saveSettingsPanel.add(getAutosaveSpinner());
			saveSettingsPanel.add(new JLabel(LabelBundle.lookup.getString("Minutes"))); //$NON-NLS-1$
		}

		return saveSettingsPanel;
	}

	public JCheckBox getAutosaveCheckBox() {
		if (autosaveCheckBox == null) {
			autosaveCheckBox = new JCheckBox(LabelBundle.lookup.getString("AutosaveFileEvery")); //$NON-NLS-1$
		}

		return autosaveCheckBox;
	}

	public JSpinner getAutosaveSpinner() {
		if (autosaveSpinner == null) {
			autosaveSpinner = new JSpinner();
			// The model starts at 5 and steps by 1 between 1 and 60, so the spinner can never hold
			// 0 or a value above 60; the "Minutes" label gives the unit.
			autosaveSpinner.setModel(new SpinnerNumberModel(5, 1, 60, 1));
		}

		return autosaveSpinner;
	}
}
