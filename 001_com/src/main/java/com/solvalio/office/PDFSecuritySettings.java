package com.solvalio.office;

import com.solvalio.pdf.permissions.PasswordPermissions;

/**
 * How a converted document is encrypted when it is saved: the permissions password, the open
 * password (null for none), the permissions and the encryption type code.
 */
public class PDFSecuritySettings {

	private final String permissionsPassword;
	private final String openPassword;
	private final PasswordPermissions permissions;
	private final int encryptType;

	public PDFSecuritySettings(String permissionsPassword, String openPassword, PasswordPermissions permissions, int encryptType) {
		this.permissionsPassword = permissionsPassword;
		this.openPassword = openPassword;
		this.permissions = permissions;
		this.encryptType = encryptType;
	}

	public String getPermissionsPassword() {
		return permissionsPassword;
	}

	public String getOpenPassword() {
		return openPassword;
	}

	public PasswordPermissions getPermissions() {
		return permissions;
	}

	public int getEncryptType() {
		return encryptType;
	}
}
