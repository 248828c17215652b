/*
 * Adds nothing to StyleRunProperties; all three constructor arguments pass straight to it.
 */
package com.solvalio.runprops;

public class DerivedRunProperties extends StyleRunProperties {

	public DerivedRunProperties(String name, RunProperties basedOn, DocxRunProperties direct) {
		super(name, basedOn, direct);
	}

}
