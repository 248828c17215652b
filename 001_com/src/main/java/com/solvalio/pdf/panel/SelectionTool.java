package com.solvalio.pdf.panel;

/**
 * A page tool that selects the objects on the page: select all and deselect all act on them.
 */
public interface SelectionTool {

	public void selectAll();

	public void deselectAll();
}
