package com.solvalio.pdf.permissions;

/**
 * The permissions left by the signatures of a document. Both flags use the bits of the P entry of
 * the encryption dictionary (print 4, change 8, extract 16, annotations 32, form filling 256,
 * accessibility 512, assembly 1024, high resolution printing 2048): an operation is allowed when
 * its bit is set in the permission flags and clear in the security flags.
 */
public class SignaturePermissions implements IPDFPermissions {
	private int permissionFlags;
	private int securityFlags;

	public SignaturePermissions(int permissionFlags, int securityFlags) {
		this.permissionFlags = permissionFlags;
		this.securityFlags = securityFlags;
	}

	private boolean allows(int bit) {
		return (permissionFlags & bit) != 0 && (securityFlags & bit) == 0;
	}

	@Override
	public boolean isAssembleDocumentAllowed() {
		return allows(PasswordPermissions.ASSEMBLE_DOCUMENT_BIT);
	}

	@Override
	public boolean isChangeDocumentAllowed() {
		return allows(PasswordPermissions.CHANGE_DOCUMENT_BIT);
	}

	@Override
	public boolean isExtractTextGraphicsAllowed() {
		return allows(PasswordPermissions.EXTRACT_TEXT_BIT);
	}

	@Override
	public boolean isExtractTextGraphicsForAccessibilityAllowed() {
		return allows(PasswordPermissions.EXTRACT_ACCESSIBILITY_BIT);
	}

	@Override
	public boolean isFillFormFieldsAllowed() {
		return allows(PasswordPermissions.FILL_FORM_FIELDS_BIT);
	}

	@Override
	public boolean isModifyAnnotsAllowed() {
		return allows(PasswordPermissions.MODIFY_ANNOTS_BIT);
	}

	@Override
	public boolean isPrintAllowed() {
		return allows(PasswordPermissions.PRINT_BIT);
	}

	@Override
	public boolean isPrintHighResAllowed() {
		return allows(PasswordPermissions.PRINT_HIGH_RES_BIT);
	}
}
