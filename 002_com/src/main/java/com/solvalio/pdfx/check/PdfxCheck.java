package com.solvalio.pdfx.check;

/**
 * A PDF/X requirement that a preflight run checks.
 */
public interface PdfxCheck
{
	/**
	 * @return the requirement, as shown to the user.
	 */
	public abstract String getDescription();
}
