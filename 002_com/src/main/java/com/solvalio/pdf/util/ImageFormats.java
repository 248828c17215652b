package com.solvalio.pdf.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The image file types that can be imported as pages.
 */
public class ImageFormats {
	/**
	 * File extensions and type names, in lower case: JPEG, TIFF, PNG and GIF.
	 */
	public static final Set<String> SUPPORTED_TYPES = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
			"jpg", "jpe", "jpeg", "tif", "tiff", "png", "gif"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
}
