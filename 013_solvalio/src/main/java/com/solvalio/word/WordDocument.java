package com.solvalio.word;

import com.solvalio.keygen.KeyRequestTool;
import com.solvalio.keygen.Logger;
import com.solvalio.pdf.LocalFonts;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TIFFOptions;
import com.solvalio.pdf.info.ProductInfo;
import com.solvalio.text.WordToPdfConverter;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

import javax.print.attribute.PrintRequestAttributeSet;

/**
 * Wraps a WordToPdfConverter; every save, print and page call goes through it, so each constructor
 * must complete loadDocument first.
 */
public class WordDocument implements Printable {
	private static final String baseVersion = "jWordConvert " + ProductInfo.VERSION;
	
	private static final String demoVersion = baseVersion + " - Demo Version";
	
	private WordToPdfConverter document = null;
	private WordConvertOptions convertOptions = null;
	
	/**
	 * Load a Word document from the specified file
	 * @param inputFile file containing document bytes
	 * @param convertOptions
	 * @throws IOException
	 * @throws WordException
	 */
	public WordDocument(String inputFile, WordConvertOptions convertOptions) throws IOException, WordException {
		// Options must be stored before loadDocument, which reads the field and substitutes
		// defaults when it is null.
		this.convertOptions = convertOptions;
		// The stream opened here is closed in finally, even when loading throws.
		InputStream documentStream = openFile(inputFile);
		try {
			loadDocument(documentStream);
		} finally {
			documentStream.close();
		}
	}	
	
	/**
	 * Load a Word document from the specified file
	 * @param inputFile file containing document bytes
	 * @throws IOException
	 * @throws WordException
	 */
	public WordDocument(String inputFile) throws IOException, WordException {
		// No options are set here, so loadDocument falls back to a new default WordConvertOptions.
		InputStream documentStream = openFile(inputFile);
		try {
			loadDocument(documentStream);
		} finally {
			documentStream.close();
		}
	}	
	
	/**
	 * Append the specified document to this document
	 * @param inputFile
	 * @throws WordException 
	 * @throws IOException
	 */
	public WordDocument append(String inputFile) throws WordException, IOException {
		// The file stream is closed in finally whether or not the append succeeds.
		InputStream documentStream = openFile(inputFile);
		try {
			return append(documentStream);
		} finally {
			documentStream.close();
		}
	}	
	
	/**
	 * Load the specified document from the input stream
	 * The given stream must be closed manually.
	 * @param inputStream
	 * @param convertOptions
	 * @throws IOException
	 * @throws WordException 
	 */
	public WordDocument(InputStream inputStream, WordConvertOptions convertOptions) throws IOException, WordException {
		// The caller owns inputStream; it is read here but never closed.
		this.convertOptions = convertOptions;
		loadDocument(inputStream);
	}	
	
	/**
	 * Load the specified document from the input stream
	 * The given stream must be closed manually.
	 * @param inputStream
	 * @throws IOException
	 * @throws WordException 
	 */
	public WordDocument(InputStream inputStream) throws IOException, WordException {
		loadDocument(inputStream);
	}	
	
	/**
	 * Append the specified document to this document
	 * The given stream must be closed manually.
	 * @param inputStream
	 * @throws WordException 
	 * @throws IOException
	 */
	public WordDocument append(InputStream inputStream) throws WordException, IOException {
		
		try {
			// Loads into the existing converter instead of creating a new one; only the
			// PDFException message is carried into WordException.
			document.load(inputStream);
		} catch (PDFException e) {
			throw new WordException(e.getMessage());
		}
		
		// Returns this so several appends can be chained.
		return this;
	}	

	/**
	 * Load a Word document from the specified array of bytes
	 * @param documentBytes
	 * @param convertOptions
	 * @throws IOException
	 * @throws WordException 
	 */
	public WordDocument(byte[] documentBytes, WordConvertOptions convertOptions) throws IOException, WordException {
		this.convertOptions = convertOptions;
		// A ByteArrayInputStream holds no system resource, so no finally block is needed to close
		// it.
		loadDocument(openBytes(documentBytes));
	}	
	
	/**
	 * Load a Word document from the specified array of bytes
	 * @param documentBytes
	 * @throws IOException
	 * @throws WordException 
	 */
	public WordDocument(byte[] documentBytes) throws IOException, WordException {
		loadDocument(openBytes(documentBytes));
	}	
	
	/**
	 * Append the specified document to this document
	 * @param documentBytes
	 * @throws WordException 
	 * @throws IOException
	 */
	public WordDocument append(byte[] documentBytes) throws WordException, IOException {
		// Wraps the bytes and reuses the stream overload, which returns this for chaining.
		return append(openBytes(documentBytes));
	}	
	
	
	/**
	 * Load a Word document from the specified URL
	 * @param inputUrl
	 * @param convertOptions
	 * @throws IOException
	 * @throws WordException 
	 */
	public WordDocument(URL inputUrl, WordConvertOptions convertOptions) throws IOException, WordException {
		this.convertOptions = convertOptions;
		// openUrl connects at once, so network failures arrive as IOException before any loading;
		// the stream is closed in finally.
		InputStream documentStream = openUrl(inputUrl);
		try {
			loadDocument(documentStream);
		} finally {
			documentStream.close();
		}
	}		
	
	/**
	 * Load a Word document from the specified URL
	 * @param inputUrl
	 * @throws IOException
	 * @throws WordException 
	 */
	public WordDocument(URL inputUrl) throws IOException, WordException {
		InputStream documentStream = openUrl(inputUrl);
		try {
			loadDocument(documentStream);
		} finally {
			documentStream.close();
		}
	}		
	
	/**
	 * Append the specified Word document from the URL
	 * @param inputUrl
	 * @throws IOException
	 * @throws WordException 
	 */
	public WordDocument append(URL inputUrl) throws WordException, IOException {
		InputStream documentStream = openUrl(inputUrl);
		try {
			return append(documentStream);
		} finally {
			documentStream.close();
		}
	}		
	
	/**
	 * Get the current version information
	 * @return
	 */
	public static String getVersion() {
		// Checked on every call rather than cached, so the result follows the current state of
		// Logger.
		return (Logger.isDemo()) ? demoVersion : baseVersion;
	}	
	
	/**
	 * PDFException from saving is passed through unwrapped, unlike the print and image methods.
	 */
	public void saveAsPDF (String file) throws IOException, PDFException {		
		document.saveToFile(file);
	}	
	
	public void saveAsPDF (OutputStream out) throws IOException, PDFException {		
		document.saveToStream(out);
	}	
	
	/**
	 * Security settings go through unchanged; passwords and permissions are not checked here.
	 */
	public void saveAsPDF(String file, PDFSecuritySettings secSettings)
			throws PDFException, IOException {
		document.saveToFileSecure(file, secSettings);
	}
	
	public void saveAsPDF(OutputStream out, PDFSecuritySettings secSettings)
			throws PDFException, IOException {
		document.saveToStreamSecure(out, secSettings);
	}
	
	public int getPageCount() {
		return document.getPageCount();
	}

	public static boolean setKey(String key) {
		return Logger.setKey(key, (byte) 48);
	}
	
	/**
	 * Prints the document using the given print options.
	 * @param options print options, or null
	 * @throws PrinterException
	 * @throws WordException 
	 */
	public void print(PrintOptions options) throws PrinterException, WordException {
		try {
			// A null options argument is passed on as null rather than built into default PDF
			// print options.
			com.solvalio.pdf.PrintSettings pdfOptions = null;
			if (options != null)
				pdfOptions = new com.solvalio.pdf.PrintSettings(options.isAutoRotate(), options.isShrinkToMargins(), options.isExpandToMargins(), options.isCenterInPage());
			// A PDFException from printing becomes a WordException carrying only its message.
			document.getDocument().print(pdfOptions);
		} catch (PDFException e) {
			throw new WordException(e.getMessage());
		}
	}
	
	/**
	 * Print the document to the printer specified in <code>printerName</code>.
	 * @param printerName The Printer Name.
	 * @param options print options, or null
	 * @throws PrinterException
	 * @throws WordException 
	 */
	public void print(String printerName, PrintOptions options) throws PrinterException, WordException {
		try {
			com.solvalio.pdf.PrintSettings pdfOptions = null;
			if (options != null)
				pdfOptions = new com.solvalio.pdf.PrintSettings(options.isAutoRotate(), options.isShrinkToMargins(), options.isExpandToMargins(), options.isCenterInPage());
			document.getDocument().print(printerName, pdfOptions);
		} catch (PDFException e) {
			throw new WordException(e.getMessage());
		}
	}
	
	/**
	 * Prints the document using the provided printerName and settings. 
	 * 
	 * @param printerName The Printer Name.
	 * @param options print options, or null
	 * @param printRequestAttributeSet print request attributes
	 * @throws PrinterException
	 * @throws WordException 
	 */
	public void print(String printerName, PrintOptions options, PrintRequestAttributeSet printRequestAttributeSet) throws PrinterException, WordException {
		try {
			com.solvalio.pdf.PrintSettings pdfOptions = null;
			if (options != null)
				pdfOptions = new com.solvalio.pdf.PrintSettings(options.isAutoRotate(), options.isShrinkToMargins(), options.isExpandToMargins(), options.isCenterInPage());
			document.getDocument().print(printerName, pdfOptions, printRequestAttributeSet);
		} catch (PDFException e) {
			throw new WordException(e.getMessage());
		}
	}
	
	
	/**
	 * Print the document to the default printer.
	 * 
	 * @throws PrinterException
	 * @throws WordException 
	 */
	public void printToDefaultPrinter(PrintOptions options) throws PrinterException, WordException {
		try {
			com.solvalio.pdf.PrintSettings pdfOptions = null;
			if (options != null)
				pdfOptions = new com.solvalio.pdf.PrintSettings(options.isAutoRotate(), options.isShrinkToMargins(), options.isExpandToMargins(), options.isCenterInPage());
			// Passing null as the printer name is how this method reaches the default printer.
			document.getDocument().print(null, pdfOptions);
		} catch (PDFException e) {
			throw new WordException(e.getMessage());
		}
	}

	
	/**
	 * Save the indicated page as a PNG image onto the specified output stream
	 * @param pageIndex
	 * @param outputStream
	 * @param dpi
	 * @throws IOException
	 * @throws WordException 
	 */
	public void savePageAsPNG(int pageIndex, OutputStream outputStream, int dpi) throws IOException, WordException {
		try {
			// pageIndex goes straight to getPage, with no range check in this class.
			document.getDocument().getPage(pageIndex).savePNG(outputStream, dpi);
		} catch (PDFException e) {
			throw new WordException(e.getMessage());
		}	
	}	
	
	/**
	 * Save the indicated page as a PNG image onto the specified outputFile
	 * @param pageIndex
	 * @param outputFile
	 * @param dpi
	 * @throws IOException
	 * @throws WordException 
	 */
	public void savePageAsPNG(int pageIndex, String outputFile, int dpi) throws IOException, WordException {
		// FileOutputStream creates or truncates the file before any rendering starts.
		FileOutputStream outputStream = new FileOutputStream(outputFile);
		try {
			document.getDocument().getPage(pageIndex).savePNG(outputStream, dpi);
		} catch (PDFException e) {
			throw new WordException(e.getMessage());
		} finally {
			outputStream.close();
		}
	}	

	/**
	 * Save the indicated page as a GIF image onto the specified output stream
	 * @param pageIndex
	 * @param outputStream
	 * @param dpi
	 * @throws IOException
	 * @throws WordException 
	 */
	public void savePageAsGIF(int pageIndex, OutputStream outputStream, int dpi)
			throws IOException, WordException {
		try {
			document.getDocument().getPage(pageIndex).saveGIF(outputStream, dpi);
		} catch (PDFException e) {
			throw new WordException(e.getMessage());
		}
	}
	
	/**
	 * Save the indicated page as a GIF image onto the specified outputFile
	 * @param pageIndex
	 * @param outputFile
	 * @param dpi
	 * @throws IOException
	 * @throws WordException 
	 */
	public void savePageAsGIF(int pageIndex, String outputFile, int dpi)
			throws IOException, WordException {
		FileOutputStream outputStream = new FileOutputStream(outputFile);
		try {
			document.getDocument().getPage(pageIndex).saveGIF(outputStream, dpi);
		} catch (PDFException e) {
			throw new WordException(e.getMessage());
		} finally {
			outputStream.close();
		}
	}
	
	/**
	 * Save the indicated page as a JPEG image onto the specified output stream
	 * @param pageIndex
	 * @param outputStream
	 * @param dpi
	 * @param quality
	 * @throws IOException
	 * @throws WordException 
	 */
	public void savePageAsJPEG(int pageIndex, OutputStream outputStream, int dpi, float quality)
			throws IOException, WordException {
		try {
			document.getDocument().getPage(pageIndex).saveJPEG(outputStream, dpi, quality);
		} catch (PDFException e) {
			throw new WordException(e.getMessage());
		}	
	}

	/**
	 * Save the indicated page as a JPEG image onto the specified outputFile
	 * @param pageIndex
	 * @param outputFile
	 * @param dpi
	 * @param quality
	 * @throws IOException
	 * @throws WordException 
	 */
	public void savePageAsJPEG(int pageIndex, String outputFile, int dpi, float quality)
			throws IOException, WordException {
		FileOutputStream outputStream = new FileOutputStream(outputFile);
		try {
			document.getDocument().getPage(pageIndex).saveJPEG(outputStream, dpi, quality);
		} catch (PDFException e) {
			throw new WordException(e.getMessage());
		} finally {
			outputStream.close();
		}	
	}
	
	/**
	 * Save the indicated page as a TIFF image onto the specified outputFile
	 * @param pageIndex
	 * @param outputFile
	 * @param tiffOptions
	 * @throws IOException
	 * @throws WordException 
	 */	
	public void savePageAsTIFF(int pageIndex, String outputFile, TIFFOptions tiffOptions)
			throws IOException, WordException {
		// Kept null until opened, so the finally block closes only a stream that was really
		// created.
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(outputFile);
			document.getDocument().getPage(pageIndex).saveTIFF(outputStream, tiffOptions);
		} catch (PDFException e) {
			throw new WordException(e.getMessage());
		} finally {
			if (outputStream != null)
				outputStream.close();
		}
	}
	
	/**
	 * Save the indicated page as a TIFF image onto the specified output stream
	 * @param pageIndex
	 * @param outputStream
	 * @param tiffOptions
	 * @throws IOException
	 * @throws WordException 
	 */
	public void savePageAsTIFF(int pageIndex, OutputStream outputStream, TIFFOptions tiffOptions) throws IOException,
			WordException {
		try {
			document.getDocument().getPage(pageIndex).saveTIFF(outputStream, tiffOptions);
		} catch (PDFException e) {
			throw new WordException(e.getMessage());
		}	
	}
	
	/**
	 * Save the full document as a TIFF image onto the specified outputFile
	 * @param outputFile
	 * @param tiffOptions
	 * @throws IOException
	 * @throws WordException 
	 */
	public void saveDocumentAsTIFF(String outputFile, TIFFOptions tiffOptions) throws IOException,
			WordException {
		// Null until opened, so a failed open leaves nothing for the finally block to close.
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(outputFile);
			document.getDocument().saveTIFF(outputStream, tiffOptions);
		} catch (PDFException e) {
			throw new WordException(e.getMessage());
		} finally {
			if (outputStream != null)
				outputStream.close();
		}
		outputStream.close();
	}

	/**
	 * Save the full document as a TIFF image onto the specified output stream
	 * @param outputStream
	 * @param tiffOptions
	 * @throws IOException
	 * @throws WordException 
	 */
	public void saveDocumentAsTIFF(OutputStream outputStream, TIFFOptions tiffOptions) throws IOException,
			WordException {
		try {
			document.getDocument().saveTIFF(outputStream, tiffOptions);
		} catch (PDFException e) {
			throw new WordException(e.getMessage());
		}	
	}	
	
	/**
	 * Renders a page of the document into a <code>Graphics</code> context.
	 * 
	 * @see Printable#print(Graphics, PageFormat, int)
	 */
	@Override
	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
		// The result passes through unchanged, so PAGE_EXISTS or NO_SUCH_PAGE come from the
		// underlying document.
		return document.getDocument().print(g, pf, pageIndex);
	}
	
	private static InputStream openFile(String file) throws FileNotFoundException {
		// Buffered so the converter's small reads do not each reach the file.
		return new BufferedInputStream(new FileInputStream(file));
	}
	
	private static InputStream openBytes(byte[] documentBytes) {
		return new ByteArrayInputStream(documentBytes);
	}
	
	private static InputStream openUrl(URL documentUrl) throws IOException {
		return new BufferedInputStream(documentUrl.openStream());
	}
	
	private void loadDocument(InputStream in) throws IOException, WordException {
		try {
			// Null options are replaced by defaults and kept in the field, so the converter and
			// later reads see the same instance.
			if (convertOptions == null)
				convertOptions = new WordConvertOptions();
				
			// Replaces any converter already held by this instance.
			document = new WordToPdfConverter(in, convertOptions);
		} catch (PDFException e) {
			// Unlike the other wrappers in this class, this one keeps the PDFException as the
			// cause.
			throw new WordException(e.getMessage(), e);
		}
	}
	
	public static void setUserFontDirectories(List<String> listUserFonts) {
		// Static and not tied to this instance, so it applies to documents loaded afterwards.
		LocalFonts.setUserFontDirectories(listUserFonts);
	}
	
	/**
	 * Command line KeyInfo tool.
	 */
	public static class KeyInfoWordConvert extends KeyRequestTool {

		/**
		 * The key request always reports the base version string, never the demo one.
		 */
		public static void main(String[] args) {
			KeyInfoWordConvert keyRequest = new KeyInfoWordConvert();
			keyRequest.runCommand(args, baseVersion, (byte) 48, "jWordConvert.keyreq", "jWordConvert.jar");
		}
		
	}
}
