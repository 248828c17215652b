/*
 * Lists each font of the notes viewer's document that is not yet embedded in a check-box list, all
 * checked at start, and embeds the checked ones when Apply is pressed. The constructor fills the
 * list model and renderer from the document's font manager and wires the buttons. showDialog then
 * blocks modally until embedSelectedFonts or Cancel disposes the dialog. Embedding runs
 * FontEmbedder with the substitution map given to the constructor, shows an error tree when any
 * font fails, and saves and reopens the document under a chosen name only when at least one font
 * was embedded.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.fonttools.embed.EmbedResult;
import com.solvalio.fonttools.embed.FontEmbedder;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.FileNameUtils;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.util.PathUtils;
import com.solvalio.pdf.model.fonts.FontContainer;
import com.solvalio.pdf.standardfonts.PdfFont;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ListLabelRenderer;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.notes.NotesViewer;
import com.solvalio.preflight.profiles.FontSettings;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.tree.DefaultTreeModel;

/**
 * 
 * This class controlling EmbedFontsDialog and performs 
 * embedding fonts operation
 * 
 *
 */

public class EmbedFontsController {
	private NotesViewer notesViewer;

	private EmbedFontsDialog dialog;
	/**
	 * Stays RESULT_CANCEL unless Apply is pressed with a non-empty selection and a save file is
	 * chosen; from then on it is set to RESULT_OK even if embedding threw.
	 */
	private int result = BaseDialog.RESULT_CANCEL;
	private Map<String, FontSettings.FontEntry> fontMap;
	private EmbedResultsDialog treeDialog;

	public EmbedFontsController(Window parent, NotesViewer notesViewer, Map<String, FontSettings.FontEntry> fontSubstitutions) throws PDFException {

		dialog = new EmbedFontsDialog(parent);
		this.notesViewer = notesViewer;
		// Reaches the font manager through casts of the viewer's document, so a document of
		// another type fails here with ClassCastException.
		List<PdfFont> pdfFonts = ((FontContainer) ((PdfDocumentReader) this.notesViewer.getDocument()).getInternalDocument()).getFontManager().getFonts();

		dialog.getApplyButton().addActionListener(ae -> embedSelectedFonts());

		dialog.getCancelButton().addActionListener(ae -> dialog.dispose());

		dialog.getCheckAllButton().addActionListener(ae -> dialog.getFontList().selectAll());

		dialog.getUncheckAllButton().addActionListener(ae -> dialog.getFontList().selectNone());

		// fonts and fontNames grow in step, so index i in each refers to the same font; the
		// renderer relies on that pairing to label each entry.
		Vector<PdfFont> fonts = new Vector<>();
		Vector<String> fontNames = new Vector<>();

		DefaultListModel<PdfFont> fontListModel = new DefaultListModel<>();

		for (PdfFont pdfFont : pdfFonts) {

			// Already embedded fonts are left out, so the list holds only candidates for
			// embedding.
			if (!pdfFont.isEmbedded()) {
				fontListModel.addElement(pdfFont);
				fonts.add(pdfFont);
				try {
					fontNames.add(pdfFont.getDisplayName());
				} catch (PDFException e) {
					fontNames.add(pdfFont.toString());
				}
			}

		}
		dialog.getFontList().setModel(fontListModel);
		dialog.getFontList().setCellRenderer(new ListLabelRenderer(fonts, fontNames));
		// Clicking Check All runs its listener, which selects every listed font as the starting
		// state.
		dialog.getCheckAllButton().doClick();
		fontMap = fontSubstitutions;
	}

	/**
	 * Embeds selected fonts in PdfDocumentReader
	 */
	private void embedSelectedFonts() {

		// With nothing checked, no file is asked for and the dialog just closes with result
		// unchanged.
		if (!dialog.getFontList().getCheckBoxListSelectionModel().isSelectionEmpty()) {

			PdfDocumentReader doc = (PdfDocumentReader) notesViewer.getDocument();
			File file = FileDialogUtils.chooseFile(dialog, PathUtils.addSuffix(doc.getDataSource().getName(), "_embed"), true, //$NON-NLS-1$
					FileDialogUtils.SAVE, FileNameUtils.getPdfFilters(), FileNameUtils.getPdfFilters()[0],
					"pdf"); //$NON-NLS-1$

			// Cancelling the file chooser returns before dispose, so the font dialog stays open
			// for another try.
			if (file == null) {
				return;
			}

			try {
				List<PdfFont> fonts = new ArrayList<>();
				// The list model only ever holds PdfFont objects, so each selected value can be
				// cast directly.
				Object[] arr = dialog.getFontList().getCheckBoxListSelectedValues();
				for (Object obj : arr) {
					fonts.add((PdfFont)obj);
				}

				FontEmbedder fedit = new FontEmbedder(fontMap);
				EmbedResult res = new EmbedResult();
				fedit.embedFonts(doc, fonts, res);

				if (res.getErrors().size() > 0) {
					// The results tree builder looks fonts up by name, so fonts sharing a name
					// keep only the last one in this map.
					Map<String, PdfFont> fontsmap = new HashMap<>();
					for (PdfFont font : fonts) {
						fontsmap.put(font.getName(), font);
					}
					treeDialog = new EmbedResultsDialog(dialog);
					treeDialog.getCloseButton().addActionListener(ae -> treeDialog.dispose());
					EmbedResultsTreeBuilder treed = new EmbedResultsTreeBuilder();
					treeDialog.getResultsTree().setModel(new DefaultTreeModel(treed.buildResultsTree(res, fontsmap)));
					treeDialog.getResultsTree().expandRow(0);
					treeDialog.setLocationRelativeTo(dialog);
					treeDialog.getExpandAllButton().addActionListener(ae -> treeDialog.getResultsTree().expandAll());
					treeDialog.getCollapseAllButton().addActionListener(ae -> treeDialog.getResultsTree().collapseAll());
					treeDialog.setVisible(true);
				}

				// The file is written and reopened only if something was embedded; when every font
				// failed, the chosen file is not created.
				if (res.getEmbeddedFonts().size() > 0) {
					try (FileOutputStream fos = new FileOutputStream(file)) {
						doc.writeTo(fos);
					}
					// The modified flag is cleared before openFile loads the saved copy.
					notesViewer.setModified(false);
					notesViewer.openFile(file.getAbsolutePath());
				}

				// Counted whenever embedding finished without an exception, even if no font was
				// embedded.
				UsageStats.embedFontsCount++;
			} catch (Exception e) {
				MessageDialog.showErrorWithException(dialog, LabelBundle.lookup.getString("EmbedFonts"), e.getMessage(), e);//$NON-NLS-1$
			}

			result = BaseDialog.RESULT_OK;
		}
		dialog.dispose();
	}

	/**
	 * Shows the dialog modally and returns the result.
	 * @return
	 */
	public int showDialog() {
		// Packs before centring so the location uses the final size; setVisible blocks because the
		// dialog is modal, so result is read after it is disposed.
		dialog.pack();
		dialog.setLocationRelativeTo(dialog.getOwner());
		dialog.setModal(true);
		dialog.setVisible(true);

		return result;
	}

}
