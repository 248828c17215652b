package com.solvalio.export.rtf;

import com.solvalio.document.PdfDocumentReader;

import java.io.File;

/**
 * The rich text export of a document: the context a rich text document is written in, taken from
 * the PDF document it is made from.
 */
public class RtfExport {

	/**
	 * The font the text is written in, as the default font of the rich text document.
	 */
	public static final String DEFAULT_FONT = "Helvetica"; //$NON-NLS-1$

	/**
	 * What a rich text document takes from its source: the title and the font of its text.
	 */
	public static class Context {
		private final String title;
		private final String fontName;

		public Context(String title, String fontName) {
			this.title = title;
			this.fontName = fontName;
		}

		/**
		 * @return the title of the document, or null
		 */
		public String getTitle() {
			return title;
		}

		public String getFontName() {
			return fontName;
		}
	}

	/**
	 * The context of the rich text made from the document: its title is the name of the
	 * document's file.
	 */
	public static Context createContext(PdfDocumentReader reader) {
		String title = null;
		if (reader != null && reader.getDataSource() != null && reader.getDataSource().getName() != null) {
			title = new File(reader.getDataSource().getName()).getName();
		}
		return new Context(title, DEFAULT_FONT);
	}
}
