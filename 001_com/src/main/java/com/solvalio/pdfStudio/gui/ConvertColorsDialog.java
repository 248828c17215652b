/*
 * Lays out the Convert Colors dialog in three parts. The source section holds a color picker, a
 * tolerance spinner, text, vector and image checkboxes, and a page range. The destination section
 * holds a color picker and an ICC profile list, and an OK/Cancel bar sits below. Each component is
 * created by its getter on first request and cached in a field, so the instance in the layout is
 * the one callers later get to read values or attach listeners. The dialog handles no events
 * itself: createFor builds it and the constructors assemble the content pane.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.ui.GroupedComboBox;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.shared.color.ColorPickerButton;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class ConvertColorsDialog extends BaseDialog {

	private JPanel mainPanel;
	private JButton okButton;
	private JButton cancelButton;
	private JPanel sourcePanel;
	private JPanel destinationPanel;

	private ColorPickerButton destinationColorPicker;
	private GroupedComboBox iccProfileList;
	private JPanel sourceColorPanel;
	private ColorPickerButton sourceColorPicker;
	private JSpinner toleranceSpinner;
	private JPanel contentTypePanel;
	private JCheckBox textCheckBox;
	private JCheckBox vectorCheckBox;
	private JCheckBox imageCheckBox;
	/**
	 * Built on first request like the other components; its label comes from the annotation
	 * strings.
	 */
	private PageRangePanel pagesPanel = null;

	/**
	 * Each BaseDialog owner type needs its own constructor. Both set the title and build the whole
	 * content pane at once.
	 */
	private ConvertColorsDialog(Frame owner) {
		super(owner);

		setTitle(LabelBundle.lookup.getString("ConvertColors"));

		Container content = createMainPanel();
		setContentPane(content);
	}

	private ConvertColorsDialog(Dialog owner) {
		super(owner);

		setTitle(LabelBundle.lookup.getString("ConvertColors"));

		Container content = createMainPanel();
		setContentPane(content);
	}

	/**
	 * Picks the constructor that matches the owner's type and falls back to a null Frame owner.
	 * The owner itself must be non-null, because its position is read afterwards.
	 */
	public static ConvertColorsDialog createFor(Window owner) {
		ConvertColorsDialog dlg = null;
		if (owner instanceof Frame)
			dlg = new ConvertColorsDialog((Frame) owner);
		else if (owner instanceof Dialog)
			dlg = new ConvertColorsDialog((Dialog) owner);
		else
			dlg = new ConvertColorsDialog((Frame) null);

		// Places the dialog 10 px right of and 120 px below the owner's corner, so an owner at
		// (200, 100) gives (210, 220).
		dlg.setLocation(owner.getX() + 10, owner.getY() + 120);

		dlg.setResizable(false);

		dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		return dlg;
	}

	private JPanel createDestinationPanel() {
		if (destinationPanel == null) {
			destinationPanel = new JPanel(new MigLayout("fill"));

			destinationPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("DestinationColor")));

			// "split 2" keeps each label beside its control in one cell and "wrap" ends the row,
			// which gives two label-and-control rows.
			JPanel innerPanel = new JPanel(new MigLayout("gap 10px 10px"));

			innerPanel.add(new JLabel(LabelBundle.lookup.getString("DestinationColor") + ": "), "split 2");
			innerPanel.add(getDestinationColorPicker(), "wrap");
			
			innerPanel.add(new JLabel(LabelBundle.lookup.getString("ICCColorProfiles") + ": "), "split 2");
			innerPanel.add(getIccProfileList(), "wrap");

			destinationPanel.add(innerPanel, "growx, wrap");
		}

		return destinationPanel;
	}

	/**
	 * Stacks the source color row, the content-type checkboxes and the page range, one per row.
	 */
	private JPanel createSourcePanel() {
		if (sourcePanel == null) {
			sourcePanel = new JPanel(new MigLayout("fill"));

			sourcePanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("SourceColor")));

			sourcePanel.add(createSourceColorPanel(), "wrap");
			sourcePanel.add(createContentTypePanel(), "wrap");
			sourcePanel.add(getPagesPanel(), "wrap");
		}
		return sourcePanel;
	}

	private JPanel createMainPanel() {
		if (mainPanel == null) {
			// One column with a wrap after every component, so the source, destination and button
			// sections stack vertically. growx stretches them to a shared width.
			mainPanel = new JPanel(new MigLayout("fill, wrap", "[]", ""));

			mainPanel.add(createSourcePanel(), "growx");
			mainPanel.add(createDestinationPanel(), "growx");
			mainPanel.add(createButtonPanel(), "growx");
		}
		return mainPanel;
	}

	public GroupedComboBox getIccProfileList() {
		if (iccProfileList == null) {
			iccProfileList = new GroupedComboBox();
		}
		return iccProfileList;
	}

	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(Localizer.AnnotationStrings.getString("OK"));
		}
		return okButton;
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Localizer.AnnotationStrings.getString("Cancel"));
		}
		return cancelButton;
	}

	/**
	 * Unlike the other builders this is not cached and makes a new bar on each call, though the
	 * buttons added to it are the cached ones.
	 */
	private ButtonBar createButtonPanel() {
		ButtonBar buttonPanel = ButtonBar.create();

		buttonPanel.addButton(getOkButton(), "tag ok");
		buttonPanel.addButton(getCancelButton(), "tag cancel");

		return buttonPanel;
	}

	public ColorPickerButton getSourceColorPicker() {
		if (sourceColorPicker == null) {
			sourceColorPicker = new ColorPickerButton(true);
		}
		return sourceColorPicker;
	}

	public ColorPickerButton getDestinationColorPicker() {
		if (destinationColorPicker == null) {
			destinationColorPicker = new ColorPickerButton(true);
		}
		return destinationColorPicker;
	}

	public JPanel createSourceColorPanel() {
		if (sourceColorPanel == null) {
			sourceColorPanel = new JPanel(new MigLayout("fill, gap 0, ins 0"));

			// Sits inside the source panel, which carries the same title on its own border.
			sourceColorPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("SourceColor")));

			sourceColorPanel.add(getSourceColorPicker());
			sourceColorPanel.add(new JLabel(LabelBundle.lookup.getString("ColorTolerance") + ":"),
					"gap " + ThemeSettings.scale(15));
			sourceColorPanel.add(getToleranceSpinner(), "wrap");
		}
		return sourceColorPanel;
	}

	public JPanel createContentTypePanel() {
		if (contentTypePanel == null) {
			contentTypePanel = new JPanel(new MigLayout("fill, gap 0, ins 0"));

			contentTypePanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.lookup.getString("ContentType")));

			contentTypePanel.add(getTextCheckBox());
			contentTypePanel.add(getVectorCheckBox(), "gap " + ThemeSettings.scale(15));
			contentTypePanel.add(getImageCheckBox(), "gap " + ThemeSettings.scale(15));

		}
		return contentTypePanel;
	}

	public JCheckBox getTextCheckBox() {
		if (textCheckBox == null) {
			textCheckBox = new JCheckBox(Localizer.AnnotationStrings.getString("Text"));
		}
		return textCheckBox;
	}

	public JCheckBox getVectorCheckBox() {
		if (vectorCheckBox == null) {
			vectorCheckBox = new JCheckBox(LabelBundle.lookup.getString("VectorGraphics"));
		}
		return vectorCheckBox;
	}

	public JCheckBox getImageCheckBox() {
		if (imageCheckBox == null) {
			imageCheckBox = new JCheckBox(Localizer.AnnotationStrings.getString("Images"));
		}
		return imageCheckBox;
	}

	public JSpinner getToleranceSpinner() {
		if (toleranceSpinner == null) {
			// Starts at 5 and allows 0 to 99 in steps of 1. The model holds doubles, so getValue
			// returns a Double, not an Integer.
			toleranceSpinner = new JSpinner(new SpinnerNumberModel(5d, 0d, 99d, 1d));
		}
		return toleranceSpinner;
	}

	public PageRangePanel getPagesPanel() {
		if (pagesPanel == null) {
			pagesPanel = new PageRangePanel(Localizer.AnnotationStrings.getString("Pages"));
		}
		return pagesPanel;
	}
}
