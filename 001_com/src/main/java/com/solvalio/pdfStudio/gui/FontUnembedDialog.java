/*
 * Lists the open document's embedded fonts in a checklist and, when Apply is pressed, strips the
 * embedded font programs from the checked fonts, saves the document to a new file and reopens the
 * viewer on that file. The constructor reads the font table, fills the list model and its
 * renderer, wires the four buttons and checks every entry. showDialog blocks on the modal dialog
 * and returns the result field, which unembedSelectedFonts sets.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.RegistrationResult;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.FileNameUtils;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.util.PathUtils;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.resources.fonts.FontResources;
import com.solvalio.pdf.standardfonts.PdfFont;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ListLabelRenderer;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.notes.NotesViewer;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;

public class FontUnembedDialog {

	private NotesViewer document;
	private UnembedFontsDialog dialog;
	/**
	 * Stays CANCEL unless the selection was non-empty and an output file was chosen.
	 */
	private int result = BaseDialog.RESULT_CANCEL;

	public FontUnembedDialog(Window owner, NotesViewer doc) throws PDFException {
		dialog = new UnembedFontsDialog(owner);
		document = doc;

		// Every font in the table is read here, but only embedded ones reach the list below.
		List<PdfFont> fonts = ((FontResources) ((PdfDocumentReader) document.getDocument()).getContentSource()).getFontTable().getFonts();
		dialog.getApplyButton().addActionListener(e -> unembedSelectedFonts());
		dialog.getCancelButton().addActionListener(e -> dialog.dispose());
		dialog.getCheckAllButton().addActionListener(e -> dialog.getFontList().selectAll());
		dialog.getUncheckAllButton().addActionListener(e -> dialog.getFontList().selectNone());
		// keys and names are parallel vectors: names at index i is the label ListLabelRenderer
		// shows for keys at index i, so both must be appended together.
		Vector<PdfFont> keys = new Vector<PdfFont>();
		Vector<String> names = new Vector<String>();
		DefaultListModel listModel = new DefaultListModel<PdfFont>();
		for (PdfFont font : fonts) {
			if (font.isEmbedded()) {
				listModel.addElement(font);
				keys.add(font);
				try {
					names.add(font.getName());
				} catch (PDFException e) {
					// A font whose name cannot be read is still listed, labelled by its toString.
					names.add(font.toString());
				}
			}
		}
		dialog.getFontList().setModel(listModel);
		dialog.getFontList().setCellRenderer(new ListLabelRenderer(keys, names));
		// The check-all listener was registered above, so this click starts the dialog with every
		// embedded font checked.
		dialog.getCheckAllButton().doClick();
	}

	private void unembedSelectedFonts() {

		// With nothing checked, no file is written, result stays CANCEL and the dialog just
		// closes.
		if (!dialog.getFontList().getCheckBoxListSelectionModel().isSelectionEmpty()) {
			PdfDocumentReader doc = (PdfDocumentReader) document.getDocument();
			// The suggested file name is the source name with "_unembed" appended.
			File selectedFile = FileDialogUtils.chooseFile(dialog, PathUtils.addSuffix(doc.getDataSource().getName(), "_unembed"), true, FileDialogUtils.PDF_FILTER, FileNameUtils.getPdfFilters(), FileNameUtils.getPdfFilters()[0], "pdf");   //$NON-NLS-1$ //$NON-NLS-2$
			// Returning here skips dispose, so the font dialog stays open after the file chooser
			// is cancelled.
			if (selectedFile == null) return;
			try {
				for (Object obj : dialog.getFontList().getCheckBoxListSelectedValues()) {
					PdfFont font = (PdfFont) obj;
					PdfDictionary dict = font.getDictionary();
					PdfObject fontType = dict.get("Subtype"); //$NON-NLS-1$
					PdfObject baseFont = dict.get("BaseFont"); //$NON-NLS-1$
					if (baseFont instanceof PdfName) {
						PdfName base = (PdfName) baseFont;
						// A subset tag is six capitals and a plus sign, so "ABCDEF+Arial" matches
						// and substring(7) leaves "Arial".
						if (base.getName().matches("[A-Z]{6}[+].+")) { //$NON-NLS-1$
							dict.put("BaseFont", new PdfName(base.getName().substring(7))); //$NON-NLS-1$
						}
					}
					PdfDictionary descriptor = null;
					// Type0 fonts keep their descriptor in the descendant font
					if (fontType != null && fontType.nameEquals("Type0")) { //$NON-NLS-1$
						// Only the first descendant font is edited; a missing or non-array
						// DescendantFonts throws here and lands in the catch, which stops the
						// whole save.
						PdfDictionary desentFont = (PdfDictionary) ((PdfArray) dict.get("DescendantFonts")).get(0); //$NON-NLS-1$
						PdfObject desentFontBaseFont = desentFont.get("BaseFont"); //$NON-NLS-1$
						if (desentFontBaseFont instanceof PdfName) {
							PdfName base = (PdfName) desentFontBaseFont;
							if (base.getName().matches("[A-Z]{6}[+].+")) { //$NON-NLS-1$
								desentFont.put("BaseFont", new PdfName(base.getName().substring(7))); //$NON-NLS-1$
							}
						}
						descriptor = (PdfDictionary) desentFont.get("FontDescriptor"); //$NON-NLS-1$
					} else {
						descriptor = (PdfDictionary) dict.get("FontDescriptor"); //$NON-NLS-1$
					}
					if (descriptor != null) {
						// FontFile, FontFile2 and FontFile3 are the PDF descriptor keys for Type
						// 1, TrueType and compact font programs; removing them is what unembeds
						// the font.
						if (descriptor.get("FontFile") != null) { //$NON-NLS-1$
							descriptor.remove("FontFile"); //$NON-NLS-1$
						}
						if (descriptor.get("FontFile2") != null) { //$NON-NLS-1$
							descriptor.remove("FontFile2"); //$NON-NLS-1$
						}
						if (descriptor.get("FontFile3") != null) { //$NON-NLS-1$
							descriptor.remove("FontFile3"); //$NON-NLS-1$
						}
						PdfObject desFontName = descriptor.get("FontName"); //$NON-NLS-1$
						if (desFontName instanceof PdfName) {
							PdfName name = (PdfName) desFontName;
							if (name.getName().matches("[A-Z]{6}[+].+")) { //$NON-NLS-1$
								descriptor.put("FontName", new PdfName(name.getName().substring(7))); //$NON-NLS-1$
							}
						}
					}
				}
				// Runs once after all selected dictionaries are edited and before the document is
				// written.
				RegistrationResult.stripFonts(doc);
				try (FileOutputStream out = new FileOutputStream(selectedFile)) {
					doc.save(out);
				}
				// The edited in-memory document is marked unmodified, and the viewer then loads
				// the saved copy from disk.
				document.setModified(false);
				document.openFile(selectedFile.getAbsolutePath());
				UsageStats.fontUnembedCount ++;
			} catch (Exception e) {
				// Any failure in editing or saving is shown to the user, and the usage counter is
				// not incremented.
				MessageDialog.showErrorWithException(dialog, LabelBundle.PropertyStrings.getString("UnembedFonts"), e.getMessage(), e); //$NON-NLS-1$
			}
			// Set after the try, so an attempted save that failed still reports OK.
			result = BaseDialog.RESULT_OK;
		}
		dialog.dispose();
	}

	/**
	 * setVisible blocks because the dialog is modal, so result is read only after the dialog is
	 * disposed.
	 */
	public int showDialog() {
		dialog.pack();
		dialog.setLocationRelativeTo(dialog.getOwner());
		dialog.setModal(true);
		dialog.setVisible(true);
		return result;
	}
}
