package com.solvalio.pdf.annotation;

import com.solvalio.document.Destinations;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.action.EditorContext;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.support.PdfMessages;
import com.solvalio.xml.XmlElement;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

/**
 * The pop-up window of a markup annotation, which shows its parent's text. It is read and written
 * through its parent's Popup entry; whether it starts open is its Open entry.
 */
public class PopupAnnotation extends Annotation {
	private boolean open;

	public PopupAnnotation(double pageHeight, ResourceContext resourceContext) {
		super(pageHeight, resourceContext);
	}

	@Override
	public String getDisplayName() {
		return PdfMessages.bundle.getString("Popup");
	}

	/**
	 * A pop-up has no editor of its own: it is edited through its parent.
	 */
	@Override
	public JComponent createEditor(Point2D offset, EditorContext editorContext) {
		return null;
	}

	/**
	 * Only an appearance stream the file gives the pop-up is drawn; the viewer shows the window.
	 */
	@Override
	public void drawAppearance(Graphics2D g) {
		paintAppearance(g);
	}

	@Override
	public void updateShape() {
	}

	@Override
	public String getSubtype() {
		return "Popup";
	}

	@Override
	protected void finishRead(PdfDictionary dictionary, ParseContext parseContext, Destinations destinations, double pageHeight) throws PDFException {
		open = ColorUtil.toBoolean(dictionary.get("Open"), false);
	}

	@Override
	protected XmlElement buildXfdf() throws PDFException {
		XmlElement e = new XmlElement("popup");
		e.setAttribute("open", open ? "yes" : "no");
		return e;
	}

	/**
	 * Fills the pop-up entries of an annotation dictionary read from an XFDF popup element.
	 */
	public static void readXfdf(XmlElement e, PdfDictionary dictionary) {
		dictionary.put("Subtype", new PdfName("Popup"));
		dictionary.put("Open", new PdfBoolean("yes".equals(e.getAttribute("open"))));
	}
}
