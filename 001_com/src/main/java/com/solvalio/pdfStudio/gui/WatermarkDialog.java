package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.notes.resources.Messages;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Watermark profile editor. The category, name, position and bottom-bar controls come from
 * ProfileEditorDialog.
 */
public class WatermarkDialog extends ProfileEditorDialog {
	private JPanel mainPanel;
	private JSpinner scaleSpinner;
	private JLabel messageLabel;
	private JSpinner transparencySpinner;
	private JScrollPane previewScroll;
	private JLabel previewLabel;
	private DialogButtonPanel buttonPanel;
	private FileSourcePanel fileField;

	/**
	 * Create the dialog.
	 */
	public WatermarkDialog(JFrame wndParent) {
		super(wndParent);
		setContentPane(buildContentPanel());
	}

	/**
	 * Create the dialog.
	 */
	public WatermarkDialog(Dialog wndParent) {
		super(wndParent);
		setContentPane(buildContentPanel());
	}

	/**
	 * Create a dialog for the parent component that is either a frame or a
	 * dialog.
	 */
	public static WatermarkDialog create(Window cmp) {
		// Picks the constructor that matches the parent type. Any other window, or null, gives a
		// dialog with no owner.
		if (cmp instanceof JFrame) {
			return new WatermarkDialog((JFrame) cmp);
		} else if (cmp instanceof Dialog) {
			return new WatermarkDialog((Dialog) cmp);
		} else {
			return new WatermarkDialog((JFrame) null);
		}
	}
	
	/**
	 * Build the content panel containing all the components
	 */
	private JPanel buildContentPanel() {
		if (mainPanel == null) {
			// Four columns: right-aligned label, field, right-aligned label, field, with 10-pixel
			// gaps between them.
			mainPanel = new JPanel(new MigLayout("fill, hidemode 3", "[right]10[][right]10[]")); //$NON-NLS-1$ //$NON-NLS-2$
			mainPanel.add(new JLabel(LabelBundle.PropertyStrings.getString("Category") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			// Size group 1 gives the category combo and the name field the same width.
			mainPanel.add(getCategoryCombo(), "split 2, sg 1"); //$NON-NLS-1$
			mainPanel.add(getCategoryButton(), "wrap"); //$NON-NLS-1$
			mainPanel.add(new JLabel(Localizer.AnnotationStrings.getString("Name") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			mainPanel.add(getNameField(), "split 2, sg 1"); //$NON-NLS-1$
			mainPanel.add(getNameButton(), "wrap"); //$NON-NLS-1$

			mainPanel.add(new JLabel(Localizer.AnnotationStrings.getString("File") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			mainPanel.add(getFileField(), "growx, wrap 10"); //$NON-NLS-1$

			mainPanel.add(new JLabel(Localizer.AnnotationStrings.getString("Scale") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			// split 3 keeps the spinner, the % sign and the message label in one cell.
			mainPanel.add(getScaleSpinner(), "split 3"); //$NON-NLS-1$
			mainPanel.add(new JLabel("%"), "gapright 10"); //$NON-NLS-1$ //$NON-NLS-2$
			mainPanel.add(getMessageLabel(), "growx, wrap"); //$NON-NLS-1$

			mainPanel.add(new JLabel(Messages.getString("Transparency") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			mainPanel.add(getTransparencySpinner(), "split 2"); //$NON-NLS-1$
			mainPanel.add(new JLabel("%"), "wrap"); //$NON-NLS-1$ //$NON-NLS-2$

			mainPanel.add(getPositionCombo());
			mainPanel.add(getPositionButton(), "wrap"); //$NON-NLS-1$

			mainPanel.add(new JLabel(Localizer.AnnotationStrings.getString("Preview") + ":"), "wrap");		 //$NON-NLS-1$ //$NON-NLS-2$
			mainPanel.add(getPreviewScroll(), "span, grow, wrap"); //$NON-NLS-1$

			mainPanel.add(getButtonPanel(), "span, center, wrap"); //$NON-NLS-1$

			mainPanel.add(getBottomBar(), "span, growx");	 //$NON-NLS-1$
		}
		return mainPanel;
	}
	
	/**
	 * Fetch the file field which allows selection of a file source
	 */
	public FileSourcePanel getFileField() {
		if (fileField == null) {
			fileField = new FileSourcePanel(this);
		}
		return fileField;
	}

	/**
	 * Fetch the spinner that controls the scale of the watermark
	 */
	public JSpinner getScaleSpinner() {
		if (scaleSpinner == null) {
			// Scale in percent, from 1 to 999, starting at 100 in steps of 1.
			scaleSpinner = new JSpinner(new SpinnerNumberModel(100, 1, 999, 1));
		}
		return scaleSpinner;
	}

	/**
	 * Fetch the label shown next to the scale spinner
	 */
	public JLabel getMessageLabel() {
		if (messageLabel == null) {
			messageLabel = new JLabel();
		}
		return messageLabel;
	}
	
	/**
	 * Fetch the spinner that controls the percent transparency
	 */
	public JSpinner getTransparencySpinner() {
		if (transparencySpinner == null) {
			// Transparency in percent, from 0 to 100, starting at 0 in steps of 5.
			transparencySpinner = new JSpinner(new SpinnerNumberModel(0, 0, 100, 5));
		}
		return transparencySpinner;
	}

	/**
	 * Fetch the scroll pane for the preview panel
	 */
	private JScrollPane getPreviewScroll() {
		if (previewScroll == null) {
			previewScroll = new JScrollPane();
			previewScroll.setViewportView(getPreviewLabel());
		}
		return previewScroll;
	}
	
	/**
	 * Fetch a component to show the preview image
	 */
	public JLabel getPreviewLabel() {
		if (previewLabel == null) {
			previewLabel = new JLabel();
			// 350 by 100 scaled for the display. A scale of 2.0 gives 700 by 200.
			previewLabel.setPreferredSize(new Dimension((int)(350.0 * Platform.getScaleFactor()), (int)(100.0 * Platform.getScaleFactor())));
			previewLabel.setOpaque(true);
			previewLabel.setBackground(Color.white);
			previewLabel.setHorizontalAlignment(SwingConstants.CENTER);
			previewLabel.setVerticalAlignment(SwingConstants.CENTER);
		}
		return previewLabel;
	}
	
	/**
	 * Fetch the button panel
	 */
	public DialogButtonPanel getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new DialogButtonPanel();
		}
		return buttonPanel;
	}	
}
