/*
 * An AWT Font whose family, style and fractional size come from a FontDescriptor, which also
 * answers the bold and italic queries and builds the metrics.
 */
package com.solvalio.pdf.fonts.loader;

import com.solvalio.pdf.support.FontStyleUtil;

import java.awt.Font;
import java.awt.FontMetrics;

public class DescribedFont extends Font {
	
	private FontDescriptor descriptor;

	public DescribedFont(FontDescriptor descriptor, float size) {
		super(descriptor.getFamily(), FontStyleUtil.styleFor(descriptor.isBold(), descriptor.isItalic()), (int) size);
		// The superclass takes an int size, so pointSize restores the fraction, keeping 10.5
		// rather than 10.
		this.pointSize = size;
		this.descriptor = descriptor;
	}
	
	@Override
	public boolean isBold() {
		return descriptor.isBold();
	}
	
	@Override
	public boolean isItalic() {
		return descriptor.isItalic();
	}
	
	public FontMetrics getMetrics() {
		return descriptor.createMetrics(getSize2D(), getTransform(), this);
	}
	
	public FontDescriptor getDescriptor() {
		return descriptor;
	}

}
