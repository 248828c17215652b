/*
 * Modal notice listing what a PDF/X conversion will do, with a don't-show-again checkbox and an OK
 * button. Each constructor builds the content, packs, centers on the owner and shows the dialog.
 * Because the dialog is modal, construction returns only after it closes, so callers read
 * isConfirmed on the returned instance. OK sets the confirmed flag, stores the show-again setting
 * and disposes. Closing the window any other way leaves confirmed false and the setting unchanged.
 */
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
 * Message displayed when converting to PDF/X, allowing users to choose not to see the message in the future.
 */
public class PdfXConversionDialog extends BaseDialog {

	private static final long serialVersionUID = 1L;

	private JPanel contentPanel = null;

	private AppSettings conversionListener;
	
	private JCheckBox dontShowAgainBox = null;

	private JButton okButton = null;
	
	/**
	 * Set only by the OK button's action.
	 */
	private boolean confirmed = false;
	
	public PdfXConversionDialog(Frame frame, AppSettings conversionListener) {
		super(frame);
		this.conversionListener = conversionListener;
		initialize();
		pack();
		setLocationRelativeTo(frame);
		setVisible(true);
	}
	
	public PdfXConversionDialog(Dialog dialog, AppSettings conversionListener) {
		super(dialog);
		this.conversionListener = conversionListener;
		initialize();
		pack();
		setLocationRelativeTo(dialog);
		setVisible(true);
	}

	/**
	 * Picks the constructor that matches the parent's window type, so the dialog is owned by and
	 * centered on that window. Any other parent, including null, gives an unowned dialog centered
	 * on the screen.
	 */
	public static PdfXConversionDialog showDialog(Window parent, AppSettings conversionListener) {
		if (parent instanceof Frame)
			return new PdfXConversionDialog((Frame)parent, conversionListener);

		if (parent instanceof Dialog)
			return new PdfXConversionDialog((Dialog)parent, conversionListener);

		return new PdfXConversionDialog((Frame)null, conversionListener);
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		// getTitleText is overridable and runs here during construction, so an override must not
		// depend on the subclass's own fields.
		setTitle(getTitleText());
		setContentPane(getContentPanel());
		setModal(true);
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Pressing Enter activates OK, which records confirmation just as a click does.
		getRootPane().setDefaultButton(getOkButton());
	}

	/**
	 * This method initializes the content panel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getContentPanel() {
		if (contentPanel == null) {

			// The insets are top 10, left 20, default bottom and right 40. "wrap" puts each
			// component on its own row.
			contentPanel = new JPanel(new MigLayout("fill, ins 10 20 n 40, wrap", "[]"));

			// Bullet followed by three spaces, prefixed to every action line.
			String str = "\u2022   ";
			contentPanel.add(new JLabel(LabelBundle.lookup.getString("PDFXConversionActionsLabel") + ":"), "wrap 15");
			addActionLabels(contentPanel, str);
			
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
					
					// A checked box means don't show again, so the stored flag is its negation:
					// checked stores false, unchecked stores true.
					storeShowAgain(conversionListener, !getDontShowAgainBox().isSelected());
					
					// Disposing ends the modal wait, so the constructor that showed the dialog
					// returns.
					dispose();
				}
			});
		}
		
		return okButton;
	}

	/**
	 * The dialog's title. Called from the constructor, before the subclass's fields are set.
	 */
	protected String getTitleText() {
		return LabelBundle.lookup.getString("PDFXConversion");
	}

	/**
	 * Adds one label per action the conversion takes, each prefixed with str; the last ends the list.
	 */
	protected void addActionLabels(JPanel contentPanel, String str) {
		// "gapleft 40" indents every bullet. Only the last line adds "wrap 10", leaving 10 px
		// before the button bar.
		contentPanel.add(new JLabel(str + LabelBundle.lookup.getString("PDFXColorsWarning")), "gapleft 40");
		contentPanel.add(new JLabel(str + LabelBundle.lookup.getString("FontsWillBeEmbedded")), "gapleft 40");
		contentPanel.add(new JLabel(str + LabelBundle.lookup.getString("TransparencyRemoved")), "gapleft 40");
		contentPanel.add(new JLabel(str + LabelBundle.lookup.getString("PDFXAnnotationsWarning")), "gapleft 40");
		contentPanel.add(new JLabel(str + LabelBundle.lookup.getString("JavascriptRemoved")), "gapleft 40");
		contentPanel.add(new JLabel(str + LabelBundle.lookup.getString("EmbeddedFileAndHyperlinksRemoved")), "gapleft 40");
		contentPanel.add(new JLabel(str + LabelBundle.lookup.getString("PDFXImagesWarning")), "gapleft 40, wrap 10");
	}

	/**
	 * Stores whether the notice is shown before the next conversion.
	 */
	protected void storeShowAgain(AppSettings conversionListener, boolean show) {
		// Overridable hook that writes the setting through the AppSettings passed to the
		// constructor.
		conversionListener.setPdfxShowPrevConvert(show);
	}

	/**
	 * True only if OK was used. Closing the window any other way returns false.
	 */
	public boolean isConfirmed() {
		return confirmed;
	}
}
