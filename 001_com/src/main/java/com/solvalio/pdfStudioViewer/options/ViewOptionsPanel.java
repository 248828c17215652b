package com.solvalio.pdfStudioViewer.options;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdfStudio.gui.ViewSettingsPanel;
import com.solvalio.pdfStudio.util.LabelBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The view part of the reader's display options: the rendering quality of text, images and line
 * art (each a level and whether it applies) and touch mode, which this panel shows, and the
 * binding with its override of the document's own binding and what the window title shows (file
 * name or document title), which are the controls of the display page's document form. The combos
 * are created empty; DisplayOptionsPanel fills them.
 */
public class ViewOptionsPanel extends JPanel {
	private JComboBox<String> textQualityCombo = null;
	private JComboBox<String> imageQualityCombo = null;
	private JComboBox<String> lineQualityCombo = null;
	private JCheckBox textQualityBox = null;
	private JCheckBox imageQualityBox = null;
	private JCheckBox lineQualityBox = null;
	private JCheckBox fingerModeBox = null;
	private final ViewSettingsPanel documentForm;

	/**
	 * @param documentForm the display page's document form (binding and title bar)
	 */
	public ViewOptionsPanel(ViewSettingsPanel documentForm) {
		super(new MigLayout("", "[][sizegroup c]")); //$NON-NLS-1$ //$NON-NLS-2$
		this.documentForm = documentForm;
		putClientProperty("Keywords", LabelBundle.PropertyStrings.getString("RenderingPanelKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		setBorder(BorderFactory.createTitledBorder(Localizer.bundle.getString("Quality"))); //$NON-NLS-1$

		add(getTextQualityBox(), "gapleft 25"); //$NON-NLS-1$
		add(getTextQualityCombo(), "growx, wrap"); //$NON-NLS-1$
		add(getImageQualityBox(), "gapleft 25"); //$NON-NLS-1$
		add(getImageQualityCombo(), "growx, wrap"); //$NON-NLS-1$
		add(getLineQualityBox(), "gapleft 25"); //$NON-NLS-1$
		add(getLineQualityCombo(), "growx, wrap"); //$NON-NLS-1$

		add(getFingerModeBox(), "span"); //$NON-NLS-1$
	}

	public JComboBox<String> getTextQualityCombo() {
		if (textQualityCombo == null) {
			textQualityCombo = new JComboBox<String>();
		}
		return textQualityCombo;
	}

	public JComboBox<String> getImageQualityCombo() {
		if (imageQualityCombo == null) {
			imageQualityCombo = new JComboBox<String>();
		}
		return imageQualityCombo;
	}

	public JComboBox<String> getLineQualityCombo() {
		if (lineQualityCombo == null) {
			lineQualityCombo = new JComboBox<String>();
		}
		return lineQualityCombo;
	}

	public JCheckBox getTextQualityBox() {
		if (textQualityBox == null) {
			textQualityBox = new JCheckBox(Localizer.bundle.getString("Text")); //$NON-NLS-1$
		}
		return textQualityBox;
	}

	public JCheckBox getImageQualityBox() {
		if (imageQualityBox == null) {
			imageQualityBox = new JCheckBox(Localizer.bundle.getString("Images")); //$NON-NLS-1$
		}
		return imageQualityBox;
	}

	public JCheckBox getLineQualityBox() {
		if (lineQualityBox == null) {
			lineQualityBox = new JCheckBox(LabelBundle.PropertyStrings.getString("VectorGraphics")); //$NON-NLS-1$
		}
		return lineQualityBox;
	}

	public JCheckBox getFingerModeBox() {
		if (fingerModeBox == null) {
			fingerModeBox = new JCheckBox(LabelBundle.PropertyStrings.getString("FingerMode")); //$NON-NLS-1$
		}
		return fingerModeBox;
	}

	public JComboBox<String> getBindingCombo() {
		return documentForm.getBindingCombo();
	}

	/**
	 * The form's "ignore document setting" check under the binding.
	 */
	public JCheckBox getBindingOverrideBox() {
		return documentForm.getIgnoreDocSettingCheck();
	}

	/**
	 * The form's title bar combo: file name or document title.
	 */
	public JComboBox<String> getPageNameCombo() {
		return documentForm.getTitleBarCombo();
	}

	/**
	 * The form's "ignore document setting" check under the title bar.
	 */
	public JCheckBox getTitleBarBox() {
		return documentForm.getIgnoreOpenPageCheck();
	}
}
