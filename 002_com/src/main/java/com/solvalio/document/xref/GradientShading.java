package com.solvalio.document.xref;

import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.geom.Point2D;

/**
 * A shading pattern (PatternType 2) for a Java2D GradientPaint: an axial RGB shading from the
 * paint's first point and colour to its second, extended past both ends as GradientPaint is.
 * The paint's points are in the page's top-down coordinates and are flipped at the page top.
 */
public class GradientShading extends PdfDictionary {
	private GradientPaint paint;
	private String resourceName;

	/**
	 * @param name the resource name used until the page gives one
	 * @param topY the page's top edge in PDF coordinates
	 */
	public GradientShading(String name, GradientPaint paint, double topY) {
		this.paint = paint;
		this.resourceName = name;

		Point2D p1 = paint.getPoint1();
		Point2D p2 = paint.getPoint2();
		PdfArray coords = new PdfArray();
		coords.add(new PdfNumber(p1.getX()));
		coords.add(new PdfNumber(topY - p1.getY()));
		coords.add(new PdfNumber(p2.getX()));
		coords.add(new PdfNumber(topY - p2.getY()));

		PdfDictionary function = new PdfDictionary();
		function.put("FunctionType", new PdfInteger(2)); //$NON-NLS-1$
		PdfArray domain = new PdfArray();
		domain.add(new PdfInteger(0));
		domain.add(new PdfInteger(1));
		function.put("Domain", domain); //$NON-NLS-1$
		function.put("C0", toRgb(paint.getColor1())); //$NON-NLS-1$
		function.put("C1", toRgb(paint.getColor2())); //$NON-NLS-1$
		function.put("N", new PdfInteger(1)); //$NON-NLS-1$

		PdfArray extend = new PdfArray();
		extend.add(new PdfBoolean(true));
		extend.add(new PdfBoolean(true));

		PdfDictionary shading = new PdfDictionary();
		shading.put("ShadingType", new PdfInteger(2)); //$NON-NLS-1$
		shading.put("ColorSpace", new PdfName("DeviceRGB")); //$NON-NLS-1$ //$NON-NLS-2$
		shading.put("Coords", coords); //$NON-NLS-1$
		shading.put("Function", function); //$NON-NLS-1$
		shading.put("Extend", extend); //$NON-NLS-1$

		put("Type", new PdfName("Pattern")); //$NON-NLS-1$ //$NON-NLS-2$
		put("PatternType", new PdfInteger(2)); //$NON-NLS-1$
		put("Shading", shading); //$NON-NLS-1$
	}

	private static PdfArray toRgb(Color c) {
		PdfArray a = new PdfArray();
		a.add(new PdfNumber(c.getRed() / 255.0));
		a.add(new PdfNumber(c.getGreen() / 255.0));
		a.add(new PdfNumber(c.getBlue() / 255.0));
		return a;
	}

	/**
	 * Two paints give the same shading when their points, colours and cycling are equal.
	 */
	public static boolean matches(GradientPaint a, GradientPaint b) {
		return a.getPoint1().equals(b.getPoint1()) && a.getPoint2().equals(b.getPoint2())
				&& a.getColor1().equals(b.getColor1()) && a.getColor2().equals(b.getColor2())
				&& a.isCyclic() == b.isCyclic();
	}

	/**
	 * The paint this shading was made for.
	 */
	public GradientPaint getPaint() {
		return paint;
	}

	public String getResourceName() {
		return resourceName;
	}

	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}
}
