package com.solvalio.pdf.support;

import com.solvalio.pdf.document.core.PdfDocumentImpl;
import com.solvalio.pdf.objects.ContentWriter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.viewer.font.FontInfo;

import java.awt.geom.Rectangle2D;

/**
 * Makes a new form XObject for a document: a content writer with Type XObject, the bounding box
 * and Resources, to which the fonts the content uses are added.
 */
public class FormBuilder {

	/**
	 * The settings of the form's making.
	 */
	public static class Settings {

		private boolean enabled;

		/**
		 * @param enabled true to add the standard ProcSet entry to the form's resources
		 */
		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public boolean isEnabled() {
			return enabled;
		}
	}

	private final ContentWriter writer = new ContentWriter();
	private final PdfDictionary fonts = new PdfDictionary();
	private final PdfDictionary resources = new PdfDictionary();
	private final Settings settings = new Settings();
	private final PdfDocumentImpl document;

	public FormBuilder(Rectangle2D bbox, PdfDocumentImpl document) {
		this.document = document;
		writer.put("Type", new PdfName("XObject")); //$NON-NLS-1$ //$NON-NLS-2$
		PdfArray box = new PdfArray();
		box.add(new PdfNumber(bbox.getMinX()));
		box.add(new PdfNumber(bbox.getMinY()));
		box.add(new PdfNumber(bbox.getMaxX()));
		box.add(new PdfNumber(bbox.getMaxY()));
		writer.put("BBox", box); //$NON-NLS-1$
		writer.put("Resources", resources); //$NON-NLS-1$
	}

	public Settings getSettings() {
		return settings;
	}

	public ContentWriter getContentWriter() {
		if (settings.isEnabled() && resources.getRaw("ProcSet") == null) { //$NON-NLS-1$
			PdfArray procSet = new PdfArray();
			procSet.add(new PdfName("PDF")); //$NON-NLS-1$
			procSet.add(new PdfName("Text")); //$NON-NLS-1$
			resources.put("ProcSet", procSet); //$NON-NLS-1$
		}
		return writer;
	}

	/**
	 * Adds the font to the form's Font resources (as F1, F2, ...), so the content can set it.
	 */
	public void addFont(FontInfo font, float size) {
		if (resources.getRaw("Font") == null) { //$NON-NLS-1$
			resources.put("Font", fonts); //$NON-NLS-1$
		}
		String name = "F" + (fonts.size() + 1); //$NON-NLS-1$
		fonts.put(name, font.createDictionary());
		writer.setFontName(font, name);
	}
}
