/*
 * Runs the Manage Actions dialog over the settings' list of action sequences. Each button handler
 * changes that list directly and then calls reload, which refills the list model from it and
 * reselects a row. The model only mirrors the list, so each change must go to sequences first and
 * reload must follow, or the rows shown and the stored order drift apart. A selected row index is
 * also the index into sequences, because reload adds them in the same order.
 */
package com.solvalio.pdfStudio.action.settings;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdfStudio.actions.ActionSequence;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.settings.ActionSettings;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Manage Actions: lists the stored action sequences in a ManageActionsDialog and edits, renames,
 * copies, removes, reorders, exports and imports them. The list is the settings' own, so the
 * changes are saved with the settings.
 */
public class ActionManagerDialog {
	private final Window owner;
	private final StudioApp app;
	private final ArrayList<ActionSequence> sequences;
	private final ManageActionsDialog dialog;
	private final DefaultListModel<ActionSequence> model = new DefaultListModel<ActionSequence>();

	public ActionManagerDialog(Window owner, StudioApp app) {
		this.owner = owner;
		this.app = app;
		this.sequences = app.settings().getActions();
		this.dialog = new ManageActionsDialog(owner);
		// Fills the model before it is set on the list; -1 selects no row.
		reload(-1);
		dialog.getActionList().setModel(model);

		dialog.getEditButton().addActionListener(e -> edit());
		dialog.getRenameButton().addActionListener(e -> rename());
		dialog.getCopyButton().addActionListener(e -> copy());
		dialog.getRemoveButton().addActionListener(e -> remove());
		dialog.getMoveUpButton().addActionListener(e -> move(-1));
		dialog.getMoveDownButton().addActionListener(e -> move(1));
		dialog.getExportButton().addActionListener(e -> exportSelected());
		dialog.getImportButton().addActionListener(e -> importFile());
		dialog.getCloseButton().addActionListener(e -> dialog.dispose());
	}

	/**
	 * Shows the dialog, modal.
	 */
	public void showDialog() {
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
	}

	private void reload(int select) {
		model.clear();
		for (ActionSequence sequence : sequences) {
			model.addElement(sequence);
		}
		// Any out-of-range value, such as the -1 that remove passes after the last sequence goes,
		// leaves no row selected.
		if (select >= 0 && select < model.size()) {
			dialog.getActionList().setSelectedIndex(select);
		}
	}

	private int selected() {
		return dialog.getActionList().getSelectedIndex();
	}

	private void edit() {
		int index = selected();
		if (index >= 0) {
			ActionSequence sequence = sequences.get(index);
			sequence.setRibbon(app);
			new ActionTreeController(dialog, app, sequence).show();
			// Refreshes the rows so a name changed while editing shows, and keeps the edited row
			// selected.
			reload(index);
		}
	}

	private void rename() {
		int index = selected();
		if (index >= 0) {
			String name = MessageDialog.promptInputWithDefault(dialog, LabelBundle.lookup.getString("EnterName"), sequences.get(index).getName()); //$NON-NLS-1$
			// A cancelled prompt (null) or a blank name leaves the sequence unchanged; otherwise
			// the name is stored trimmed.
			if (name != null && name.trim().length() > 0) {
				sequences.get(index).setName(name.trim());
				reload(index);
			}
		}
	}

	private void copy() {
		int index = selected();
		if (index >= 0) {
			// The copy is a new sequence built from the original's settings, and it is inserted
			// right after the original, e.g. copying row 2 puts the copy at 3 and selects it.
			ActionSequence copy = ActionSequence.fromSettings(sequences.get(index).toSettings());
			copy.setName(copy.getName() + " (" + LabelBundle.lookup.getString("Copy") + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			sequences.add(index + 1, copy);
			reload(index + 1);
		}
	}

	private void remove() {
		int index = selected();
		if (index >= 0) {
			sequences.remove(index);
			// Selects the row that took the removed one's place, or the new last row; removing the
			// only sequence gives min(0, -1) = -1, so nothing is selected.
			reload(Math.min(index, sequences.size() - 1));
		}
	}

	private void move(int by) {
		int index = selected();
		int to = index + by;
		// Moves past either end are ignored: row 0 up gives to = -1, the last row down gives to =
		// size; with no selection nothing moves.
		if (index >= 0 && to >= 0 && to < sequences.size()) {
			// Inserting at to after the removal still lands correctly: moving b down in [a, b, c]
			// removes it to give [a, c], then inserts at 2, giving [a, c, b].
			sequences.add(to, sequences.remove(index));
			reload(to);
		}
	}

	private JFileChooser chooser() {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter("XML", "xml")); //$NON-NLS-1$ //$NON-NLS-2$
		return chooser;
	}

	private void exportSelected() {
		int index = selected();
		if (index < 0) {
			return;
		}
		JFileChooser chooser = chooser();
		chooser.setSelectedFile(new File(sequences.get(index).getName() + ".xml")); //$NON-NLS-1$
		if (chooser.showSaveDialog(dialog) == JFileChooser.APPROVE_OPTION) {
			try {
				sequences.get(index).toSettings().write(chooser.getSelectedFile());
			} catch (IOException ex) {
				Logger.log(ex);
				MessageDialog.showErrorWithException(dialog, LabelBundle.lookup.getString("Export"), ex.getMessage(), ex); //$NON-NLS-1$
			}
		}
	}

	private void importFile() {
		JFileChooser chooser = chooser();
		if (chooser.showOpenDialog(dialog) == JFileChooser.APPROVE_OPTION) {
			try {
				ActionSettings settings = new ActionSettings();
				settings.load(chooser.getSelectedFile());
				sequences.add(ActionSequence.fromSettings(settings));
				reload(sequences.size() - 1);
			} catch (IOException | RuntimeException ex) {
				Logger.log(ex);
				MessageDialog.showErrorWithException(dialog, LabelBundle.lookup.getString("Import"), ex.getMessage(), ex); //$NON-NLS-1$
			}
		}
	}
}
