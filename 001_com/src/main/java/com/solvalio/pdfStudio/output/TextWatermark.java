package com.solvalio.pdfStudio.output;

import com.solvalio.settings.ActionSettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Dimension2D;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A watermark of text, one or more lines, in half-transparent grey. The mode turns it: 0 level, 1
 * diagonal (45 degrees up), 2 upright. The text may hold the fields of the insert menu: $author,
 * $date (or $date&lt;&lt;format&gt;&gt;), $time, $page, $pages, $filename and $filepath, and those of the
 * page number formats and the special fields list ($totalpages, $pagelabel, $year ...).
 */
public class TextWatermark extends Watermark {

	public static final String TAG = "TextWatermark"; //$NON-NLS-1$

	private static final String TEXT_KEY = "Text"; //$NON-NLS-1$
	private static final String MODE_KEY = "PreviewMode"; //$NON-NLS-1$

	private static final Font FONT = new Font(Font.SANS_SERIF, Font.BOLD, 48);
	private static final Color COLOR = new Color(128, 128, 128, 128);
	private static final Pattern DATE_FORMAT = Pattern.compile("\\$date<<(.*?)>>"); //$NON-NLS-1$
	private static final Pattern ENV_VAR = Pattern.compile("\\$env\\((.*?)\\)"); //$NON-NLS-1$
	// the fields of the special fields list written with a date format
	private static final String[][] DATE_FIELDS = { { "$shortyear", "yy" }, { "$year", "yyyy" }, { "$month", "MM" }, { "$day", "d" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
			{ "$longhour", "H" }, { "$hour", "h" }, { "$minute", "mm" }, { "$second", "ss" }, { "$ampm", "a" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$

	private String text = ""; //$NON-NLS-1$
	private int previewMode = 1;

	public TextWatermark(String name, boolean showOnMenu, String units) {
		super(name, showOnMenu, units);
	}

	public TextWatermark(ActionSettings settings) {
		super(settings);
		text = settings.getString(TEXT_KEY, text);
		previewMode = settings.getInt(MODE_KEY, previewMode);
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	protected void saveTo(ActionSettings settings) {
		super.saveTo(settings);
		settings.put(TEXT_KEY, text);
		settings.putInt(MODE_KEY, previewMode);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text != null ? text : ""; //$NON-NLS-1$
	}

	public int getPreviewMode() {
		return previewMode;
	}

	public void setPreviewMode(int previewMode) {
		this.previewMode = previewMode;
	}

	@Override
	protected double getAngle() {
		return previewMode == 0 ? 0 : previewMode == 1 ? 45 : 90;
	}

	/**
	 * The text with its fields filled in from the values the watermark is applied with.
	 */
	public String expandText(Hashtable<String, Object> params) {
		return expand(text, params);
	}

	/**
	 * A text with its fields filled in: "Calendar" gives the date and time, "Author", "PageNumber",
	 * "PageCount", "$pagelabel", "$bookmark", "$counter", "Filename" and "Filepath" the rest, and
	 * $env(NAME) the environment variable.
	 */
	public static String expand(String text, Hashtable<String, Object> params) {
		Calendar calendar = params.get("Calendar") instanceof Calendar ? (Calendar) params.get("Calendar") : new GregorianCalendar(); //$NON-NLS-1$ //$NON-NLS-2$
		Matcher m = DATE_FORMAT.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String formatted;
			try {
				formatted = new SimpleDateFormat(m.group(1)).format(calendar.getTime());
			} catch (IllegalArgumentException e) {
				formatted = m.group(0);
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(formatted));
		}
		m.appendTail(sb);
		m = ENV_VAR.matcher(sb.toString());
		sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(valueOf(System.getenv(m.group(1)))));
		}
		m.appendTail(sb);
		String s = sb.toString();
		s = s.replace("$date", SimpleDateFormat.getDateInstance().format(calendar.getTime())); //$NON-NLS-1$
		s = s.replace("$shortdate", SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT).format(calendar.getTime())); //$NON-NLS-1$
		s = s.replace("$time", SimpleDateFormat.getTimeInstance().format(calendar.getTime())); //$NON-NLS-1$
		for (String[] field : DATE_FIELDS) {
			s = s.replace(field[0], new SimpleDateFormat(field[1]).format(calendar.getTime()));
		}
		s = s.replace("$author", valueOf(params.get("Author"))); //$NON-NLS-1$ //$NON-NLS-2$
		s = s.replace("$pages", valueOf(params.get("PageCount"))); //$NON-NLS-1$ //$NON-NLS-2$
		s = s.replace("$totalpages", valueOf(params.get("PageCount"))); //$NON-NLS-1$ //$NON-NLS-2$
		s = s.replace("$pagelabel", valueOf(params.get("$pagelabel"))); //$NON-NLS-1$ //$NON-NLS-2$
		s = s.replace("$bookmark", valueOf(params.get("$bookmark"))); //$NON-NLS-1$ //$NON-NLS-2$
		s = s.replace("$counter", valueOf(params.get("$counter"))); //$NON-NLS-1$ //$NON-NLS-2$
		s = s.replace("$page", valueOf(params.get("PageNumber"))); //$NON-NLS-1$ //$NON-NLS-2$
		s = s.replace("$filename", valueOf(params.get("Filename"))); //$NON-NLS-1$ //$NON-NLS-2$
		s = s.replace("$filepath", valueOf(params.get("Filepath"))); //$NON-NLS-1$ //$NON-NLS-2$
		return s;
	}

	private static String valueOf(Object o) {
		return o == null ? "" : o.toString(); //$NON-NLS-1$
	}

	@Override
	protected Dimension2D getContentSize(Hashtable<String, Object> params) {
		String[] lines = expandText(params).split("\n"); //$NON-NLS-1$
		FontMetrics fm = metrics();
		FontRenderContext frc = fm.getFontRenderContext();
		double width = 0;
		for (String line : lines) {
			width = Math.max(width, FONT.getStringBounds(line, frc).getWidth());
		}
		if (width <= 0) {
			return null;
		}
		return new java.awt.Dimension((int) Math.ceil(width), lines.length * fm.getHeight());
	}

	@Override
	protected void drawContent(Graphics2D g, Hashtable<String, Object> params) {
		String[] lines = expandText(params).split("\n"); //$NON-NLS-1$
		FontMetrics fm = metrics();
		g.setFont(FONT);
		g.setColor(COLOR);
		float y = fm.getAscent();
		for (String line : lines) {
			g.drawString(line, 0f, y);
			y += fm.getHeight();
		}
	}

	private static FontMetrics metrics() {
		Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
		try {
			return g.getFontMetrics(FONT);
		} finally {
			g.dispose();
		}
	}
}
