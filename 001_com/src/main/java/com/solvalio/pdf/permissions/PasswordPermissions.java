/*
 * Holds one flag per password-controlled operation, converts the set to and from an integer bit
 * field, and answers the IPDFPermissions queries. The getPermFlag and setPermFlag methods share
 * the same bit masks, so the encoding is defined in one place. Some queries combine flags: change
 * document also grants assemble, annotation editing and form filling, annotation editing also
 * grants form filling, and text extraction also grants accessibility extraction. AllPDFPermissions
 * reads ownerPasswordEntered to lift the password restrictions when its caller passes
 * ignoreUserPassword.
 */
package com.solvalio.pdf.permissions;

public class PasswordPermissions implements IPDFPermissions {

	/**
	 * Only the (int, boolean) constructor can set this to true; AllPDFPermissions treats true as
	 * granting the password part of every restriction when ignoreUserPassword is set.
	 */
	private boolean ownerPasswordFlag = false;

	/**
	 * Every flag starts as true, so the no-argument constructor yields an instance that allows
	 * everything.
	 */
	protected boolean printAllowed = true;
	protected boolean printHighResAllowed = true;
	protected boolean changeDocumentAllowed = true;
	protected boolean assembleDocumentAllowed = true;
	protected boolean extractTextGraphicsAllowed = true;
	protected boolean extractTextGraphicsForAccessibilityAllowed = true;
	protected boolean modifyAnnotsAllowed = true;
	protected boolean fillFormFieldsAllowed = true;
	protected boolean signingAllowed = true;

	
	/**
	 * These masks are used both for encoding and for decoding, so changing a value changes both
	 * directions at once.
	 */
	protected static final int PRINT_BIT = 4; // bit 3
	protected static final int CHANGE_DOCUMENT_BIT = 8; // bit 4
	protected static final int EXTRACT_TEXT_BIT = 16; // bit 5
	protected static final int MODIFY_ANNOTS_BIT = 32; // bit 6
	protected static final int FILL_FORM_FIELDS_BIT = 256; // bit 9
	protected static final int EXTRACT_ACCESSIBILITY_BIT = 512; // bit 10
	protected static final int ASSEMBLE_DOCUMENT_BIT = 1024; // bit 11 
	protected static final int PRINT_HIGH_RES_BIT = 2048;// bit 12
	
	
	public PasswordPermissions() {
		this(true);
	}

	
	/**
	 * Sets all nine flags, signingAllowed included, to the same value and always clears the owner
	 * flag.
	 */
	public PasswordPermissions(boolean permission) {
		ownerPasswordFlag = false;
		
		printAllowed = permission;
		printHighResAllowed = permission;
		changeDocumentAllowed = permission;
		assembleDocumentAllowed = permission;
		extractTextGraphicsAllowed = permission;
		extractTextGraphicsForAccessibilityAllowed = permission;
		modifyAnnotsAllowed = permission;
		fillFormFieldsAllowed = permission;
		signingAllowed = permission;
	}

	
	/**
	 * signingAllowed has no bit, so it keeps its initial true value here.
	 */
	public PasswordPermissions(int perm, boolean ownerFlag) {
		setPermFlag(perm);
		ownerPasswordFlag = ownerFlag;
	}


	

	/**
	 * Starts from 0 and ORs in one mask per true flag, so bits outside the eight masks are always
	 * zero. For example, with only print and extract text allowed, the result is 4 | 16 = 20.
	 */
	public int getPermFlag() {
		int perm = 0;

		if(printHighResAllowed){
			perm |= PRINT_HIGH_RES_BIT;
		}

		if(assembleDocumentAllowed){
			perm |= ASSEMBLE_DOCUMENT_BIT;
		}

		if(extractTextGraphicsForAccessibilityAllowed){
			perm |= EXTRACT_ACCESSIBILITY_BIT;
		}

		if(fillFormFieldsAllowed){
			perm |= FILL_FORM_FIELDS_BIT;
		}

		if(modifyAnnotsAllowed){
			perm |= MODIFY_ANNOTS_BIT;
		}

		if(extractTextGraphicsAllowed){
			perm |= EXTRACT_TEXT_BIT;
		}

		if(changeDocumentAllowed){
			perm |= CHANGE_DOCUMENT_BIT;
		}

		if(printAllowed){
			perm |= PRINT_BIT;
		}

		return perm;
	}


	/**
	 * Reads the raw fields rather than the combined accessors and leaves out signingAllowed. So if
	 * change is true and assemble is false, this returns false even though
	 * isAssembleDocumentAllowed returns true.
	 */
	public boolean hasAllPermissions() {
		return (assembleDocumentAllowed && 
				changeDocumentAllowed && 
				extractTextGraphicsAllowed && 
				extractTextGraphicsForAccessibilityAllowed && 
				fillFormFieldsAllowed && 
				modifyAnnotsAllowed && 
				printAllowed && 
				printHighResAllowed );
	}


	/**
	 * A change-document grant is enough here even when the assemble flag itself is false.
	 */
	@Override
	public boolean isAssembleDocumentAllowed() {
		return (changeDocumentAllowed || assembleDocumentAllowed);
	}


	@Override
	public boolean isChangeDocumentAllowed(){
		return changeDocumentAllowed;
	}


	@Override
	public boolean isExtractTextGraphicsAllowed() {
		return extractTextGraphicsAllowed;
	}


	@Override
	public boolean isExtractTextGraphicsForAccessibilityAllowed() {
		return (extractTextGraphicsAllowed || extractTextGraphicsForAccessibilityAllowed);
	}


	/**
	 * Any of the three flags is enough, so clearing only fillFormFieldsAllowed still leaves form
	 * filling allowed when change or annotation editing is on.
	 */
	@Override
	public boolean isFillFormFieldsAllowed() {
		return (changeDocumentAllowed || modifyAnnotsAllowed || fillFormFieldsAllowed);
	}


	@Override
	public boolean isModifyAnnotsAllowed() {
		return (changeDocumentAllowed || modifyAnnotsAllowed);
	}


	@Override
	public boolean isPrintAllowed() {
		return printAllowed;
	}


	@Override
	public boolean isPrintHighResAllowed() {
		return printHighResAllowed;
	}



	public boolean ownerPasswordEntered() {
		return ownerPasswordFlag;
	}


	public void setAssembleDocumentAllowed(boolean assembleDocAllowed) {
		assembleDocumentAllowed = assembleDocAllowed;
	}


	public void setChangeDocumentAllowed(boolean changeDocAllowed) {
		changeDocumentAllowed = changeDocAllowed;
	}


	public void setExtractTextGraphicsAllowed(boolean extractTextGraphicsAllowed) {
		this.extractTextGraphicsAllowed = extractTextGraphicsAllowed;
	}


	public void setExtractTextGraphicsForAccessibilityAllowed(boolean extractTextGraphicsForAccessibilityAllowed) {
		this.extractTextGraphicsForAccessibilityAllowed = extractTextGraphicsForAccessibilityAllowed;
	}


	public void setFillFormFieldsAllowed(boolean fillFormFieldsAllowed) {
		this.fillFormFieldsAllowed = fillFormFieldsAllowed;
	}


	public void setModifyAnnotsAllowed(boolean modifyAnnotsAllowed) {
		this.modifyAnnotsAllowed = modifyAnnotsAllowed;
	}


	/**
	 * Each flag is set to true and then cleared if its mask bit is zero, and bits outside the
	 * masks are ignored. For example, perm = 20 leaves only print and extract text true.
	 */
	public void setPermFlag(int perm) {
		
			setPrintAllowed(true);
			if((perm & PRINT_BIT) == 0){
				setPrintAllowed(false);
			}
			
			setChangeDocumentAllowed(true); 
			if((perm & CHANGE_DOCUMENT_BIT) == 0){
				setChangeDocumentAllowed(false);
			}
			
			
			setExtractTextGraphicsAllowed(true);
			if((perm & EXTRACT_TEXT_BIT) == 0){
				setExtractTextGraphicsAllowed(false);
			}
			
			
			setModifyAnnotsAllowed(true);
			if((perm & MODIFY_ANNOTS_BIT) == 0){
				setModifyAnnotsAllowed(false);
			}
			
			
			setFillFormFieldsAllowed(true);
			if((perm & FILL_FORM_FIELDS_BIT) == 0){
				setFillFormFieldsAllowed(false);
			}
			
			
			setExtractTextGraphicsForAccessibilityAllowed(true);
			if((perm & EXTRACT_ACCESSIBILITY_BIT) == 0){
				setExtractTextGraphicsForAccessibilityAllowed(false);
			}
			
			
			setAssembleDocumentAllowed(true);
			if((perm & ASSEMBLE_DOCUMENT_BIT) == 0){
				setAssembleDocumentAllowed(false);
			}
			
			
			setPrintHighResAllowed(true);
			if((perm & PRINT_HIGH_RES_BIT) == 0){
				setPrintHighResAllowed(false);
			}
	}


	public void setPrintAllowed(boolean printAllowed) {
		this.printAllowed = printAllowed;
	}


	public void setPrintHighResAllowed(boolean printHighRes) {
		this.printHighResAllowed = printHighRes;
	}
	
	public static final int ENCRYPTION_RC4_128 = 0;
	public static final int ENCRYPTION_AES_128 = 1;
	public static final int ENCRYPTION_RC4_40 = 2;
    public static final int ENCRYPTION_AES_256 = 3;
    public static final int ENCRYPTION_AES_256_PDFMAC = 5;
}
