package com.solvalio.pdfStudio.gui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import com.solvalio.pdf.dialogs.Localizer.AnnotationStrings;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdfStudio.prefs.AppSettings;
import com.solvalio.pdfStudio.util.LabelBundle;

import net.miginfocom.swing.MigLayout;

/**
 * Message displayed before converting to PDF/A, allowing users to choose not to see the message in the future.
 */
public class PdfAWarningDialog extends BaseDialog {

	private static final long serialVersionUID = 1L;

	private JPanel contentPanel = null;

	private AppSettings conversionListener;
	
	private JCheckBox dontShowAgainBox = null;

	private JButton okButton = null;
	
	private boolean confirmed = false;
	
	/**
	 * The dialog is modal and shown at the end of the constructor, so the constructor returns only
	 * after it is dismissed. isConfirmed is final by then.
	 */
	public PdfAWarningDialog(Frame frame, AppSettings conversionListener) {
		super(frame);
		this.conversionListener = conversionListener;
		initialize();
		pack();
		setLocationRelativeTo(frame);
		setVisible(true);
	}
	
	public PdfAWarningDialog(Dialog dialog, AppSettings conversionListener) {
		super(dialog);
		this.conversionListener = conversionListener;
		initialize();
		pack();
		setLocationRelativeTo(dialog);
		setVisible(true);
	}

	public static PdfAWarningDialog showDialog(Window parent, AppSettings conversionListener) {
		if (parent instanceof Frame)
			return new PdfAWarningDialog((Frame)parent, conversionListener);

		if (parent instanceof Dialog)
			return new PdfAWarningDialog((Dialog)parent, conversionListener);

		// For any other parent, or null, the dialog is created without an owner.
		return new PdfAWarningDialog((Frame)null, conversionListener);
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		setTitle(LabelBundle.lookup.getString("PDFABatch"));
		setContentPane(getContentPanel());
		setModal(true);
		setResizable(false);
		// Closing with the window control disposes without setting confirmed or changing the
		// preference.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Enter triggers OK.
		getRootPane().setDefaultButton(getOkButton());
	}

	/**
	 * This method initializes the content panel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getContentPanel() {
		if (contentPanel == null) {

			// Insets: top 10, left 20, bottom default, right 40.
			contentPanel = new JPanel(new MigLayout("fill, ins 10 20 n 40, wrap", "[]"));

			// Bullet prefix for the list of actions below.
			String str = "\u2022   ";
			contentPanel.add(new JLabel(LabelBundle.lookup.getString("PDFXConversionActionsLabel") + ":"), "wrap 15");
			contentPanel.add(new JLabel(str + LabelBundle.lookup.getString("FontsWillBeEmbedded")), "gapleft 40");
			contentPanel.add(new JLabel(str + LabelBundle.lookup.getString("JavascriptRemoved")), "gapleft 40");
			contentPanel.add(new JLabel(str + LabelBundle.lookup.getString("EmbeddedFileAndHyperlinksRemoved")), "gapleft 40, wrap 10");
			
			ButtonBar buttonBar = ButtonBar.create();
			buttonBar.add(getDontShowAgainBox());
			buttonBar.addTagged(getOkButton(), "tag ok");
			contentPanel.add(buttonBar, "growx");
			
		}
		return contentPanel;
	}
	
	private JCheckBox getDontShowAgainBox() {
		if (dontShowAgainBox == null) {
			dontShowAgainBox = new JCheckBox(AnnotationStrings.getString("DontShowDialogAgain"));
		}
		
		return dontShowAgainBox;
	}
	
	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(AnnotationStrings.getString("OK")); //$NON-NLS-1$
			okButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					confirmed = true;
					
					// Inverted: a checked box stores false, so the notice is not shown again.
					conversionListener.setPdfaShowPreConvert(!getDontShowAgainBox().isSelected());
					
					dispose();
				}
			});
		}
		
		return okButton;
	}

	public boolean isConfirmed() {
		return confirmed;
	}
}
