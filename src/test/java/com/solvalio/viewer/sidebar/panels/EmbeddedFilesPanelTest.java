package com.solvalio.viewer.sidebar.panels;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ActionEvent;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import com.solvalio.pdf.EmbeddedFile;
import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.viewer.PdfViewer;
import com.solvalio.viewer.document.PdfCollection;
import com.solvalio.viewer.document.ViewerDocument;
import com.solvalio.viewer.panels.impl.AttachmentActions;

public class EmbeddedFilesPanelTest {

	@Test
	public void convertHandsTheSelectedFileToTheConversion() throws Exception {
		EmbeddedFile file = new EmbeddedFile("note.txt", null); //$NON-NLS-1$
		Vector<IEmbeddedFile> files = new Vector<IEmbeddedFile>();
		files.add(file);
		ViewerDocument document = (ViewerDocument) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ViewerDocument.class },
				(p, m, a) -> m.getName().equals("getFileInfo") ? (ViewerDocument.FileInfo) () -> "doc.pdf" //$NON-NLS-1$ //$NON-NLS-2$
						: m.getName().equals("getCollection") ? new PdfCollection(new PdfDictionary()) //$NON-NLS-1$
								: m.getName().equals("getEmbeddedFiles") ? files : null); //$NON-NLS-1$
		List<String> calls = new ArrayList<String>();
		AttachmentActions actions = (AttachmentActions) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { AttachmentActions.class },
				(p, m, a) -> {
					calls.add(m.getName() + " " + a[0]); //$NON-NLS-1$
					return m.getReturnType() == boolean.class ? false : null;
				});
		ViewerHost host = () -> actions;

		EmbeddedFilesPanel panel = new EmbeddedFilesPanel(new PdfViewer(document, host));
		panel.tablePanel.getTable().setRowSelectionInterval(0, 0);
		panel.actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, "convert")); //$NON-NLS-1$

		assertEquals(List.of("convertToPdf " + file), calls); //$NON-NLS-1$
	}
}
