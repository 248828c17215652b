/*
 * Lays out a dialog with a text field for the original font, a titled panel holding a grouped
 * replacement-font combo with a label beneath it, and a Save/Cancel button bar. Instances come
 * only from create, which picks the parent constructor by the owner window's type; each
 * constructor builds the layout at once. Most components are created lazily by their getters, so
 * buildLayout and outside callers share the same instances, and callers use the public getters to
 * fill the fields and attach listeners to the buttons.
 */
package com.solvalio.pdfStudio.gui.conversion;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.ui.GroupedComboBox;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class FontReplacementDialog extends BaseDialog {

	private JButton cancelButton = null;

	private JButton saveButton = null;

	private JTextField originalFontField = null;

	private GroupedComboBox replacementFontChooser = null;
	
	private JPanel replacementPanel = null;
	
	/**
	 * Created eagerly with no text, unlike the lazily built components; callers set its text
	 * through getReplacementFontLabel.
	 */
	private JLabel replacementFontLabel = new JLabel();

	private FontReplacementDialog(Frame f) {
		super(f);
		buildLayout();
	}

	private FontReplacementDialog(Dialog d) {
		super(d);
		buildLayout();
	}

	private FontReplacementDialog() {
		super();
		buildLayout();
	}

	/**
	 * Frame and Dialog owners are passed to the matching parent constructor; any other window,
	 * including null, gets the parameterless one.
	 */
	public static FontReplacementDialog create(Window w) {
		if (w instanceof Frame)
			return new FontReplacementDialog((Frame) w);
		else if (w instanceof Dialog)
			return new FontReplacementDialog((Dialog) w);
		else
			return new FontReplacementDialog();
	}

	private void buildLayout() {

		setLayout(new MigLayout("fillx"));//$NON-NLS-1$

		// The split constraint keeps the label and the original-font field on one row, with the
		// field growing to fill the rest of the width.
		add(new JLabel(LabelBundle.PropertyStrings.getString("OriginalFont") + ":"), "split");//$NON-NLS-1$//$NON-NLS-2$ 
		add(getOriginalFontField(), "growx, wrap");//$NON-NLS-1$

		add(getReplacementPanel(), "growx, wrap");//$NON-NLS-1$

		add(createButtonPanel(), "align right");//$NON-NLS-1$

	}
	
	public JLabel getReplacementFontLabel() {
		return replacementFontLabel;
	}
	
	/**
	 * Built on first call; buildLayout is the only caller here, so the panel is created once.
	 */
	private Component getReplacementPanel() {
		if (replacementPanel == null) {
			replacementPanel = new JPanel(new MigLayout("fillx"));//$NON-NLS-1$
			replacementPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.PropertyStrings.getString("ReplacementFont")));//$NON-NLS-1$
			replacementPanel.add(getReplacementFontChooser(), "growx, span, wrap");//$NON-NLS-1$
			replacementPanel.add(getReplacementFontLabel(), "wrap");//$NON-NLS-1$
		}
		return replacementPanel;
	}

	public GroupedComboBox getReplacementFontChooser() {
		if (replacementFontChooser == null) {
			replacementFontChooser = new GroupedComboBox();
		}
		return replacementFontChooser;
	}

	private ButtonBar createButtonPanel() {
		ButtonBar buttonPanel = ButtonBar.create();
		// The tag constraints mark each button's role for the ButtonBar's MigLayout rather than
		// fixing their order by insertion.
		buttonPanel.addButton(getSaveButton(), "tag ok");
		buttonPanel.addButton(getCancelButton(), "tag cancel");
		return buttonPanel;
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Localizer.AnnotationStrings.getString("Cancel"));//$NON-NLS-1$ 
		}
		return cancelButton;
	}

	public JButton getSaveButton() {
		if (saveButton == null) {
			saveButton = new JButton(Localizer.AnnotationStrings.getString("Save"));//$NON-NLS-1$ 
		}
		return saveButton;
	}


	public JTextField getOriginalFontField() {
		if (originalFontField == null)
			originalFontField = new JTextField();
		return originalFontField;
	}



}
