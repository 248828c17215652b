package com.solvalio.pdf.permissions;

/**
 * What one source of document permissions (password, DocMDP, purview) allows.
 */
public interface IPDFPermissions {
	public boolean isAssembleDocumentAllowed();

	public boolean isChangeDocumentAllowed();

	public boolean isExtractTextGraphicsAllowed();

	public boolean isExtractTextGraphicsForAccessibilityAllowed();

	public boolean isFillFormFieldsAllowed();

	public boolean isModifyAnnotsAllowed();

	public boolean isPrintAllowed();

	public boolean isPrintHighResAllowed();
}
