package com.solvalio.converter;

import com.solvalio.conversion.engine.FormatConverter;
import com.solvalio.conversion.methods.ConversionMethod;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.layout.sheet.SheetLayout;
import com.solvalio.layout.sheet.WorkbookLayout;
import com.solvalio.metadata.DocumentProperties;
import com.solvalio.office.ExcelConvertOptions;
import com.solvalio.office.ExcelConvertOptions.MaxPageCountReached;
import com.solvalio.office.ExcelDocument;
import com.solvalio.office.OfficeConvertOptions;
import com.solvalio.office.OfficeConvertOptions.PDF_Format;
import com.solvalio.office.OfficeException;
import com.solvalio.office.PDFSecuritySettings;
import com.solvalio.ooxml.core.OoxmlPackage;
import com.solvalio.ooxml.model.OoxmlModelFactory;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.security.license.KeyApplier;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Class used to convert Excel spreadsheets to PDF documents.
 */

public class ExcelToPdfConverter
{

	/**
	 * Parsing and layout happen here. Rendering to PDF waits for the first call that needs the
	 * document. A parse failure is rethrown as PDFException.
	 */
	public ExcelToPdfConverter(InputStream inStream, ExcelConvertOptions options) throws PDFException, OfficeException
	{
		try
		{
			this.options = options;
			OoxmlPackage poiDocument = new OoxmlPackage(inStream);
			com.solvalio.spreadsheet.SpreadsheetModel oox = new com.solvalio.spreadsheet.parser.SpreadsheetParser(new com.solvalio.spreadsheet.model.ModelFactory(), new OoxmlModelFactory()).parse(poiDocument, options);
			workbook = new WorkbookLayout(oox);
			// Read once here. The holder compares it with producedFormat after each render.
			saveFormat = options.getPDFSaveFormat();
		}
		catch (com.solvalio.DocumentParseException e)
		{
			throw new PDFException("failed to parse file stream.", e); //$NON-NLS-1$
		}

	}

	/**
	 * save the converted PDF document to the specified file.
	 * 
	 * @param fileName
	 *            String, full path name of the file
	 * @throws IOException
	 *             IOException
	 * @throws PDFException
	 *             PDFException
	 */

	public void saveToFile(String fileName) throws IOException, PDFException
	{
		// The first call renders the workbook. Later calls reuse the cached document until
		// setSheetNames drops it.
		holder.getDocument().saveToFile(fileName); //$NON-NLS-1$
	}

	/**
	 * write the converted PDF document to the specified stream.
	 * 
	 * @param out
	 *            OutputStream, the destination of the output.
	 * @throws IOException
	 *             IOException
	 */

	public void writeTo(OutputStream out) throws IOException, PDFException
	{
		holder.getDocument().save(out); //$NON-NLS-1$
	}

	/**
	 * save the converted PDF document, encrypted, to the specified file.
	 * 
	 * @param fileName
	 *            String, full path name of the file
	 * @param sec
	 *            PDFSecuritySettings
	 * @throws PDFException
	 *             PDFException
	 * @throws IOException
	 *             IOException
	 */
	public void saveEncryptedToFile(String fileName, PDFSecuritySettings sec) throws PDFException, IOException
	{
		PdfDocumentReader doc = holder.getDocument();
		// Encryption is set on the cached document, which is rendered first if needed.
		doc.setEncryption(sec.getPermissionsPassword(), sec.getOpenPassword(), sec.getPermissions(), null, sec.getEncryptType());
		doc.saveToFile(fileName);
	}

	/**
	 * Writes the encrypted PDF document to an output stream.
	 * 
	 * @param os
	 *            OutputStream
	 * @param sec
	 *            PDFSecuritySettings
	 * @throws PDFException
	 *             PDFException
	 * @throws IOException
	 *             IOException
	 */
	public void writeEncrypted(OutputStream os, PDFSecuritySettings sec) throws PDFException, IOException
	{
		PdfDocumentReader doc = holder.getDocument();
		doc.setEncryption(sec.getPermissionsPassword(), sec.getOpenPassword(), sec.getPermissions(), null, sec.getEncryptType());
		doc.save(os);
	}

	/**
	 * Returns the converted PDF document, converting the spreadsheet on first use.
	 * 
	 * @return the converted PDF document
	 * @throws PDFException
	 */
	public PdfDocumentReader getDocument() throws PDFException
	{
		return holder.getDocument();
	}

	/**
	 * Returns the total number of pages in the converted file.
	 * 
	 * @return int the page count
	 * @throws PDFException
	 */
	public int getPageCount() throws PDFException
	{
		// This forces rendering, so it throws when rendering produces no page.
		return holder.getDocument().getPageCount();
	}

	/**
	 * Returns true if Excel document was truncated during conversion to PDF.
	 * This may occur when a MaxPageCount convert option is specified.
	 * 
	 * @return true if the conversion stopped at the maximum page count
	 */
	public boolean isTruncated()
	{
		// Only set during rendering and never cleared, even when setSheetNames leads to a new
		// render.
		return truncated;
	}

	/**
	 * This method should be used to validate your license key. It checks if
	 * your key is valid.
	 * 
	 * @param key
	 *            String
	 * @return boolean
	 */
	public static boolean validateKey(String key)
	{
		// A valid key is cached in both converters, so one validation also covers Word conversion.
		if (com.solvalio.util.Logger.checkKey(key, (byte) 0x30))
		{
			cachedKey = com.solvalio.util.Logger.validKey;
			WordToPdfConverter.setCachedKey(com.solvalio.util.Logger.validKey);
			return true;
		}
		return false;
	}

	/**
	 * Set a cached key to be used during the runtime of the application.
	 * 
	 * @param key
	 *            int
	 */
	public static void setCachedKey(int key)
	{
		cachedKey = key;
	}

	/**
	 * This method checks if your key is invalid. Returns true if no valid key
	 * has been cached.
	 * 
	 * @return boolean
	 */
	public static boolean isKeyInvalid()
	{
		// cachedKey starts at -1 and changes only through validateKey or setCachedKey, called here
		// or from the Word converter.
		if (cachedKey != com.solvalio.util.Logger.validKey)
		{
			return true;
		}
		return false;
	}

	public WorkbookLayout getWorkbook()
	{
		return workbook;
	}
	
	public List<String> getSheetNames() {
		List<String> allSheetNames = new ArrayList<String>();
		// Lists every sheet in workbook order, whatever subset setSheetNames selected.
		for (SheetLayout s2: workbook.getSheets()) {
			allSheetNames.add(s2.getSheetName());
		}
		
		return allSheetNames;
	}
	
	public void setSheetNames(List<String> sheetNames) {
		// Dropping the cached document first makes the next access render again with the new
		// selection. The list is copied, so later changes by the caller have no effect. null is
		// passed on to renderTo as is.
		holder.reset();
		if (sheetNames != null)
			this.sheetNames = new ArrayList<String>(sheetNames);
		else
			this.sheetNames = null;
	}

	/**
	 * Renders on first request and keeps the result. reset() discards it, so the next getDocument
	 * builds a new one.
	 */
	private class DocumentHolder {
		private PdfDocumentReader document;

		public PdfDocumentReader getDocument() throws PDFException {
			if (document == null) {
				document = new PdfDocumentReader();
				// Every new document needs the key, because reset() discards the previous one.
				KeyApplier.applyKey(document, cachedKey);
				document.getDocumentInfo().setProducer("Sample Document Toolkit " + ExcelDocument.getVersion()); //$NON-NLS-1$
	
				DocumentProperties docProps = workbook.getDocumentProperties();
				// Without workbook properties, only the producer field is set.
				if (docProps != null) {
					DocumentInfo pdfDocInfo = document.getDocumentInfo();
					pdfDocInfo.setAuthor(docProps.getAuthor());
					pdfDocInfo.setTitle(docProps.getTitle());
					pdfDocInfo.setSubject(docProps.getSubject());
					pdfDocInfo.setKeywords(docProps.getKeywords());
				}
	
				// Reaching the page limit keeps the pages rendered so far, and isTruncated reports
				// it.
				try {
					workbook.renderTo(document, options, sheetNames);
				} catch (MaxPageCountReached e) {
					// Log the issue and set truncated flag but don't throw an exception
					truncated = true;
					com.solvalio.util.Logger.log(e.getLocalizedMessage());
				}
	
				try {
					// A render that yields no pages is an error rather than an empty PDF.
					if (document.getPageCount() == 0) {
						throw new PDFException("Could not extract any content from the Excel document to convert to PDF"); //$NON-NLS-1$
					}
	
					// The new document is plain PDF, so the save-format conversion must run again
					// after each render.
					producedFormat = OfficeConvertOptions.PDF_Format.PDF;
					convertToSaveFormat();
				} catch (PDFException e) {
					document = null;
					throw e;
				}
			}			
	
			return document;
		}
		
		public void reset() {
			document = null;
		}
		
		/**
		 * If we're not set to save to PDF, convert to that format after rendering the PDF
		 * @throws PDFException 
		 */
		private void convertToSaveFormat() throws PDFException {
			// null or PDF needs no step. A format equal to producedFormat means this document was
			// already converted.
			if (saveFormat == null || saveFormat == OfficeConvertOptions.PDF_Format.PDF || saveFormat == producedFormat) {
				return; //Nothing to do
			}
			
			ConversionMethod method = saveFormat.getNewInstance();
			
			try {
				if (!FormatConverter.convert(document, method, null).isSuccessful()) {
					throw new PDFException("Failed to convert document to " + saveFormat.getName()); //$NON-NLS-1$
				}
				producedFormat = saveFormat;
			} catch (IOException | PDFException e) {
				// The PDFException thrown for an unsuccessful result is also caught here and
				// wrapped once more.
				throw new PDFException("Failed to convert document to " + saveFormat.getName(), e); //$NON-NLS-1$
			}
		}
	}

	private DocumentHolder holder = new DocumentHolder();
	private boolean truncated = false;
	/**
	 * Static and shared by all converters. It stays -1 until a key is cached.
	 */
	private static int cachedKey = -1;
	private WorkbookLayout workbook = null;
	private ExcelConvertOptions options = null;
	private List<String> sheetNames;
	private PDF_Format producedFormat = PDF_Format.PDF;
	private PDF_Format saveFormat = PDF_Format.PDF;
}
