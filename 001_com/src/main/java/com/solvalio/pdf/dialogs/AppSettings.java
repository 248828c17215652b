package com.solvalio.pdf.dialogs;

import com.solvalio.logging.Logger;

/**
 * The program's debugging switches. debug follows the com.solvalio.debug property (see Logger);
 * debugOcr is the solvalio.debug.ocr property ("true", or a hex mask of the OCR text render
 * flags). Test mode and the document event hooks are switched by code only.
 */
public class AppSettings {
	public static boolean debug = Logger.isDebug();
	public static boolean testMode = false;
	public static boolean hooksDisabled = false;
	public static String debugOcr = System.getProperty("solvalio.debug.ocr"); //$NON-NLS-1$
}
