package com.solvalio.pdf.annotation;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.HeadlessReference;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.support.PdfMessages;
import com.solvalio.pdf.util.DrawContext;
import com.solvalio.xml.XmlElement;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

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
	 * Embeds the file: the FS entry holds its data as an embedded file stream under its name, the
	 * icon is the paperclip and the name becomes the contents.
	 */
	public void setFile(String name, byte[] data) throws PDFException {
		PdfStream file = new PdfStream();
		file.put("Type", new PdfName("EmbeddedFile"));
		PdfDictionary params = new PdfDictionary();
		params.put("Size", new PdfNumber(data.length));
		file.put("Params", params);
		file.setData(data);
		PdfDictionary ef = new PdfDictionary();
		ef.put("F", PdfReference.createReference(getDictionary(), file));
		PdfDictionary spec = new PdfDictionary();
		spec.put("Type", new PdfName("Filespec"));
		spec.put("F", new PdfString(name));
		spec.put("UF", new PdfString(name));
		spec.put("EF", ef);
		dictionary.put("FS", spec);
		dictionary.put("Name", new PdfName("Paperclip"));
		setContents(name);
	}

	/**
	 * Drawn from the appearance stream when there is one, else as the paperclip.
	 */
	@Override
	public void drawAppearance(Graphics2D g) {
		drawIcon(g, null, paperclip());
	}

	/**
	 * The appearance stream draws the paperclip as drawAppearance does.
	 */
	@Override
	protected void customizeAppearance(DrawContext pe) throws PDFException {
		writeIcon(pe, null, paperclip());
	}

	@Override
	public void rebuildAppearance() throws PDFException {
		super.rebuildAppearance();
		writeAppearance();
	}

	/**
	 * A paperclip filling the icon's box: a wire loop inside a longer one.
	 */
	private Shape paperclip() {
		Rectangle2D r = getAppearanceBounds();
		double w = r.getWidth();
		double h = r.getHeight();
		GeneralPath clip = new GeneralPath();
		clip.append(new RoundRectangle2D.Double(w * 0.3, h * 0.1, w * 0.4, h * 0.8, w * 0.4, w * 0.4), false);
		clip.append(new RoundRectangle2D.Double(w * 0.4, h * 0.25, w * 0.2, h * 0.55, w * 0.2, w * 0.2), false);
		return clip;
	}

	/**
	 * The fileattachment element, with the file's name (file) and its embedded bytes in a data
	 * element; the icon is written by Annotation.
	 */
	@Override
	protected XmlElement buildXfdf() throws PDFException {
		XmlElement e = new XmlElement("fileattachment");
		if (dictionary.get("FS") instanceof PdfDictionary) {
			PdfDictionary spec = (PdfDictionary) dictionary.get("FS");
			if (spec.get("F") instanceof PdfString) {
				e.setAttribute("file", ((PdfString) spec.get("F")).getText(true));
			}
			if (spec.get("EF") instanceof PdfDictionary && ((PdfDictionary) spec.get("EF")).get("F") instanceof PdfStream) {
				e.addChild(XfdfUtil.dataElement((PdfStream) ((PdfDictionary) spec.get("EF")).get("F")));
			}
		}
		return e;
	}

	/**
	 * The subtype, and the FS file specification named by file embedding the data element's bytes.
	 */
	public static void readXfdf(XmlElement e, PdfDictionary dictionary) {
		dictionary.put("Subtype", new PdfName("FileAttachment"));
		PdfStream file = XfdfUtil.streamFrom(e.getChild("data"));
		if (file != null) {
			file.put("Type", new PdfName("EmbeddedFile"));
			PdfDictionary ef = new PdfDictionary();
			ef.put("F", new HeadlessReference(file));
			PdfDictionary spec = new PdfDictionary();
			spec.put("Type", new PdfName("Filespec"));
			spec.put("F", new PdfString(e.getString("file", "")));
			spec.put("UF", new PdfString(e.getString("file", "")));
			spec.put("EF", ef);
			dictionary.put("FS", spec);
		}
	}
}
