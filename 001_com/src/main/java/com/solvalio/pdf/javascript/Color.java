package com.solvalio.pdf.javascript;

import com.solvalio.colorspace.DeviceCmykColorSpace;

import java.awt.color.ColorSpace;

import org.mozilla.javascript.ScriptableObject;

/**
 * JavaScript Color Object.
 */
@SuppressWarnings("serial")
public class Color extends ScriptableObject {
	/**
	 * A transparent color.
	 */
	public static Object[] transparent = new Object[] { "T" };

	/**
	 * A predefined black color.
	 */
	public static Object[] black = new Object[] { "G", new Float(0) };

	/**
	 * A predefined white color.
	 */
	public static Object[] white = new Object[] { "G", new Float(1) };

	/**
	 * A predefined red color.
	 */
	public static Object[] red = new Object[] { "RGB", new Float(1), new Float(0), new Float(0) };

	/**
	 * A predefined green color.
	 */
	public static Object[] green = new Object[] { "RGB", new Float(0), new Float(1), new Float(0) };

	/**
	 * A predefined blue color.
	 */
	public static Object[] blue = new Object[] { "RGB", new Float(0), new Float(0), new Float(1) };

	/**
	 * A predefined cyan color.
	 */
	public static Object[] cyan = new Object[] { "CMYK", new Float(1), new Float(0), new Float(0), new Float(0) };

	/**
	 * A predefined magenta color.
	 */
	public static Object[] magenta = new Object[] { "CMYK", new Float(0), new Float(1), new Float(0), new Float(0) };

	/**
	 * A predefined yellow color.
	 */
	public static Object[] yellow = new Object[] { "CMYK", new Float(0), new Float(0), new Float(1), new Float(0) };

	/**
	 * A predefined 25% gray color.
	 */
	public static Object[] dkGray = new Object[] { "G", new Float(.25) };

	/**
	 * A predefined 50% gray color.
	 */
	public static Object[] gray = new Object[] { "G", new Float(.5) };

	/**
	 * A predefined 75% gray color.
	 */
	public static Object[] ltGray = new Object[] { "G", new Float(.75) };

	/**
	 * Get the transparent value.
	 */
	public Object jsGet_transparent() {
		return transparent;
	}

	/**
	 * Get the black value.
	 */
	public Object jsGet_black() {
		return black;
	}

	/**
	 * Get the white value.
	 */
	public Object jsGet_white() {
		return white;
	}

	/**
	 * Get the red value.
	 */
	public Object[] jsGet_red() {
		return red;
	}

	/**
	 * Get the green value.
	 */
	public Object[] jsGet_green() {
		return green;
	}

	/**
	 * Get the blue value.
	 */
	public Object[] jsGet_blue() {
		return blue;
	}

	/**
	 * Get the cyan value.
	 */
	public Object jsGet_cyan() {
		return cyan;
	}

	/**
	 * Get the magenta value.
	 */
	public Object jsGet_magenta() {
		return magenta;
	}

	/**
	 * Get the yellow value.
	 */
	public Object jsGet_yellow() {
		return yellow;
	}

	/**
	 * Get the dkGray value.
	 */
	public Object jsGet_dkGray() {
		return dkGray;
	}

	/**
	 * Get the gray value.
	 */
	public Object jsGet_gray() {
		return gray;
	}

	/**
	 * Get the ltGray value.
	 */
	public Object jsGet_ltGray() {
		return ltGray;
	}

	/**
	 * Compare two color arrays
	 * 
	 * @return boolean if colors are equal
	 */
	public Boolean jsFunction_equal(Object color1, Object color2) {
		Object[] colObj1 = QJSUtil.getArray(color1);
		Object[] colObj2 = QJSUtil.getArray(color2);

		java.awt.Color javaCol1 = getJavaColor(colObj1);
		java.awt.Color javaCol2 = getJavaColor(colObj2);

		if (javaCol1 == null && javaCol2 == null) {
			return Boolean.TRUE;
		} else if (javaCol1 == null || javaCol2 == null) {
			return Boolean.FALSE;
		}

		return javaCol1.equals(javaCol2);
	}

	/**
	 * Convert a java script color array into a java color.
	 * 
	 * @param colObj the java script color array
	 * @return the java color, null for a transparent color, black if the array is empty or unknown
	 */
	public static java.awt.Color getJavaColor(Object[] colObj) {
		if (colObj == null || colObj.length < 1)
			return java.awt.Color.black;

		if (colObj[0].equals("T")) { //$NON-NLS-1$
			return null;
		}

		else if (colObj[0].equals("G")) { //$NON-NLS-1$
			float col[] = new float[] { Float.parseFloat(colObj[1].toString()) };
			return new java.awt.Color(ColorSpace.getInstance(ColorSpace.CS_GRAY), col, 1);
		}

		else if (colObj[0].equals("RGB")) { //$NON-NLS-1$
			return new java.awt.Color(Float.parseFloat(colObj[1].toString()), 
					Float.parseFloat(colObj[2].toString()), 
					Float.parseFloat(colObj[3].toString()));
		}

		else if (colObj[0].equals("CMYK")) { //$NON-NLS-1$
			float col[] = new float[4];
			for (int i = 0; i < 4; i++) {
				col[i] = Float.parseFloat(colObj[i + 1].toString());
			}
			return new java.awt.Color(DeviceCmykColorSpace.colorSpace, col, 1);
		}

		else if (colObj[0] instanceof java.awt.Color) {
			return (java.awt.Color) colObj[0];
		}

		return java.awt.Color.black;
	}

	/**
	 * get java color into java script color array
	 * 
	 * @param javaColor the java color
	 * @return the java script color array
	 */
	public static Object[] getColorArray(java.awt.Color javaColor) {
		Object[] colorObj = null;

		if (javaColor == null || javaColor.equals(new java.awt.Color(0f, 0f, 0f, 0f))) {
			colorObj = new Object[1];
			colorObj[0] = "T";
		} else {
			if (javaColor.getColorSpace().equals(DeviceCmykColorSpace.colorSpace)) {
				float[] comp = javaColor.getComponents(null);
				colorObj = new Object[5];
				colorObj[0] = "CMYK";
				for (int i = 0; i < 4; i++) {
					colorObj[i + 1] = comp[i];
				}
			} else {
				float[] comp = javaColor.getColorComponents(null);
				if (comp.length == 1) {
					colorObj = new Object[2];
					colorObj[0] = "G";
					colorObj[1] = comp[0];
				} else {
					colorObj = new Object[4];
					colorObj[0] = "RGB";
					for (int i = 0; i < 3; i++) {
						colorObj[i + 1] = comp[i];
					}
				}
			}
		}

		return colorObj;
	}

	/**
	 * Returns the class for the color object.
	 */
	public String getClassName() {
		return "Color";
	}

}
