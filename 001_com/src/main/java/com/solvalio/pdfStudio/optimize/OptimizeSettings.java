package com.solvalio.pdfStudio.optimize;

import com.solvalio.optimizer.filters.FilterAdapter;
import com.solvalio.optimizer.filters.ImageFilter;
import com.solvalio.pdfOptimizer.OptSettings;
import com.solvalio.pdfStudio.gui.ProfileItem;
import com.solvalio.settings.ActionSettings;

/**
 * A named optimizer profile: the optimizer's settings, and whether a log of the results is
 * written beside the optimized file. Saved as an "OptimizeProfile" settings node with one value
 * per optimizer option. ImageCompression (the optimizer's compression code, 1 JPEG, 4 Flate) and
 * ImageQuality (0 to 100) have every image written again; without them the images are left alone.
 */
public class OptimizeSettings extends ProfileItem {
	public static final String TAG = "OptimizeProfile"; //$NON-NLS-1$
	private static final String RESULTS_LOG_KEY = "GenerateResultsLog"; //$NON-NLS-1$
	private static final String IMAGE_COMPRESSION_KEY = "ImageCompression"; //$NON-NLS-1$
	private static final String IMAGE_QUALITY_KEY = "ImageQuality"; //$NON-NLS-1$

	private boolean generateResultsLog;
	private OptSettings options;
	/** The profile name chosen in the optimizer dialog. */
	private String choice;
	/** The compression images are written again with, -1 to leave them alone. */
	private int imageCompression = -1;
	private int imageQuality = 80;

	public OptimizeSettings(String name, boolean showOnMenu, OptSettings options) {
		super(name, showOnMenu);
		this.options = options != null ? options : new OptSettings();
	}

	public OptimizeSettings(ActionSettings settings) {
		super(settings);
		generateResultsLog = isSet(settings, RESULTS_LOG_KEY);
		options = new OptSettings();
		options.setClearUsageRights(isSet(settings, "ClearUsageRights")); //$NON-NLS-1$
		options.setClearSignatures(isSet(settings, "ClearSignatures")); //$NON-NLS-1$
		options.setFlattenLayers(isSet(settings, "FlattenLayers")); //$NON-NLS-1$
		options.setMergeDuplicateImages(isSet(settings, "MergeDuplicateImages")); //$NON-NLS-1$
		options.setMergeDuplicateFonts(isSet(settings, "MergeDuplicateFonts")); //$NON-NLS-1$
		options.setDiscardAltImages(isSet(settings, "DiscardAltImages")); //$NON-NLS-1$
		options.setDiscardLinks(isSet(settings, "DiscardLinks")); //$NON-NLS-1$
		options.setDiscardAnnotations(isSet(settings, "DiscardAnnotations")); //$NON-NLS-1$
		options.setFlattenAnnotations(isSet(settings, "FlattenAnnotations")); //$NON-NLS-1$
		options.setDiscardBookmarks(isSet(settings, "DiscardBookmarks")); //$NON-NLS-1$
		options.setDiscardDocumentInfo(isSet(settings, "DiscardDocumentInfo")); //$NON-NLS-1$
		options.setDiscardFileAttachments(isSet(settings, "DiscardFileAttachments")); //$NON-NLS-1$
		options.setDiscardFormFields(isSet(settings, "DiscardFormFields")); //$NON-NLS-1$
		options.setFlattenFormFields(isSet(settings, "FlattenFormFields")); //$NON-NLS-1$
		options.setDiscardJSActions(isSet(settings, "DiscardJSActions")); //$NON-NLS-1$
		options.setDiscardPageThumbnails(isSet(settings, "DiscardPageThumbnails")); //$NON-NLS-1$
		options.setDiscardXMPData(isSet(settings, "DiscardXMPData")); //$NON-NLS-1$
		options.setDiscardUnusedResources(isSet(settings, "DiscardUnusedResources")); //$NON-NLS-1$
		options.setLinearize(isSet(settings, "Linearize")); //$NON-NLS-1$
		options.setJPEGConvertCMYKToRGBOn17(isSet(settings, "JPEGConvertCMYKToRGBOn17")); //$NON-NLS-1$
		setImageCompression(settings.getInt(IMAGE_COMPRESSION_KEY, -1), settings.getInt(IMAGE_QUALITY_KEY, 80));
	}

	private static boolean isSet(ActionSettings settings, String key) {
		return settings.getBoolean(key, Boolean.TRUE.toString(), Boolean.FALSE.toString(), false);
	}

	@Override
	public ActionSettings toSettings() {
		ActionSettings settings = new ActionSettings(TAG);
		saveTo(settings);
		settings.put(RESULTS_LOG_KEY, Boolean.toString(generateResultsLog));
		settings.put("ClearUsageRights", Boolean.toString(options.isClearUsageRights())); //$NON-NLS-1$
		settings.put("ClearSignatures", Boolean.toString(options.isClearSignatures())); //$NON-NLS-1$
		settings.put("FlattenLayers", Boolean.toString(options.isFlattenLayers())); //$NON-NLS-1$
		settings.put("MergeDuplicateImages", Boolean.toString(options.isMergeDuplicateImages())); //$NON-NLS-1$
		settings.put("MergeDuplicateFonts", Boolean.toString(options.isMergeDuplicateFonts())); //$NON-NLS-1$
		settings.put("DiscardAltImages", Boolean.toString(options.isDiscardAltImages())); //$NON-NLS-1$
		settings.put("DiscardLinks", Boolean.toString(options.isDiscardLinks())); //$NON-NLS-1$
		settings.put("DiscardAnnotations", Boolean.toString(options.isDiscardAnnotations())); //$NON-NLS-1$
		settings.put("FlattenAnnotations", Boolean.toString(options.isFlattenAnnotations())); //$NON-NLS-1$
		settings.put("DiscardBookmarks", Boolean.toString(options.isDiscardBookmarks())); //$NON-NLS-1$
		settings.put("DiscardDocumentInfo", Boolean.toString(options.isDiscardDocumentInfo())); //$NON-NLS-1$
		settings.put("DiscardFileAttachments", Boolean.toString(options.isDiscardFileAttachments())); //$NON-NLS-1$
		settings.put("DiscardFormFields", Boolean.toString(options.isDiscardFormFields())); //$NON-NLS-1$
		settings.put("FlattenFormFields", Boolean.toString(options.isFlattenFormFields())); //$NON-NLS-1$
		settings.put("DiscardJSActions", Boolean.toString(options.isDiscardJSActions())); //$NON-NLS-1$
		settings.put("DiscardPageThumbnails", Boolean.toString(options.isDiscardPageThumbnails())); //$NON-NLS-1$
		settings.put("DiscardXMPData", Boolean.toString(options.isDiscardXMPData())); //$NON-NLS-1$
		settings.put("DiscardUnusedResources", Boolean.toString(options.isDiscardUnusedResources())); //$NON-NLS-1$
		settings.put("Linearize", Boolean.toString(options.isLinearize())); //$NON-NLS-1$
		settings.put("JPEGConvertCMYKToRGBOn17", Boolean.toString(options.isJPEGConvertCMYKToRGBOn17())); //$NON-NLS-1$
		if (imageCompression >= 0) {
			settings.putInt(IMAGE_COMPRESSION_KEY, imageCompression);
			settings.putInt(IMAGE_QUALITY_KEY, imageQuality);
		}
		return settings;
	}

	/**
	 * The profile's settings node, from which an independent copy is built.
	 */
	public ActionSettings copy() {
		return toSettings();
	}

	public boolean isGenerateResultsLog() {
		return generateResultsLog;
	}

	public void setGenerateResultsLog(boolean generateResultsLog) {
		this.generateResultsLog = generateResultsLog;
	}

	public String getChoice() {
		return choice;
	}

	public void setChoice(String choice) {
		this.choice = choice;
	}

	public int getImageCompression() {
		return imageCompression;
	}

	public int getImageQuality() {
		return imageQuality;
	}

	/**
	 * Has the optimizer write every image again with this compression and quality (0 to 100), at
	 * its own size; a compression below 0 leaves the images alone.
	 */
	public void setImageCompression(int compression, int quality) {
		imageCompression = compression;
		imageQuality = quality;
		ImageFilter filter = new ImageFilter();
		filter.setMode(compression);
		filter.setQuality(quality);
		options.setImageHandler(compression >= 0 ? new FilterAdapter(filter) : null);
	}

	public OptSettings getOptions() {
		return options;
	}
}
