/*
 * Handles the timestamp server table in the preferences dialog. addListeners wires the add,
 * remove, edit and set-default buttons to this object with command strings only while the base
 * class's loaded flag is false, then selects the first row; actionPerformed dispatches each
 * command to a helper. Each helper changes TimestampServerStore directly, through a
 * TimestampServerDialog2 or a store call, then refreshes the table and restores a sensible
 * selection. saveSettings persists the store and resets the application's window state, while
 * loadSettings does nothing.
 */
package com.solvalio.pdfStudio.gui.conversion;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.TimestampServer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.pdfStudio.gui.StudioWindow;
import com.solvalio.pdfStudio.gui.TimestampServerDialog2;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.TimestampServerStore;
import com.solvalio.pdfStudioViewer.controller.PreferencesDialog2;
import com.solvalio.pdfStudioViewer.controller.ViewerController;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

/**
 * The Class TimestampServerController controls the TimestampServersPanel
 *
 */
public class TimestampServerController extends PreferencesPanelBase implements ActionListener {
	
	private static final String ADD_COMMAND = "CmdAdd"; //$NON-NLS-1$
	private static final String REMOVE_COMMAND = "CmdRemove"; //$NON-NLS-1$
	private static final String EDIT_COMMAND = "CmdEdit";	 //$NON-NLS-1$	
	private static final String SET_DEFAULT_COMMAND = "CmdDefault";	 //$NON-NLS-1$	
	
	private TimestampServersPanel serverPanel;
	
	
	public TimestampServerController(PreferencesDialog2 preferencesDialog, ViewerController controller) {
		super(preferencesDialog, controller);
		
		// The dialog must be a StudioWindow or this cast throws.
		serverPanel = (TimestampServersPanel) ((StudioWindow)  preferencesDialog).getTimestampServersPanel();
	}


	@Override
	public void loadSettings() {
		
	}

	@Override
	public void saveSettings() {
		// While loaded is false nothing is saved.
		if (!loaded)
			return;
		
		TimestampServerStore.saveServers();
		((StudioApp) getController()).resetWindowState();
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Reference comparison works because the buttons were given these same constant String
		// objects.
		if (ae.getActionCommand() == ADD_COMMAND)
			addServer();
		else if (ae.getActionCommand() == REMOVE_COMMAND)
			removeServer();
		else if (ae.getActionCommand() == EDIT_COMMAND)
			editServer();
		else if (ae.getActionCommand() == SET_DEFAULT_COMMAND)
			setDefaultServer();
	}
	
	private void addServer() {
		// The row count before the dialog shows whether a server was added: with 3 rows before and
		// 4 after, index 3 is selected.
		int rowCount =  serverPanel.getServerList().getRowCount();
		
		// Passing null asks the dialog for a new server rather than an edit.
		new TimestampServerDialog2(getDialog(), null).showDialog();
		serverPanel.getServerList().updateUI(); //Updates server list
		
		if (serverPanel.getServerList().getRowCount() > rowCount)
			serverPanel.getServerList().setRowSelectionInterval(rowCount, rowCount);
	}
	
	private void editServer() {
		if (serverPanel.getServerList().getSelectedServer() == null)
			return;
		
		new TimestampServerDialog2(getDialog(), serverPanel.getServerList().getSelectedServer()).showDialog();
		serverPanel.getServerList().updateUI(); //Updates server list
	}
	
	private void removeServer() {
		if (serverPanel.getServerList().getSelectedServer() == null)
			return;

		// Any answer other than Yes leaves the list unchanged.
		if (MessageDialog.showConfirm(serverPanel, LabelBundle.lookup.getString("Confirmdelete") , MessageDialog.YES_NO) != JOptionPane.YES_OPTION)
			return;

		// The old row index is kept so a neighbouring row can be selected after the removal.
		int i = serverPanel.getServerList().getSelectedRow();
		try {
			TimestampServer ts = serverPanel.getServerList().getSelectedServer();
			TimestampServerStore.removeServer(ts);
			// This check runs after the server is removed from the store; when it was the default,
			// no default remains.
			if (TimestampServerStore.isDefaultServer(ts))
				TimestampServerStore.setDefaultServer(null);
		} catch (Exception e) {
			Logger.log(e);
		}
		
		serverPanel.getServerList().updateUI(); //Updates server list
		int nrows = serverPanel.getServerList().getRowCount();
		// The same index is kept if rows remain below it, otherwise the previous row is used:
		// removing index 2 of 3 leaves 2 rows and selects index 1, while removing index 0 of 3
		// selects index 0.
		if (nrows > 0) {
			if (nrows > i) {
				serverPanel.getServerList().setRowSelectionInterval(i, i);
			} else {			
				serverPanel.getServerList().setRowSelectionInterval(i-1, i-1);
			}
		}
	}
	
	private void setDefaultServer() {
		TimestampServer ts = serverPanel.getServerList().getSelectedServer();
		if (ts == null)
			return;
		
		int i = serverPanel.getServerList().getSelectedRow();
		
		TimestampServerStore.setDefaultServer(ts);
		((AbstractTableModel) serverPanel.getServerList().getModel()).fireTableDataChanged();
		serverPanel.getServerList().setRowSelectionInterval(i, i);
	}

	@Override
	public void addListeners() {
		// Wiring happens only while loaded is false, so the buttons are not given this listener a
		// second time once the panel is marked loaded.
		if (!loaded) {
			super.addListeners();
			serverPanel.getAddButton().addActionListener(this);
			serverPanel.getAddButton().setActionCommand(ADD_COMMAND);
	
			serverPanel.getRemoveButton().addActionListener(this);
			serverPanel.getRemoveButton().setActionCommand(REMOVE_COMMAND);
	
			serverPanel.getEditButton().addActionListener(this);
			serverPanel.getEditButton().setActionCommand(EDIT_COMMAND);
			
			serverPanel.getSetDefaultButton().addActionListener(this);
			serverPanel.getSetDefaultButton().setActionCommand(SET_DEFAULT_COMMAND);
			
			// Selecting the first row is best effort; any exception is ignored.
			try {
				if (serverPanel.getServerList().getRowCount() > 0) {
					serverPanel.getServerList().getSelectionModel().setSelectionInterval(0, 0);
				}
			} catch (Exception ex) {
			
			}
		}
	}
}
