package com.solvalio.annotation.tool;

/**
 * A tool that measures on the pages: it draws a measuring annotation and reports its values to
 * the measure dialog.
 */
public interface MeasureTool {

	/**
	 * The annotation the tool measures with.
	 */
	public Object getAnnotation();

	/**
	 * Takes the annotation being drawn off the page.
	 */
	public void clearAnnotation();

	public void deactivate();
}
