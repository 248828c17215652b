/*
 * Carries the security choices for a PDF save: a permissions password, an open password, a
 * PasswordPermissions object and an integer encryption type. The fields start as null and 0, but
 * the only constructor overwrites all four. The setters replace any of them afterwards, and every
 * value is stored exactly as given, with no checks.
 */
package com.solvalio.word;

import com.solvalio.pdf.permissions.PasswordPermissions;

public class PDFSecuritySettings {
	private String permissionsPassword = null;
	private String openPassword = null;
	private PasswordPermissions permissions = null;
	private int encryptType = 0;

	public PDFSecuritySettings(String permissionsPassword, String openPassword, PasswordPermissions permissions, int encryptType) {
		this.permissionsPassword = permissionsPassword;
		this.openPassword = openPassword;
		this.permissions = permissions;
		this.encryptType = encryptType;
	}

	public void setPermissionsPassword(String permissionsPassword) {
		this.permissionsPassword = permissionsPassword;
	}

	public String getPermissionsPassword() {
		return permissionsPassword;
	}

	public void setOpenPassword(String openPassword) {
		this.openPassword = openPassword;
	}

	public String getOpenPassword() {
		return openPassword;
	}

	public void setPermissions(PasswordPermissions permissions) {
		this.permissions = permissions;
	}

	public PasswordPermissions getPermissions() {
		return permissions;
	}

	public void setEncryptType(int encryptType) {
		this.encryptType = encryptType;
	}

	public int getEncryptType() {
		return encryptType;
	}
}
