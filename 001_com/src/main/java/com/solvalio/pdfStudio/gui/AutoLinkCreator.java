package com.solvalio.pdfStudio.gui;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.PdfPage;
import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TextPosition;
import com.solvalio.pdf.actions.URIAction;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Auto Create Links: makes a web link over each web address in the text of the document shown
 * ("http://...", "https://..." or "www...."), and a mail link over each e-mail address.
 */
public class AutoLinkCreator {
	// tokens are the text between white space and brackets, so an address stays whole
	private static final String DELIMITERS = " \t\n\r()<>\"'"; //$NON-NLS-1$
	private static final Pattern WEB = Pattern.compile("(?i)(https?://|www\\.)[^\\s]+\\.[^\\s]+"); //$NON-NLS-1$
	private static final Pattern MAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+"); //$NON-NLS-1$

	private final DocumentActions docActions;

	public AutoLinkCreator(DocumentActions docActions) {
		this.docActions = docActions;
	}

	public void run() {
		NotesViewer viewer = docActions.getDocument();
		PdfDocumentReader doc = viewer == null ? null : viewer.getDocument();
		if (doc == null) {
			return;
		}
		int count = 0;
		try {
			for (int i = 0; i < doc.getPageCount(); i++) {
				count += linkPage(doc, i);
			}
		} catch (PDFException e) {
			MessageDialog.showErrorWithException(docActions.getAppSettings(), LabelBundle.lookup.getString("AutoCreateLinks"), e.getMessage(), e); //$NON-NLS-1$
		}
		if (count == 0) {
			MessageDialog.showMessage(docActions.getAppSettings(), LabelBundle.lookup.getString("NoLinksFound")); //$NON-NLS-1$
		} else {
			doc.setModified(true);
			viewer.refresh();
		}
	}

	/**
	 * @return the number of links made on the page
	 */
	private static int linkPage(PdfDocumentReader doc, int pageIndex) throws PDFException {
		PdfPage page = doc.getPage(pageIndex);
		int count = 0;
		Vector<TextPosition> tokens = doc.getTokenPositions(pageIndex, DELIMITERS);
		for (TextPosition token : tokens) {
			String text = trim(token.getText());
			String uri = null;
			if (WEB.matcher(text).matches()) {
				uri = text.toLowerCase().startsWith("www.") ? "http://" + text : text; //$NON-NLS-1$ //$NON-NLS-2$
			} else if (MAIL.matcher(text).matches()) {
				uri = "mailto:" + text; //$NON-NLS-1$
			}
			if (uri == null || token.getPDFSelectionShape() == null) {
				continue;
			}
			Rectangle2D r = token.getPDFSelectionShape().getBounds2D();
			LinkAnnotation link = new LinkAnnotation(page.getPageHeight());
			// annotation bounds run down from the top of the page
			link.setBounds(r.getX(), page.getPageHeight() - r.getMaxY(), r.getWidth(), r.getHeight());
			link.setActions(Collections.singletonList(new URIAction(uri)));
			page.addAnnotation(link);
			count++;
		}
		return count;
	}

	/**
	 * The address without the punctuation that ends the sentence around it.
	 */
	private static String trim(String text) {
		String t = text == null ? "" : text.trim(); //$NON-NLS-1$
		while (t.length() > 0 && ".,;:!?".indexOf(t.charAt(t.length() - 1)) >= 0) { //$NON-NLS-1$
			t = t.substring(0, t.length() - 1);
		}
		return t;
	}
}
