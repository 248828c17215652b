/*
 * Reads a DrawingML spPr element once, in the constructor, into plain fields that the getters
 * return unchanged. Every part is optional, and an absent part leaves its field null or false. The
 * line style is read before the preset geometry because ExtentShapeInfo receives it. The fill
 * colour comes either from an explicit sRGB value with optional alpha or from a theme scheme entry
 * looked up through the DocumentPart, adjusted by shade or alpha.
 */
package com.solvalio.drawing2;

import com.solvalio.docx.parts.DocumentPart;
import com.solvalio.drawing.ShapeGeometry;
import com.solvalio.h.drawing.ExtentShapeInfo;
import com.solvalio.render.shapes.Geometry;
import com.solvalio.render.shapes.Outline;
import com.solvalio.render.shapes.ShapeAttributes;
import com.solvalio.render.shapes.ShapeTransform;

import java.awt.Color;
import java.util.List;

import org.openxmlformats.schemas.drawingml.x2006.main.CTCustomGeometry2D;
import org.openxmlformats.schemas.drawingml.x2006.main.CTLineProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPositiveFixedPercentage;
import org.openxmlformats.schemas.drawingml.x2006.main.CTPresetGeometry2D;
import org.openxmlformats.schemas.drawingml.x2006.main.CTSRgbColor;
import org.openxmlformats.schemas.drawingml.x2006.main.CTSchemeColor;
import org.openxmlformats.schemas.drawingml.x2006.main.CTShapeProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTSolidColorFillProperties;
import org.openxmlformats.schemas.drawingml.x2006.main.CTTransform2D;
import org.openxmlformats.schemas.drawingml.x2006.main.STSchemeColorVal;

public class ShapeProperties implements ShapeAttributes {
	private Transform transform;
	private Geometry geometry;
	private ShapeGeometry presetGeometry;
	private Color fillColor;
	private Color lineColor;
	private Outline lineStyle;
	/**
	 * Both flips stay false unless xfrm is present and the attribute is set.
	 */
	private boolean flipH;
	private boolean flipV;
	private boolean noFill;

	public ShapeProperties(CTShapeProperties sp, DocumentPart docPart) {
		// Transforms
		CTTransform2D trf = sp.getXfrm();
		if (trf != null) {
			transform = new Transform(trf);
			if (trf.isSetFlipH())
				flipH = trf.getFlipH();
			if (trf.isSetFlipV())
				flipV = trf.getFlipV();
		}

		// Custom Geometry
		CTCustomGeometry2D cust = sp.getCustGeom();
		if (cust != null) {
			geometry = new CustomGeometry(cust);
		}
		
		// Line style
		CTLineProperties ln = sp.getLn();
		if (ln != null) {
			lineStyle = new LineStyle(ln);
			// A line marked as no line gives a null lineColor, the same as having no ln element at
			// all.
			lineColor = lineStyle.isNoLine() ? null : lineStyle.getColor();
		}
		
		// Preset Geometry
		CTPresetGeometry2D shape = sp.getPrstGeom();
		if (shape != null) {
			PresetGeometry sg = new PresetGeometry(shape);
			// The preset geometry gets the line style computed above; it is null when there is no
			// ln element.
			presetGeometry = new ExtentShapeInfo(sg, lineStyle);
		}
		
		// Fill Color
		CTSolidColorFillProperties solid = sp.getSolidFill();
		if (solid != null) {
			fillColor = solidFillColor(solid,docPart);
		}
		
		// No fill
		noFill = (sp.getNoFill() != null);
	}

	@Override
	public ShapeTransform getTransform() {
		return transform;
	}

	@Override
	public Geometry getGeometry() {
		return geometry;
	}

	@Override
	public Color getFillColor() {
		return fillColor;
	}

	@Override
	public Color getLineColor() {
		return lineColor;
	}

	@Override
	public Outline getLineStyle() {
		return lineStyle;
	}

	@Override
	public ShapeGeometry getPresetGeometry() {
		return presetGeometry;
	}

	private Color solidFillColor(CTSolidColorFillProperties solid, DocumentPart docPart) {
		if (solid != null) {
			CTSRgbColor rgb = solid.getSrgbClr();
			// If srgbClr exists but its value is not exactly three bytes, the code falls through
			// to the scheme colour.
			if (rgb != null) { // Read an explicit RGB color value
				byte[] val = rgb.getVal();
				if (val != null && val.length == 3) {
					// The mask turns signed bytes into 0–255; for example, byte -1 becomes 255.
					int r = val[0] & 0xFF;
					int g = val[1] & 0xFF;
					int b = val[2] & 0xFF;
					
					// Find any transparency
					List<?> alphaList = rgb.getAlphaList();
					if (!alphaList.isEmpty()) {
						CTPositiveFixedPercentage alpha = (CTPositiveFixedPercentage)alphaList.get(0);
						if (alpha != null) {
							// Alpha is in thousandths of a percent: 50000 gives 0.5 × 255 = 127.5,
							// which rounds to 128. Only the first alpha entry is used.
							int a = Math.round(((float)alpha.getVal() / 100000.0f) * 255);
							return new Color(r,g,b,a);
						}
					}
					
					return new Color(r,g,b);
				}
			}
			CTSchemeColor schemeClr = solid.getSchemeClr();
			if (schemeClr != null) {
				return schemeColor(schemeClr,docPart);
			}
		}

		return null;
	}

	private Color schemeColor(CTSchemeColor schemeClr, DocumentPart docPart) {
		STSchemeColorVal.Enum clrVal = schemeClr.getVal();
		if (clrVal != null && docPart != null) {
			// The scheme entry is looked up by the enum's int value; a null docPart or a missing
			// entry yields null.
			com.solvalio.docx.parts.theme.colors.SchemeEntry scheme = docPart.getSchemeEntry(clrVal.intValue());
			if (scheme != null) {
				Color base = scheme.getColor();
				if (base == null)
					return null;
				
				List<?> shadeList = schemeClr.getShadeList();
				// A shade list takes precedence, and alpha is read only when there is no shade.
				// The shade scales each channel, so 50000 turns (200,100,0) into (100,50,0), and
				// the three-argument Color makes the result opaque.
				if (!shadeList.isEmpty()) {
					CTPositiveFixedPercentage shade = (CTPositiveFixedPercentage)shadeList.get(0);
					if (shade != null) {
						float s = (float)shade.getVal() / 100000.0f;
						return new Color(Math.round(base.getRed() * s), Math.round(base.getGreen() * s), Math.round(base.getBlue() * s));
					}
				} else {
					List<?> alphaList = schemeClr.getAlphaList();
					if (!alphaList.isEmpty()) {
						CTPositiveFixedPercentage alpha = (CTPositiveFixedPercentage)alphaList.get(0);
						if (alpha != null) {
							int a = Math.round(((float)alpha.getVal() / 100000.0f) * 255);
							return new Color(base.getRed(), base.getGreen(), base.getBlue(),a);
						}
					}
				}
	
				// The base is returned unchanged when neither list has entries or when the first
				// entry is null.
				return base;
			}
		}
		
		return null;
	}

	@Override
	public boolean isFlipH() {
		return flipH;
	}

	@Override
	public boolean isFlipV() {
		return flipV;
	}

	@Override
	public boolean isNoFill() {
		return noFill;
	}

}
