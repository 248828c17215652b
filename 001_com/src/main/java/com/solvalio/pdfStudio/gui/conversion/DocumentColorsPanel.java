/*
 * Lays out document color options: a check box to replace document colors, and a choice between a
 * high-contrast color pair picked from a combo box and custom page background and text colors. Two
 * more check boxes narrow which content is recolored. Components are created lazily by public
 * getters and cached, so the constructor and outside callers share the same instances. The class
 * keeps no values of its own; callers read the state through the getters.
 */
package com.solvalio.pdfStudio.gui.conversion;

import com.solvalio.notes.widgets.ColorChooser;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.ListLabelRenderer;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

public class DocumentColorsPanel extends JPanel {
	/**
	 * These keys are the combo model values. They are passed side by side with
	 * colorCombinationLabels to ListLabelRenderer, so both arrays are kept in the same order.
	 */
	private static final String[] colorCombinationKeys = { "greentextonblack", "yellowtextonblack", "whitetextonblack", "blacktextonwhite" };

	/**
	 * Looked up once, when the class is initialized.
	 */
	private static final String[] colorCombinationLabels = { LabelBundle.PropertyStrings.getString("greentextonblack"), LabelBundle.PropertyStrings.getString("yellowtextonblack"),
			LabelBundle.PropertyStrings.getString("whitetextonblack"), LabelBundle.PropertyStrings.getString("blacktextonwhite") };

	private JCheckBox replaceColorsCheck;
	private JRadioButton highContrastRadio;
	private JLabel highContrastLabel;
	private JComboBox<String> colorCombo;
	private JRadioButton customColorRadio;
	private JLabel pageBackgroundLabel;
	private ColorChooser pageBackgroundChooser;
	private JLabel textColorLabel;
	private ColorChooser textColorChooser;
	private JCheckBox onlyBlackCheck;
	private JCheckBox lineArtCheck;

	public DocumentColorsPanel() {

		// Insets scale with ThemeSettings.scale; only the top inset is set, and n keeps the
		// defaults elsewhere.
		setLayout(new MigLayout("ins " + ThemeSettings.scale(10) + " n n n, fillx")); //$NON-NLS-1$ //$NON-NLS-2$

		JPanel colorPanel = new JPanel(new MigLayout());
		colorPanel.putClientProperty("Keywords", LabelBundle.PropertyStrings.getString("DocumentColorsPanelKeywords")); //$NON-NLS-1$ //$NON-NLS-2$
		colorPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.PropertyStrings.getString("DocumentColorOptions"))); //$NON-NLS-1$
		// getColorCombo returns the replace-colors check box, which sits alone on the first row.
		colorPanel.add(getColorCombo(), "wrap"); //$NON-NLS-1$

		// A single column ([]) with wrap puts each added component on its own row. Platforms using
		// wide gaps get unrelated vertical spacing between rows.
		JPanel interiorPanel = new JPanel(new MigLayout("ins " + ThemeSettings.scale(5) + " n n n, wrap" + (Platform.useWideGaps() ? ", gapy unrel" : ""), "[]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		JPanel comboPanel = new JPanel(new MigLayout("ins 0")); //$NON-NLS-1$
		// getColorCombinationKeys returns the high-contrast label and getReplaceColorsCheck
		// returns the combination combo, so this row reads radio, label, combo.
		comboPanel.add(getHighContrastRadio(), "gapright " + ThemeSettings.scale(30)); //$NON-NLS-1$
		comboPanel.add(getColorCombinationKeys());
		comboPanel.add(getReplaceColorsCheck());
		interiorPanel.add(comboPanel);

		JPanel customColorPanel = new JPanel(new MigLayout("ins 0")); //$NON-NLS-1$
		customColorPanel.add(getCustomColorRadio(), "gapright " + ThemeSettings.scale(30)); //$NON-NLS-1$
		customColorPanel.add(getPageBackgroundLabel());
		customColorPanel.add(getPageBackgroundChooser(), "gapright " + ThemeSettings.scale(10)); //$NON-NLS-1$

		customColorPanel.add(getTextColorLabel());
		customColorPanel.add(getTextColorChooser());
		interiorPanel.add(customColorPanel);

		// The group makes the two radio buttons mutually exclusive; neither is selected at start.
		ButtonGroup colorModeGroup = new ButtonGroup();
		colorModeGroup.add(getHighContrastRadio());
		colorModeGroup.add(getCustomColorRadio());

		interiorPanel.add(getOnlyBlackCheck());
		interiorPanel.add(getLineArtCheck());
		colorPanel.add(interiorPanel);
		add(colorPanel, "growx"); //$NON-NLS-1$
	}

	public JComboBox<String> getReplaceColorsCheck() {
		// The model holds the keys, so getSelectedItem returns a key such as blacktextonwhite
		// while the renderer is given the localized labels for display.
		if (colorCombo == null) {

			ListLabelRenderer colorRenderer = new ListLabelRenderer(Arrays.asList(colorCombinationKeys), Arrays.asList(colorCombinationLabels));
			colorCombo = new JComboBox<String>(new DefaultComboBoxModel<String>(colorCombinationKeys));
			colorCombo.setRenderer(colorRenderer);
		}
		return colorCombo;
	}

	public JCheckBox getColorCombo() {
		if (replaceColorsCheck == null) {
			replaceColorsCheck = new JCheckBox(LabelBundle.PropertyStrings.getString("ReplaceDocumentColors")); //$NON-NLS-1$
		}

		return replaceColorsCheck;
	}

	public JRadioButton getHighContrastRadio() {
		if (highContrastRadio == null) {
			highContrastRadio = new JRadioButton(LabelBundle.PropertyStrings.getString("UseHighContrastColors")); //$NON-NLS-1$
		}

		return highContrastRadio;
	}

	public JLabel getColorCombinationKeys() {
		if (highContrastLabel == null) {
			highContrastLabel = new JLabel(LabelBundle.PropertyStrings.getString("HighContrastColorCombination") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return highContrastLabel;
	}

	public JRadioButton getCustomColorRadio() {
		if (customColorRadio == null) {
			customColorRadio = new JRadioButton(LabelBundle.PropertyStrings.getString("CustomColor") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		return customColorRadio;
	}

	public JLabel getPageBackgroundLabel() {
		if (pageBackgroundLabel == null) {
			pageBackgroundLabel = new JLabel(LabelBundle.PropertyStrings.getString("PageBackgroundAccessibility") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return pageBackgroundLabel;
	}

	public ColorChooser getPageBackgroundChooser() {
		if (pageBackgroundChooser == null) {
			pageBackgroundChooser = new ColorChooser(false);
		}

		return pageBackgroundChooser;
	}

	public JLabel getTextColorLabel() {
		if (textColorLabel == null) {
			textColorLabel = new JLabel(LabelBundle.PropertyStrings.getString("TextColorAccessibility") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return textColorLabel;
	}

	public ColorChooser getTextColorChooser() {
		if (textColorChooser == null) {
			textColorChooser = new ColorChooser(false);
		}

		return textColorChooser;
	}

	public JCheckBox getOnlyBlackCheck() {
		if (onlyBlackCheck == null) {
			onlyBlackCheck = new JCheckBox(LabelBundle.PropertyStrings.getString("OnlyChangeBlack")); //$NON-NLS-1$
		}
		return onlyBlackCheck;
	}

	public JCheckBox getLineArtCheck() {
		if (lineArtCheck == null) {
			lineArtCheck = new JCheckBox(LabelBundle.PropertyStrings.getString("ChangeLineArtColor")); //$NON-NLS-1$
		}
		return lineArtCheck;
	}

}
