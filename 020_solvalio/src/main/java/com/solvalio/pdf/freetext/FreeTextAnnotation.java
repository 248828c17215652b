/*
 * Represents a PDF free text annotation: a box with an optional border, fill and cloud edge,
 * holding rich text that may be rotated. readFromDict builds state in layers: Q, Rotate and IT
 * first, then colour and font from DA, then the DS style string, then the RC rich text, each able
 * to override the one before. The setters write each change to both the PDF dictionary and
 * richContents, through applyAttribute and refreshContents. updateGeometry recomputes bounds and
 * shape and drops the cached appearance. renderTo draws the border, then drawText lays the rich
 * text out with Swing views and emits it as PDF text.
 */
package com.solvalio.pdf.freetext;

import com.solvalio.common.EditorPreferences;
import com.solvalio.common.prefs.ComponentPreferences;
import com.solvalio.common.render.AppearanceStream;
import com.solvalio.embedded.DocumentContext;
import com.solvalio.font.layout.AppearanceResult;
import com.solvalio.markup.GraphicsState;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.FreeText;
import com.solvalio.pdf.annotations.PointList;
import com.solvalio.pdf.annotations.ui.FreeTextEditor;
import com.solvalio.pdf.annotations.ui.PageView;
import com.solvalio.pdf.form.appearance.DefaultAppearance;
import com.solvalio.pdf.graphics.GraphicsContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.FormXObjectBuilder;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.page.PageSource;
import com.solvalio.pdf.font.ColorResolver;
import com.solvalio.pdf.font.DocFontProgram;
import com.solvalio.pdf.font.FontKey;
import com.solvalio.pdf.rendering.font.GlyphRun;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.pdf.rendering.font.PdfFont;
import com.solvalio.pdf.rendering.font.PdfFontMetrics;
import com.solvalio.pdf.util.AppearanceGraphics;
import com.solvalio.pdf.util.FontInfo;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.logging.Logger;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.LabelView;
import javax.swing.text.Segment;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;

/**
 * The FreeTextAnnotation draws a box on a page which may contain text.
 * 
 */
public class FreeTextAnnotation extends BorderedAnnotation implements FreeText {

	/**
	 * Creates a free text annotation, or a callout when the IT entry of the dictionary says so.
	 */
	public static FreeTextAnnotation create(double pageHeight, PdfDictionary dict, ColorResolver resolver) {
		// The IT entry counts only when it is a PdfName. A PDFException from the lookup is printed
		// only in debug mode and leaves strIT null, so a plain annotation is returned. A null
		// dictionary also gives a plain annotation.
		String strIT = null;
		if (dict != null) {
			try {
				PdfObject oIT = dict.get("IT");
				if (oIT instanceof PdfName) {
					strIT = ((PdfName) oIT).getName();
				}
			} catch (PDFException e) {
				if (Logger.isDebugEnabled()) {
					e.printStackTrace();
				}
			}
		}
		// The intent must equal "FreeTextCallout" exactly, in case too. Any other intent,
		// typewriter included, gives the base class.
		if (!ColorUtil.isEmpty((Object) strIT) && strIT.equals("FreeTextCallout"))
			return new FreeTextCallout(pageHeight, resolver);
		return new FreeTextAnnotation(pageHeight, resolver);
	}

	/**
	 * The IT string of the annotation
	 */
	private String intent;

	/**
	 * A rectangle defining the size of the annotation.
	 */
	protected Rectangle2D.Double bounds;
	/**
	 * The color of the border
	 */
	protected Color borderColor = Color.BLACK;

	/**
	 * Rotation of the annotation in degrees.
	 */
	protected int rotation;
	/**
	 * Vertical alignment of the text: 0 top, 1 middle, 2 bottom. This is the numbering that
	 * readFromDict parses and updateStyleString writes.
	 */
	protected int verticalAlignment = 0;

	/**
	 * Font used for the text.
	 */
	private FontInfo font;

	/**
	 * DR font resource name, if it is installed on the page resources
	 */
	private String fontResourceName;

	/**
	 * Underline for the whole text
	 */
	private boolean underline;

	/**
	 * Strike-through for the whole text
	 */
	private boolean strikeThrough;

	/**
	 * Text alignment: left, right, center.
	 */
	protected int alignment = 0;

	/**
	 * Text color
	 */
	protected Color textColor = Color.BLACK;

	/**
	 * Default style string (DS)
	 */
	protected String styleString;

	/**
	 * Rich contents string.
	 */
	protected String richContents = "";

	/**
	 * Pattern used to find text alignment instruction in the style string.
	 */
	private static final Pattern textAlignPattern = Pattern.compile("text-align\\s*:\\s*\\w+", Pattern.CASE_INSENSITIVE);
	/**
	 * Matches a fragment such as "text-valign: bottom". textAlignPattern cannot match inside it,
	 * because "valign" does not start with "align".
	 */
	private static final Pattern textValignPattern = Pattern.compile("text-valign\\s*:\\s*\\w+", Pattern.CASE_INSENSITIVE);

	/**
	 * Pattern used to find font instruction in the style string.
	 */
	private static final Pattern fontPattern = Pattern.compile("font\\s*:\\s*(\\S+\\s+)+\\d+(\\.\\d)*pt", Pattern.CASE_INSENSITIVE);

	/**
	 * Pattern used to find color instruction in the style string.
	 */
	private static final Pattern colorPattern = Pattern.compile("color\\s*:\\s*#[0-9a-f]{6}", Pattern.CASE_INSENSITIVE);

	protected static final int DEFAULT_FLAG = 1;

	/**
	 * Supported properties
	 */
	private static final Vector<AnnotationProperties.Property> standardProperties = new Vector<AnnotationProperties.Property>();
	/**
	 * Typewriter annotations expose only author and opacity. getProperties returns these shared
	 * static vectors themselves, so a caller that changes a returned list changes it for every
	 * instance.
	 */
	private static final Vector<AnnotationProperties.Property> typewriterProperties;

	static {
		// The standard list holds eleven properties, in this order.
		standardProperties.add(AnnotationProperties.AUTHOR);
		standardProperties.add(AnnotationProperties.OPACITY);
		standardProperties.add(AnnotationProperties.BORDER_COLOR);
		standardProperties.add(AnnotationProperties.FILL_COLOR);
		standardProperties.add(AnnotationProperties.BORDER_WIDTH);
		standardProperties.add(AnnotationProperties.BORDER_STYLE);
		standardProperties.add(AnnotationProperties.CLOUD_INTENSITY);
		standardProperties.add(AnnotationProperties.TEXT_COLOR);
		standardProperties.add(AnnotationProperties.FONT);
		standardProperties.add(AnnotationProperties.ALIGNMENT);
		standardProperties.add(AnnotationProperties.ROTATION);

		typewriterProperties = new Vector<AnnotationProperties.Property>();
		typewriterProperties.add(AnnotationProperties.AUTHOR);
		typewriterProperties.add(AnnotationProperties.OPACITY);

	}

	/**
	 * Cached appearance used when painting; cleared whenever the geometry is updated.
	 */
	protected AppearanceStream appearance;

	/*
	 * These rotation and transformation properties are used while drawing text
	 */
	private int textRotation;

	/**
	 * drawText synchronizes on this static field, so text layout and rendering run one at a time
	 * across instances.
	 */
	static String LOCK = "";
	/**
	 * Rebuilt by renderRotatedViews on each text render. It maps the laid-out, unrotated text
	 * frame into the appearance's form coordinates.
	 */
	private AffineTransform textTransform;

	/**
	 * Creates a free text annotation with the given contents.
	 */
	public FreeTextAnnotation(String contents, ColorResolver resolver) {
		// Passes a page height of zero to the superclass. setContents runs before the font is
		// assigned; it reads only styleString, which is still null here, so the generated rich
		// text carries no DS styling.
		super(0f, resolver);
		// The creation date is kept as a Date and also written to the dictionary in PDF date form.
		creationDate = new Date();
		dictionary.set("CreationDate", PdfConverter.toPdfDate(creationDate));
		appearance = null;
		setContents(contents);
		// No interior colour, so drawBorder draws only a stroke, and only when the border width is
		// above zero.
		setInteriorColor((Color) null);
		// The default font is Helvetica at 12 pt, neither bold nor italic.
		font = new FontInfo("Helvetica", false, false, 12, 2);
		underline = false;
		strikeThrough = false;
	}

	/**
	 * Creates an empty free text annotation for a page of the given height.
	 */
	public FreeTextAnnotation(double pageHeight, ColorResolver resolver) {
		// Same defaults as the contents constructor, but the given page height goes to the
		// superclass and setContents is not called.
		super(pageHeight, resolver);
		creationDate = new Date();
		dictionary.set("CreationDate", PdfConverter.toPdfDate(creationDate));
		appearance = null;
		setInteriorColor((Color) null);
		font = new FontInfo("Helvetica", false, false, 12, 2);
		underline = false;
		strikeThrough = false;
	}

	@Override
	public Annotation newInstance() {
		// Builds a fresh instance with null contents and the same colour resolver, then lets
		// copyPropertiesTo fill it in.
		FreeTextAnnotation a = new FreeTextAnnotation(null, colorResolver);
		copyPropertiesTo(a);
		return a;
	}

	@Override
	public Annotation copy() {
		// copy passes the rich text, not the plain text, to setContents. isRichText then
		// recognizes the markup, keeps the formatting, and derives the plain contents from it.
		// setRotation also writes or removes Rotate in the copy's dictionary.
		FreeTextAnnotation a = (FreeTextAnnotation) super.copy();
		a.setContents(richContents);
		a.setRotation(rotation);
		return a;
	}

	@Override
	protected void copyTo(Annotation dest) {
		// setFont runs last. The earlier setters rebuild DS from the destination's fields through
		// refreshContents or updateStyleString, so the final call leaves DS and RC reflecting
		// every copied value. setBorderColor rewrites DA using the destination's current font
		// size.
		super.copyTo(dest);
		FreeTextAnnotation ftDest = (FreeTextAnnotation) dest;
		ftDest.setIntent(getIntent());
		ftDest.setTextColor(getTextColor());
		ftDest.setUnderline(isUnderline());
		ftDest.setStrikeThrough(isStrikeThrough());
		ftDest.setBorderColor(getBorderColor());
		ftDest.setAlignment(getAlignment());
		ftDest.setVerticalAlignment(getVerticalAlignment());
		ftDest.setFont(getFont());
	}

	/**
	 * Maps a GraphicsState onto dictionary entries, the reverse of toStyle. justification becomes
	 * Q 2 for right, 1 for center and 0 for anything else, compared case-insensitively. IT is
	 * written only for typewriters. callout fills CL and sets LE to OpenArrow. fringe is a comma
	 * list that becomes RD.
	 */
	protected static void writeStyle(GraphicsState style, PdfDictionary dict) {
		dict.put("Subtype", new PdfName("FreeText"));
		String jus = style.getAttribute("justification");
		if (ColorUtil.equalsIgnoreCase(jus, "right")) {
			dict.put("Q", new PdfInteger(2));
		} else if (ColorUtil.equalsIgnoreCase(jus, "center")) {
			dict.put("Q", new PdfInteger(1));
		} else {
			dict.put("Q", new PdfInteger(0));
		}
		if (ColorUtil.equalsIgnoreCase(style.getAttribute("IT"), "FreeTextTypewriter")) {
			dict.put("IT", new PdfName("FreeTextTypewriter"));
		}
		if (style.getAttribute("callout") != null) {
			dict.set("CL", AnnotationUtil.parseNumberArray(style.getAttribute("callout")));
			dict.put("LE", new PdfName("OpenArrow"));
		}
		String fringe = style.getAttribute("fringe");
		// For example, a fringe of "1.5, 2,2,2" yields RD [1.5 2 2 2]. RD is put only after every
		// token has parsed, so any Throwable on the way leaves RD unset and is swallowed, printed
		// only in debug mode.
		try {
			if (fringe != null) {
				PdfArray ao = new PdfArray();
				StringTokenizer st = new StringTokenizer(fringe, ",");
				while (st.hasMoreElements()) {
					String val = st.nextToken();
					if (val != null) {
						ao.add(new PdfNumber(ColorUtil.toDouble(val.trim())));
					}
				}
				dict.put("RD", ao);
			}
		} catch (Throwable e) {
			if (Logger.isDebugEnabled()) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected GraphicsState toStyle() throws PDFException {
		// Writes the inverse of writeStyle: justification from the alignment, IT for typewriters,
		// and fringe from RD. Callout data is not written back.
		GraphicsState style = new GraphicsState("freetext");
		int align = getAlignment();
		if (align == 2) {
			style.setAttribute("justification", "right");
		} else if (align == 1) {
			style.setAttribute("justification", "center");
		} else {
			style.setAttribute("justification", "left");
		}
		if (isTypewriter()) {
			style.setAttribute("IT", "FreeTextTypewriter");
		}
		if (dictionary != null) {
			PdfArray difference = (PdfArray) dictionary.get("RD");
			// RD is used only when it has at least four entries, and only the first four count.
			// They are formatted with AnnotationUtil.NUMBER_FORMAT and joined with commas, the
			// same shape writeStyle tokenizes.
			if (difference != null && difference.size() >= 4) {
				String df0 = AnnotationUtil.NUMBER_FORMAT.format(difference.get(0).doubleValue());
				String df1 = AnnotationUtil.NUMBER_FORMAT.format(difference.get(1).doubleValue());
				String df2 = AnnotationUtil.NUMBER_FORMAT.format(difference.get(2).doubleValue());
				String df3 = AnnotationUtil.NUMBER_FORMAT.format(difference.get(3).doubleValue());
				style.setAttribute("fringe", df0 + "," + df1 + "," + df2 + "," + df3);
			}
		}
		return style;
	}

	@Override
	public String getSubtype() {
		return "FreeText";
	}

	@Override
	public Vector<AnnotationProperties.Property> getProperties() {
		if (isTypewriter())
			return typewriterProperties;
		else
			return standardProperties;
	}

	@Override
	public Date getCreationDate() {
		return creationDate;
	}

	@Override
	public boolean isTextAnnotation() {
		return true;
	}

	@Override
	public String getDisplayType() {
		// A stored intent, such as FreeTextTypewriter, takes precedence over the superclass
		// display type.
		if (intent != null)
			return intent;
		return super.getDisplayType();
	}

	@Override
	public String getDisplayName() {
		if (isTypewriter()) {
			// The label comes from the message bundle, keyed on whether the intent is typewriter.
			return Messages.bundle.getString("Typewriter");
		} else {
			return Messages.bundle.getString("TextBox");
		}
	}

	@Override
	public JComponent createComponent(Point2D pt,
			ComponentPreferences prefs) {
		// prefs must be an EditorPreferences, because it is cast unconditionally.
		return new FreeTextEditor(this, pt, (EditorPreferences) prefs);
	}

	@Override
	public void setIntent(String intent) {
		// The field is always replaced, but IT is written only for a non-null intent. Passing null
		// leaves any existing IT entry in the dictionary.
		this.intent = intent;
		if (dictionary != null && intent != null) {
			dictionary.set("IT", new PdfName(intent));
		}
	}

	@Override
	public String getIntent() {
		return intent;
	}

	@Override
	public boolean isTypewriter() {
		// The comparison ignores case. readFromDict additionally rewrites a differently cased
		// typewriter intent into canonical form.
		return ColorUtil.equalsIgnoreCase(intent, "FreeTextTypewriter");
	}

	/**
	 * Returns the rotation of the annotation in degrees. This should be a multiple of 90 degrees.
	 */
	@Override
	public int getRotation() {
		return rotation;
	}

	@Override
	public void setRotation(int rotation) {
		// No normalization happens here; drawText later folds any value into 0 to 359. A rotation
		// of zero removes the Rotate key rather than writing 0.
		this.rotation = rotation;
		if (this.rotation != 0) {
			dictionary.set("Rotate", new PdfInteger(this.rotation));
		} else {
			dictionary.remove("Rotate");
		}
	}

	@Override
	public void setFillColor(Color color) {
		// Fill is an alias for the interior colour. null means no fill in drawBorder.
		setInteriorColor(color);
	}

	@Override
	public Color getFillColor() {
		return getInteriorColor();
	}

	public int getPageRotation() {
		// Returns 0 when the annotation is not attached to a component. The component is assumed
		// to be a PageView.
		if (getPageComponent() != null) {
			return ((PageView) (getPageComponent())).getRotation();
		}
		return 0;
	}

	/**
	 * Gets the color of the border around the text box
	 */
	@Override
	public Color getBorderColor() {
		return borderColor;
	}

	@Override
	public void setBorderColor(Color color) {
		// DA takes its rg colour from borderColor, so DA is regenerated here. drawBorder also uses
		// this colour for the stroke. readFromDict sets it together with textColor from the DA
		// fill.
		borderColor = color;
		markModified();
		updateDefaultAppearance();
	}

	@Override
	public Rectangle2D.Double getBounds() {
		return bounds;
	}

	@Override
	public void setBounds(Rectangle2D.Double bounds) {
		// Stores the given reference as is; the next updateGeometry replaces it with a freshly
		// computed rectangle.
		this.bounds = bounds;
	}

	@Override
	public void setBorderWidth(double width) {
		// updateGeometry runs after the superclass stores the width, so bounds are inset by the
		// new value. BS is written with the width clamped at zero: -2 is stored as 0.
		super.setBorderWidth(width);
		updateGeometry();
		if (dictionary != null) {
			dictionary.set("BS", AnnotationUtil.toBorderStyle(new BasicStroke(
					(float) Math.max(0, width))));
		}
	}

	public double getContentOffset() {
		// Distance from the annotation edge to the content. For example, border 2 and cloud
		// intensity 1 give 2 + 4 = 6.
		return borderWidth + (cloudIntensity * 4);
	}

	@Override
	public void setContents(String contents) {
		// markModified runs before the equality check, so even an unchanged value marks the
		// annotation as modified.
		markModified();

		// Determine if contents are rich text or not
		if (isRichText(contents)) {
			// Rich input is compared with the stored rich text, and the plain text is then derived
			// from it.
			if (ColorUtil.isEqual(richContents, contents)) {
				return;
			}
			richContents = contents;
			this.contents = RichTextIO.toPlainText(contents);
		} else {
			// Plain input is compared with the stored plain text. The rich text is then derived
			// using the current DS, so RC keeps the same style as before.
			if (ColorUtil.isEqual(this.contents, contents)) {
				return;
			}
			this.contents = contents;
			richContents = RichTextIO.toRichText(contents, styleString);
		}

		// A null value removes Contents or RC instead of writing an empty string.
		if (dictionary != null) {
			if (this.contents != null) {
				dictionary.set("Contents", new PdfString(this.contents));
			} else {
				dictionary.remove("Contents");
			}
			if (richContents != null) {
				dictionary.set("RC", new PdfString(richContents));
			} else {
				dictionary.remove("RC");
			}
		}
		// When the annotation sits on a PageView that has a page source, listeners are told of the
		// change with the page index and this annotation.
		if (getPageComponent() != null && getPageComponent() instanceof PageView) {
			PageView page = (PageView) getPageComponent();
			PageSource pWrapper = page.getPageSource();
			if (pWrapper != null) {
				page.getDocumentListener().documentChanged(
						new DocumentEvent(null, 12, pWrapper.getPageIndex(), this));
			}
		}
	}

	/**
	 * Determine if passed in string is rich text or not
	 * 
	 * @param text
	 * @return true if the text contains an XML declaration or a closing body tag
	 */
	private static boolean isRichText(String text) {
		// For example, "<?xml ...><body>hi</body>" is rich, while "<b>hi</b>" has neither marker
		// and is stored as plain text.
		if (text == null) {
			return false;
		}

		if (text.contains("<?xml")) {
			return true;
		}

		if (text.contains("</body>")) {
			return true;
		}

		return false;
	}

	/**
	 * Gets the plain text contents of the annotation.
	 */
	@Override
	public String getContents() {
		return contents;
	}

	/**
	 * Gets the rich contents of the annotation.
	 */
	public String getRichContents() {
		return richContents;
	}

	@Override
	protected void parseBase(PdfDictionary dict, PageResources resources, DocumentContext context, double pageHeight)
			throws PDFException {
		super.parseBase(dict, resources, context, pageHeight);
	}

	@Override
	protected void readFromDict(PdfDictionary dict, PageResources resources, DocumentContext context, double pageHeight)
			throws PDFException {
		// These are only starting values. DS and RC, parsed below, may override alignment.
		alignment = ColorUtil.toInt(dict.get("Q"));
		rotation = ColorUtil.toInt(dict.get("Rotate"));

		// Normalize the case of the typewriter intent.
		intent = null;
		// intent is reset first, so re-reading a dictionary without IT clears an earlier value.
		// Only a PdfName is accepted.
		if (dict.get("IT") != null && dict.get("IT") instanceof PdfName) {
			intent = ((PdfName) dict.get("IT")).toString();
			// A typewriter intent in any other case, such as "freetexttypewriter", becomes
			// "FreeTextTypewriter". The canonical form is also written back into the dictionary.
			if (ColorUtil.equalsIgnoreCase("FreeTextTypewriter", intent) &&
					!ColorUtil.isEqual("FreeTextTypewriter", intent)) {
				intent = "FreeTextTypewriter";
				dict.put("IT", new PdfName(intent));
			}
		}

		// Parse default appearance
		PdfObject oDA = dict.get("DA");
		if (oDA != null) {
			PageResources r = null;
			// The owner's page resources are passed so that DA font names can be resolved. When
			// there is no owner, null is passed.
			if (getOwner() != null) {
				r = getOwner().getResources();
			}

			DefaultAppearance da = new DefaultAppearance(dict, r, colorResolver, null);
			// Only a plain Color fill is used. It sets border and text colour together and
			// replaces the font with the DA font name, italic flag and size; bold is always false
			// on this path.
			if (da.getFillPaint() instanceof Color) {
				borderColor = (Color) da.getFillPaint();
				textColor = borderColor;
				font = new FontInfo(da.getAppearance().getFontName(), false,
						da.getAppearance().isItalic(), da.getFontSize(), 1);
			}
		}
		// Parse default style string to set reasonable style in case rich contents are not provided.
		PdfObject oDS = dict.get("DS");
		// Each DS part (colour, font, text-align, text-valign) overrides earlier values
		// independently. A part that is absent keeps whatever DA or the defaults set.
		if (oDS != null && oDS instanceof PdfString) {
			styleString = ((PdfString) oDS).getText();
			Matcher mColor = colorPattern.matcher(styleString);
			if (mColor.find()) {
				// The pattern ends in exactly six hex digits, so the last six characters of the
				// match are the colour. For example, "color:#FF8000" gives red 255, green 128,
				// blue 0; lower-case hex also parses.
				String strColor = styleString.substring(mColor.end() - 6, mColor.end());
				textColor = new Color(Integer.parseInt(strColor.substring(0, 2), 16), Integer.parseInt(strColor.substring(2, 4), 16),
						Integer.parseInt(strColor.substring(4), 16));
			}
			Matcher mFont = fontPattern.matcher(styleString);
			if (mFont.find()) {
				// Everything after the colon up to the end of the match is taken. For example,
				// "font: italic bold 'Helvetica' 12.0pt" gives "italic bold 'Helvetica' 12.0pt".
				int start = styleString.indexOf(':', mFont.start());
				if (start > -1 && start + 1 < mFont.end()) {
					String strFamily = styleString.substring(start + 1, mFont.end()).trim();
					int style = 0;
					// Trace: "italic" ends at 6, which is short of the string length, so "italic "
					// (the word plus the next character) is cut, leaving "bold 'Helvetica'
					// 12.0pt". "bold" is then cut the same way. Only the first lower-case
					// occurrence of each word is recognized.
					Matcher mStyle = Pattern.compile("(italic)").matcher(strFamily);
					if (mStyle.find()) {
						if (mStyle.end() + 1 < strFamily.length()) {
							style |= Font.ITALIC;
							strFamily = strFamily.substring(0, mStyle.start()) + strFamily.substring(mStyle.end() + 1);
						}
					}
					mStyle = Pattern.compile("(bold)").matcher(strFamily);
					if (mStyle.find()) {
						if (mStyle.end() + 1 < strFamily.length()) {
							style |= Font.BOLD;
							strFamily = strFamily.substring(0, mStyle.start()) + strFamily.substring(mStyle.end() + 1);
						}
					}
					// The string is split at the last space. "'Helvetica' 12.0pt" gives the family
					// "'Helvetica'" with its quotes kept and the size "12.0", that is 12.0f. pos >
					// 0 requires some text before the size.
					int pos = strFamily.lastIndexOf(' ');
					if (pos > 0 && pos < strFamily.length() - 1) {
						String family = strFamily.substring(0, pos);
						String size = strFamily.substring(pos + 1).replaceAll("(pt)", "");
						float fsize = ColorUtil.toFloat((Object) size);
						font = new FontInfo(family, style, fsize, 1);
					}
				}
			}
			Matcher mTextAlign = textAlignPattern.matcher(styleString);
			if (mTextAlign.find()) {
				// The word after the colon decides: "text-align: right" gives 2 and "center" gives
				// 1. Any other word, including "left" or "justify", gives 0.
				int start = styleString.indexOf(':', mTextAlign.start());
				if (start > -1 && start + 1 < mTextAlign.end()) {
					String strAign = styleString.substring(start + 1, mTextAlign.end()).trim();
					if (ColorUtil.equalsIgnoreCase(strAign, "center")) {
						alignment = 1;
					} else if (ColorUtil.equalsIgnoreCase(strAign, "right")) {
						alignment = 2;
					} else {
						alignment = 0;
					}
				}
			}
			Matcher mTextVAlign = textValignPattern.matcher(styleString);
			if (mTextVAlign.find()) {
				int start = styleString.indexOf(':', mTextVAlign.start());
				// "middle" gives 1 and "bottom" gives 2. Any other word falls back to 0, top.
				if (start > -1 && start + 1 < mTextVAlign.end()) {
					String strAign = styleString.substring(start + 1, mTextVAlign.end()).trim();
					if (ColorUtil.equalsIgnoreCase(strAign, "middle")) {
						verticalAlignment = 1;
					} else if (ColorUtil.equalsIgnoreCase(strAign, "bottom")) {
						verticalAlignment = 2;
					} else {
						verticalAlignment = 0;
					}
				}
			}
		}

		// Parse rich contents. It takes precedence over default style string.
		boolean isRich = false;
		// RC takes precedence. It is cast as a PdfString, and plain contents are derived from it
		// only when Contents was missing.
		richContents = null;
		if (dict.get("RC") != null) {
			richContents = ((PdfString) dict.get("RC")).getText();
			isRich = true;
			if (contents == null) {
				contents = RichTextIO.toPlainText(richContents);
			}
		} else if (contents != null) {
			// With no RC, rich text is generated from the plain contents. DS is built from the
			// current fields first if it is missing, so the generated markup carries the parsed
			// style.
			if (styleString == null || styleString.isEmpty()) {
				updateStyleString();
			}
			richContents = RichTextIO.toRichText(contents, styleString);
		}
		// Runs once the style is known and before the rich text is parsed. It recomputes bounds
		// and shape from rect and drops any cached appearance.
		updateGeometry();

		if (isRich) {

			// The RC markup is parsed into a styled document only to read its paragraph and
			// character attributes.
			RichTextEditorKit styledDoc = new RichTextEditorKit(
					colorResolver.getFontProvider());
			RichTextDocument doc = null;
			try {
				doc = (RichTextDocument) styledDoc.createDefaultDocument();
				byte[] bytes = richContents.getBytes();
				if (bytes.length > 0) {
					ByteArrayInputStream ba = new ByteArrayInputStream(bytes);
					RichTextIO.read(ba, doc, 0);
				}
			} catch (Exception e) {
				if (Logger.isDebugEnabled()) {
					e.printStackTrace();
				}
				// Keep the alignment, colour and font read from DA and DS.
				if (styleString == null || styleString.isEmpty()) {
					// The early return skips the final DS step below, so DS is filled in here
					// instead.
					updateStyleString();
				}
				return;
			}

			// Only the first paragraph and the first character are consulted. For example, text
			// that starts red and turns blue sets textColor to red.
			AttributeSet attributes = doc.getParagraphElement(0).getAttributes();
			AttributeSet cAttr = doc.getCharacterElement(0).getAttributes();

			// Swing's alignment constants for left, center and right are 0, 1 and 2, the same
			// numbering as Q.
			alignment = StyleConstants.getAlignment(attributes);
			verticalAlignment = 0;
			// text-valign is read as a paragraph attribute string. Only the exact lower-case
			// "middle" and "bottom" are recognized; anything else means top.
			Object verticalAlign = attributes.getAttribute("text-valign");
			if (verticalAlign != null && verticalAlign instanceof String) {
				String v = (String) verticalAlign;
				if (v.equals("middle")) {
					verticalAlignment = 1;
				} else if (v.equals("bottom")) {
					verticalAlignment = 2;
				}
			}
			textColor = StyleConstants.getForeground(cAttr);
			underline = StyleConstants.isUnderline(cAttr);
			strikeThrough = StyleConstants.isStrikeThrough(cAttr);
			boolean bold = StyleConstants.isBold(cAttr);
			boolean italic = StyleConstants.isItalic(cAttr);
			String family = StyleConstants.getFontFamily(cAttr);
			int size = StyleConstants.getFontSize(cAttr);
			// StyleConstants returns an integer point size, so the font size taken from RC is
			// always whole.
			font = new FontInfo(family, bold, italic, (float) size,
					1);
		}

		// If neither the dictionary nor the code paths above produced DS, it is generated from the
		// final field values.
		if (styleString == null || styleString.isEmpty()) {
			updateStyleString();
		}
	}

	public String getStyleString() {
		return styleString;
	}

	/**
	 * Returns the alignment used for the text: 0 left, 1 center, 2 right.
	 */
	@Override
	public int getAlignment() {
		return alignment;
	}

	@Override
	public void setAlignment(int align) {
		// Order: the field, then Q, then paragraph alignment over the whole rich text (endPos -1
		// means to the end), then refreshContents. A BadLocationException is ignored and leaves RC
		// as it was.
		alignment = align;
		markModified();
		if (dictionary != null) {
			dictionary.set("Q", new PdfInteger(align));
		}
		try {
			applyAttribute(0, -1, StyleConstants.Alignment, new Integer(align));
		} catch (BadLocationException e) {
		}
		refreshContents();
	}

	@Override
	public int getVerticalAlignment() {
		return verticalAlignment;
	}

	@Override
	public void setVerticalAlignment(int align) {
		// Vertical alignment has no dictionary key of its own. It reaches the PDF only through DS
		// (text-valign) and the rich document's property.
		verticalAlignment = align;
		markModified();
		try {
			applyAttribute(0, -1, "text-valign", new Integer(align));
		} catch (BadLocationException e) {
		}
		refreshContents();
	}

	/**
	 * Returns the text color.
	 */
	@Override
	public Color getTextColor() {
		return textColor;
	}

	@Override
	public void setTextColor(Color color) {
		// The colour is applied to every character, replacing any per-run colours in the rich
		// text.
		textColor = color;
		markModified();
		updateStyleString();
		try {
			applyAttribute(0, -1, StyleConstants.Foreground, color);
		} catch (BadLocationException e) {
		}
		refreshContents();
	}

	/**
	 * Returns the font used by the text.
	 */
	public FontInfo getFont() {
		return font;
	}

	public void setFont(FontInfo font) {
		// font must not be null. The rich text gets a rounded integer size, so 10.6 becomes 11,
		// while the field keeps 10.6. DS then shows "10.6pt" and DA rounds to 11.
		this.font = font;
		try {
			applyAttribute(0, -1, StyleConstants.FontFamily, font.getFamily());
			applyAttribute(0, -1, StyleConstants.FontSize, new Integer(Math.round(font.getSize())));
			applyAttribute(0, -1, StyleConstants.Bold, new Boolean(font.isBold()));
			applyAttribute(0, -1, StyleConstants.Italic, new Boolean(font.isItalic()));
		} catch (BadLocationException e) {
		}
		refreshContents();
	}

	public void setFontFamily(String family) {
		// Replaces the FontInfo with a new one that changes only the family, keeping bold, italic,
		// size and mode.
		font = new FontInfo(family, font.isBold(), font.isItalic(), font.getSize(), font.getMode());
		try {
			applyAttribute(0, -1, StyleConstants.FontFamily, font.getFamily());
		} catch (BadLocationException e) {
		}
		refreshContents();
	}

	public void setFontSize(float size) {
		font = new FontInfo(font.getFamily(), font.isBold(), font.isItalic(), size, font.getMode());
		try {
			applyAttribute(0, -1, StyleConstants.FontSize, new Integer(Math.round(font.getSize())));
		} catch (BadLocationException e) {
		}
		refreshContents();
	}

	public void setBold(boolean bold) {
		font = new FontInfo(font.getFamily(), bold, font.isItalic(), font.getSize(), font.getMode());
		try {
			applyAttribute(0, -1, StyleConstants.Bold, new Boolean(font.isBold()));
		} catch (BadLocationException e) {
		}
		refreshContents();
	}

	public void setItalic(boolean italic) {
		font = new FontInfo(font.getFamily(), font.isBold(), italic, font.getSize(), font.getMode());
		try {
			applyAttribute(0, -1, StyleConstants.Italic, new Boolean(font.isItalic()));
		} catch (BadLocationException e) {
		}
		refreshContents();
	}

	private void refreshContents() {
		// Shared tail of the style setters. RC is written only when rich text exists, and is never
		// removed here. DA is rebuilt, then DS from the fields rather than from RC. The cached
		// appearance is not cleared.
		if (richContents != null) {
			dictionary.set("RC", new PdfString(richContents));
		}
		markModified();
		updateDefaultAppearance();
		updateStyleString();
	}

	public void updateStyleString() {
		// For example, bold italic Helvetica 12, left aligned, black, gives "font: italic bold
		// 'Helvetica' 12.0pt; text-align:left; color:#000000". The doubled space still matches
		// fontPattern on reading.
		StringBuffer sb = new StringBuffer("font: ");
		if (font.isItalic()) {
			sb.append("italic ");
		}
		// Weight 400 writes nothing and 700 writes "bold". Any other weight, such as 600, is
		// written as a number, which readFromDict does not turn back into a style.
		switch (font.getWeight()) {
		case 400:
			break;
		case 700:
			sb.append("bold ");
			break;
		default:
			sb.append(String.format("%d ", font.getWeight()));
		}

		// Locale.US forces a decimal point. fontPattern expects "12.0", not a locale comma such as
		// "12,0".
		sb.append(String.format(Locale.US, " '%s' %.1fpt", font.getFamily(), font.getSize()));

		sb.append("; text-align:");

		switch (getAlignment()) {
		case 1:
			sb.append("center");
			break;
		case 2:
			sb.append("right");
			break;
		default:
			sb.append("left");
		}

		// Handle vertical alignment
		switch (getVerticalAlignment()) {
		case 1:
			sb.append("; text-valign:middle");
			break;
		case 2:
			sb.append("; text-valign:bottom");
			break;
		}

		sb.append("; color:");
		// Written as upper-case hex; colorPattern is case-insensitive when read back.
		sb.append(String.format("#%02X%02X%02X", textColor.getRed(), textColor.getGreen(), textColor.getBlue()));

		// text-decoration is written but not parsed by readFromDict. Underline and strike-through
		// come back only through RC.
		if (underline || strikeThrough) {
			sb.append("; text-decoration:");
			if (underline && strikeThrough) {
				sb.append("underline line-through");
			} else if (underline) {
				sb.append("underline");
			} else if (strikeThrough) {
				sb.append("line-through");
			}
		}

		styleString = sb.toString();

		// The dictionary must exist; DS is set on it unconditionally.
		dictionary.set("DS", new PdfString(styleString));
	}

	public void setFontDetails(String face, float size, boolean bold, boolean italic) {
		// Only the rich text changes here. The font field stays as it was, so the DS and DA
		// rebuilt by refreshContents still describe the font held in that field.
		try {
			applyAttribute(0, -1, StyleConstants.FontFamily, face);
			applyAttribute(0, -1, StyleConstants.FontSize, new Integer(Math.round(size)));
			applyAttribute(0, -1, StyleConstants.Bold, new Boolean(bold));
			applyAttribute(0, -1, StyleConstants.Italic, new Boolean(italic));
		} catch (BadLocationException e) {
		}
		refreshContents();
	}

	/**
	 * Parses richContents afresh, applies one attribute to a range, and serializes the result back
	 * into richContents. endPos -1 means to the end. For example, document length 5, start 0 and
	 * end -1 give end 6 and length 6, which also covers the final newline.
	 */
	public void applyAttribute(int startPos, int endPos, Object attr, Object value) throws BadLocationException {

		// If rich contents are empty, then do not change anything.
		if (richContents == null || richContents.isEmpty()) {
			// With no rich text this is a no-op and throws nothing.
			return;
		}

		// An explicit end at or before the start is rejected. endPos 0 passes this check but fails
		// the length check below: start 3 with end 0 gives a length of -3.
		if (endPos > 0 && endPos <= startPos) {
			throw new BadLocationException("Bad startPos/endPos", startPos);
		}

		// Create styled document from rich contents.
		RichTextEditorKit styledDoc = new RichTextEditorKit(
				colorResolver.getFontProvider());
		RichTextDocument doc = null;
		try {
			doc = (RichTextDocument) styledDoc.createDefaultDocument();
			byte[] bytes = richContents.getBytes();
			if (bytes.length > 0) {
				ByteArrayInputStream ba = new ByteArrayInputStream(bytes);
				RichTextIO.read(ba, doc, 0);
			}
		} catch (Exception e) {
		}

		if (startPos > doc.getLength() + 1) {
			throw new BadLocationException("Bad startPos", startPos);
		}

		if (endPos == -1) {
			endPos = doc.getLength() + 1;
		}

		int len = endPos - startPos;
		if (len <= 0) {
			throw new BadLocationException("Bad positions", startPos);
		}

		SimpleAttributeSet sas = new SimpleAttributeSet();

		// Character attributes go to setCharacterAttributes and paragraph attributes to
		// setParagraphAttributes. value must match the cast: Integer for size, alignment and
		// text-valign; Float for line spacing and indent; Boolean for the flags; Color for
		// foreground. An unrecognized attr changes nothing but still rewrites the text.
		if (attr.equals(StyleConstants.FontFamily)) {
			StyleConstants.setFontFamily(sas, (String) value);
			doc.setCharacterAttributes(startPos, len, sas, false);
		} else if (attr.equals(StyleConstants.FontSize)) {
			StyleConstants.setFontSize(sas, ((Integer) value).intValue());
			doc.setCharacterAttributes(startPos, len, sas, false);
		} else if (attr.equals(StyleConstants.LineSpacing)) {
			StyleConstants.setLineSpacing(sas, ((Float) value).floatValue());
			doc.setParagraphAttributes(startPos, len, sas, false);
		} else if (attr.equals(StyleConstants.Bold)) {
			StyleConstants.setBold(sas, ((Boolean) value).booleanValue());
			doc.setCharacterAttributes(startPos, len, sas, false);
		} else if (attr.equals(StyleConstants.Italic)) {
			StyleConstants.setItalic(sas, ((Boolean) value).booleanValue());
			doc.setCharacterAttributes(startPos, len, sas, false);
		} else if (attr.equals(StyleConstants.Underline)) {
			StyleConstants.setUnderline(sas, ((Boolean) value).booleanValue());
			doc.setCharacterAttributes(startPos, len, sas, false);
		} else if (attr.equals(StyleConstants.StrikeThrough)) {
			StyleConstants.setStrikeThrough(sas, ((Boolean) value).booleanValue());
			doc.setCharacterAttributes(startPos, len, sas, false);
		} else if (attr.equals(StyleConstants.Subscript)) {
			StyleConstants.setSubscript(sas, ((Boolean) value).booleanValue());
			doc.setCharacterAttributes(startPos, len, sas, false);
		} else if (attr.equals(StyleConstants.Superscript)) {
			StyleConstants.setSuperscript(sas, ((Boolean) value).booleanValue());
			doc.setCharacterAttributes(startPos, len, sas, false);
		} else if (attr.equals(StyleConstants.Foreground)) {
			StyleConstants.setForeground(sas, (Color) value);
			doc.setCharacterAttributes(startPos, len, sas, false);
		} else if (attr.equals(StyleConstants.FirstLineIndent)) {
			StyleConstants.setFirstLineIndent(sas, ((Float) value).floatValue());
			doc.setParagraphAttributes(startPos, len, sas, false);
		} else if (attr.equals(StyleConstants.Alignment)) {
			StyleConstants.setAlignment(sas, ((Integer) value).intValue());
			doc.setParagraphAttributes(startPos, len, sas, false);
		} else if (attr.equals("text-valign")) {
			switch (((Integer)value).intValue()) {
			case 0:
				doc.putProperty("text-valign", "top");
				break;
			case 1:
				doc.putProperty("text-valign", "middle");
				break;
			case 2:
				doc.putProperty("text-valign", "bottom");
				break;
			}
		}

		// Save updated rich contents without calling setContents.
		try {
			// Only the field is updated. RC in the dictionary follows when the caller runs
			// refreshContents. The plain contents and the change event are left alone, and a write
			// failure keeps the old rich text.
			StringWriter buf = new StringWriter();
			RichTextIO.write(buf, doc, 0, doc.getLength());
			richContents = buf.toString();
		} catch (Exception e) {
		}
	}

	public boolean isUnderline() {
		return underline;
	}

	public void setUnderline(boolean underline) {
		// The field drives DS text-decoration; the attribute marks every character of the rich
		// text.
		this.underline = underline;
		try {
			applyAttribute(0, -1, StyleConstants.Underline, Boolean.valueOf(underline));
		} catch (BadLocationException e) {
		}
		refreshContents();
	}

	public boolean isStrikeThrough() {
		return strikeThrough;
	}

	public void setStrikeThrough(boolean strikeThrough) {
		this.strikeThrough = strikeThrough;
		try {
			applyAttribute(0, -1, StyleConstants.StrikeThrough, Boolean.valueOf(strikeThrough));
		} catch (BadLocationException e) {
		}
		refreshContents();
	}

	public float getLeading() {
		// For example, a 12 pt font gives 9.6.
		return font.getSize() * 0.8f;
	}

	@Override
	public void setFontNameAndSize(String fontName, float size) {
		// Goes through setFont, so the rich text, DA and DS all update.
		setFont(new FontInfo(fontName, size, 4));
	}

	public AppearanceResult getDashPattern() {
		return null;
	}

	public void setDashPattern(AppearanceResult cDashPattern) {
	}

	private void updateDefaultAppearance() {
		// For example, red border, size 11.6 and font resource F1 give "1.0 0.0 0.0 rg /F1 12 Tf".
		// Components are divided by 255.0 and printed in full double form, so 128 appears as
		// 0.5019607843137255. With no border colour, the string starts at the font part.
		StringBuffer strFormat = new StringBuffer();
		if (borderColor != null) {
			double r = borderColor.getRed() / 255.0;
			double g = borderColor.getGreen() / 255.0;
			double b = borderColor.getBlue() / 255.0;
			strFormat.append(r + " " + g + " " + b + " rg");
		}
		strFormat.append(" /" + fontResourceName + " " + Math.round(font.getSize())
				+ " Tf");
		dictionary.set("DA", new PdfString(strFormat.toString()));
	}

	@Override
	public String getFontName() {
		return font.getName();
	}

	@Override
	public float getFontSize() {
		return font.getSize();
	}

	public boolean isBold() {
		return font.isBold();
	}

	public boolean isItalic() {
		return font.isItalic();
	}

	/**
	 * Paints the cached appearance, building it with the border first if needed.
	 */
	public void paint(Graphics2D g2d) throws PDFException {

		// The cached appearance holds only the border and fill, drawn in a box the size of rect
		// placed at the origin. It is built once and reused until updateGeometry clears it.
		if (appearance == null) {
			Rectangle2D.Double appBBox = new Rectangle2D.Double(0, 0, getRectangle().getWidth(), getRectangle().getHeight());
			AppearanceGraphics apg = new AppearanceGraphics(appBBox, getAppearanceResources());
			// Adjust opacity using annotation transparency
			if (getOpacity() < 1.0f) {
				apg.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getOpacity()), getOpacity());
			}
			drawBorder(apg);
			appearance = new AppearanceStream(apg.getContent(), null, colorResolver);
		}
		// The Graphics2D transform is saved and restored around the draw, so later painting on g2d
		// is unaffected.
		AffineTransform af = g2d.getTransform();
		appearance.draw(new GraphicsContext(g2d), rect);
		g2d.setTransform(af);
	}

	@Override
	protected void renderTo(AppearanceGraphics apg) throws PDFException {
		// Order: opacity first, then the border, then the text on top of it.
		fontResourceName = null; // Clear the font resource name when the content is being re-drawn so it gets recreated if needed

		// Adjust opacity using annotation transparency
		if (getOpacity() < 1.0f) {
			apg.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getOpacity()), getOpacity());
		}
		drawBorder(apg);
		drawText(apg);
	}

	/**
	 * Draw the fill and the border if the width is greater than 0.
	 * 
	 * @param pg
	 * @throws PDFException
	 */
	protected void drawBorder(AppearanceGraphics pg) throws PDFException {
		// Fill is drawn before the stroke so the border lies over it. Nothing is drawn unless the
		// width is above zero or there is a fill colour.
		if (isTypewriter())
			return; // Do not draw a border for typewriter annotations.
		if (getStroke().getLineWidth() > 0 || getFillColor() != null) {
			pg.setStrokeColor(getBorderColor());
			pg.setFillColor(getInteriorColor());
			pg.setStroke(getStroke());
			pg.setLineWidth(getStroke().getLineWidth());
			if (getFillColor() != null) {
				pg.fill(adjustShape(shape));
			}
			if (getStroke().getLineWidth() != 0) {
				pg.draw(adjustShape(shape));
			}
		}
	}

	@Override
	public synchronized void updateGeometry() {
		// Insets by half the border width so a stroke centred on the path stays inside rect. For
		// example, rect 100x50 with border 2 gives bounds (1, 1, 98, 48). Call this after rect or
		// the border changes.
		bounds = new Rectangle2D.Double(borderWidth / 2, borderWidth / 2, rect.width - borderWidth,
				rect.height - borderWidth);

		// The shape is built from bounds, so it must follow the bounds update. Clearing appearance
		// makes paint rebuild it.
		shape = createShape();

		appearance = null;
	}

	/**
	 * Create the shape of the text box, which depends on whether it is in cloudy mode or not.
	 * 
	 * @return
	 */
	protected Shape createShape() {
		GeneralPath ap = new GeneralPath();
		Rectangle2D rBBox = bounds;
		// Cloudy border: the four corners are inset by four times the cloud intensity. For
		// example, bounds (1, 1, 98, 48) with intensity 1 become (5, 5, 90, 40). addCloudSegment
		// then appends the cloud arcs for each edge into ap.
		if (borderStyle == 'C') {
			double x = rBBox.getMinX();
			double y = rBBox.getMinY();
			double w = rBBox.getWidth();
			double h = rBBox.getHeight();

			// Subtract the cloud size from the rectangle
			x += (cloudIntensity * 4);
			y += (cloudIntensity * 4);
			w -= (cloudIntensity * 4) * 2;
			h -= (cloudIntensity * 4) * 2;

			PointList pts = new PointList();
			pts.add(x, y);
			pts.add(x + w, y);
			pts.add(x + w, y + h);
			pts.add(x, y + h);
			if (pts.size() > 0) {
				// Draw the path around the annotation
				Point2D pt = pts.get(0);
				// A copy of the first corner is appended so the loop also covers the closing edge
				// from the last corner. It is removed again after the loop.
				pts.add(pt.getX(), pt.getY());
				ap.moveTo((float) pt.getX(), (float) pt.getY());
				for (int i = 1; i < pts.size(); i++) {
					Point2D pt0 = pts.get(i - 1);
					Point2D pt1 = pts.get(i);
					float x1 = (float) pt1.getX();
					float y1 = (float) pt1.getY();
					addCloudSegment((float) pt0.getX(), x1, (float) pt0.getY(), y1, ap, 0, 0, pts, i - 1);
				}
				pts.remove(pts.size() - 1);
			}

		} else {
			if (arcWidth == 0 && arcHeight == 0) {
				// With no arc size the bounds rectangle itself is returned as the shape. Otherwise
				// a rounded rectangle over the same area is returned.
				return rBBox;
			}
			return new RoundRectangle2D.Double(rBBox.getX(), rBBox.getY(), rBBox.getWidth(), rBBox.getHeight(), arcWidth, arcHeight);
		}
		return ap;
	}

	public Rectangle2D getTextBounds() {
		Rectangle2D tBounds = this.rect;
		// Text area relative to rect, with its origin at 0. The position is rounded and the size
		// floored. For example, rect 100x50 with border 1 and no cloud gives offset 2 and the area
		// (2, 2, 96, 46).
		double offset = (2 * borderWidth) + (cloudIntensity * 4);
		double s = Math.round(offset);
		double textX = s;
		double textY = s;
		double width = Math.floor(tBounds.getWidth() - 2 * offset);
		double height = Math.floor(tBounds.getHeight() - 2 * offset);
		// If there is no room left for the text, center it.
		if (width < 0) {
			textX = this.rect.getWidth() / 2.0;
			width = 0;
		}
		if (height < 0) {
			textY = this.rect.getHeight() / 2.0;
			height = 0;
		}

		return new Rectangle2D.Double(textX, textY, width, height);
	}

	/**
	 * Draw the text in the text box.
	 * 
	 * @param pg
	 * @throws PDFException
	 */
	protected void drawText(AppearanceGraphics pg) throws PDFException {
		synchronized (LOCK) {

			// The clip is set first, so all text drawn afterwards is cut off at the inner border
			// edge.
			drawBackground(pg);

			RichTextEditorKit styledDoc = new RichTextEditorKit(
					colorResolver.getFontProvider());
			RichTextDocument doc = null;
			try {
				doc = (RichTextDocument) styledDoc.createDefaultDocument();
				byte[] bytes = richContents.getBytes();
				if (bytes.length > 0) {
					ByteArrayInputStream ba = new ByteArrayInputStream(bytes);
					RichTextIO.read(ba, doc, 0);
				}
			} catch (Exception e) {
			}
			// The annotation and a false SCREENLAYOUT flag are attached as document properties
			// before any view is created.
			doc.putProperty("QFREETEXT", this);
			doc.putProperty("SCREENLAYOUT", false);
			Element rootElement = doc.getDefaultRootElement();
			// A view tree is created for the root element under a LayoutRootView parent. setSize
			// below then lays it out to the text area.
			View textLayout = styledDoc.getViewFactory().create(rootElement);
			textLayout.setParent(new LayoutRootView(rootElement, styledDoc.getViewFactory()));

			Rectangle2D textBounds = getTextBounds();
			// The text turns opposite to the annotation and is folded into 0 to 359. Rotation 90
			// gives 270, rotation 0 gives 360 and then 0, and rotation -90 gives 450 and then 90.
			textRotation = (360 - getRotation());
			while (textRotation >= 360) {
				textRotation -= 360;
			}
			while (textRotation < 0) {
				textRotation += 360;
			}

			// Lay out the text with width and height swapped when the text is turned by 90 or 270 degrees
			if (textRotation % 180 == 0) {
				// For example, a 96x46 area is laid out 96 wide at 0 or 180 degrees and 46 wide at
				// 90 or 270.
				textLayout.setSize((float) textBounds.getWidth(), (float) textBounds.getHeight());
			} else {
				textLayout.setSize((float) textBounds.getHeight(), (float) textBounds.getWidth());
			}
			renderRotatedViews(pg, textLayout, textBounds, rect);
		}
	}

	protected void drawBackground(AppearanceGraphics pg) {
		// Only sets a clip; nothing is filled. For example, rect 100x50 with border 2 gives delta
		// 2 and a 95x45 clip, or 96x46 for a typewriter. Negative sizes are clamped to 0.
		FormXObjectBuilder builder = pg.getContent();
		// Restrict to the area inside the border and cloud.
		double adj = 1;
		double delta = borderWidth + (cloudIntensity * 4);
		if (isTypewriter()) {
			adj = 0;
		}
		double x = delta;
		double y = delta;
		double w = getRectangle().getWidth() - (2 * delta + adj);
		double h = getRectangle().getHeight() - (2 * delta + adj);
		builder.clip(adjustShape((Shape) new Rectangle2D.Double(x, y, Math.max(0, w), Math
				.max(0, h))));
	}

	private void fillRectangle(AppearanceGraphics pg, Rectangle rBBox, Color fillColor) {
		fillRectangle(pg, rBBox.getBounds2D(), fillColor);
	}

	private void fillRectangle(AppearanceGraphics pg, Rectangle2D rBBox, Color fillColor) {
		pg.setStrokeColor(fillColor);
		pg.setLineWidth(0.01f);
		pg.draw(rBBox);
	}

	/**
	 * Render the texts for LabelView into the annotation graphics, with the text rotation applied.
	 * 
	 * @param pg
	 * @param view
	 * @param aBounds
	 * @param pageBounds
	 */
	private void renderRotatedViews(AppearanceGraphics pg, View view, Rectangle2D aBounds,
			Rectangle2D pageBounds) {

		textTransform = new AffineTransform(); // Transform used to go from form coordinates to page coordinates.
		// Each case translates, then rotates, so that the rotated text frame lands back inside the
		// form. aBounds is remapped into that frame, and at 90 and 270 the frame's width and
		// height swap.
		switch (textRotation) {
		case 90:
			textTransform.translate(0, pageBounds.getHeight());
			textTransform.rotate(Math.toRadians(-90.0));
			// For example, a form of 100x50 with text area (2, 2, 96, 46) becomes (2, 100 - 98 =
			// 2, 46, 96) inside a 50x100 frame.
			aBounds = new Rectangle2D.Double(aBounds.getY(), pageBounds.getWidth()
					- aBounds.getMaxX(), aBounds.getHeight(), aBounds
					.getWidth());
			pageBounds = new Rectangle2D.Double(0, 0, pageBounds.getHeight(), pageBounds
					.getWidth());
			break;
		case 180:
			textTransform.translate(pageBounds.getWidth(), pageBounds.getHeight());
			textTransform.rotate(Math.toRadians(-180.0));
			// For example, a 100x50 form with area (2, 2, 96, 46) maps to (100 - 98, 50 - 48, 96,
			// 46), that is (2, 2, 96, 46).
			aBounds = new Rectangle2D.Double(pageBounds.getWidth()
					- aBounds.getMaxX(), pageBounds.getHeight()
					- aBounds.getMaxY(), aBounds.getWidth(), aBounds
					.getHeight());
			break;
		case 270:
			textTransform.translate(pageBounds.getWidth(), 0);
			textTransform.rotate(Math.toRadians(-270.0));
			// For example, a 100x50 form with area (2, 2, 96, 46) maps to (50 - 46 - 2, 2, 46,
			// 96), that is (2, 2, 46, 96).
			aBounds = new Rectangle2D.Double(pageBounds.getHeight()
					- aBounds.getHeight() - aBounds.getY(), aBounds
					.getX(), aBounds.getHeight(), aBounds.getWidth());
			pageBounds = new Rectangle2D.Double(0, 0, pageBounds.getHeight(), pageBounds
					.getWidth());
			break;
		default: // no need to rotate transform
			break;
		}
		// Round annotation bounds at beginning of processing boxes
		aBounds.setFrame(Math.round(aBounds.getX()), Math.round(aBounds.getY()), Math.round(aBounds.getWidth()), Math.round(aBounds
				.getHeight()));
		// Applied once to the graphics. All text and decoration lines drawn later pass through it.
		pg.transform(textTransform);
		if (view.getViewCount() > 0) {
			for (int i = 0; i < view.getViewCount(); i++) {
				// Top-level children are allocated inside the rotated text area, and each subtree
				// is drawn recursively.
				Shape vAlloc = view.getChildAllocation(i, aBounds);
				if (vAlloc != null) {
					renderViewText(pg, view.getView(i), vAlloc, pageBounds);
				}
			}
		}
	}

	/**
	 * Render the text view into a text box.
	 * 
	 * @param pg
	 * @param view
	 * @param pageBounds
	 */
	private void renderViewText(AppearanceGraphics pg, View view, Shape alloc, Rectangle2D pageBounds) {

		Rectangle2D bnds;
		if (alloc instanceof Rectangle2D) {
			bnds = (Rectangle2D)alloc;
		} else {
			bnds = alloc.getBounds2D();
		}

		// Flips y from the views' top-down layout to PDF's bottom-up axis. For example, frame
		// height 50 with an allocation at y 2 and height 14 gives y = 50 - 2 - 14 = 34, so the top
		// edge is 48.
		Rectangle2D.Double aBounds = new Rectangle2D.Double(bnds.getX(), pageBounds
				.getHeight()
				- bnds.getY() - bnds.getHeight(), bnds.getWidth(), bnds
				.getHeight());

		// Only LabelView leaves draw text, and each is cast to TextView.
		if (view instanceof LabelView) {

			TextView lView = (TextView) view;
			AttributeSet attr = lView.getAttributes();
			Segment text = lView.getText(lView.getStartOffset(), lView.getEndOffset());
			String strText = text.toString();
			// The segment is released once its characters are copied into strText; only the string
			// is used afterwards.
			TextSegments.release(text);
			// Do not render if the text in the LabelView is empty of just a carriage return
			if (!strText.isEmpty() && !strText.equals("\n")) {
				FormXObjectBuilder builder = pg.getContent();
				Color color = StyleConstants.getForeground(attr);
				// Fill colour for the glyphs, from the run's foreground components.
				builder.addOperator("rg", color.getColorComponents(null));

				// The label font is a Java font that matches our PDF font.
				Font labelFont = lView.getFont();
				// When the font is not a PdfFont, the method returns, and this view's children are
				// not visited either.
				if (!(labelFont instanceof PdfFont)) {
					System.out.println("ERROR - unexpected font for drawing LabelView");
					return;
				}
				PdfFont pdfFont = (PdfFont) labelFont;
				float fontSize = pdfFont.getSize2D();

				float px = (float) aBounds.getX();
				PdfFontMetrics metrics = pdfFont.getMetrics();

				// Calculate the range of the label
				String str = strText.replace("\n", "");
				// The width of the whole label, newlines removed, spans minX to maxX for the
				// underline and strike-through.
				Rectangle2D cBounds = metrics.getStringBounds(str, 0, str.length(), null);
				float minX = px;
				float maxX = px + (float) cBounds.getWidth();

				// Adjust Y based to account for height of text, as the
				// usable rectangle starts as the top of the rectangle
				// and glyphs are based in the baseline, which is lower.
				LineMetrics lMetrics = metrics.getLineMetrics(null, null);
				float py = (float) aBounds.getMaxY() - lMetrics.getAscent();

				int viewStart = lView.getStartOffset();
				int viewEnd = lView.getEndOffset();

				int offset = lView.getStartOffset();
				int stringStart = offset;
				int stringEnd = stringStart + strText.length();

				// Glyph runs are walked with offset counted from the view's start offset. For
				// example, view 10..16 holding "Hello\n" with two runs of length 3: the first
				// covers 10..13 and draws "Hel", the second covers 13..16 and draws "lo" once the
				// newline is dropped.
				Iterator itr = pdfFont.getGlyphRuns().iterator();

				// Draw each glyph run of the font that overlaps the text of this view
				while (itr.hasNext() && stringStart < viewEnd) {
					GlyphRun currentRun = (GlyphRun) itr.next();
					int currentRunEnd = offset + currentRun.getText().length();
					if (stringStart >= offset && stringStart < currentRunEnd) {
						// runLength is an end offset, not a length. It is the run's end clipped to
						// the view's text.
						int runLength = Math.min(currentRunEnd, stringEnd);
						String runText = strText.substring(stringStart - viewStart, runLength - viewStart);
						try {
							FormXObjectBuilder.TextArea renderedString = builder.new TextArea();

							str = runText.replace("\n", "");
							if (!str.isEmpty()) {
								FontKey runFontKey = currentRun.getFontKey();
								DocFontProgram docFP = ((RichTextDocument) lView.getDocument()).getFontProgram(runFontKey, pg.getResources());

								// For a blank font the byte array is two bytes per character, all zero.
								if (runFontKey.isBlank() == true) {
									renderedString.bytes = new byte[str.length() * 2];
									for (int i = 0; i < str.length() * 2; i++) {
										renderedString.bytes[i] = 0;
									}
								} else {
									// Get an encoded version of the string. This is needed to match the widths array of the font.
									renderedString.bytes = docFP.encode(str, false);
								}
								renderedString.fontSize = fontSize;
								renderedString.transform = new AffineTransform();
								// Each run gets its own transform, at the current pen x and the
								// baseline py.
								renderedString.transform.translate(px, py);

								// Now, register this font with the page so we can use it for drawing. The name of the font must be
								// declared in the resources of the annotation.
								pg.registerFont(docFP);
								renderedString.fontName = pg.addFontResource(docFP.getFontObject());

								// The first font resource used becomes the font of the default appearance.
								if (fontResourceName == null) {
									fontResourceName = renderedString.fontName;
									updateDefaultAppearance();
								}

								List<FormXObjectBuilder.TextArea> txtArea = new Vector<FormXObjectBuilder.TextArea>();
								txtArea.add(renderedString);
								builder.addText(txtArea);

								// The pen advances by the run's width, measured on the same range
								// of strText.
								double ww = metrics.getStringBounds(strText, stringStart - viewStart, runLength - viewStart, null)
										.getWidth();
								px += ww;
							}
							// stringStart advances even for a run that is only a newline, so the
							// loop always moves on.
							stringStart = runLength;
						} catch (PDFException e) {
							// Thrown if the font cannot be used to encode the text.
							Logger.log(e);
							// A run that cannot be encoded is logged and skipped. The pen x is not
							// advanced for it.
							stringStart = runLength;
						}
					}
					// offset moves to the end of each run, whether or not the run overlapped this
					// view.
					offset = currentRunEnd;
				}

				// Draw text underline
				if (StyleConstants.isUnderline(attr)) {
					// Drawn from minX to maxX at the baseline plus the font's underline offset,
					// with the metrics' thickness. Stroke failures are ignored.
					float thickness = lMetrics.getUnderlineThickness();
					float offset2 = lMetrics.getUnderlineOffset();
					try {
						pg.setStroke(new BasicStroke(1.0f));
						pg.setStrokeColor(color);
						pg.setLineWidth(thickness);
						pg.draw(new Line2D.Float(new Point2D.Float(minX, py + offset2), new Point2D.Float(maxX, py + offset2)));
					} catch (PDFException e1) {
					}
				}
				// Draw text line-through
				if (StyleConstants.isStrikeThrough(attr)) {
					// Same as the underline, but using the strike-through offset and thickness.
					float thickness = lMetrics.getStrikethroughThickness();
					float offset2 = lMetrics.getStrikethroughOffset();
					try {
						pg.setStroke(new BasicStroke(1.0f));
						pg.setStrokeColor(color);
						pg.setLineWidth(thickness);
						pg.draw(new Line2D.Float(new Point2D.Float(minX, py + offset2), new Point2D.Float(maxX, py + offset2)));
					} catch (PDFException e1) {
					}
				}
			}
		}
		if (view.getViewCount() > 0) {
			for (int i = 0; i < view.getViewCount(); i++) {
				// Recurses into every child with an allocation inside this view's allocation,
				// reaching label leaves under paragraphs.
				Shape vAlloc = view.getChildAllocation(i, alloc);
				if (vAlloc != null) {
					renderViewText(pg, view.getView(i), vAlloc, pageBounds);
				}
			}
		}
	}
}
