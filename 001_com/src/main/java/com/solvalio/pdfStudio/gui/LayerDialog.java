package com.solvalio.pdfStudio.gui;

import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.OptionalContentLayer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.ui.ListLabelRenderer;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.viewer.toolbar.Viewer;

/**
 * Dialog to allow the user to select the source document and pages and the
 * attributes of the layer.
 */

public class LayerDialog extends BaseDialog {
	private JPanel contentPane;
	private JPanel importOptionsPanel;
	private JLabel filePathLabel;
	private JSpinner startPageSpinner;
	private JComboBox layerCombo;
	private JRadioButton prependButton;
	private JRadioButton appendButton;
	private JButton okButton;
	private JButton cancelButton;
	private JTextField layerNameField;
	private JComboBox showOnPrintCombo;
	private PageRangePanel sourcePanel = null;

	/**
	 * Create the dialog.
	 */
	public LayerDialog(Viewer viewer) {
		super(SwingUtilities.windowForComponent(viewer));

		initialize();
	}

	private void initialize() {
		// getContentPane is overridden below to build the panel lazily, so this installs that
		// panel as the content pane.
		setContentPane(getContentPane());
		getRootPane().setDefaultButton(getOkButton());
		setTitle(LabelBundle.lookup.getString("Import") + " " + Messages.getString("Layer")); //$NON-NLS-1$ //$NON-NLS-2$

		// Packing comes before setLocationRelativeTo so the placement uses the final size.
		pack();

		setModal(true);
		setLocationRelativeTo(getOwner());

		setResizable(false);
	}

	@Override
	public JPanel getContentPane() {
		if (contentPane == null) {
			// The row constraints put a 10 pixel gap above the first row and after it.
			contentPane = new JPanel(new MigLayout("", "", "10[]10[][]"));

			contentPane.add(new JLabel(LabelBundle.lookup.getString("Source") //$NON-NLS-1$
					+ " " + Localizer.AnnotationStrings.getString("File") + ":"), "span 2, split 2"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			contentPane.add(getFileLabel(), "grow, wrap"); //$NON-NLS-1$

			contentPane.add(getSourcePanel(), "grow, wrap"); //$NON-NLS-1$

			contentPane.add(getImportOptionsPanel(), "grow, wrap"); //$NON-NLS-1$

			contentPane.add(getButtonPanel(), "align right"); //$NON-NLS-1$
		}

		return contentPane;
	}

	/**
	 * Get the panel that the user selects the source pages from the source
	 * document
	 * 
	 * @return PageRangePanel to select source pages
	 */
	public PageRangePanel getSourcePanel() {
		if (sourcePanel == null) {
			sourcePanel = new PageRangePanel(LabelBundle.lookup.getString("SourcePages")); //$NON-NLS-1$
		}

		return sourcePanel;
	}

	public JPanel getImportOptionsPanel() {
		if (importOptionsPanel == null) {
			importOptionsPanel = new JPanel();
			importOptionsPanel
					.setLayout(new MigLayout("", "[right]10[][][]", "10[]10[]10[]10[]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			importOptionsPanel
					.setBorder(BorderFactory.createTitledBorder("Import Options")); //$NON-NLS-1$

			importOptionsPanel.add(new JLabel(Messages.getString("Layer") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			// A fixed width: "!" makes minimum, preferred and maximum equal. The int cast
			// truncates, so a scale of 1.5 gives "w 300!".
			importOptionsPanel.add(getLayerComboBox(),
					"split3, span3, w " + (int) (200.0 * Platform.getScaleFactor()) + "!, wrap"); //$NON-NLS-1$ //$NON-NLS-2$

			importOptionsPanel.add(new JLabel(Messages.getString("Layer") + " "
					+ Localizer.AnnotationStrings.getString("Name") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			importOptionsPanel.add(getNameField(),
					"split3, span3, w " + (int) (200.0 * Platform.getScaleFactor()) + "!, wrap"); //$NON-NLS-1$ //$NON-NLS-2$

			importOptionsPanel
					.add(new JLabel(LabelBundle.lookup.getString("StartingAtPage") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			// Same rule, 50 scaled: a scale of 1.25 gives "w 62!".
			importOptionsPanel.add(getPageSpinner(),
					"w " + (int) (50.0 * Platform.getScaleFactor()) + "!, wrap"); //$NON-NLS-1$ //$NON-NLS-2$

			// The group makes append and prepend mutually exclusive. Append starts selected.
			ButtonGroup appendPrependGroup = new ButtonGroup();
			appendPrependGroup.add(getAppendButton());
			appendPrependGroup.add(getPrependButton());
			
			importOptionsPanel.add(new JLabel(LabelBundle.lookup.getString("ShowOnPrint") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			importOptionsPanel.add(getShowOnPrintCombo(), "wrap"); //$NON-NLS-1$

			importOptionsPanel.add(new JLabel(Messages.getString("Insert") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			importOptionsPanel.add(getAppendButton());
			importOptionsPanel.add(getPrependButton(), "wrap"); //$NON-NLS-1$
			
		}

		return importOptionsPanel;
	}

	public JLabel getFileLabel() {
		if (filePathLabel == null) {
			filePathLabel = new JLabel("file path"); //$NON-NLS-1$
		}
		return filePathLabel;
	}

	/**
	 * Get the spinner used to select the start page
	 * 
	 * @return start page spinner
	 */
	public JSpinner getPageSpinner() {
		if (startPageSpinner == null) {
			startPageSpinner = new JSpinner();
			startPageSpinner.setValue(1);
		}
		return startPageSpinner;
	}

	/**
	 * Get the combo box that specifies which layer to add the source pages
	 * 
	 * @return source layer combo
	 */
	public JComboBox getLayerComboBox() {
		if (layerCombo == null) {
			layerCombo = new JComboBox<>();
		}
		return layerCombo;
	}

	/**
	 * Get the button indicating that source pages are added before the
	 * destination content.
	 * 
	 * @return Prepend Button
	 */
	public JRadioButton getPrependButton() {
		if (prependButton == null) {
			prependButton = new JRadioButton(LabelBundle.lookup.getString("PrependPageContent")); //$NON-NLS-1$
		}
		return prependButton;
	}

	/**
	 * Get the button indicating that source pages are added after the
	 * destination content.
	 * 
	 * @return Append Button
	 */
	public JRadioButton getAppendButton() {
		if (appendButton == null) {
			appendButton = new JRadioButton(LabelBundle.lookup.getString("AppendPageContent")); //$NON-NLS-1$
			appendButton.setSelected(true);
		}
		return appendButton;
	}

	private ButtonBar getButtonPanel() {
		ButtonBar buttonBar = ButtonBar.create();

		buttonBar.addButton(getOkButton(), "tag ok");
		buttonBar.addButton(getCancelButton(), "tag cancel");

		return buttonBar;
	}

	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(Localizer.AnnotationStrings.getString("OK")); //$NON-NLS-1$
		}
		return okButton;
	}

	public JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Localizer.AnnotationStrings.getString("Cancel")); //$NON-NLS-1$
		}
		return cancelButton;
	}

	/**
	 * Get the field to change the layer name
	 * 
	 * @return layer name field
	 */
	public JTextField getNameField() {
		if (layerNameField == null) {
			layerNameField = new JTextField();
		}
		return layerNameField;
	}
	
	/**
	 * Get the combo box specifying when does the layer appear in print
	 */
	public JComboBox getShowOnPrintCombo() {
		if (showOnPrintCombo == null) {
			showOnPrintCombo = new JComboBox<>();
			
			// We can't directly convert our UsagePolicy Enum to Strings unless these entries are localized.
			// Need to translate each usage policy to its corresponding String and the translated String will be what will be displayed in the list.
			OptionalContentLayer.UsagePolicy[] values = {OptionalContentLayer.UsagePolicy.WHEN_VISIBLE,
					OptionalContentLayer.UsagePolicy.ALWAYS, OptionalContentLayer.UsagePolicy.NEVER};
			String[] names = {LabelBundle.lookup.getString("WhenVisible"), LabelBundle.lookup.getString("Always"), LabelBundle.lookup.getString("Never")};
			
			showOnPrintCombo.setRenderer(new ListLabelRenderer(Arrays.asList(values), Arrays.asList(names)));
			// WHEN_VISIBLE is first, so it is the initial selection.
			showOnPrintCombo.setModel(new DefaultComboBoxModel<>(values));
		}
		
		return showOnPrintCombo;
	}
}
