package com.solvalio.pdfStudio;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * What LicenseManager.decodeKey reads out of a license key: the key's name, its subscription
 * start and grace end dates (null when absent) and the number of licenses.
 */
public class LicenseEntry {

	/**
	 * The form the dates are stored in the registration file, e.g. 2026-03-01.
	 */
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd"); //$NON-NLS-1$

	public String name;
	public Calendar startDate;
	public Calendar endDate;
	public int licenseCount;
}
