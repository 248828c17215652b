package com.solvalio.converter;

import com.solvalio.conversion.engine.FormatConverter;
import com.solvalio.conversion.methods.ConversionMethod;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.metadata.DocumentProperties;
import com.solvalio.office.OfficeConvertOptions.PDF_Format;
import com.solvalio.office.OfficeException;
import com.solvalio.office.PDFSecuritySettings;
import com.solvalio.office.WordConvertOptions;
import com.solvalio.word.WordDocument;
import org.apache.poi.POIXMLException;
import org.apache.poi.UnsupportedOOXMLSchemaException;
import org.apache.poi.hwpf.OldWordFileFormatException;
import org.apache.poi.poifs.filesystem.OfficeXmlFileException;
import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.io.BufferedSource;
import com.solvalio.rendering.DocumentRenderer;
import com.solvalio.rendering.errors.RecoverableRenderException;
import com.solvalio.rendering.layout.FatalRenderException;
import com.solvalio.security.license.KeyApplier;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

import org.apache.xmlbeans.impl.values.XmlValueOutOfRangeException;

/**
 * Class used to convert Word documents to PDF.
 */

public class WordToPdfConverter {

	private PdfDocumentReader document;
	
	private WordConvertOptions options;

	private static int cachedKey = -1;
	private boolean contentWritten = false;
	
	private PDF_Format producedFormat = PDF_Format.PDF;
	private PDF_Format saveFormat = PDF_Format.PDF;


	static {
		// Any failure while loading the system font list is ignored, so class initialization never
		// fails because of it.
		try {
			// load the system font list up front
			GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
		} catch (Throwable e ) {
		}
	}

	/**
	 * Converter Constructor. Specify a stream that contains the Word document to be converted.
	 *
	 * @param inStream InputStream of the input stream for the Word document.
	 * @param options Word Convert Options used during the conversion
	 */

	public WordToPdfConverter(InputStream inStream, WordConvertOptions options) throws PDFException, IOException, OfficeException {
		// Unlike the Excel converter, rendering happens in the constructor. The document and key
		// must exist before load() writes into it.
		document = new PdfDocumentReader();
		KeyApplier.applyKey(document, cachedKey);
		document.getDocumentInfo().setProducer("Sample Document Toolkit " + WordDocument.getVersion()); //$NON-NLS-1$

		this.options = options;

		// Must be set before load(), which ends by converting to this format.
		saveFormat = this.options.getPDFSaveFormat();
		load(inStream);
	}

	/**
	 * Converter Constructor.  Specify a stream that conatins the Word document to be converted
	 * to PDF, using defaults options.
	 *
	 * @param inStream Stream to load into this converter.
	 */
	public WordToPdfConverter(InputStream inStream) throws PDFException, IOException, OfficeException {

		document = new PdfDocumentReader();
		KeyApplier.applyKey(document, cachedKey);
		document.getDocumentInfo().setProducer("Sample Document Toolkit " + WordDocument.getVersion()); //$NON-NLS-1$

		this.options = new WordConvertOptions();

		saveFormat = this.options.getPDFSaveFormat();
		load(inStream);
	}

	/**
	 * Using the provided InputStream as the document to load, loads the document into
	 * the converter.
	 *
	 * @param inStream InputStream of the input stream for the Word document.
	 * @throws OfficeException OfficeException
	 * @throws PDFException PDFException
	 * @throws IOException IOException
	 */

	public void load(InputStream inStream) throws OfficeException, PDFException, IOException {
		// The whole input is buffered so it can be reopened from the start for a fallback pass.
		BufferedSource document1 = new BufferedSource();
		document1.readFrom(inStream);

		// Pages already present from an earlier load() on this converter are kept. Only pages
		// added by a failed pass are removed.
		int pageCount = document.getPageCount();

        try {
        	// The first pass runs with depth0 false. A recoverable render or XML range error leads
        	// to one retry with depth0 true. Errors from the retry propagate to the caller.
        	renderStream(document, document1.openStream(0), options, false);
        } catch (RecoverableRenderException | XmlValueOutOfRangeException e) {
        	//This exception will cause renering to fail completely, no need to retry
        	if (e instanceof FatalRenderException)
        		throw e;
        	
        	//Remove any partial renedering
        	if (document.getPageCount() - pageCount > 0) {
        		// For example, 2 pages before and 5 after passes 2 and 4, the range added by the
        		// failed pass.
        		document.deletePages(pageCount, document.getPageCount() - 1);
        	}
        	
			//Retry in fallback mode
        	renderStream(document, document1.openStream(0), options, true);
        }

        // Fresh content is PDF, so the conversion to saveFormat runs again.
        producedFormat = PDF_Format.PDF;
        convertToSaveFormat();
	}

	/**
	 * Copies the given document properties into the PDF document information.
	 *
	 * @param docInfo	properties of the source document.
	 */

	private void applyDocumentInfo(DocumentProperties docInfo) throws PDFException {
		// Set DocumentInfo properties in PDF document
		com.solvalio.pdf.DocumentInfo pdfDocInfo = document.getDocumentInfo();
		pdfDocInfo.setAuthor(docInfo.getAuthor());
		pdfDocInfo.setTitle(docInfo.getTitle());
		pdfDocInfo.setSubject(docInfo.getSubject());
		pdfDocInfo.setKeywords(docInfo.getKeywords());
	}

	/**
	 * save the converted PDF document to the specified file.
	 *
	 * @param fileName full path name of the file
	 * @throws IOException IOException
	 * @throws PDFException PDFException
	 */

	public void saveToFile(String fileName) throws IOException, PDFException {
		getDocument().saveToFile(fileName);
	}

	/**
	 * write the converted PDF document to the specified stream.
	 * @param out OutputStream, the destination of the output.
	 * @throws IOException IOException
	 */

	public void writeTo(OutputStream out) throws IOException, PDFException {
		getDocument().save(out);
	}

	/**
	 * save the converted PDF document, encrypted, to the specified file.
	 *
	 * @param fileName full path name of the file
	 * @param sec PDFSecuritySettings
	 * @throws PDFException PDFException
	 */
	public void saveEncryptedToFile(String fileName, PDFSecuritySettings sec) throws PDFException, IOException{
		// Encryption is set on the same document that getDocument returns. That document was
		// already rendered in the constructor.
		document.setEncryption(sec.getPermissionsPassword(), sec.getOpenPassword(), sec.getPermissions(), null, sec.getEncryptType());
		getDocument().saveToFile(fileName);
	}

	/**
	 * Writes the encrypted PDF document to an output stream.
	 *
	 * @param os OutputStream
	 * @param sec PDFSecuritySettings
	 * @throws PDFException PDFException
	 * @throws IOException IOException
	 */
	public void writeEncrypted(OutputStream os, PDFSecuritySettings sec) throws PDFException,IOException{
		document.setEncryption(sec.getPermissionsPassword(), sec.getOpenPassword(), sec.getPermissions(), null, sec.getEncryptType());
		getDocument().save(os);
	}

	/**
	 * If we're not set to save to PDF, convert to that format after rendering the PDF
	 * @throws PDFException 
	 */
	private void convertToSaveFormat() throws PDFException {
		// null or PDF needs no step. A format equal to producedFormat means this document was
		// already converted.
		if (saveFormat == null || saveFormat == PDF_Format.PDF || saveFormat == producedFormat) {
			return; //Nothing to do
		}
		
		ConversionMethod method = saveFormat.getNewInstance();
		
		try {
			if (!FormatConverter.convert(document, method, null).isSuccessful()) {
				throw new PDFException("Failed to convert document to " + saveFormat.getName()); //$NON-NLS-1$
			}
			producedFormat = saveFormat;
		} catch (IOException | PDFException e) {
			// Also wraps the PDFException thrown for an unsuccessful result.
			throw new PDFException("Failed to convert document to " + saveFormat.getName(), e); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the converted PDF document.
	 *
	 * @return the converted PDF document
	 */
	public PdfDocumentReader getDocument(){
		// Nothing is rendered lazily here. The document is complete once the constructor returns.
		return document;
	}

	/**
	 * Returns the total number of pages in the converted file.
	 *
	 * @return int
	 */
	public int getPageCount(){
		return document.getPageCount();
	}

	/**
	 * Returns the root level bookmark, creating one if there is none.
	 *
	 * @return Bookmark
	 */
	
	public Bookmark getRootBookmark() throws PDFException {
		Bookmark rootBookmark = document.getRootBookmark();
		if (rootBookmark == null) {
			// A document without bookmarks gets a root created here.
			rootBookmark = document.createOutlines();
		}
		
		return rootBookmark;
	}

	/**
	 * This method should be used to validate your license key.  It checks if your key is valid.
	 *
	 * @param key String
	 * @return boolean
	 */
	public static boolean validateKey(String key){
		// Uses the same check value as the Excel converter, and a valid key is cached in both
		// converters.
		if (com.solvalio.util.Logger.checkKey(key, (byte)48)){
			cachedKey = com.solvalio.util.Logger.validKey;
			ExcelToPdfConverter.setCachedKey(com.solvalio.util.Logger.validKey);
			return true;
		}
		return false;
	}

	/**
	 * Set a cached key to be used during the runtime of the application.
	 * @param key int
	 */
	public static void setCachedKey(int key){
		cachedKey = key;
	}

	/**
	 * This method checks if your key is invalid.  Returns true if no valid key
	 * has been cached.
	 * @return boolean
	 */
	public static boolean isKeyInvalid(){
		if(cachedKey != com.solvalio.util.Logger.validKey)
			return true;
		return false;
	}

	/**
	 * Tries the DOCX parser first and falls back to the legacy DOC parser. Recoverable render
	 * exceptions are not caught here, so they reach the retry in load().
	 */
	private void renderStream(PdfDocumentReader document, InputStream docStream, WordConvertOptions options, boolean depth0) throws IOException, OfficeException, PDFException {
		com.solvalio.word.WordContent docContent = null;
        
		try {
			docContent = new com.solvalio.word.docx.DocxContent(docStream, options, depth0);
		} catch (POIXMLException pxe) {
			// Rewinds the stream so the legacy parser reads from the start.
			docStream.reset();
			try {
				docContent = new com.solvalio.word.doc.DocContent(docStream, options);
			} catch (OfficeXmlFileException e) {
				// the stream is OOXML after all, so report why the OOXML parser failed
				Throwable cause = pxe.getCause();
				// A SecurityException, thrown directly or wrapped by reflection, gets a hint about
				// jar signing. Other causes are rethrown according to their type.
				if (cause instanceof InvocationTargetException) {
					Throwable targetException = ((InvocationTargetException) cause).getTargetException();
					if (targetException instanceof SecurityException) {
						throw new OfficeException("If you are using a different OOXML-schemas jar in your project " +
								"you might try removing signing info from the DocBridge.jar", targetException);
					}
				} else if (cause instanceof SecurityException) {
					throw new OfficeException("If you are using a different OOXML-schemas jar in your project " +
							"you might try removing signing info from the DocBridge.jar", cause);
				}
				if (cause instanceof OfficeException) {
					throw (OfficeException) cause;
				}
				if (cause instanceof UnsupportedOOXMLSchemaException) {
					UnsupportedOOXMLSchemaException unsupportedOOXMLSchemaException = (UnsupportedOOXMLSchemaException) cause;
					throw new OfficeException(unsupportedOOXMLSchemaException.getMessage(), unsupportedOOXMLSchemaException);
				}
				throw new OfficeException("Failed to parse document", cause);
			} catch (OfficeException ex) {
				// Must stay ahead of the Throwable catch, or an OfficeException from the legacy
				// parser would be wrapped again.
				throw ex;
			} catch (OldWordFileFormatException e) {
				throw new OfficeException("Word File Format is older than Word97, can not parse.", e);
			} catch (IOException e) {
				throw new OfficeException("I/O error. File may be invalid.", e);
			} catch (Throwable th) {
				throw new OfficeException("Failed to parse document", th);
			}
		} catch (SecurityException sece) {
			throw new OfficeException("If you are using a different ooxml-schemas jar in your project " +
				"you might try removing signing info from the docbridge.jar", sece);
		}


        try {
        	// Document info is taken only from the first content parsed, so the fallback retry and
        	// later loads do not overwrite it.
        	if(!contentWritten) {
				applyDocumentInfo(docContent.getProperties());
				contentWritten = true;
			}

			DocumentRenderer.render(docContent, document, options);

        } catch (com.solvalio.rendering.RenderFailedException e1) {
        	// Only RenderFailedException is wrapped here. Other render exceptions pass through
        	// unchanged.
        	throw new OfficeException("Failed to render document.", e1);   	
        } 
	}
}
