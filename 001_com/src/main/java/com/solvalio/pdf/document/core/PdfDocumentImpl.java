package com.solvalio.pdf.document.core;

import com.solvalio.document.DocumentAccess;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.mb.document.FormXObject;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.pdf.standardfonts.RenderContext;
import com.solvalio.pdf.standardfonts.Resources;
import com.solvalio.viewer.font.FontInfo;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * What the writers of new content need of a document: its fonts and the forms made for it.
 */
public class PdfDocumentImpl {

	private static final Map<PdfDocumentReader, WeakReference<PdfDocumentImpl>> documents = new WeakHashMap<PdfDocumentReader, WeakReference<PdfDocumentImpl>>();

	/**
	 * The fonts new content is written with.
	 */
	public static class FontManager {

		/**
		 * @param baseFont a standard font's base font name
		 * @param encoding the font's encoding, such as WinAnsiEncoding
		 * @return the font at size 1
		 */
		public FontInfo getFont(String baseFont, String encoding) {
			return new FontInfo(baseFont, encoding, 1);
		}
	}

	private final PdfDocumentReader reader;
	private final FontManager fontManager = new FontManager();

	private PdfDocumentImpl(PdfDocumentReader reader) {
		this.reader = reader;
	}

	/**
	 * The document's instance, made on first use.
	 */
	public static synchronized PdfDocumentImpl of(PdfDocumentReader reader) {
		WeakReference<PdfDocumentImpl> ref = documents.get(reader);
		PdfDocumentImpl doc = ref == null ? null : ref.get();
		if (doc == null) {
			doc = new PdfDocumentImpl(reader);
			documents.put(reader, new WeakReference<PdfDocumentImpl>(doc));
		}
		return doc;
	}

	public PdfDocumentReader getReader() {
		return reader;
	}

	public FontManager getFontManager() {
		return fontManager;
	}

	/**
	 * The form as drawn on a page whose resources are given.
	 */
	public FormXObject createFormXObject(PdfDictionary form, PageResources pageResources) throws PDFException {
		Resources parent = new Resources(pageResources.getHolder(), null);
		return new FormXObject(form, parent, new RenderContext(DocumentAccess.getLayers(reader)));
	}
}
