/*
 * Converts an input stream into a PdfDocument when constructed, then saves it to a file or stream,
 * optionally with password security. load reads the stream with DocumentReader, takes page 0 and
 * hands it to PageRenderer together with the options. Each save method writes that single
 * pdfDocument.
 */
package com.solvalio.text;

import com.solvalio.document.PdfDocument;
import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.misc.DocumentReader;
import com.solvalio.word.PDFSecuritySettings;
import com.solvalio.word.WordConvertOptions;
import com.solvalio.word.WordException;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WordToPdfConverter {

	// load the system font list once when the class is initialized
	static {
		GraphicsEnvironment gEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
		// getAllFonts makes the local graphics environment enumerate the installed fonts; the
		// returned array is discarded.
		gEnv.getAllFonts();
	}
	
	private PdfDocument pdfDocument = null;
	
	private WordConvertOptions options = null;

	public WordToPdfConverter (InputStream inStream, WordConvertOptions options) throws PDFException, IOException, WordException {
		// pdfDocument must exist before load runs, because load renders into it; the options are
		// stored as given, even if null.
		pdfDocument = new PdfDocument();
		this.options = options;
		load(inStream);
	}
	
	public WordToPdfConverter (InputStream inStream) throws PDFException, IOException, WordException {
		// Without caller options, a default WordConvertOptions object is used.
		this.options = new WordConvertOptions();
		pdfDocument = new PdfDocument();
		load(inStream);
	}
	
	
	public void load (InputStream inStream) throws WordException, PDFException, IOException {
		DocumentReader doc = new DocumentReader();
		doc.load(inStream);
		WordPage wPage = doc.getPage(0);
		// Calling load again passes the same pdfDocument to PageRenderer rather than a new one.
		PageRenderer.render(this.pdfDocument, wPage, this.options);
	}	
	
	public void saveToFile (String strFileName) throws IOException, PDFException {
		pdfDocument.saveDocument(strFileName);
	}
	
	public void saveToStream (OutputStream outStream) throws IOException, PDFException {
		pdfDocument.saveDocument(outStream);
	}
	
	public void saveToFileSecure(String fileName, PDFSecuritySettings securitySettings) throws PDFException, IOException {
		// The permissions password, open password, permissions and encryption type are copied from
		// securitySettings onto pdfDocument before saving, with null as the fourth argument.
		pdfDocument.setPasswordSecurity(securitySettings.getPermissionsPassword(), 
				securitySettings.getOpenPassword(),
				securitySettings.getPermissions(), 
				null, securitySettings.getEncryptType());
		pdfDocument.saveDocument(fileName);
	}
	
	public void saveToStreamSecure(OutputStream outStream, PDFSecuritySettings securitySettings) throws PDFException, IOException {
		// Applies the same security settings as saveToFileSecure, but writes to the given stream.
		pdfDocument.setPasswordSecurity(securitySettings.getPermissionsPassword(), 
				securitySettings.getOpenPassword(),
				securitySettings.getPermissions(), 
				null, securitySettings.getEncryptType());
		pdfDocument.saveDocument(outStream);
	}
	
	public PdfDocument getDocument () {
		return this.pdfDocument;
	}

	/**
	 * Returns page count.
	 */
	public int getPageCount() {
		return pdfDocument.getPageCount();
	}

	public Bookmark getRootPage () throws PDFException {
		// Falls back to the document's default node when there is no root.
		Bookmark root = pdfDocument.getRootNode();
		if (root == null) {
			return pdfDocument.getDefaultNode();
		}
		return root;
	}
	
}
