package com.solvalio.pdfPrint;

import com.solvalio.document.PdfDocument;
import com.solvalio.document.PdfPage;
import com.solvalio.support.ErrorReporter;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PrintSettings;

import java.applet.Applet;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.InputStream;
import java.net.URL;

import javax.print.attribute.PrintRequestAttributeSet;

public class PDFPrint implements Printable
{
	private final static String VERSION = "jPDFPrint v3.11";
	private final static String DEMO_VERSION = "jPDFPrint v3.11 - Demo Version";
	
	/**
	 * Assigned once in every constructor and never reassigned. Every instance method delegates to
	 * it, so a constructor that throws leaves no usable object.
	 */
	private PdfDocument document;
	
	
	/**
	 * Creates an instance of PDFPrint with the document specified by the filename
	 * 
	 * @param filename  path to the PDFDocument
	 * @param password  IPassword object for the user's password 
	 * that requires some user interaction
	 * @throws PDFException if the file could not be read from the path specified or the file
	 * was an invalid PDF document
	 */
	public PDFPrint(String filename, IPassword password) throws PDFException{
		document = new PdfDocument(filename, password != null ? password::getPasswords : null);
	}
	
	/**
	 * Creates an instance of PDFPrint with the document specified by the inputStream
	 * 
	 * @param inputStream  inputStream of PDFDocument bytes
	 * @param password IPassword object for the user's password 
	 * that requires some user interaction
	 * @throws PDFException if the file could not be read from the path specified or the file
	 * was an invalid PDF document
	 */
	public PDFPrint(InputStream inputStream, IPassword password) throws PDFException{
		document = new PdfDocument(inputStream, password != null ? password::getPasswords : null);
	}
	
	/**
	 * Creates an instance of PDFPrint with the document specified by the input url
	 * 
	 * @param url URL of the document to read
	 * @param password IPassword object for the user's password 
	 * if the document is password protected
	 * @throws PDFException if the file could not be read from the path specified
	 * or the file was an invalid PDF document
	 */
	public PDFPrint(URL url, IPassword password) throws PDFException {
		document = new PdfDocument(url, password != null ? password::getPasswords : null);
	}
	
    /**
     * Print all of the pages in the PDF document. 
	 * @param printerSettings the settings for how the document will be printed
	 * and other settings regarding the content itself
	 * @param password an IPassword object for the user's password 
	 * if the document is password protected 
	 * @throws PDFException if there is a document processing error
     */
	public static void print(String filename, PrintSettings printerSettings, IPassword password) throws PrinterException, PDFException {
		// Each call opens and parses the file again and keeps no reference afterwards. Callers
		// printing the same file repeatedly should build one PDFPrint instead.
		PdfDocument doc = new PdfDocument(filename, password != null ? password::getPasswords : null);

		doc.print(printerSettings);
	}
	
    /**
     * Print a document to the named printer.
	 * @param printerName the printer name to be used.
	 * If printerName is null the default printer will be used
	 * @param printerSettings the settings for how the document will be printed
	 * and other settings regarding the content itself
	 * @param password an IPassword object for the user's password 
	 * if the document is password protected 
	 * @throws PDFException if there is a document processing error
     */
	public static void print(String filename,  String printerName,  PrintSettings printerSettings, IPassword password) throws PrinterException, PDFException {
		(new PDFPrint(filename, password)).print(printerName, printerSettings);
	}
	
	/**
	 * Print all of the pages of the PDF document.
	 * @param printerSettings the settings for how the document will be printed
	 * and other settings regarding the content itself
	 */
	public void print(PrintSettings printerSettings) throws PDFPermissionException, PrinterException{
		document.print(printerSettings);
	}
	
	/**
	 * Print to a specific printer
	 * @throws PDFPermissionException if the user's password does not allow printing
	 * @throws PrinterException if there is an error finding the specified printer
	 */
	public void print(String printerName, PrintSettings printerSettings) throws PDFPermissionException, PrinterException {
		document.print(printerName, printerSettings);
	}
	
	/**
     * Print the document with specific attributes.
	 * @param printerName the printer name to be used.
	 * If printerName is null the default printer is used.
	 * @param printerSettings the options for how the document will be printed
     * @throws PDFPermissionException if the user's password does not allow printing
	 * @throws PrinterException if there is an error finding the specified printer
     */
	public void print (String printerName, PrintSettings printerSettings, PrintRequestAttributeSet attributeSet) throws PDFPermissionException, PrinterException {
		document.print(printerName, printerSettings, attributeSet);
	}
	
	/**
	 * Print the document using the default printer
	 */
	public void printToDefaultPrinter(PrintSettings printerSettings) throws PDFPermissionException, PrinterException {
		// A null printer name selects the default printer, as documented on print(String,
		// PrintSettings).
		document.print(null, printerSettings);
	}
	
	/**
	 * Printable implementation; renders the requested page into the given graphics.
	 */
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
		// Printable contract: the result must be PAGE_EXISTS or NO_SUCH_PAGE, and the print system
		// keeps calling with rising indices until NO_SUCH_PAGE. The document's answer is returned
		// unchanged, so it alone decides where printing stops.
		return document.print(graphics, pageFormat, pageIndex);
	}
	
	public PrintSettings getPrintSettings(){
		return document.getPrintSettings();
	}
	
	public Pageable getPageable (PrinterJob printJob){
		return document.getPageable(printJob);
	}
	
	public void setPrintSettings(PrintSettings printerSettings) {
		document.setPrintSettings(printerSettings);
	}
	
	/**
	 * Builds a fresh PageFormat from the page's own size and imageable area, so each page can
	 * differ. Orientation stays at the PageFormat default of portrait. The page number is passed
	 * straight to getPage, which the signature declares may throw IndexOutOfBoundsException.
	 */
	public PageFormat getPageFormat(int pageNumber) throws IndexOutOfBoundsException {
		PdfPage pinfo = document.getPage(pageNumber);
		Paper paper = new Paper();
		paper.setSize(pinfo.getPageWidth(), pinfo.getPageHeight());
		paper.setImageableArea(pinfo.getCropX(), pinfo.getCropY(), pinfo.getCropWidth(), pinfo.getCropHeight());
		PageFormat pageFormat = new PageFormat();
		pageFormat.setPaper(paper);
		return pageFormat;
	}
	
	public int getPageCount() {
		return document.getPageCount();
	}
	
	/**
	 * Determines if we can print the document based on the permissions
	 * setup for this document
	 * @return true if we can print the document, false otherwise
	 */
	public boolean isPrintAllowed(){
		// Reflects the permissions granted by the password used when the document was opened.
		return document.getPermissions().isPrintAllowed(false);
	}
	
	/**
	 * Sets the product key.
	 * @return the result of the key check
	 */
	public static boolean setKey(String key) {
		// The same byte value is passed to each of the three key checks. Change it in all
		// three places or none.
		return ErrorReporter.validateKey(key, (byte)19);
	}
	/**
	 * Validates the product key against this product version.
	 */
	public static void validateKey(String key){
		// Validation always uses the full version string, even when getVersion would report the
		// demo string.
		ErrorReporter.validateKey(key, (byte)19, VERSION);
	}
	
	public static boolean setAppletKey(String key, final Applet applet){
		return ErrorReporter.validateKey(key, (byte)19, applet);
	}
	
	public static String getVersion(){
		// The result depends on the demo state held by ErrorReporter, not on anything in this
		// instance.
		return ErrorReporter.isDemo() ? DEMO_VERSION : VERSION;
	}
	
}
