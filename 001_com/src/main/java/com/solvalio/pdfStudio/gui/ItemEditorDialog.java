package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdfStudio.profiles.DocumentOutput;
import com.solvalio.pdfStudio.profiles.EditableItem;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Base of the editors of stored stamps (watermarks, headers and footers). The editor's form
 * lists the stored items in its type combo; the picked item is loaded into the form, every
 * change is written back to it and its preview is drawn on a page of the document. The dialog
 * is modal and is shown by the first getResult, so an item loaded with loadValues before it is
 * the one the form opens with: getResult is 1 when Apply was pressed, getOutput is the item to
 * apply and getPresets the stored items with the edits made.
 */
public abstract class ItemEditorDialog implements ActionListener, KeyListener, ChangeListener {
	protected static final String PREVIEW_COMMAND = "Preview"; //$NON-NLS-1$
	private static final String APPLY_COMMAND = "ItemApply"; //$NON-NLS-1$
	private static final String CLOSE_COMMAND = "ItemClose"; //$NON-NLS-1$
	private static final String SELECT_COMMAND = "ItemSelected"; //$NON-NLS-1$
	private static final String FIRST_PAGE_COMMAND = "FirstPage"; //$NON-NLS-1$
	private static final String PREVIOUS_PAGE_COMMAND = "PreviousPage"; //$NON-NLS-1$
	private static final String NEXT_PAGE_COMMAND = "NextPage"; //$NON-NLS-1$
	private static final String LAST_PAGE_COMMAND = "LastPage"; //$NON-NLS-1$
	private static final String PAGE_FIELD_COMMAND = "GoToPage"; //$NON-NLS-1$

	protected StudioMenuBar menuBar;
	protected StudioApp app;
	protected PdfDocumentReader document;
	protected Object fontData;
	protected Dialog parentDialog;
	protected PageToolDialog form;
	/** The text area the insert-field buttons write to. */
	protected JTextArea activeTextArea;
	/** False while an item is loaded into the form: change events then draw no preview. */
	protected boolean ready;

	private Vector<ProfileItem> presets;
	private ProfileItem current;
	private DocumentOutput output;
	private int result;
	private boolean shown;
	private int previewPage = 1;

	public ItemEditorDialog(StudioMenuBar menuBar, StudioApp app, PdfDocumentReader doc, Object fontData, Vector<ProfileItem> items, Dialog parent) {
		this.menuBar = menuBar;
		this.app = app;
		this.document = doc;
		this.fontData = fontData;
		this.parentDialog = parent;
		this.presets = items != null ? items : new Vector<ProfileItem>();

		form = createEditorContent(parent);
		attachListeners();

		boolean creating = presets.isEmpty();
		if (creating) {
			presets.add(createItem(LabelBundle.lookup.getString("Untitled"), true)); //$NON-NLS-1$
		}
		form.getTypeCombo().setModel(new DefaultComboBoxModel<ProfileItem>(presets));
		updateTitle(creating);
		select(presets.get(0));

		form.pack();
		updateImageFieldWidth();
		form.setLocationRelativeTo(parent != null ? parent : menuBar);
	}

	/**
	 * Builds the editor's form; owner is the dialog given to the constructor.
	 */
	protected abstract PageToolDialog createEditorContent(Dialog owner);

	/**
	 * A new stored item of the editor's kind.
	 */
	public abstract ProfileItem createItem(String name, boolean showOnMenu);

	/**
	 * Titles the form for a new item or for editing a stored one.
	 */
	protected abstract void updateTitle(boolean creating);

	/**
	 * Fills the form from an item.
	 */
	public abstract void loadValues(Object item);

	/**
	 * Shows the item drawn on the page image; a null item clears the preview.
	 */
	protected abstract void setPreviewImages(DocumentOutput item, BufferedImage pageImage, Hashtable<String, Object> pageInfo) throws PDFException;

	protected void attachListeners() {
		form.getApplyButton().setActionCommand(APPLY_COMMAND);
		form.getApplyButton().addActionListener(this);
		form.getCancelButton().setActionCommand(CLOSE_COMMAND);
		form.getCancelButton().addActionListener(this);
		form.getTypeCombo().setActionCommand(SELECT_COMMAND);
		form.getTypeCombo().addActionListener(this);
		form.getFirstPageButton().setActionCommand(FIRST_PAGE_COMMAND);
		form.getFirstPageButton().addActionListener(this);
		form.getPreviousPageButton().setActionCommand(PREVIOUS_PAGE_COMMAND);
		form.getPreviousPageButton().addActionListener(this);
		form.getNextPageButton().setActionCommand(NEXT_PAGE_COMMAND);
		form.getNextPageButton().addActionListener(this);
		form.getLastPageButton().setActionCommand(LAST_PAGE_COMMAND);
		form.getLastPageButton().addActionListener(this);
		form.getPageField().setActionCommand(PAGE_FIELD_COMMAND);
		form.getPageField().addActionListener(this);
	}

	/**
	 * Writes the fields all items share; the subclass writes its own first.
	 */
	public void saveValues(Object item) {
	}

	/**
	 * Fills the fields all items share; the subclass fills its own first.
	 */
	protected void loadItemFields(Object item) {
	}

	/**
	 * Runs after the form was written to the item: the combo shows its name again.
	 */
	protected void afterSave() {
		form.getTypeCombo().repaint();
	}

	/**
	 * Runs after an item was loaded.
	 */
	protected void afterLoad() {
		updateControls(current);
	}

	/**
	 * Apply needs an item; with no document it accepts the item for an action sequence.
	 */
	protected void updateControls(Object item) {
		form.getApplyButton().setEnabled(item != null);
	}

	/**
	 * Makes an item the one the preview draws.
	 */
	protected void loadPreview(Object item) {
		current = (ProfileItem) item;
		showPageNumber();
	}

	/**
	 * Runs before another item is loaded into the form.
	 */
	protected void onReset() {
	}

	/**
	 * Fixes the width of the image path field after the form was laid out.
	 */
	protected void updateImageFieldWidth() {
	}

	public PageToolDialog getForm() {
		return form;
	}

	public JTextArea getTextArea() {
		return activeTextArea;
	}

	private void select(ProfileItem item) {
		onReset();
		current = item;
		form.getTypeCombo().setSelectedItem(item);
		loadValues(item);
		showPageNumber();
	}

	/**
	 * Writes the form to the picked item and draws it on the preview page.
	 */
	protected void refreshPreview() {
		if (!ready || current == null) {
			return;
		}
		saveValues(current);
		try {
			if (document == null || !(current instanceof DocumentOutput)) {
				setPreviewImages(null, null, null);
			} else {
				setPreviewImages((DocumentOutput) current, renderPage(previewPage, (EditableItem) current), getPageInfo());
			}
		} catch (PDFException e) {
			Logger.log(e);
		}
	}

	/**
	 * The values an item's text may use, as EditableItem.apply gets them, for the preview page.
	 */
	private Hashtable<String, Object> getPageInfo() {
		Hashtable<String, Object> info = new Hashtable<String, Object>();
		info.put("Calendar", new GregorianCalendar()); //$NON-NLS-1$
		File file = document.getFile();
		if (file != null) {
			info.put("Filepath", file.getAbsolutePath()); //$NON-NLS-1$
			info.put("Filename", file.getName()); //$NON-NLS-1$
		}
		info.put("PageNumber", previewPage); //$NON-NLS-1$
		info.put("PageCount", document.getPageCount()); //$NON-NLS-1$
		info.put("$pagelabel", document.getPageLabel(previewPage - 1)); //$NON-NLS-1$
		return info;
	}

	/**
	 * The preview page (from 1) drawn at 72 dpi; a page that fails to draw gives a white page.
	 */
	protected BufferedImage renderPage(int previewPage, EditableItem item) {
		try {
			return document.getPage(previewPage - 1).renderImage(72);
		} catch (PDFException e) {
			Logger.log(e);
			BufferedImage img = new BufferedImage(612, 792, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = (Graphics2D) img.getGraphics();
			g2.setColor(Color.white);
			g2.fillRect(0, 0, img.getWidth(), img.getHeight());
			g2.dispose();
			return img;
		}
	}

	private void showPage(int page) {
		if (document == null) {
			return;
		}
		previewPage = Math.max(1, Math.min(page, document.getPageCount()));
		showPageNumber();
		refreshPreview();
	}

	private void showPageNumber() {
		form.getPageField().setText(String.valueOf(previewPage));
		if (document != null) {
			form.getStatusLabel().setText("/ " + document.getPageCount()); //$NON-NLS-1$
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (PREVIEW_COMMAND.equals(command)) {
			refreshPreview();
		} else if (APPLY_COMMAND.equals(command)) {
			saveValues(current);
			output = current instanceof DocumentOutput ? (DocumentOutput) current : null;
			// With no document (the action-sequence editor) Apply only accepts the item: result 2.
			result = document != null ? 1 : 2;
			form.dispose();
		} else if (CLOSE_COMMAND.equals(command)) {
			result = 0;
			form.dispose();
		} else if (SELECT_COMMAND.equals(command)) {
			Object picked = form.getTypeCombo().getSelectedItem();
			if (picked != null && picked != current) {
				saveValues(current);
				select((ProfileItem) picked);
			}
		} else if (FIRST_PAGE_COMMAND.equals(command)) {
			showPage(1);
		} else if (PREVIOUS_PAGE_COMMAND.equals(command)) {
			showPage(previewPage - 1);
		} else if (NEXT_PAGE_COMMAND.equals(command)) {
			showPage(previewPage + 1);
		} else if (LAST_PAGE_COMMAND.equals(command)) {
			showPage(Integer.MAX_VALUE);
		} else if (PAGE_FIELD_COMMAND.equals(command)) {
			try {
				showPage(Integer.parseInt(form.getPageField().getText().trim()));
			} catch (NumberFormatException ex) {
				showPageNumber();
			}
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		refreshPreview();
	}

	@Override
	public void keyReleased(KeyEvent e) {
		refreshPreview();
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	/**
	 * 1 when Apply was pressed on a document, 2 when it was pressed with no document (the item is
	 * accepted for an action sequence), else 0. The first call shows the dialog.
	 */
	public int getResult() {
		if (!shown) {
			shown = true;
			form.setVisible(true);
		}
		return result;
	}

	/**
	 * The item Apply was pressed on, or null.
	 */
	public DocumentOutput getOutput() {
		return output;
	}

	/**
	 * The item shown when the dialog closed, with the form's edits.
	 */
	public EditableItem getEditedItem() {
		return current instanceof EditableItem ? (EditableItem) current : null;
	}

	/**
	 * The combo box the stored items are picked from.
	 */
	public JComboBox getProfileCombo() {
		return form.getTypeCombo();
	}

	/**
	 * The stored items with the edits made in the dialog.
	 */
	public Vector<ProfileItem> getPresets() {
		return presets;
	}
}
