package com.solvalio.pdfStudio.gui;

import com.solvalio.document.graphics.OcrLanguage;
import com.solvalio.document.graphics.OcrLanguages;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdfStudio.prefs.AppSettings;

import java.util.Vector;

/**
 * The batch tasks' remembered choices: output folders, split profiles, OCR and image export
 * options. Values the editor's settings keep (and save) are read from and written to them once
 * StudioApp has attached them; the others last for the session.
 */
public class BatchSettings {

	private static final BatchSettings instance = new BatchSettings();

	private static StudioApp app;

	private static Vector<ProfileItem> splitProfiles = new Vector<ProfileItem>();
	private static String splitOutputFolder;
	private static String selectedSplitProfile;
	private static String ocrOutputDir;
	private static String ocrLanguage = "eng"; //$NON-NLS-1$
	private static int ocrResolution = 300;
	private static boolean ocrAutoRotate;
	private static String htmlOutputDir;
	private static String fileNamePattern;
	private static String flattenCommentsFolder;
	private static PrintSettings printSettings;
	private static boolean safeSave = true;

	private String flattenStatus;
	private boolean batchExportComments = true;
	private int dpi = 150;
	private int quality = 80;
	private String compression;
	private boolean tiffCombine;
	private boolean grayscale;
	private String imageType;

	private BatchSettings() {
	}

	/**
	 * Keeps the values below in the editor's settings (the app's current ones) from now on.
	 */
	public static void attach(StudioApp studioApp) {
		app = studioApp;
	}

	private static AppSettings settings() {
		return app != null ? app.settings() : null;
	}

	public static BatchSettings getInstance() {
		return instance;
	}

	public static Vector<ProfileItem> getSplitProfiles() {
		return settings() != null ? settings().getSplitPresets() : splitProfiles;
	}

	public static void setSplitProfiles(Vector<ProfileItem> profiles) {
		if (settings() != null) {
			settings().setSplitPresets(profiles);
		} else {
			splitProfiles = profiles;
		}
	}

	public static String getSplitOutputFolder() {
		return settings() != null ? settings().getBatchFolderSplit() : splitOutputFolder;
	}

	public static void setSplitOutputFolder(String folder) {
		if (settings() != null) {
			settings().setBatchFolderSplit(folder);
		} else {
			splitOutputFolder = folder;
		}
	}

	public static String getSelectedSplitProfile() {
		return settings() != null ? settings().getBatchLastSplit() : selectedSplitProfile;
	}

	public static void setSelectedSplitProfile(String name) {
		if (settings() != null) {
			settings().setBatchLastSplit(name);
		} else {
			selectedSplitProfile = name;
		}
	}

	public static String getOcrOutputDir() {
		return settings() != null ? settings().getBatchFolderOcr() : ocrOutputDir;
	}

	public static void setOcrOutputDir(String folder) {
		if (settings() != null) {
			settings().setBatchFolderOcr(folder);
		} else {
			ocrOutputDir = folder;
		}
	}

	public static String getOcrLanguage() {
		if (settings() != null && settings().getOcrLanguage() != null) {
			return settings().getOcrLanguage();
		}
		return ocrLanguage;
	}

	/**
	 * The second OCR language of the settings, joined to the one chosen for a run; null when
	 * none is set.
	 */
	public static String getOcrErrorCode() {
		String second = settings() != null ? settings().getOcrSecondLanguage() : null;
		return second != null && second.length() > 0 ? second : null;
	}

	/**
	 * The name an installed OCR language is listed under; the code when it is not installed.
	 */
	public static String getOcrLanguageName(String code) {
		for (OcrLanguage language : OcrLanguages.getInstalled()) {
			if (language.getCode().equals(code)) {
				return language.toString();
			}
		}
		return code;
	}

	public static int getOcrResolution() {
		if (settings() != null && settings().getOcrDpi() > 0) {
			return settings().getOcrDpi();
		}
		return ocrResolution;
	}

	public static boolean isOcrAutoRotate() {
		return settings() != null ? settings().isRotateAfterOcr() : ocrAutoRotate;
	}

	public static void setOcrAutoRotate(boolean rotate) {
		if (settings() != null) {
			settings().setRotateAfterOcr(rotate);
		} else {
			ocrAutoRotate = rotate;
		}
	}

	public static String getHtmlOutputDir() {
		return settings() != null ? settings().getBatchFolderConvert() : htmlOutputDir;
	}

	public static void setHtmlOutputDir(String folder) {
		if (settings() != null) {
			settings().setBatchFolderConvert(folder);
		} else {
			htmlOutputDir = folder;
		}
	}

	public static String getFileNamePattern() {
		return fileNamePattern;
	}

	public static void setFileNamePattern(String pattern) {
		fileNamePattern = pattern;
	}

	/**
	 * The output folder of the batch comment flattening.
	 */
	public static String getValue() {
		return settings() != null ? settings().getBatchFolderFlattenComments() : flattenCommentsFolder;
	}

	public static void putValue(String folder) {
		if (settings() != null) {
			settings().setBatchFolderFlattenComments(folder);
		} else {
			flattenCommentsFolder = folder;
		}
	}

	/**
	 * The print settings of the batch printing: those of its last run, else the editor's.
	 */
	public static PrintSettings getPrintSettings() {
		if (printSettings == null) {
			return settings() != null ? settings().toPrintSettings() : new PrintSettings();
		}
		return printSettings;
	}

	public static void setPrintSettings(PrintSettings ps) {
		printSettings = ps;
	}

	/**
	 * True when an existing output file is written to a temp file first and replaced only once
	 * that succeeded.
	 */
	public static boolean isSafeSave() {
		return safeSave;
	}

	/**
	 * True when the batch output may replace its source files.
	 */
	public static boolean isReplaceOriginal() {
		return settings() != null && settings().isBatchOverwriteSources();
	}

	/**
	 * The output folder of the batch form flattening.
	 */
	public String getFlattenStatus() {
		return settings() != null ? settings().getBatchFolderFlattenFields() : flattenStatus;
	}

	public void setFlattenStatus(String folder) {
		if (settings() != null) {
			settings().setBatchFolderFlattenFields(folder);
		} else {
			flattenStatus = folder;
		}
	}

	/**
	 * Whether the pages' comments are drawn on the images a batch export writes.
	 */
	public boolean isBatchExportComments() {
		return batchExportComments;
	}

	public void setBatchExportComments(boolean batchExportComments) {
		this.batchExportComments = batchExportComments;
	}

	public int getDpi() {
		return dpi;
	}

	public void setDpi(int dpi) {
		this.dpi = dpi;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public String getCompression() {
		return compression;
	}

	public void setCompression(String compression) {
		this.compression = compression;
	}

	public boolean isTiffCombine() {
		return tiffCombine;
	}

	public void setTiffCombine(boolean tiffCombine) {
		this.tiffCombine = tiffCombine;
	}

	public boolean isGrayscale() {
		return grayscale;
	}

	public void setGrayscale(boolean grayscale) {
		this.grayscale = grayscale;
	}

	public String getImageType() {
		return imageType;
	}

	public void setImageType(String imageType) {
		this.imageType = imageType;
	}
}
