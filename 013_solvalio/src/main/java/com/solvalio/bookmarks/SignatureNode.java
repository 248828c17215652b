/*
 * Tree node for a signature annotation, labelled with the localized signed-by text formatted with
 * the signer's name.
 */
package com.solvalio.bookmarks;

import java.text.MessageFormat;

import javax.swing.Icon;

import com.solvalio.pdf.forms.Annotation;
import com.solvalio.pdf.misc.LocalizedStrings.Strings;
import com.solvalio.pdf.swing.IconTreeNode;

public class SignatureNode extends IconTreeNode {
	private Annotation signature;
	
	public SignatureNode(Annotation signature, Icon icon) {
		super(MessageFormat.format(Strings.get("SignedBy"), signature.getSignerName()), icon);
		
		this.signature = signature;
		
		// Without a signature value the label becomes the field name. A missing field name is
		// first set to a localized default on the annotation itself.
		if (signature.getSignatureValue() == null) {
			String name = signature.getFieldName();
			
			if (name == null) {
				name = signature.getLocalizer().getString ("Signature1");
				signature.setFieldName(name);
			}
			
			setUserObject(name);
		}
	}
	
	public Annotation getSignature () {
		return signature;
	}
}
