/*
 * Lays out two titled sections for moving application data. The Export section has check boxes
 * choosing preferences, rubber stamps, and digital IDs with trusted certificates, plus an Export
 * button. The restore section holds the Import and Restore buttons side by side. Components are
 * made lazily by getters and cached, and the constructor builds both sections. The Export button
 * starts disabled, and this class never enables it.
 */
package com.solvalio.pdfStudio.gui.conversion;

import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdfStudio.util.LabelBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ExportImportPanel extends JPanel {

	private JPanel exportPanel = null;
	private JPanel restorePanel = null;
	private JButton exportButton = null;
	private JButton importButton = null;
	private JButton restoreButton = null;

	private JCheckBox preferencesCheck = null;
	private JCheckBox rubberStampsCheck = null;
	private JCheckBox digitalIdsCheck = null;

	/**
	 * Constructs the panel
	 */
	public ExportImportPanel() {
		// Sections stack vertically, and growx stretches each one to the full width.
		setLayout(new MigLayout("fillx")); //$NON-NLS-1$

		add(getExportPanel(), "growx, wrap"); //$NON-NLS-1$
		add(getRestorePanel(), "growx, wrap"); //$NON-NLS-1$
	}

	/**
	 * Builds the export panel on first use.
	 * 
	 * @return the export panel
	 */
	private JPanel getExportPanel() {

		if (exportPanel == null) {
			exportPanel = new JPanel(new MigLayout("fillx")); //$NON-NLS-1$
			exportPanel.setBorder(BorderFactory.createTitledBorder(Localizer.AnnotationStrings.getString("Export"))); //$NON-NLS-1$

			exportPanel.add(getPreferencesCheck(), "wrap"); //$NON-NLS-1$
			exportPanel.add(getRubberStampsCheck(), "wrap"); //$NON-NLS-1$
			exportPanel.add(getDigitalIdsCheck(), "wrap"); //$NON-NLS-1$
			// The button sits below the three check boxes that choose what it exports.
			exportPanel.add(getExportButton());
		}

		return exportPanel;

	}

	public JCheckBox getPreferencesCheck() {
		if (preferencesCheck == null) {
			preferencesCheck = new JCheckBox(LabelBundle.PropertyStrings.getString("Preferences")); //$NON-NLS-1$
		}

		return preferencesCheck;
	}

	public JCheckBox getRubberStampsCheck() {
		if (rubberStampsCheck == null) {
			rubberStampsCheck = new JCheckBox(LabelBundle.PropertyStrings.getString("RubberStamps")); //$NON-NLS-1$
		}

		return rubberStampsCheck;
	}

	public JCheckBox getDigitalIdsCheck() {
		if (digitalIdsCheck == null) {
			// The label joins strings from two bundles into one check box covering both kinds of
			// item.
			digitalIdsCheck = new JCheckBox(Messages.getString("DigitalIDs") + " & " + LabelBundle.PropertyStrings.getString("TrustedCertificates")); //$NON-NLS-1$
		}

		return digitalIdsCheck;
	}

	public JButton getExportButton() {
		if (exportButton == null) {
			exportButton = new JButton(Localizer.AnnotationStrings.getString("Export") + "..."); //$NON-NLS-1$
			// Disabled at start; nothing in this class enables it.
			exportButton.setEnabled(false);
		}

		return exportButton;
	}

	public JButton getImportButton() {
		if (importButton == null) {
			importButton = new JButton(LabelBundle.PropertyStrings.getString("Import") + "..."); //$NON-NLS-1$
		}
		return importButton;
	}

	private JPanel getRestorePanel() {
		if (restorePanel == null) {
			restorePanel = new JPanel(new MigLayout("fillx")); //$NON-NLS-1$

			restorePanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.PropertyStrings.getString("RestoreWindow"))); //$NON-NLS-1$

			// split places Import and Restore in one cell on the same line. The Import button
			// belongs to this restore section, not to the Export section.
			restorePanel.add(getImportButton(), "split"); //$NON-NLS-1$
			restorePanel.add(getRestoreButton());
		}
		return restorePanel;
	}

	public JButton getRestoreButton() {
		if (restoreButton == null) {
			restoreButton = new JButton(LabelBundle.PropertyStrings.getString("Restore")); //$NON-NLS-1$
		}
		return restoreButton;
	}
}
