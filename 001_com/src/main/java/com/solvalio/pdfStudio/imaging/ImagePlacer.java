package com.solvalio.pdfStudio.imaging;

import com.solvalio.layout.ContentResources;
import com.solvalio.layout.ImageSource;

/**
 * Places an image on the page made for it: the page is the image's size at its resolution, so the
 * image starts at the page's corner.
 */
public class ImagePlacer {

	/**
	 * @return where the image goes on its page.
	 */
	public ContentResources place(ImageSource source) {
		return new ContentResources(0, 0);
	}
}
