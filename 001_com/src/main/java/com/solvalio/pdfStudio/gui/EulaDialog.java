/*
 * Builds a modal, fixed-size license agreement dialog with a heading label, a read-only text pane
 * inside a scroll pane, an accept/decline radio pair and an OK/Cancel button bar. Each component
 * is created lazily by its getter and cached in a field, so the panel builder and outside callers
 * work on the same instances. The dialog attaches no listeners itself. The text to show and the
 * reaction to the radios and buttons are left to whoever uses the public getters.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Frame;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import net.miginfocom.swing.MigLayout;

public class EulaDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	
	private JPanel contentPanel = null;
	private JScrollPane scrollPane = null;
	private JTextPane eulaTextPane = null;
	private JRadioButton acceptRadio = null;
	private JRadioButton declineRadio = null;
	private JButton okButton = null;
	private JButton cancelButton = null;

	public EulaDialog(Frame parent) {
		super(parent);
		init();
	}
	
	private void init() {
		setModal(true);
		setResizable(false);
		// Closing the window through its frame does nothing, so the dialog stays up until code
		// hides or disposes it.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setContentPane(createContentPanel());
	}
	
	private JPanel createContentPanel() {
		if (contentPanel == null) {
			// Insets are 15 on top, with the other three sides left unset (n), and the layout
			// fills the available space.
			contentPanel = new JPanel(new MigLayout("ins 15 n n n, fill")); //$NON-NLS-1$
			
			JLabel label = new JLabel(LabelBundle.lookup.getString("EULALabel")); //$NON-NLS-1$
			contentPanel.add(label, "growx, wrap 10"); //$NON-NLS-1$

			// Width is fixed at 450, but the height is scaled for the display. With a scale factor
			// of 1.5 the pane asks for 180 * 1.5 = 270 pixels, and the int cast drops any
			// fraction.
			contentPanel.add(createScrollPane(), "w 450, h " + (int)(180 * Platform.getScaleFactor()) + ", grow, wrap"); //$NON-NLS-1$ //$NON-NLS-2$
			
			JPanel options = new JPanel(new MigLayout("ins 0, gap 0")); //$NON-NLS-1$
			options.add(getAcceptRadio(), "wrap"); //$NON-NLS-1$
			options.add(getDeclineRadio());
			
			// Grouping makes the two radios mutually exclusive. Because the getters return cached
			// instances, the buttons placed in the options panel are the same ones that get
			// grouped.
			ButtonGroup group = new ButtonGroup();
			group.add(getAcceptRadio());
			group.add(getDeclineRadio());
			
			contentPanel.add(options, "wrap"); //$NON-NLS-1$
			
			ButtonBar buttonPanel = ButtonBar.create();
			buttonPanel.addButton(getOkButton(), "tag ok"); //$NON-NLS-1$
			buttonPanel.addButton(getCancelButton(), "tag cancel"); //$NON-NLS-1$
			contentPanel.add(buttonPanel, "gaptop 15, span, growx"); //$NON-NLS-1$
		}
		
		return contentPanel;
	}

	private JScrollPane createScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			scrollPane.setViewportView(getEulaTextPane());
		}
		return scrollPane;
	}

	public JTextPane getEulaTextPane() {
		if (eulaTextPane == null) {
			eulaTextPane = new JTextPane();
			eulaTextPane.setEditable(false);
		}
		return eulaTextPane;
	}

	public JRadioButton getAcceptRadio() {
		if (acceptRadio == null) 
			acceptRadio = new JRadioButton(LabelBundle.lookup.getString("EULAAccepted")); //$NON-NLS-1$
		return acceptRadio;
	}

	public JRadioButton getDeclineRadio() {
		if (declineRadio == null) {
			declineRadio = new JRadioButton(LabelBundle.lookup.getString("EULANotAccepted")); //$NON-NLS-1$
			// Decline starts selected, so accepting always takes an explicit click by the user.
			declineRadio.setSelected(true);
		}
		return declineRadio;
	}

	public JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(Localizer.bundle.getString("OK")); //$NON-NLS-1$
			// OK starts disabled, and nothing in this class enables it.
			okButton.setEnabled(false);
		}
		return okButton;
	}

	public JButton getCancelButton() {
		if (cancelButton == null)
			cancelButton = new JButton(Localizer.bundle.getString("Cancel")); //$NON-NLS-1$
		return cancelButton;
	}

}
