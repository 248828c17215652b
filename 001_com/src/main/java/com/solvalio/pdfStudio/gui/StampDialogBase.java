package com.solvalio.pdfStudio.gui;

import com.solvalio.pdfStudio.ui2.TreeItemNode;
import com.solvalio.pdfStudio.util.StampAppearance;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Base of the forms that create or edit a stamp. The form's OK stores the stamp built from it in
 * the tree once validateInput accepts it; Cancel closes the form. Editing starts with the name of
 * the stamp edited.
 */
public abstract class StampDialogBase extends ItemEditDialog implements ActionListener {

	protected static final String OK_COMMAND = "OK"; //$NON-NLS-1$
	protected static final String CANCEL_COMMAND = "Cancel"; //$NON-NLS-1$

	/**
	 * The stamp the form describes, built by the subclass from the form.
	 */
	protected StampAppearance stamp;
	private StampForm form;

	public StampDialogBase(DocumentTabController controller, TreeItemNode parentNode, TreeItemNode editNode, int nodeIndex) {
		super(controller, parentNode, editNode, nodeIndex);
	}

	/**
	 * Wires the form's buttons and window to this dialog and gives it its title.
	 */
	protected void setupDialog(StampForm stampForm) {
		form = stampForm;
		form.setTitle(getDialogTitle());
		form.getOkButton().setActionCommand(OK_COMMAND);
		form.getOkButton().addActionListener(this);
		form.getCancelButton().setActionCommand(CANCEL_COMMAND);
		form.getCancelButton().addActionListener(this);
		form.getRootPane().setDefaultButton(form.getOkButton());
		form.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				onWindowOpened(e);
			}
		});
	}

	/**
	 * Fills the name of the stamp edited in.
	 */
	protected void onWindowOpened(WindowEvent e) {
		if (editNode != null && editNode.getUserObject() instanceof StampAppearance) {
			form.getNameField().setText(((StampAppearance) editNode.getUserObject()).getName());
		}
	}

	/**
	 * The title of the form: creating or editing a stamp of its kind.
	 */
	protected abstract String getDialogTitle();

	/**
	 * Builds the stamp from the form and tells the user what is missing.
	 * 
	 * @return true when the stamp may be stored
	 */
	protected abstract boolean validateInput();

	@Override
	public void actionPerformed(ActionEvent e) {
		if (OK_COMMAND.equals(e.getActionCommand())) {
			if (validateInput()) {
				storeItem(stamp);
				getDialog().dispose();
			}
		} else if (CANCEL_COMMAND.equals(e.getActionCommand())) {
			getDialog().dispose();
		}
	}
}
