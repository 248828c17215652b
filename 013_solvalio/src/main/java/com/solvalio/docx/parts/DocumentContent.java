/*
 * Holds the list of block references gathered for a document plus an ElementStack of state. clear
 * empties only the blocks and leaves the stack as it is.
 */
package com.solvalio.docx.parts;

import com.solvalio.k.attributes.Reference;
import com.solvalio.layout3.document.elements.ElementStack;

import java.util.ArrayList;
import java.util.List;

public class DocumentContent {

	List<Reference> blocks = new ArrayList<Reference>();
	ElementStack state = new ElementStack();
	
	public DocumentContent()
	{ }

	public void addBlock(Reference renderable)
	{
		blocks.add(renderable);
	}
	
	public List<Reference> getBlocks()
	{
		return blocks;
	}
	
	public void clear()
	{
		blocks.clear();
	}
	
	public ElementStack getState()
	{
		return state;
	}
	
}
