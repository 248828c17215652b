package com.solvalio.secure;

import com.solvalio.document.PdfDocument;
import com.solvalio.keygen.KeyRequestTool;
import com.solvalio.keygen.Logger;
import com.solvalio.pdf.AnnotationTarget;
import com.solvalio.pdf.DocumentCatalog;
import com.solvalio.pdf.LoadOptions;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PermissionsBase;
import com.solvalio.pdf.annotations.AnnotationHolder;
import com.solvalio.pdf.annotations.FieldAnnotation;
import com.solvalio.pdf.permissions.PasswordPermissions;
import com.solvalio.pdf.permissions.Permissions;

import java.applet.Applet;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Vector;

/**
 * The SecureDocument class is used to manage encrypted and decrypted PDF files.<br>
 * <br>
 * This class provides a set of APIs that allow developers to protect PDF documents with both user and owner passwords, view the current document permissions and set new permissions.<br>
 */
public class SecureDocument {
	private static final String DEMO_TITLE = "jPDFSecure v2016R1.01 - Demo Version";	
	
	/**
	 * Every method delegates to this document; only the constructors assign it.
	 */
	private PdfDocument document;
	
	/**
	 * Constructor for using a document located at the given path.
	 * 
	 * @param url String specifying the path to the document.
	 * @param bb LoadOptions object describing how to load the document.
	 * @throws com.solvalio.pdf.PDFException
	 */
	public SecureDocument(String url, LoadOptions bb) throws PDFException {
		// A load failure throws before the field is assigned.
		document = new PdfDocument(url, bb);
	}
	
	/**
	 * Constructor for using an InputStream with the given LoadOptions object.
	 * 
	 * @param is InputStream of the document.
	 * @param bb	LoadOptions describing how to load the document.
	 * @throws com.solvalio.pdf.PDFException
	 */
	public SecureDocument(InputStream is, LoadOptions bb) throws PDFException {
		// A load failure throws before the field is assigned.
		document = new PdfDocument(is, bb);
	}
	
	/**
	 * Constructor for using a URL with the given LoadOptions object.
	 * 
	 * @param url	URL of the PDF document.
	 * @param bb LoadOptions object describing how to load the document.
	 * @throws com.solvalio.pdf.PDFException
	 */
	public SecureDocument(URL url, LoadOptions bb) throws PDFException {
		// A load failure throws before the field is assigned.
		document = new PdfDocument(url, bb);
	}
	
	/**
	 * Protect the document and specify the passwords used to open it along with the permission policies.
	 * 
	 * @param userPassword	Password for access with user permissions.<br>
	 * <br>
	 * @param ownerPassword	Password for access with owner permissions.<br>
	 * <br>
	 * @param permissions	Permissions for the document.<br>
	 * <br>
	 * @param algorithm	Encryption algorithm.<br>
	 * <br>
	 * @param algorithmKeyLength Encryption algorithm key length.<br>
	 * <br>
	 * @throws com.solvalio.pdf.PDFException
	 */
	public void protectDocument(String userPassword, String ownerPassword, PasswordPermissions permissions, String algorithm, int algorithmKeyLength) throws PDFException {
		// Same call as protectWithPermissions; both names reach the same document method.
		document.protectWithPermissions(userPassword, ownerPassword, permissions, algorithm, algorithmKeyLength);
	}
	
	/**
	 * Protect the document and specify the passwords used to open it along with the permission policies.
	 * 
	 * @param userPassword	Password for access with user permissions.<br>
	 * <br>
	 * @param ownerPassword	Password for access with owner permissions.<br>
	 * <br>
	 * @param permissions	Permissions for the document.<br>
	 * <br>
	 * @param algorithm	Encryption algorithm.<br>
	 * <br>
	 * @param algorithmKeyLength Encryption algorithm key length.<br>
	 * <br>
	 * @throws com.solvalio.pdf.PDFException
	 */
	public void protectWithPermissions(String userPassword, String ownerPassword, PasswordPermissions permissions, String algorithm, int algorithmKeyLength) throws PDFException {
		// Same call as protectDocument.
		document.protectWithPermissions(userPassword, ownerPassword, permissions, algorithm, algorithmKeyLength);
	}
	
	/**
	 * Determines if document has security restrictions.
	 * 
	 * @return	true if document has security restrictions, false otherwise.<br>
	 */
	public boolean isRestricted() {
		return document.isRestricted();
	}
	
	/**
	 * Retrieves the document catalog.
	 * 
	 * @return	A {@link DocumentCatalog} that holds the document catalog.
	 */
	public DocumentCatalog getCatalog() {
		return document.getCatalog();
	}
	
	/**
	 * Retrieves the document form fields.
	 * 
	 * @return	A {@link PermissionsBase} object that holds the document form fields.
	 */
	public PermissionsBase getFormFields() {
		return document.getFormFields();
	}
	
	/**
	 * Retrieves the document permissions.
	 * 
	 * @return	A {@link Permissions} object that holds the document permissions.
	 */
	public final Permissions getPermissions() {
		return document.getPermissions();
	}
	
	/**
	 * Closes this document.
	 * 
	 * @throws com.solvalio.pdf.PDFException
	 */
	public void close() throws PDFException {
		document.close();
	}
	
	/**
	 * Determine if the document contains any kind of encryption.
	 * 
	 * @return	true if the document contains any kind of encryption, false otherwise.
	 */
	public boolean isEncrypted() {
		return document.isEncrypted();
	}
	
	/**
	 * Saves this document to the given file path.
	 * 
	 * @param filename	Path of the file to save.
	 * @throws java.io.IOException
	 * @throws com.solvalio.pdf.PDFException
	 */
	public void saveAs(String filename) throws IOException, PDFException {
		document.saveAs(filename);
	}
	
	/**
	 * Saves this document to a given output stream.
	 * 
	 * @param os	OutputStream to write data to.
	 * @throws java.io.IOException
	 * @throws com.solvalio.pdf.PDFException
	 */
	public void writeTo(OutputStream os) throws IOException, PDFException {
		document.writeTo(os);
	}
	
	/**
	 * Sets the jPDFSecure license key.<br>
	 * <br>
	 * @param licenseKey license key string.
	 */
	public static void setLicenseKey(String licenseKey) {
		// The same byte code is passed by setLicenseKeyForApplet and Launcher; all three must
		// agree.
		Logger.storeLicenseKey(licenseKey, (byte)20);
	}
	
	/**
	 * Sets the jPDFSecure license key for an applet.<br>
	 * <br>
	 * @param licenseKey license key string.
	 * @param applet Applet object the key is registered for.<br>
	 * <br>
	 */
	public static void setLicenseKeyForApplet(String licenseKey, Applet applet) {
		// Uses the same byte code as setLicenseKey, with the key tied to this applet.
		Logger.storeLicenseKeyForApplet(licenseKey, (byte)20, applet);
	}
	
	/**
	 * Returns string with the current version of jPDFSecure including if the demo version is being used.
	 */
	public static String getVersion() {
		// The non-demo text matches the title passed by Launcher; change both together.
		return Logger.isDemo() ? DEMO_TITLE : "jPDFSecure v2016R1.01";
	}
	
	/**
	 * Tells whether the document has pending security changes.
	 * 
	 * @return whether the document has pending security changes
	 */
	public boolean isDirty() {
		return document.isSecured();
	}

	/**
	 * Sets the password used for this document.
	 * 
	 * @param password
	 */
	public void setOwnerPassword(String password) throws PDFException {
		document.setPassword(password);
	}

	/**
	 * Sets the password used for this document.
	 * 
	 * @param password
	 *            String.
	 */
	public void setUserPassword(String password) throws PDFException {
		document.setPassword(password);
	}
	
	/**
	 * Attempts to authenticate against the document with the given password.
	 * 
	 * @param password	String: the password to use for authenticating the document.
	 * @return	True if authentication succeeded, false otherwise.
	 */
	public boolean authenticate(String password) throws PDFException {
		return document.authenticate(password);
	}
	
	public void addAnnotation(FieldAnnotation fa, AnnotationTarget target) throws PDFException {
		document.addAnnotation(fa, target);
	}
	
	public FieldAnnotation createSignature(int pageIndex, String fieldName, Rectangle2D signatureBounds) throws PDFException {
		// pageIndex goes to getPage as given, with no range check here.
		return document.getPage(pageIndex).createSignature(fieldName, signatureBounds);
	}

	public Vector<FieldAnnotation> getAnnotations() {
		AnnotationHolder annotationsHolder = document.getAnnotationsHolder();
		
		// Returns null, not an empty vector, when the document has no annotation holder; callers
		// must check.
		if (annotationsHolder == null) {
			return null;
		}
		
		return annotationsHolder.getAnnotations();
	}
	
	public int getPageCount() {
		return document.getPageCount();
	}
	
	/**
	 * Command-line entry point that hands the title, byte code, key request file name and jar name
	 * to runCommand. The title and code match getVersion and setLicenseKey.
	 */
	public static class Launcher extends KeyRequestTool {
		public static void main(String[] arguments) {
			Launcher launcher = new Launcher();
			launcher.runCommand(arguments, "jPDFSecure v2016R1.01", (byte) 20, "jPDFSecure.keyreq", "jPDFSecure.jar");
		}
	}
}
