package com.solvalio.pdf.annotation;

import com.solvalio.model.document.AppearanceForm;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.support.AppearanceCache;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.util.PdfWriter;
import com.solvalio.pdf.xref.FDFDocument;
import com.solvalio.xml.XmlElement;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HexFormat;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Conversions between annotation dictionaries and their XFDF form (flags, border styles, colors,
 * rectangles and points), and the loading of annotation appearances.
 */
public class XfdfUtil {

	/**
	 * At least one and at most four decimals, with '.' as the separator under any locale.
	 */
	public static final DecimalFormat NUMBER_FORMAT = new DecimalFormat("0.0###", new DecimalFormatSymbols(Locale.US));

	/**
	 * The XFDF names of the annotation flags, by bit: bit 0 (1) is invisible, bit 1 (2) hidden,
	 * bit 2 (4) print and so on.
	 */
	private static final String[] FLAG_NAMES = { "invisible", "hidden", "print", "nozoom", "norotate", "noview",
			"readonly", "locked", "togglenoview", "lockedcontents" };

	/**
	 * The stroke of a border style dictionary. W defaults to 1 and a W of 0 or less gives 0. A
	 * dashed style (S /D) with a usable D array gives a dashed stroke with butt caps, anything else
	 * a solid one.
	 */
	public static BasicStroke toStroke(PdfDictionary borderStyle) throws PDFException {
		float width = 1;
		if (borderStyle.get("W") != null) {
			width = Math.max(0, ColorUtil.toFloat(borderStyle.get("W")));
		}

		PdfObject style = borderStyle.get("S");
		if (style instanceof PdfName && ((PdfName) style).nameEquals("D") && borderStyle.get("D") instanceof PdfArray) {
			PdfArray dash = (PdfArray) borderStyle.get("D");
			float[] dashArray = new float[dash.size()];
			for (int i = 0; i < dash.size(); i++) {
				dashArray[i] = ColorUtil.toFloat(dash.get(i));
			}
			if (PdfConverter.isValidDashArray(dashArray)) {
				return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dashArray, 0f);
			}
		}
		return new BasicStroke(width, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
	}

	/**
	 * The XFDF style name of a border style dictionary's S entry; solid when S is missing or
	 * unknown.
	 */
	public static String styleName(PdfDictionary borderStyle) throws PDFException {
		PdfObject style = borderStyle.get("S");
		if (style instanceof PdfName) {
			if (((PdfName) style).nameEquals("D")) {
				return "dash";
			} else if (((PdfName) style).nameEquals("B")) {
				return "bevelled";
			} else if (((PdfName) style).nameEquals("I")) {
				return "inset";
			} else if (((PdfName) style).nameEquals("U")) {
				return "underline";
			}
		}
		return "solid";
	}

	/**
	 * The border style dictionary of the XFDF style, width and dashes attributes, or null when
	 * none of them is given. W defaults to 1; the cloudy style is written through BE, so its S is
	 * solid.
	 */
	public static PdfDictionary borderStyleFrom(String style, String width, String dashes) {
		if (style == null && width == null && dashes == null) {
			return null;
		}

		PdfDictionary borderStyle = new PdfDictionary();
		borderStyle.put("W", new PdfNumber(ColorUtil.toDouble(width, 1.0)));

		String s = "S";
		if ("dash".equals(style)) {
			s = "D";
		} else if ("bevelled".equals(style)) {
			s = "B";
		} else if ("inset".equals(style)) {
			s = "I";
		} else if ("underline".equals(style)) {
			s = "U";
		}
		borderStyle.put("S", new PdfName(s));

		if (dashes != null) {
			borderStyle.put("D", parseNumbers(dashes));
		}
		return borderStyle;
	}

	/**
	 * The XFDF flags attribute: the names of the flags set, comma separated.
	 */
	public static String flagsString(Annotation annotation) {
		StringBuilder flags = new StringBuilder();
		int bits = annotation.getFlags();
		for (int i = 0; i < FLAG_NAMES.length; i++) {
			if ((bits & (1 << i)) != 0) {
				if (flags.length() > 0) {
					flags.append(',');
				}
				flags.append(FLAG_NAMES[i]);
			}
		}
		return flags.toString();
	}

	/**
	 * The F entry of an XFDF flags attribute. Unknown names are ignored.
	 */
	public static PdfInteger parseFlags(String flags) {
		int bits = 0;
		StringTokenizer st = new StringTokenizer(flags, ", ");
		while (st.hasMoreTokens()) {
			String name = st.nextToken();
			for (int i = 0; i < FLAG_NAMES.length; i++) {
				if (FLAG_NAMES[i].equalsIgnoreCase(name)) {
					bits |= 1 << i;
				}
			}
		}
		return new PdfInteger(bits);
	}

	/**
	 * An RGB color array of an XFDF color ("#rrggbb"), or null when the text is no color.
	 */
	public static PdfArray parseColor(String color) {
		Color c = ColorUtil.parseColor(color, null);
		return c != null ? ColorUtil.toPdfColor(c) : null;
	}

	/**
	 * Writes the color as "#rrggbb" under the name; a null color writes nothing.
	 */
	public static void setColorAttribute(XmlElement e, String name, Color color) {
		if (color != null) {
			e.setAttribute(name, ColorUtil.toHex(color));
		}
	}

	/**
	 * Writes the numbers of the array as "n1,n2,..." under the name, the form parseNumbers reads.
	 */
	public static void writeArray(XmlElement e, String name, PdfArray array) throws PDFException {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < array.size(); i++) {
			if (i > 0) {
				text.append(',');
			}
			text.append(NUMBER_FORMAT.format(ColorUtil.toDouble(array.get(i))));
		}
		e.setAttribute(name, text.toString());
	}

	public static void addTextElement(XmlElement parent, String name, String text) {
		XmlElement e = new XmlElement(name);
		e.setText(text);
		parent.addChild(e);
	}

	/**
	 * The array of an XFDF rectangle "x1,y1,x2,y2"; [0 0 0 0] when the text is missing.
	 */
	public static PdfArray parseRect(String rect) {
		PdfArray array = rect != null ? parseNumbers(rect) : new PdfArray();
		while (array.size() < 4) {
			array.add(new PdfNumber(0));
		}
		return array;
	}

	/**
	 * The point of an XFDF "x,y", or null when the text is missing.
	 */
	public static Point2D parsePoint(String point) {
		if (point == null) {
			return null;
		}
		PdfArray xy = parseNumbers(point);
		return new Point2D.Double(ColorUtil.toDouble(xy.getRaw(0)), ColorUtil.toDouble(xy.getRaw(1)));
	}

	/**
	 * The numbers of an XFDF list such as "x1,y1,x2,y2,...".
	 */
	public static PdfArray parseNumbers(String numbers) {
		PdfArray array = new PdfArray();
		StringTokenizer st = new StringTokenizer(numbers, ", ");
		while (st.hasMoreTokens()) {
			array.add(new PdfNumber(ColorUtil.toDouble(st.nextToken())));
		}
		return array;
	}

	/**
	 * The text of an XFDF appearance element: base64 of a small FDF file whose Root is a copy of the
	 * AP dictionary, with the streams and resources it refers to.
	 */
	public static String encodeAppearance(PdfDictionary appearance) throws PDFException {
		try {
			FDFDocument fdf = new FDFDocument();
			fdf.getTrailer().put("Root", fdf.addObject(appearance.deepCopy()));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			fdf.write(new PdfWriter(out));
			return Base64.getEncoder().encodeToString(out.toByteArray());
		} catch (IOException e) {
			throw new PDFException(e.getMessage());
		}
	}

	/**
	 * The AP dictionary of the text encodeAppearance gives.
	 */
	public static PdfDictionary decodeAppearance(String text) throws PDFException {
		try {
			byte[] data = Base64.getMimeDecoder().decode(text.trim());
			return (PdfDictionary) new FDFDocument(new ByteArrayInputStream(data)).getTrailer().get("Root");
		} catch (IOException e) {
			throw new PDFException(e.getMessage());
		}
	}

	/**
	 * The XFDF data element of a stream: its decoded bytes in hex (MODE raw), with their length.
	 */
	public static XmlElement dataElement(PdfStream stream) throws PDFException {
		byte[] bytes = stream.getDecodedBytes();
		XmlElement data = new XmlElement("data");
		data.setAttribute("MODE", "raw");
		data.setAttribute("encoding", "hex");
		data.setAttribute("length", bytes.length);
		data.setText(HexFormat.of().withUpperCase().formatHex(bytes));
		return data;
	}

	/**
	 * The stream holding the bytes of an XFDF data element (hex), or null when there is none.
	 */
	public static PdfStream streamFrom(XmlElement data) {
		if (data == null) {
			return null;
		}
		PdfStream stream = new PdfStream();
		stream.setData(HexFormat.of().parseHex(data.getText().replaceAll("\\s", "")));
		return stream;
	}

	/**
	 * The appearances of an AP dictionary: N, R and D each become one form for a stream, or a
	 * table of forms by appearance state for a dictionary. Null when N, R and D give none.
	 */
	public static AppearanceCache parseAppearanceForm(PdfDictionary appearance, ResourceContext resourceContext,
			ParseContext parseContext) throws PDFException {
		Object normal = parseAppearanceEntry(appearance.get("N"), resourceContext, parseContext);
		Object rollover = parseAppearanceEntry(appearance.get("R"), resourceContext, parseContext);
		Object down = parseAppearanceEntry(appearance.get("D"), resourceContext, parseContext);
		if (normal == null && rollover == null && down == null) {
			return null;
		}
		return new AppearanceCache(normal, rollover, down);
	}

	private static Object parseAppearanceEntry(PdfObject entry, ResourceContext resourceContext, ParseContext parseContext)
			throws PDFException {
		if (entry instanceof PdfStream) {
			return new AppearanceForm((PdfStream) entry, parseContext, resourceContext);
		} else if (entry instanceof PdfDictionary) {
			Hashtable<String, AppearanceForm> table = new Hashtable<String, AppearanceForm>();
			Enumeration<String> states = ((PdfDictionary) entry).keys();
			while (states.hasMoreElements()) {
				String state = states.nextElement();
				PdfObject stream = ((PdfDictionary) entry).get(state);
				if (stream instanceof PdfStream) {
					table.put(state, new AppearanceForm((PdfStream) stream, parseContext, resourceContext));
				}
			}
			return table.isEmpty() ? null : table;
		}
		return null;
	}
}
