/*
 * Shows an image's kind, place and size in an information dialog, using the text and dialog
 * helpers shared with other content items.
 */
package com.solvalio.properties.dialogs;

import com.solvalio.editing.EditingViewer;
import com.solvalio.ocr.edit.content.ImageData;
import com.solvalio.pdf.ui.PageView;

/**
 * The properties of an image.
 */
public class ImageActions {

	private final EditingViewer viewer;

	public ImageActions(EditingViewer viewer) {
		this.viewer = viewer;
	}

	public void apply(ImageData image, PageView page) {
		// When the image has no bounds, the dialog shows only the word Image.
		ItemActions.show(page, "Image", ItemActions.describe("Image", image)); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
