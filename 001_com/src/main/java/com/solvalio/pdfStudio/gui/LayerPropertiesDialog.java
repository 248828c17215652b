/*
 * Edits one optional-content layer's name, default on/off state, lock flag and print usage in a
 * modal dialog. showLayerProperties picks a JFrame or JDialog owner from the viewer's window,
 * calls initialize, and packs and shows the dialog. initialize must store the layer before any
 * getter runs, because the name field and lock check read it when first created. OK writes every
 * control back to the layer, cast to OptionalContentLayer, and then calls
 * DocumentLayers.updateLayer; Cancel only disposes.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.notes.resources.Messages;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.DocumentLayers;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.OptionalContentLayer;
import com.solvalio.pdf.document.PermissionChecks;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.ui.ListLabelRenderer;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class LayerPropertiesDialog extends BaseDialog implements ActionListener {
	private com.solvalio.viewer.toolbar.Viewer viewer;
	private Layer layer;
	private JPanel contentPanel;
	private JTextField nameField;
	private JComboBox defaultStateCombo;
	private JComboBox showOnPrintCombo;
	private JButton cancelButton;
	private JButton okButton;
	private JCheckBox lockCheckBox;
	
	private static final String OK_COMMAND= "OK"; //$NON-NLS-1$
	private static final String CANCEL_COMMAND= "Cancel"; //$NON-NLS-1$
	
	private LayerPropertiesDialog() {
		super();
	}
	
	private LayerPropertiesDialog(JFrame owner) {
		super(owner);
	}
	
	private LayerPropertiesDialog(JDialog owner) {
		super(owner);
	}
	
	/**
	 * Shows the properties dialog for the given layer.
	 * @param viewer
	 * @param layer
	 */
	public static void showLayerProperties(com.solvalio.viewer.toolbar.Viewer viewer, Layer layer) {
		// A viewer outside any JFrame or JDialog gets the constructor with no owner.
		Window parent = SwingUtilities.windowForComponent(viewer);
		LayerPropertiesDialog dlg;
		if (parent instanceof JFrame) {
			dlg = new LayerPropertiesDialog((JFrame) parent);
		} else if (parent instanceof JDialog) {
			dlg = new LayerPropertiesDialog((JDialog)parent);
		} else {
			dlg = new LayerPropertiesDialog();
		}
		dlg.initialize(viewer, layer);
		dlg.setTitle(com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("LayerProperties")); //$NON-NLS-1$
		dlg.pack();
		dlg.setLocationRelativeTo(dlg.getOwner());
		dlg.setModal(true);
		dlg.setVisible(true);
	}
	
	private void initialize(com.solvalio.viewer.toolbar.Viewer viewer, Layer layer) {
		this.viewer = viewer;
		this.layer = layer;
		getRootPane().setDefaultButton(getOkButton());
		// The content panel is built here, after the layer is stored, because getNameField and
		// getLockCheckBox read the layer on their first call.
		setContentPane(getContentPanel());
		// The selections match model items by equals, so the Integer default state and the
		// UsagePolicy value must be among the listed items; a non-editable combo ignores any other
		// value.
		getShowOnPrintCombo().setSelectedItem(((OptionalContentLayer)this.layer).getPrintUsage());
		getDefaultStateCombo().setSelectedItem(((OptionalContentLayer)layer).getDefaultState());

		getOkButton().setActionCommand(OK_COMMAND);
		getOkButton().addActionListener(this);
		getCancelButton().setActionCommand(CANCEL_COMMAND);
		getCancelButton().addActionListener(this);
		
		// When the document cannot be modified, the name, default-state and lock controls are
		// disabled.
		if (!PermissionChecks.canModifyDocument(this.viewer.getDocument())) {
			getNameField().setEnabled(false);
			getDefaultStateCombo().setEnabled(false);
			getLockCheckBox().setEnabled(false);
		}
	}
	
	public JPanel getContentPanel() {
		if (contentPanel == null) {
			contentPanel = new JPanel(new MigLayout("hidemode 3, insets 10, gap 10", "", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			contentPanel.add(new JLabel(Localizer.AnnotationStrings.getString("Name") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			// Fixed widths scale with the display: at a scale factor of 1.5 the name field gets "w
			// 300!", which MigLayout uses as its minimum, preferred and maximum width.
			contentPanel.add(getNameField(), "w " + (int)(200.0 * Platform.getScaleFactor()) + "!, wrap");  //$NON-NLS-1$//$NON-NLS-2$
			
			contentPanel.add(new JLabel(com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("DefaultState") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			contentPanel.add(getDefaultStateCombo(), "w " + (int)(150.0 * Platform.getScaleFactor()) + "!, wrap"); //$NON-NLS-1$ //$NON-NLS-2$

			contentPanel.add(new JLabel(com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("ShowOnPrint") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			contentPanel.add(getShowOnPrintCombo(), "w " + (int)(150.0 * Platform.getScaleFactor()) + "!, wrap"); //$NON-NLS-1$ //$NON-NLS-2$
			
			contentPanel.add(getLockCheckBox(), "skip 1, wrap"); //$NON-NLS-1$
			
			contentPanel.add(createButtonPanel(), "span 2, align right"); //$NON-NLS-1$
		}
		
		return contentPanel;
	}

	public JTextField getNameField() {
		if (nameField == null) {
			nameField = new JTextField(layer.getName());
		}
		return nameField;
	}

	public JComboBox getDefaultStateCombo() {
		if (defaultStateCombo == null) {
			defaultStateCombo = new JComboBox();

			// The items are the Integer states 1 and 0, which ListLabelRenderer shows using the On
			// and Off labels.
			Vector<Integer> values = new Vector<Integer>();
			values.add(Integer.valueOf(1));
			values.add(Integer.valueOf(0));
			
			Vector<String> labels = new Vector<String>();
			labels.add(com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("On")); //$NON-NLS-1$
			labels.add(com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("Off")); //$NON-NLS-1$
			
			DefaultComboBoxModel model = new DefaultComboBoxModel(values);
			ListLabelRenderer renderer = new ListLabelRenderer(values, labels);
			
			defaultStateCombo.setModel(model);
			defaultStateCombo.setRenderer(renderer);
		}
		return defaultStateCombo;
	}

	public JComboBox getShowOnPrintCombo() {
		if (showOnPrintCombo == null) {
			showOnPrintCombo = new JComboBox();
			
			// The items are the UsagePolicy values themselves, so actionPerformed can cast
			// getSelectedItem straight back; the renderer is given the matching labels.
			OptionalContentLayer.UsagePolicy values[] = new OptionalContentLayer.UsagePolicy[] { 
					OptionalContentLayer.UsagePolicy.WHEN_VISIBLE, 
					OptionalContentLayer.UsagePolicy.ALWAYS,
					OptionalContentLayer.UsagePolicy.NEVER };
			
			String labels[] = new String[] { 
					com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("WhenVisible"), //$NON-NLS-1$
					com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("Always"), //$NON-NLS-1$
					com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("Never") //$NON-NLS-1$
			};
			
			showOnPrintCombo.setRenderer(new ListLabelRenderer(Arrays.asList(values), Arrays.asList(labels)));
			showOnPrintCombo.setModel(new DefaultComboBoxModel(values));
		}
		return showOnPrintCombo;
	}	
	
	/**
	 * Creates the panel that contains OK and Cancel buttons
	 */
	private ButtonBar createButtonPanel() {
		ButtonBar buttonBar = ButtonBar.create();

		buttonBar.addButton(getOkButton(), "tag ok"); //$NON-NLS-1$
		buttonBar.addButton(getCancelButton(), "tag cancel"); //$NON-NLS-1$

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

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand() == OK_COMMAND) {
			// The setters run one by one, so if one throws, the earlier ones stay applied and
			// updateLayer is skipped. The error is logged, and finally closes the dialog in every
			// case.
			try {
				((OptionalContentLayer) layer).setName(getNameField().getText());
				// The item is the Integer 1 or 0 from the model built in getDefaultStateCombo.
				int i = ((Integer) getDefaultStateCombo().getSelectedItem()).intValue();
				((OptionalContentLayer) layer).setDefaultState(i);

				// lock
				boolean isSelected = getLockCheckBox().isSelected();
				((OptionalContentLayer) layer).setLocked(isSelected);

				// print
				((OptionalContentLayer)layer).setPrintUsage((OptionalContentLayer.UsagePolicy)getShowOnPrintCombo().getSelectedItem());
				
				DocumentLayers.updateLayer((PdfDocumentReader)viewer.getDocument(), (OptionalContentLayer)layer);
				
			} catch (Throwable e1) {
				Logger.error(e1);
			} finally {
				dispose();
			}
		} else if (e.getActionCommand() == CANCEL_COMMAND) {
			dispose();
		}
	}

	public JCheckBox getLockCheckBox() {
		if (lockCheckBox == null) {
			lockCheckBox = new JCheckBox(com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings.getString("Lock") + " " + Messages.getString("Layer"));//$NON-NLS-1$ //$NON-NLS-2$
			// The check starts from the layer's current locked state, so the layer must be set
			// before the first call.
			lockCheckBox.setSelected(((OptionalContentLayer) layer).isLocked());
		}
		return lockCheckBox;
	}
}
