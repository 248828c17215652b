package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.items.SplitOptionsPanel;
import com.solvalio.pdfStudio.profiles.EditableItem;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.MainFrame;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Picks the stored split to run on the document. The dialog is shown, modal, the first time its
 * result is asked for (getDialogResult or getResult); getSplitOutput and getEditedItem are then
 * the split picked. The stored splits are handed back by getPresets, with the one made when there was none.
 */
public class SplitDialog {
	private final Vector<ProfileItem> presets;
	private final MainFrame owner;
	private final Dialog parent;
	private final Vector<SplitOptionsPanel> splits = new Vector<SplitOptionsPanel>();
	private JComboBox<SplitOptionsPanel> profileCombo;
	private Form form;
	private SplitOptionsPanel splitOutput;
	private int dialogResult;
	private boolean shown;
	private boolean splitOnOk = true;
	private boolean showFileSelection = true;

	/**
	 * The dialog: the splits to pick from and the OK and Cancel buttons.
	 */
	public static class Form extends BaseDialog {
		private final JButton okButton = new JButton(Localizer.bundle.getString("OK")); //$NON-NLS-1$
		private final JButton cancelButton = new JButton(Localizer.bundle.getString("Cancel")); //$NON-NLS-1$

		Form(Dialog parent, MainFrame owner) {
			super(parent != null ? parent : owner);
		}

		public JButton getOkButton() {
			return okButton;
		}

		public JButton getCancelButton() {
			return cancelButton;
		}
	}

	public SplitDialog(MainFrame owner, StudioApp app, PdfDocumentReader doc, Object fontData, Vector<ProfileItem> presets, Dialog parent) {
		this.presets = presets;
		this.owner = owner;
		this.parent = parent;
		if (presets != null) {
			for (ProfileItem item : presets) {
				if (item instanceof SplitOptionsPanel) {
					splits.add((SplitOptionsPanel) item);
				}
			}
		}
		// the split to start with, as a profile or by name
		if (fontData != null) {
			for (SplitOptionsPanel split : splits) {
				if (split == fontData || split.toString().equals(fontData.toString())) {
					getProfileCombo().setSelectedItem(split);
				}
			}
		}
	}

	public JComboBox<SplitOptionsPanel> getProfileCombo() {
		if (profileCombo == null) {
			profileCombo = new JComboBox<SplitOptionsPanel>(splits);
		}
		return profileCombo;
	}

	public Form getForm() {
		if (form == null) {
			form = new Form(parent, owner);
			form.setModal(true);
			form.setTitle(LabelBundle.lookup.getString("SplitDocument")); //$NON-NLS-1$
			JPanel content = new JPanel(new BorderLayout(6, 6));
			content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
			content.add(getProfileCombo(), BorderLayout.NORTH);
			content.add(getRulePanel(), BorderLayout.CENTER);
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttons.add(form.getOkButton());
			buttons.add(form.getCancelButton());
			content.add(buttons, BorderLayout.SOUTH);
			form.setContentPane(content);
			form.getRootPane().setDefaultButton(form.getOkButton());
			form.getOkButton().addActionListener(e -> {
				splitOutput = (SplitOptionsPanel) getProfileCombo().getSelectedItem();
				if (splitOutput != null) {
					splitOutput.setRule(getRuleCombo().getSelectedIndex() == 1 ? SplitOptionsPanel.RULE_BLANK : SplitOptionsPanel.RULE_PAGES);
					splitOutput.setPagesPerFile(((Number) getPagesSpinner().getValue()).intValue());
					String folder = getFolderField().getText().trim();
					splitOutput.setOutputFolder(folder.length() > 0 ? folder : null);
				}
				dialogResult = splitOutput != null ? 1 : 0;
				form.dispose();
			});
			form.getCancelButton().addActionListener(e -> form.dispose());
			form.pack();
		}
		return form;
	}

	private JComboBox<String> ruleCombo;
	private JSpinner pagesSpinner;
	private JPanel rulePanel;
	private JTextField folderField;

	/**
	 * The folder the parts are written to; left empty, the folder of the document split.
	 */
	public JTextField getFolderField() {
		if (folderField == null) {
			folderField = new JTextField(16);
		}
		return folderField;
	}

	/**
	 * The rule of the split picked: a new file every so many pages, or at each blank page.
	 */
	public JComboBox<String> getRuleCombo() {
		if (ruleCombo == null) {
			ruleCombo = new JComboBox<String>(new String[] { Localizer.bundle.getString("Pages"), LabelBundle.PropertyStrings.getString("BlankPages") }); //$NON-NLS-1$ //$NON-NLS-2$
			ruleCombo.addActionListener(e -> getPagesSpinner().setEnabled(ruleCombo.getSelectedIndex() == 0));
		}
		return ruleCombo;
	}

	public JSpinner getPagesSpinner() {
		if (pagesSpinner == null) {
			pagesSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 99999, 1));
		}
		return pagesSpinner;
	}

	private JPanel getRulePanel() {
		if (rulePanel == null) {
			rulePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			rulePanel.add(getRuleCombo());
			rulePanel.add(getPagesSpinner());
			rulePanel.add(getFolderField());
			getProfileCombo().addActionListener(e -> showRule());
			showRule();
		}
		return rulePanel;
	}

	// the rule fields show the split picked
	private void showRule() {
		SplitOptionsPanel split = (SplitOptionsPanel) getProfileCombo().getSelectedItem();
		if (split != null) {
			getRuleCombo().setSelectedIndex(SplitOptionsPanel.RULE_BLANK.equals(split.getRule()) ? 1 : 0);
			getPagesSpinner().setValue(split.getPagesPerFile());
			getFolderField().setText(split.getOutputFolder() != null ? split.getOutputFolder() : ""); //$NON-NLS-1$
		}
	}

	/**
	 * Starts the dialog at this split.
	 */
	public void loadValues(ProfileItem item) {
		if (item instanceof SplitOptionsPanel) {
			if (!splits.contains(item)) {
				splits.add((SplitOptionsPanel) item);
				getProfileCombo().addItem((SplitOptionsPanel) item);
			}
			getProfileCombo().setSelectedItem(item);
		}
	}

	/**
	 * Shows the dialog once; without a stored split it starts a new one.
	 */
	private void show() {
		if (shown) {
			return;
		}
		shown = true;
		String title = LabelBundle.lookup.getString("SplitDocument"); //$NON-NLS-1$
		if (splits.isEmpty()) {
			// with no stored split, a new one is made to fill in; it is kept with the others
			SplitOptionsPanel split = new SplitOptionsPanel(title, true);
			splits.add(split);
			if (presets != null) {
				presets.add(split);
			}
			getProfileCombo().setSelectedItem(split);
		}
		getForm().setLocationRelativeTo(parent != null ? parent : owner);
		getForm().setVisible(true);
	}

	/**
	 * @return 1 if a split was picked, else 0
	 */
	public int getDialogResult() {
		show();
		return dialogResult;
	}

	/**
	 * @return 2 if a split was picked, else 0
	 */
	public int getResult() {
		return getDialogResult() == 1 ? 2 : 0;
	}

	/**
	 * @return true if a split is picked; showErrors is unused, as picking one needs no check
	 */
	public boolean validate(boolean showErrors) {
		return splitOutput != null;
	}

	public SplitOptionsPanel getSplitOutput() {
		return splitOutput;
	}

	public EditableItem getEditedItem() {
		return splitOutput;
	}

	public Vector<ProfileItem> getPresets() {
		return presets;
	}

	/**
	 * The stored splits after the dialog, for the caller to keep.
	 */
	public Vector<ProfileItem> getProfiles() {
		return presets != null ? presets : new Vector<ProfileItem>();
	}

	/**
	 * Whether OK runs the split at once; when false the dialog only picks a split.
	 */
	public void setSplitOnOk(boolean splitOnOk) {
		this.splitOnOk = splitOnOk;
	}

	/**
	 * Whether the dialog offers the output file choice; the batch task gives its own.
	 */
	public void setShowFileSelection(boolean showFileSelection) {
		this.showFileSelection = showFileSelection;
	}

	public void showDialog() {
		show();
	}
}
