package com.solvalio.pdfStudio.gui;

import com.solvalio.pdfStudio.util.LabelBundle;

/**
 * The texts the security tab shows for the document's encryption: its level (40-bit keys are
 * low, longer ones high), whether its PDF MAC checks out, or that it is not encrypted.
 */
public class SecurityLabels {

	public static final String lowEncryption = LabelBundle.PropertyStrings.getString("LowEncryption"); //$NON-NLS-1$
	public static final String highEncryption = LabelBundle.PropertyStrings.getString("HighEncryption"); //$NON-NLS-1$
	public static final String macValid = LabelBundle.PropertyStrings.getString("PdfMacValid"); //$NON-NLS-1$
	public static final String macInvalid = LabelBundle.PropertyStrings.getString("PdfMacInvalid"); //$NON-NLS-1$
	public static final String notEncrypted = LabelBundle.PropertyStrings.getString("NotEncrypted"); //$NON-NLS-1$

	private SecurityLabels() {
	}
}
