package com.solvalio.text.tools;

/**
 * A page tool that selects text: select all and deselect all act on the text of the page.
 */
public interface TextSelectTool {

	public void selectAll();

	public void deselectAll();
}
