package com.solvalio.pdf.annotation.ui;

/**
 * The named settings an ActionDialog shows: option names and, at the same indexes, their values.
 */
public interface ViewerSettings {
	public String[] getOptions();

	public String[] getValues();
}
