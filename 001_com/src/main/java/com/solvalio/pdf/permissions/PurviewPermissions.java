package com.solvalio.pdf.permissions;

public class PurviewPermissions implements IPDFPermissions {
	private String purview;
	
	/**
	 * 
	 * @param purview The Purview value of a signature.  Permissions are granted only
	 * 				  when it contains OWNER.  A null value is treated as empty.
	 */
	public PurviewPermissions(String purview){
		this.purview = purview;
		// Null is replaced by an empty string, so the contains calls never see null and an absent
		// purview denies every operation.
		if(purview == null){
			this.purview = "";
		}
	}
	
	@Override
	public boolean isAssembleDocumentAllowed() {
		// A case-sensitive substring test: any purview containing OWNER grants everything, and all
		// eight methods always give the same answer.
		return purview.contains("OWNER");
	}

	@Override
	public boolean isChangeDocumentAllowed() {
		return purview.contains("OWNER");
	}

	@Override
	public boolean isExtractTextGraphicsAllowed() {
		return purview.contains("OWNER");
	}

	@Override
	public boolean isExtractTextGraphicsForAccessibilityAllowed() {
		return purview.contains("OWNER");
	}

	@Override
	public boolean isFillFormFieldsAllowed() {
		return purview.contains("OWNER");
	}

	@Override
	public boolean isModifyAnnotsAllowed() {
		return purview.contains("OWNER");
	}

	@Override
	public boolean isPrintAllowed() {
		return purview.contains("OWNER");
	}

	@Override
	public boolean isPrintHighResAllowed() {
		return purview.contains("OWNER");
	}
}
