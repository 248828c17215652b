package com.solvalio.fields;

import com.solvalio.document.PdfDocument;
import com.solvalio.keygen.KeyRequestTool;
import com.solvalio.logging.Logger;
import com.solvalio.support.ErrorReporter;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.StringArrayProvider;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.errors.PDFErrorHandling;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.forms.FormField2;
import com.solvalio.pdf.version.BuildVersion;
import com.solvalio.document.DocumentLicenser;

import java.applet.Applet;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Vector;

/**
 * API for use with the Form Features of the library
 */
public class FormDocument {
	/**
	 * The product name is also passed to the key request launcher below, where it forms the names
	 * of the key request and jar files.
	 */
	private static final String productName = "jPDFFields"; //$NON-NLS-1$
	private static final String fullVersion = productName + " " + BuildVersion.fullVersion; //$NON-NLS-1$
	/**
	 * getVersionString returns this until a key is accepted. It is fullVersion with " - Demo
	 * Version" appended.
	 */
	private static final String demoVersion = fullVersion + " - Demo Version"; //$NON-NLS-1$

	/**
	 * PDF Document encompassing all the information
	 */
	private PdfDocument document;

	/**
	 * License state shared by all instances, set when a valid key is activated.
	 */
	private static int licenseState = -1;

	static {
		// do not throw an exception on dynamic XFA forms
		PDFErrorHandling.setThrowXFADynamicException(false);
	}
	
	/**
	 * Opens a PDF form document from an input stream.
	 *
	 * @param stream
	 *            InputStream object from which to read the PDF document
	 * @param userPassword
	 *            document user password
	 * @throws PDFException
	 *             when any error is encountered opening the file
	 */
	public FormDocument(InputStream stream, StringArrayProvider userPassword) throws PDFException {
		document = new PdfDocument(stream, userPassword);

		// The license is applied before loadAnnotations, so the annotations load with the state
		// already set on the document. The state is read only here, so a later activation does not
		// reach this instance.
		DocumentLicenser.applyLicenseState(document, licenseState);

		// Every page's annotations are loaded during construction. Construction time grows with
		// page count, and a failure on any page surfaces as a PDFException from the constructor.
		loadAnnotations();
	}

	/**
	 * Opens a PDF form document from a file.
	 *
	 * @param fileName
	 *            file name of the document
	 * @param userPassword
	 *            document user password
	 * @throws PDFException
	 *             when any error is encountered opening the file
	 */
	public FormDocument(String fileName, StringArrayProvider userPassword) throws PDFException {
		document = new PdfDocument(fileName, userPassword);

		// Same order as the stream constructor: the license state first, then the annotations.
		DocumentLicenser.applyLicenseState(document, licenseState);

		loadAnnotations();
	}

	/**
	 * Opens a PDF form document from a URL.
	 *
	 * @param url
	 *            the URL where the document is located
	 * @param userPassword
	 *            document user password
	 * @throws PDFException
	 *             when any error is encountered opening the file
	 */
	public FormDocument(URL url, StringArrayProvider userPassword) throws PDFException {
		document = new PdfDocument(url, userPassword);

		// Same order as the stream constructor: the license state first, then the annotations.
		DocumentLicenser.applyLicenseState(document, licenseState);

		loadAnnotations();
	}

	/**
	 * Closes the document's underlying content source.
	 */
	public void closeDocument() {
		try {
			document.getDataSource().getData().release();
		} catch (IOException e) {
			// An IOException on close is logged and swallowed, so callers get no signal that the
			// close failed.
			Logger.logException(e);
		}
	}

	/**
	 * Return the current document information section
	 *
	 * @return Document information with various entries such as author, title, creator, etc.
	 */
	public DocumentInfo getDocumentInfo() {
		return document.getDocumentInfo();
	}

	/**
	 * Version information and Demo status
	 *
	 * @return String containing the version information
	 */
	public static String getVersionString() {
		// Any state other than LICENSED reports the demo string, including the initial -1.
		if (licenseState != ErrorReporter.FULL_LICENSE)
			return demoVersion;
		else
			return fullVersion;
	}

	/**
	 * Exports the form field data in FDF format to an output stream.
	 *
	 * @param os
	 *            The output stream where the field data is to be written.
	 * @param pdfFileName
	 *            The file to add in FDF.
	 * @param allfields
	 *            If true, all fields are exported.
	 * @throws PDFException
	 * @throws IOException
	 */
	public void exportFDF(OutputStream os, String pdfFileName, boolean allfields) throws PDFException, IOException {
		// With no AcroForm the method returns quietly: nothing is written to the stream and no
		// error is raised.
		if (document == null || document.getAcroForm() == null)
			return;

		document.getAcroForm().writeFdf(os, pdfFileName, allfields);
	}

	/**
	 * Exports the form field data in FDF format.
	 *
	 * @param fileName
	 *            target FDF file
	 * @param allFields
	 *            true if all fields should be exported, false otherwise
	 * @throws PDFException
	 *             any error
	 * @throws IOException
	 *             in case of any problem writing the file
	 */
	public void exportFDF(String fileName, boolean allFields) throws PDFException, IOException {
		// With no AcroForm no file is created and no exception is thrown.
		if (document == null || document.getAcroForm() == null)
			return;

		document.getAcroForm().saveFdf(fileName, allFields);
	}

	/**
	 * Exports the form field data in XFDF format to an output stream.
	 *
	 * @param os
	 *            The output stream where the field data is to be written.
	 * @param pdfFileName
	 *            The file to add in XFDF.
	 * @param allfields
	 *            If true, all fields are exported.
	 * @throws PDFException
	 */
	public void exportXFDF(OutputStream os, String pdfFileName, boolean allfields) throws PDFException {
		// With no AcroForm the stream receives nothing and no error is raised.
		if (document == null || document.getAcroForm() == null)
			return;

		document.getAcroForm().writeXfdf(os, pdfFileName, allfields);
	}

	/**
	 * Exports the form field data in XFDF format.
	 *
	 * @param fileName
	 *            target XFDF file
	 * @param allFields
	 *            true if all fields should be exported, false otherwise
	 * @throws PDFException
	 *             any error during the export
	 */
	public void exportXFDF(String fileName, boolean allFields) throws PDFException {
		// With no AcroForm no file is created and no exception is thrown.
		if (document == null || document.getAcroForm() == null)
			return;

		document.getAcroForm().saveXfdf(fileName, allFields);
	}

	/**
	 * Export the form data to an XDP file.
	 *
	 * @param filename
	 *            the file name in which to save data
	 * @param allFields
	 *            true to include all fields in the export, false otherwise
	 * @throws IOException
	 * @throws PDFException
	 */
	public void exportXDP(String filename, boolean allFields) throws IOException, PDFException {
		// With no AcroForm no file is created and no exception is thrown.
		if (document == null || document.getAcroForm() == null)
			return;

		document.getAcroForm().saveXdp(filename, allFields);
	}

	/**
	 * Export the form data in XDP format.
	 *
	 * @param os
	 *            output stream to use to export the data
	 * @param pdfFileName
	 *            the pdf file name
	 * @param allFields
	 *            true to include all fields in the export, false otherwise
	 * @throws IOException
	 * @throws PDFException
	 */
	public void exportXDP(OutputStream os, String pdfFileName, boolean allFields) throws IOException, PDFException {
		// With no AcroForm the stream receives nothing and no error is raised.
		if (document == null || document.getAcroForm() == null)
			return;

		document.getAcroForm().writeXdp(os, pdfFileName, allFields);
	}

	/**
	 * Flattens all the form fields of the document.
	 *
	 * @param embedFonts
	 *            first flag passed to the flattening
	 * @param embedHelvetica
	 *            last flag passed to the flattening
	 * @throws PDFException
	 *             with any error during the flattening.
	 */
	public void flattenFields(boolean embedFonts, boolean embedHelvetica) throws PDFException {
		// Delegates to the three-flag overload with the second flag set to false.
		flattenFields(embedFonts, false, embedHelvetica);
	}

	/**
	 * Flattens all the form fields of the document.
	 *
	 * @param embedFonts
	 *            first flag passed to the flattening
	 * @param onlyAnnotations
	 *            second flag; the flattening takes only the first and last
	 * @param embedHelvetica
	 *            last flag passed to the flattening
	 * @throws PDFException
	 *             with any error during the flattening.
	 */
	public void flattenFields(boolean embedFonts, boolean onlyAnnotations, boolean embedHelvetica) throws PDFException {
		// With no document the call does nothing and raises no error.
		if (document != null)
			document.setPagesFlags(embedFonts, embedHelvetica);
	}

	/**
	 * Saves the document to file
	 *
	 * @param pathFile
	 *            name of the file to save the document
	 * @throws IOException
	 *             any error with i/o
	 * @throws PDFException
	 *             any error during the save of the document
	 */
	public void saveToFile(String pathFile) throws IOException, PDFException {
		// With no document the save is skipped without error, so no file is written.
		if (document != null)
			document.saveToFile(pathFile);
	}

	/**
	 * Save the document to a specified OutputStream
	 *
	 * @param out
	 *            OutputStream to use when saving the document
	 * @throws IOException
	 *             any error with i/o
	 * @throws PDFException
	 *             any error during the save of the document
	 */
	public void saveToStream(OutputStream out) throws IOException, PDFException {
		// With no document the stream receives nothing and no error is raised.
		if (document != null)
			document.save(out);
	}

	/**
	 * Specify license key for application and activates the library in production
	 * mode.
	 *
	 * @param key
	 *            License key
	 * @return true if the provided key is valid, false otherwise.
	 */
	public static boolean activateLicenseForApplet(String key, Applet applet) {
		// Product code 21 must match the code that FormDocumentLauncher passes. The plain
		// activateLicense uses the same code.
		if (ErrorReporter.validateKey(key, (byte) 21, applet)) {
			// The field is static, so it applies to FormDocument instances constructed afterwards.
			// A rejected key leaves the state as it was.
			licenseState = ErrorReporter.FULL_LICENSE;
			return true;
		};
		
		return false;
	}

	/**
	 * Specify license key for application and activates the library in production
	 * mode.
	 *
	 * @param key
	 *            License key
	 * @return true if the provided key is valid, false otherwise.
	 */
	public static boolean activateLicense(String key) {
		if (ErrorReporter.validateKey(key, (byte) 21)) {
			// The field is static, so it applies to FormDocument instances constructed afterwards.
			// A rejected key leaves the state as it was.
			licenseState = ErrorReporter.FULL_LICENSE;
			return true;
		};
		
		return false;
		
	}

	/**
	 * Returns whether this document contains XFA data
	 *
	 * @return true if the document contains XFA data, false otherwise.
	 */
	public boolean hasXFA2() {
		// A document without an AcroForm reports false instead of throwing.
		if (document == null || document.getAcroForm() == null)
			return false;
		
		return document.getAcroForm().isXfaPresent();
	}

	/**
	 * This document contains XFA data that is processed statically
	 *
	 * @return Returns true if this document contains XFA data that is processed statically
	 */
	public boolean isXFAStatic2() {
		// A document without an AcroForm reports false, the same as a form that is not statically
		// processed.
		if (document == null || document.getAcroForm() == null)
			return false;
		
		return document.getAcroForm().isXfaStatic();
	}

	/**
	 * This document contains XFA data that is processed dynamically
	 *
	 * @return Returns true if this document contains XFA data that is processed dynamically
	 */
	public boolean isXFADynamic2() {
		// A document without an AcroForm reports false, the same as a form that is not dynamically
		// processed.
		if (document == null || document.getAcroForm() == null)
			return false;
			
		return document.getAcroForm().isXfaDynamic();
	}

	/**
	 * Return a list of all the currently available form fields in this document.
	 *
	 * @return Vector<FormField> containing the form fields, or null if there is no form
	 */
	public Vector<FormField> getFieldList2() {
		// With no form this returns null, not an empty vector, so callers must test for null.
		if (document != null && document.getAcroForm() != null)
			return document.getAcroForm().getFieldList();
		
		return null;
	}

	/**
	 * Returns the form field with the specified full-qualified name.
	 *
	 * @param fullQualifiedName
	 *            the field's full-qualified name.
	 * @return The FormField with the specified name, or null if there is no form
	 */
	public FormField getField2(String fullQualifiedName) {
		// With no form this returns null, so a null result alone does not show that the name was
		// looked up.
		if (document != null && document.getAcroForm() != null)
			return document.getAcroForm().getFieldByName(fullQualifiedName);
		
		return null;
	}

	/**
	 * Imports data from FDF into the acroform instance.
	 *
	 * @param fdfIs
	 *            InputStream containing the FDF data
	 * @throws PDFException
	 */
	public void importFDF3(InputStream fdfIs) throws PDFException {
		// With no form the import is skipped silently and the stream is neither read nor closed
		// here.
		if (document != null && document.getAcroForm() != null)
			document.getAcroForm().loadFdfStream(fdfIs);
	}

	/**
	 * Imports data from an FDF file into the acroform instance.
	 *
	 * @param filePath
	 *            name of the file
	 * @throws PDFException
	 */
	public void importFDF2(String filePath) throws PDFException {
		// With no form the import is skipped silently; the file is not opened.
		if (document != null && document.getAcroForm() != null)
			document.getAcroForm().loadFdf(filePath);
	}

	/**
	 * Imports data from XFDF into the acroform instance.
	 *
	 * @param xfdfFileIs
	 *            the xfdf file InputStream
	 * @throws PDFException
	 *             with any error during interpretation of data
	 */
	public void importXFDF3(InputStream xfdfFileIs) throws PDFException {
		// With no form the import is skipped silently and the stream is neither read nor closed
		// here.
		if (document != null && document.getAcroForm() != null)
			document.getAcroForm().loadXmlStream(xfdfFileIs);
	}

	/**
	 * Imports an XDP file into the form.
	 *
	 * @param xdpFilePath
	 *            path of the file
	 * @throws IOException
	 * @throws PDFException
	 */
	public void importXDP2(String xdpFilePath) throws PDFException, IOException {
		// With no form the import is skipped silently; the file is not opened.
		if (document != null && document.getAcroForm() != null)
			document.getAcroForm().loadXdpFile(xdpFilePath);
	}

	/**
	 * Imports XDP data into the form.
	 *
	 * @param xdpFileIs
	 *            InputStream containing the xdp data
	 * @throws IOException
	 * @throws PDFException
	 */
	public void importXDP3(InputStream xdpFileIs) throws PDFException, IOException {
		// With no form the import is skipped silently and the stream is neither read nor closed
		// here.
		if (document != null && document.getAcroForm() != null)
			document.getAcroForm().loadXdp(xdpFileIs);
	}

	/**
	 * Imports data from an XFDF file into the acroform instance.
	 *
	 * @param xfdfFilePath
	 *            the xfdf file path
	 * @throws PDFException
	 *             with any error during interpretation of data
	 */
	public void importXFDF2(String xfdfFilePath) throws PDFException {
		// With no form the import is skipped silently; the file is not opened.
		if (document != null && document.getAcroForm() != null)
			document.getAcroForm().loadXmlFile(xfdfFilePath);
	}

	/**
	 * Resets all fields.
	 *
	 * @throws PDFException
	 *             any error
	 */
	public void resetFields2() throws PDFException {
		// With no form nothing is reset and no error is raised.
		if (document != null && document.getAcroForm() != null)
			for (FormField field : document.getAcroForm().getFields())
				((FormField2) field).resetValue();
	}

	/**
	 * Loads the annotations of every page of the document.
	 * 
	 * @throws PDFException 
	 */
	private void loadAnnotations() throws PDFException {
		// Pages run from 0 to getPageCount() minus 1, and the count is re-read on every pass. A
		// document with zero pages loads nothing.
		for (int pageno = 0; pageno < document.getPageCount(); pageno++) {
			// The returned annotations are discarded; the call is made only so that they get
			// loaded.
			document.getPage(pageno).getAnnotations();
		}
	}
	
	/**
	 * If the document has a permissions password which needs to be typed to authorize
	 * the user to modify it, then this method can be used to pass the permissions
	 * password to the document and authorize the access.
	 *
	 * @param permissionsPassword
	 *            permissions password to use
	 * @return true if authorization was successful
	 * @throws PDFException 
	 */
	public boolean usePermissionsPassword(String permissionsPassword) throws PDFException {
		return document.authenticate(permissionsPassword);
	}

	/**
	 * Returns true if the document contains embedded JavaScript.
	 * 
	 * @return true if the document contains embedded JavaScript, false otherwise
	 */
	public boolean containsJavaScript() {
		return document.isJavaScriptNeeded();
	}

	/**
	 * This is package-private; code in other packages reaches it through FormFieldsBridge. Any
	 * value is accepted, and only ErrorReporter.FULL_LICENSE counts as licensed.
	 */
	static void setLicenseState(int licensetype)  {
		licenseState = licensetype;
	}

	/**
	 * Command line launcher for this component.
	 */
	public static class FormDocumentLauncher extends KeyRequestTool {
		public static void main(String[] args) {
			// The arguments are the product name with its release label and patch number, product
			// code 21, and the derived names "jPDFFields.keyreq" and "jPDFFields.jar". The code
			// must match activateLicense.
			new FormDocumentLauncher().runCommand(args, productName + " v2020R2.08", //$NON-NLS-1$
					(byte) 21, productName + ".keyreq", productName + ".jar"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

}
