package com.solvalio.pdf.permissions;

/**
 * The permissions of a document that carries usage rights (the UR or UR3 entry of Perms). Its
 * rights signature covers the document, so changing, assembling or annotating it would break the
 * rights; filling the form is allowed when the rights include form filling.
 */
public class UsageRightsPermissions implements IPDFPermissions {
	private boolean formRights;

	/**
	 * @param formRights whether the rights' transform parameters hold a Form entry.
	 */
	public UsageRightsPermissions(boolean formRights) {
		this.formRights = formRights;
	}

	@Override
	public boolean isAssembleDocumentAllowed() {
		return false;
	}

	@Override
	public boolean isChangeDocumentAllowed() {
		return false;
	}

	@Override
	public boolean isExtractTextGraphicsAllowed() {
		return true;
	}

	@Override
	public boolean isExtractTextGraphicsForAccessibilityAllowed() {
		return true;
	}

	@Override
	public boolean isFillFormFieldsAllowed() {
		return formRights;
	}

	@Override
	public boolean isModifyAnnotsAllowed() {
		return false;
	}

	@Override
	public boolean isPrintAllowed() {
		return true;
	}

	@Override
	public boolean isPrintHighResAllowed() {
		return true;
	}
}
