package com.solvalio.word;

import com.solvalio.pdf.Permissions;

/**
 * PDFSecuritySettings will take a user passwords, owner password, and permissions and allow the converted
 * word file to be encrypted when saved to a new file.  <p>
 */
public class PDFSecuritySettings {
	/**
	 * Permissions password. Null to include none.
	 */
	private String permissionsPassword = null;
	/**
	 * Open password. Null to include none.
	 */
	private String openPassword = null;

	/**
	 * Permission settings for the PDF. 
	 */
	private Permissions permissions = null;
	
	/**
	 * The encryption level to be used.
	 */
	private int encryptType = 0;


	/**
	 * Creates a new set of security settings for encrypting the converted word file.
	 * @param permissionsPassword Permissions password. Null to include none.
	 * @param openPassword Open password.  Null to include none.
	 * @param permissions Permission settings for the PDF. 
	 * @param encryptType The encryption level to be used.
	 */
	public PDFSecuritySettings(String permissionsPassword, String openPassword, Permissions permissions, int encryptType) {
		// Values are stored as given, with no checks. A null password means that password is left
		// out, and any int is accepted as the encryption level.
		this.permissionsPassword = permissionsPassword;
		this.openPassword = openPassword;
		this.permissions = permissions;
		this.encryptType = encryptType;
	}
	
	/**
	 * Set the permissions password.
	 * @param permissionsPassword password for the document to apply permissions
	 */
	public void setPermissionsPassword(String permissionsPassword) {
		this.permissionsPassword = permissionsPassword;
	}

	/**
	 * Fetch the permissions password.
	 * @return permissions password for the document to apply permissions.
	 */
	public String getPermissionsPassword() {
		return permissionsPassword;
	}

	/**
	 * Set the open password. The open password can be used to open the document.
	 * @param openPassword password for the document to open it.
	 */
	public void setOpenPassword(String openPassword) {
		// Null removes the open password.
		this.openPassword = openPassword;
	}

	/**
	 * Get the open password which can be used to open the document.
	 * @return the open password which can be used to open the document.
	 */
	public String getOpenPassword() {
		return openPassword;
	}

	/**
	 * Set the permissions to apply to the encrypted words file.
	 * @param permissions permission flags to apply to the document.
	 */
	public void setPermissions(Permissions permissions) {
		// Kept by reference, so later changes to this Permissions object are seen by any save that
		// reads these settings afterwards.
		this.permissions = permissions;
	}

	/**
	 * Get the Permissions that will be applied to the new PDF file.
	 * @return the permissions to be applied to the new PDF.
	 */
	public Permissions getPermissions() {
		return permissions;
	}

	/**
	 * Set the type of encryption to use when encrypting the Word file.
	 * @param encryptType The encryption level to be used.
	 */
	public void setEncryptType(int encryptType) {
		// No range check is made here; which levels are valid is decided by the code that performs
		// the encryption.
		this.encryptType = encryptType;
	}

	/**
	 * Get the type of encryption to apply to the new PDF file.
	 * @return the type of encryption that will be applied to the new PDF file.
	 */
	public int getEncryptType() {
		return encryptType;
	}

}
