package com.solvalio.pdf.permissions;

/**
 * This class is a holder of all permissions for this document.
 */
public class AllPDFPermissions {

	/**
	 * The permissions granted when the user authenticates
	 */
	private PasswordPermissions passwordPermissions;
	
	/**
	 * The permissions for this document granted through the DocMDP
	 */
	private DocMDPPermissions docMDPPermissions;
	
	/**
	 * The permissions for this document granted through the UR (Usage Rights)
	 * section of the document.  It may be null.
	 */
	private UsageRightsPermissions usageRightsPermissions;
	
	/**
	 * The permissions for this document granted through a signature.  It may be null.
	 */
	private SignaturePermissions signaturePermissions;
	
	/**
	 * The permissions for this document granted through Purview (see DocMDP) for
	 * Permissions Signatures.  It may be null.
	 */
	private PurviewPermissions purviewPermissions;
	
	/**
	 * Whether to enforce signature permissions internally. Default is to enforce
	 * signature permissions.
	 */
	private static boolean enforceSignaturePermissions = true;
	
	/**
	 * Whether to enforce DocMDP permissions internally. Default is to enforce
	 * DocMDP permissions.
	 */
	private static boolean enforceDocMDPPermissions = true;


	/**
	 * Creates a new instance of AllPDFPermissions
	 * @param passwordPermissions The permissions granted when the user authenticates
	 * @param docMDPPermissions The permissions for this document granted through the DocMDP
	 * @param usageRightsPermissions The permissions for this document granted through the UR (Usage Rights)
	 * @param signaturePermissions The permissions for this document granted through a signature.  It may be null.
	 * @param purviewPermissions The permissions for this document granted through Purview (see DocMDP) for
	 * 							 Permissions Signatures.  It may be null.
	 */
	public AllPDFPermissions(PasswordPermissions passwordPermissions, 
							 DocMDPPermissions docMDPPermissions, 
							 UsageRightsPermissions usageRightsPermissions, 
							 SignaturePermissions signaturePermissions, 
							 PurviewPermissions purviewPermissions){
		// No argument is checked for null. The permits helpers treat a null source as imposing no
		// restriction, so a null password, DocMDP, usage-rights, signature or purview object never
		// restricts anything.
		this.passwordPermissions = passwordPermissions;
		this.docMDPPermissions = docMDPPermissions;
		this.usageRightsPermissions = usageRightsPermissions;
		this.signaturePermissions = signaturePermissions;
		this.purviewPermissions = purviewPermissions;
	}
	
	/**
	 * Returns whether the permission represented by this field are allowed.
	 * @param ignoreUserPassword set to true to use the owner's password.
	 */
	public boolean isAssembleDocumentAllowed(boolean ignoreUserPassword){
		// Each is*Allowed method is the negation of the matching get*Restrictions result, so all
		// combining rules live in those getters.
		return !getAssembleDocumentRestrictions(ignoreUserPassword).isRestricted();
	}
	
	/**
	 * Returns whether the permission represented by this field are allowed.
	 * @param ignoreUserPassword set to true to use the owner's password.
	 */
	public boolean isChangeDocumentAllowed(boolean ignoreUserPassword){
		return !getChangeDocumentRestrictions(ignoreUserPassword).isRestricted();
	}

	/**
	 * Checks if the permissions indicate that modify fields is allowed.
	 * This checks both MODIFY_ANNOTS and CHANGE_DOCUMENT to determine
	 * if the document permits modifying the form/annotation field values.
	 */
	public boolean isCreateModifyFieldsAllowed(boolean ignoreUserPassword) {
		// Both checks must pass; change-document rights alone or annotation rights alone are not
		// enough. Each side builds its own Restrictions, so every source is consulted twice.
		if (isChangeDocumentAllowed(ignoreUserPassword) && isModifyAnnotsAllowed(ignoreUserPassword)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns whether the permission represented by this field are allowed.
	 * @param ignoreUserPassword set to true to use the owner's password.
	 */
	public boolean isExtractTextGraphicsAllowed(boolean ignoreUserPassword){
		return !getExtractTextGraphicsRestrictions(ignoreUserPassword).isRestricted();
	}
	
	/**
	 * Returns whether the permission represented by this field are allowed.
	 * @param ignoreUserPassword set to true to use the owner's password.
	 */
	public boolean isExtractTextGraphicsForAccessibilityAllowed(boolean ignoreUserPassword){
		return !getExtractTextGraphicsForAccessibilityRestrictions(ignoreUserPassword).isRestricted();
	}
	
	/**
	 * Returns whether the permission represented by this field are allowed.
	 * @param ignoreUserPassword set to true to use the owner's password.
	 */
	public boolean isFillFormFieldsAllowed(boolean ignoreUserPassword){
		return !getFillFormFieldsRestrictions(ignoreUserPassword).isRestricted();
	}
	
	/**
	 * Returns whether the permission represented by this field are allowed.
	 * @param ignoreUserPassword set to true to use the owner's password.
	 */
	public boolean isModifyAnnotsAllowed(boolean ignoreUserPassword){
		return !getModifyAnnotsRestrictions(ignoreUserPassword).isRestricted();
	}
	
	/**
	 * Returns whether the permission represented by this field are allowed.
	 * @param ignoreUserPassword set to true to use the owner's password.
	 */
	public boolean isPrintAllowed(boolean ignoreUserPassword){
		return !getPrintRestrictions(ignoreUserPassword).isRestricted();
	}
	
	/**
	 * Returns whether the permission represented by this field are allowed.
	 * @param ignoreUserPassword set to true to use the owner's password.
	 */
	public boolean isPrintHighResAllowed(boolean ignoreUserPassword){
		return !getPrintHighResRestrictions(ignoreUserPassword).isRestricted();
	}
	
	
	/**
	 * Get the list of Restrictions imposed on the operation of assembling a document.
	 * If this document was opened with the user password (and ignoreUserPassword is set) this method
	 * will return all the entries that do not consider the user password as relevant.
	 * To determine whether or not you should ignore the user password you will need to check if your are
	 * using the user password or the owner's password somehow.
	 * @param ignoreUserPassword set to true to use the owner's password.
	 */
	public Restrictions getAssembleDocumentRestrictions(boolean ignoreUserPassword){

		// The owner override only applies when ignoreUserPassword is true and the password source
		// denies the operation. Otherwise the || short-circuits, so passwordPermissions is never
		// dereferenced when it is null, because a null source already counts as granted.
		boolean passwordPermsGranted = permitsAssembleDocument(passwordPermissions) || (ignoreUserPassword && passwordPermissions.ownerPasswordEntered());
		// The first entry merges the password and purview results. Purview is checked even after
		// the owner password was entered, so a purview without OWNER still restricts. The DocMDP
		// and signature entries are forced to false while their static enforce flags are off.
		// Usage rights have no such switch and always count.
		return new Restrictions(!passwordPermsGranted || !permitsAssembleDocument(purviewPermissions), //Signature Perms are applied in addition to password permissions.
								enforceDocMDPPermissions && !permitsAssembleDocument(docMDPPermissions),
								!permitsAssembleDocument(usageRightsPermissions),
								enforceSignaturePermissions && !permitsAssembleDocument(signaturePermissions));
	}
	
	
	/**
	 * Get the list of Restrictions imposed on the operation of changing a document.
	 * If this document was opened with the user password (and ignoreUserPassword is set) this method
	 * will return all the entries that do not consider the user password as relevant.
	 * To determine whether or not you should ignore the user password you will need to check if your are
	 * using the user password or the owner's password somehow.
	 * @param ignoreUserPassword set to true to use the owner's password.
	 */
	public Restrictions getChangeDocumentRestrictions(boolean ignoreUserPassword){
		// Same combining rules as for assembling; only the permits helper differs.
		// PasswordPermissions also grants assembling whenever change-document is allowed, so this
		// can be restricted while assembling is not.
		boolean passwordPermsGranted = permitsChangeDocument(passwordPermissions) || (ignoreUserPassword && passwordPermissions.ownerPasswordEntered());
		return new Restrictions(!passwordPermsGranted || !permitsChangeDocument(purviewPermissions), //Signature Perms are applied in addition to password permissions.
								enforceDocMDPPermissions && !permitsChangeDocument(docMDPPermissions),
								!permitsChangeDocument(usageRightsPermissions),
								enforceSignaturePermissions && !permitsChangeDocument(signaturePermissions));
	}
	
	
	/**
	 * Get the list of Restrictions imposed on the operation of extracting Text and Graphics from a document.
	 * If this document was opened with the user password (and ignoreUserPassword is set) this method
	 * will return all the entries that do not consider the user password as relevant.
	 * To determine whether or not you should ignore the user password you will need to check if your are
	 * using the user password or the owner's password somehow.
	 * @param ignoreUserPassword set to true to use the owner's password.
	 */
	public Restrictions getExtractTextGraphicsRestrictions(boolean ignoreUserPassword){
		// Same combining rules as for assembling, applied to text and graphics extraction.
		boolean passwordPermsGranted = permitsExtractTextGraphics(passwordPermissions) || (ignoreUserPassword && passwordPermissions.ownerPasswordEntered());
		return new Restrictions(!passwordPermsGranted || !permitsExtractTextGraphics(purviewPermissions), //Signature Perms are applied in addition to password permissions
								enforceDocMDPPermissions && !permitsExtractTextGraphics(docMDPPermissions),
								!permitsExtractTextGraphics(usageRightsPermissions),
								enforceSignaturePermissions && !permitsExtractTextGraphics(signaturePermissions));
	}
	
	
	/**
	 * Get the list of Restrictions imposed on the operation of extracting Text and Graphics from a document
	 * for Accessibility purposes.
	 * If this document was opened with the user password (and ignoreUserPassword is set) this method
	 * will return all the entries that do not consider the user password as relevant.
	 * To determine whether or not you should ignore the user password you will need to check if your are
	 * using the user password or the owner's password somehow.
	 * @param ignoreUserPassword set to true to use the owner's password.
	 */
	public Restrictions getExtractTextGraphicsForAccessibilityRestrictions(boolean ignoreUserPassword){
		// PasswordPermissions grants accessibility extraction if either extraction flag is set. So
		// this can be unrestricted while getExtractTextGraphicsRestrictions is restricted, but not
		// the reverse for the password source.
		boolean passwordPermsGranted = permitsExtractTextGraphicsForAccessibility(passwordPermissions) || (ignoreUserPassword && passwordPermissions.ownerPasswordEntered());
		return new Restrictions(!passwordPermsGranted || !permitsExtractTextGraphicsForAccessibility(purviewPermissions), //Signature Perms are applied in addition to password permissions.
								enforceDocMDPPermissions && !permitsExtractTextGraphicsForAccessibility(docMDPPermissions),
								!permitsExtractTextGraphicsForAccessibility(usageRightsPermissions),
								enforceSignaturePermissions && !permitsExtractTextGraphicsForAccessibility(signaturePermissions));
	}
	
	
	/**
	 * Get the list of Restrictions imposed on the operation of filling Form Fields on a document.
	 * If this document was opened with the user password (and ignoreUserPassword is set) this method
	 * will return all the entries that do not consider the user password as relevant.
	 * To determine whether or not you should ignore the user password you will need to check if your are
	 * using the user password or the owner's password somehow.
	 * @param ignoreUserPassword set to true to use the owner's password.
	 */
	public Restrictions getFillFormFieldsRestrictions(boolean ignoreUserPassword){
		// The password source grants form filling if the change-document, annotation or fill-forms
		// flag is set. DocMDP denies it only at level 1.
		boolean passwordPermsGranted = permitsFillFormFields(passwordPermissions) || (ignoreUserPassword && passwordPermissions.ownerPasswordEntered());
		return new Restrictions(!passwordPermsGranted || !permitsFillFormFields(purviewPermissions), //Signature Perms are applied in addition to Password Perms
								enforceDocMDPPermissions && !permitsFillFormFields(docMDPPermissions),
								!permitsFillFormFields(usageRightsPermissions),
								enforceSignaturePermissions && !permitsFillFormFields(signaturePermissions));
	}
	
	
	/**
	 * Get the list of Restrictions imposed on the operation of modifying annotations
	 * (add, modify and remove annotations) for a document.
	 * If this document was opened with the user password (and ignoreUserPassword is set) this method
	 * will return all the entries that do not consider the user password as relevant.
	 * To determine whether or not you should ignore the user password you will need to check if your are
	 * using the user password or the owner's password somehow.
	 * @param ignoreUserPassword set to true to use the owner's password.
	 */
	public Restrictions getModifyAnnotsRestrictions(boolean ignoreUserPassword){
		// The password source grants annotation changes if the change-document or annotation flag
		// is set. DocMDP allows them only at level 3.
		boolean passwordPermsGranted = permitsModifyAnnots(passwordPermissions) || (ignoreUserPassword && passwordPermissions.ownerPasswordEntered());
		return new Restrictions(!passwordPermsGranted || !permitsModifyAnnots(purviewPermissions), //Signature Perms are applied in addition to Password Perms
								enforceDocMDPPermissions && !permitsModifyAnnots(docMDPPermissions),
								!permitsModifyAnnots(usageRightsPermissions),
								enforceSignaturePermissions && !permitsModifyAnnots(signaturePermissions));
	}
	
	
	/**
	 * Get the list of Restrictions imposed on the operation of printing a document.
	 * If this document was opened with the user password (and ignoreUserPassword is set) this method
	 * will return all the entries that do not consider the user password as relevant.
	 * To determine whether or not you should ignore the user password you will need to check if your are
	 * using the user password or the owner's password somehow.
	 * @param ignoreUserPassword set to true to use the owner's password.
	 */
	public Restrictions getPrintRestrictions(boolean ignoreUserPassword){
		// Printing and high-resolution printing are read from separate flags. Neither answer
		// implies the other.
		boolean passwordPermsGranted = permitsPrint(passwordPermissions) || (ignoreUserPassword && passwordPermissions.ownerPasswordEntered());
		return new Restrictions(!passwordPermsGranted || !permitsPrint(purviewPermissions), //Signature Perms are applied in addition to Password Perms
								enforceDocMDPPermissions && !permitsPrint(docMDPPermissions),
								!permitsPrint(usageRightsPermissions),
								enforceSignaturePermissions && !permitsPrint(signaturePermissions));
	}
	
	
	/**
	 * Get the list of Restrictions imposed on the operation of printing a document in High Res.
	 * If this document was opened with the user password (and ignoreUserPassword is set) this method
	 * will return all the entries that do not consider the user password as relevant.
	 * To determine whether or not you should ignore the user password you will need to check if your are
	 * using the user password or the owner's password somehow.
	 * @param ignoreUserPassword set to true to use the owner's password.
	 */
	public Restrictions getPrintHighResRestrictions(boolean ignoreUserPassword){
		// Same combining rules as for printing, applied to the high-resolution flag.
		boolean passwordPermsGranted = permitsPrintHighRes(passwordPermissions) || (ignoreUserPassword && passwordPermissions.ownerPasswordEntered());
		return new Restrictions(!passwordPermsGranted || !permitsPrintHighRes(purviewPermissions), //Signature Perms are applied in addition to Password Perms
								enforceDocMDPPermissions && !permitsPrintHighRes(docMDPPermissions),
								!permitsPrintHighRes(usageRightsPermissions),
								enforceSignaturePermissions && !permitsPrintHighRes(signaturePermissions));
	}
	
	/**
	 * Shared null rule for all permits helpers: a missing source permits the operation. Only a
	 * present source that answers false denies it.
	 */
	private boolean permitsAssembleDocument(IPDFPermissions perms){
		if(perms != null && !perms.isAssembleDocumentAllowed()){
			return false;
		}
		return true;
	}

	private boolean permitsChangeDocument(IPDFPermissions perms){
		if(perms != null && !perms.isChangeDocumentAllowed()){
			return false;
		}
		return true;
	}

	private boolean permitsExtractTextGraphics(IPDFPermissions perms){
		if(perms != null && !perms.isExtractTextGraphicsAllowed()){
			return false;
		}
		return true;
	}

	private boolean permitsExtractTextGraphicsForAccessibility(IPDFPermissions perms){
		if(perms != null && !perms.isExtractTextGraphicsForAccessibilityAllowed()){
			return false;
		}
		return true;
	}

	private boolean permitsFillFormFields(IPDFPermissions perms){
		if(perms != null && !perms.isFillFormFieldsAllowed()){
			return false;
		}
		return true;
	}

	private boolean permitsModifyAnnots(IPDFPermissions perms){
		if(perms != null && !perms.isModifyAnnotsAllowed()){
			return false;
		}
		return true;
	}

	private boolean permitsPrint(IPDFPermissions perms){
		if(perms != null && !perms.isPrintAllowed()){
			return false;
		}
		return true;
	}

	private boolean permitsPrintHighRes(IPDFPermissions perms){
		if(perms != null && !perms.isPrintHighResAllowed()){
			return false;
		}
		return true;
	}

	/**
	 * Returns the permissions granted when the user authenticated.
	 * @return An instance of PasswordPermissions
	 */
	public PasswordPermissions getPasswordPermissions() {
		// May return null, since the constructor stores whatever it is given.
		return passwordPermissions;
	}

	/**
	 * The permissions for this document granted through the DocMDP.
	 * @return An instance of DocMDPPermissions.
	 */
	public DocMDPPermissions getDocMDPPermissions() {
		return docMDPPermissions;
	}

	/**
	 * The permissions for this document granted through the UR (Usage Rights)
	 * section of the document.  It may be null.
	 * @return An instance of UsageRightsPermissions.
	 */
	public UsageRightsPermissions getUsageRightsPermissions() {
		return usageRightsPermissions;
	}

	/**
	 * The permissions for this document granted through a signature.
	 * @return An instance of SignaturePermissions
	 */
	public SignaturePermissions getSignaturePermissions() {
		return signaturePermissions;
	}
	
	/**
	 * Set whether signature permissions are to be enforced internally.
	 * 
	 * @param enforceSignaturePermissions if set to true, internal signature permission
	 * enforcement is used.
	 */
	public static void setEnforceSignaturePermissions(boolean enforceSignaturePermissions) {
		// Static, so the change applies to every instance in the JVM. The flag is read on each
		// get*Restrictions call, so existing instances see it at once. While it is false, the
		// signature entry of every Restrictions is false whatever signaturePermissions says.
		AllPDFPermissions.enforceSignaturePermissions = enforceSignaturePermissions;
	}
	
	/**
	 * 
	 * @return whether internal signature permissions are enforced.
	 */
	public static boolean isEnforceSignaturePermissions() {
		return enforceSignaturePermissions;
	}
	
	/**
	 * Set whether DocMDP permissions are to be enforced internally.
	 * 
	 * @param enforceDocMDPPermissions if set to <code>true</code>, internal DocMDP permission
	 * enforcement is used.
	 */
	public static void setEnforceDocMDPPermissions(boolean enforceDocMDPPermissions) {
		// Static and read on every call, like the signature switch. While it is false, the DocMDP
		// entry of every Restrictions is false at any permission level.
		AllPDFPermissions.enforceDocMDPPermissions = enforceDocMDPPermissions;
	}

	/**
	 * 
	 * @return whether internal DocMDP permissions are enforced.
	 */
	public static boolean isEnforceDocMDPPermissions() {
		return enforceDocMDPPermissions;
	}
	
	
	
}
