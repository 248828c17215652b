package com.solvalio.pdfPreflight;

import com.solvalio.document.PdfDocument;
import com.solvalio.base.SignatureUtils;
import com.solvalio.document.DocumentLicenser;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.IPassword;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.document.PermissionChecks;
import com.solvalio.pdf.document.MessageBundle;
import com.solvalio.pdf.version.BuildVersion;
import com.solvalio.pdf.source.DataSource;
import com.solvalio.pdfPreflight.profiles.ConversionProfile;
import com.solvalio.pdfPreflight.profiles.Profile;
import com.solvalio.pdfPreflight.profiles.ProfileRunner;
import com.solvalio.pdfPreflight.profiles.VerificationProfile;
import com.solvalio.preflight.result.PreflightResult;
import com.solvalio.preflight.result.ResultInfo;
import com.solvalio.preflight.engine.PreflightReport;
import com.solvalio.support.ErrorReporter;
import com.solvalio.logging.Logger;
import com.solvalio.keygen.KeyRequestTool;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The <tt>PDFPreflight</tt> class represents a PDF document within the Preflight package. It allows verifying and converting a PDF document against profiles.
 * A client needs to provide a valid key to unlock all the features of the product. In the absence of a valid key the product will run in
 * demo mode.
 */

public class PDFPreflight {
	/**
	 * Base version
	 */
	private static final String baseVersion = "jPDFPreflight " + BuildVersion.version; //$NON-NLS-1$
	/**
	 * Demo version
	 */
	private static final String demoVersion = baseVersion + " - Demo Version"; //$NON-NLS-1$
	
	/**
	 * Actual version to use
	 */
	private static int versionIndex = -1;
	
	/**
	 * PDF document instance
	 */
	private PdfDocument document;

	/**
	 * Create a PDFPreflight object from a file and specify a password if the PDF is encrypted.
	 *
	 * @param fileName The PDF file name.
	 * @param pp Password callback to use if the PDF file is encrypted.
	 *
	 * @throws PDFException Thrown if the document could not be loaded or the password provided is not valid.
	 */
	public PDFPreflight(String fileName, IPassword pp) throws PDFException {
		document = new PdfDocument(fileName, pp != null ? pp::getPasswords : null);
		// versionIndex is static, so the licence mode is read when the document is built. setKey
		// must be called before this, or the document keeps the mode in force at that time.
		DocumentLicenser.applyLicenseState(document, versionIndex);
	}

	/**
	 * Create a PDFPreflight object from an InputStream and specify a password if the PDF is encrypted.
	 *
	 * @param is The input stream containing the PDF.
	 * @param pp Password callback to use if the PDF file is encrypted.
	 *
	 * @throws PDFException Thrown if the document could not be loaded or the password provided is not valid.
	 */
	public PDFPreflight(InputStream is, IPassword pp) throws PDFException {
		document = new PdfDocument(is, pp != null ? pp::getPasswords : null);
		DocumentLicenser.applyLicenseState(document, versionIndex);
	}

	/**
	 * Create a PDFPreflight object from a URL and specify a password if the PDF is protected.
	 *
	 * @param url The PDF file location in a URL.
	 * @param pp Password callback to use if the PDF file is protected.
	 *
	 * @throws PDFException Thrown if the document could not be loaded or the password provided is not valid.
	 */
	public PDFPreflight(URL url, IPassword pp) throws PDFException {
		document = new PdfDocument(url, pp != null ? pp::getPasswords : null);
		DocumentLicenser.applyLicenseState(document, versionIndex);
	}

	/**
	 * Create a PDFPreflight object from a PDFSource object and specify a password if the PDF is protected.
	 *
	 * @param pds A PDFSource object representing the PDF.
	 * @param pp Password callback to use if the PDF file is protected.
	 *
	 * @throws PDFException Thrown if the document could not be loaded or the password provided is not valid.
	 */
	public PDFPreflight(DataSource pds, IPassword pp) throws PDFException {
		document = new PdfDocument(pds, pp != null ? pp::getPasswords : null);
		DocumentLicenser.applyLicenseState(document, versionIndex);
	}

	/**
	 * Add annotations for the preflight results to the document.
	 *  
	 * @throws PDFException Thrown if the annotations could not be added.
	 */
	public void addResultAnnotations(PreflightResult results) throws PDFException {
		((PreflightReport)results).addResultAnnotations();
	}
	
	/**
	 * Append the preflight report to the document.
	 *  
	 * @param startPage Set the starting page in the PDF where we should start appending the report.
	 * @param endPage Set the ending page in the PDF where we stop appending the report.
	 *
	 * @throws PDFException Thrown if the report could not be appended.
	 * @throws IOException Thrown if the file can't be accessed or written to.
	 */
	public void appendPreflightReport(PreflightResult results, int startPage, int endPage) throws PDFException, IOException {
		((PreflightReport)results).appendPreflightReport(startPage, endPage);
	}
	
	/**
	 * Close the PDFPreflight object and release the resources associated with it.
	 */
	public void close() {
		// Only the underlying source content is closed. An IOException is logged, not thrown, so
		// close never fails to the caller.
		try {
			document.getDataSource().getData().release(); // close the underlying content
		} catch (IOException e) {
			Logger.log(e);
		}
	}

	/**
	 * Verify the conformance of a PDF file against the specified profile.
	 * 
	 * @param verificationProfile The verification profile to check the PDF against.
	 * @param progressListener allows listening to progress state.
	 * @return The verification results of the profile applied to the PDF.
	 */
	public PreflightResult verifyDocument(VerificationProfile verificationProfile, ProgressListener progressListener) throws PDFException, IOException {
		// The label reads the shared version at call time, so it shows the demo text until a valid
		// key has been set.
		ResultInfo preflightReport = new ResultInfo("Solvalio " + getVersion()); //$NON-NLS-1$
		
		long t = System.currentTimeMillis();
		
		// Only the profile run is timed. Building the report label is left out.
		PreflightReport result = ProfileRunner.run((Profile)verificationProfile, document, progressListener);
		
		preflightReport.setDuration(System.currentTimeMillis() - t);
		result.setInfo(preflightReport);
		return result;
	}

	/**
	 * Fix issues in the PDF and remove all content that is prohibited against the specified conversion profile.
	 * 
	 * @param conversionProfile The conversion profile to convert the PDF file against.
	 * @param progressListener allows listening to progress state.
	 * @return The conversion results of the profile applied to the PDF.
	 */
	public PreflightResult convertDocument(ConversionProfile conversionProfile, ProgressListener progressListener) throws PDFException, IOException {
		
		// Usage rights are cleared before the permission check, in this order, so the check runs
		// on the document with rights already removed.
		if (((Profile)conversionProfile).getConversionOptions().isClearUsageRights()) {
			document.clearUsageRights (); //clear the usage rights if this option is selected
		}
		
		// Throws if the document may not be changed. This happens before any signature is touched.
		PermissionChecks.ensureCanChangeDocument (document);
		
		// Conversion will not run on a signed document unless the profile allows clearing
		// signatures. If it does, they are removed first, in place.
		if (SignatureUtils.hasSignatures(document)) {
			if (!((Profile)conversionProfile).getConversionOptions().isClearSignatures()) {
				throw new PDFException (MessageBundle.messages.getString("PreflightSignatureException"));
			} else {
				SignatureUtils.removeSignatures(document);
			}
		}
		
		ResultInfo preflightReport = new ResultInfo("Solvalio " + getVersion()); //$NON-NLS-1$

		
		long t = System.currentTimeMillis();
		
		// The profile runs on this document in place. Save it afterwards to keep the changes.
		PreflightReport result = ProfileRunner.run((Profile)conversionProfile, document, progressListener, true);
				
		preflightReport.setDuration(System.currentTimeMillis() - t);
		result.setInfo(preflightReport);
		return result;
	}

	/**
	 * Save the PDF document to a file.
	 *
	 * @param fileName The file to save the PDF document to
	 *
	 * @throws IOException Thrown if the file can't be written to.
	 * @throws PDFException Thrown if the document can't be saved.
	 */
	public void saveDocument(String fileName)
			throws IOException, PDFException {
		document.saveToFile(fileName);
	}

	/**
	 * Save the PDF document to an OutputStream.
	 *
	 * @param os The OutputStream that will receive the PDF document's contents
	 * @throws IOException Thrown if the document can't be saved to the stream
	 * @throws PDFException Thrown if the document can't be saved.
	 */
	public void saveDocument(OutputStream os)
			throws IOException, PDFException {
		document.save(os);
	}

	/**
	 * Get the Document Information associated with the PDF file.
	 *
	 * @return The document information.
	 */
	public DocumentInfo getDocumentInfo() {
		return document.getDocumentInfo();
	}

	/**
	 * Get the library's version information.
	 *
	 * @return The version information of the library.
	 */
	public static String getVersion() {
		// Full version text only when setKey has stored the valid index; otherwise, including the
		// initial -1, the demo text.
		if (versionIndex != ErrorReporter.FULL_LICENSE) {
			return demoVersion;
		}

		return baseVersion;
	}

	/**
	 * Call this method in order to unlock the full functionality of this library.
	 *
	 * @param key The product provided key.
	 * @return true if the key is valid, false otherwise.
	 */
	public static boolean setKey(String key) {
		// The product code (byte) 26 must match the one passed to KeyInfo in main. A failed check
		// leaves the current index unchanged.
		if (ErrorReporter.validateKey(key, (byte) 26)) {
			versionIndex = ErrorReporter.FULL_LICENSE;
			return true;
		} else {
			return false;
		}
	}

	PdfDocument getDocument() {
		return document;
	}
	
	/**
	 * Package-level helpers that build documents with the same licence mode as the public
	 * constructors.
	 */
	static PdfDocument createDocument () throws PDFException { //create a document with the current version mode applied
		PdfDocument doc = new PdfDocument();
		DocumentLicenser.applyLicenseState(doc, versionIndex);
		
		return doc;
	}
	
	static PdfDocument createDocument (InputStream is, IPassword pp) throws PDFException { //create a document with the current version mode applied
		PdfDocument doc = new PdfDocument(is, pp != null ? pp::getPasswords : null);
		DocumentLicenser.applyLicenseState(doc, versionIndex);
		
		return doc;
	}
	
	/**
	 * Sets the shared index with no key check. It affects getVersion and every document created
	 * afterwards.
	 */
	static void setVersionIndex (int vIndex) {
		versionIndex = vIndex;
	}
    public static class KeyInfoPreflight extends KeyRequestTool {

        public static void main ( String argv[] ) {
        	KeyInfoPreflight kip = new KeyInfoPreflight();
        	// Uses the same base version text and product code as setKey.
        	kip.runCommand(argv, baseVersion, (byte)26, "jPDFPreflight.keyreq", "jPDFPreflight.jar"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
}
