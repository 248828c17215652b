package com.solvalio.pdfStudio.gui.conversion;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

/**
 * The application page of the options as the option pages read it: the memory (heap) spinner, the
 * run-in-background, messaging, usage data and autosave controls and the update schedule of the
 * application settings. The boxes for automatic and store updates, crash reports and the temporary
 * folder and the proxy and certificate controls are not laid out by this page (the viewer hides
 * them).
 */
public class ApplicationPreferencesPanel extends ApplicationSettingsPanel {

	private JCheckBox autoUpdateBox, crashReportBox, tempDirBox, storeUpdateBox;
	private JPanel proxyPanel, certificatePanel;
	private JTextField proxyField;

	public JSpinner getHeapSpinner() {
		return getMemorySpinner();
	}

	public JCheckBox getKeepAliveBox() {
		return getRunInBackgroundCheckBox();
	}

	public JCheckBox getSendUsageBox() {
		return getSendUsageDataCheckBox();
	}

	public JCheckBox getAutoUpdateBox() {
		if (autoUpdateBox == null) {
			autoUpdateBox = new JCheckBox();
		}
		return autoUpdateBox;
	}

	public JCheckBox getCrashReportBox() {
		if (crashReportBox == null) {
			crashReportBox = new JCheckBox();
		}
		return crashReportBox;
	}

	public JCheckBox getTempDirBox() {
		if (tempDirBox == null) {
			tempDirBox = new JCheckBox();
		}
		return tempDirBox;
	}

	public JCheckBox getAutoCheckBox() {
		return getAutosaveCheckBox();
	}

	public JSpinner getIntervalSpinner() {
		return getAutosaveSpinner();
	}

	public JComboBox getScheduleCombo() {
		return getUpdateIntervalCombo();
	}

	public JCheckBox getMessagingBox() {
		return getInAppCheckBox();
	}

	public JCheckBox getStoreUpdateBox() {
		if (storeUpdateBox == null) {
			storeUpdateBox = new JCheckBox();
		}
		return storeUpdateBox;
	}

	public JPanel getProxyPanel() {
		if (proxyPanel == null) {
			proxyPanel = new JPanel();
		}
		return proxyPanel;
	}

	public JTextField getProxyField() {
		if (proxyField == null) {
			proxyField = new JTextField();
		}
		return proxyField;
	}

	public JPanel getCertificatePanel() {
		if (certificatePanel == null) {
			certificatePanel = new JPanel();
		}
		return certificatePanel;
	}
}
