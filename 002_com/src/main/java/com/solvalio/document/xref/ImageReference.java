package com.solvalio.document.xref;

import com.solvalio.pdf.objects.PdfReference;

/**
 * An image XObject as a page uses it: its resource name, its size in pixels and its reference.
 */
public class ImageReference {
	public String name;
	public int width;
	public int height;
	public PdfReference reference;
}
