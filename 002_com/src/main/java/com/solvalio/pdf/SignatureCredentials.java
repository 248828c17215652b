package com.solvalio.pdf;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;

/**
 * This class stores the credentials used to digitally sign a PDF document.
 * These credentials include the signer's private key, their certificate,
 * and a chain of certificates used to complete the chain of trust from the
 * signer to the root authority.  In addition it stores the reason why the
 * signature was added to the document and the signer's contact info.
 */
public class SignatureCredentials {

	
	/**
	 * The private key, certificate and chain all come from the same key store alias.
	 */
	private PrivateKey privateKey;
	protected Certificate certificate;
	protected Certificate[] certificateChain;

	/**
	 * For subclasses that sign through a given JCE provider or have signatures stamped by a
	 * time-stamp authority. Null means the default provider lookup and no timestamp.
	 */
	protected Provider provider;
	protected TimestampServer timestampServer;
	
	private String contactInfo, reason, location;
	
	/**
	 * Starts as a fresh SigningOptions, so getOptions is non-null unless setOptions(null) is
	 * called.
	 */
	private SigningOptions options = new SigningOptions();

	/**
	 * For subclasses that fill certificate and certificateChain themselves. privateKey stays null.
	 */
	protected SignatureCredentials(){
	}
	
	/**
	 * Construct SignatureCredentials from a PKCS#12 file.  
	 * @param pfxFile
	 * @param pfxPassword
	 * @param signatureAlias
	 * @param certPasword
	 * @throws GeneralSecurityException
	 * @throws IOException
	 * @throws PDFException 
	 */
	public SignatureCredentials(String pfxFile, String pfxPassword, String signatureAlias, String certPasword) throws GeneralSecurityException, IOException, PDFException{
		FileInputStream fis = new FileInputStream(pfxFile);
		//Init the keyStore with the PCKS12 file.
		KeyStore keyStore = KeyStore.getInstance("PKCS12"); //$NON-NLS-1$
		// A wrong store password fails here with an IOException, before any alias check.
		try {
			keyStore.load(fis, pfxPassword.toCharArray());
		} finally {
			fis.close();
		}

		//Get the private key. Throw an exception if anything is wrong
		if (keyStore.containsAlias(signatureAlias) == false)
			throw new PDFException("Invalid signature alias."); //$NON-NLS-1$
		
		// Checked after containsAlias, so a missing alias and a certificate-only alias give
		// different messages.
		if (!keyStore.isKeyEntry(signatureAlias))
			throw new PDFException("Signature alias is not a key entry."); //$NON-NLS-1$
		
		// The key password may differ from the store password. A wrong one throws
		// UnrecoverableKeyException, which is a GeneralSecurityException.
		privateKey = (PrivateKey)keyStore.getKey(signatureAlias, certPasword.toCharArray());
		
		//Assign certificate, certificate chain.
		certificate = keyStore.getCertificate(signatureAlias);
		// Stored as returned by the key store and not validated here.
		certificateChain = keyStore.getCertificateChain(signatureAlias);
	}
	
	/**
	 * Construct SignatureCredentials using a private key entry from a key store,
	 * such as a hardware based key store (Smart Cards and Crypto Tokens).
	 * 
	 * @param keyStore
	 *            Keystore having private key entry by signatureAlias
	 * @param signatureAlias
	 *            Alias name of certificate
	 * @param certPasword
	 *            password of certificate
	 * @throws GeneralSecurityException
	 * @throws PDFException 
	 */
	public SignatureCredentials(KeyStore keyStore, String signatureAlias, String certPasword) throws GeneralSecurityException, PDFException {
		// Get the private key. Throw an exception if anything is wrong
		if (keyStore.containsAlias(signatureAlias) == false)
			throw new PDFException("Invalid signature alias."); //$NON-NLS-1$
		
		if (!keyStore.isKeyEntry(signatureAlias))
			throw new PDFException("Signature alias is not a key entry."); //$NON-NLS-1$
		
		// Same checks, in the same order, as the file constructor. The key store must already be
		// loaded.
		privateKey = (PrivateKey) keyStore.getKey(signatureAlias, certPasword.toCharArray());

		// Assign certificate, certificate chain.
		certificate = keyStore.getCertificate(signatureAlias);
		certificateChain = keyStore.getCertificateChain(signatureAlias);
	}
	
	/**
	 * Sets location in signature info
	 * @param location
	 */
	public void setLocation(String location) {
		this.location = location;
	}
	
	/**
	 * Gets location from signature info
	 */
	public String getLocation() {
		return location;
	}
	
	/**
	 * Sets reason in signature info
	 * @param reason
	 */
	public void setReason(String reason) {
		this.reason = reason;
	}
	
	/**
	 * Retrieves reason from signature info
	 */
	public String getReason() {
		return reason;
	}
	
	/**
	 * Sets contact info in signature info
	 * @param contactInfo
	 */
	public void setContactInfo(String contactInfo) {
		this.contactInfo = contactInfo;
	}
	
	/**
	 * Retrieves contact info from signature info
	 */
	public String getContactInfo() {
		return contactInfo;
	}

	/**
	 * @return Returns the private key.
	 */
	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	/**
	 * @return Returns the certificate.
	 */
	public Certificate getCertificate() {
		return certificate;
	}

	/**
	 * @return Returns the certificateChain.
	 */
	public Certificate[] getCertificateChain() {
		return certificateChain;
	}

	/**
	 * @return the JCE provider the signature is computed with, or null for the default lookup.
	 */
	public Provider getProvider() {
		return provider;
	}

	/**
	 * @return the time-stamp authority that stamps the signature, or null for none.
	 */
	public TimestampServer getTimestampServer() {
		return timestampServer;
	}
	
	/**
	 * Sets the options object containing signing options
	 * @param options
	 */
	public void setOptions(SigningOptions options) {
		this.options = options;
	}
	
	/**
	 * Gets the options object containing signing options
	 */
	public SigningOptions getOptions() {
		return options;
	}
} //SignatureCredentials
