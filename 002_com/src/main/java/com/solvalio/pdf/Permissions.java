package com.solvalio.pdf;

import com.solvalio.pdf.permissions.AllPDFPermissions;
import com.solvalio.pdf.permissions.PasswordPermissions;

/**
 * The permissions a document's security handler grants, from the P entry of its encryption
 * dictionary and whether the owner password was given. A document without a handler has full
 * permissions.
 */
public class Permissions extends AllPDFPermissions {

	/**
	 * Every operation is permitted; the owner password counts as not given.
	 */
	public Permissions() {
		this(new PasswordPermissions());
	}

	/**
	 * @param p the P entry of the encryption dictionary.
	 * @param ownerPasswordEntered whether the document was opened with the owner password.
	 */
	public Permissions(int p, boolean ownerPasswordEntered) {
		this(new PasswordPermissions(p, ownerPasswordEntered));
	}

	private Permissions(PasswordPermissions granted) {
		super(granted, null, null, null, null);
	}

	/**
	 * @return true when the document was opened with the owner password, which allows everything.
	 */
	public boolean hasFullAccess() {
		return getPasswordPermissions().ownerPasswordEntered();
	}

	public boolean canAssembleDocument() {
		return getPasswordPermissions().isAssembleDocumentAllowed();
	}

	public boolean canModifyDocument() {
		return getPasswordPermissions().isChangeDocumentAllowed();
	}

	public boolean canModifyAnnotations() {
		return getPasswordPermissions().isModifyAnnotsAllowed();
	}

	public boolean isCopyAllowed() {
		return getPasswordPermissions().isExtractTextGraphicsAllowed();
	}

	public boolean isAccessibilityAllowed() {
		return getPasswordPermissions().isExtractTextGraphicsForAccessibilityAllowed();
	}
}
