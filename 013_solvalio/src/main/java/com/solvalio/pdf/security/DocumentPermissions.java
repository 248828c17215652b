/*
 * Turns a permission bit field into pairs of allow flags held by PermissionsBase, with each pair
 * driven by one mask bit. The constructors only forward their arguments to the base class, and
 * setPermFlag sets the flags.
 */
package com.solvalio.pdf.security;

import com.solvalio.pdf.PermissionsBase;

/**
 * <p/>
 * Default implementation for document permissions.
 * <p/>
 */
public class DocumentPermissions extends PermissionsBase {

	/**
	 * Default Constructor.
	 */
	public DocumentPermissions() {
	}

	public DocumentPermissions(boolean allowPrinting) {
		super(allowPrinting);
	}

	public DocumentPermissions(int permissionsBits, boolean allowPrinting) {
		super(permissionsBits, allowPrinting);
	}

	/**
	 * Each pair is first set to allowed and then cleared when its mask bit is zero, and other bits
	 * are ignored. For example, permFlag 0x14 keeps printing and extraction allowed, because bits
	 * 4 and 0x10 are set, but turns off changing, assembling, annotations and form filling,
	 * because bits 8 and 0x20 are clear.
	 */
	@Override
	public void setPermFlag(int permFlag) {
		// set default permission settings.
		setPrintAllowed(true);
		setPrintHighResAllowed(true);
		if ((permFlag & 4) == 0) {
			setPrintAllowed(false);
			setPrintHighResAllowed(false);
		}

		setChangeDocumentAllowed(true);
		setAssembleDocumentAllowed(true);
		if ((permFlag & 8) == 0) {
			setChangeDocumentAllowed(false);
			setAssembleDocumentAllowed(false);
		}

		setExtractTextGraphicsAllowed(true);
		setExtractTextGraphicsForAccessibilityAllowed(true);
		if ((permFlag & 0x10) == 0) {
			setExtractTextGraphicsAllowed(false);
			setExtractTextGraphicsForAccessibilityAllowed(false);
		}

		setModifyAnnotsAllowed(true);
		setFillFormFieldsAllowed(true);
		if ((permFlag & 0x20) == 0) {
			setModifyAnnotsAllowed(false);
			setFillFormFieldsAllowed(false);
		}
	}
}
