package com.solvalio.document;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.FileAttachmentAnnotation;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Makes new annotations for a document, tied to its resources; the caller puts them on a page.
 */
public class DocumentAnnotationFactory {

	private final PdfDocumentReader document;

	DocumentAnnotationFactory(PdfDocumentReader document) {
		this.document = document;
	}

	private ResourceContext getResources() {
		return (ResourceContext) document.getContentSource();
	}

	/**
	 * A link annotation with no action yet.
	 */
	public LinkAnnotation createLink() {
		return new LinkAnnotation(0.0, getResources());
	}

	/**
	 * A file attachment annotation (push pin icon) holding the file's contents, embedded in the
	 * document under the given name, which is also the annotation's text.
	 */
	public FileAttachmentAnnotation createFileAttachment(File file, String name) throws PDFException {
		byte[] data;
		try {
			data = Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			throw new PDFException(e.getMessage());
		}

		PdfDictionary params = new PdfDictionary();
		params.put("Size", new PdfInteger(data.length)); //$NON-NLS-1$
		PdfStream stream = new PdfStream();
		stream.put("Type", new PdfName("EmbeddedFile")); //$NON-NLS-1$ //$NON-NLS-2$
		stream.put("Params", params); //$NON-NLS-1$
		stream.setDeflatedData(data);

		PdfDictionary ef = new PdfDictionary();
		ef.put("F", document.getWriter().addObject(stream)); //$NON-NLS-1$
		PdfDictionary spec = new PdfDictionary();
		spec.put("Type", new PdfName("Filespec")); //$NON-NLS-1$ //$NON-NLS-2$
		spec.put("F", new PdfString(name)); //$NON-NLS-1$
		spec.put("UF", new PdfString(name)); //$NON-NLS-1$
		spec.put("EF", ef); //$NON-NLS-1$

		FileAttachmentAnnotation annotation = new FileAttachmentAnnotation(0.0, getResources());
		annotation.getDictionary().put("FS", spec); //$NON-NLS-1$
		annotation.getDictionary().put("Name", new PdfName("PushPin")); //$NON-NLS-1$ //$NON-NLS-2$
		annotation.setContents(name);
		return annotation;
	}
}
