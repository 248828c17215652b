/*
 * Builds the Swing window of the form field properties dialog out of controls that each getter
 * creates the first time it is asked for. build runs getTabbedPane, which in turn runs the
 * create*Panel methods, and those pull in the getters, so one call to build creates almost every
 * control. The format tab is a CardLayout whose card names are the very FORMAT_ strings the
 * category combo holds, so showFormatCategory can show the selected item directly. The visibility
 * combo and the format lists likewise hold the String constants of WidgetDialogBase, which that
 * class reads the controls by.
 */
package com.solvalio.pdfStudio.forms.menu;

import com.solvalio.notes.fonts.FontItem;
import com.solvalio.notes.resources.Messages;
import com.solvalio.notes.widgets.ColorChooserButton;
import com.solvalio.pdf.dialogs.Localizer;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;

/**
 * The window of the form field properties dialog: the tabs and controls every field kind shares.
 * Tab 0 holds the general and appearance controls, tab 1 the options of the field kind (added by
 * the kind's dialog), then format, validation and calculation; the last tab holds the actions.
 * Controls are built on first call; WidgetDialogBase fills and reads them.
 */
public class WidgetDialogView extends JDialog {
	/**
	 * Action command of the OK button; the OK press reaches the listeners that WidgetDialogBase
	 * registers.
	 */
	public static final String OK_COMMAND = "Ok"; //$NON-NLS-1$
	/**
	 * Action command of the Cancel button; WidgetDialogBase.actionPerformed compares it with
	 * equals and calls onDispose.
	 */
	public static final String CANCEL_COMMAND = "Cancel"; //$NON-NLS-1$

	private JTabbedPane tabbedPane;
	/**
	 * formatCardPanel stays null until createFormatPanel runs, and showFormatCategory does nothing
	 * while it is null.
	 */
	private JPanel fieldNamePanel, toolTipPanel, secondaryPanel, formatCardPanel;
	private JLabel lockedLabel, secondaryLabel;
	private JTextField fieldNameField, toolTipField;
	private JCheckBox brightCheckBox, borderCheckBox;
	/**
	 * WidgetDialogBase reads a state of 0 from the locked box as unlocked and enables the other
	 * controls then.
	 */
	private MixedCheckBox lockedCheckBox, readOnlyCheckBox, requiredCheckBox, thousandsCheckBox, parenthesesCheckBox,
			simplifiedNotationCheckBox;
	private JComboBox<FontItem> fontCombo;
	private JComboBox<String> fontSizeCombo, orientationCombo, visibilityCombo, formatCategoryCombo, decimalsCombo,
			symbolCombo, currencySymbolCombo, negativeStyleCombo, calculationOperationCombo;
	/**
	 * Holds the PDF border style letters themselves; the renderer in getBorderStyleCombo shows a
	 * localized name for each.
	 */
	private JComboBox<Character> borderStyleCombo;
	private ColorChooserButton outerColorButton, innerColorButton, textColorButton;
	private JSpinner borderWidthSpinner;
	private JList<String> dateFormatList, timeFormatList, specialFormatList, calculationFieldList;
	private JTextField customDateFormatField, customTimeFormatField, customSpecialFormatField;
	private JTextArea customFormatScriptField, customKeystrokeScriptField, validationScriptField, calculationScriptField;
	private JRadioButton noValidationRadio, rangeValidationRadio, customValidationRadio;
	private JRadioButton noCalculationRadio, simpleCalculationRadio, customCalculationRadio;
	private JFormattedTextField rangeMinField, rangeMaxField;
	private JButton okButton, cancelButton;

	/**
	 * Application modal, so setVisible blocks the caller until the dialog closes. Closing by the
	 * window frame disposes the dialog without pressing Cancel, so no action event carries
	 * CANCEL_COMMAND then.
	 */
	public WidgetDialogView(Window parent) {
		super(parent, Messages.getString("Properties"), ModalityType.APPLICATION_MODAL); //$NON-NLS-1$
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/**
	 * Lays out the tabs; the kind's dialog calls it once its own controls exist.
	 */
	protected void build() {
		// The OK and Cancel buttons sit right aligned under the tabs, outside the tabbed pane, so
		// every tab shares them.
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(getOkButton());
		buttons.add(getCancelButton());
		getContentPane().setLayout(new BorderLayout());
		// The first getTabbedPane call creates all six tabs, including createOptionsPanel of the
		// subclass, so the kind's own controls must exist before build is called.
		getContentPane().add(getTabbedPane(), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// As the default button, OK is pressed by Enter in any field that does not consume that
		// key itself.
		getRootPane().setDefaultButton(getOkButton());
		// pack sizes the window to the largest preferred size among the tabs; it must come after
		// the tabs and buttons are added or the window keeps a zero size.
		pack();
	}

	/**
	 * The options tab of the field kind; the kinds' dialogs give their own.
	 */
	protected JComponent createOptionsPanel() {
		// The default options tab is empty; a kind that has options overrides this method.
		return new JPanel();
	}

	public JTabbedPane getTabbedPane() {
		// The order of the addTab calls fixes the tab indices, so a code that selects a tab by
		// index depends on it.
		if (tabbedPane == null) {
			tabbedPane = new JTabbedPane();
			tabbedPane.addTab(Messages.getString("General"), createGeneralPanel()); //$NON-NLS-1$
			tabbedPane.addTab(Messages.getString("Options"), createOptionsPanel()); //$NON-NLS-1$
			tabbedPane.addTab(Messages.getString("Format"), createFormatPanel()); //$NON-NLS-1$
			tabbedPane.addTab(Messages.getString("Validate"), createValidatePanel()); //$NON-NLS-1$
			tabbedPane.addTab(Messages.getString("Calculate"), createCalculatePanel()); //$NON-NLS-1$
			// The actions tab is an empty panel here.
			tabbedPane.addTab(Messages.getString("Actions"), new JPanel()); //$NON-NLS-1$
		}
		return tabbedPane;
	}

	/**
	 * Adds a label and its control as one row of a two column grid.
	 */
	protected static void addRow(JPanel panel, int row, JComponent label, JComponent control) {
		// A fresh constraints object for each row, so the settings of one row never carry over
		// into the next.
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.insets = new Insets(2, 4, 2, 4);
		c.anchor = GridBagConstraints.WEST;
		// A label goes into column 0 and keeps its preferred width because it gets no fill or
		// weight.
		if (label != null) {
			c.gridx = 0;
			panel.add(label, c);
		}
		// The control takes column 1, fills horizontally and gets all the extra width, so the
		// controls line up on the right.
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		// Without a label the control starts at column 0 and spans both columns; for example
		// addRow(panel, 4, null, box) puts box at gridx 0 with gridwidth 2, while a labeled row
		// puts it at gridx 1 with gridwidth 1.
		if (label == null) {
			c.gridx = 0;
			c.gridwidth = 2;
		}
		panel.add(control, c);
	}

	private JComponent createGeneralPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		// row is incremented after each use, so the order of the addRow calls is the top to bottom
		// order of the rows.
		int row = 0;
		addRow(panel, row++, null, getFieldNamePanel());
		addRow(panel, row++, null, getToolTipPanel());
		addRow(panel, row++, new JLabel(Messages.getString("Visibility") + ":"), getVisibilityCombo()); //$NON-NLS-1$ //$NON-NLS-2$
		addRow(panel, row++, new JLabel(Messages.getString("Orientation") + ":"), getOrientationCombo()); //$NON-NLS-1$ //$NON-NLS-2$
		addRow(panel, row++, null, getReadOnlyCheckBox());
		addRow(panel, row++, null, getRequiredCheckBox());
		addRow(panel, row++, getLockedLabel(), getLockedCheckBox());
		addRow(panel, row++, new JLabel(Messages.getString("BorderColor") + ":"), getOuterColorButton()); //$NON-NLS-1$ //$NON-NLS-2$
		addRow(panel, row++, new JLabel(Messages.getString("FillColor") + ":"), getInnerColorButton()); //$NON-NLS-1$ //$NON-NLS-2$
		addRow(panel, row++, new JLabel(Messages.getString("BorderStyle") + ":"), getBorderStyleCombo()); //$NON-NLS-1$ //$NON-NLS-2$
		addRow(panel, row++, new JLabel(Messages.getString("Width") + ":"), getBorderWidthSpinner()); //$NON-NLS-1$ //$NON-NLS-2$
		addRow(panel, row++, new JLabel(Messages.getString("Font") + ":"), getFontCombo()); //$NON-NLS-1$ //$NON-NLS-2$
		addRow(panel, row++, new JLabel(Messages.getString("FontSize") + ":"), getFontSizeCombo()); //$NON-NLS-1$ //$NON-NLS-2$
		addRow(panel, row++, new JLabel(Messages.getString("TextColor") + ":"), getTextColorButton()); //$NON-NLS-1$ //$NON-NLS-2$
		// The bright and border check boxes are created hidden, so their rows take no space until
		// a kind makes them visible.
		addRow(panel, row++, null, getBrightCheckBox());
		addRow(panel, row++, null, getBorderCheckBox());
		// The secondary label starts with no text and the secondary panel empty; a kind fills both
		// for its own extra row.
		addRow(panel, row++, getSecondaryLabel(), getSecondaryPanel());
		return panel;
	}

	private JComponent createFormatPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(new JLabel(Messages.getString("FormatCategory") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		top.add(getFormatCategoryCombo());
		panel.add(top, BorderLayout.NORTH);

		// The number card serves both the number and the percentage categories, as
		// showFormatCategory maps one onto the other.
		JPanel number = new JPanel(new GridBagLayout());
		int row = 0;
		// The decimal places row holds symbolCombo, whose items are the counts 0 to 10, and the
		// separator row holds decimalsCombo, whose items are the separator samples.
		addRow(number, row++, new JLabel(Messages.getString("DecimalPlaces") + ":"), getSymbolCombo()); //$NON-NLS-1$ //$NON-NLS-2$
		addRow(number, row++, new JLabel(Messages.getString("Separator") + ":"), getDecimalsCombo()); //$NON-NLS-1$ //$NON-NLS-2$
		addRow(number, row++, new JLabel(Messages.getString("Currency") + ":"), getCurrencySymbolCombo()); //$NON-NLS-1$ //$NON-NLS-2$
		// The symbol location row holds negativeStyleCombo, whose four entries say where the
		// currency symbol stands.
		addRow(number, row++, new JLabel(Messages.getString("SymbolLocation") + ":"), getNegativeStyleCombo()); //$NON-NLS-1$ //$NON-NLS-2$
		addRow(number, row++, null, getThousandsCheckBox());
		addRow(number, row++, null, getParenthesesCheckBox());

		JPanel date = new JPanel(new BorderLayout());
		date.add(new JScrollPane(getDateFormatList()), BorderLayout.CENTER);
		date.add(getCustomDateFormatField(), BorderLayout.SOUTH);
		JPanel time = new JPanel(new BorderLayout());
		time.add(new JScrollPane(getTimeFormatList()), BorderLayout.CENTER);
		time.add(getCustomTimeFormatField(), BorderLayout.SOUTH);
		JPanel special = new JPanel(new BorderLayout());
		special.add(new JScrollPane(getSpecialFormatList()), BorderLayout.CENTER);
		special.add(getCustomSpecialFormatField(), BorderLayout.SOUTH);
		// The custom category shows two script areas, each in its own scroll pane, one for the
		// format script and one for the keystroke script.
		JPanel custom = new JPanel(new GridBagLayout());
		addRow(custom, 0, new JLabel(Messages.getString("FormatScript") + ":"), new JScrollPane(getCustomFormatScriptField())); //$NON-NLS-1$ //$NON-NLS-2$
		addRow(custom, 1, new JLabel(Messages.getString("KeystrokeScript") + ":"), new JScrollPane(getCustomKeystrokeScriptField())); //$NON-NLS-1$ //$NON-NLS-2$

		// Each card is added under the same String object as the item of the format category
		// combo, and there is no card for FORMAT_PERCENT.
		formatCardPanel = new JPanel(new CardLayout());
		formatCardPanel.add(new JPanel(), WidgetDialogBase.FORMAT_NONE);
		formatCardPanel.add(number, WidgetDialogBase.FORMAT_NUMBER);
		formatCardPanel.add(date, WidgetDialogBase.FORMAT_DATE);
		formatCardPanel.add(time, WidgetDialogBase.FORMAT_TIME);
		formatCardPanel.add(special, WidgetDialogBase.FORMAT_SPECIAL);
		formatCardPanel.add(custom, WidgetDialogBase.FORMAT_OTHER);
		panel.add(formatCardPanel, BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Shows the controls of a format category; percentages share the number controls.
	 */
	public void showFormatCategory(String category) {
		// The early return keeps a call made before the format tab exists, for example from
		// refreshControls, from failing.
		if (formatCardPanel == null) {
			return;
		}
		// Compares by reference, which holds because the combo items are the constants themselves.
		// For example, Percentage shows the Number card and a null category shows the None card; a
		// name with no card leaves CardLayout on the current card.
		String card = category == WidgetDialogBase.FORMAT_PERCENT ? WidgetDialogBase.FORMAT_NUMBER : category;
		((CardLayout) formatCardPanel.getLayout()).show(formatCardPanel, card == null ? WidgetDialogBase.FORMAT_NONE : card);
	}

	private JComponent createValidatePanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		// The button group allows at most one validation radio to be selected; none is selected
		// until a radio is set.
		ButtonGroup group = new ButtonGroup();
		group.add(getNoValidationRadio());
		group.add(getRangeValidationRadio());
		group.add(getCustomValidationRadio());
		JPanel range = new JPanel(new FlowLayout(FlowLayout.LEFT));
		range.add(new JLabel(Messages.getString("From") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		range.add(getRangeMinField());
		range.add(new JLabel(Messages.getString("To") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
		range.add(getRangeMaxField());
		int row = 0;
		addRow(panel, row++, null, getNoValidationRadio());
		addRow(panel, row++, null, getRangeValidationRadio());
		// The From and To fields share one row under the range radio, and WidgetDialogBase enables
		// them only while that radio is selected.
		addRow(panel, row++, null, range);
		addRow(panel, row++, null, getCustomValidationRadio());
		addRow(panel, row++, null, new JScrollPane(getValidationScriptField()));
		return panel;
	}

	private JComponent createCalculatePanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		// Same exclusive grouping for the three calculation radios; WidgetDialogBase enables the
		// operation, field list and script only for the chosen radio.
		ButtonGroup group = new ButtonGroup();
		group.add(getNoCalculationRadio());
		group.add(getSimpleCalculationRadio());
		group.add(getCustomCalculationRadio());
		int row = 0;
		addRow(panel, row++, null, getNoCalculationRadio());
		addRow(panel, row++, null, getSimpleCalculationRadio());
		addRow(panel, row++, new JLabel(Messages.getString("Operation") + ":"), getCalculationOperationCombo()); //$NON-NLS-1$ //$NON-NLS-2$
		addRow(panel, row++, null, new JScrollPane(getCalculationFieldList()));
		addRow(panel, row++, null, getCustomCalculationRadio());
		addRow(panel, row++, null, getSimplifiedNotationCheckBox());
		addRow(panel, row++, null, new JScrollPane(getCalculationScriptField()));
		return panel;
	}

	public JPanel getFieldNamePanel() {
		if (fieldNamePanel == null) {
			// The name label and its text field share one panel, so the pair fills a single
			// spanning row of the general tab.
			fieldNamePanel = new JPanel(new BorderLayout(4, 0));
			fieldNamePanel.add(new JLabel(Messages.getString("Name") + ":"), BorderLayout.WEST); //$NON-NLS-1$ //$NON-NLS-2$
			fieldNameField = new JTextField(20);
			fieldNamePanel.add(fieldNameField, BorderLayout.CENTER);
		}
		return fieldNamePanel;
	}

	public JPanel getToolTipPanel() {
		if (toolTipPanel == null) {
			toolTipPanel = new JPanel(new BorderLayout(4, 0));
			toolTipPanel.add(new JLabel(Messages.getString("ToolTip") + ":"), BorderLayout.WEST); //$NON-NLS-1$ //$NON-NLS-2$
			toolTipField = new JTextField(20);
			toolTipPanel.add(toolTipField, BorderLayout.CENTER);
		}
		return toolTipPanel;
	}

	public JPanel getSecondaryPanel() {
		if (secondaryPanel == null) {
			secondaryPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		}
		return secondaryPanel;
	}

	public JLabel getSecondaryLabel() {
		if (secondaryLabel == null) {
			secondaryLabel = new JLabel();
		}
		return secondaryLabel;
	}

	public JLabel getLockedLabel() {
		if (lockedLabel == null) {
			lockedLabel = new JLabel(Messages.getString("Locked") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return lockedLabel;
	}

	public JCheckBox getBrightCheckBox() {
		if (brightCheckBox == null) {
			brightCheckBox = new JCheckBox(Messages.getString("Bright")); //$NON-NLS-1$
			// Hidden by default; its row appears only once a kind calls setVisible(true) on it.
			brightCheckBox.setVisible(false);
		}
		return brightCheckBox;
	}

	public JCheckBox getBorderCheckBox() {
		if (borderCheckBox == null) {
			borderCheckBox = new JCheckBox(Messages.getString("Border")); //$NON-NLS-1$
			borderCheckBox.setVisible(false);
		}
		return borderCheckBox;
	}

	public MixedCheckBox getLockedCheckBox() {
		if (lockedCheckBox == null) {
			// The box has no text of its own; its label is the separate locked label in the left
			// column.
			lockedCheckBox = new MixedCheckBox(""); //$NON-NLS-1$
		}
		return lockedCheckBox;
	}

	public MixedCheckBox getReadOnlyCheckBox() {
		if (readOnlyCheckBox == null) {
			readOnlyCheckBox = new MixedCheckBox(Messages.getString("ReadOnly")); //$NON-NLS-1$
		}
		return readOnlyCheckBox;
	}

	public MixedCheckBox getRequiredCheckBox() {
		if (requiredCheckBox == null) {
			requiredCheckBox = new MixedCheckBox(Messages.getString("Required")); //$NON-NLS-1$
		}
		return requiredCheckBox;
	}

	public JComboBox<FontItem> getFontCombo() {
		if (fontCombo == null) {
			fontCombo = new JComboBox<FontItem>();
		}
		return fontCombo;
	}

	public JComboBox<String> getFontSizeCombo() {
		if (fontSizeCombo == null) {
			// Editable, so a size that is not listed can be typed; the first entry is Auto.
			fontSizeCombo = new JComboBox<String>(new String[] { "Auto", "6", "8", "9", "10", "11", "12", "14", "16", "18", "20", "24", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$ //$NON-NLS-12$
					"36", "48", "72" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			fontSizeCombo.setEditable(true);
		}
		return fontSizeCombo;
	}

	public JComboBox<String> getOrientationCombo() {
		if (orientationCombo == null) {
			// Rotations in degrees as strings; WidgetDialogBase reads them relative to the page
			// rotation it stores in orientationOffset.
			orientationCombo = new JComboBox<String>(new String[] { "0", "90", "180", "270" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		return orientationCombo;
	}

	public JComboBox<String> getVisibilityCombo() {
		if (visibilityCombo == null) {
			// Holds the STATE_ constants themselves, so WidgetDialogBase can match a visibility
			// state to an item.
			visibilityCombo = new JComboBox<String>(new String[] { WidgetDialogBase.STATE_VISIBLE, WidgetDialogBase.STATE_HIDDEN,
					WidgetDialogBase.STATE_NO_VIEW, WidgetDialogBase.STATE_NOT_PRINTABLE });
		}
		return visibilityCombo;
	}

	/**
	 * The items are the PDF border style letters: solid, dashed, beveled, inset and underline.
	 */
	public JComboBox<Character> getBorderStyleCombo() {
		if (borderStyleCombo == null) {
			borderStyleCombo = new JComboBox<Character>(new Character[] { 'S', 'D', 'B', 'I', 'U' });
			final String[] names = { Messages.getString("Solid"), Messages.getString("Dashed"), Messages.getString("Beveled"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					Messages.getString("Inset"), Messages.getString("Underline") }; //$NON-NLS-1$ //$NON-NLS-2$
			borderStyleCombo.setRenderer(new javax.swing.DefaultListCellRenderer() {
				@Override
				public java.awt.Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
						boolean cellHasFocus) {
					Object shown = value;
					if (value instanceof Character) {
						// The position in "SDBIU" indexes the parallel names array; for example
						// 'B' gives index 2 and shows Beveled, while a letter outside the list is
						// shown as it is.
						int i = "SDBIU".indexOf(((Character) value).charValue()); //$NON-NLS-1$
						shown = i >= 0 ? names[i] : value;
					}
					return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
				}
			});
		}
		return borderStyleCombo;
	}

	public ColorChooserButton getOuterColorButton() {
		if (outerColorButton == null) {
			outerColorButton = new ColorChooserButton(true);
		}
		return outerColorButton;
	}

	public ColorChooserButton getInnerColorButton() {
		if (innerColorButton == null) {
			innerColorButton = new ColorChooserButton(true);
		}
		return innerColorButton;
	}

	public ColorChooserButton getTextColorButton() {
		if (textColorButton == null) {
			textColorButton = new ColorChooserButton(false);
		}
		return textColorButton;
	}

	public JSpinner getBorderWidthSpinner() {
		if (borderWidthSpinner == null) {
			// Starts at 1 and runs from 0 to 12 in steps of 1; the values are doubles.
			borderWidthSpinner = new JSpinner(new SpinnerNumberModel(1.0d, 0.0d, 12.0d, 1.0d));
		}
		return borderWidthSpinner;
	}

	public JComboBox<String> getFormatCategoryCombo() {
		if (formatCategoryCombo == null) {
			formatCategoryCombo = new JComboBox<String>(new String[] { WidgetDialogBase.FORMAT_NONE, WidgetDialogBase.FORMAT_NUMBER,
					WidgetDialogBase.FORMAT_PERCENT, WidgetDialogBase.FORMAT_DATE, WidgetDialogBase.FORMAT_TIME,
					WidgetDialogBase.FORMAT_SPECIAL, WidgetDialogBase.FORMAT_OTHER });
			// Every selection change switches the format card at once, apart from refreshControls,
			// which does the same from WidgetDialogBase.
			formatCategoryCombo.addActionListener(e -> showFormatCategory((String) formatCategoryCombo.getSelectedItem()));
		}
		return formatCategoryCombo;
	}

	/**
	 * The separator style, the second argument of AFNumber_Format and AFPercent_Format, by index:
	 * 1,234.56 1234.56 1.234,56 1234,56 1'234.56
	 */
	public JComboBox<String> getDecimalsCombo() {
		if (decimalsCombo == null) {
			// The index of the selected sample is the separator style, so the order of these five
			// samples must not change.
			decimalsCombo = new JComboBox<String>(new String[] { "1,234.56", "1234.56", "1.234,56", "1234,56", "1'234.56" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		}
		return decimalsCombo;
	}

	/**
	 * The number of decimal places, the first argument of AFNumber_Format and AFPercent_Format;
	 * numbers read from a field's script that are not listed are added.
	 */
	public JComboBox<String> getSymbolCombo() {
		if (symbolCombo == null) {
			// A DefaultComboBoxModel, so numbers read from a script that are not listed can be
			// added to it; index 2 preselects 2 decimal places.
			symbolCombo = new JComboBox<String>(new DefaultComboBoxModel<String>(new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" })); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$ //$NON-NLS-11$
			symbolCombo.setSelectedIndex(2);
		}
		return symbolCombo;
	}

	/**
	 * The first entry, None, writes no currency symbol.
	 */
	public JComboBox<String> getCurrencySymbolCombo() {
		if (currencySymbolCombo == null) {
			// The None entry comes from the annotation strings of Localizer rather than Messages;
			// the other entries are currency symbols.
			currencySymbolCombo = new JComboBox<String>(new DefaultComboBoxModel<String>(new String[] {
					Localizer.AnnotationStrings.getString("None"), "$", "\u20ac", "\u00a3", "\u00a5" })); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		}
		return currencySymbolCombo;
	}

	/**
	 * Where the currency symbol stands, by index: before the number with a space, before it,
	 * after it with a space, after it.
	 */
	public JComboBox<String> getNegativeStyleCombo() {
		if (negativeStyleCombo == null) {
			// The index of the selected entry gives the symbol position, so these four must stay
			// in this order.
			negativeStyleCombo = new JComboBox<String>(new String[] { Messages.getString("BeforeWithSpace"), Messages.getString("Before"), //$NON-NLS-1$ //$NON-NLS-2$
					Messages.getString("AfterWithSpace"), Messages.getString("After") }); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return negativeStyleCombo;
	}

	public MixedCheckBox getThousandsCheckBox() {
		if (thousandsCheckBox == null) {
			thousandsCheckBox = new MixedCheckBox(Messages.getString("ThousandsSeparator")); //$NON-NLS-1$
		}
		return thousandsCheckBox;
	}

	public MixedCheckBox getParenthesesCheckBox() {
		if (parenthesesCheckBox == null) {
			parenthesesCheckBox = new MixedCheckBox(Messages.getString("Parentheses")); //$NON-NLS-1$
		}
		return parenthesesCheckBox;
	}

	/**
	 * Each list allows one selection and shows six rows; the DefaultListModel lets items be added
	 * later.
	 */
	private static JList<String> createList(String[] items) {
		DefaultListModel<String> model = new DefaultListModel<String>();
		for (String item : items) {
			model.addElement(item);
		}
		JList<String> list = new JList<String>(model);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setVisibleRowCount(6);
		return list;
	}

	public JList<String> getDateFormatList() {
		if (dateFormatList == null) {
			// The date formats end with the custom item, which stands for the format typed in the
			// field below the list.
			dateFormatList = createList(new String[] { "m/d", "m/d/yy", "m/d/yyyy", "mm/dd/yy", "mm/dd/yyyy", "mm/yy", "d-mmm", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
					"d-mmm-yy", "dd-mmm-yy", "yy-mm-dd", "mmm-yy", "mmmm-yy", "mmm d, yyyy", "mmmm d, yyyy", "m/d/yy h:MM tt", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
					"m/d/yy HH:MM", WidgetDialogBase.CUSTOM_DATE_ITEM }); //$NON-NLS-1$
		}
		return dateFormatList;
	}

	public JList<String> getTimeFormatList() {
		if (timeFormatList == null) {
			// The time formats also end with CUSTOM_DATE_ITEM, which is shared with the date list.
			timeFormatList = createList(new String[] { "HH:MM", "h:MM tt", "HH:MM:ss", "h:MM:ss tt", WidgetDialogBase.CUSTOM_DATE_ITEM }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		return timeFormatList;
	}

	/**
	 * The special formats of AFSpecial_Format, by index, then the custom mask.
	 */
	public JList<String> getSpecialFormatList() {
		if (specialFormatList == null) {
			// The index of a selection gives the special format, so the four formats must stay in
			// this order before the custom mask item.
			specialFormatList = createList(new String[] { Messages.getString("ZipCode"), Messages.getString("ZipCode4"), //$NON-NLS-1$ //$NON-NLS-2$
					Messages.getString("PhoneNumber"), Messages.getString("SocialSecurityNumber"), WidgetDialogBase.CUSTOM_SPECIAL_ITEM }); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return specialFormatList;
	}

	public JList<String> getCalculationFieldList() {
		if (calculationFieldList == null) {
			// Keeps the default JList selection mode, so several fields can be picked for the
			// calculation. The model starts empty and WidgetDialogBase fills it with the full
			// field names, skipping duplicates.
			calculationFieldList = new JList<String>(new DefaultListModel<String>());
			calculationFieldList.setVisibleRowCount(6);
		}
		return calculationFieldList;
	}

	public JTextField getCustomDateFormatField() {
		if (customDateFormatField == null) {
			customDateFormatField = new JTextField(20);
		}
		return customDateFormatField;
	}

	public JTextField getCustomTimeFormatField() {
		if (customTimeFormatField == null) {
			customTimeFormatField = new JTextField(20);
		}
		return customTimeFormatField;
	}

	public JTextField getCustomSpecialFormatField() {
		if (customSpecialFormatField == null) {
			customSpecialFormatField = new JTextField(20);
		}
		return customSpecialFormatField;
	}

	private static JTextArea createScriptArea() {
		// Four rows of thirty columns that wrap long script lines, since each area sits in a
		// scroll pane.
		JTextArea area = new JTextArea(4, 30);
		area.setLineWrap(true);
		return area;
	}

	public JTextArea getCustomFormatScriptField() {
		if (customFormatScriptField == null) {
			customFormatScriptField = createScriptArea();
		}
		return customFormatScriptField;
	}

	public JTextArea getCustomKeystrokeScriptField() {
		if (customKeystrokeScriptField == null) {
			customKeystrokeScriptField = createScriptArea();
		}
		return customKeystrokeScriptField;
	}

	public JTextArea getValidationScriptField() {
		if (validationScriptField == null) {
			validationScriptField = createScriptArea();
		}
		return validationScriptField;
	}

	public JTextArea getCalculationScriptField() {
		if (calculationScriptField == null) {
			calculationScriptField = createScriptArea();
		}
		return calculationScriptField;
	}

	public JRadioButton getNoValidationRadio() {
		if (noValidationRadio == null) {
			noValidationRadio = new JRadioButton(Messages.getString("NoValidation")); //$NON-NLS-1$
		}
		return noValidationRadio;
	}

	public JRadioButton getRangeValidationRadio() {
		if (rangeValidationRadio == null) {
			rangeValidationRadio = new JRadioButton(Messages.getString("RangeValidation")); //$NON-NLS-1$
		}
		return rangeValidationRadio;
	}

	public JRadioButton getCustomValidationRadio() {
		if (customValidationRadio == null) {
			customValidationRadio = new JRadioButton(Messages.getString("CustomValidation")); //$NON-NLS-1$
		}
		return customValidationRadio;
	}

	public JRadioButton getNoCalculationRadio() {
		if (noCalculationRadio == null) {
			noCalculationRadio = new JRadioButton(Messages.getString("NoCalculation")); //$NON-NLS-1$
		}
		return noCalculationRadio;
	}

	public JRadioButton getSimpleCalculationRadio() {
		if (simpleCalculationRadio == null) {
			simpleCalculationRadio = new JRadioButton(Messages.getString("SimpleCalculation")); //$NON-NLS-1$
		}
		return simpleCalculationRadio;
	}

	public JRadioButton getCustomCalculationRadio() {
		if (customCalculationRadio == null) {
			customCalculationRadio = new JRadioButton(Messages.getString("CustomCalculation")); //$NON-NLS-1$
		}
		return customCalculationRadio;
	}

	/**
	 * The operations of AFSimple_Calculate.
	 */
	public JComboBox<String> getCalculationOperationCombo() {
		if (calculationOperationCombo == null) {
			// The selected item is the AFSimple_Calculate operation name itself, so the strings
			// must stay as they are.
			calculationOperationCombo = new JComboBox<String>(new String[] { "SUM", "PRD", "AVG", "MIN", "MAX" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		}
		return calculationOperationCombo;
	}

	public MixedCheckBox getSimplifiedNotationCheckBox() {
		if (simplifiedNotationCheckBox == null) {
			simplifiedNotationCheckBox = new MixedCheckBox(Messages.getString("SimplifiedFieldNotation")); //$NON-NLS-1$
		}
		return simplifiedNotationCheckBox;
	}

	private static JFormattedTextField createNumberField() {
		// The number format of the default locale, so the range bounds are typed and parsed with
		// that locale's separators.
		JFormattedTextField field = new JFormattedTextField(java.text.NumberFormat.getNumberInstance());
		field.setColumns(8);
		return field;
	}

	public JFormattedTextField getRangeMinField() {
		if (rangeMinField == null) {
			rangeMinField = createNumberField();
		}
		return rangeMinField;
	}

	public JFormattedTextField getRangeMaxField() {
		if (rangeMaxField == null) {
			rangeMaxField = createNumberField();
		}
		return rangeMaxField;
	}

	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(Messages.getString("OK")); //$NON-NLS-1$
			// Sets the command WidgetDialogBase checks; the OK button has no listener of its own
			// here.
			okButton.setActionCommand(OK_COMMAND);
		}
		return okButton;
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Messages.getString("Cancel")); //$NON-NLS-1$
			cancelButton.setActionCommand(CANCEL_COMMAND);
			// Cancel disposes the window through this listener, while the listener
			// WidgetDialogBase adds later calls onDispose for the same press.
			cancelButton.addActionListener(e -> dispose());
		}
		return cancelButton;
	}

	/**
	 * A titled group for a kind's options.
	 */
	protected static JPanel titled(JPanel panel, String title) {
		// Sets a titled border on the given panel, replacing any border it had, and returns the
		// same panel so it can be added in one expression.
		panel.setBorder(BorderFactory.createTitledBorder(title));
		return panel;
	}
}
