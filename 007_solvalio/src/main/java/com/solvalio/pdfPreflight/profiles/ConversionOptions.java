package com.solvalio.pdfPreflight.profiles;

/**
 * What a conversion may remove from a document before its profile runs.
 */
public class ConversionOptions {
	private boolean clearUsageRights;
	private boolean clearSignatures;

	public ConversionOptions(boolean clearUsageRights, boolean clearSignatures) {
		this.clearUsageRights = clearUsageRights;
		this.clearSignatures = clearSignatures;
	}

	/**
	 * @return true to remove the usage rights, which would otherwise forbid changing the document.
	 */
	public boolean isClearUsageRights() {
		return clearUsageRights;
	}

	/**
	 * @return true to remove the signatures of a signed document; false refuses to convert it.
	 */
	public boolean isClearSignatures() {
		return clearSignatures;
	}
}
