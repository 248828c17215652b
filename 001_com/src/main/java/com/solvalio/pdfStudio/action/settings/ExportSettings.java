package com.solvalio.pdfStudio.action.settings;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.settings.ActionSettings;

/**
 * Holds the export image settings.
 */
public class ExportSettings {
	/**
	 * The name of the child node that toDict creates and fromDict looks up. Renaming it makes
	 * previously stored export settings unreadable, and fromDict would then return the defaults
	 * unchanged.
	 */
	private static final String exportImageKey = "ExportImage";  //$NON-NLS-1$

	private static final String imageFormatKey = "ImageFormat";  //$NON-NLS-1$
	private static final String outputFolderKey = "OutputFolder";	 //$NON-NLS-1$
	private static final String filePatternKey = "FilePattern";  //$NON-NLS-1$
	private static final String dpiResKey = "DPIRes";  //$NON-NLS-1$
	private static final String tiffCompressionKey = "TiffCompression";  //$NON-NLS-1$
	private static final String jpgQualityKey = "JPGQual";  //$NON-NLS-1$
	private static final String tiffSingleKey = "TiffSingle";  //$NON-NLS-1$
	private static final String tiffGrayscaleKey = "TiffGrayscale";  //$NON-NLS-1$
	private static final String pageRangeTypeKey = "PageRangeType";  //$NON-NLS-1$
	private static final String pageRangeTextKey = "PageRangeText";
	private static final String svgConvertToKey = "SVGConvertTo";  //$NON-NLS-1$
	private static final String svgPageBorderKey = "SVGPageBorder";  //$NON-NLS-1$
	private static final String svgCompressImgsKey = "SVGCompressImgs";  //$NON-NLS-1$
	public static final String svgValue = "SVG";
	public static final String htmlValue = "HTML";
	private static final String htmlConvertOptionKey = "HTMLConvertOption";

	// Output settings
	private String outputFolder;
	/**
	 * Starts as empty rather than null, so toDict writes the pattern key unless a caller sets the
	 * pattern to null.
	 */
	private String filePattern = ""; //$NON-NLS-1$
	private String pageRangeText;
	/**
	 * No setter checks ranges, so any int passed in is persisted and reloaded as is.
	 */
	private int jpgQuality = 8;
	private int dpiRes = 150;
	private String tiffCompression = "LZW";  //$NON-NLS-1$
	private String imageFormat = "JPEG"; //$NON-NLS-1$

	private boolean tiffSingle = false;
	private boolean tiffGrayscale = false;

	private String pageRangeType = "PageAll"; //$NON-NLS-1$

	/**
	 * Tri-state value where null means unset. toDict omits the key for null, and fromDict keeps
	 * the existing value when the key is absent.
	 */
	private Boolean svgConvertTo = null;
	private boolean svgPageBorder = false;
	private boolean svgCompressImgs = true;

	/**
	 * These are the expected values for htmlConvertOption; the setter and fromDict accept any
	 * string.
	 */
	public static final String htmlToSvgValue = "HTMLToSVG";
	public static final String htmlFixedLayoutValue = "HTMLFixedLayout";
	public static final String htmlFullReflowValue = "HTMLFullReflow";
	private String htmlConvertOption = htmlToSvgValue;

	/**
	 * This flag, keepAspect and preserveLinks are not written by toDict, so copy() has to carry
	 * them over by hand.
	 */
	private boolean includeAnnotations = false;
	
	private boolean keepAspect = true;
	
	private boolean preserveLinks  = true;

	/**
	 * Get the String containing the path to the directory to write the output images.
	 *
	 * @return The output folder directory.
	 */
	public String getOutputFolder() {
		return outputFolder;
	}

	public void setPageRangeText(String pageRangeText) {
		this.pageRangeText = pageRangeText;
	}

	public String getPageRangeText() {
		return pageRangeText;
	}
	/**
	 * Set the String containing the path to the directory to write the output images.
	 *
	 * @param outputFolder The output folder directory.
	 */
	public void setOutputFolder(String outputFolder) {
		this.outputFolder = outputFolder;
	}

	/**
	 * The image export settings these settings hold: the settings themselves.
	 */
	public ExportSettings getImageExportSettings() {
		return this;
	}

	/**
	 * Convert to a dictionary of settings.
	 */
	public ActionSettings toDict() {
		ActionSettings dict = new ActionSettings(exportImageKey);

		dict.put(imageFormatKey, imageFormat);
		dict.put(jpgQualityKey, Integer.toString(jpgQuality));
		dict.put(dpiResKey, Integer.toString(dpiRes));
		// A null compression is stored as the literal text "null" and turned back into null by
		// fromDict. A real compression named "null" cannot survive the round trip.
		dict.put(tiffCompressionKey, tiffCompression == null ? "null" : tiffCompression);
		dict.put(tiffSingleKey, Boolean.toString(tiffSingle));
		dict.put(tiffGrayscaleKey, Boolean.toString(tiffGrayscale));
		dict.put(pageRangeTypeKey, pageRangeType);
		dict.put(pageRangeTextKey, pageRangeText);

		// Null optional values are left out entirely, so fromDict falls back to whatever the
		// defaults object holds.
		if (outputFolder != null) {
			dict.put(outputFolderKey, outputFolder);
		}

		if (filePattern != null) {
			dict.put(filePatternKey, filePattern);
		}

		if (svgConvertTo != null) {
			dict.put(svgConvertToKey, Boolean.toString(svgConvertTo));  //$NON-NLS-1$
		}

		dict.put(svgCompressImgsKey, Boolean.toString(svgCompressImgs)); //$NON-NLS-1$
		dict.put(svgPageBorderKey, Boolean.toString(svgPageBorder));  //$NON-NLS-1$

		dict.put(htmlConvertOptionKey, htmlConvertOption);

		return dict;
	}

	/**
	 * Convert from a dictionary of settings.
	 */
	public static ExportSettings fromDict(ActionSettings dict, ExportSettings defaults) {
		ActionSettings exportSettings = dict.getChild(exportImageKey);

		if (exportSettings != null) {
			defaults.imageFormat = exportSettings.getString(imageFormatKey, defaults.imageFormat);
			defaults.jpgQuality = exportSettings.getInt(jpgQualityKey, defaults.jpgQuality);
			defaults.dpiRes = exportSettings.getInt(dpiResKey, defaults.dpiRes);
			defaults.tiffCompression = exportSettings.getString(tiffCompressionKey, defaults.tiffCompression);

			// Undoes the "null" placeholder written by toDict.
			if (ColorUtil.isEqual(defaults.tiffCompression, "null")) { //$NON-NLS-1$
				defaults.tiffCompression = null;
			}

			defaults.tiffSingle = exportSettings.getBoolean(tiffSingleKey, "true", "false", defaults.tiffSingle); //$NON-NLS-1$ //$NON-NLS-2$
			defaults.tiffGrayscale = exportSettings.getBoolean(tiffGrayscaleKey, "true", "false", defaults.tiffGrayscale); //$NON-NLS-1$ //$NON-NLS-2$

			defaults.pageRangeType = exportSettings.getString(pageRangeTypeKey, defaults.pageRangeType);
			defaults.pageRangeText = exportSettings.getString(pageRangeTextKey, defaults.pageRangeText);
			defaults.outputFolder = exportSettings.getString(outputFolderKey, defaults.outputFolder);
			defaults.filePattern = exportSettings.getString(filePatternKey, defaults.filePattern);

			// Reads the value only when the key exists, so an absent key leaves the tri-state
			// value as it was instead of forcing it to true or false.
			if (exportSettings.get(svgConvertToKey) != null) {
				defaults.svgConvertTo = exportSettings.getBoolean(svgConvertToKey, "true", "false", true);  //$NON-NLS-1$ //$NON-NLS-2$
			}

			defaults.svgCompressImgs = exportSettings.getBoolean(svgCompressImgsKey, "true", "false", defaults.svgCompressImgs); //$NON-NLS-1$ //$NON-NLS-2$
			defaults.svgPageBorder = exportSettings.getBoolean(svgPageBorderKey, "true", "false", defaults.svgPageBorder); //$NON-NLS-1$ //$NON-NLS-2$

			defaults.htmlConvertOption = exportSettings.getString(htmlConvertOptionKey, defaults.htmlConvertOption);
		}

		return defaults;
	}

	/**
	 * Set the output file naming pattern.
	 * @param filePattern the filePattern to set
	 */
	public void setFilePattern(String filePattern) {
		this.filePattern = filePattern;
	}

	/**
	 * Get the output file naming pattern.
	 * @return the filePattern
	 */
	public String getFilePattern() {
		return filePattern;
	}

	/**
	 * @return the dpiRes
	 */
	public int getDpiRes() {
		return dpiRes;
	}

	/**
	 * @return the imageFormat
	 */
	public String getImageFormat() {
		return imageFormat;
	}

	/**
	 * @param dpiRes the dpiRes to set
	 */
	public void setDpiRes(int dpiRes) {
		this.dpiRes = dpiRes;
	}

	/**
	 * @param imageFormat the imageFormat to set
	 */
	public void setImageFormat(String imageFormat) {
		this.imageFormat = imageFormat;
	}

	/**
	 * @return the jpgQuality
	 */
	public int getJpgQuality() {
		return jpgQuality;
	}

	/**
	 * @param jpgQuality the jpgQuality to set
	 */
	public void setJpgQuality(int jpgQuality) {
		this.jpgQuality = jpgQuality;
	}

	/**
	 * @return the tiffCompression
	 */
	public String getTiffCompression() {
		return tiffCompression;
	}

	/**
	 * @param tiffCompression the tiffCompression to set
	 */
	public void setTiffCompression(String tiffCompression) {
		this.tiffCompression = tiffCompression;
	}

	/**
	 * @return the tiffSingle
	 */
	public boolean isTiffSingle() {
		return tiffSingle;
	}

	/**
	 * @param tiffSingle the tiffSingle to set
	 */
	public void setTiffSingle(boolean tiffSingle) {
		this.tiffSingle = tiffSingle;
	}

	/**
	 * @return the tiffGrayscale
	 */
	public boolean isTiffGrayscale() {
		return tiffGrayscale;
	}

	/**
	 * @param tiffGrayscale the tiffGrayscale to set
	 */
	public void setTiffGrayscale(boolean tiffGrayscale) {
		this.tiffGrayscale = tiffGrayscale;
	}

	/**
	 * @return the pageRangeType
	 */
	public String getPageRangeType() {
		return pageRangeType;
	}

	/**
	 * @param pageRangeType the pageRangeType to set
	 */
	public void setPageRangeType(String pageRangeType) {
		this.pageRangeType = pageRangeType;
	}

	/**
	 * @return the svgCompressImgs
	 */
	public boolean isSvgCompressImgs() {
		return svgCompressImgs;
	}

	/**
	 * @param svgCompressImgs the svgCompressImgs to set
	 */
	public void setSvgCompressImgs(boolean svgCompressImgs) {
		this.svgCompressImgs = svgCompressImgs;
	}

	/**
	 * @return the svgPageBorder
	 */
	public boolean isSvgPageBorder() {
		return svgPageBorder;
	}

	/**
	 * @param svgPageBorder the svgPageBorder to set
	 */
	public void setSvgPageBorder(boolean svgPageBorder) {
		this.svgPageBorder = svgPageBorder;
	}

	/**
	 * @return the svgConvertTo
	 */
	public Boolean getSvgConvertTo() {
		return svgConvertTo;
	}

	/**
	 * @param svgConvertTo the svgConvertTo to set
	 */
	public void setSvgConvertTo(Boolean svgConvertTo) {
		this.svgConvertTo = svgConvertTo;
	}

	public boolean isIncludeAnnotations() {
		return includeAnnotations;
	}

	public void setIncludeAnnotations(boolean includeAnnotations) {
		this.includeAnnotations = includeAnnotations;
	}

	/**
	 * @return A copy of this set of settings.
	 */
	public ExportSettings copy() {
		// fromDict reads the child named by exportImageKey, so toDict's output has to be wrapped
		// in a parent node before it can be read back.
		ActionSettings parent = new ActionSettings("parent");
		parent.addChild(toDict());
		ExportSettings retVal = ExportSettings.fromDict(parent, new ExportSettings());
		// These fields are not part of the dictionary and would otherwise fall back to their field
		// defaults.
		retVal.includeAnnotations = this.includeAnnotations;
		retVal.keepAspect = this.keepAspect;
		retVal.preserveLinks = this.preserveLinks;
		return retVal;
	}
	
	public boolean isKeepAspect() {
		return keepAspect;
	}
	 
	public void setKeepAspect(boolean keepAspect) {
		this.keepAspect = keepAspect;
	}

	public void setPreserveLinks(boolean preserveLinks) {
		this.preserveLinks = preserveLinks;
	}

	public boolean isPreserveLinks() {
		return preserveLinks;
	}

	public String getHtmlConvertOption() {
		return htmlConvertOption;
	}

	public void setHtmlConvertOption(String htmlConvertOption) {
		this.htmlConvertOption = htmlConvertOption;
	}
}
