package com.solvalio.pdfStudio.gui;

import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.TimestampServer;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdfStudio.util.TimestampServerStore;

import java.awt.Window;
import java.util.Vector;

/**
 * Adds a time-stamp server to the store, or edits one, through the TimestampServerDialog form.
 * Save keeps the server (an edited server takes the place of the old one in the list); Cancel
 * leaves the store as it was.
 */
public class TimestampServerDialog2 {

	private final TimestampServerDialog form;
	private final TimestampServer server;

	/**
	 * @param owner the window the form opens over
	 * @param server the server to edit, or null to add one
	 */
	public TimestampServerDialog2(Window owner, TimestampServer server) {
		this.server = server;
		form = TimestampServerDialog.create(owner);
		form.setModal(true);
		if (server != null) {
			form.getDisplayNameField().setText(server.getDisplayName());
			form.getUrlField().setText(server.getServerURL());
			form.getTsaAuthCheckBox().setSelected(server.getUser() != null);
			form.getUserNameField().setText(server.getUser());
			form.getPasswordField().setText(server.getPWD());
			form.getDefaultTsaCheckBox().setSelected(TimestampServerStore.isDefaultServer(server));
			form.getLengthSpinner().setValue(server.getLengthEstimate());
		} else {
			form.getLengthSpinner().setValue(5500);
		}
		form.getUserNameField().setEnabled(form.getTsaAuthCheckBox().isSelected());
		form.getPasswordField().setEnabled(form.getTsaAuthCheckBox().isSelected());
		form.getTsaAuthCheckBox().addActionListener(e -> {
			form.getUserNameField().setEnabled(form.getTsaAuthCheckBox().isSelected());
			form.getPasswordField().setEnabled(form.getTsaAuthCheckBox().isSelected());
		});
		form.getSaveButton().addActionListener(e -> save());
		form.getCancelButton().addActionListener(e -> form.dispose());
		form.getRootPane().setDefaultButton(form.getSaveButton());
	}

	public void showDialog() {
		form.pack();
		form.setLocationRelativeTo(form.getOwner());
		form.setVisible(true);
	}

	private void save() {
		String name = form.getDisplayNameField().getText().trim();
		String url = form.getUrlField().getText().trim();
		if (name.length() == 0 || url.length() == 0) {
			MessageDialog.showWarning(form, Localizer.AnnotationStrings.getString("EmptyRequiredFields")); //$NON-NLS-1$
			return;
		}
		boolean auth = form.getTsaAuthCheckBox().isSelected();
		TimestampServer edited = new TimestampServer(url, auth ? form.getUserNameField().getText() : null,
				auth ? new String(form.getPasswordField().getPassword()) : null, name);
		edited.setLengthEstimate(((Number) form.getLengthSpinner().getValue()).intValue());

		Vector<TimestampServer> servers = TimestampServerStore.getServers();
		int index = server != null ? servers.indexOf(server) : -1;
		TimestampServer sameName = TimestampServerStore.findServer(name);
		// Two servers are never listed under one name.
		if (sameName != null && sameName != server) {
			MessageDialog.showWarning(form, Messages.getString("UniqueName")); //$NON-NLS-1$
			return;
		}
		if (index >= 0) {
			boolean wasDefault = TimestampServerStore.isDefaultServer(server);
			servers.set(index, edited);
			if (form.getDefaultTsaCheckBox().isSelected() || wasDefault && !form.getDefaultTsaCheckBox().isSelected()) {
				TimestampServerStore.setDefaultServer(form.getDefaultTsaCheckBox().isSelected() ? edited : null);
			}
		} else {
			TimestampServerStore.addServer(edited, form.getDefaultTsaCheckBox().isSelected());
		}
		form.dispose();
	}
}
