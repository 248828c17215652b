package com.solvalio.pdfStudio.scan;

import com.solvalio.pdfStudio.gui.ProfileItem;
import com.solvalio.settings.ActionSettings;

import eu.gnome.morena.Device;
import eu.gnome.morena.Scanner;

import java.util.List;

/**
 * A stored WIA or ICA scan profile: the scanner it scans with and whether the scanned pages are
 * run through OCR, and in which language.
 */
public class ScanProfile extends ProfileItem {
	private static final String SCANNER_NAME_KEY = "ScannerName"; //$NON-NLS-1$
	private static final String OCR_ENABLED_KEY = "OCR"; //$NON-NLS-1$
	private static final String OCR_LANGUAGE_KEY = "OCRLanguage"; //$NON-NLS-1$

	private String scannerName;
	private boolean ocrEnabled;
	private String ocrLanguage;

	public ScanProfile(String name, boolean showOnMenu) {
		super(name, showOnMenu);
	}

	public ScanProfile(ActionSettings settings) {
		super(settings);
		scannerName = settings.get(SCANNER_NAME_KEY);
		ocrEnabled = settings.getBoolean(OCR_ENABLED_KEY, Boolean.TRUE.toString(), Boolean.FALSE.toString(), false);
		ocrLanguage = settings.get(OCR_LANGUAGE_KEY);
	}

	@Override
	public ActionSettings toSettings() {
		ActionSettings settings = new ActionSettings("ScanProfile"); //$NON-NLS-1$
		saveTo(settings);
		if (scannerName != null) {
			settings.put(SCANNER_NAME_KEY, scannerName);
		}
		settings.put(OCR_ENABLED_KEY, ocrEnabled);
		if (ocrLanguage != null) {
			settings.put(OCR_LANGUAGE_KEY, ocrLanguage);
		}
		return settings;
	}

	/**
	 * @return the name of the scanner the profile scans with, or null if none was chosen yet
	 */
	public String getScannerName() {
		return scannerName;
	}

	public void setScannerName(String scannerName) {
		this.scannerName = scannerName;
	}

	public boolean isOcrEnabled() {
		return ocrEnabled;
	}

	public void setOcrEnabled(boolean ocrEnabled) {
		this.ocrEnabled = ocrEnabled;
	}

	public String getOcrLanguage() {
		return ocrLanguage;
	}

	public void setOcrLanguage(String ocrLanguage) {
		this.ocrLanguage = ocrLanguage;
	}

	/**
	 * @return the scanner among the devices that has the profile's scanner name, or null if none
	 *         has
	 */
	public Scanner chooseDevice(List<Device> devices) {
		if (scannerName == null) {
			return null;
		}
		for (Device device : devices) {
			if (device instanceof Scanner && scannerName.equals(device.toString())) {
				return (Scanner) device;
			}
		}
		return null;
	}

	/**
	 * Makes the scanner the one the profile scans with.
	 */
	public void setScanner(Scanner scanner) {
		setScannerName(scanner == null ? null : scanner.toString());
	}

	/**
	 * @return the scan options of the profile: the default ones, with its OCR choice
	 */
	public ScanOptions getOptions() {
		ScanOptions options = new ScanOptions();
		options.ocrEnabled = ocrEnabled;
		options.ocrLanguage = ocrLanguage;
		return options;
	}
}
