/*
 * Drives the header profile list in the batch dialog. addItem and editItem open a
 * HeaderFooterEditor over the viewer's current document, then copy the edited list back into
 * BatchSettings and rebuild the view's combo box from it. applyItem stamps the combo box's
 * selected header onto a given document. The profile list, selected name and last path all live
 * behind BatchSettings static accessors, so this controller keeps no state of its own and every
 * call sees the latest stored values.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.notes.DocumentFrame;
import com.solvalio.desktop.user.UserSettings;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.office.OfficeException;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.DocumentUtil;
import com.solvalio.pdfStudio.profiles.EditableItem;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;

import java.io.File;
import java.io.IOException;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * Header controller implementing header-specific behavior.
 */
public class HeaderController extends ProfileController {

	@Override
	public ListEditorPanel createListPanel(DocumentActions documentActions) {
		return new HeaderListPanel(documentActions);
	}

	@Override
	public void addItem() {
		DocumentActions documentActions = getDocumentActions();

		// Passing null as the item opens the editor for a new header; it receives the whole stored
		// list so it can add to it and hand back the updated list.
		HeaderFooterEditor headerFooterEditor = new HeaderFooterEditor(documentActions.getViewer(), documentActions.getWindow(), (PdfDocumentReader) documentActions.getViewer().getPageView().getDocument(), null, BatchSettings.getHeaderProfiles(), getView());

		headerFooterEditor.setEmbedded(false);
		headerFooterEditor.showDialog();

		// Read after showDialog returns, so the list holds whatever the dialog left, including
		// additions, edits or removals; it then replaces both the stored profiles and the combo
		// box model so the two stay in step.
		Vector headerProfiles = headerFooterEditor.getItems();
		BatchSettings.setHeaderProfiles(headerProfiles);
		getView().getComboBox().setModel(new DefaultComboBoxModel<>(headerProfiles));
		// Only turns the edit button on; unlike editItem, this never turns it off when the list
		// comes back empty.
		if (headerProfiles.size() > 0) {
			getView().getEditButton().setEnabled(true);
		}
	}

	@Override
	public void editItem() {
		// With nothing selected there is nothing to edit, so the call does nothing.
		if (getView().getComboBox().getSelectedItem() != null) {
			DocumentActions documentActions = getDocumentActions();

			HeaderFooterEditor headerFooterEditor = new HeaderFooterEditor(documentActions.getViewer(), documentActions.getWindow(), (PdfDocumentReader) documentActions.getViewer().getPageView().getDocument(),
					getView().getComboBox().getSelectedItem(), BatchSettings.getHeaderProfiles(), getView());

			headerFooterEditor.setEmbedded(false);
			headerFooterEditor.showDialog();

			Vector headerProfiles = headerFooterEditor.getItems();
			BatchSettings.setHeaderProfiles(headerProfiles);
			getView().getComboBox().setModel(new DefaultComboBoxModel<>(headerProfiles));
			// Matches the button to the list after editing: if the dialog removed every profile,
			// size 0 gives false and the button is disabled.
			getView().getEditButton().setEnabled(headerProfiles.size() > 0);
		}
	}

	@Override
	protected void applyItem(File file, PdfDocumentReader pdfDocument, Hashtable<String, Object> fieldValues) throws PDFException, IOException, OfficeException {
		DocumentUtil.check(pdfDocument);

		EditableItem item = (EditableItem) getView().getComboBox().getSelectedItem();
		// These puts overwrite any entries of the same name already in the caller's table, so the
		// item always sees the current time, the file's base name and the configured author when
		// filling its fields.
		fieldValues.put("Calendar", new GregorianCalendar());
		fieldValues.put("Filename", ColorUtil.getBaseName(file.getName()));
		fieldValues.put("Author", UserSettings.getAuthorName());

		// The selected item does the actual work; this method only prepares the field values it
		// receives.
		item.apply(pdfDocument, fieldValues, null, (DocumentFrame) getDocumentActions().getDocumentFrame());
	}

	@Override
	protected void setLastPath(String itemName) {
		BatchSettings.setLastHeaderPath(itemName);
	}

	@Override
	protected String getLastPath() {
		return BatchSettings.getLastHeaderPath();
	}

	@Override
	public Vector<ProfileItem> getProfiles() {
		return BatchSettings.getHeaderProfiles();
	}

	@Override
	public String getSelectedName() {
		return BatchSettings.getSelectedHeader();
	}

	@Override
	public String getNoSelectionMessage() {
		return LabelBundle.lookup.getString("NoHeaderSelected");
	}

	@Override
	public void setSelectedName(String itemName) {
		BatchSettings.setSelectedHeader(itemName);
	}

	@Override
	protected void countUsage() {
		// Static counter, so usage adds up across every instance of this controller.
		UsageStats.headerCount++;
	}
}
