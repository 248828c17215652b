/*
 * Specialises the profile action to watermarks. applyWatermark stamps the item selected in the
 * editor's combo box onto a document. The other overrides pass watermark storage, the last-used
 * watermark and preferences to watermarkSettings. reloadWatermarks and refreshWatermarks both open
 * a ProfileListDialog in non-edit mode, save the list it returns and rebuild the combo box from
 * it.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.common.DocumentPermissions;
import com.solvalio.pdfStudio.items.EditableItem;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.shared.prefs.UserPreferences;

import java.io.File;
import java.io.IOException;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

public class WatermarkAction extends ProfileAction {
	
	@Override
	protected void applyWatermark(File currFile, PdfDocumentReader reader, Hashtable<String, Object> varTable) throws PDFException, IOException, OfficeException {
		// The edit-permission check runs before the item is read or any variable is added to
		// varTable.
		DocumentPermissions.checkEditAllowed(reader);
		
		// A watermark must be selected and must be an EditableItem. A null selection leads to a
		// NullPointerException at the apply call.
		EditableItem watermarkItem = (EditableItem) getEditorPanel().getComboBox().getSelectedItem();

		// These entries overwrite any same-named keys in the caller's table. Calendar is made anew
		// per call, so each document gets the current time, and Filename drops the file's
		// extension.
		varTable.put("Calendar",  new GregorianCalendar());
		varTable.put("Filename", ColorUtil.removeExtension(currFile.getName()));
		varTable.put("Author", UserPreferences.getAuthorName());

		watermarkItem.apply(reader, varTable, null, (DocumentFrame)getDocumentActions().getDocument());
	}

	@Override
	protected void saveLastWatermark(String lastWatermark) {
		watermarkSettings.setLastWatermark(lastWatermark);
	}

	@Override
	protected String getLastWatermark() {
		return watermarkSettings.getLastWatermark();
	}

	@Override
	public ListEditorPanel createPanel(DocumentActions docActions) {
		return new WatermarkBatchAction(docActions);
	}
	
	@Override
	public void reloadWatermarks() {
		// Passes no selected item, unlike refreshWatermarks, and disables the edit button when the
		// returned list is empty.
		DocumentActions docActions = getDocumentActions();
		 
		ProfileListDialog watermarkLoader = new ProfileListDialog(
				docActions.getAppSettings(), 
				docActions.getSettingsStore(), 
				(PdfDocumentReader) docActions.getAppSettings().getViewer().getDocumentReader(),
				null, 
				loadWatermarks(), getEditorPanel());
		
		watermarkLoader.setEditMode(false);
		watermarkLoader.showDialog();
		
		Vector<ProfileItem> watermarks = watermarkLoader.getItems();
		watermarkSettings.saveWatermarks(watermarks);
		
		// A DefaultComboBoxModel built from a non-empty vector selects its first entry, so the
		// earlier selection is not kept.
		getEditorPanel().getComboBox().setModel(new DefaultComboBoxModel<>(watermarks));
		getEditorPanel().getEditButton().setEnabled(watermarks.size() > 0);
	}

	@Override
	public void refreshWatermarks() {
		// Does nothing without a selection. An empty returned list here leaves the edit button as
		// it was.
		if (getEditorPanel().getComboBox().getSelectedItem() != null) {
			DocumentActions docActions = getDocumentActions();
			 
			ProfileListDialog watermarkLoader = new ProfileListDialog(
					docActions.getAppSettings(), 
					docActions.getSettingsStore(), 
					(PdfDocumentReader) docActions.getAppSettings().getViewer().getDocumentReader(),
					getEditorPanel().getComboBox().getSelectedItem(), 
					watermarkSettings.loadWatermarks(), getEditorPanel());
			
			watermarkLoader.setEditMode(false);
			watermarkLoader.showDialog();
			
			Vector<ProfileItem> watermarks = watermarkLoader.getItems();
			watermarkSettings.saveWatermarks(watermarks);
			
			getEditorPanel().getComboBox().setModel(new DefaultComboBoxModel<>(watermarks));
			if (watermarks.size() > 0) {
				getEditorPanel().getEditButton().setEnabled(true);
			}
		}
	}

	@Override
	public Vector<ProfileItem> loadWatermarks() {
		return watermarkSettings.loadWatermarks();
	}

	@Override
	public String getDefaultName() {
		return watermarkSettings.generateDefaultName();
	}
	
	@Override
	public String getNoSelectionMessage() {
		return LabelBundle.lookup.getString("NoWatermarkSelected");
	}

	@Override
	public void setPreference(String pref) {
		watermarkSettings.setPreference(pref);
	}

	@Override
	protected void incrementCounter() {
		UsageStats.watermarkCount++;
	}
	
}
