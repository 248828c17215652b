package com.solvalio.word;

import com.solvalio.word.layout.WordToPdfConverter;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.TIFFOptions;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.support.ErrorReporter;

import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.print.attribute.PrintRequestAttributeSet;

/**
 * <p>
 * WordDocument contains the methods for converting Word documents to PDF,
 * images and printed output.
 * </p>
 * <p>
 * Usage Example: For information on how to use WordDocument to print a Word
 * File to paper. <br>
 * <br>
 * Example 1:
 * 
 * <pre>
 * WordDocument doc = new WordDocument(&quot;sample.docx&quot;);
 * 
 * doc.print((PrintOptions) null);
 * </pre>
 * 
 * Example 2:
 * 
 * <pre>
 * String fileIn = &quot;sample.docx&quot;;
 * 
 * WordDocument doc = new WordDocument(fileIn);
 * doc.print(&quot;printer name&quot;, null);
 * </pre>
 * 
 * </p>
 */

public class WordDocument implements Printable {
	// The current version of jWordConvert
	private static final String VERSION = "jWordConvert v2.1";

	// The current demo version of jWordConvert
	private static final String DEMO_VERSION = "jWordConvert v2.1 - Demo Version";

	// The underlying object for converting word documents to PDFs
	private WordToPdfConverter core = null;

	/**
	 * Static and tied to no document. The key and the fixed byte are handed to the checker, and
	 * its answer is returned unchanged.
	 */
	public static boolean setKey(String licKey) {
		return ErrorReporter.validateKey(licKey, (byte) 0x30);
	}

	/**
	 * Creates a new WordDocument object from the Word file at docPath.
	 * <p>
	 * Please note that docPath must be a path on the local file system, and not
	 * a URI.
	 * </p>
	 * 
	 * @param file
	 *            The path to the source Word document
	 * @throws IOException
	 *             Exception thrown by reading from local file system
	 * @throws WordException
	 *             Exception thrown when there is an error converting the word
	 *             document
	 */
	public WordDocument(String file) throws IOException, WordException {
		// Construct the WordToPdfConverter object
		InputStream in = openFile(file);

		// The stream is closed in finally, so the file handle is released even when conversion
		// throws. load must finish reading before this close.
		try {
			load(in);
		} finally {
			in.close();
		}
	}

	/**
	 * <p>
	 * Appends the specified word file to the PDF representation of this word
	 * document.
	 * </p>
	 * <p>
	 * Please note that file must be a path on the local file system, and not a
	 * URI.
	 * </p>
	 * 
	 * @param file
	 *            The path name to the word document to append to this word
	 *            document.
	 * @return This WordDocument, for cascading appends.
	 * @throws WordException
	 *             Exception thrown when there is an error converting the word
	 *             document.
	 * @throws IOException
	 *             Exception thrown by reading from local file system.
	 */
	public WordDocument append(String file) throws WordException, IOException {
		InputStream in = openFile(file);
		// The stream is needed only for the append call and is closed whether the append succeeds
		// or fails.
		try {
			return append(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Convenience method for converting a list of Word document files into a single
	 * PDF document. This method has the same functionality constructing a
	 * WordDocument from the first file in the list and then appending the
	 * remaining word documents onto that.
	 * 
	 * @param files
	 *            The list of word document paths to be converted into one PDF
	 *            document.
	 * @return A document representing the concatenation of all the Word files.
	 * @throws IOException
	 *             Exception thrown by reading from the local file system.
	 * @throws WordException
	 *             Exception thrown when there is an error converting the word
	 *             document.
	 */
	public static WordDocument convertFiles(List<String> files) throws IOException, WordException {
		// Every path is opened before any conversion starts, so a missing file raises
		// FileNotFoundException before the first document is read.
		return convertAndClose(convertAll(files, new FileConverter()));
	}

	/**
	 * Creates a new WordDocument object from the input stream containing the Word
	 * document.
	 * 
	 * @param in
	 *            The input stream containing the source Word document.
	 * @throws IOException
	 *             Exception thrown by reading from the input stream.
	 * @throws WordException
	 *             Exception thrown when there is an error converting the word
	 *             document.
	 */
	public WordDocument(InputStream in) throws IOException, WordException {
		// The caller owns this stream; it is read here but not closed.
		load(in);
	}

	/**
	 * <p>
	 * Appends the Word document in the specified input stream to this Word document.
	 * </p>
	 * 
	 * @param in
	 *            The input stream containing the Word document data.
	 * @return This WordDocument, for cascading appends.
	 * @throws WordException
	 *             Exception thrown when there is an error converting the Word
	 *             document.
	 * @throws IOException
	 *             Exception thrown by reading from the input stream.
	 */
	public WordDocument append(InputStream in) throws WordException, IOException {
		try {
			// Adds to the existing converter instead of replacing it, unlike the constructors,
			// which go through load.
			core.load(in);
			return this;
		} catch (PDFException e) {
			// Only the message of the PDFException is carried into the WordException. An
			// IOException passes through unchanged.
			throw new WordException(e.getMessage());
		}
	}

	/**
	 * Convenience method for converting a list of IO streams containing Word
	 * documents into a single PDF document. This method has the same functionality
	 * constructing a WordDocument from the first Word document input stream in the
	 * list and then appending the remaining word documents onto that.
	 * 
	 * @param inList
	 *            The list of IO streams containing the Word documents.
	 * @return A document representing the concatenation of all the Word document
	 *         IO streams.
	 * @throws IOException
	 *             Exception thrown by reading from the streams.
	 * @throws WordException
	 *             Exception thrown when there is an error converting the Word
	 *             document.
	 */
	public static WordDocument convertInputStreams(List<InputStream> inList) throws IOException, WordException {
		// An empty list is rejected before anything is read, because the first element is needed
		// to build the document. A null list fails here with NullPointerException.
		if (inList.isEmpty()) {
			throw new IllegalArgumentException("Input list must not be empty");
		}

		Iterator<InputStream> streamIdx = inList.iterator();
		// The first stream builds the document and the others are appended in list order. A
		// failure stops the loop, and no stream is closed here; the caller keeps ownership.
		WordDocument doc = new WordDocument(streamIdx.next());
		while (streamIdx.hasNext()) {
			doc.append(streamIdx.next());
		}

		return doc;
	}

	/**
	 * Creates a new WordDocument object from the byte array contents of the Word
	 * document.
	 * 
	 * @param wordDoc
	 *            Byte array containing the source Word document.
	 * @throws IOException
	 *             Exception thrown by reading the document data.
	 * @throws WordException
	 *             Exception thrown when there is an error converting the Word
	 *             document.
	 */
	public WordDocument(byte[] wordDoc) throws IOException, WordException {
		// A byte array stream holds no system resource, so it is not closed.
		load(openBytes(wordDoc));
	}

	/**
	 * <p>
	 * Appends the specified word document to this Word document.
	 * </p>
	 * 
	 * @param wordDoc
	 *            Byte array containing the Word document data.
	 * @return This WordDocument, for cascading appends.
	 * @throws WordException
	 *             Exception thrown when there is an error converting the Word
	 *             document.
	 * @throws IOException
	 *             Exception thrown by reading the document data.
	 */
	public WordDocument append(byte[] wordDoc) throws WordException, IOException {
		return append(openBytes(wordDoc));
	}

	/**
	 * Convenience method for converting a list of Word documents in their byte
	 * array form, into a single PDF document. This method has the same
	 * functionality as creating a WordDocument from the byte array of the first
	 * Word document in the list and then appending the remaining Word documents
	 * onto that.
	 * 
	 * @param byteArrays
	 *            The list of Word documents in byte arrays
	 * @return A document representing the concatenation of all the Word document
	 *         byte arrays.
	 * @throws IOException
	 *             Exception thrown by reading the document data.
	 * @throws WordException
	 *             Exception thrown when there is an error converting the Word
	 *             document.
	 */
	public static WordDocument convertByteArrays(List<byte[]> byteArrays) throws IOException, WordException {
		// Wraps each array in its own stream. With an empty list, convertInputStreams throws
		// IllegalArgumentException.
		return convertInputStreams(convertAll(byteArrays, new ByteArrayConverter()));
	}

	/**
	 * <p>
	 * Creates a new PDF document from the Word document at the given URL.
	 * </p>
	 * Example: <br>
	 * <br>
	 * 
	 * <pre>
	 * WordDocument doc = new WordDocument(new URL(&quot;http://www.example.com/doc.docx&quot;));
	 * </pre>
	 * 
	 * @param file
	 *            The file URL of the source Word document.
	 * @throws IOException
	 *             Exception thrown by reading from the URL.
	 * @throws WordException
	 *             Exception thrown when there is an error converting the Word
	 *             document.
	 */
	public WordDocument(URL file) throws IOException, WordException {
		// openStream connects to the URL, so a network failure surfaces as IOException before load
		// runs. The stream is closed even when conversion fails.
		InputStream in = openUrl(file);

		try {
			load(in);
		} finally {
			in.close();
		}
	}

	/**
	 * <p>
	 * Appends the specified word file to the PDF representation of this word
	 * document.
	 * </p>
	 * 
	 * @param file
	 *            The URL to the word document to append to this word document.
	 * @return This WordDocument, for cascading appends.
	 * @throws WordException
	 *             Exception thrown when there is an error converting the word
	 *             document.
	 * @throws IOException
	 *             Exception thrown by reading from the URL.
	 */
	public WordDocument append(URL file) throws WordException, IOException {
		InputStream in = openUrl(file);
		try {
			return append(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Convenience method for converting a list of Word documents (specified as a
	 * URL) into a single PDF document. This method has the same functionality as
	 * creating a WordDocument from the first Word document URL in the list and then
	 * appending the remaining Word documents onto that.
	 * 
	 * @param urls
	 *            A list of Word document URLs.
	 * @return A document representing the concatenation of all the Word documents
	 *         the URLs point to.
	 * @throws IOException
	 *             Exception thrown by reading from a URL.
	 * @throws WordException
	 *             Exception thrown when there is an error converting the Word
	 *             document.
	 */
	public static WordDocument convertURLs(List<URL> urls) throws IOException, WordException {
		// Every URL is opened before any conversion starts, so one unreachable URL fails the whole
		// call before the first document is read.
		return convertAndClose(convertAll(urls, new UrlConverter()));
	}

	/**
	 * Returns a String containing the current version of jWordConvert, marked
	 * as the demo version when running in demo mode.
	 * 
	 * @return String containing the version of jWordConvert.
	 */
	public static String getVersion() {
		// Demo mode is checked on every call, so the text follows the current mode.
		if (ErrorReporter.isDemo())
			return DEMO_VERSION;

		return VERSION;
	}

	/**
	 * Saves the Word document to a PDF document. Please note that file must be a
	 * path on the local file system, and not a URI.
	 * 
	 * @param newPath
	 *            Path name to the location where the PDF representation of the Word
	 *            file should be saved.
	 * @throws IOException
	 *             Exception thrown by writing to the local file system
	 * @throws PDFException
	 *             Exception thrown when there is an error saving the Word file
	 */
	public void saveAsPDF(String newPath) throws IOException, PDFException {
		core.saveAs(newPath);
	}

	/**
	 * Saves the Word document to a PDF document.
	 * 
	 * @param out
	 *            The output stream to write the PDF data to.
	 * @throws IOException
	 *             IO exception thrown when there is an error writing to the
	 *             OutputStream.
	 * @throws PDFException
	 *             exception thrown when there is an error saving the document.
	 */
	public void saveAsPDF(OutputStream out) throws IOException, PDFException {
		core.writeTo(out);
	}

	/**
	 * Saves the Word document to a PDF document. Please note that file must be a
	 * path on the local file system, and not a URI.
	 * 
	 * @param newPath
	 *            Path name to the location where the PDF representation of the Word
	 *            file should be saved.
	 * @param settings
	 *            Security settings for determining the permissions for the file.
	 * @throws PDFException
	 *             Exception thrown when there is an error saving the Word file
	 * @throws IOException
	 *             Exception thrown by writing to the local file system
	 */
	public void saveAsPDF(String newPath, PDFSecuritySettings settings) throws PDFException, IOException {
		// Settings are passed through unchanged; no checks are made here.
		core.saveEncrypted(newPath, settings);
	}

	/**
	 * Save the PDF to an OutputStream.
	 * 
	 * @param out
	 *            The OutputStream to write the PDF data to.
	 * @param settings
	 *            The security settings for determining the permissions for the PDF
	 *            document.
	 * @throws PDFException
	 *             Exception thrown when there is an error saving the Word file.
	 * @throws IOException
	 *             Exception thrown when there is an error writing to the
	 *             OutputStream.
	 */
	public void saveAsPDF(OutputStream out, PDFSecuritySettings settings) throws PDFException, IOException {
		core.writeEncrypted(out, settings);
	}

	/**
	 * @return the number of pages in the PDF.
	 */
	public int getPageCount() {
		return core.getPageCount();
	}

	/**
	 * Prints the document.
	 * 
	 * @param po
	 *            print options to apply
	 * @throws PrinterException
	 *             Exception thrown when there is an error while printing.
	 * @throws WordException
	 *             Exception thrown when there is an error converting the word
	 *             document to a PDF
	 */
	public void print(PrintOptions po) throws PrinterException, WordException {
		try {
			// A null PrintOptions leaves the flags null and lets the document choose. Otherwise
			// the four options go in the order the PrintSettings constructor takes: auto-rotate,
			// shrink, expand, center.
			PrintSettings flags = null;
			if (po != null) {
				flags = new PrintSettings(po.isAutoRotate(), po.isShrinkToMargins(), po.isExpandToMargins(),
						po.isCenterInPage());
			}

			// Only PDFException is wrapped; a PrinterException from the document propagates
			// unchanged.
			core.getDocument().print(flags);
		} catch (PDFException e) {
			throw new WordException(e.getMessage());
		}
	}

	/**
	 * <p>
	 * Prints the Word document to the named printer.
	 * </p>
	 * 
	 * @param printerName
	 *            The name of the printer to print to.
	 * @param po
	 *            print options to apply
	 * @throws PrinterException
	 *             Exception thrown when there is an error while printing.
	 * @throws WordException
	 *             Exception thrown when there is an error converting the word
	 *             document.
	 */
	public void print(String printerName, PrintOptions po) throws PrinterException, WordException {
		try {
			PrintSettings flags = null;
			if (po != null) {
				flags = new PrintSettings(po.isAutoRotate(), po.isShrinkToMargins(), po.isExpandToMargins(),
						po.isCenterInPage());
			}

			core.getDocument().print(printerName, flags);
		} catch (PDFException e) {
			throw new WordException(e.getMessage());
		}
	}

	/**
	 * Prints the document to the named printer allowing the developer to specify
	 * how documents or pages should be scaled to fill the page.
	 * 
	 * <br>
	 * 
	 * @param sPrinter
	 *            The printer to print the document to.
	 * @param po
	 *            Print options indicating expansion/shrink to margin options.
	 * @param pas
	 *            PrintRequestAttributeSet for job
	 * @throws PrinterException
	 *             IF there is an error while printing.
	 */
	public void print(String sPrinter, PrintOptions po, PrintRequestAttributeSet pas)
			throws PrinterException, WordException {
		try {
			PrintSettings flags = null;
			if (po != null) {
				flags = new PrintSettings(po.isAutoRotate(), po.isShrinkToMargins(), po.isExpandToMargins(),
						po.isCenterInPage());
			}

			// The attribute set goes to the print call unchanged. A null po still yields null
			// flags, as in the other print methods.
			core.getDocument().print(sPrinter, flags, pas);
		} catch (PDFException e) {
			throw new WordException(e.getMessage());
		}
	}

	/**
	 * Prints the document to the default printer
	 * 
	 * @param po
	 *            the print options defining print parameters
	 * @throws PrinterException
	 *             Exception thrown when there is an error while printing.
	 * @throws WordException
	 *             Exception thrown when there is an error converting the word
	 *             document.
	 */
	public void printToDefaultPrinter(PrintOptions po) throws PrinterException, WordException {
		try {
			PrintSettings flags = null;
			if (po != null) {
				flags = new PrintSettings(po.isAutoRotate(), po.isShrinkToMargins(), po.isExpandToMargins(),
						po.isCenterInPage());
			}

			// Passes null as the printer name, which is the same call print(String, PrintOptions)
			// makes when given a null name.
			core.getDocument().print(null, flags);
		} catch (PDFException e) {
			throw new WordException(e.getMessage());
		}
	}

	/**
	 * Saves a page of the Word document as a PNG image format.
	 * 
	 * @param pageIndex
	 *            index of the page to render
	 * @param out
	 *            the output stream the save the image to
	 * @param dpi
	 *            the resolution of the image to output
	 * @throws IOException
	 *             exception thrown when there is an error writing out the image,
	 *             for example, when a failure occurs writing to the OutputStream
	 * @throws WordException
	 *             exception thrown when there is error in saving the document.
	 */
	public void savePageAsPNG(int pageIndex, OutputStream out, int dpi) throws IOException, WordException {
		try {
			// The caller's stream is left open for further writes.
			core.getDocument().getPage(pageIndex).writePng(out, dpi);
		}catch (PDFException e) {
			throw new WordException(e.getMessage());
		}
	}

	/**
	 * Saves a page of a Word document as a PNG image format. Note: the file must be
	 * on the local file system.
	 * 
	 * @param index
	 *            index of the page to render as a PNG image.
	 * @param fileName
	 *            file name of the destination image to convert to.
	 * @param dpi
	 *            the resolution of the image to output
	 * @throws IOException
	 *             Exception thrown when there is an error writing to the local file
	 *             system
	 * @throws WordException
	 *             exception thrown when there is error in saving the document.
	 */
	public void savePageAsPNG(int index, String fileName, int dpi) throws IOException, WordException {
		// Opening the file creates it, or truncates an existing one, before the page is rendered.
		FileOutputStream out = new FileOutputStream(fileName);
		try {
			core.getDocument().getPage(index).writePng(out, dpi);
		} catch (PDFException e) {
			throw new WordException(e.getMessage());
		} finally {
			out.close();
		}
	}

	/**
	 * Saves a page of the Word document as a GIF image format.
	 * 
	 * @param pageIndex
	 *            index of the page to render
	 * @param out
	 *            the output stream the save the image to
	 * @param dpi
	 *            the resolution of the image to output
	 * @throws IOException
	 *             exception thrown when there is an error writing out the image,
	 *             for example, when a failure occurs writing to the OutputStream
	 * @throws WordException
	 *             exception thrown when there is error in saving the document.
	 */
	public void savePageAsGIF(int pageIndex, OutputStream out, int dpi) throws IOException, WordException {
		try {
			core.getDocument().getPage(pageIndex).writeRaster(out, dpi);
		} catch (PDFException e) {
			throw new WordException(e.getMessage());
		}
	}

	/**
	 * Saves a page of a Word document as a GIF image format. Note: the file must be
	 * on the local file system.
	 * 
	 * @param pageIndex
	 *            index of the page to render as a GIF image.
	 * @param fileName
	 *            file name of the destination image to convert to.
	 * @param dpi
	 *            the resolution of the image to output
	 * @throws IOException
	 *             Exception thrown when there is an error writing to the local file
	 *             system
	 * @throws WordException
	 *             exception thrown when there is error in saving the document.
	 */
	public void savePageAsGIF(int pageIndex, String fileName, int dpi) throws IOException, WordException {
		// As with the PNG version, the file is created or truncated before rendering starts.
		FileOutputStream out = new FileOutputStream(fileName);
		try {
			core.getDocument().getPage(pageIndex).writeRaster(out, dpi);
		} catch (PDFException e) {
			throw new WordException(e.getMessage());
		} finally {
			out.close();
		}
	}

	/**
	 * Saves a page of the Word document as a JPEG image format.
	 * 
	 * @param pageIndex
	 *            index of the page to render
	 * @param out
	 *            the output stream the save the image to
	 * @param dpi
	 *            the resolution of the image to output
	 * @param quality
	 *            the quality of the JPEG image.
	 * @throws IOException
	 *             exception thrown when there is an error writing out the image,
	 *             for example, when a failure occurs writing to the OutputStream
	 * @throws WordException
	 *             exception thrown when there is error in saving the document.
	 */
	public void savePageAsJPEG(int pageIndex, OutputStream out, int dpi, float quality)
			throws IOException, WordException {
		try {
			// Quality is passed through without a range check here.
			core.getDocument().getPage(pageIndex).writeJpeg(out, dpi, quality);
		} catch (PDFException e) {
			throw new WordException(e.getMessage());
		}
	}

	/**
	 * Saves a page of a Word document as a JPEG image format. Note: the file must
	 * be on the local file system.
	 * 
	 * @param pageIndex
	 *            index of the page to render as a JPEG image.
	 * @param fileName
	 *            file name of the destination image to convert to.
	 * @param dpi
	 *            the resolution of the image to output
	 * @param quality
	 *            the quality of the JPEG image.
	 * @throws IOException
	 *             Exception thrown when there is an error writing to the local file
	 *             system
	 * @throws WordException
	 *             exception thrown when there is error in saving the document.
	 */
	public void savePageAsJPEG(int pageIndex, String fileName, int dpi, float quality)
			throws IOException, WordException {
		FileOutputStream out = new FileOutputStream(fileName);
		try {
			core.getDocument().getPage(pageIndex).writeJpeg(out, dpi, quality);
		} catch (PDFException e) {
			throw new WordException(e.getMessage());
		} finally {
			out.close();
		}
	}
	/**
	 * Saves a single page of a Word document as a TIFF image format.
	 * 
	 * @param pageIndex
	 *            index of the page to render
	 * @param out
	 *            the file name to save the image to
	 * @param tiffoptions
	 *            the options for exporting the TIFF document
	 * @throws IOException
	 *             exception thrown when there is an error writing out the image,
	 *             eg., when a failure occurs writing to the file system
	 * @throws WordException
	 *             exception thrown when there is error in saving the document.
	 */
	public void savePageAsTIFF(int pageIndex, String out, TIFFOptions tiffoptions) throws IOException, WordException {
		// Kept null until the open succeeds, so finally closes only a stream that exists. The open
		// sits inside try so that finally still runs when it throws.
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			core.getDocument().getPage(pageIndex).writeTiff(fos, tiffoptions);
		} catch (PDFException e) {
			throw new WordException(e.getMessage());
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}

	/**
	 * Saves a single page of a Word document as a TIFF image format.
	 * 
	 * @param pageIndex
	 *            index of the page to render
	 * @param out
	 *            the output stream the save the image to
	 * @param tiffOptions
	 *            the options for exporting the TIFF document
	 * @throws IOException
	 *             exception thrown when there is an error writing out the image,
	 *             for example, when a failure occurs writing to the OutputStream
	 * @throws WordException
	 *             exception thrown when there is error in saving the document.
	 */
	public void savePageAsTIFF(int pageIndex, OutputStream out, TIFFOptions tiffOptions)
			throws IOException, WordException {
		try {
			core.getDocument().getPage(pageIndex).writeTiff(out, tiffOptions);
		} catch (PDFException e) {
			throw new WordException(e.getMessage());
		}
	}

	/**
	 * Saves the document as a multi-page TIFF image format.
	 * 
	 * @param out
	 *            the file to output the document
	 * @param tiffOptions
	 *            the options for exporting the TIFF document
	 * @throws IOException
	 *             exception thrown when there is an error writing out the image,
	 *             for example, when a failure occurs writing to the file system
	 * @throws WordException
	 *             exception thrown when there is error in saving the document.
	 */
	public void saveDocumentAsTIFF(String out, TIFFOptions tiffOptions) throws IOException, WordException {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			// Writes every page into this one TIFF file.
			core.getDocument().saveAsTiffWithOptions(fos, tiffOptions);
		} catch (PDFException e) {
			throw new WordException(e.getMessage());
		} finally {
			if (fos != null) {
				fos.close();
			}
		}

		fos.close();
	}

	/**
	 * Saves the document as a multi-page TIFF image format.
	 * 
	 * @param out
	 *            the output stream to save the TIFF image
	 * @param tiffOptions
	 *            the options for exporting the TIFF document
	 * @throws IOException
	 *             exception thrown when there is an error writing out the image,
	 *             for example, when a failure occurs writing to the OutputStream
	 * @throws WordException
	 *             exception thrown when there is error in saving the document.
	 */
	public void saveDocumentAsTIFF(OutputStream out, TIFFOptions tiffOptions) throws IOException, WordException {
		try {
			core.getDocument().saveAsTiffWithOptions(out, tiffOptions);
		} catch (PDFException e) {
			throw new WordException(e.getMessage());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		// Printable callback. The printing system may call it more than once for the same index
		// and stops when it returns NO_SUCH_PAGE. Nothing here wraps errors in WordException.
		return core.getDocument().print(graphics, pageFormat, pageIndex);
	}

	/** Convenience method for converting input list to output list */
	private static <T extends Closeable, E> List<T> convertAll(List<E> input, Converter<T, E> converter) throws IOException {
		// Converts eagerly and keeps input order. An empty input gives an empty list, and the
		// first IOException stops the loop and closes the streams opened before it.
		List<T> outList = new ArrayList<T>();
		try {
			for (E obj : input) {
				outList.add(converter.convert(obj));
			}
		} catch (IOException e) {
			closeAll(outList);
			throw e;
		}

		return outList;
	}

	/** Converts the streams as convertInputStreams does, then closes them all */
	private static WordDocument convertAndClose(List<InputStream> streams) throws IOException, WordException {
		try {
			return convertInputStreams(streams);
		} finally {
			closeAll(streams);
		}
	}

	/** Closes every stream in the list */
	private static void closeAll(List<? extends Closeable> streams) throws IOException {
		for (Closeable in : streams) {
			in.close();
		}
	}

	/** Convenience method to create input stream from a file path */
	private static InputStream openFile(String file) throws FileNotFoundException {
		// Throws FileNotFoundException at once if the path cannot be opened; nothing is read yet.
		return new BufferedInputStream(new FileInputStream(file));
	}

	/** Convenience method to create input stream from a byte array */
	private static InputStream openBytes(byte[] b) {
		return new ByteArrayInputStream(b);
	}

	/** Convenience method to create input stream for a URL */
	private static InputStream openUrl(URL url) throws IOException {
		return new BufferedInputStream(url.openStream());
	}

	/** Convenience method for loading input stream */
	private void load(InputStream in) throws IOException, WordException {
		try {
			// Replaces any earlier converter. Only the constructors call this, so core is set once
			// per object and is never null after construction.
			core = new WordToPdfConverter(in);
		} catch (PDFException e) {
			// Unlike append, the PDFException is kept as the cause.
			throw new WordException(e.getMessage(), e);
		}

	}

	/**
	 * Convenience interface for input list conversion
	 */
	private interface Converter<T, E> {
		/** Converts from some type to an input stream */
		T convert(E obj) throws IOException;
	}

	/**
	 * 
	 * Convenience class for converting file lists to input stream lists.
	 * 
	 */
	private static class FileConverter implements Converter<InputStream, String> {
		/**
		 * Each call opens a new stream; convertAll calls this once per list entry.
		 */
		@Override
		public InputStream convert(String object) throws FileNotFoundException {
			return openFile(object);
		}

	}

	/**
	 * 
	 * Convenience class for converting byte array lists to input stream lists.
	 * 
	 */
	private static class ByteArrayConverter implements Converter<InputStream, byte[]> {
		@Override
		public InputStream convert(byte[] object) {
			return openBytes(object);
		}

	}

	/**
	 * 
	 * Convenience class for converting URL lists to input stream lists.
	 * 
	 */
	private static class UrlConverter implements Converter<InputStream, URL> {
		@Override
		public InputStream convert(URL object) throws IOException {
			return openUrl(object);
		}
	}
}
