/*
 * Stand-in for the PDFNet conversion SDK, which no registry serves: the save modes the code names.
 */
package com.pdftron.sdf;

public class SDFDoc {

	public enum SaveMode {
		INCREMENTAL
	}
}
