/*
 * A modal dialog lets the user pick a target PDF version for an open document and writes that
 * version back when OK is pressed. init fills a combo with the Integer values null and 3 through
 * 7, and a renderer shows each value as its matching label and greys out versions below the
 * document's current one. OK runs applyVersion and then disposes; Cancel and the close box only
 * dispose. applyVersion casts getParent() to DocumentPropertiesPane to refresh its version label,
 * so the owner passed in must be that pane.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.RegistrationResult;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.ui.ListLabelRenderer;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class SetPdfVersionDialog extends BaseDialog {
	private PdfDocumentReader document;
	private JPanel contentPanel;
	private JComboBox<Integer> versionCombo;
	private JButton cancelButton;
	private JButton okButton;

	public SetPdfVersionDialog(DocumentPropertiesPane owner, PdfDocumentReader doc) {
		super(owner);
		document = doc;
		init();
	}

	private void init() {
		setTitle(LabelBundle.lookup.getString("SetPDFVersion"));

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		setModal(true);

		setResizable(true);

		// The first entry (null) stands for "no change"
		Integer[] values = new Integer[] { null, 3, 4, 5, 6, 7 };

		// Labels pair with values by position, so a new version needs an entry in the same slot of
		// both arrays.
		String[] labels = new String[] { Localizer.bundle.getString("NoChange"), "1.3 (Acrobat 4.0 and later)", "1.4 (Acrobat 5.0 and later)", "1.5 (Acrobat 6.0 and later)", "1.6 (Acrobat 7.0 and later)", "1.7 (Acrobat 8.0 and later)" };

		getVersionCombo().setModel(new DefaultComboBoxModel<Integer>(values));
		getVersionCombo().setRenderer(new VersionCellRenderer(Arrays.asList(values), Arrays.asList(labels)));

		// The version is applied before dispose, while the parent pane's label is still reachable
		// through getParent().
		getOkButton().addActionListener(e -> {
			applyVersion();
			dispose();
		});

		getCancelButton().addActionListener(e -> dispose());

		setContentPane(getContentPanel());

		pack();

		setLocationRelativeTo(getParent());

		// Pressing Enter anywhere in the dialog triggers OK and so applies the selection.
		getRootPane().setDefaultButton(getOkButton());
	}

	/**
	 * The component is created on first call and then reused, so init and getContentPanel
	 * configure and place the same combo.
	 */
	public JComboBox<Integer> getVersionCombo() {
		if (versionCombo == null)
			versionCombo = new JComboBox<>();

		return versionCombo;
	}

	private JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel(new MigLayout(""));

			JPanel innerPanel = new JPanel(new MigLayout(""));
			innerPanel.setBorder(BorderFactory.createTitledBorder(Localizer.bundle.getString("Warning")));
			innerPanel.add(new JLabel(LabelBundle.lookup.getString("SetPDFVersionWarning")), "wrap");
			innerPanel.add(new JLabel(LabelBundle.lookup.getString("Version") + ":"), "split 2");
			innerPanel.add(getVersionCombo(), "wrap");

			contentPanel.add(innerPanel, "wrap");
			contentPanel.add(createButtonPanel(), "align right");
		}

		return contentPanel;
	}

	private ButtonBar createButtonPanel() {
		ButtonBar panel = ButtonBar.create();
		panel.add(getOkButton(), "tag ok");
		panel.add(getCancelButton(), "tag cancel");
		return panel;
	}

	public JButton getOkButton() {
		if (okButton == null)
			okButton = new JButton(Localizer.bundle.getString("OK"));

		return okButton;
	}

	public JButton getCancelButton() {
		if (cancelButton == null)
			cancelButton = new JButton(Localizer.bundle.getString("Cancel"));

		return cancelButton;
	}

	private void applyVersion() {
		// A null item means the "no change" entry is selected.
		Integer version = (Integer) getVersionCombo().getSelectedItem();
		
		// The Integer is unboxed in the comparison below, so picking 5 for a document already at 5
		// writes nothing.
		int currentVersion = RegistrationResult.of(document).getVersion();
		
		// Set the version if modified by the user, i.e, document version does not equal selected one
		if (version != null && version != currentVersion) {
			// The parent's label is then set from the document's own getPdfVersion string, not
			// from the combo label.
			document.setValue(1, version);
			((DocumentPropertiesPane) getParent()).getVersionLabel().setText(document.getPdfVersion());

		}
	}

	/**
	 * Greys out versions older than the document's current one, while labels come from the shared
	 * value-to-label renderer.
	 */
	private class VersionCellRenderer extends ListLabelRenderer {
		public VersionCellRenderer(List<?> itemValues, List<String> labels) {
			super(itemValues, labels);
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			// The current version is read again on every cell paint. For a document at 5, entries
			// 3 and 4 are disabled, while 5 to 7 and the null "no change" entry stay enabled,
			// because null is not an Integer.
			int version = RegistrationResult.of(document).getVersion();

			if (value instanceof Integer) {
				if (((Integer) value).intValue() < version) {
					setEnabled(false);
				}
			}

			return comp;
		}
	}

}
