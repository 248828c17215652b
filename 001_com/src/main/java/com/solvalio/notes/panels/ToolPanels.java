package com.solvalio.notes.panels;

import javax.swing.AbstractButton;

/**
 * The groups of annotation tools a viewer shows.
 */
public interface ToolPanels {

	/**
	 * The text markup tools (highlight, underline, strike out).
	 */
	public MarkupTools getMarkupTools();

	/**
	 * The select tools (the object select button).
	 */
	public SelectTools getSelectTools();

	public interface MarkupTools {

		/**
		 * Shows the markup tools as the ones in use.
		 */
		public void activate();
	}

	public interface SelectTools {

		public AbstractButton getSelectButton();
	}
}
