package com.solvalio.viewer.toolbar;

import com.solvalio.pdf.PDFException;
import com.solvalio.xml.XmlElement;

import java.io.IOException;

/**
 * Takes form data imported into a viewer's document (FDF or XFDF) before the document does, for
 * a viewer whose form fields hold values of their own.
 */
public interface FormDataHandler {

	public void importFdf(String fileName) throws PDFException, IOException;

	public void importXfdf(XmlElement xfdf) throws PDFException, IOException;
}
