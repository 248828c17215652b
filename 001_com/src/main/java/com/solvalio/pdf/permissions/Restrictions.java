package com.solvalio.pdf.permissions;

/**
 * Which sources of document permissions restrict one operation: the password (security handler)
 * permissions, the DocMDP permissions, the usage rights and signatures.
 */
public class Restrictions {
	private boolean byPasswordPermissions;
	private boolean byDocMDPPermissions;
	private boolean byUsageRightsPermissions;
	private boolean bySignature;

	public Restrictions(boolean byPasswordPermissions, boolean byDocMDPPermissions, boolean byUsageRightsPermissions,
			boolean bySignature) {
		this.byPasswordPermissions = byPasswordPermissions;
		this.byDocMDPPermissions = byDocMDPPermissions;
		this.byUsageRightsPermissions = byUsageRightsPermissions;
		this.bySignature = bySignature;
	}

	/**
	 * @return true if any source restricts the operation.
	 */
	public boolean isRestricted() {
		return byPasswordPermissions || byDocMDPPermissions || byUsageRightsPermissions || bySignature;
	}

	public boolean isRestrictedByPasswordPermissions() {
		return byPasswordPermissions;
	}

	public boolean isRestrictedByDocMDPPermissions() {
		return byDocMDPPermissions;
	}

	public boolean isRestrictedByUsageRightsPermissions() {
		return byUsageRightsPermissions;
	}

	public boolean isRestrictedBySignature() {
		return bySignature;
	}
}
