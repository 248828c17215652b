/*
 * Builds a modal, fixed-size dialog with three stacked sections: file naming, a default directory
 * and an OK/Cancel bar. The naming section has two radio buttons and prefix and suffix fields
 * placed around a label for the original name and ".pdf". Each control is created on the first
 * call to its getter and the same instance is returned after that. The dialog attaches no
 * listeners to its controls, so callers read values and handle OK and Cancel through the package
 * and public getters.
 */
package com.solvalio.pdfStudio.action.settings;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.HintTextField;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class SaveAsDialog extends BaseDialog {

	private JPanel mainPanel = null;

	private JPanel directoryPanel = null;

	private HintTextField directoryChooser = null;

	private JButton browseButton = null;

	private JPanel namingPanel = null;

	private JRadioButton keepNameRadio = null;

	private JRadioButton addToNameRadio = null;

	private JTextField prefixField = null;

	private JTextField suffixField = null;

	private JButton okButton = null;

	private JButton cancelButton = null;

	public SaveAsDialog(Window parent) {
		super(parent);
		initialize();
	}

	private void initialize() {
		this.setModal(true);
		this.setResizable(false);
		// The content pane is built here through the lazy getters, so every control exists before
		// pack measures the dialog.
		this.setContentPane(getMainPanel());
		this.setTitle(Localizer.bundle.getString("SaveAs") + "..."); //$NON-NLS-1$ //$NON-NLS-2$

		// As the root pane's default button, OK is pressed when Enter is typed in any field of the
		// dialog.
		this.getRootPane().setDefaultButton(getOkButton());

		// pack comes last, after the content and title are set, so the fixed-size window fits the
		// preferred sizes of all three sections.
		this.pack();
	}

	private JPanel getMainPanel() {
		if (mainPanel == null) {
			// The insets scale with ThemeSettings, so the padding grows with the display scale;
			// "span, growx, wrap" gives each section its own full-width row.
			mainPanel = new JPanel(new MigLayout("ins " + ThemeSettings.scale(10))); //$NON-NLS-1$
			mainPanel.add(getNamingPanel(), "span, growx, wrap"); //$NON-NLS-1$
			mainPanel.add(getDirectoryPanel(), "span, growx, wrap"); //$NON-NLS-1$
			mainPanel.add(createButtonPanel(), "span, growx"); //$NON-NLS-1$
		}

		return mainPanel;
	}

	private JPanel getDirectoryPanel() {
		if (directoryPanel == null) {
			directoryPanel = new JPanel(new MigLayout("fillx")); //$NON-NLS-1$
			directoryPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("DefaultDirectory"))); //$NON-NLS-1$

			// Only the text field grows, so extra width goes to the path and the "..." button
			// keeps its natural size.
			directoryPanel.add(getDirectoryChooser(), "growx"); //$NON-NLS-1$
			directoryPanel.add(getBrowseButton());
		}

		return directoryPanel;
	}

	HintTextField getDirectoryChooser() {
		if (directoryChooser == null)
			directoryChooser = new HintTextField();
		
		return directoryChooser;
	}

	JButton getBrowseButton() {
		if (browseButton == null)
			browseButton = new JButton("..."); //$NON-NLS-1$

		return browseButton;
	}

	private JPanel getNamingPanel() {
		if (namingPanel == null) {
			namingPanel = new JPanel(new MigLayout());
			namingPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("FileNaming"))); //$NON-NLS-1$

			// The group lets only one of the two radio buttons be selected; neither is selected
			// here, so the dialog opens with no choice made unless a caller sets one.
			ButtonGroup bg = new ButtonGroup();
			bg.add(getKeepNameRadio());
			bg.add(getAddToNameRadio());

			namingPanel.add(getKeepNameRadio(), "span, wrap"); //$NON-NLS-1$
			namingPanel.add(getAddToNameRadio(), "span, wrap"); //$NON-NLS-1$
			// Row three puts the two captions above columns one and three; "skip 1" leaves column
			// two empty for the original-name label, and size group "aa" gives the captions and
			// both fields the same width.
			namingPanel.add(new JLabel(LabelBundle.lookup.getString("InsertBefore")), "sg aa"); //$NON-NLS-1$ //$NON-NLS-2$
			namingPanel.add(new JLabel(LabelBundle.lookup.getString("InsertAfter")), "skip 1, sg aa, wrap"); //$NON-NLS-1$ //$NON-NLS-2$

			namingPanel.add(getPrefixField(), "sg aa"); //$NON-NLS-1$
			// The row reads as the resulting name, for example prefix "draft_" and suffix "_v2"
			// give draft_ + original name + _v2 + .pdf.
			namingPanel.add(new JLabel(" +" + LabelBundle.lookup.getString("OriginalFileName") + "+ ")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			namingPanel.add(getSuffixField(), "sg aa"); //$NON-NLS-1$
			namingPanel.add(new JLabel(".pdf")); //$NON-NLS-1$
		}

		return namingPanel;
	}

	JRadioButton getKeepNameRadio() {
		if (keepNameRadio == null)
			keepNameRadio = new JRadioButton(LabelBundle.lookup.getString("KeepOriginalFilename")); //$NON-NLS-1$

		return keepNameRadio;
	}

	JRadioButton getAddToNameRadio() {
		if (addToNameRadio == null)
			addToNameRadio = new JRadioButton(LabelBundle.lookup.getString("AddToOriginalFilename")); //$NON-NLS-1$

		return addToNameRadio;
	}

	JTextField getPrefixField() {
		if (prefixField == null)
			prefixField = new JTextField();
		return prefixField;
	}

	JTextField getSuffixField() {
		if (suffixField == null)
			suffixField = new JTextField();
		return suffixField;
	}

	private ButtonBar createButtonPanel() {
		// Unlike the cached getters, this builds a new bar each time, and getMainPanel calls it
		// only once.
		ButtonBar buttonPanel = ButtonBar.create();

		buttonPanel.addButton(getOkButton(), "tag ok"); //$NON-NLS-1$
		buttonPanel.addButton(getCancelButton(), "tag cancel"); //$NON-NLS-1$

		return buttonPanel;
	}

	public JButton getOkButton() {
		if (okButton == null)
			okButton = new JButton(Localizer.bundle.getString("OK")); //$NON-NLS-1$

		return okButton;
	}

	public JButton getCancelButton() {
		if (cancelButton == null)
			cancelButton = new JButton(Localizer.bundle.getString("Cancel")); //$NON-NLS-1$

		return cancelButton;
	}
}
