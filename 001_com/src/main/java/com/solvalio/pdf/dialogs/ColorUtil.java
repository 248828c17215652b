package com.solvalio.pdf.dialogs;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Shape;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.lang.reflect.Array;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.Vector;

import javax.swing.FocusManager;
import javax.swing.SwingUtilities;

import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.util.RotatedBounds;

/**
 * General string, number and object helpers.
 * <p>
 * Comparisons are null safe: two nulls are equal, a null and a value are not. Number conversions
 * are lenient: a null or a value that does not parse gives 0 (or the default passed in). A value
 * is read as a {@link Number} when it is one, otherwise from its text, so a PDF number object
 * reads through its text form. Names compare without a leading '/'.
 */
public class ColorUtil {

	/** Colour of hint text drawn in empty fields and lists. */
	public static final Color HINT_COLOR = Color.gray;
	/** Colour of the message drawn in an empty panel. */
	public static final Color MESSAGE_COLOR = Color.gray;

	/** Written between the text of two pages. */
	public static final String PAGE_SEPARATOR = "\n\n";
	public static final String LINE_SEPARATOR = System.getProperty("line.separator", "\n");

	/** Coordinates written to XML: up to four decimals, '.' as separator. */
	public static final DecimalFormat coordinateFormat = new DecimalFormat("0.####", DecimalFormatSymbols.getInstance(Locale.US));

	private static final SecureRandom random = new SecureRandom();

	private ColorUtil() {
	}

	// ------------------------------------------------------------------ emptiness

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** A null, an empty collection or array, or a value whose text is empty. */
	public static boolean isEmpty(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof String) {
			return ((String) o).length() == 0;
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		if (o.getClass().isArray()) {
			return Array.getLength(o) == 0;
		}
		return o.toString().length() == 0;
	}

	public static boolean isNonEmpty(Object o) {
		return !isEmpty(o);
	}

	/** Null, empty or white space only. */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** A blank file name, or one holding a character file systems refuse. */
	public static boolean isInvalidName(String name) {
		if (isBlank(name)) {
			return true;
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c < ' ' || "\\/:*?\"<>|".indexOf(c) >= 0) {
				return true;
			}
		}
		return false;
	}

	// ------------------------------------------------------------------ text of a value

	public static String nonNull(String s) {
		return s == null ? "" : s;
	}

	/** The text of a value, "" for null. */
	public static String asString(Object o) {
		return o == null ? "" : o.toString();
	}

	public static String describe(Object o) {
		return String.valueOf(o);
	}

	/** The text of a value, or null for null; a name loses its leading '/'. */
	public static String getString(Object o) {
		return o == null ? null : nameText(o);
	}

	/** Trimmed text, "" for null. */
	public static String cleanText(String s) {
		return s == null ? "" : s.trim();
	}

	/** The first letter upper case, the rest lower case: "MANUAL-FEED" gives "Manual-feed". */
	public static String toLabel(String s) {
		if (isEmpty(s)) {
			return nonNull(s);
		}
		return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
	}

	public static String trimTrailingComma(String s) {
		if (s != null && s.endsWith(",")) {
			return s.substring(0, s.length() - 1);
		}
		return s;
	}

	/** At most max characters; a longer text keeps max - 3 of them and ends in "...". */
	public static String truncate(String s, int max) {
		if (s == null || s.length() <= max) {
			return s;
		}
		if (max <= 3) {
			return s.substring(0, Math.max(0, max));
		}
		return s.substring(0, max - 3) + "...";
	}

	/** The longest start of the text, ending in "...", that fits the width. */
	public static String fitToWidth(String s, int width, java.awt.FontMetrics fm) {
		if (s == null || fm == null || fm.stringWidth(s) <= width) {
			return s;
		}
		for (int n = s.length() - 1; n > 0; n--) {
			String t = s.substring(0, n) + "...";
			if (fm.stringWidth(t) <= width) {
				return t;
			}
		}
		return "...";
	}

	/** The text reversed, for right to left runs. */
	public static String mirror(String s) {
		return s == null ? null : new StringBuilder(s).reverse().toString();
	}

	/** The words of the text, split at white space; null for null. */
	public static Vector<String> splitWords(String s) {
		if (s == null) {
			return null;
		}
		Vector<String> v = new Vector<String>();
		StringTokenizer st = new StringTokenizer(s);
		while (st.hasMoreTokens()) {
			v.add(st.nextToken());
		}
		return v;
	}

	/** The lines of the text, split at \n, \r\n or \r; null for null. */
	public static Vector<String> splitLines(String s) {
		if (s == null) {
			return null;
		}
		Vector<String> v = new Vector<String>();
		for (String l : s.split("\r\n|\r|\n", -1)) {
			v.add(l);
		}
		return v;
	}

	/** Markup characters escaped for HTML, "" for null. */
	public static String toHtml(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Text for XML content or attributes: &amp;, &lt;, &gt;, &quot; and &apos; escaped; null stays null. */
	public static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/** As {@link #escapeXml(String)}; characters in keep are left as they are. */
	public static String escapeXml(String s, Vector<?> keep) {
		if (s == null || keep == null || keep.isEmpty()) {
			return escapeXml(s);
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			sb.append(keep.contains(Character.valueOf(c)) || keep.contains(String.valueOf(c)) ? String.valueOf(c) : escapeXml(String.valueOf(c)));
		}
		return sb.toString();
	}

	/** Undoes {@link #escapeXml(String)}: the five named entities and numeric references. */
	public static String decode(String s) {
		if (s == null || s.indexOf('&') < 0) {
			return s;
		}
		StringBuilder sb = new StringBuilder(s.length());
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			if (semi > i + 1) {
				String ent = s.substring(i + 1, semi);
				String rep = null;
				if (ent.equals("amp")) rep = "&";
				else if (ent.equals("lt")) rep = "<";
				else if (ent.equals("gt")) rep = ">";
				else if (ent.equals("quot")) rep = "\"";
				else if (ent.equals("apos")) rep = "'";
				else if (ent.startsWith("#x") || ent.startsWith("#X")) rep = codePoint(ent.substring(2), 16);
				else if (ent.startsWith("#")) rep = codePoint(ent.substring(1), 10);
				if (rep != null) {
					sb.append(rep);
					i = semi + 1;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	private static String codePoint(String digits, int radix) {
		try {
			return new String(Character.toChars(Integer.parseInt(digits, radix)));
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	// ------------------------------------------------------------------ comparison

	/** Null safe equality: two nulls are equal. */
	public static boolean isEqual(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static boolean startsWithIgnoreCase(String s, String prefix) {
		return s != null && prefix != null && s.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	/** An action name of the batch tools: it starts with "Batch". */
	public static boolean isBatchName(String action) {
		return startsWithIgnoreCase(action, "Batch");
	}

	/** True when text holds part; false when either is null. */
	public static boolean contains(String text, String part) {
		return text != null && part != null && text.contains(part);
	}

	/** True when token is one of the comma, semicolon or white space separated tokens of text. */
	public static boolean containsToken(String text, String token) {
		if (text == null || token == null) {
			return false;
		}
		StringTokenizer st = new StringTokenizer(text, ",; \t\r\n");
		while (st.hasMoreTokens()) {
			if (st.nextToken().equals(token)) {
				return true;
			}
		}
		return false;
	}

	/** Null safe ordering: null sorts first. */
	public static int compare(String a, String b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		return b == null ? 1 : a.compareTo(b);
	}

	/** The text of a name: its string form without a leading '/'. */
	private static String nameText(Object o) {
		String s = o.toString();
		return s.startsWith("/") ? s.substring(1) : s;
	}

	/**
	 * Name equality: a name object and a string are equal when their texts match, in any case,
	 * without a leading '/'.
	 */
	public static boolean namesEqual(Object a, Object b) {
		if (a == null || b == null) {
			return a == b;
		}
		return nameText(a).equalsIgnoreCase(nameText(b));
	}

	/** As namesEqual, but the case must match too, as it must for keys such as /CA and /ca. */
	public static boolean nameEquals(Object a, Object b) {
		if (a == null || b == null) {
			return a == b;
		}
		return nameText(a).equals(nameText(b));
	}

	/** The same object, or equal objects. */
	public static boolean isSameReference(Object a, Object b) {
		return a == b || isEqual(a, b);
	}

	// ------------------------------------------------------------------ numbers

	private static double number(Object o, double def) {
		if (o == null) {
			return def;
		}
		if (o instanceof Number) {
			return ((Number) o).doubleValue();
		}
		if (o instanceof Boolean) {
			return ((Boolean) o).booleanValue() ? 1 : 0;
		}
		if (o instanceof Character) {
			return Character.digit(((Character) o).charValue(), 10);
		}
		String s = nameText(o).trim();
		if (s.length() == 0) {
			return def;
		}
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static int integer(Object o, int def) {
		if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		if (o instanceof String) {
			try {
				return Integer.parseInt(((String) o).trim());
			} catch (NumberFormatException e) {
				// fall back to a decimal reading
			}
		}
		double d = number(o, Double.NaN);
		return Double.isNaN(d) ? def : (int) d;
	}

	public static int toInt(Object o) {
		return integer(o, 0);
	}

	public static int toInt(Object o, int def) {
		return integer(o, def);
	}

	/** The number the text starts with, after leading white space: "12x" gives 12, "x" gives 0. */
	public static int parseLeadingInt(String s) {
		if (s == null) {
			return 0;
		}
		s = s.trim();
		int end = 0;
		if (end < s.length() && (s.charAt(end) == '-' || s.charAt(end) == '+')) {
			end++;
		}
		while (end < s.length() && Character.isDigit(s.charAt(end))) {
			end++;
		}
		return integer(s.substring(0, end), 0);
	}

	/** A rotation in degrees brought to 0..359: -90 gives 270, 450 gives 90. */
	public static int normalizeRotation(int degrees) {
		int r = degrees % 360;
		return r < 0 ? r + 360 : r;
	}

	public static double toDouble(Object o) {
		return number(o, 0);
	}

	public static double toDouble(Object o, double def) {
		return number(o, def);
	}

	/** A scale setting such as "150%", "1.5" or "1.5x"; 0 when it does not parse. */
	public static double parseScale(String s) {
		if (s == null) {
			return 0;
		}
		s = s.trim();
		boolean percent = s.endsWith("%");
		if (percent || s.endsWith("x") || s.endsWith("X")) {
			s = s.substring(0, s.length() - 1).trim();
		}
		double d = number(s, 0);
		return percent ? d / 100 : d;
	}

	public static float toFloat(Object o) {
		return (float) number(o, 0);
	}

	/** The value read as a number and kept within min..max. */
	public static float clamp(Object o, float min, float max) {
		float f = (float) number(o, min);
		return f < min ? min : f > max ? max : f;
	}

	/** The items of an array, list or PDF array read as numbers. */
	public static float[] toFloatArray(Object o) {
		Object[] items = items(o);
		if (items == null) {
			return null;
		}
		float[] f = new float[items.length];
		for (int i = 0; i < f.length; i++) {
			f[i] = (float) number(items[i], 0);
		}
		return f;
	}

	/** Exactly n numbers: missing items take def. */
	public static float[] toFloatArray(Object o, int n, float def) {
		Object[] items = items(o);
		float[] f = new float[n];
		for (int i = 0; i < n; i++) {
			f[i] = items != null && i < items.length ? (float) number(items[i], def) : def;
		}
		return f;
	}

	private static Object[] items(Object o) {
		if (o == null) {
			return null;
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).toArray();
		}
		if (o.getClass().isArray()) {
			Object[] a = new Object[Array.getLength(o)];
			for (int i = 0; i < a.length; i++) {
				a[i] = Array.get(o, i);
			}
			return a;
		}
		if (o instanceof Iterable) {
			Vector<Object> v = new Vector<Object>();
			for (Object x : (Iterable<?>) o) {
				v.add(x);
			}
			return v.toArray();
		}
		return new Object[] { o };
	}

	/** The value of a hex digit, -1 for any other character. */
	public static int hexValue(int c) {
		return Character.digit(c, 16);
	}

	public static boolean isHexDigit(int c) {
		return hexValue(c) >= 0;
	}

	/** An ASCII digit 0-9. */
	public static boolean isDigit(int c) {
		return c >= '0' && c <= '9';
	}

	/** "1.2 MB", "340 KB" or "12 bytes". */
	public static String formatSize(long bytes) {
		DecimalFormat df = new DecimalFormat("0.#");
		if (bytes >= 1024L * 1024 * 1024) {
			return df.format(bytes / (1024.0 * 1024 * 1024)) + " GB";
		}
		if (bytes >= 1024L * 1024) {
			return df.format(bytes / (1024.0 * 1024)) + " MB";
		}
		if (bytes >= 1024) {
			return df.format(bytes / 1024.0) + " KB";
		}
		return bytes + " bytes";
	}

	/** Page numbers padded to the digits of the page count: 120 pages give 001 to 120. */
	public static DecimalFormat createPageNumberFormat(int pageCount) {
		StringBuilder sb = new StringBuilder("0");
		for (int n = Math.max(1, pageCount); n >= 10; n /= 10) {
			sb.append('0');
		}
		return new DecimalFormat(sb.toString());
	}

	// ------------------------------------------------------------------ booleans

	private static boolean bool(Object o, boolean def) {
		if (o instanceof Boolean) {
			return ((Boolean) o).booleanValue();
		}
		if (o == null) {
			return def;
		}
		String s = nameText(o).trim();
		if (s.equalsIgnoreCase("true")) {
			return true;
		}
		if (s.equalsIgnoreCase("false")) {
			return false;
		}
		return def;
	}

	public static boolean toBoolean(Object o) {
		return bool(o, false);
	}

	public static boolean toBoolean(Object o, boolean def) {
		return bool(o, def);
	}

	// ------------------------------------------------------------------ colours

	/** Same red, green and blue; alpha is not compared. */
	public static boolean colorsMatch(Color a, Color b) {
		if (a == null || b == null) {
			return a == b;
		}
		return (a.getRGB() & 0xffffff) == (b.getRGB() & 0xffffff);
	}

	/** "#rrggbb". */
	public static String toHex(Color c) {
		return c == null ? null : String.format("#%06x", c.getRGB() & 0xffffff);
	}

	/** "#rrggbb", "rrggbb", "0xrrggbb" or a decimal RGB value; def when the text is none of these. */
	public static Color parseColor(String s, Color def) {
		if (isBlank(s)) {
			return def;
		}
		s = s.trim();
		try {
			if (s.startsWith("#")) {
				return new Color(Integer.parseInt(s.substring(1), 16));
			}
			if (s.startsWith("0x") || s.startsWith("0X")) {
				return new Color(Integer.parseInt(s.substring(2), 16));
			}
			if (s.length() == 6 && !s.matches("\\d+")) {
				return new Color(Integer.parseInt(s, 16));
			}
			return new Color(Integer.parseInt(s));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * The colour of a PDF colour array: one component is gray, three are RGB and four are CMYK, each
	 * from 0 to 1. Null for a null or empty array or another number of components.
	 */
	public static Color toColor(Object array) {
		float[] c = toFloatArray(array);
		if (c == null) {
			return null;
		}
		for (int i = 0; i < c.length; i++) {
			c[i] = Math.max(0, Math.min(1, c[i]));
		}
		switch (c.length) {
		case 1:
			return new Color(c[0], c[0], c[0]);
		case 3:
			return new Color(c[0], c[1], c[2]);
		case 4:
			return new Color((1 - c[0]) * (1 - c[3]), (1 - c[1]) * (1 - c[3]), (1 - c[2]) * (1 - c[3]));
		default:
			return null;
		}
	}

	/** An RGB colour array: three components from 0 to 1. */
	public static PdfArray toPdfColor(Color color) {
		PdfArray a = new PdfArray();
		a.add(new PdfNumber(color.getRed() / 255.0));
		a.add(new PdfNumber(color.getGreen() / 255.0));
		a.add(new PdfNumber(color.getBlue() / 255.0));
		return a;
	}

	// ------------------------------------------------------------------ bytes and ids

	/** Lower case hex digits, two per byte. */
	public static String toHex(byte[] data) {
		if (data == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}

	/** The MD5 of the UTF-8 text in hex. */
	public static String hash(String s) {
		try {
			return toHex(MessageDigest.getInstance("MD5").digest(nonNull(s).getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A 16 byte document identifier, one char per byte: the MD5 of the time and random bytes. */
	public static char[] newDocumentId() {
		byte[] seed = new byte[16];
		random.nextBytes(seed);
		byte[] id;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(Long.toString(System.currentTimeMillis()).getBytes(StandardCharsets.US_ASCII));
			id = md.digest(seed);
		} catch (NoSuchAlgorithmException e) {
			id = seed;
		}
		return toChars(id);
	}

	public static UUID newId() {
		return UUID.randomUUID();
	}

	public static String formatId(UUID id) {
		return id.toString();
	}

	public static String generateUniqueId() {
		return UUID.randomUUID().toString();
	}

	/** The characters of PDF string bytes, one per byte. */
	public static char[] toChars(byte[] bytes) {
		char[] c = new char[bytes.length];
		for (int i = 0; i < c.length; i++) {
			c[i] = (char) (bytes[i] & 0xff);
		}
		return c;
	}

	// ------------------------------------------------------------------ files

	/** The name after the last separator. */
	private static String lastPart(String path) {
		int i = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(i + 1);
	}

	/** The extension without the dot, "" when the name has none: "a.b/c.PDF" gives "PDF". */
	public static String getExtension(String path) {
		if (path == null) {
			return "";
		}
		String name = lastPart(path);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/** The path without the extension of its last part: "/a.b/c.pdf" gives "/a.b/c". */
	public static String removeExtension(String path) {
		if (path == null) {
			return null;
		}
		String name = lastPart(path);
		int dot = name.lastIndexOf('.');
		return dot < 0 ? path : path.substring(0, path.length() - name.length() + dot);
	}

	/** The file name without folder and extension: "/a/report.pdf" gives "report"; "" for null. */
	public static String getBaseName(String path) {
		return path == null ? "" : removeExtension(lastPart(path));
	}

	/** A prefix for File.createTempFile: the base name, padded to three characters. */
	public static String toTempPrefix(String path) {
		String s = getBaseName(path);
		while (s.length() < 3) {
			s += "_";
		}
		return s;
	}

	/** Folder and name joined with the file separator. */
	public static String joinPath(String folder, String name) {
		return new File(folder, name).getPath();
	}

	/** The file path of a resource on the class path, or the path unchanged when it is not found there. */
	public static String getResourcePath(String resource) {
		URL url = ColorUtil.class.getResource(resource);
		if (url != null && "file".equals(url.getProtocol())) {
			try {
				return new File(url.toURI()).getPath();
			} catch (Exception e) {
				return url.getPath();
			}
		}
		return resource;
	}

	// ------------------------------------------------------------------ errors and windows

	/** The throwable's text; "" for null. */
	public static String getThrowableText(Throwable t) {
		return t == null ? "" : t.toString();
	}

	/** The frame holding a component, or the frame of the focused window, or null. */
	public static Frame windowOf(Component c) {
		Window w = c == null ? FocusManager.getCurrentManager().getActiveWindow()
				: c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c);
		while (w != null && !(w instanceof Frame)) {
			w = w.getOwner();
		}
		return (Frame) w;
	}

	/** Centres a window on its owner, or on the screen without one. */
	public static void centerOnOwner(Window owner, Window w) {
		w.setLocationRelativeTo(owner != null && owner.isShowing() ? owner : null);
	}

	// ------------------------------------------------------------------ lists and shapes

	/** Inserts the items into the list at index, keeping their order. */
	public static <T> void insertAll(List<T> list, List<? extends T> items, int index) {
		list.addAll(index, items);
	}

	/** The overlap of two shapes; a null shape leaves the other. */
	public static Shape intersect(Shape a, Shape b) {
		if (a == null || b == null) {
			return a == null ? b : a;
		}
		Area area = new Area(a);
		area.intersect(new Area(b));
		return area;
	}

	/** The union of two shapes; a null shape leaves the other. */
	public static Shape combine(Shape a, Shape b) {
		if (a == null || b == null) {
			return a == null ? b : a;
		}
		Area area = new Area(a);
		area.add(new Area(b));
		return area;
	}

	/** Index of a horizontal alignment: left 0, centre 1, right 2. */
	public static int alignmentIndex(int alignment) {
		switch (alignment) {
		case javax.swing.SwingConstants.CENTER:
			return 1;
		case javax.swing.SwingConstants.RIGHT:
		case javax.swing.SwingConstants.TRAILING:
			return 2;
		default:
			return 0;
		}
	}

	// ------------------------------------------------------------------ standard fonts

	/** 0 plain, 1 bold, 2 italic, 3 bold italic. */
	public static int getStyle(boolean bold, boolean italic) {
		return (bold ? 1 : 0) | (italic ? 2 : 0);
	}

	/** The standard 14 font for a family and style from {@link #getStyle}, or null for an unknown family. */
	public static String getStandard14Name(String family, int style) {
		if (family == null) {
			return null;
		}
		String f = family.toLowerCase();
		boolean bold = (style & 1) != 0, italic = (style & 2) != 0;
		if (f.startsWith("helvetica") || f.startsWith("arial") || f.equals("sans-serif") || f.equals("sansserif")) {
			return "Helvetica" + (bold ? italic ? "-BoldOblique" : "-Bold" : italic ? "-Oblique" : "");
		}
		if (f.startsWith("times") || f.equals("serif")) {
			return "Times-" + (bold ? italic ? "BoldItalic" : "Bold" : italic ? "Italic" : "Roman");
		}
		if (f.startsWith("courier") || f.equals("monospaced")) {
			return "Courier" + (bold ? italic ? "-BoldOblique" : "-Bold" : italic ? "-Oblique" : "");
		}
		if (f.startsWith("symbol")) {
			return "Symbol";
		}
		if (f.startsWith("zapfdingbats") || f.startsWith("dingbats")) {
			return "ZapfDingbats";
		}
		return null;
	}

	// ------------------------------------------------------------------ rotation

	/**
	 * Rotates a width and height by an angle in radians. The result's size is the rotated
	 * (width, height) vector, so at a quarter turn its absolute x and y are the height and width.
	 * Its transform takes a box of that absolute size, drawn from 0,0, onto the unrotated box
	 * 0,0,width,height: the rotation followed by the shift that brings the rotated box back to 0,0.
	 */
	public static RotatedBounds getRotatedBounds(double angle, double width, double height) {
		AffineTransform rot = AffineTransform.getRotateInstance(angle);
		Point2D size = rot.deltaTransform(new Point2D.Double(width, height), null);
		Rectangle2D local = new Rectangle2D.Double(0, 0, Math.abs(size.getX()), Math.abs(size.getY()));
		Rectangle2D placed = rot.createTransformedShape(local).getBounds2D();
		AffineTransform at = AffineTransform.getTranslateInstance(-placed.getX(), -placed.getY());
		at.concatenate(rot);
		return new RotatedBounds(at, size);
	}

	public static RotatedBounds getRotatedBounds(double angle, Rectangle2D r) {
		return getRotatedBounds(angle, r.getWidth(), r.getHeight());
	}

	/**
	 * The page's way round: the transform draws the box 0,0,width,height, scaled and turned by angle,
	 * into the box of the absolute size drawn from 0,0, as a page is drawn into its image.
	 */
	public static RotatedBounds computeTransform(double angle, double scale, double width, double height) {
		AffineTransform rot = AffineTransform.getRotateInstance(angle);
		rot.scale(scale, scale);
		Rectangle2D placed = rot.createTransformedShape(new Rectangle2D.Double(0, 0, width, height)).getBounds2D();
		AffineTransform at = AffineTransform.getTranslateInstance(-placed.getX(), -placed.getY());
		at.concatenate(rot);
		return new RotatedBounds(at, rot.deltaTransform(new Point2D.Double(width, height), null));
	}

	public static RotatedBounds computeTransform(double angle, double width, double height) {
		return computeTransform(angle, 1, width, height);
	}
}
