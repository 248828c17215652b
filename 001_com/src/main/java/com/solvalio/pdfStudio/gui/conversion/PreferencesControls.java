/*
 * Builds a page of form-related check boxes and a nested group of seven link buttons for the
 * default field appearance. Every control is created lazily by its getter and reused. The
 * constructor stacks the check boxes one per row and adds the nested group last; the rename check
 * box and the link buttons live only inside that group. Nothing here attaches listeners or reads
 * preferences, so the owner wires the link buttons and loads and stores the check box states
 * through the getters.
 */
package com.solvalio.pdfStudio.gui.conversion;

import com.solvalio.pdfStudio.gui.RegistrationForm.LinkButton;
import com.solvalio.pdfStudio.util.LabelBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The controls of the Forms page of the editor's preferences: how form fields are painted and
 * named, the stamp preview, and links that open the default field appearance for each property.
 */
public class PreferencesControls extends JPanel {

	private JCheckBox paintPushButtonsBox;
	private JCheckBox paintOnlyImageButtonsBox;
	private JCheckBox paintNonprintFieldsBox;
	private JCheckBox renameFieldsBox;
	private JCheckBox customStampPreviewBox;
	private JPanel professionalOptions;
	private LinkButton fontButton;
	private LinkButton sizeButton;
	private LinkButton colorButton;
	private LinkButton styleButton;
	private LinkButton alignButton;
	private LinkButton borderButton;
	private LinkButton fillButton;

	public PreferencesControls() {
		// With hidemode 3, a hidden component and its gaps take no space, so making the
		// professional options group invisible collapses its row instead of leaving a blank.
		setLayout(new MigLayout("fillx, ins 10 n n n, hidemode 3")); //$NON-NLS-1$
		add(getPaintPushButtonsBox(), "wrap"); //$NON-NLS-1$
		// The 20-pixel left gap indents this box beneath the one above it.
		add(getPaintOnlyImageButtonsBox(), "gapleft 20, wrap"); //$NON-NLS-1$
		add(getPaintNonprintFieldsBox(), "wrap"); //$NON-NLS-1$
		add(getCustomStampPreviewBox(), "wrap"); //$NON-NLS-1$
		// The group is added last, so it sits at the bottom, and growx lets its titled border span
		// the page width.
		add(getProfessionalOptions(), "growx, wrap"); //$NON-NLS-1$
	}

	/**
	 * The options of the professional edition: field naming and the default field appearance.
	 */
	public JPanel getProfessionalOptions() {
		// The panel is built once, and later calls return the same panel, so the constructor and
		// any caller that hides it share one instance.
		if (professionalOptions == null) {
			// ins 0 drops the inner insets so the group's rows line up with the check boxes of the
			// outer page.
			professionalOptions = new JPanel(new MigLayout("ins 0")); //$NON-NLS-1$
			professionalOptions.add(getRenameFieldsBox(), "span, wrap"); //$NON-NLS-1$
			// This inner layout has no wrap, so the seven link buttons sit in a single row in the
			// order they are added.
			JPanel defaults = new JPanel(new MigLayout("ins 5")); //$NON-NLS-1$
			defaults.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("FieldDefaults"))); //$NON-NLS-1$
			defaults.add(getFontButton());
			defaults.add(getSizeButton());
			defaults.add(getColorButton());
			defaults.add(getStyleButton());
			defaults.add(getAlignButton());
			defaults.add(getBorderButton());
			defaults.add(getFillButton());
			// span, growx gives the titled border the full width of the group, below the rename
			// box.
			professionalOptions.add(defaults, "span, growx"); //$NON-NLS-1$
		}
		return professionalOptions;
	}

	public JCheckBox getPaintPushButtonsBox() {
		if (paintPushButtonsBox == null) {
			paintPushButtonsBox = new JCheckBox(LabelBundle.lookup.getString("PaintPushButtons")); //$NON-NLS-1$
		}
		return paintPushButtonsBox;
	}

	public JCheckBox getPaintOnlyImageButtonsBox() {
		if (paintOnlyImageButtonsBox == null) {
			paintOnlyImageButtonsBox = new JCheckBox(LabelBundle.lookup.getString("PaintOnlyImageButtons")); //$NON-NLS-1$
		}
		return paintOnlyImageButtonsBox;
	}

	public JCheckBox getPaintNonprintFieldsBox() {
		if (paintNonprintFieldsBox == null) {
			paintNonprintFieldsBox = new JCheckBox(LabelBundle.lookup.getString("PaintNonprintFields")); //$NON-NLS-1$
		}
		return paintNonprintFieldsBox;
	}

	public JCheckBox getRenameFieldsBox() {
		if (renameFieldsBox == null) {
			renameFieldsBox = new JCheckBox(LabelBundle.lookup.getString("RenameFields")); //$NON-NLS-1$
		}
		return renameFieldsBox;
	}

	public JCheckBox getCustomStampPreviewBox() {
		if (customStampPreviewBox == null) {
			customStampPreviewBox = new JCheckBox(LabelBundle.lookup.getString("CustomStampPreview")); //$NON-NLS-1$
		}
		return customStampPreviewBox;
	}

	/**
	 * A link button only carries its label here. What a click does depends on the listener the
	 * owner adds.
	 */
	public LinkButton getFontButton() {
		if (fontButton == null) {
			fontButton = new LinkButton(LabelBundle.lookup.getString("Font")); //$NON-NLS-1$
		}
		return fontButton;
	}

	public LinkButton getSizeButton() {
		if (sizeButton == null) {
			sizeButton = new LinkButton(LabelBundle.lookup.getString("Size")); //$NON-NLS-1$
		}
		return sizeButton;
	}

	public LinkButton getColorButton() {
		if (colorButton == null) {
			colorButton = new LinkButton(LabelBundle.lookup.getString("Color")); //$NON-NLS-1$
		}
		return colorButton;
	}

	public LinkButton getStyleButton() {
		if (styleButton == null) {
			styleButton = new LinkButton(LabelBundle.lookup.getString("Style")); //$NON-NLS-1$
		}
		return styleButton;
	}

	public LinkButton getAlignButton() {
		if (alignButton == null) {
			alignButton = new LinkButton(LabelBundle.lookup.getString("Align")); //$NON-NLS-1$
		}
		return alignButton;
	}

	public LinkButton getBorderButton() {
		if (borderButton == null) {
			borderButton = new LinkButton(LabelBundle.lookup.getString("Border")); //$NON-NLS-1$
		}
		return borderButton;
	}

	public LinkButton getFillButton() {
		if (fillButton == null) {
			fillButton = new LinkButton(LabelBundle.lookup.getString("Fill")); //$NON-NLS-1$
		}
		return fillButton;
	}
}
