package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.support.PdfMessages;
import com.solvalio.xml.XmlElement;

/**
 * A file attachment annotation: an icon, drawn from its appearance stream, standing for a file
 * embedded in the document.
 */
public class FileAttachmentAnnotation extends MarkupAnnotation {

	public FileAttachmentAnnotation(double pageHeight, ResourceContext resourceContext) {
		super(pageHeight, resourceContext);
	}

	@Override
	public String getTypeName() {
		return PdfMessages.bundle.getString("FileAttachment");
	}

	@Override
	public String getSubtype() {
		return "FileAttachment";
	}

	/**
	 * The icon is written by Annotation.
	 */
	@Override
	protected XmlElement buildXfdf() throws PDFException {
		return new XmlElement("fileattachment");
	}

	public static void readXfdf(XmlElement e, PdfDictionary dictionary) {
		dictionary.put("Subtype", new PdfName("FileAttachment"));
	}
}
