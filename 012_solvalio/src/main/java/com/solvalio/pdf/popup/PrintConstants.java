package com.solvalio.pdf.popup;

import com.solvalio.pdf.dialogs.Localizer;

/**
 * The texts of the print dialog's page subset and comments choices.
 */
public class PrintConstants {
	public static final String SUBSET_ALL = Localizer.bundle.getString("AllPagesInRange"); //$NON-NLS-1$
	public static final String SUBSET_ODD = Localizer.bundle.getString("PageOdd"); //$NON-NLS-1$
	public static final String SUBSET_EVEN = Localizer.bundle.getString("PageEven"); //$NON-NLS-1$

	public static final String COMMENTS_DOCUMENT_AND_MARKUPS = Localizer.bundle.getString("DocumentAndComments"); //$NON-NLS-1$
	public static final String COMMENTS_DOCUMENT_ONLY = Localizer.bundle.getString("DocumentOnly"); //$NON-NLS-1$
	public static final String COMMENTS_FORM_FIELDS_ONLY = Localizer.bundle.getString("FormFieldsOnly"); //$NON-NLS-1$
}
