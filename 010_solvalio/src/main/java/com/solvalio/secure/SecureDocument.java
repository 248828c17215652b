package com.solvalio.secure;

import com.solvalio.document.PdfDocument;
import com.solvalio.keygen.KeyRequestTool;
import com.solvalio.logging.Logger;
import com.solvalio.support.ErrorReporter;
import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.StringArrayProvider;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.Permissions;
import com.solvalio.pdf.SigningInformation;
import com.solvalio.pdf.forms.AcroForm;
import com.solvalio.pdf.forms.SignatureField;
import com.solvalio.pdf.permissions.AllPDFPermissions;
import com.solvalio.pdf.permissions.PasswordPermissions;
import com.solvalio.pdf.version.BuildVersion;
import com.solvalio.document.DocumentLicenser;

import java.applet.Applet;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Vector;

/**
 * API to manage the security on PDF documents, such as enter encryption or
 * change existing permissions or passwords.
 */
public class SecureDocument {
	/**
	 * The product name is also passed to the key request launcher below, where it forms the names
	 * of the key request and jar files.
	 */
	private static final String productName = "jPDFSecure"; //$NON-NLS-1$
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

	/**
	 * Opens a PDF document using a file name with support for opening password.
	 *
	 * @param pathFile
	 *            file name of the document
	 * @param userPassword
	 *            document user password
	 * @throws PDFException
	 *             when any error is encountered opening the file
	 */
	public SecureDocument(String pathFile, StringArrayProvider userPassword) throws PDFException {
		document = new PdfDocument(pathFile, userPassword);

		// The license state is read only here, at construction. A later successful activateLicense
		// does not reach a document that is already open.
		DocumentLicenser.applyLicenseState(document, licenseState);
	}

	/**
	 * Opens a PDF document using input stream with support for opening password.
	 *
	 * @param stream
	 *            InputStream object from which to read the PDF document
	 * @param userPassword
	 *            document user password
	 * @throws PDFException
	 *             when any error is encountered opening the file
	 */
	public SecureDocument(InputStream stream, StringArrayProvider userPassword) throws PDFException {
		document = new PdfDocument(stream, userPassword);

		// Same as the file constructor: the license state is read once, right after opening.
		DocumentLicenser.applyLicenseState(document, licenseState);
	}

	/**
	 * Opens a PDF document using an URL with support for opening password.
	 *
	 * @param url
	 *            URL from which the document can be read
	 * @param userPassword
	 *            document user password
	 * @throws PDFException
	 *             when any error is encountered opening the file
	 */
	public SecureDocument(URL url, StringArrayProvider userPassword) throws PDFException {
		document = new PdfDocument(url, userPassword);

		// Same as the file constructor: the license state is read once, right after opening.
		DocumentLicenser.applyLicenseState(document, licenseState);
	}

	/**
	 * Closes the document's underlying content source.
	 */
	public void closeDocument() {
		try {
			// An IOException on close is logged and swallowed, so callers get no signal that the
			// close failed.
			document.getDataSource().getData().release();
		} catch (IOException e) {
			Logger.logException(e);
		}
	}

	/**
	 * Sets the new owner and user passwords for the document and also the
	 * EncryptPermissions
	 *
	 * @param ownerPassword
	 *            new owner password
	 * @param userPassword
	 *            new document user password
	 * @param encryptPermissions
	 *            new encryption permissions for the document
	 * @param currentOpenPassword
	 *            current permissions password for the document
	 * @param flags
	 * @throws PDFException
	 */
	public void setPasswordPermissions(String ownerPassword,
			   String userPassword,
			   PasswordPermissions encryptPermissions,
			   String currentOpenPassword, 
			   int flags) throws PDFException {
		// Makes the same call as applyPasswordPermissions. The two names delegate identically, so
		// a change to one must be mirrored in the other.
		document.setSecurity(userPassword, ownerPassword, new Permissions(encryptPermissions.getPermFlag(), false), currentOpenPassword, flags);
	}
	
	/**
	 * Sets the new owner and user passwords for the document and also the
	 * EncryptPermissions
	 *
	 * @param ownerPassword
	 *            new owner password
	 * @param userPassword
	 *            new document user password
	 * @param encryptPermissions
	 *            new encryption permissions for the document
	 * @param currentOpenPassword
	 *            current permissions password for the document
	 * @param flags
	 * @throws PDFException
	 */
	public void applyPasswordPermissions(String ownerPassword,
			   String userPassword,
			   PasswordPermissions encryptPermissions,
			   String currentOpenPassword, 
			   int flags) throws PDFException {
		// The command line tool calls this name, with a fixed flags value of 1.
		document.setSecurity(userPassword, ownerPassword, new Permissions(encryptPermissions.getPermFlag(), false), currentOpenPassword, flags);
	}

	/**
	 * Returns a boolean value indicating whether the document has an open password
	 *
	 * @return true if document has an open password; false otherwise
	 */
	public boolean hasOpenPassword() {
		return document.hasOpenPassword();
	}

	/**
	 * Return the current document information section
	 *
	 * @return DocumentInfo object
	 */
	public DocumentInfo getDocumentInfo() {
		return document.getDocumentInfo();
	}

	/**
	 * Get the permissions of this document
	 *
	 * @return permissions instance
	 */
	public final AllPDFPermissions getPermissions() {
		return document.getPermissions();
	}

	/**
	 * Clears the usage rights of this document.
	 *
	 * @throws PDFException
	 */
	public void clearUsageRights() throws PDFException {
		// Delegates directly. Any failure reaches the caller as a PDFException.
		document.clearUsageRights();
	}

	/**
	 * Return the status of the permissions password
	 *
	 * @return true if document is protected by a permissions password
	 */
	public boolean hasPermissionsPassword() {
		return document.hasPermissionsPassword();
	}

	/**
	 * Saves the document to file
	 *
	 * @param pathFile
	 * @throws IOException
	 * @throws PDFException
	 */
	public void saveToFile(String pathFile) throws IOException, PDFException {
		document.saveToFile(pathFile);
	}

	/**
	 * Save the document to a specified OutputStream
	 *
	 * @param out
	 * @throws IOException
	 * @throws PDFException
	 */
	public void saveToStream(OutputStream out) throws IOException, PDFException {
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
	public static boolean activateLicense(String key) {
		// Product code 20 must match the code that SecureDocumentLauncher passes to the key
		// request tool.
		if (ErrorReporter.validateKey(key, (byte) 20)) {
			// The field is static, so every SecureDocument constructed after this gets the
			// licensed state. A rejected key leaves the previous state as it was; it does not
			// revert to demo.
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
	 * @param applet applet instance containing the library
	 * @return true if the provided key is valid, false otherwise.
	 */
	public static boolean activateLicenseForApplet(String key, Applet applet) {
		// Uses the same product code 20 as activateLicense, checked against the given applet.
		if (ErrorReporter.validateKey(key, (byte) 20, applet)) {
			licenseState = ErrorReporter.FULL_LICENSE;
			return true;
		};
		
		return false;
	}

	/**
	 * Version information and Demo status
	 *
	 * @return String containing the version information
	 */
	public static String getVersionString() {
		// Any state other than LICENSED reports the demo string, including the initial -1 and any
		// value set through the bridge.
		if (licenseState != ErrorReporter.FULL_LICENSE)
			return demoVersion;
		else
			return fullVersion;
	}

	/**
	 * Returns the encryption state of the document
	 *
	 * @return boolean indicating encryption; iff true, document is encrypted
	 */
	public boolean isEncrypted() {
		return document.hasSecurityHandler();
	}

	/**
	 * Clears passwords and permissions associated with this document
	 */
	public void clearPasswordPermissions(String permissionsPassword) throws PDFException {
		document.removeSecurity(permissionsPassword);
	}
	
	/**
	 * Clears passwords and permissions associated with this document
	 */
	public void resetPasswordPermissions(String permissionsPassword) throws PDFException {
		// Identical to clearPasswordPermissions. The command line tool calls this name when
		// security is cleared.
		document.removeSecurity(permissionsPassword);
	}
	
	/**
	 * If a permissions password was set and needs to be typed prior to authorize
	 * the user to modify the permission/passwords, then this method can be used to
	 * pass the permissions password to the document and authorize the access
	 *
	 * @param userPassword
	 *            permissions password
	 * @see #hasPermissionsPassword()
	 * @return true if authorization was successful
	 */
	public boolean usePermissionsPassword(String userPassword) throws PDFException {
		// Returns the document's answer as is. A false result does not throw.
		return document.authenticate(userPassword);
	}

	/**
	 * Signs the document using the given signature field and signing information
	 *
	 * @throws PDFException
	 */
	public void signDocument(SignatureField signField, SigningInformation signInfo) throws PDFException {
		document.setSigner(signField, signInfo);
	}
	
	/**
	 * Returns the signature fields of the document, or null if it has no form.
	 */
	public Vector<SignatureField> getSignatureFields() {
		AcroForm acroForm = document.getAcroForm();
		// With no AcroForm this returns null, not an empty vector, so callers must test for null.
		if (acroForm == null)
			return null;
		
		return acroForm.getFieldsOfType(SignatureField.class);
	}

	/**
	 * Retrieves the encryption type of the document.
	 */
	public int getEncryptionType() {
		return document.getEncryptionType();
	}

	/**
	 * Adds a signature field to the document and returns it.
	 *
	 * @param pageIndex Index of the page to add the field
	 * @param name name of the field
	 * @param bounds bounds of the field
	 * @return the new signature field
	 * @throws PDFException
	 */
	public SignatureField addSignatureField2(int pageIndex, String name, Rectangle2D bounds) throws PDFException {
		// pageIndex is passed to getPage unchecked.
		return document.addSignatureField(pageIndex, name, bounds);
	}
	
	public String getPDFFileVersion() {
		return document.getPdfVersion();
	}
	
	public void setPDFFileVersion(int majorVersion, int minorVersion) {
		document.setPDFFileVersion(majorVersion, minorVersion);
	}
	
	/**
	 * This is package-private; code in other packages reaches it through SecureDocumentBridge. Any
	 * value is accepted, and only ErrorReporter.FULL_LICENSE counts as licensed.
	 */
	static void setLicenseState(int licensetype)  {
		licenseState = licensetype;
	}

	/**
	 * Command line launcher for this component.
	 */
	public static class SecureDocumentLauncher extends KeyRequestTool {
		public static void main(String[] args) {
			// The arguments are the product name with its release label and patch number, product
			// code 20, and the derived names "jPDFSecure.keyreq" and "jPDFSecure.jar". The code
			// must match activateLicense.
			new SecureDocumentLauncher().runCommand(args, productName + " v2020R2.08", //$NON-NLS-1$
					(byte) 20, productName + ".keyreq", productName + ".jar"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
