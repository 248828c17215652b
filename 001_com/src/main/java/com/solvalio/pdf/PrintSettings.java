package com.solvalio.pdf;

import java.awt.geom.Rectangle2D;

/**
 * Settings for printing a document: how each page is fitted to the paper and which parts of
 * the page are printed.
 */
public class PrintSettings {
	/**
	 * Rotate a page by 90 degrees when its orientation differs from the paper's.
	 */
	public boolean m_AutoRotate = true;

	/**
	 * Scale a page down to the imageable area when it is larger.
	 */
	public boolean m_ShrinkToMargins = true;

	/**
	 * Scale a page up to the imageable area when it is smaller.
	 */
	public boolean m_ExpandToMargins = false;

	/**
	 * Center the page on the paper.
	 */
	public boolean m_CenterInPage = true;

	/**
	 * Print the comments (markup annotations).
	 */
	public boolean m_PrintAnnotations = true;

	/**
	 * Print the form fields.
	 */
	public boolean m_PrintFormFields = true;

	/**
	 * Print the page content. When off, only the form fields are printed.
	 */
	public boolean m_PrintPageContents = true;

	/**
	 * Show the application's own print dialog rather than the native one.
	 */
	public boolean m_SolvalioDialog = true;

	/**
	 * Scale images to the output resolution.
	 */
	public boolean m_ScaleImagesToOutput = false;

	private boolean forceUserPageFormat = false;

	/**
	 * Page index the printed area applies to, or -1 when the whole page is printed.
	 */
	private int printedAreaPage = -1;
	private Rectangle2D printedArea;

	/**
	 * Auto-rotate, shrink to margins and centering are on, expand to margins is off.
	 */
	public PrintSettings() {
	}

	public PrintSettings(boolean autoRotate, boolean shrinkToMargins, boolean expandToMargins, boolean centerInPage) {
		m_AutoRotate = autoRotate;
		m_ShrinkToMargins = shrinkToMargins;
		m_ExpandToMargins = expandToMargins;
		m_CenterInPage = centerInPage;
	}

	/**
	 * Copies every setting of settings.
	 */
	public PrintSettings(PrintSettings settings) {
		m_AutoRotate = settings.m_AutoRotate;
		m_ShrinkToMargins = settings.m_ShrinkToMargins;
		m_ExpandToMargins = settings.m_ExpandToMargins;
		m_CenterInPage = settings.m_CenterInPage;
		m_PrintAnnotations = settings.m_PrintAnnotations;
		m_PrintFormFields = settings.m_PrintFormFields;
		m_PrintPageContents = settings.m_PrintPageContents;
		m_SolvalioDialog = settings.m_SolvalioDialog;
		m_ScaleImagesToOutput = settings.m_ScaleImagesToOutput;
		forceUserPageFormat = settings.forceUserPageFormat;
		printedAreaPage = settings.printedAreaPage;
		printedArea = settings.printedArea;
	}

	public boolean isPrintAnnotations() {
		return m_PrintAnnotations;
	}

	public void setPrintAnnotations(boolean printAnnotations) {
		m_PrintAnnotations = printAnnotations;
	}

	public void setPrintFormFields(boolean printFormFields) {
		m_PrintFormFields = printFormFields;
	}

	public void setPrintPageContents(boolean printPageContents) {
		m_PrintPageContents = printPageContents;
	}

	/**
	 * Form fields only means the page content is left out; comments then do not print either.
	 */
	public boolean isFormFieldsOnly() {
		return !m_PrintPageContents;
	}

	public void setFormFieldsOnly(boolean formFieldsOnly) {
		m_PrintPageContents = !formFieldsOnly;
	}

	public boolean isSolvalioPrintDialog() {
		return m_SolvalioDialog;
	}

	public void setSolvalioPrintDialog(boolean solvalioDialog) {
		m_SolvalioDialog = solvalioDialog;
	}

	public void setScaleImagesToOutput(boolean scaleImagesToOutput) {
		m_ScaleImagesToOutput = scaleImagesToOutput;
	}

	/**
	 * When set, the page format the caller gives is used for every page instead of each page's
	 * own.
	 */
	public void setForceUserPageFormat(boolean forceUserPageFormat) {
		this.forceUserPageFormat = forceUserPageFormat;
	}

	/**
	 * Limits the printing of one page to an area of it, in page space. A later call replaces the
	 * earlier one.
	 */
	public void setPrintedArea(int pageIndex, Rectangle2D area) {
		printedAreaPage = pageIndex;
		printedArea = area;
	}

	/**
	 * Returns the area to print on the given page, or null when the whole page prints.
	 */
	public Rectangle2D getPrintableRectangle(int pageIndex) {
		return pageIndex == printedAreaPage ? printedArea : null;
	}
}
