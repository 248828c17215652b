/*
 * Extends the font options page with a table of font replacement mappings and one shared dialog
 * for adding or editing a mapping. The constructor wires the table, button and dialog listeners.
 * editMode is set just before the modal dialog opens and tells saveEditedReplacement whether to
 * add a row or update one. The enable check box gates the table and its Add, Edit and Remove
 * buttons, while the dialog's Save button waits for both an original font name and a chosen
 * replacement. loadSettings fills the table from the stored preferences, and saveSettings writes
 * it back only when the page is dirty.
 */
package com.solvalio.pdfStudio.gui.conversion;

import com.solvalio.logging.Logger;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.fonts.registry.FontRegistry;
import com.solvalio.pdf.ui.CategoryListRenderer.CategoryEntry;
import com.solvalio.pdf.ui.CategoryListRenderer.ValueWrapper;
import com.solvalio.pdf.ui.GroupedComboBox;
import com.solvalio.pdfStudio.prefs.FontReplacementSettings;
import com.solvalio.pdfStudio.prefs.FontReplacementSettings.FontMapping;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudioViewer.controller.ViewerController;
import com.solvalio.pdfStudioViewer.controller.PreferencesDialog2;
import com.solvalio.pdfStudioViewer.options.FontsOptionsPanel;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;

public class FontReplacementPanel extends FontsOptionsPanel {

	/**
	 * One dialog is created per panel and reused for every add and edit, so each open path resets
	 * its fields first.
	 */
	private FontReplacementDialog dialog;
	private enum ReplacementMode { None, AddingNew, EditingExisting };

	/**
	 * Set by addNewReplacement or editSelectedReplacement before the dialog opens, and reset to
	 * None by a save. Cancel leaves it unchanged; the next open overwrites it.
	 */
	private ReplacementMode editMode = ReplacementMode.None;

	public FontReplacementPanel(PreferencesDialog2 parentWindow, ViewerController controller) {
		super(parentWindow, controller);

		dialog = FontReplacementDialog.create(parentWindow);
		dialog.getSaveButton().addActionListener(e -> saveEditedReplacement());
		dialog.getCancelButton().addActionListener(e -> cancelEdit());
		// The Save state is recomputed on every insertion or removal in the original font field,
		// using the text of the event's document.
		dialog.getOriginalFontField().getDocument().addDocumentListener(new DocumentListener() {

					@Override
					public void removeUpdate(DocumentEvent e) {
						updateSaveButtonOnEdit(e);
					}
			
					@Override
					public void insertUpdate(DocumentEvent e) {
						updateSaveButtonOnEdit(e);
					}
			
					@Override
					public void changedUpdate(DocumentEvent e) {
						updateSaveButtonOnEdit(e);
					}

				});
		
		// Choosing a replacement font also rechecks Save, so the button enables once both inputs
		// are present, whichever was filled first.
		dialog.getReplacementFontChooser().addActionListener(e -> updateSaveButton(e));

		// Double-click editing follows the enable check box, the same rule that governs the Edit
		// button.
		fontSettingsPanel.getSubstitutionTable().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent me) {
				// If the click is part of a popup trigger, or if it's not a double-click, don't do anything
				if ( me.isPopupTrigger() || me.getClickCount() != 2 ) {
					return;
				}

				if (fontSettingsPanel.getEnableCheckBox().isSelected()) {
					editSelectedReplacement();
				}
			}
		});
		fontSettingsPanel.getSubstitutionTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		fontSettingsPanel.getSubstitutionTable().getTableHeader().setReorderingAllowed(false);

		fontSettingsPanel.getAddButton().addActionListener(e -> addNewReplacement());
		fontSettingsPanel.getRemoveButton().addActionListener(e -> deleteSelectedReplacement());
		// Edit and Remove start disabled because no row is selected yet; the selection listener
		// and updateButtonStates enable them later.
		fontSettingsPanel.getRemoveButton().setEnabled(false);
		fontSettingsPanel.getEditButton().setEnabled(false);
		fontSettingsPanel.getEditButton().addActionListener(e -> editSelectedReplacement());


		// Edit and Remove need both a selected row and a checked enable box. For example,
		// selecting a row while the box is cleared keeps both disabled.
		fontSettingsPanel.getSubstitutionTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			
			@Override
			public void valueChanged(ListSelectionEvent e) {
				boolean selected = fontSettingsPanel.getSubstitutionTable().getSelectedRow() >= 0
						&& fontSettingsPanel.getEnableCheckBox().isSelected();

				fontSettingsPanel.getEditButton().setEnabled(selected);
				fontSettingsPanel.getRemoveButton().setEnabled(selected);
			}
		});
		fontSettingsPanel.getEnableCheckBox().addActionListener(e -> updateButtonStates());
		
		// Fills the replacement chooser after its Save listener is in place; populateFontList
		// attaches the hint listener itself.
		populateFontList();
		
		fontSettingsPanel.getRestoreDefaultsButton().addActionListener(e -> restoreDefaultReplacements());
	}
	
	/**
	 * Proceeds only when the confirmation returns 0. The defaults are written to the preferences
	 * at once, not only to the table, and loadReplacements then reloads the table and the check
	 * box from them.
	 */
	private void restoreDefaultReplacements() {
		if (MessageDialog.showConfirm(parentWindow, LabelBundle.lookup.getString("RestoreDefaultFontSubsWarning") + " " + LabelBundle.lookup.getString("CannotBeUndone"), MessageDialog.CONTINUE_CANCEL) == 0) { //$NON-NLS-1$ //$NON-NLS-2$
			controller.getPreferences().setFontSettings(controller.getPreferences().defaultFontSettings());
			loadReplacements();
		}
	}

	/**
	 * Example: with the box checked and no row selected, the table and Add are enabled but Edit
	 * and Remove are disabled. With the box cleared, all four are disabled whatever the selection.
	 */
	private void updateButtonStates() {
		boolean includeSelections = fontSettingsPanel.getEnableCheckBox().isSelected();
		
		//Enable/Disable the table based on the include replacements checkbox
		fontSettingsPanel.getSubstitutionTable().setEnabled(includeSelections);
		fontSettingsPanel.getAddButton().setEnabled(includeSelections);
		
		includeSelections &= fontSettingsPanel.getSubstitutionTable().getSelectedRow() >= 0;
		fontSettingsPanel.getRemoveButton().setEnabled(includeSelections);
		fontSettingsPanel.getEditButton().setEnabled(includeSelections);
	}

	/**
	 * Save needs a chosen replacement (index 0 or above) and an original name that is not blank
	 * after trimming. For example, "  " with a font chosen leaves Save disabled.
	 */
	private void updateSaveButton(ActionEvent e) {
		boolean enabled = false;
		
		if (dialog.getReplacementFontChooser().getSelectedIndex() >= 0 && dialog.getOriginalFontField().getText().trim().length() > 0) {
			enabled = true;
		}
		
		dialog.getSaveButton().setEnabled(enabled);
	}
	
	/**
	 * A group is added only when its name list is non-empty, so the chooser may end up with two,
	 * one or no groups. The selection is cleared to -1 before the hint listener is attached, so
	 * clearing it does not trigger a hint update.
	 */
	private void populateFontList() {
		GroupedComboBox replacementFontChooser = dialog.getReplacementFontChooser();
			
		replacementFontChooser.clearGroups();
		
		CategoryEntry pdfFontGroup = createPdfStudioFontGroup();
		if (pdfFontGroup != null) {
			replacementFontChooser.addGroup(pdfFontGroup);
		}
		
		CategoryEntry systemFontGroup = createSystemFontGroup();
		if (systemFontGroup != null) {
			replacementFontChooser.addGroup(systemFontGroup);
		}
		
		replacementFontChooser.setSelectedIndex(-1);
		replacementFontChooser.addActionListener(e -> onFontListSelectionChanged());
	}

	private void onFontListSelectionChanged() {
		updateFontHint();
	}

	private void updateFontHint() {
		GroupedComboBox replacementFontChooser = dialog.getReplacementFontChooser();

		// show the nearest ValueWrapper entry above the selection as the hint
		int selectedIndex = replacementFontChooser.getSelectedIndex();
		ComboBoxModel model = replacementFontChooser.getModel();
		// The post-decrement tests the old index and then steps back, so the first element checked
		// is the one just above the selection; the selected item itself is never checked. Example:
		// with selection 5 and a ValueWrapper at 2, the loop checks 4, 3, then 2 and shows that
		// entry's text in parentheses. With selection 0 or -1, the loop does not run and the label
		// is set to a single space.
		for (;selectedIndex-- > 0;) {
			Object element = model.getElementAt(selectedIndex);
			if (element instanceof ValueWrapper) {
				dialog.getReplacementFontLabel().setText("(" + element.toString() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}
		}

		dialog.getReplacementFontLabel().setText(" "); //$NON-NLS-1$
	}

	/**
	 * Returns null for a null or empty name list, so populateFontList skips the group.
	 */
	private CategoryEntry createPdfStudioFontGroup() {

		List<String> pdfStudioFontNames = getPdfStudioFontNames();
		if (pdfStudioFontNames == null || pdfStudioFontNames.isEmpty()) {
			return null;
		}
		
		return new CategoryEntry(LabelBundle.lookup.getString("PDFStudioFont"), pdfStudioFontNames); //$NON-NLS-1$

	}

	private List<String> getPdfStudioFontNames() {

		List<String> pdfStudioFontNames = FontRegistry.getFontNames(2);

		return pdfStudioFontNames;
	}

	private List<String> getSystemFontNames() {

		List<String> pdfStudioFontNames = FontRegistry.getFontNames(1);

		return pdfStudioFontNames;
	}
	

	private CategoryEntry createSystemFontGroup() {
		
		List<String> systemFonts = getSystemFontNames();
		if (systemFonts == null || systemFonts.isEmpty()) {
			return null;
		}
		
		return new CategoryEntry(Messages.getString("SystemFonts"), systemFonts); //$NON-NLS-1$
	}
	
	/**
	 * The selected row is -1 when nothing is selected; editSelectedReplacement treats a null
	 * mapping as no selection.
	 */
	private FontMapping getSelectedReplacement() {
		int selectedItem = fontSettingsPanel.getSubstitutionTable().getSelectedRow();
		return getReplacementTableModel().getRow(selectedItem);
		
	}
	
	private FontMappingTableModel getReplacementTableModel() {
		JTable substitutionTable = fontSettingsPanel.getSubstitutionTable();
		return (FontMappingTableModel) substitutionTable.getModel();
	}

	/**
	 * With a selection, the original font field is filled and locked, so the saved mapping keeps
	 * the font name that findReplacement later looks up. Without a selection, the field is cleared
	 * and editable, but the mode is still EditingExisting. The mode is set before setVisible
	 * because the modal dialog blocks here until Save or Cancel hides it.
	 */
	private void editSelectedReplacement() {
		dialog.setTitle(LabelBundle.lookup.getString("FontReplacement")); //$NON-NLS-1$
		
		FontMapping replacementToEdit = getSelectedReplacement();
		if (replacementToEdit != null) {
			
			dialog.getOriginalFontField().setText(replacementToEdit.fontName);
			dialog.getOriginalFontField().setEditable(false);

			// Selecting through the model sets the chooser to the stored replacement name.
			dialog.getReplacementFontChooser().getModel().setSelectedItem(replacementToEdit.replacement);
			
		} else {
			 // no selection: start with an empty, editable original font
			 dialog.getOriginalFontField().setText("");
			 dialog.getOriginalFontField().setEditable(true);
			
		}
		
		updateFontHint();
		
		dialog.pack();
		dialog.setLocationRelativeTo(getParentWindow());
		dialog.setModal(true);
		this.editMode = ReplacementMode.EditingExisting;
		dialog.setVisible(true);
	}

	/**
	 * Reached through the Remove button, which the panel enables only while a row is selected.
	 * Both buttons are disabled after the removal and re-enabled by the selection listener when a
	 * row is selected again.
	 */
	private void deleteSelectedReplacement() {
		int selectedItem = fontSettingsPanel.getSubstitutionTable().getSelectedRow();
		((FontMappingTableModel) fontSettingsPanel.getSubstitutionTable().getModel()).removeRow(selectedItem);
		fontSettingsPanel.getRemoveButton().setEnabled(false);
		fontSettingsPanel.getEditButton().setEnabled(false);
	}
	

	
	private void cancelEdit() {
		dialog.setVisible(false);
	}
	
	/**
	 * Reads the edited text from the event's document. A BadLocationException is logged and leaves
	 * Save disabled, because enabled stays false.
	 */
	private void updateSaveButtonOnEdit(DocumentEvent evt) {
		boolean enabled = false;
		try {
			enabled = (dialog.getReplacementFontChooser().getSelectedIndex() >= 0 && evt.getDocument()
					.getText(0, evt.getDocument().getLength()).trim().length() > 0);

		} catch (BadLocationException e) {
			Logger.logError(new RuntimeException(e));
		}
		dialog.getSaveButton().setEnabled(enabled);
	
	}
	
	private FontMapping findReplacement(String fontName) {
		FontMappingTableModel model = getReplacementTableModel();
		return model.findRow(fontName);
	}

	/**
	 * Leaves the table unchanged when no replacement is chosen, but still resets the mode and
	 * hides the dialog. New rows start with always set to false and enabled set to true; an edit
	 * keeps the always flag of the row found under the same font name. Example: editing a FontA
	 * row whose always flag is true so that it uses FontB produces updateRow(new
	 * FontMapping("FontA", "FontB", true, true)).
	 */
	private void saveEditedReplacement() {
		String fontName = dialog.getOriginalFontField().getText();
		String replacementFont = (String) dialog.getReplacementFontChooser().getSelectedItem();
		if (replacementFont != null && replacementFont.trim().length() > 0) {
			FontMappingTableModel model = (FontMappingTableModel) fontSettingsPanel.getSubstitutionTable().getModel();
			boolean enabled = true;

			if (editMode == ReplacementMode.AddingNew) {
				model.addRow(new FontMapping(fontName, replacementFont, false, enabled ));
			} else if (editMode == ReplacementMode.EditingExisting) {

				FontMapping replacement = findReplacement(fontName);
				boolean always = false;
				if (replacement != null) {
					always = replacement.always;
				}

				model.updateRow(new FontMapping(fontName, replacementFont, always, enabled ));

			}
		}

		editMode = ReplacementMode.None;

		dialog.setVisible(false);

	}

	private void addNewReplacement() {
		dialog.setTitle(LabelBundle.lookup.getString("FontReplacement")); //$NON-NLS-1$
		
		//Clear out all the fields
		dialog.getOriginalFontField().setText(""); //$NON-NLS-1$
		dialog.getOriginalFontField().setEnabled(true);
		dialog.getOriginalFontField().setEditable(true);
		dialog.getOriginalFontField().setText("");
		dialog.getReplacementFontChooser().setSelectedIndex(-1);
		this.editMode = ReplacementMode.AddingNew;

		updateFontHint();

		dialog.pack();
		dialog.setLocationRelativeTo(getParentWindow());
		dialog.getSaveButton().setEnabled(false);
		dialog.setModal(true);
		dialog.setVisible(true);
	}

	/**
	 * Runs the superclass load first, then replaces the table contents with the stored mappings.
	 */
	@Override
	public void loadSettings() {
		super.loadSettings();
		loadReplacements();
	}

	/**
	 * Clears the model before adding rows, so repeated loads do not duplicate them. setSelected on
	 * the check box does not fire its action listeners, so updateButtonStates is called explicitly
	 * to bring the table and buttons in line.
	 */
	private void loadReplacements() {
		FontMappingTableModel model = (FontMappingTableModel) fontSettingsPanel.getSubstitutionTable().getModel();
		model.clearRows();

		FontReplacementSettings mapSettings = getStoredSettings();
		model.addAllRows(mapSettings.getReplacements());
		fontSettingsPanel.getEnableCheckBox().setSelected(mapSettings.isEnabled());
		updateButtonStates();

	}

	private FontReplacementSettings getStoredSettings() {
		return controller.getPreferences().getFontSettings();
	}
	
	@Override
	public void saveSettings() {
		// Unless the page is dirty nothing is written, and super.saveSettings is not called
		// either.
		if (!dirty) {
			return;
		}

		super.saveSettings();

		FontReplacementSettings mapSettings = buildSettingsFromTable();

		getPreferences().setFontSettings(mapSettings);
	}

	/**
	 * Builds a new settings object from every table row plus the check box state; only
	 * saveSettings calls it.
	 */
	private FontReplacementSettings buildSettingsFromTable() {
		List<FontMapping> replacements = getReplacementTableModel().getRows();

		FontReplacementSettings mapSettings = new FontReplacementSettings();
		mapSettings.setReplacements(replacements);
		mapSettings.setEnabled(fontSettingsPanel.getEnableCheckBox().isSelected());
		return mapSettings;
	}
}
