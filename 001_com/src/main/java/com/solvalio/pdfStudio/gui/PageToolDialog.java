/*
 * Abstract base for modal, resizable tool dialogs. A subclass supplies buildContent and
 * getTypeCombo. Neither constructor calls initDialog, so the subclass has to call it, and
 * buildContent runs during that call. All other getters create one control on first use and cache
 * it in a field, so repeated calls, the button bar and subclass layouts all share the same
 * instance.
 */
package com.solvalio.pdfStudio.gui;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import com.solvalio.notes.controls.OptionSelector;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.ui.NumberTextField;
import com.solvalio.pdf.ui.StyledComboBox;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.mb.icons.FirstLastIcon;
import com.solvalio.mb.icons.NavigationArrowIcon;
import com.solvalio.viewer.toolbar.layout.ToolbarSizes;

public abstract class PageToolDialog extends BaseDialog {

	protected JPanel mainPanel = null;
	protected JPanel buttonPanel = null;
	protected JPanel centerPanel = null;
	private JButton applyButton = null;
	private JButton closeButton = null;
	private BannerPanel optionsModel = null;
	private PageRangePanel pagesField = null;

	private InsertFieldsPanel helper = null;
	
	private JSpinner pageSpinner;
	private OptionSelector singleOption;
	private OptionSelector multiOption = null;
	private JComboBox typeCombo = null;
	private JCheckBox lineBorderCheckBox = null;
	private StyledComboBox styledComboBox = null;
	private FontSamplePanel panel = null;
	private OptionSelector secondaryOption = null;
	protected JComboBox typeComboBox = null;
	private JButton previousPageButton = null;
	private JButton firstPageButton = null;
	private JButton lastPageButton = null;
	private JButton nextPageButton = null;
	private JFormattedTextField pageField = null;
	private JLabel statusLabel = null;

	public PageToolDialog(Frame parentFrame) {
		super(parentFrame);
	}

	public PageToolDialog(Dialog parentDialog) {
		super(parentDialog);
	}

	/**
	 * Sets no title and does not pack; the dialog is sized and titled elsewhere. The default
	 * button is set only after the content pane is installed, and pressing Enter then fires Apply.
	 */
	protected void initDialog() {
		this.setModal(true);
		this.setResizable(true);
		this.setContentPane(buildContent());

		getRootPane().setDefaultButton(getApplyButton());
	}

	protected abstract JPanel buildContent();

	public JButton getApplyButton() {
		if (applyButton == null) {
			applyButton = new JButton(LabelBundle.PropertyStrings.getString("Apply")); //$NON-NLS-1$
		}

		return applyButton;
	}

	/**
	 * Despite the getter's name, the button is labelled "Close" and is held in closeButton.
	 */
	public JButton getCancelButton() {
		if (closeButton == null) {
			closeButton = new JButton(Localizer.AnnotationStrings.getString("Close")); //$NON-NLS-1$
		}

		return closeButton;
	}

	/**
	 * Builds a new bar on each call but reuses the cached Apply and Close buttons; the "tag ok"
	 * and "tag cancel" constraints are passed through to ButtonBar.addButton.
	 */
	protected ButtonBar createButtonBar() {
		ButtonBar buttonBar = ButtonBar.create();
		buttonBar.addButton(getApplyButton(), "tag ok"); //$NON-NLS-1$
		buttonBar.addButton(getCancelButton(), "tag cancel"); //$NON-NLS-1$

		return buttonBar;
	}

	public BannerPanel getOptionsModel() {
		if (optionsModel == null) {
			optionsModel = new BannerPanel();
		}

		return optionsModel;
	}

	public PageRangePanel getPagesField() {
		if (pagesField == null) {
			pagesField = new PageRangePanel(Localizer.AnnotationStrings.getString("Pages"));			 //$NON-NLS-1$
		}

		return pagesField;
	}

	protected InsertFieldsPanel getHelper() {
		if (helper == null) {
			helper = new InsertFieldsPanel();
		}

		return helper;
	}

	/**
	 * The model starts at 1, allows 0 up to Integer.MAX_VALUE, and steps by 1, so the spinner can
	 * go down to 0 even though it starts at 1.
	 */
	public JSpinner getPageSpinner() {
		if (pageSpinner == null) {
			pageSpinner = new JSpinner();
			pageSpinner.setModel(new SpinnerNumberModel(1, 0, Integer.MAX_VALUE, 1));
		}
		return pageSpinner;
	}

	/**
	 * Each getter call with the same flag still yields a separate OptionSelector: the single and
	 * secondary selectors are both built with false but are different objects.
	 */
	public OptionSelector getSingleOption() {
		if (singleOption == null) {
			singleOption = new OptionSelector(false);
		}
		return singleOption;
	}

	public OptionSelector getMultiOption() {
		if (multiOption == null) {
			multiOption = new OptionSelector(true);
		}
		return multiOption;
	}

	public JCheckBox getLineBorderCheckBox() {
		if (lineBorderCheckBox == null) {
			lineBorderCheckBox = new JCheckBox(LabelBundle.PropertyStrings.getString("LineBorder") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return lineBorderCheckBox;
	}

	/**
	 * The combo starts empty and is cached in typeCombo, not in the protected typeComboBox field.
	 */
	public JComboBox getTypeComboBox() {
		if (typeCombo == null) {
			typeCombo = new JComboBox<String>();
		}

		return typeCombo;
	}

	public JComboBox getStyledComboBox() {
		if (styledComboBox == null) {
			styledComboBox = new StyledComboBox();
		}
		return styledComboBox;
	}

	public FontSamplePanel getPanel() {
		if (panel == null) {
			panel = new FontSamplePanel();
		}
		return panel;
	}

	public OptionSelector getSecondaryOption() {
		if (secondaryOption == null) {
			secondaryOption = new OptionSelector(false);
		}
		return secondaryOption;
	}

	public abstract JComboBox getTypeCombo();

	public JButton getNextPageButton() {
		if (nextPageButton == null) {
			// The icon is 24 scaled by CursorIcons.scaleByDpi, and the maximum size is capped at
			// ToolbarSizes.BUTTON_SIZE so the button does not stretch in a growing layout; the
			// other three navigation buttons follow the same pattern.
			nextPageButton = new JButton(new NavigationArrowIcon(CursorIcons.scaleByDpi(24), NavigationArrowIcon.NEXT));
			nextPageButton.setMaximumSize(ToolbarSizes.BUTTON_SIZE);
			nextPageButton.setToolTipText(Localizer.AnnotationStrings.getString("NextPage")); //$NON-NLS-1$
		}
		return nextPageButton;
	}

	public JButton getPreviousPageButton() {
		if (previousPageButton == null) {
			previousPageButton = new JButton(new NavigationArrowIcon(CursorIcons.scaleByDpi(24), NavigationArrowIcon.PREVIOUS));
			previousPageButton.setMaximumSize(ToolbarSizes.BUTTON_SIZE);
			previousPageButton.setToolTipText(Localizer.AnnotationStrings.getString("PreviousPage")); //$NON-NLS-1$
		}
		return previousPageButton;
	}

	public JButton getFirstPageButton() {
		if (firstPageButton == null) {
			firstPageButton = new JButton(new FirstLastIcon(CursorIcons.scaleByDpi(24), FirstLastIcon.FIRST));
			firstPageButton.setMaximumSize(ToolbarSizes.BUTTON_SIZE);
			firstPageButton.setToolTipText(Localizer.AnnotationStrings.getString("FirstPage")); //$NON-NLS-1$
		}
		return firstPageButton;
	}

	public JButton getLastPageButton() {
		if (lastPageButton == null) {
			lastPageButton = new JButton(new FirstLastIcon(CursorIcons.scaleByDpi(24), FirstLastIcon.LAST));
			lastPageButton.setMaximumSize(ToolbarSizes.BUTTON_SIZE);
			lastPageButton.setToolTipText(Localizer.AnnotationStrings.getString("LastPage")); //$NON-NLS-1$
		}
		return lastPageButton;
	}

	public JFormattedTextField getPageField() {
		if (pageField == null) {
			pageField = new NumberTextField();
			// Six digits are put in the field only to measure it: the preferred size taken here is
			// wide enough for a six-digit page number in the field's font.
			pageField.setText("123456"); //$NON-NLS-1$

			Dimension d = pageField.getPreferredSize();
			// Fixing the preferred, minimum and maximum sizes to that measured size stops layouts
			// from shrinking or widening the field.
			pageField.setPreferredSize(d);
			pageField.setMinimumSize(d);
			pageField.setMaximumSize(d);

			// The sample text is cleared once the size is locked, so the field starts empty but
			// keeps its six-digit width.
			pageField.setText(""); //$NON-NLS-1$

			// The measured width is also stored as the "MinWidth" client property, as an int, for
			// code that reads the field's properties.
			pageField.putClientProperty("MinWidth", (int) d.getWidth()); //$NON-NLS-1$

			pageField.setHorizontalAlignment(JTextField.CENTER);

		}
		return pageField;
	}

	public JLabel getStatusLabel() {
		if (statusLabel == null) {
			statusLabel = new JLabel();
		}

		return statusLabel;
	}

}
