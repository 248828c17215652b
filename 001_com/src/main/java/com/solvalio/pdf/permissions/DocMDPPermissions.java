package com.solvalio.pdf.permissions;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.Localizer;

/**
 * This encapsulates the Permissions that are included in the DocMDP
 * section of the document.
 */
public class DocMDPPermissions implements IPDFPermissions {
	/**
	 * The constructor either overwrites this value or throws, so the initial 2 is never observed.
	 */
	private int permissionLevel = 2;
	
	/**
	 * Creates an instance of DocMDPPermissions 
	 * @param permissionLevel the DocMDP permission level, from 1 to 3
	 */
	public DocMDPPermissions(int permissionLevel) throws PDFException{
		// Only levels 1 to 3 are accepted; 0, negatives and larger values throw.
		if(permissionLevel >= 1 && permissionLevel <= 3){
			this.permissionLevel = permissionLevel;
		}else{
			throw new PDFException(Localizer.AnnotationStrings.getString("InvalidPermissions"));
		}
	}
	
	@Override
	public boolean isAssembleDocumentAllowed() {
		// Assembling is denied at every level.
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
		// Level 1 forbids form filling; levels 2 and 3 allow it.
		if(permissionLevel == 1){
			return false;
		}
		return true;
	}

	@Override
	public boolean isModifyAnnotsAllowed() {
		// Only level 3 allows annotation changes.
		if(permissionLevel == 3){
			return true;
		}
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
