package com.solvalio.pdf.security;

import com.solvalio.pdf.permissions.PasswordPermissions;

/**
 * This class defines and stores all document permission values such as: add, remove annotations...
 *
 */
public class PdfPermissions extends PasswordPermissions {
	public PdfPermissions() {
		super();
	}

	public PdfPermissions(boolean bOwner) {
		super(bOwner);
	}
	
	/**
	 * Class constructor from the values read from the PDF document
	 * @param perm the permission values extracted from the PDF
	 */
	public PdfPermissions(int perm, boolean bOwner) {
		super(perm, bOwner);
	}

	/**
	 * Set the permissions allowed from the permission flags of the PDF document.  
	 * Permissions are the following:
	 * <li> - print permission (0x0004) sets {@link #setPrintAllowed}, {@link #setPrintHighResAllowed}
	 * <li> - change permission (0x0008) sets {@link #setChangeDocumentAllowed}, {@link #setAssembleDocumentAllowed}
	 * <li> - copy permission (0x0010) sets {@link #setExtractTextGraphicsAllowed}, {@link #setExtractTextGraphicsForAccessibilityAllowed}
	 * <li> - annotate permission (0x0020) sets {@link #setModifyAnnotsAllowed}, {@link #setFillFormFieldsAllowed}
	 * @param p PDF document permission flags
	 */
	@Override
	public void setPermFlag(int p) {
		//print
		setPrintAllowed(true);
		setPrintHighResAllowed(true);
		// Each pair is first set true and then cleared when its bit in p is 0; all other bits of p
		// are ignored. Example: p = 0x0014 allows printing and extraction but denies changing and
		// annotating; a negative P such as -4 has all four bits set.
		if ((p & 0x0004) == 0) {
			setPrintAllowed(false);
			setPrintHighResAllowed(false);
		}
        
        // change
        setChangeDocumentAllowed(true);
        setAssembleDocumentAllowed(true);
        if ((p & 0x0008) == 0) {
            setChangeDocumentAllowed(false);
            setAssembleDocumentAllowed(false);
        }
        
	    // extract content
	    setExtractTextGraphicsAllowed(true);
	    setExtractTextGraphicsForAccessibilityAllowed(true);
	    if ((p & 0x0010) == 0)  {
	    	setExtractTextGraphicsAllowed(false);
	    	setExtractTextGraphicsForAccessibilityAllowed(false);
	    }

	    // annotations
	    setModifyAnnotsAllowed(true);
	    setFillFormFieldsAllowed(true);
	    if ((p & 0x0020) == 0) {
	       setModifyAnnotsAllowed(false);
	       setFillFormFieldsAllowed(false);
	    }
	}
}
