package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.logging.Logger;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.standardfonts.PdfFont;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The fonts tab of the document properties: the document's fonts, whether each is embedded, and
 * the buttons that embed and unembed them. Both save the changed document to a new file, which
 * the window then shows, and close the properties dialog.
 */
public class DocumentFontsPanel extends JPanel {

	private final Window owner;
	private final NotesViewer viewer;
	private final PdfDocumentReader document;
	private JTable fontTable;
	private JButton embedFontsButton;
	private JButton unembedFontsButton;

	public DocumentFontsPanel(Window owner, NotesViewer viewer, PdfDocumentReader document) {
		super(new BorderLayout(6, 6));
		this.owner = owner;
		this.viewer = viewer;
		this.document = document;
		setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		add(new JScrollPane(getFontTable()), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(getEmbedFontsButton());
		buttons.add(getUnembedFontsButton());
		add(buttons, BorderLayout.SOUTH);
		refreshFonts();
	}

	/**
	 * Lists the document's fonts: name, type and whether the font's program is in the document.
	 */
	public void refreshFonts() {
		DefaultTableModel model = new DefaultTableModel(new Object[] { Localizer.bundle.getString("Name"), //$NON-NLS-1$
				Localizer.bundle.getString("Type"), LabelBundle.lookup.getString("Embedded") }, 0) { //$NON-NLS-1$ //$NON-NLS-2$
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		try {
			for (PdfFont font : document.getInternalDocument().getFontManager().getFonts()) {
				model.addRow(new Object[] { font.getFontName(), font.getSubtype(),
						Localizer.bundle.getString(font.isEmbedded() ? "Yes" : "No") }); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (PDFException e) {
			Logger.logException(e);
		}
		getFontTable().setModel(model);
	}

	public JTable getFontTable() {
		if (fontTable == null) {
			fontTable = new JTable();
		}
		return fontTable;
	}

	/**
	 * Opens the embed fonts dialog on the fonts that are not embedded.
	 */
	public JButton getEmbedFontsButton() {
		if (embedFontsButton == null) {
			embedFontsButton = new JButton(LabelBundle.lookup.getString("EmbedFonts") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
			embedFontsButton.addActionListener(e -> {
				try {
					if (new EmbedFontsController(owner, viewer, new HashMap<>()).showDialog() == BaseDialog.RESULT_OK) {
						owner.dispose();
					}
				} catch (PDFException ex) {
					MessageDialog.showErrorWithException(owner, LabelBundle.lookup.getString("EmbedFonts"), ex.getMessage(), ex); //$NON-NLS-1$
				}
			});
		}
		return embedFontsButton;
	}

	/**
	 * Opens the unembed fonts dialog on the fonts that are embedded.
	 */
	public JButton getUnembedFontsButton() {
		if (unembedFontsButton == null) {
			unembedFontsButton = new JButton(LabelBundle.lookup.getString("UnembedFonts") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
			unembedFontsButton.addActionListener(e -> {
				try {
					if (new FontUnembedDialog(owner, viewer).showDialog() == BaseDialog.RESULT_OK) {
						owner.dispose();
					}
				} catch (PDFException ex) {
					MessageDialog.showErrorWithException(owner, LabelBundle.lookup.getString("UnembedFonts"), ex.getMessage(), ex); //$NON-NLS-1$
				}
			});
		}
		return unembedFontsButton;
	}
}
