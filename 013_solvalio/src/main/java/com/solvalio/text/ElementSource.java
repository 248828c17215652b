/*
 * Gives indexed access to rows, each a StyleSource, with getRowCount reporting how many exist.
 */
package com.solvalio.text;

import com.solvalio.word.WordException;

public interface ElementSource {
	
	public StyleSource getRow(int rowCtr) throws WordException;
	public int getRowCount();

}
