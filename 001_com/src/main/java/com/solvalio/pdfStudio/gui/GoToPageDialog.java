/*
 * Modal dialog that asks for a page number and moves the given viewer to it. The static show
 * method constructs the dialog, lays it out and then blocks in setVisible until the dialog is
 * disposed. OK, Cancel and the Enter key all lead to the same handling. OK and Enter try to
 * navigate and then dispose whether the parse succeeded or not, while Cancel disposes without
 * navigating. The viewer is the navigation target, the source of the page count shown beside the
 * field, and the anchor for positioning and error messages.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

public class GoToPageDialog extends BaseDialog implements ActionListener {

	private static final String GO_TO_PAGE_ACTION = "GoToPage"; //$NON-NLS-1$
	private static final String CANCEL_ACTION = "Cancel"; //$NON-NLS-1$
	private Viewer document;
	private JPanel inputPanel;
	private JTextField pageField;
	private JButton okButton;
	private JButton cancelButton;
	
	/**
	 * Because the dialog is modal, this call returns only after the dialog is disposed.
	 */
	public static void show(Frame owner, Viewer document) {
		GoToPageDialog dlg = new GoToPageDialog(owner, document);
		dlg.showDialog();
	}

	private GoToPageDialog(Frame owner, Viewer doc) {
		super(owner);
		document = doc;
	}

	private void showDialog() {
		setupDialog();
		setVisible(true);
	}

	private void setupDialog() {
		setContentPane(createInputPanel());

		// Focus is requested only once the window is actually open, so the user can start typing
		// the number right away.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				getPageField().requestFocusInWindow();
			}
		});
		
		getOkButton().addActionListener(this);
		getOkButton().setActionCommand(GO_TO_PAGE_ACTION);
		getCancelButton().addActionListener(this);
		getCancelButton().setActionCommand(CANCEL_ACTION);
		
		// Enter is bound on the root pane for the whole focused window, so pressing it in the text
		// field navigates just as clicking OK does.
		AbstractAction goToPage = new AbstractAction(GO_TO_PAGE_ACTION) {
			@Override
			public void actionPerformed(ActionEvent e) {
				goToPage();
				dispose();
			}
		};

		getRootPane().getActionMap().put(GO_TO_PAGE_ACTION, goToPage);
		KeyStroke enterKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(enterKey, GO_TO_PAGE_ACTION);

		setTitle(Localizer.bundle.getString("Gotopage")); //$NON-NLS-1$
		setModal(true);
		pack();
		setResizable(false);
		setLocationRelativeTo(document);
	}
	
	
	@Override
	public void actionPerformed(ActionEvent evt) {
		// The comparison is by reference. It matches because the commands were set from these same
		// constants in setupDialog.
		if (evt.getActionCommand() == GO_TO_PAGE_ACTION) {
			goToPage();
			dispose();
		} else if (evt.getActionCommand() == CANCEL_ACTION) {
			dispose();
		}
	}

	private void goToPage() {
		try {
			// An empty field, surrounding spaces or text such as 12a fail to parse and land in the
			// catch. Any int that does parse, including 0 or a value above the page count, is
			// handed to the viewer as is.
			int pageNumber = Integer.parseInt(getPageField().getText());
			document.goToPage(pageNumber, 0, 0);
		} catch (NumberFormatException e1) {
			// The error message appears over the viewer, and both callers still dispose the dialog
			// after this returns.
			MessageDialog.showErrorWithException(document, getTitle(), LabelBundle.lookup.getString("PageDoesNotExist"), e1); //$NON-NLS-1$
		}
	}
	
	private JPanel createInputPanel() {
		if (inputPanel == null) {
			JPanel inputArea = new JPanel(new MigLayout());
			inputArea.add(new JLabel(Localizer.bundle.getString("Page") + ":")); //$NON-NLS-1$ //$NON-NLS-2$
			// The ! suffix fixes the width, which is scaled for the display. For example, 70 at
			// scale 2 gives 140 pixels.
			inputArea.add(getPageField(), "w " + (int)(70 * Platform.getScaleFactor()) + "!"); //$NON-NLS-1$ //$NON-NLS-2$
			// The total is read once, when the panel is first built. A 12-page document shows "of
			// 12".
			inputArea.add(new JLabel(" " + Localizer.bundle.getString("of") + " " + document.getPageCount())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			
			inputPanel = new JPanel(new MigLayout());
			inputPanel.add(inputArea, "align center, wrap"); //$NON-NLS-1$
			inputPanel.add(createButtonPanel(), "span"); //$NON-NLS-1$
		}
		return inputPanel;
	}

	private JTextField getPageField() {
		if (pageField == null) 
			pageField = new JTextField();
		return pageField;
	}
	
	private ButtonBar createButtonPanel() {
		ButtonBar buttonsPanel = ButtonBar.create();
		
		buttonsPanel.addButton(getOkButton(), "tag ok"); //$NON-NLS-1$
		buttonsPanel.addButton(getCancelButton(), "tag cancel"); //$NON-NLS-1$
		
		return buttonsPanel;
	}
	
	public JButton getOkButton() {
		if (okButton == null) 
			okButton = new JButton(Localizer.bundle.getString("OK")); //$NON-NLS-1$
		return okButton;
	}
	
	public JButton getCancelButton() {
		if (cancelButton == null) 
			cancelButton = new JButton(Localizer.bundle.getString("Cancel")); //$NON-NLS-1$
		return cancelButton;
	}
}
