/*
 * Stand-in for the PDFNet conversion SDK, which no registry serves: the add-on module is not
 * installed on this system.
 */
package com.pdftron.pdf;

public class AdvancedImagingModule {

	public static boolean isModuleAvailable() {
		return false;
	}
}
