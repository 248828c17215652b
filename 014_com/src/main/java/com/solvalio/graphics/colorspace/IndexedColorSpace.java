package com.solvalio.graphics.colorspace;

import com.solvalio.pdf.PDFException;

import java.awt.color.ColorSpace;
import java.awt.image.IndexColorModel;

/**
 * An Indexed colour space: one component, the index of an entry of the lookup table. The model
 * holds each entry already turned into RGB through the base space; the lookup table holds the
 * entries as the base space's bytes.
 */
public class IndexedColorSpace extends PdfColorSpace {

	private IndexColorModel model;
	private PdfColorSpace base;
	private byte[] lookup;

	public IndexedColorSpace(IndexColorModel model, PdfColorSpace base, byte[] lookup) {
		this.model = model;
		this.base = base;
		this.lookup = lookup;
	}

	public PdfColorSpace getBase() {
		return base;
	}

	public byte[] getLookup() {
		return lookup;
	}

	@Override
	public int getNumComponents() {
		return 1;
	}

	/**
	 * The space of the model's entries.
	 */
	@Override
	public ColorSpace getColorSpace() throws PDFException {
		return model.getColorSpace();
	}

	/**
	 * Samples are palette indices, read as they are.
	 */
	@Override
	protected float getSampleMax(int bpc) {
		return 1;
	}

	/**
	 * The colour of the entry the component indexes; an index past hival gives the last entry.
	 */
	@Override
	public int toRgb(float[] components) throws PDFException {
		return 0xff000000 | model.getRGB(index(components));
	}

	@Override
	public float[] toCIEXYZ(float[] components) throws PDFException {
		int rgb = model.getRGB(index(components));
		return getColorSpace().toCIEXYZ(new float[] { ((rgb >> 16) & 0xff) / 255f, ((rgb >> 8) & 0xff) / 255f, (rgb & 0xff) / 255f });
	}

	private int index(float[] components) {
		return Math.max(0, Math.min(Math.round(components[0]), model.getMapSize() - 1));
	}
}
