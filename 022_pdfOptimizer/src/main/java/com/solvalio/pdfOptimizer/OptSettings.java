package com.solvalio.pdfOptimizer;

/**
 * The settings of one optimization. Everything is off until it is set.
 */
public class OptSettings {
	private boolean clearUsageRights;

	private boolean clearSignatures;

	private boolean flattenLayers;

	private boolean mergeDuplicateImages;

	private boolean mergeDuplicateFonts;

	private boolean discardAltImages;

	private boolean discardLinks;

	private boolean discardAnnotations;

	private boolean flattenAnnotations;

	private boolean discardBookmarks;

	private boolean discardDocumentInfo;

	private boolean discardFileAttachments;

	private boolean discardFormFields;

	private boolean flattenFormFields;

	private boolean discardJSActions;

	private boolean discardPageThumbnails;

	private boolean discardXMPData;

	private boolean discardUnusedResources;

	private boolean linearize;

	private boolean jpegConvertCMYKToRGBOn17;

	private ImageHandler imageHandler;

	/**
	 * Remove the usage rights (Reader extensions).
	 */
	public boolean isClearUsageRights() {
		return clearUsageRights;
	}

	public void setClearUsageRights(boolean clearUsageRights) {
		this.clearUsageRights = clearUsageRights;
	}

	/**
	 * Clear the signatures of a signed document; otherwise a signed document is not optimized.
	 */
	public boolean isClearSignatures() {
		return clearSignatures;
	}

	public void setClearSignatures(boolean clearSignatures) {
		this.clearSignatures = clearSignatures;
	}

	/**
	 * Drop the hidden layers and keep the visible content.
	 */
	public boolean isFlattenLayers() {
		return flattenLayers;
	}

	public void setFlattenLayers(boolean flattenLayers) {
		this.flattenLayers = flattenLayers;
	}

	/**
	 * Point every use of an image at one copy of it.
	 */
	public boolean isMergeDuplicateImages() {
		return mergeDuplicateImages;
	}

	public void setMergeDuplicateImages(boolean mergeDuplicateImages) {
		this.mergeDuplicateImages = mergeDuplicateImages;
	}

	/**
	 * Point every use of a font at one copy of it.
	 */
	public boolean isMergeDuplicateFonts() {
		return mergeDuplicateFonts;
	}

	public void setMergeDuplicateFonts(boolean mergeDuplicateFonts) {
		this.mergeDuplicateFonts = mergeDuplicateFonts;
	}

	/**
	 * Remove the alternate images.
	 */
	public boolean isDiscardAltImages() {
		return discardAltImages;
	}

	public void setDiscardAltImages(boolean discardAltImages) {
		this.discardAltImages = discardAltImages;
	}

	/**
	 * Remove the link annotations.
	 */
	public boolean isDiscardLinks() {
		return discardLinks;
	}

	public void setDiscardLinks(boolean discardLinks) {
		this.discardLinks = discardLinks;
	}

	/**
	 * Remove the annotations other than form fields.
	 */
	public boolean isDiscardAnnotations() {
		return discardAnnotations;
	}

	public void setDiscardAnnotations(boolean discardAnnotations) {
		this.discardAnnotations = discardAnnotations;
	}

	/**
	 * Draw the annotations into the page content (when they are not discarded).
	 */
	public boolean isFlattenAnnotations() {
		return flattenAnnotations;
	}

	public void setFlattenAnnotations(boolean flattenAnnotations) {
		this.flattenAnnotations = flattenAnnotations;
	}

	/**
	 * Remove the bookmarks.
	 */
	public boolean isDiscardBookmarks() {
		return discardBookmarks;
	}

	public void setDiscardBookmarks(boolean discardBookmarks) {
		this.discardBookmarks = discardBookmarks;
	}

	/**
	 * Remove the document information.
	 */
	public boolean isDiscardDocumentInfo() {
		return discardDocumentInfo;
	}

	public void setDiscardDocumentInfo(boolean discardDocumentInfo) {
		this.discardDocumentInfo = discardDocumentInfo;
	}

	/**
	 * Remove the file attachments.
	 */
	public boolean isDiscardFileAttachments() {
		return discardFileAttachments;
	}

	public void setDiscardFileAttachments(boolean discardFileAttachments) {
		this.discardFileAttachments = discardFileAttachments;
	}

	/**
	 * Remove the form fields.
	 */
	public boolean isDiscardFormFields() {
		return discardFormFields;
	}

	public void setDiscardFormFields(boolean discardFormFields) {
		this.discardFormFields = discardFormFields;
	}

	/**
	 * Draw the form fields into the page content (when they are not discarded).
	 */
	public boolean isFlattenFormFields() {
		return flattenFormFields;
	}

	public void setFlattenFormFields(boolean flattenFormFields) {
		this.flattenFormFields = flattenFormFields;
	}

	/**
	 * Remove the JavaScript actions.
	 */
	public boolean isDiscardJSActions() {
		return discardJSActions;
	}

	public void setDiscardJSActions(boolean discardJSActions) {
		this.discardJSActions = discardJSActions;
	}

	/**
	 * Remove the page thumbnails.
	 */
	public boolean isDiscardPageThumbnails() {
		return discardPageThumbnails;
	}

	public void setDiscardPageThumbnails(boolean discardPageThumbnails) {
		this.discardPageThumbnails = discardPageThumbnails;
	}

	/**
	 * Remove the XMP metadata.
	 */
	public boolean isDiscardXMPData() {
		return discardXMPData;
	}

	public void setDiscardXMPData(boolean discardXMPData) {
		this.discardXMPData = discardXMPData;
	}

	/**
	 * Remove the resources the page content does not use.
	 */
	public boolean isDiscardUnusedResources() {
		return discardUnusedResources;
	}

	public void setDiscardUnusedResources(boolean discardUnusedResources) {
		this.discardUnusedResources = discardUnusedResources;
	}

	/**
	 * Write the document for fast web view.
	 */
	public boolean isLinearize() {
		return linearize;
	}

	public void setLinearize(boolean linearize) {
		this.linearize = linearize;
	}

	/**
	 * Write CMYK images that are converted to JPEG as RGB.
	 */
	public boolean isJPEGConvertCMYKToRGBOn17() {
		return jpegConvertCMYKToRGBOn17;
	}

	public void setJPEGConvertCMYKToRGBOn17(boolean jpegConvertCMYKToRGBOn17) {
		this.jpegConvertCMYKToRGBOn17 = jpegConvertCMYKToRGBOn17;
	}

	/**
	 * The handler that chooses how each image is written, or null to leave the images alone.
	 */
	public ImageHandler getImageHandler() {
		return imageHandler;
	}

	public void setImageHandler(ImageHandler imageHandler) {
		this.imageHandler = imageHandler;
	}
}
