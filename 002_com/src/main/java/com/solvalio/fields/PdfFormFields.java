package com.solvalio.fields;

import com.solvalio.document.PdfDocument;
import com.solvalio.support.ErrorReporter;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.StringArrayProvider;
import com.solvalio.pdf.form.FormField;

import java.applet.Applet;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Vector;

/**
 * Wraps a PdfDocument and forwards form-field calls to its form. When the document has no form,
 * every forwarding method silently does nothing or returns null, so callers cannot tell that case
 * apart from success.
 */
public class PdfFormFields {
	private static final String VERSION_STRING = "jPDFFields v2.60";
	private static final String DEMO_VERSION_STRING = VERSION_STRING + " - Demo Version";

	private PdfDocument delegate;

	/**
	 * Create a new PdfFormFields object.
	 * 
	 * @param istr
	 *            The InputStream to load the PDF file from.
	 * @param spap
	 *            The StringArrayProvider passed on to the document.
	 */
	public PdfFormFields(InputStream istr, StringArrayProvider spap) throws PDFException {
		// Page fields are parsed during construction. A parse failure therefore surfaces as a
		// PDFException from the constructor, and no object is returned.
		delegate = new PdfDocument(istr, spap);
		parseFields();
	}

	/**
	 * Create a new PdfFormFields object.
	 * 
	 * @param strFile
	 *            Filename to load the PDF file from.
	 * @param spap
	 *            The StringArrayProvider passed on to the document.
	 */
	public PdfFormFields(String strFile, StringArrayProvider spap) throws PDFException {
		delegate = new PdfDocument(strFile, spap);
		parseFields();
	}

	/**
	 * Create a new PdfFormFields object.
	 * 
	 * @param url
	 *            The URL to load the PDF file from.
	 * @param spap
	 *            The StringArrayProvider passed on to the document.
	 */
	public PdfFormFields(URL url, StringArrayProvider spap) throws PDFException {
		delegate = new PdfDocument(url, spap);
		parseFields();
	}

	/**
	 * Returns the document's DocumentInfo.
	 */
	public DocumentInfo getAcroForm() {
		return delegate.getDocumentInfo();
	}

	/**
	 * Returns the product name and version, marked when running as a demo.
	 */
	public static String getProductName() {
		// The demo check runs on every call, so the returned name follows the current licensing
		// state.
		if (ErrorReporter.isDemo()) {
			return DEMO_VERSION_STRING;
		}

		return VERSION_STRING;
	}

	public void exportFields(OutputStream ostr, String strName, boolean fAll) throws PDFException, IOException {
		// With no form, nothing is written to ostr, and the stream is not closed here either.
		if (delegate != null && delegate.getForm() != null) {
			delegate.getForm().exportFields(ostr, strName, fAll);
		}
	}

	public void exportFieldsToFile(String strFile, boolean fAll) throws PDFException, IOException {
		if (delegate != null && delegate.getForm() != null) {
			delegate.getForm().exportFieldsToFile(strFile, fAll);
		}
	}

	public void writeFields(OutputStream ostr, String strName, boolean fAll) throws PDFException {
		if (delegate != null && delegate.getForm() != null) {
			delegate.getForm().writeFields(ostr, strName, fAll);
		}
	}

	public void writeFieldsToFile(String strFile, boolean fAll) throws PDFException {
		if (delegate != null && delegate.getForm() != null) {
			delegate.getForm().writeFieldsToFile(strFile, fAll);
		}
	}

	public void importFieldsFromFile(String strInput, boolean fAll) throws IOException, PDFException {
		if (delegate != null && delegate.getForm() != null) {
			delegate.getForm().importFieldsFromFile(strInput, fAll);
		}
	}

	public void importFields(InputStream istr, String strInput, boolean fAll) throws IOException, PDFException {
		if (delegate != null && delegate.getForm() != null) {
			delegate.getForm().importFields(istr, strInput, fAll);
		}
	}

	/**
	 * This needs only the document, not a form, so it also applies to documents without fields.
	 */
	public void setFlags(boolean pFlattenForms, boolean pRemovePdfForms) throws PDFException {
		if (delegate != null) {
			delegate.setPagesFlags(pFlattenForms, pRemovePdfForms);
		}
	}

	/**
	 * Returns null rather than an empty Vector when there is no form, so callers must check.
	 */
	public Vector getFieldList() {
		if (delegate != null && delegate.getForm() != null) {
			return delegate.getForm().getFieldList();
		} else {
			return null;
		}
	}

	public FormField getField(String strName) {
		if (delegate != null && delegate.getForm() != null) {
			return delegate.getForm().getField(strName);
		} else {
			return null;
		}
	}

	public void loadFieldData(InputStream ris) throws PDFException {
		if (delegate != null && delegate.getForm() != null) {
			delegate.getForm().loadFieldData(ris);
		}
	}

	public void removeField(String strId) throws PDFException {
		if (delegate != null && delegate.getForm() != null) {
			delegate.getForm().removeField(strId);
		}
	}

	public void readFields(InputStream ris) throws PDFException {
		if (delegate != null && delegate.getForm() != null) {
			delegate.getForm().readFields(ris);
		}
	}

	public void loadFile(String strFileName) throws PDFException, IOException {
		if (delegate != null && delegate.getForm() != null) {
			delegate.getForm().loadFile(strFileName);
		}
	}

	public void load(InputStream ist) throws PDFException, IOException {
		if (delegate != null && delegate.getForm() != null) {
			delegate.getForm().load(ist);
		}
	}

	public void setFieldValue(String strFieldValue) throws PDFException {
		if (delegate != null && delegate.getForm() != null) {
			delegate.getForm().setFieldValue(strFieldValue);
		}
	}

	public void flatten() throws PDFException {
		if (delegate != null && delegate.getForm() != null) {
			delegate.getForm().flatten();
		}
	}

	/**
	 * Saving depends only on the document, so it works even when there is no form.
	 */
	public void save(String strFile) throws IOException, PDFException {
		if (delegate != null) {
			delegate.saveToFile(strFile);
		}
	}

	public void write(OutputStream ostr) throws IOException, PDFException {
		if (delegate != null) {
			delegate.save(ostr);
		}
	}

	/**
	 * The same byte value is passed to both key checks, and the two must stay identical.
	 */
	public static void setLicense(String licKey, Applet parent) {
		ErrorReporter.validateKey(licKey, (byte) 21, parent);
	}

	public static boolean isLicensed(String licKey) {
		return ErrorReporter.validateKey(licKey, (byte) 21);
	}
	
	// Lets every page of the loaded document parse its fields.
	private void parseFields() throws PDFException {
		// Pages are parsed in index order, and a zero-page document parses nothing. The first
		// failing page throws, and later pages stay unparsed.
		for (int i = 0; i < delegate.getPageCount(); i++) {
			delegate.getPage(i).parseFields();
		}
	}
}
