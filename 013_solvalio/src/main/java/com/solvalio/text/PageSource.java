/*
 * Lets a caller fetch pages as ListDefinition objects and elements as ElementSource objects by
 * index; either fetch may throw WordException.
 */
package com.solvalio.text;

import com.solvalio.word.WordException;

public interface PageSource 
{
	public ListDefinition getPage(int pageCtr) throws WordException;
	public ElementSource getElement(int elementCtr) throws WordException;
}
