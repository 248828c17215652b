/*
 * Converts between PDF annotation objects (colors, border dictionaries, flags, appearance streams,
 * ink lists, stream data) and their XML attribute and Java2D forms, and exports a document's
 * comments as plain text, CSV, XML or highlighted-text files. The text and XML exports both go
 * through buildCommentTree, which builds a tree of page nodes holding comment, group and reply
 * nodes. writeTreeNode and addNodeComments then walk that tree in depth-first order. The CSV and
 * highlighted-text exports instead loop over each page's annotation list directly. The XML export
 * keeps one piece of static state, groupIndex, which buildCommentsXml resets for each page before
 * addNodeComments and addCommentXml read it.
 */
package com.solvalio.pdf.annotations;

import com.solvalio.viewer.PdfViewer;
import com.solvalio.viewer.color.ColorConverter;
import com.solvalio.viewer.sidebar.panels.CommentGroupNode;
import com.solvalio.viewer.gui.comments.ReplyWrapper;
import com.solvalio.viewer.gui.comments.ReviewStates;
import com.solvalio.viewer.streams.StreamRef;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.util.ByteBuilder;
import com.solvalio.pdf.base.FileChooser;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.base.MessageDialogs;
import com.solvalio.pdf.base.PageInfo;
import com.solvalio.pdf.core.appearance.AppearanceStreams;
import com.solvalio.pdf.core.FieldWidget;
import com.solvalio.pdf.core.Page;
import com.solvalio.pdf.core.Comment;
import com.solvalio.pdf.document.DocumentChange;
import com.solvalio.pdf.document.PageAnnotations;
import com.solvalio.pdf.reader.context.DecodeParams;
import com.solvalio.pdf.reader.context.DocumentContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.xml.XmlElement;
import com.solvalio.xml.XmlWriter;
import com.solvalio.logging.Logger;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.color.ColorSpace;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

public class AnnotationUtil {
	/**
	 * Dictionary keys shared by the border and appearance helpers below; createStroke,
	 * createBorderStyle and strokeToBorder read and write KEY_WIDTH and KEY_STYLE.
	 */
	public static final String KEY_APPEARANCE = "AP"; //$NON-NLS-1$
	public static final String KEY_WIDTH = "W"; //$NON-NLS-1$
	public static final String KEY_STYLE = "S"; //$NON-NLS-1$
	public static final String KEY_BORDER_COLOR = "BC"; //$NON-NLS-1$
	public static final String KEY_BACKGROUND = "BG"; //$NON-NLS-1$
	public static final String KEY_OPACITY = "CA"; //$NON-NLS-1$
	public static final String KEY_ROTATION = "R"; //$NON-NLS-1$
	public static final String KEY_FLAGS = "F"; //$NON-NLS-1$

	/**
	 * Always uses '.' as the decimal separator whatever the default locale, and keeps one to four
	 * fraction digits: 1 formats as "1.0" and 2.345678 as "2.3457".
	 */
	public static final DecimalFormat decimalFormat = new DecimalFormat("0.0###", new DecimalFormatSymbols(Locale.US)); //$NON-NLS-1$

	/**
	 * Picks the color model from the array length: one entry is gray, three are RGB, and four go
	 * through ColorConverter. A null array or any other length (0, 2, 5 or more) returns null.
	 */
	static Color parseColor(PdfArray componentsList) throws PDFException {
		if (componentsList != null) {
			if (componentsList.size() == 1) {
				try {
					float[] components = new float[1];
					components[0] = ColorUtil.toFloat(componentsList.get(0));
					// Unlike the other branches, the gray value is not clamped; Color rejects an
					// out-of-range component with IllegalArgumentException, which falls back to
					// black.
					return new Color(ColorSpace.getInstance(ColorSpace.CS_GRAY), components, 1);
				} catch (IllegalArgumentException e) {
					Logger.log("Invalid gray component: " + componentsList.get(0) + ", return black.");//$NON-NLS-1$ //$NON-NLS-2$
					return Color.black;
				}
			} else if (componentsList.size() == 3) {
				// Each RGB component is clamped into 0..1, so [1.2 0.5 -0.1] gives the same color
				// as [1 0.5 0].
				float red = ColorUtil.clamp(componentsList.get(0), 0, 1);
				float green = ColorUtil.clamp(componentsList.get(1), 0, 1);
				float blue = ColorUtil.clamp(componentsList.get(2), 0, 1);
				return new Color(red, green, blue);
			} else if (componentsList.size() == 4) {
				ColorConverter cc = ColorConverter.getInstance();

				float[] components = new float[4];
				components[0] = ColorUtil.clamp(componentsList.get(0), 0, 1);
				components[1] = ColorUtil.clamp(componentsList.get(1), 0, 1);
				components[2] = ColorUtil.clamp(componentsList.get(2), 0, 1);
				components[3] = ColorUtil.clamp(componentsList.get(3), 0, 1);

				// If the converter supplies a ColorSpace, the four components go straight into it;
				// otherwise the converter maps them to a packed RGB int.
				if (cc.getColorSpace() != null) {
					return new Color(cc.getColorSpace(), components, 1);
				} else {
					int rgb = cc.toRgb(components);
					return new Color(rgb);
				}
			}
		}
		return null;

	}

	/**
	 * A null border gives a solid 1-unit stroke. A missing W also keeps width 1, and a zero or
	 * negative W gives width 0.
	 */
	static BasicStroke createStroke(PdfDictionary border) throws PDFException {
		if (border != null) {
			float width = 1;

			if (border.get(KEY_WIDTH) != null) {
				if (ColorUtil.toFloat(border.get(KEY_WIDTH)) > 0) {
					width = ColorUtil.toFloat(border.get(KEY_WIDTH));
				} else {
					width = 0;
				}
			}

			// create dash stroke if required
			if (border.get(KEY_STYLE) != null && ((PdfName) border.get(KEY_STYLE)).matches("D")) { //$NON-NLS-1$
				PdfArray dash = (PdfArray) border.get("D"); //$NON-NLS-1$

				if (dash != null) {
					float[] dashArray = new float[dash.size()];
					for (int i = 0; i < dash.size(); i++)
						dashArray[i] = ColorUtil.toFloat(dash.get(i));

					// Dash arrays that PdfConverter.isValidDashArray rejects fall through to the solid
					// stroke.
					if (PdfConverter.isValidDashArray(dashArray)) {
						// Dashed strokes use butt caps, miter limit 10 and dash phase 0; the solid
						// stroke below uses square caps.
						return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, dashArray, 0f);
					}
				}
			}

			// return solid stroke as default
			return new BasicStroke(width, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
		} else
			return new BasicStroke(1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);

	}

	/**
	 * Same as the four-argument form with loadStreams true, so each stream is loaded at once.
	 */
	public static AppearanceStreams createAppearance(PdfDictionary appearance, DocumentContext context,
			DecodeParams decodeParams) throws PDFException {
		return createAppearance(appearance, context, decodeParams, true);
	}

	/**
	 * Reads the N, R and D entries. Each entry is either a single stream or a dictionary of
	 * streams keyed by state name, and becomes a StreamRef or a Hashtable of them.
	 */
	public static AppearanceStreams createAppearance(PdfDictionary appearance, DocumentContext context,
			DecodeParams decodeParams, boolean loadStreams) throws PDFException {
		AppearanceStreams appearanceStreams = null;

		PdfObject normal = appearance.get("N"); //$NON-NLS-1$
		PdfObject rollover = appearance.get("R"); //$NON-NLS-1$
		PdfObject down = appearance.get("D"); //$NON-NLS-1$

		if (normal instanceof PdfStream) {
			appearanceStreams = new AppearanceStreams(
					createStream((PdfStream) normal, context, decodeParams, loadStreams));
		} else if (normal instanceof PdfDictionary) {
			Hashtable appearanceTable = createStreamTable((PdfDictionary) normal, context, decodeParams, loadStreams);
			appearanceStreams = new AppearanceStreams(appearanceTable);
		} else if (rollover != null || down != null) {
			// If there is no usable N entry but R or D is present, an empty container is still
			// made so the rollover and down setters below have an object.
			appearanceStreams = new AppearanceStreams(null);
		}

		if (rollover instanceof PdfStream) {
			appearanceStreams.setRollover(createStream((PdfStream) rollover, context, decodeParams, loadStreams));
		} else if (rollover instanceof PdfDictionary) {
			appearanceStreams
					.setRollover(createStreamTable((PdfDictionary) rollover, context, decodeParams, loadStreams));
		}

		if (down instanceof PdfStream) {
			appearanceStreams.setDown(createStream((PdfStream) down, context, decodeParams, loadStreams));
		} else if (down instanceof PdfDictionary) {
			appearanceStreams.setDown(createStreamTable((PdfDictionary) down, context, decodeParams, loadStreams));
		}

		return appearanceStreams;
	}

	/**
	 * With loadStreams the stream is loaded now through the context; otherwise it is only wrapped
	 * in a StreamRef holding the dictionary, decode parameters and context.
	 */
	private static StreamRef createStream(PdfStream streamDictionary, DocumentContext context,
			DecodeParams decodeParams, boolean loadStreams) throws PDFException {
		if (loadStreams)
			return context.loadStream((PdfDictionary) streamDictionary, decodeParams);
		else
			return new StreamRef(streamDictionary, decodeParams, context);
	}

	/**
	 * Only entries whose value is a stream are kept, and any other entry is skipped. If none is a
	 * stream the method returns null rather than an empty table.
	 */
	private static Hashtable<String, StreamRef> createStreamTable(PdfDictionary streamTable, DocumentContext context,
			DecodeParams decodeParams, boolean loadStreams) throws PDFException {
		Hashtable<String, StreamRef> table = new Hashtable<String, StreamRef>();

		Enumeration<?> enumeration = streamTable.keys();
		while (enumeration.hasMoreElements()) {
			String name = (String) enumeration.nextElement();
			PdfObject element = streamTable.get(name);

			if (element instanceof PdfStream) {
				PdfStream normal = (PdfStream) element;

				if (loadStreams)
					table.put(name, context.loadStream((PdfDictionary) normal, decodeParams));
				else
					table.put(name, new StreamRef(normal, decodeParams, context));
			}
		}

		if (!table.isEmpty()) {
			return table;
		} else
			return null;
	}

	/**
	 * A null color or one with alpha 0 adds no attribute. Otherwise the color is written as
	 * "#rrggbb", with alpha dropped and zeros padded on the left: Color(0,0,255) masks to 0xff,
	 * which is padded to "#0000ff".
	 */
	static void addColorAttribute(XmlElement parent, String name, Color color) {
		if (color != null && color.getAlpha() != 0) {
			// convert to 24 bit rgb
			String value = Long.toHexString(color.getRGB() & 0xFFFFFFL);

			// add leading zeros if necessary
			while (value.length() < 6)
				value = "0" + value; //$NON-NLS-1$

			// add color attribute
			parent.setAttribute(name, "#" + value); //$NON-NLS-1$
		}
	}

	/**
	 * Writes the numbers as one comma-joined attribute using decimalFormat, so [1 2.5] becomes
	 * "1.0,2.5". An empty array sets no attribute.
	 */
	static void addNumberListAttribute(XmlElement parent, String name, PdfArray value) throws PDFException {
		if (value.size() >= 1) {
			String attributeValue = decimalFormat.format(ColorUtil.toDouble(value.get(0)));
			for (int i = 1; i < value.size(); i++) {
				attributeValue += "," + decimalFormat.format(ColorUtil.toDouble(value.get(i))); //$NON-NLS-1$
			}

			parent.setAttribute(name, attributeValue);
		}
	}

	static void addTextElement(XmlElement parent, String name, String text) {
		XmlElement element = new XmlElement(name);
		element.setText(text);
		parent.addChild(element);
	}

	/**
	 * Returns null only when both inputs are null. Style "dash" maps to D and anything else to S;
	 * the width is the intensity, or 1.0 when no intensity is given.
	 */
	static PdfDictionary createBorderStyle(Object style, Object intensity) {
		if (style == null && intensity == null)
			return null;

		PdfDictionary border = new PdfDictionary();
		if (style != null && ColorUtil.namesEqual(style, "dash")) //$NON-NLS-1$
			border.put(KEY_STYLE, new PdfName("D")); //$NON-NLS-1$
		else
			border.put(KEY_STYLE, new PdfName("S")); //$NON-NLS-1$

		if (intensity == null)
			border.put(KEY_WIDTH, new PdfNumber(1.0));
		else
			border.put(KEY_WIDTH, new PdfNumber(ColorUtil.toDouble(intensity)));

		return border;
	}

	/**
	 * The dash list is only added when a border was created and the dash argument is a non-empty
	 * String.
	 */
	static PdfDictionary createBorderStyleWithDash(Object style, Object intensity, Object dash) {
		PdfDictionary border = createBorderStyle(style, intensity);
		if (border != null && dash instanceof String && !ColorUtil.isEmpty(dash)) {
			PdfArray dashElements = new PdfArray();

			// input string is a comma separated list of dash lengths e.g "3,2"
			String[] points = ((String) dash).split(","); //$NON-NLS-1$
			// A token that ColorUtil.toInt rejects is skipped, so "3,x,2" yields [3 2]; the stack
			// trace is printed only in debug mode.
			for (int i = 0; i < points.length; i++) {
				try {
					dashElements.add(new PdfInteger(ColorUtil.toInt(points[i])));
				} catch (Exception e) {
					if (Logger.isDebug())
						e.printStackTrace();
				}
			}

			border.put("D", dashElements); //$NON-NLS-1$
		}

		return border;
	}

	/**
	 * "#ff8000" parses as hex 0xff8000 and becomes [1.0 0.50196 0.0]. A null string or one not
	 * starting with '#' gives black [0 0 0]. Non-hex digits make Integer.parseInt throw
	 * NumberFormatException.
	 */
	static PdfArray createColorArray(String colorString) {
		Color color = Color.black;

		if (colorString != null && colorString.startsWith("#")) { //$NON-NLS-1$
			color = new Color(Integer.parseInt(colorString.substring(1), 16));
		}

		// create PdfValues
		PdfArray colorArray = new PdfArray();
		colorArray.add(new PdfNumber(color.getRed() / 255.0));
		colorArray.add(new PdfNumber(color.getGreen() / 255.0));
		colorArray.add(new PdfNumber(color.getBlue() / 255.0));
		return colorArray;
	}

	/**
	 * Each keyword found anywhere in the string, by substring match and in any order, ORs in its
	 * bit. "print,locked" gives 0x04 | 0x80 = 0x84, and null or no keyword gives 0.
	 */
	static PdfInteger parseFlags(String flagsString) {
		int flags = 0;

		if (flagsString != null) {
			if (flagsString.indexOf("hidden") >= 0) //$NON-NLS-1$
				flags |= 0x02;
			if (flagsString.indexOf("print") >= 0) //$NON-NLS-1$
				flags |= 0x04;
			if (flagsString.indexOf("norotate") >= 0) //$NON-NLS-1$
				flags |= 0x10;
			if (flagsString.indexOf("nozoom") >= 0) //$NON-NLS-1$
				flags |= 0x08;
			if (flagsString.indexOf("readonly") >= 0) //$NON-NLS-1$
				flags |= 0x40;
			if (flagsString.indexOf("locked") >= 0) //$NON-NLS-1$
				flags |= 0x80;
		}

		return new PdfInteger(flags);
	}

	/**
	 * Builds the comma-separated keyword list in the fixed order hidden, print, nozoom, norotate,
	 * readonly, locked. A hidden and locked annotation gives "hidden,locked", and no flags give
	 * the empty string. Its keywords match those parseFlags looks for.
	 */
	static String formatFlags(Annotation annot) {
		String flags = ""; //$NON-NLS-1$

		if (annot.isHidden())
			if (ColorUtil.isEmpty(flags))
				flags = "hidden"; //$NON-NLS-1$
			else
				flags += ",hidden"; //$NON-NLS-1$

		if (annot.isPrintable())
			if (ColorUtil.isEmpty(flags))
				flags = "print"; //$NON-NLS-1$
			else
				flags += ",print"; //$NON-NLS-1$

		if (annot.isNoZoom())
			if (ColorUtil.isEmpty(flags))
				flags = "nozoom"; //$NON-NLS-1$
			else
				flags += ",nozoom"; //$NON-NLS-1$

		if (annot.isNoRotate())
			if (ColorUtil.isEmpty(flags))
				flags = "norotate"; //$NON-NLS-1$
			else
				flags += ",norotate"; //$NON-NLS-1$

		if (annot.isReadOnly())
			if (ColorUtil.isEmpty(flags))
				flags = "readonly"; //$NON-NLS-1$
			else
				flags += ",readonly"; //$NON-NLS-1$

		if (annot.isLocked())
			if (ColorUtil.isEmpty(flags))
				flags = "locked"; //$NON-NLS-1$
			else
				flags += ",locked"; //$NON-NLS-1$

		return flags;
	}

	/**
	 * Only style D maps to "dash"; a missing style or any other name reads as "solid".
	 */
	static String getBorderStyleName(PdfDictionary borderStyle) throws PDFException {
		PdfName style = (PdfName) borderStyle.get(KEY_STYLE);

		if (style != null && ColorUtil.namesEqual(style, "D")) //$NON-NLS-1$
			return "dash"; //$NON-NLS-1$

		return "solid"; //$NON-NLS-1$
	}

	/**
	 * Comma and semicolon both separate values, and StringTokenizer yields no empty tokens, so
	 * "1,,2;3" gives [1 2 3].
	 */
	static PdfArray parseNumberList(String numbers) {
		StringTokenizer tokenizer = new StringTokenizer(numbers, ",;"); //$NON-NLS-1$

		PdfArray result = new PdfArray();
		while (tokenizer.hasMoreElements())
			result.add(new PdfNumber(ColorUtil.toDouble(tokenizer.nextToken())));

		return result;
	}

	/**
	 * Comma and space both separate values, so "1, 2 3" gives [1 2 3]. A null string gives an
	 * empty array.
	 */
	static PdfArray parseSpaceNumbers(String numbers) {
		PdfArray result = new PdfArray();

		if (numbers != null) {
			StringTokenizer st = new StringTokenizer(numbers, ", "); //$NON-NLS-1$

			if (st != null) {
				while (st.hasMoreElements())
					result.add(new PdfNumber(ColorUtil.toDouble(st.nextElement())));
			}
		}

		return result;
	}

	/**
	 * Looks only at the direct Kids array of the Pages entry in the given dictionary. An index
	 * outside 0..size-1 returns the first kid, and a missing or empty Kids array returns null.
	 */
	static PdfObject getPageAt(PdfDictionary trailer, int pageNumber) throws PDFException {
		PdfDictionary pages = (PdfDictionary) trailer.get("Pages"); //$NON-NLS-1$
		PdfArray kids = (PdfArray) pages.get("Kids"); //$NON-NLS-1$

		// make sure we have some pages
		if (kids == null || kids.size() < 1)
			return null;

		if (pageNumber < 0 || pageNumber >= kids.size())
			return kids.get(0);

		return kids.get(pageNumber);
	}

	/**
	 * Splits at the first comma and trims both halves, so "12.5, 30" gives (12.5, 30). A string
	 * with no comma or a non-number half raises an exception inside the try and returns null.
	 */
	static Point2D parsePoint(String point) {
		if (point != null) {
			int commaIndex = point.indexOf(","); //$NON-NLS-1$

			try {
				double x = ColorUtil.toDouble(point.substring(0, commaIndex).trim());
				double y = ColorUtil.toDouble(point.substring(commaIndex + 1).trim());

				return new Point2D.Double(x, y);
			} catch (Exception e) {
				if (Logger.isDebug())
					e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * The inklist element is added before InkList is checked, so the output always has one, empty
	 * when there is no ink.
	 */
	static void writeInkList(XmlElement currentElement, PdfDictionary values) throws PDFException {
		XmlElement inkListElement = new XmlElement("inklist"); //$NON-NLS-1$
		currentElement.addChild(inkListElement);

		PdfArray inkList = (PdfArray) values.get("InkList"); //$NON-NLS-1$
		if (inkList == null || inkList.size() <= 0)
			return;

		for (int i = 0; i < inkList.size(); i++) {
			PdfArray gestureData = (PdfArray) inkList.get(i);

			StringBuffer gesture = new StringBuffer(""); //$NON-NLS-1$
			// Reads x,y pairs and writes them as "x,y" separated by ';', so [10 20 30 40] becomes
			// "10.0,20.0;30.0,40.0". One gesture element is added per stroke array.
			for (int j = 0; j < gestureData.size() - 1; j += 2) {
				float x = ColorUtil.toFloat(gestureData.get(j));
				float y = ColorUtil.toFloat(gestureData.get(j + 1));

				gesture.append(decimalFormat.format(x) + "," + decimalFormat.format(y)); //$NON-NLS-1$

				if (j != (gestureData.size() - 2))
					gesture.append(";"); //$NON-NLS-1$
			}

			addTextElement(inkListElement, "gesture", gesture.toString()); //$NON-NLS-1$
		}
	}

	static PdfDictionary strokeToBorder(BasicStroke stroke) {
		return strokeToBorder(stroke, false);
	}

	/**
	 * A stroke with a dash array becomes style D with its D array; a solid stroke becomes U when
	 * isUnderline is set and S otherwise.
	 */
	static PdfDictionary strokeToBorder(BasicStroke stroke, boolean isUnderline) {
		PdfDictionary border = new PdfDictionary();
		border.put("Subtype", new PdfName("Border")); //$NON-NLS-1$ //$NON-NLS-2$
		border.put(KEY_WIDTH, new PdfNumber(stroke.getLineWidth()));

		if (stroke.getDashArray() != null) {
			border.put(KEY_STYLE, new PdfName("D")); //$NON-NLS-1$
			PdfArray dash = new PdfArray();

			for (int i = 0; i < stroke.getDashArray().length; i++)
				dash.add(new PdfNumber(stroke.getDashArray()[i]));

			border.put("D", dash); //$NON-NLS-1$
		} else
			border.put(KEY_STYLE, isUnderline ? new PdfName("U") : new PdfName("S")); //$NON-NLS-1$ //$NON-NLS-2$

		return border;
	}

	/**
	 * Puts the style name under S and the intensity under I; no other key is added.
	 */
	static PdfDictionary createStyleDict(String StyleName, double Intensity) {
		PdfDictionary styledDict = new PdfDictionary();
		styledDict.put("S", new PdfName(StyleName));  //$NON-NLS-1$
		styledDict.put("I", new PdfNumber(Intensity));  //$NON-NLS-1$
		return styledDict;
	}

	/**
	 * Accepts only two mode/encoding pairs: raw with hex, and filtered with ascii. Any other pair,
	 * including a missing attribute, throws PDFException.
	 */
	static void applyStreamData(XmlElement stream, PdfStream streamDictionary) throws PDFException {
		String encoding = stream.getAttribute("encoding"); //$NON-NLS-1$
		String mode = stream.getAttribute("mode"); //$NON-NLS-1$

		if (ColorUtil.isEqual(mode, "raw") && ColorUtil.isEqual(encoding, "hex")) { //$NON-NLS-1$ //$NON-NLS-2$
			String hexData = stream.getText();

			ByteBuilder streamData = new ByteBuilder(512);
			int index = 0;
			while (index < hexData.length()) {
				// CR and LF are skipped so hex data may be split across lines. Every other
				// position must start a two-digit hex pair: "4869\n21" gives the three bytes 0x48
				// 0x69 0x21.
				if (hexData.charAt(index) == '\n' || hexData.charAt(index) == '\r') {
					index++;
					continue;
				}

				streamData.write((byte) Integer.parseInt(hexData.substring(index, index + 2), 16));
				index += 2;
			}

			streamDictionary.setData(streamData.toByteArray());

			// read the filter attribute
			String filter = stream.getAttribute("filter"); //$NON-NLS-1$
			// The comma-separated filter names become the stream's Filter array, in the given
			// order, so the raw bytes can be decoded later.
			if (filter != null) {
				StringTokenizer st = new StringTokenizer(filter, ","); //$NON-NLS-1$
				PdfArray filters = new PdfArray();

				while (st.hasMoreTokens()) {
					String s = st.nextToken();
					filters.add(new PdfName(s));
				}

				streamDictionary.put("Filter", filters); //$NON-NLS-1$
			}

		} else if (ColorUtil.isEqual(mode, "filtered") && ColorUtil.isEqual(encoding, "ascii")) { //$NON-NLS-1$ //$NON-NLS-2$
			// set the raw stream data
			streamDictionary.setData(stream.getText().getBytes());
		} else
			throw new PDFException("Unsupported mode / encoding combination: " + mode + ", " + encoding); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Splits on CRLF first so a CRLF yields one break rather than two, then on lone LF, then on
	 * lone CR. Each line is word-wrapped by wrapHtml and lines are joined with <br>, with none
	 * after the last.
	 */
	public static void appendHtmlText(StringBuffer buffer, String text) {
		// split on \r\n, \n and \r and join the lines with <br>
		Vector<String> lines = splitLines(text, "\r\n"); //$NON-NLS-1$

		Vector<String> nlLines = new Vector<String>();
		for (int i = 0; i < lines.size(); i++) {
			nlLines.addAll(splitLines(lines.get(i), "\n")); //$NON-NLS-1$
		}

		Vector<String> rLines = new Vector<String>();
		for (int i = 0; i < nlLines.size(); i++) {
			rLines.addAll(splitLines(nlLines.get(i), "\r")); //$NON-NLS-1$
		}

		for (int i = 0; i < (rLines.size() - 1); i++) {
			buffer.append(wrapHtml(rLines.get(i)));
			buffer.append("<br>"); //$NON-NLS-1$
		}

		// append the last line
		if (!rLines.isEmpty())
			buffer.append(wrapHtml(rLines.get(rLines.size() - 1)));
	}

	/**
	 * Text between separators is kept, empty pieces included, but a trailing separator adds no
	 * empty last piece: "a\n\nb\n" gives ["a", "", "b"]. Empty input gives an empty list.
	 */
	private static Vector<String> splitLines(String buffer, String splitString) {
		Vector<String> result = new Vector<String>();

		int currIndex = 0;
		int newIndex = buffer.indexOf(splitString);

		while (newIndex != -1) {
			String substring = buffer.substring(currIndex, newIndex);
			result.add(substring);
			currIndex = newIndex + splitString.length();
			newIndex = buffer.indexOf(splitString, currIndex);
		}

		if (currIndex < buffer.length()) {
			String substring = buffer.substring(currIndex);
			result.add(substring);
		}

		return result;
	}

	/**
	 * Wraps greedily at 50 characters and joins words with single spaces, because the tokenizer
	 * folds runs of spaces. A word that would pass 50 starts a new line after <br>: at width 45, a
	 * 7-letter word gives "<br>word" and width 7. At the start of a line the word is written
	 * whole, followed by <br>, and width stays 0.
	 */
	public static StringBuffer wrapHtml(String processedData) {
		int width = 0;
		int lineLength = 50;

		StringTokenizer st = new StringTokenizer(processedData, " "); //$NON-NLS-1$
		StringBuffer value = new StringBuffer();

		while (st.hasMoreTokens()) {
			String word = st.nextToken();
			if (width + word.length() > lineLength) {
				if (width == 0) {
					value.append(word);
					value.append("<br>"); //$NON-NLS-1$
				} else {
					value.append("<br>"); //$NON-NLS-1$
					value.append(word);
					width = word.length();
				}
			} else {
				if (width > 0) {
					value.append(' ');
					width += 1;
				}

				value.append(word);
				width += word.length();
			}
		}

		return value;
	}

	/**
	 * Does nothing when no document is open or the file dialog is cancelled. Export errors are
	 * shown to the user, and the file stream is flushed and closed in finally.
	 */
	public static void exportCommentsToText(PdfViewer pdfViewer) {
		if (checkDocumentOpen(pdfViewer)) {
			File file = FileChooser
					.chooseFile(pdfViewer,
							FileChooser.getBaseName(pdfViewer.getDocument()) + " Comment.txt", //$NON-NLS-1$
							true, FileChooser.SAVE_MODE, new String[] { "txt" }, "txt"); //$NON-NLS-1$ //$NON-NLS-2$
			if (file == null) {
				return;
			}

			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				writeCommentsText(pdfViewer.getDocument(), fos, null);
			} catch (Exception e) {
				e.printStackTrace();
				pdfViewer.showError(Localizer.bundle.getString("ExportComments"), e); //$NON-NLS-1$
			} finally {
				if (fos != null)
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
	}

	/**
	 * Walks the comment tree depth-first, starting with each page node at indent level 0. The
	 * writer is UTF-8 and is closed at the end, which also closes the given stream.
	 */
	public static void writeCommentsText(DocumentChange document, OutputStream stream, String sourceDocumentName)
			throws PDFException, IOException {
		OutputStreamWriter writer = new OutputStreamWriter(stream, "UTF8"); //$NON-NLS-1$

		DefaultMutableTreeNode root = buildCommentTree(document, null);
		for (Enumeration<?> en = root.children(); en.hasMoreElements();)
			writeTreeNode(writer, (DefaultMutableTreeNode) en.nextElement(), 0, sourceDocumentName);

		writer.flush();
		writer.close();
	}

	/**
	 * A page node writes "Page n", prefixed by the source name when one is given; a group node
	 * writes "Group". A node of any other kind writes no line, but its children are still visited.
	 */
	private static void writeTreeNode(OutputStreamWriter writer, DefaultMutableTreeNode node, int level,
			String sourceDocumentName) throws IOException {
		if (node.getUserObject() instanceof Annotation) {
			writeCommentEntry(writer, (Annotation) node.getUserObject(), level);
		} else if (node.getUserObject() instanceof CommentGroupNode) {
			writeIndentedLine(writer, "Group", level); //$NON-NLS-1$
		} else if (node.getUserObject() instanceof Integer) {
			writeIndentedLine(writer, (sourceDocumentName != null ? sourceDocumentName + " " : "") + "Page " + node.getUserObject(), level); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Children are written one tab deeper than this node.
		if (node.getChildCount() > 0)
			level++;

		for (Enumeration<?> en = node.children(); en.hasMoreElements();)
			writeTreeNode(writer, (DefaultMutableTreeNode) en.nextElement(), level, sourceDocumentName);
	}

	/**
	 * The header is "author date - subject", with the author and its space left out when the
	 * author is null. Contents are split on any line break: the first line gets "Note: " and the
	 * rest are written at the same indent.
	 */
	private static void writeCommentEntry(OutputStreamWriter writer, Annotation ann, int level) throws IOException {
		String author = ann.getAuthor() == null ? "" : ann.getAuthor() + " "; //$NON-NLS-1$ //$NON-NLS-2$
		writeIndentedLine(writer, author + ann.getDate() + " - " + ann.getSubject(), level); //$NON-NLS-1$
		if (!ColorUtil.isEmpty(ann.getContents())) {
			String[] lines = ann.getContents().split("\\r\\n|\\n|\\r"); //$NON-NLS-1$
			writeIndentedLine(writer, "Note: " + lines[0], level + 1); //$NON-NLS-1$
			for (int ii = 1; ii < lines.length; ii++)
				writeIndentedLine(writer, lines[ii], level + 1);
		}

		if (ann.isMarked())
			writeIndentedLine(writer, "Marked", level + 1); //$NON-NLS-1$

		Vector<String> reviews = getReviewLines(ann);
		for (int ii = 0; ii < reviews.size(); ii++)
			writeIndentedLine(writer, reviews.get(ii), level + 1);
	}

	/**
	 * Each line is prefixed with one tab per level and ends with CRLF.
	 */
	private static void writeIndentedLine(OutputStreamWriter writer, String data, int level) throws IOException {
		for (int ii = 0; ii < level; ii++)
			writer.append("\t"); //$NON-NLS-1$
		writer.append(data + "\r\n"); //$NON-NLS-1$
	}

	/**
	 * Each map value is a Vector of RadioButtonImpl entries; each entry gives one line "state -
	 * author date". The Marked key is skipped because marking is reported on its own through
	 * isMarked, and lines follow the map's key iteration order.
	 */
	public static Vector<String> getReviewLines(Annotation annotation) {
		Vector<String> reviewLines = new Vector<String>();
		Map reviews = annotation.getReviews();
		if (reviews != null) {
			for (String key : (Set<String>) reviews.keySet()) {
				if (key != null && !key.equals("Marked")) { //$NON-NLS-1$
					Vector<?> states = (Vector<?>) reviews.get(key);

					for (int i = 0; i < states.size(); i++) {
						RadioButtonImpl annot = (RadioButtonImpl) states.get(i);
						reviewLines.add(ReviewStates.stateName(annot.getState()) + " - " //$NON-NLS-1$
								+ annot.getAuthor() + " " + annot.getDate()); //$NON-NLS-1$
					}
				}
			}
		}

		return reviewLines;
	}

	/**
	 * Same flow as the text export, but always asks writeCommentsCsv for the Excel form, with a
	 * byte order mark and a header row.
	 */
	public static void exportCommentsCsv(PdfViewer pdfViewer) {
		if (checkDocumentOpen(pdfViewer)) {
			File file = FileChooser.chooseFile(pdfViewer, FileChooser.getBaseName(pdfViewer.getDocument())
					+ " Comments.csv", true, FileChooser.SAVE_MODE, new String[] { "csv" }, "csv"); //$NON-NLS-1$ //$NON-NLS-2$
			if (file == null) {
				return;
			}

			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				writeCommentsCsv(pdfViewer.getDocument(), fos, true, null);
			} catch (Exception e) {
				e.printStackTrace();
				pdfViewer.showError(Localizer.bundle.getString("ExportComments"), e); //$NON-NLS-1$
			} finally {
				if (fos != null)
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
	}

	/**
	 * Without exportToExcel no byte order mark or header is written, and every row, the first
	 * included, begins with its own newline.
	 */
	public static void writeCommentsCsv(DocumentChange document, OutputStream stream, boolean exportToExcel,
			String sourceDocumentName) throws PDFException, IOException {
		OutputStreamWriter writer = new OutputStreamWriter(stream, "UTF8"); //$NON-NLS-1$

		if (exportToExcel) {
			// UTF8 byte order mark
			writer.write(0XFEFF);

			// The FileName column appears only when a source name is given, matching the extra
			// first field in formatCsvRow.
			if (sourceDocumentName != null)
				writer.write(Localizer.bundle.getString("FileName") + ","); //$NON-NLS-1$ //$NON-NLS-2$

			writer.write(Localizer.bundle.getString("PageNumber") + "," + Localizer.bundle.getString("Author") + "," //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ Localizer.bundle.getString("Date") + "," + Localizer.bundle.getString("Subject") + "," //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ Localizer.bundle.getString("Type") + "," + Localizer.bundle.getString("Marked") + "," //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ Localizer.bundle.getString("Content")); //$NON-NLS-1$
		}

		for (int p = 0; p < document.getPageCount(); p++) {
			Vector<Comment> annotations = document.getPage(p).getAnnotations();

			for (Comment ann : annotations) {
				// Skips only FieldWidget and Page instances rather than calling isExportable, so
				// hidden and popup comments still get rows; every other entry is cast to
				// Annotation.
				if (ann instanceof FieldWidget || ann instanceof Page)
					continue;

				writer.write(formatCsvRow((Annotation) ann, p + 1, sourceDocumentName));
			}
		}

		writer.flush();
		writer.close();
	}

	/**
	 * Field order matches the header: optional file name, 1-based page, author, date, subject,
	 * type, marked, contents. The marked value is written unquoted as true or false.
	 */
	private static String formatCsvRow(Annotation ann, int pageNumber, String sourceDocumentName) {
		StringBuffer saver = new StringBuffer("\n"); //$NON-NLS-1$

		saver.append(sourceDocumentName == null ? pageNumber : csvField(sourceDocumentName) + "," + pageNumber); //$NON-NLS-1$
		saver.append("," + csvField(ann.getAuthor())); //$NON-NLS-1$
		saver.append("," + csvField(ann.getDate())); //$NON-NLS-1$
		saver.append("," + csvField(ann.getSubject())); //$NON-NLS-1$
		saver.append("," + csvField(ann.getType())); //$NON-NLS-1$
		saver.append("," + ann.isMarked()); //$NON-NLS-1$
		saver.append("," + csvField(ann.getContents())); //$NON-NLS-1$

		return saver.toString();
	}

	/**
	 * A text column: null gives an empty field, and text holding a comma, tab or line break is
	 * quoted with inner quotes doubled, so the text: He said "hi", ok becomes "He said ""hi"", ok".
	 * Text with a quote but none of these separators is written unquoted.
	 */
	private static String csvField(Object value) {
		String text = value == null ? "" : value.toString(); //$NON-NLS-1$
		if (text.contains(",") || text.contains("\t") || text.contains("\n") || text.contains("\r")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			text = "\"" + text.replace("\"", "\"\"") + "\""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		return text;
	}

	public static void addCommentsElement(DocumentChange document, String sourceDocumentName, XmlElement element) {
		element.addChild(buildCommentsXml(document, sourceDocumentName));
	}

	/**
	 * Produces a comments element holding one page element per page that has exportable comments.
	 * Every comment on a page, at any tree depth, becomes a direct child of that page element.
	 */
	private static XmlElement buildCommentsXml(DocumentChange document, String sourceDocumentName) {
		XmlElement rootElement = new XmlElement("comments"); //$NON-NLS-1$

		if (!ColorUtil.isEmpty(sourceDocumentName))
			rootElement.setAttribute("documentName", sourceDocumentName); //$NON-NLS-1$

		DefaultMutableTreeNode treeRoot = buildCommentTree(document, (PageInfo) null);

		if (treeRoot != null && treeRoot.children() != null) {
			for (Enumeration<?> en = treeRoot.children(); en.hasMoreElements();) {
				DefaultMutableTreeNode pageNode = (DefaultMutableTreeNode) en.nextElement();

				// create an XmlElement for the page - use page number (not
				// index)
				XmlElement pageElement = new XmlElement("page"); //$NON-NLS-1$
				pageElement.setAttribute("pageNumber", pageNode.getUserObject()); //$NON-NLS-1$
				rootElement.addChild(pageElement);

				// Group numbers restart at each page, so the first group on every page is "group
				// 1".
				groupIndex = 0;
				// add all comments of the current page
				addNodeComments(pageNode, pageElement);
			}
		}

		return rootElement;
	}

	public static void writeCommentsXml(DocumentChange document, OutputStream stream) throws PDFException, IOException {
		XmlElement root = buildCommentsXml(document, (String) null);
		XmlWriter writer = new XmlWriter(stream);
		writer.write(root, true);
	}

	public static void exportCommentsXml(PdfViewer pdfViewer) {
		if (checkDocumentOpen(pdfViewer)) {
			File file = FileChooser.chooseFile(pdfViewer, FileChooser.getBaseName(pdfViewer.getDocument())
					+ " Comments.xml", true, FileChooser.SAVE_MODE, new String[] { "xml" }, "xml"); //$NON-NLS-1$ //$NON-NLS-2$
			if (file == null) {
				return;
			}

			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				writeCommentsXml(pdfViewer.getDocument(), fos);
			} catch (Exception e) {
				e.printStackTrace();
				pdfViewer.showError(Localizer.bundle.getString("ExportComments"), e); //$NON-NLS-1$
			} finally {
				if (fos != null)
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
	}

	/**
	 * Shared static counter for XML export: set to 0 per page by buildCommentsXml, raised by
	 * addNodeComments and read by addCommentXml.
	 */
	private static int groupIndex = 0;

	/**
	 * Visits nodes depth-first and writes only nodes whose user object is an Annotation. A group
	 * node raises groupIndex before its children are visited, so its members get the new number.
	 */
	private static void addNodeComments(DefaultMutableTreeNode node, XmlElement parent) {
		if (node.getUserObject() instanceof Annotation)
			addCommentXml((Annotation) node.getUserObject(), parent);
		else if (node.getUserObject() instanceof CommentGroupNode) {
			groupIndex++;
		}

		for (Enumeration<?> en = node.children(); en.hasMoreElements();)
			addNodeComments((DefaultMutableTreeNode) en.nextElement(), parent);
	}

	private static void addCommentXml(Annotation comment, XmlElement parent) {
		XmlElement commentElm = new XmlElement("comment"); //$NON-NLS-1$

		if (comment.getAuthor() != null)
			commentElm.setAttribute("author", comment.getAuthor()); //$NON-NLS-1$
		commentElm.setAttribute("date", comment.getDate());//$NON-NLS-1$
		commentElm.setAttribute("subject", comment.getSubject());//$NON-NLS-1$
		commentElm.setAttribute("type", comment.getTypeName());//$NON-NLS-1$
		commentElm.setAttribute("marked", Boolean.valueOf(comment.isMarked()));//$NON-NLS-1$

		if (!ColorUtil.isEmpty(comment.getContents())) {
			// Strips every control character except tab, LF and CR from the contents attribute.
			String content = comment.getContents().replaceAll("[\\p{Cntrl}&&[^\\x09\\x0A\\x0D]]", ""); //$NON-NLS-1$ //$NON-NLS-2$
			commentElm.setAttribute("contents", content); //$NON-NLS-1$
		}

		Vector<XmlElement> reviews = buildReviewElements(comment);
		for (int i = 0; i < reviews.size(); i++)
			commentElm.addChild(reviews.get(i));

		// Grouped comments are tagged with the current page-local group number, for example "group
		// 2".
		if (comment.isGrouped()) {
			commentElm.setAttribute("group", "group " + groupIndex); //$NON-NLS-1$ //$NON-NLS-2$
		}

		parent.addChild(commentElm);
	}

	/**
	 * Builds the same data as getReviewLines, but as review elements with author, date and state
	 * attributes, again skipping the Marked key.
	 */
	private static Vector<XmlElement> buildReviewElements(Annotation comment) {
		Vector<XmlElement> result = new Vector<XmlElement>();

		Map reviews = comment.getReviews();
		if (reviews != null) {
			for (String key : (Set<String>) reviews.keySet()) {
				if (key != null && !key.equals("Marked")) { //$NON-NLS-1$
					Vector<?> stateAnnotations = (Vector<?>) reviews.get(key);

					for (int i = 0; i < stateAnnotations.size(); i++) {
						RadioButtonImpl annot = (RadioButtonImpl) stateAnnotations.get(i);

						XmlElement elm = new XmlElement("review"); //$NON-NLS-1$
						elm.setAttribute("author", annot.getAuthor()); //$NON-NLS-1$
						elm.setAttribute("date", annot.getDate()); //$NON-NLS-1$
						elm.setAttribute("state", ReviewStates.stateName(annot.getState())); //$NON-NLS-1$
						result.add(elm);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Shows a localized "no document" message and returns false when the viewer has no document.
	 */
	private static boolean checkDocumentOpen(PdfViewer pdfViewer) {
		if (pdfViewer.getDocument() == null) {
			MessageDialogs.showMessage(pdfViewer, Localizer.bundle.getString("NoDocumentOpen")); //$NON-NLS-1$
			return false;
		}
		return true;
	}

	/**
	 * Builds the root, whose children are page nodes whose user object is the 1-based page number
	 * as an Integer. Under them are comment nodes, group nodes and reply nodes, and pages with no
	 * exportable comment are left out.
	 */
	public static DefaultMutableTreeNode buildCommentTree(DocumentChange document, PageInfo progressInfo) {
		if (progressInfo != null)
			progressInfo.setMessage(0, "Loading annotations..."); //$NON-NLS-1$

		DefaultMutableTreeNode root = new DefaultMutableTreeNode();

		for (int p = 0; p < document.getPageCount(); p++) {
			// Progress is the share of pages reached: page index 1 of 4 reports 100*2/4 = 50.
			if (progressInfo != null)
				progressInfo.setProgress(100 * (p + 1) / document.getPageCount());

			PageAnnotations page = document.getPage(p);
			try {
				Vector<Comment> annotations = page.getAnnotations();
				if (annotations == null || annotations.size() <= 0)
					continue;

				DefaultMutableTreeNode pageNode = new DefaultMutableTreeNode(Integer.valueOf(p + 1));

				for (int a = 0; a < annotations.size(); a++) {
					Annotation annot = (Annotation) annotations.get(a);

					// skip annotations that are not listed as comments
					if (!isExportable(annot))
						continue;

					if (annot.isGrouped()) { // grouped comments go under a shared group node
						// Only a group's top-level or parentless members are placed here; other
						// grouped members are left out of the tree.
						if (annot.isTopLevel() || annot.getGroupParent() == null)
							addGroupedComment(annot, pageNode);
					} else { // not a group, add the comment
						DefaultMutableTreeNode annotNode = new DefaultMutableTreeNode(annot);
						addReplies(annotNode);
						pageNode.add(annotNode);
					}
				}

				if (pageNode.getChildCount() > 0)
					root.add(pageNode);
			} catch (PDFException e) {
				if (Logger.isDebug())
					e.printStackTrace();
			}
		}

		return root;
	}

	public static void addReplies(DefaultMutableTreeNode node) {
		addReplyNodes(node);
	}

	/**
	 * Adds one ReplyWrapper node per reply and recurses into it, so replies to replies nest to any
	 * depth. A node holding neither an Annotation nor a ReplyWrapper gets no children.
	 */
	private static void addReplyNodes(DefaultMutableTreeNode parentNode) {
		Annotation annot = null;

		if (parentNode.getUserObject() instanceof Annotation)
			annot = (Annotation) parentNode.getUserObject();
		else if (parentNode.getUserObject() instanceof ReplyWrapper)
			annot = ((ReplyWrapper) parentNode.getUserObject()).getAnnotation();

		if (annot == null)
			return;

		for (int k = 0; k < annot.getReplies().size(); k++) {
			DefaultMutableTreeNode replyNode = new DefaultMutableTreeNode(
					new ReplyWrapper((Annotation) annot.getReplies().get(k)));
			parentNode.add(replyNode);
			addReplyNodes(replyNode);
		}
	}

	/**
	 * Groups are matched by CommentGroupNode.equals on a node built from the group parent, or from
	 * the annotation itself when it has none. A comment joins the first matching group node under
	 * the page, or a new group node is added.
	 */
	private static void addGroupedComment(Annotation annot, DefaultMutableTreeNode node) {
		final CommentGroupNode grpNode = new CommentGroupNode(
				annot.getGroupParent() != null ? annot.getGroupParent() : annot);
		for (Enumeration<?> menn = node.children(); menn.hasMoreElements();) {
			DefaultMutableTreeNode cand = (DefaultMutableTreeNode) menn.nextElement();
			if (cand.getUserObject() instanceof CommentGroupNode
					&& ((CommentGroupNode) cand.getUserObject()).equals(grpNode)) {
				DefaultMutableTreeNode annotNode = new DefaultMutableTreeNode(annot);
				cand.add(annotNode);
				addReplies(annotNode);
				return;
			}
		}

		// DefaultMutableTreeNode.add calls insert with the current child count, so this override
		// moves the leader to index 0 even when a member arrived first.
		DefaultMutableTreeNode groupNode = new DefaultMutableTreeNode(grpNode) {
			/**
			 * keeps the leader annotation of the group at index 0
			 */
			@Override
			public void insert(MutableTreeNode newChild, int childIndex) {
				if (((DefaultMutableTreeNode) newChild).getUserObject() == grpNode.getLeader())
					super.insert(newChild, 0);
				else
					super.insert(newChild, childIndex);
			}
		};
		node.add(groupNode);
		DefaultMutableTreeNode annotNode = new DefaultMutableTreeNode(annot);
		addReplies(annotNode);
		groupNode.add(annotNode);
	}

	/**
	 * Rejects null, suppressed ink annotations, IgnoredAnnotation, hidden, popup, PageImpl and
	 * WidgetAnnotation entries; everything else is listed as a comment.
	 */
	public static boolean isExportable(Annotation annotation) {
		if (annotation == null)
			return false;

		if (annotation instanceof InkAnnotationImpl && annotation.isSuppressed())
			return false;

		if (annotation instanceof IgnoredAnnotation)
			return false;

		// do not add widget annotations, hidden and popup annotations, nor
		// page annotations
		return (annotation.isHidden() || annotation.isPopup() || annotation instanceof PageImpl
				|| annotation instanceof WidgetAnnotation) ? false : true;
	}

	/**
	 * The file name is the document base name plus the localized HighlightedText label. Errors go
	 * to MessageDialogs.showError, and the stream is closed in finally.
	 */
	public static void exportHighlightedText(PdfViewer pdfViewer) {
		if (checkDocumentOpen(pdfViewer)) {
			String text = FileChooser.getBaseName(pdfViewer.getDocument()) + " "
					+ Localizer.bundle.getString("HighlightedText"); //$NON-NLS-1$ //$NON-NLS-2$
			File file = FileChooser.chooseFile(pdfViewer, text + ".txt", true, FileChooser.SAVE_MODE, //$NON-NLS-1$
					new String[] { "txt" }, "txt"); //$NON-NLS-1$ //$NON-NLS-2$
			if (file == null)
				return;

			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				writeHighlightedText(pdfViewer.getDocument(), fos);
			} catch (Exception e) {
				e.printStackTrace();
				MessageDialogs.showError(pdfViewer, "Export Highlighted Text", "", e); //$NON-NLS-1$ //$NON-NLS-2$
			} finally {
				if (fos != null)
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
	}

	/**
	 * A page header is written for each page that has any annotation, even if none of them yields
	 * text; every header after the first is preceded by a blank line.
	 */
	private static void writeHighlightedText(DocumentChange document, OutputStream stream)
			throws PDFException, IOException {
		OutputStreamWriter writer = new OutputStreamWriter(stream, "UTF8"); //$NON-NLS-1$

		boolean pageLabelWritten = false;

		int numPages = document.getPageCount();
		for (int i = 0; i < numPages; i++) {

			PageAnnotations page = document.getPage(i);
			Vector<Comment> comments = page.getAnnotations();
			if (comments.size() > 0) {
				if (pageLabelWritten) {
					writer.write("\n"); //$NON-NLS-1$
				}

				writer.write("***** " + Localizer.bundle.getString("Page").toUpperCase() + " " + (i + 1) + " *****\n"); //$NON-NLS-1$ //$NON-NLS-2$
				pageLabelWritten = true;
			}

			for (Comment comm : comments) {
				// Only InkAnnotationImpl entries whose highlight type is 0 write their highlighted
				// text, one entry per line.
				if (comm instanceof InkAnnotationImpl
						&& ((InkAnnotationImpl) comm).getHighlightType() == 0) {
					writer.write(((InkAnnotationImpl) comm).getHighlightedText(document.getPage(i)) + "\n"); //$NON-NLS-1$
				}
			}
		}

		writer.flush();
		writer.close();
	}

	/**
	 * Collects lines in memory using the same format as writeIndentedLine: one tab per indent
	 * level, and CRLF at the end of each line.
	 */
	private static class IndentBuffer {
		private StringBuffer buffer = new StringBuffer();

		public void appendLine(String line, int indentLevel) {
			// append tabs
			for (int ii = 0; ii < indentLevel; ii++)
				buffer.append("\t"); //$NON-NLS-1$

			buffer.append(line + "\r\n"); //$NON-NLS-1$
		}

		@Override
		public String toString() {
			return buffer.toString();
		}
	}

}
