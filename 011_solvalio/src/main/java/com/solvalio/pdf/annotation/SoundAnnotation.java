package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.support.PdfMessages;
import com.solvalio.xml.XmlElement;

/**
 * A sound annotation: an icon, drawn from its appearance stream, standing for a sound the viewer
 * can play.
 */
public class SoundAnnotation extends MarkupAnnotation {

	public SoundAnnotation(double pageHeight, ResourceContext resourceContext) {
		super(pageHeight, resourceContext);
	}

	@Override
	public String getTypeName() {
		return PdfMessages.bundle.getString("Sound");
	}

	@Override
	public String getSubtype() {
		return "Sound";
	}

	/**
	 * The icon is written by Annotation.
	 */
	@Override
	protected XmlElement buildXfdf() throws PDFException {
		return new XmlElement("sound");
	}

	public static void readXfdf(XmlElement e, PdfDictionary dictionary) {
		dictionary.put("Subtype", new PdfName("Sound"));
	}
}
