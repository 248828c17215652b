/*
 * Draws a barcode of a configured type into a width-by-height box and keeps the settings it was
 * read from. The constructor parses attributes of an XML settings element, and toSettings writes
 * back only the values that differ from their defaults. Between those two, the getters and setters
 * edit the same fields. On the first paint or isAvailable call, createBean resolves the type name
 * to a barcode4j bean, configures it from these fields and caches it. paint then scales and shifts
 * the graphics context according to the bean type, draws, and restores the context.
 */
package com.solvalio.pdf.forms;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.form.Form;
import com.solvalio.xml.XmlElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.util.Arrays;
import java.util.StringTokenizer;

import org.krysalis.barcode4j.BarcodeDimension;
import org.krysalis.barcode4j.ChecksumMode;
import org.krysalis.barcode4j.DefaultBarcodeClassResolver;
import org.krysalis.barcode4j.HumanReadablePlacement;
import org.krysalis.barcode4j.impl.AbstractBarcodeBean;
import org.krysalis.barcode4j.impl.code128.Code128Bean;
import org.krysalis.barcode4j.impl.code39.Code39Bean;
import org.krysalis.barcode4j.impl.pdf417.PDF417Bean;
import org.krysalis.barcode4j.output.java2d.Java2DCanvasProvider;

public class BarcodeField implements BarcodeRenderer {
	private String barcodeType;
	private Integer errorCorrectionLevel;
	/**
	 * -1 marks an unset data length. Only positive values drive the sample-width scaling in paint
	 * and are written by toSettings.
	 */
	private int dataLength = -1;
	private String textLocation;
	public static String TEXT_BELOW = "below";
	public static String TEXT_ABOVE = "above";
	public static String TEXT_BELOW_EMBEDDED = "belowEmbedded";
	public static String TEXT_ABOVE_EMBEDDED = "aboveEmbedded";
	public static String TEXT_NONE = "none";
	public static String UNIT_MM = "mm";
	public static String UNIT_IN = "in";
	public static String UNIT_CM = "cm";
	private Double moduleHeight;
	private String moduleHeightUnit;
	private Double moduleWidth;
	private String moduleWidthUnit;
	private Integer dataColumnCount;
	private Integer dataRowCount;
	private Integer rowColumnRatio;
	private Integer truncate;

	/**
	 * Built lazily by createBean and reused on later paints. It stays null when the type cannot be
	 * resolved or instantiated.
	 */
	private AbstractBarcodeBean bean;
	/**
	 * Drawn in place of the barcode when no bean could be created.
	 */
	private String errorMessage = "Barcode type not found";
	
	private static final double DEFAULT_WIDE_NARROW_RATIO = 3;
	/**
	 * Passed to Code39 beans as the wide factor. toSettings omits it while it equals the default
	 * of 3.
	 */
	private double wideNarrowRatio = DEFAULT_WIDE_NARROW_RATIO;
	/**
	 * Code39 checksum mode name. "ignore" is the default, and a configured "none" is also stored
	 * as "ignore".
	 */
	private String checksum = "ignore";

	public BarcodeField(XmlElement settings) {
		// Each attribute is read only when present, so absent ones keep their field defaults.
		if (settings.getAttribute("type") != null) {
			barcodeType = settings.getAttribute("type");
		}
		if (settings.getAttribute("errorCorrectionLevel") != null) {
			errorCorrectionLevel = new Integer(settings.getInt("errorCorrectionLevel", -1));
		}
		if (settings.getAttribute("dataLength") != null) {
			dataLength = settings.getInt("dataLength", -1);
		}
		// A width such as "0.3mm" is split into the number 0.3 and the unit "mm". A zero width is
		// stored as null, so paint falls back to fitting the configured data length.
		if (settings.getAttribute("moduleWidth") != null) {
			moduleWidth = new Double(ColorUtil.toDouble(stripUnit(settings.getAttribute("moduleWidth"))));
			if (moduleWidth == 0) {
				moduleWidth = null;
			}
			moduleWidthUnit = parseUnit(settings.getAttribute("moduleWidth"));
		}
		if (settings.getAttribute("moduleHeight") != null) {
			moduleHeight = new Double(ColorUtil.toDouble(stripUnit(settings.getAttribute("moduleHeight"))));
			moduleHeightUnit = parseUnit(settings.getAttribute("moduleHeight"));
		}
		if (settings.getAttribute("textLocation") != null) {
			textLocation = settings.getAttribute("textLocation");
		}
		// Column and row counts are taken only as a pair; either one alone is ignored.
		if (settings.getAttribute("dataColumnCount") != null && settings.getAttribute("dataRowCount") != null) {
			dataColumnCount = new Integer(settings.getInt("dataColumnCount", -1));
			dataRowCount = new Integer(settings.getInt("dataRowCount", -1));
		}
		if (settings.getAttribute("rowColumnRatio") != null) {
			rowColumnRatio = new Integer(settings.getInt("rowColumnRatio", -1));
		}
		if (settings.getAttribute("wideNarrowRatio") != null) {
			wideNarrowRatio = parseWideNarrowRatio (settings.getAttribute("wideNarrowRatio"));
		}
		if (settings.getAttribute("truncate") != null) {
			truncate = new Integer(settings.getInt("truncate", -1));	
		}
		if (settings.getAttribute("checksum") != null) {
			checksum = settings.getAttribute("checksum");
			if ("none".equalsIgnoreCase(checksum)) {
				checksum = "ignore";
			}
		}
	}

	/**
	 * Reads "wide:narrow" as wide divided by narrow, e.g. "5:2" gives 2.5 and "3" gives 3.
	 * "fixed", or any other non-numeric first part, gives the default 3.
	 */
	private double parseWideNarrowRatio(String s) {
		StringTokenizer st = new StringTokenizer(s, ":");
		if (st.hasMoreTokens()) {
			String t = st.nextToken();
			try {
				double w = Double.parseDouble(t);
				double n = 1;
				if (st.hasMoreTokens()) {
					n = Double.parseDouble(st.nextToken());					
				}
				return w/n;
			} catch (NumberFormatException e) {
				if ("fixed".equalsIgnoreCase(t)) {
					return DEFAULT_WIDE_NARROW_RATIO;
				}
			}
		}
		return DEFAULT_WIDE_NARROW_RATIO;
	}

	/**
	 * Returns the first unit found as a substring, checking mm, then cm, then in. Returns null
	 * when none occurs.
	 */
	public String parseUnit(String w) {
		if (w != null) {
			if (w.indexOf(UNIT_MM) >= 0) {
				return UNIT_MM;
			} else if (w.indexOf(UNIT_CM) >= 0) {
				return UNIT_CM;
			} else if  (w.indexOf(UNIT_IN) >= 0) {
				return UNIT_IN;
			}
		}
		return null;
	}

	/**
	 * Returns the text before the first unit found, checking in the same order as parseUnit, e.g.
	 * "1.5cm" gives "1.5". Returns null when no unit occurs.
	 */
	public String stripUnit(String w) {
		if (w != null) {
			if (w.indexOf(UNIT_MM) >= 0) {
				return w.substring(0, w.indexOf(UNIT_MM));
			} else if (w.indexOf(UNIT_CM) >= 0) {
				return w.substring(0, w.indexOf(UNIT_CM));
			} else if  (w.indexOf(UNIT_IN) >= 0) {
				return w.substring(0, w.indexOf(UNIT_IN));
			}
		}
		return null;
	}

	@Override
	public void paint(Graphics2D g2, double w, double h, String value) {
		createBean();
		Color perviousColor = g2.getColor();
		AffineTransform perviousTransform = g2.getTransform();
		try {
			if (bean != null) {
				g2.setColor(Color.black);
				// Antialiasing is off while drawing, so bar edges are not blended. The earlier
				// hint is put back afterwards when one was set.
				Object previousAliasingHint = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
									RenderingHints.VALUE_ANTIALIAS_OFF);

				if (bean instanceof PDF417Bean) {
					// The column count comes from the box width. With w of 100 and a module width
					// of 0.25, 17 modules per column give 100 / 4.25 = 23 columns; subtracting 4
					// leaves 19 for setColumns.
					int columns = (int)(w / (17 * bean.getModuleWidth()));
					((PDF417Bean)bean).setColumns(columns - 4);
					BarcodeDimension dim = bean.calcDimensions(value);
					// The barcode is stretched to fill the box less 5 units of width and 2 of
					// height. The translate runs in scaled space, so 1/sy there moves the drawing
					// down by one unscaled unit.
					double sx = (w - 5) / dim.getWidth();
					double sy = (h - 2) / dim.getHeight();
					g2.scale(sx, sy);
					g2.translate(2.5, 1 / sy);
				} else if (bean instanceof Code128Bean || bean instanceof Code39Bean) {
					BarcodeDimension dim = bean.calcDimensions(value);
					// Without an explicit module width, the horizontal scale comes from a sample
					// value of dataLength characters, so any value of that length fills w. For
					// dataLength 5 the sample is "A0A0A" for Code128 and "00000" for Code39.
					if (moduleWidth == null && dataLength > 0) {
						// scale to the width of a sample value of the configured data length
						char[] chars = new char[dataLength];
						if (bean instanceof Code128Bean) {
							char[] v = new char[]{'A','0'};
							int i = 0;
							for (int x = 0; x < chars.length; x++) {
								chars[x] = v[i];
								i = (i + 1) % 2;
							}
						}else {
							Arrays.fill(chars, '0');
						}
						BarcodeDimension sampleDim = bean.calcDimensions(new String(chars));
						g2.scale(w / sampleDim.getWidth(), 1.0);
					} else if (dim.getWidth() > w) {
						g2.scale(w / dim.getWidth(), 1.0);
					}
					// The height is always stretched or shrunk to exactly h.
					g2.scale(1, h / dim.getHeight());
				} else {
					// Other types are shrunk along an axis that overflows and centered along one
					// that fits. For example, a 40-wide barcode in a 100-wide box shifts right by
					// 30.
					BarcodeDimension dim = bean.calcDimensions(value);
					if (dim.getWidth() > w) {
						g2.scale(w / dim.getWidth(), 1.0);
					} else {
						g2.translate((w - dim.getWidth())/2,0);
					}
					if (dim.getHeight() > h) {
						g2.scale(1.0, h / dim.getHeight());					
					} else {
						g2.translate(0, (h - dim.getHeight())/2);
					}
				}
				// Orientation 0 draws the barcode unrotated at the origin of the transformed
				// context.
				bean.generateBarcode(new Java2DCanvasProvider(g2, 0/*orientation*/), value);
				if (previousAliasingHint != null) {
					g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, previousAliasingHint);
				}
			} else {
				Form.drawMessage(g2, w, h, errorMessage);
			}
		} finally {
			g2.setColor(perviousColor);
			g2.setTransform(perviousTransform);
		}
	}
	
	/**
	 * Produces a "barcode" element whose attributes the constructor reads back. Unset, negative
	 * and default values are left out, so a round trip keeps the same settings.
	 */
	public XmlElement toSettings() {
		XmlElement barcodeElement = new XmlElement("barcode");
		if (barcodeType != null) {
			barcodeElement.setAttribute("type", barcodeType);
		}
		if (errorCorrectionLevel != null && errorCorrectionLevel > -1) {
			barcodeElement.setAttribute("errorCorrectionLevel", errorCorrectionLevel);
		}
		if (dataLength > 0) {
			barcodeElement.setAttribute("dataLength", dataLength);
		}
		if (moduleWidth != null && moduleWidth > 0) {
			// Value and unit are concatenated, e.g. 0.3 and "mm" give "0.3mm", which is what
			// stripUnit and parseUnit split apart.
			barcodeElement.setAttribute("moduleWidth", moduleWidth + moduleWidthUnit);
		}
		if (moduleHeight != null && moduleHeight > 0) {
			barcodeElement.setAttribute("moduleHeight", moduleHeight + moduleHeightUnit);
		}
		if (textLocation != null) {
			barcodeElement.setAttribute("textLocation", textLocation);
		}
		if (dataColumnCount != null && dataRowCount != null && dataColumnCount > -1 && dataRowCount > -1) {
			barcodeElement.setAttribute("dataColumnCount", dataColumnCount);
			barcodeElement.setAttribute("dataRowCount", dataRowCount);
		}
		if  (rowColumnRatio != null && rowColumnRatio > 0) {
			barcodeElement.setAttribute("rowColumnRatio", rowColumnRatio);
		}
		if (truncate != null && truncate >= 0) {
			barcodeElement.setAttribute("truncate", truncate);
		}
		if (wideNarrowRatio != DEFAULT_WIDE_NARROW_RATIO) {
			barcodeElement.setAttribute("wideNarrowRatio", String.valueOf(wideNarrowRatio));
		}
		if (checksum != null && !"ignore".equals(checksum)) {
			barcodeElement.setAttribute("checksum", checksum);
		}
		return barcodeElement;
	}

	public Integer getErrorCorrectionLevel() {
		return errorCorrectionLevel;
	}

	public void setErrorCorrectionLevel(Integer errorCorrectionLevel) {
		this.errorCorrectionLevel = errorCorrectionLevel;
	}

	public int getDataLength() {
		return dataLength;
	}

	public void setDataLength(int dataLength) {
		this.dataLength = dataLength;
	}

	public String getTextLocation() {
		return textLocation;
	}

	public void setTextLocation(String textLocation) {
		this.textLocation = textLocation;
	}

	public Double getModuleHeight() {
		return moduleHeight;
	}

	public void setModuleHeight(Double moduleHeight, String u) {
		this.moduleHeight = moduleHeight;
		this.moduleHeightUnit = u;
	}

	public Double getModuleWidth() {
		return moduleWidth;
	}
	
	/**
	 * Multiplies cm by 10 and inches by 25.4, e.g. 0.01 in gives 0.254 mm. For mm, null or any
	 * other unit, d is returned unchanged.
	 */
	public static double toMillimeters(double d, String u) {
		if (ColorUtil.isEqual(u, UNIT_CM)) {
			return d * 10;
		}
		if (ColorUtil.isEqual(u, UNIT_IN)) { 
			return d * 25.4 ;
		}
		if (ColorUtil.isEqual(u, UNIT_MM)) {
			return d;
		}
		return d;
	}

	public void setModuleWidth(Double moduleWidth, String u) {
		this.moduleWidth = moduleWidth;
		this.moduleWidthUnit = u;
	}

	public Integer getDataColumnCount() {
		return dataColumnCount;
	}

	public void setDataColumnCount(Integer dataColumnCount) {
		this.dataColumnCount = dataColumnCount;
	}

	public Integer getDataRowCount() {
		return dataRowCount;
	}

	public void setDataRowCount(Integer dataRowCount) {
		this.dataRowCount = dataRowCount;
	}

	public Integer getRowColumnRatio() {
		return rowColumnRatio;
	}

	public void setRowColumnRatio(Integer rowColumnRatio) {
		this.rowColumnRatio = rowColumnRatio;
	}

	public Integer getTruncate() {
		return truncate;
	}

	public void setTruncate(Integer truncate) {
		this.truncate = truncate;
	}

	public String getType() {
		return barcodeType;
	}

	public void setType(String barcodeType) {
		this.barcodeType = barcodeType;
	}

	public String getModuleHeightUnit() {
		return moduleHeightUnit;
	}

	public void setModuleHeightUnit(String moduleHeightUnit) {
		this.moduleHeightUnit = moduleHeightUnit;
	}

	public String getModuleWidthUnit() {
		return moduleWidthUnit;
	}

	public void setModuleWidthUnit(String moduleWidthUnit) {
		this.moduleWidthUnit = moduleWidthUnit;
	}
	
	/**
	 * Resolves the type name through barcode4j's default resolver and configures a new bean before
	 * caching it. A bean is built only while the field is null, so setters called after one exists
	 * do not change what is drawn. Any Throwable, including one from an unknown type, leaves the
	 * bean null.
	 */
	private AbstractBarcodeBean createBean() {
		if (bean == null) {
			try {
				DefaultBarcodeClassResolver resolver = new DefaultBarcodeClassResolver();
				Class<?> clazz = resolver.resolveBean(getType());
				AbstractBarcodeBean tmpBean = (AbstractBarcodeBean)clazz.newInstance();
				// With the quiet zone off, the bars start at the origin of the painted box.
				tmpBean.doQuietZone(false);
				if (getModuleWidth() != null && getModuleWidth() > 0) {
					tmpBean.setModuleWidth(toMillimeters(getModuleWidth(), getModuleWidthUnit()));
				} else {
					// 0.25 mm is the module width used when none is configured.
					tmpBean.setModuleWidth(0.25);
				}
				// The embedded variants map to the same placements as below and above. An
				// unrecognized name leaves the bean's own placement.
				if (getTextLocation() != null) {
					if (ColorUtil.isEqual(getTextLocation(), TEXT_BELOW)) {
						tmpBean.setMsgPosition(HumanReadablePlacement.HRP_BOTTOM);
					} else if (ColorUtil.isEqual(getTextLocation(), TEXT_ABOVE)) {
						tmpBean.setMsgPosition(HumanReadablePlacement.HRP_TOP);
					} else if (ColorUtil.isEqual(getTextLocation(), TEXT_BELOW_EMBEDDED)) {
						tmpBean.setMsgPosition(HumanReadablePlacement.HRP_BOTTOM);
					} else if (ColorUtil.isEqual(getTextLocation(), TEXT_ABOVE_EMBEDDED)) {
						tmpBean.setMsgPosition(HumanReadablePlacement.HRP_TOP);
					} else if (ColorUtil.isEqual(getTextLocation(), TEXT_NONE)) {
						tmpBean.setMsgPosition(HumanReadablePlacement.HRP_NONE);
					}
				}
				if (tmpBean instanceof PDF417Bean) {
					// Only non-negative levels are applied; otherwise the bean keeps its default
					// level.
					if (getErrorCorrectionLevel() != null && getErrorCorrectionLevel() >= 0) {
						((PDF417Bean)tmpBean).setErrorCorrectionLevel(getErrorCorrectionLevel());						
					}
				} else if (tmpBean instanceof Code39Bean) {
					((Code39Bean)tmpBean).setWideFactor(wideNarrowRatio);
					// A checksum name that ChecksumMode does not recognize throws
					// IllegalArgumentException. It is caught, so the bean keeps its default mode.
					try {
						((Code39Bean)tmpBean).setChecksumMode(ChecksumMode.byName(checksum));
					} catch (IllegalArgumentException e) {
					}
				}
				bean = tmpBean;
			} catch(Throwable t) {
				bean = null;
			}
		} 
		
		return bean;
	}

	@Override
	public boolean isAvailable() {
		// Returns true when a bean can be built for the configured type. Calling this also builds
		// and caches the bean.
		if (createBean() != null) {
			return true;
		}
		return false;
	}
}
