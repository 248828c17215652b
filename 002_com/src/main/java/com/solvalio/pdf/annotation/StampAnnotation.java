/*
 * Models a rubber-stamp annotation that is drawn from one of four sources, tried in order: a
 * stored appearance, a bitmap image, a text label, or an icon name that is turned into a label.
 * selectStatus maps the standard icon names, in short or SB-prefixed form, to a localized label
 * and a fixed color; any other name becomes its own label in red. setLabel sizes the bounds from
 * the label's width in the shared font. drawStamp scales a fixed design box to the current bounds,
 * so the stamp stretches with its rectangle, and applies opacity and optional template
 * substitutions. Reading fills name, contents and rotation straight from the dictionary, while
 * setIconName and setContents keep the dictionary in step.
 */
package com.solvalio.pdf.annotation;

import com.solvalio.document.Destinations;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.action.EditorContext;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Stamp;
import com.solvalio.pdf.annotation.component.StampComponent;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.RotatedBounds;
import com.solvalio.pdf.util.StringTemplate;
import com.solvalio.xml.XmlElement;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;

public class StampAnnotation extends MarkupAnnotation
		implements Stamp {
	/**
	 * Icon name, mirrored into the Name entry by setIconName. A name with no label yet is resolved
	 * into a label when the stamp is first drawn.
	 */
	private String name;
	/**
	 * Changed only through setLabel, which sets the color in the same call.
	 */
	private String label;
	/**
	 * In degrees; both drawing paths rotate by its negative, converted to radians.
	 */
	private int rotation;
	/**
	 * Applied to the label on every draw through StringTemplate.substitute, so the stored label
	 * keeps its placeholders.
	 */
	private Hashtable substitutions;

	/**
	 * Design-space height and side padding of the stamp box. drawStamp scales this box to the real
	 * bounds, so these values set proportions, not final sizes.
	 */
	private int stampHeight = 60;
	private int padding = 15;

	private static final Font DEFAULT_FONT = new Font("Arial", Font.BOLD | Font.ITALIC, 32);

	/**
	 * Nothing in this class reassigns it, so every stamp is measured and drawn with the default
	 * font.
	 */
	private Font font = DEFAULT_FONT;

	/**
	 * Nothing in this class adds to it, and getAllowedProperties returns this one shared instance
	 * rather than a copy.
	 */
	private static final Vector ALLOWED_PROPERTIES = new Vector();

	// localized labels of the standard stamps
	public static final String ASIS_LABEL = com.solvalio.pdf.util.Messages.get("ASIS");
	/**
	 * These labels are looked up once, when the class is initialized, so a later locale change
	 * does not alter them.
	 */
	public static final String APPROVED_LABEL = com.solvalio.pdf.util.Messages.get("APPROVED");
	public static final String CONFIDENTIAL_LABEL = com.solvalio.pdf.util.Messages.get("CONFIDENTIAL");
	public static final String DEPARTMENTAL_LABEL = com.solvalio.pdf.util.Messages.get("DEPARTMENTAL");
	public static final String DRAFT_LABEL = com.solvalio.pdf.util.Messages.get("DRAFT");
	public static final String EXPERIMENTAL_LABEL = com.solvalio.pdf.util.Messages.get("EXPERIMENTAL");
	public static final String EXPIRED_LABEL = com.solvalio.pdf.util.Messages.get("EXPIRED");
	public static final String FINAL_LABEL = com.solvalio.pdf.util.Messages.get("FINAL");
	public static final String FOR_COMMENT_LABEL = com.solvalio.pdf.util.Messages.get("FORCOMMENT");
	public static final String FOR_PUBLIC_RELEASE_LABEL = com.solvalio.pdf.util.Messages.get("FORPUBLICRELEASE");
	public static final String NOT_APPROVED_LABEL = com.solvalio.pdf.util.Messages.get("NOTAPPROVED");
	public static final String NOT_FOR_PUBLIC_RELEASE_LABEL = com.solvalio.pdf.util.Messages.get("NOTFORPUBLICRELEASE");
	public static final String SOLD_LABEL = com.solvalio.pdf.util.Messages.get("SOLD");
	public static final String TOP_SECRET_LABEL = com.solvalio.pdf.util.Messages.get("TOPSECRET");

	// names of standard stamps
	public static final String SB_AS_IS = "SBAsIs";
	/**
	 * selectStatus accepts each of these names as an alternative to the matching short name such
	 * as "Approved".
	 */
	public static final String SB_APPROVED = "SBApproved";
	public static final String SB_CONFIDENTIAL = "SBConfidential";
	public static final String SB_DEPARTMENTAL = "SBDepartmental";
	public static final String SB_DRAFT = "SBDraft";
	public static final String SB_EXPERIMENTAL = "SBExperimental";
	public static final String SB_EXPIRED = "SBExpired";
	public static final String SB_FINAL = "SBFinal";
	public static final String SB_FOR_COMMENT = "SBForComment";
	public static final String SB_FOR_PUBLIC_RELEASE = "SBForPublicRelease";
	public static final String SB_NOT_APPROVED = "SBNotApproved";
	public static final String SB_NOT_FOR_PUBLIC_RELEASE = "SBNotForPublicRelease";
	public static final String SB_SOLD = "SBSold";
	public static final String SB_TOP_SECRET = "SBTopSecret";

	// colors of the standard stamps
	private static final Color GREEN = new Color(64, 174, 73, 128);
	/**
	 * drawStamp rebuilds colors from their RGB values plus the opacity, so the 128 alpha given to
	 * GREEN does not reach a drawn text stamp.
	 */
	private static final Color RED = new Color(239, 63, 35);
	private static final Color BLUE = new Color(0, 114, 188);
	private static final Color GRAY = new Color(217, 217, 217);

	private static final Color ASIS_COLOR = RED;
	private static final Color CONFIDENTIAL_COLOR = RED;
	private static final Color APPROVED_COLOR = GREEN;
	private static final Color DEPARTMENTAL_COLOR = BLUE;
	private static final Color DRAFT_COLOR = RED;
	private static final Color EXPERIMENTAL_COLOR = BLUE;
	private static final Color EXPIRED_COLOR = RED;
	private static final Color FINAL_COLOR = RED;
	private static final Color FOR_COMMENT_COLOR = GREEN;
	private static final Color FOR_PUBLIC_RELEASE_COLOR = GREEN;
	private static final Color NOT_APPROVED_COLOR = RED;
	private static final Color NOT_FOR_PUBLIC_RELEASE_COLOR = RED;
	private static final Color SOLD_COLOR = BLUE;
	private static final Color TOP_SECRET_COLOR = RED;

	/**
	 * Mirrored into the Contents entry whenever a dictionary exists.
	 */
	private java.lang.String contents;

	private java.awt.Image image;

	public void setSubstitutions(Hashtable inSubstitutions) {
		// Keeps the caller's table itself, so entries the caller changes later show up on the next
		// draw.
		substitutions = inSubstitutions;
	}

	public StampAnnotation(double pageHeight, ResourceContext resourceContext) {
		super(pageHeight, resourceContext);

		setColor(Color.red);
		setPrintable(true);
	}

	/**
	 * Page height 0 and no resource context; unlike the ResourceContext form, this constructor
	 * does not call setColor or setPrintable, and the color comes from selectStatus instead.
	 */
	public StampAnnotation(String inName) {
		super(0, null);
		setIconName(inName);
		selectStatus(true);
	}

	/**
	 * A named (text) stamp in the document of the resource context, printable, with label and
	 * color derived from the name as above.
	 */
	public StampAnnotation(String inName, ResourceContext resourceContext) {
		this(0, resourceContext);
		setIconName(inName);
		selectStatus(true);
	}

	/**
	 * Matches the icon name against both forms of each standard name. For example, "Draft" and
	 * "SBDraft" both give DRAFT_LABEL in red, while an unknown "Foo" gives the label "Foo" in red.
	 * Passing false keeps the current bounds, which drawAppearance relies on when it resolves a
	 * label lazily.
	 */
	private void selectStatus(boolean inUpdateBounds) {
		Color stampColor = null;
		String stampLabel = null;
		if (ColorUtil.namesEqual(getIconName(), "Approved") || ColorUtil.namesEqual(getIconName(), SB_APPROVED)) { //$NON-NLS-1$ //$NON-NLS-2$
			stampLabel = APPROVED_LABEL;
			stampColor = APPROVED_COLOR;
		} else if (ColorUtil.namesEqual(getIconName(), "AsIs") || ColorUtil.namesEqual(getIconName(), SB_AS_IS)) { //$NON-NLS-1$ //$NON-NLS-2$
			stampLabel = ASIS_LABEL;
			stampColor = ASIS_COLOR;
		} else if (ColorUtil.namesEqual(getIconName(), "Confidential") || ColorUtil.namesEqual(getIconName(), SB_CONFIDENTIAL)) { //$NON-NLS-1$ //$NON-NLS-2$
			stampLabel = CONFIDENTIAL_LABEL;
			stampColor = CONFIDENTIAL_COLOR;
		} else if (ColorUtil.namesEqual(getIconName(), "Departmental") || ColorUtil.namesEqual(getIconName(), SB_DEPARTMENTAL)) { //$NON-NLS-1$ //$NON-NLS-2$
			stampLabel = DEPARTMENTAL_LABEL;
			stampColor = DEPARTMENTAL_COLOR;
		} else if (ColorUtil.namesEqual(getIconName(), "Draft") || ColorUtil.namesEqual(getIconName(), SB_DRAFT)) { //$NON-NLS-1$ //$NON-NLS-2$
			stampLabel = DRAFT_LABEL;
			stampColor = DRAFT_COLOR;
		} else if (ColorUtil.namesEqual(getIconName(), "Experimental") || ColorUtil.namesEqual(getIconName(), SB_EXPERIMENTAL)) { //$NON-NLS-1$ //$NON-NLS-2$
			stampLabel = EXPERIMENTAL_LABEL;
			stampColor = EXPERIMENTAL_COLOR;
		} else if (ColorUtil.namesEqual(getIconName(), "Expired") || ColorUtil.namesEqual(getIconName(), SB_EXPIRED)) { //$NON-NLS-1$ //$NON-NLS-2$
			stampLabel = EXPIRED_LABEL;
			stampColor = EXPIRED_COLOR;
		} else if (ColorUtil.namesEqual(getIconName(), "Final") || ColorUtil.namesEqual(getIconName(), SB_FINAL)) { //$NON-NLS-1$ //$NON-NLS-2$
			stampLabel = FINAL_LABEL;
			stampColor = FINAL_COLOR;
		} else if (ColorUtil.namesEqual(getIconName(), "ForComment") || ColorUtil.namesEqual(getIconName(), SB_FOR_COMMENT)) { //$NON-NLS-1$ //$NON-NLS-2$
			stampLabel = FOR_COMMENT_LABEL;
			stampColor = FOR_COMMENT_COLOR;
		} else if (ColorUtil.namesEqual(getIconName(), "ForPublicRelease") || ColorUtil.namesEqual(getIconName(), SB_FOR_PUBLIC_RELEASE)) { //$NON-NLS-1$ //$NON-NLS-2$
			stampLabel = FOR_PUBLIC_RELEASE_LABEL;
			stampColor = FOR_PUBLIC_RELEASE_COLOR;
		} else if (ColorUtil.namesEqual(getIconName(), "NotApproved") || ColorUtil.namesEqual(getIconName(), SB_NOT_APPROVED)) { //$NON-NLS-1$ //$NON-NLS-2$
			stampLabel = NOT_APPROVED_LABEL;
			stampColor = NOT_APPROVED_COLOR;
		} else if (ColorUtil.namesEqual(getIconName(), "NotForPublicRelease") //$NON-NLS-1$
				|| ColorUtil.namesEqual(getIconName(), SB_NOT_FOR_PUBLIC_RELEASE)) {
			stampLabel = NOT_FOR_PUBLIC_RELEASE_LABEL;
			stampColor = NOT_FOR_PUBLIC_RELEASE_COLOR;
		} else if (ColorUtil.namesEqual(getIconName(), "Sold") || ColorUtil.namesEqual(getIconName(), SB_SOLD)) { //$NON-NLS-1$ //$NON-NLS-2$
			stampLabel = SOLD_LABEL;
			stampColor = SOLD_COLOR;
		} else if (ColorUtil.namesEqual(getIconName(), "TopSecret") || ColorUtil.namesEqual(getIconName(), SB_TOP_SECRET)) { //$NON-NLS-1$ //$NON-NLS-2$
			stampLabel = TOP_SECRET_LABEL;
			stampColor = TOP_SECRET_COLOR;
		} else {
			stampLabel = getIconName();
			stampColor = RED;
		}

		setLabel(stampLabel, stampColor, inUpdateBounds);
	}

	public StampAnnotation(String inString, Color inColor) {
		this(0, null);
		setLabel(inString, inColor, true);
	}

	private void setLabel(String inString, Color inColor, boolean inUpdateBounds) {
		label = inString;
		color = inColor;

		// Width is the label width times 1.2, height is stampHeight. A label 200 wide gives bounds
		// (0, 0, 240, 60).
		if (inUpdateBounds)
			setBounds(0, 0,
					(int) (font.getStringBounds(label, new FontRenderContext(new AffineTransform(), true, true)).getWidth() * 1.2),
					stampHeight);
	}

	/**
	 * Tries the icon name first, then the image, then the label. It returns null when none is set,
	 * and otherwise copies the shared fields onto the fresh stamp.
	 */
	public Annotation createFromValue() {
		StampAnnotation aResult = null;

		if (getIconName() != null) {
			aResult = new StampAnnotation(getIconName());
		} else if (getImage() != null) {
			aResult = new StampAnnotation(getImage());
		} else if (getLabel() != null) {
			aResult = new StampAnnotation(getLabel(), getColor());
		}

		if (aResult != null)
			copyFieldsTo(aResult);

		return aResult;
	}

	@Override
	public Annotation copy() {
		StampAnnotation aResult = (StampAnnotation) super.copy();

		aResult.setContents(contents);
		aResult.setOpacity(getOpacity());
		aResult.setIconName(name);
		aResult.setImage(image);
		aResult.setRotation(rotation);
		// False keeps the copy's bounds instead of recomputing them from the label width.
		aResult.setLabel(label, color, false);

		return aResult;
	}

	@Override
	public void copyFieldsTo(Annotation inAnnotation) {
		super.copyFieldsTo(inAnnotation);
		StampAnnotation aResult = (StampAnnotation) inAnnotation;

		aResult.setOpacity(getOpacity());
		if (substitutions != null) {
			// The new table copies the entries, so adding Calendar leaves the caller's table
			// unchanged. Each copy gets a calendar holding the time at which it was copied.
			Hashtable<String, Object> aHash = new Hashtable<String, Object>(substitutions);
			aHash.put("Calendar", new GregorianCalendar()); //$NON-NLS-1$
			aResult.setSubstitutions(aHash);
		}

	}

	public String getLabel() {
		return label;
	}

	public StampAnnotation(java.awt.Image inImage) {
		this(0, null);
		image = inImage;
		// In AWT, getWidth(null) and getHeight(null) return -1 while the size is not yet known.
		// The size checks in drawAppearance then skip drawing.
		setBounds(0, 0, inImage.getWidth(null), inImage.getHeight(null));
	}

	@Override
	public java.lang.String getSubtype() {
		return "Stamp"; //$NON-NLS-1$
	}

	/**
	 * The stamp element of XFDF, with its look (AP) in an appearance element; its icon and the
	 * shared attributes are added by Annotation.
	 */
	@Override
	protected XmlElement buildXfdf() throws PDFException {
		XmlElement e = new XmlElement("stamp"); //$NON-NLS-1$
		// The appearance element is written only when AP is a dictionary.
		if (dictionary.get("AP") instanceof PdfDictionary) //$NON-NLS-1$
			XfdfUtil.addTextElement(e, "appearance", XfdfUtil.encodeAppearance((PdfDictionary) dictionary.get("AP"))); //$NON-NLS-1$ //$NON-NLS-2$
		return e;
	}

	/**
	 * The subtype and look (appearance element) of an XFDF stamp element; Name, Rotate and the
	 * other shared entries are read by
	 * Annotation.
	 */
	protected static void readXfdf(XmlElement e, PdfDictionary dict) throws PDFException {
		// Counterpart of buildXfdf: sets the subtype and decodes the appearance element back into
		// AP when it is present.
		dict.put("Subtype", new PdfName("Stamp")); //$NON-NLS-1$ //$NON-NLS-2$
		if (e.getChild("appearance") != null) //$NON-NLS-1$
			dict.put("AP", XfdfUtil.decodeAppearance(e.getChild("appearance").getText())); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public JComponent createEditor(Point2D inLocation, EditorContext inHost) {
		return new StampComponent(this, inLocation, inHost);
	}

	public java.awt.Image createImage(double inZoom, int inMaxWidth, int inMaxHeight) {
		// Unzoomed size in annotation units; the bitmap itself is made at this size times inZoom.
		int aWidth = (int) bounds.getWidth();
		int aHeight = (int) bounds.getHeight();

		// Returns null for an empty stamp or for a zoom that rounds a side to 0, for example a
		// width of 3 at zoom 0.2.
		if (aWidth <= 0 || aHeight <= 0 || (int) (aWidth * inZoom) <= 0 || (int) (aHeight * inZoom) <= 0) {
			return null;
		}

		BufferedImage aResult = new BufferedImage((int) (aWidth * inZoom), (int) (aHeight * inZoom),
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = aResult.createGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		// Scaling here lets drawAppearance draw in annotation units whatever the zoom.
		g2d.scale(inZoom, inZoom);

		drawAppearance(g2d);
		g2d.dispose();

		// The limits are compared with the unzoomed size, and both limits at 0 or less means no
		// limit.
		if ((aWidth <= inMaxWidth && aHeight <= inMaxHeight) || (inMaxWidth <= 0 && inMaxHeight <= 0))
			return aResult;
		else {
			// Keeps the aspect ratio inside the box. For a 200x60 stamp with limits 100x100, the
			// width is min(100, 333) = 100 and the height is min(100, 30) = 30.
			int aNewWidth = Math.min(inMaxWidth, (inMaxHeight * aWidth) / aHeight);
			int aNewHeight = Math.min(inMaxHeight, (aNewWidth * aHeight) / aWidth);
			return aResult.getScaledInstance(aNewWidth, aNewHeight, java.awt.Image.SCALE_SMOOTH);
		}

	}

	@Override
	public void drawAppearance(Graphics2D inG) {
		Graphics2D g2d = (Graphics2D) inG;

		// A stored appearance wins over the image, label and name.
		if (getAppearance() != null) {
			paintAppearance(g2d);
		} else if (image != null) {
			double aWidth = bounds.getWidth();
			double aHeight = bounds.getHeight();

			if (getRotation() != 0) {
				// With a rotation, the image is fitted to the rotated size of the bounds, and the
				// graphics is moved by the matching transform first.
				RotatedBounds aResult = ColorUtil.getRotatedBounds(-Math.toRadians(getRotation()), getBounds());
				aWidth = Math.abs(aResult.size.getX());
				aHeight = Math.abs(aResult.size.getY());
				g2d.transform(aResult.transform);
			}

			int aImageWidth = image.getWidth(null);
			int aImageHeight = image.getHeight(null);

			// Skips drawing when either size is not positive, as happens for an image whose size
			// is still unknown.
			if (aWidth > 0 && aHeight > 0 && aImageWidth > 0 && aImageHeight > 0)
				g2d.drawImage(image, 0, 0, (int) aWidth, (int) aHeight, null);
		} else if (label != null) {
			drawStamp(g2d, label, color);
		} else if (name != null) {
			// Builds the label from the name without resizing. The label is then non-null, so the
			// second call draws it through drawStamp.
			selectStatus(false);
			if (label != null)
				drawAppearance(inG);
		}
	}

	private void drawStamp(Graphics2D inG2D, String inLabel, Color inColor) {
		double aWidth = bounds.getWidth();
		double aHeight = bounds.getHeight();

		if (aWidth <= 0 || aHeight <= 0)
			return;

		if (substitutions != null) {
			inLabel = StringTemplate.substitute(inLabel, substitutions);
		}

		// opacity runs from 0 to 1, the color's alpha from 0 to 255
		Color aStrokeColor = new Color(inColor.getRed(), inColor.getGreen(), inColor.getBlue(), (int) (255.0f * getOpacity()));
		Color aDarkColor = new Color(GRAY.getRed(), GRAY.getGreen(), GRAY.getBlue(), (int) (255.0f * getOpacity()));

		// Saved so the rotation and scaling below do not leak to the caller's graphics.
		AffineTransform anOldAt = inG2D.getTransform();

		if (rotation != 0) {
			RotatedBounds aResult = ColorUtil.getRotatedBounds(-Math.toRadians(rotation),
					new Rectangle2D.Double(0, 0, aWidth, aHeight));
			aWidth = Math.abs(aResult.size.getX());
			aHeight = Math.abs(aResult.size.getY());
			inG2D.transform(aResult.transform);
		}

		inG2D.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		inG2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// Design-box width for the label. A label 200 wide with padding 15 gives 230, against a
		// fixed height of 60.
		int aStringWidth = padding * 2
				+ (int) font.getStringBounds(inLabel, new FontRenderContext(new AffineTransform(), true, true)).getWidth();
		int aStringHeight = stampHeight;

		inG2D.setFont(font);
		inG2D.setStroke(new BasicStroke(4.0f));

		// Maps the design box onto the bounds. A 230x60 box in bounds of 115x30 is drawn at scale
		// 0.5 on both axes.
		inG2D.scale(aWidth / aStringWidth, aHeight / aStringHeight);

		inG2D.setColor(aDarkColor);
		// Gray shadow offset 3 right and 1 down. The baseline sits at 11/15 of the box height,
		// which is 44 for a height of 60.
		inG2D.drawString(inLabel, (int) padding + 3, ((int) (11 * aStringHeight / 15.0)) + 1);
		inG2D.setColor(aStrokeColor);
		inG2D.drawString(inLabel, (int) padding, (int) (11 * aStringHeight / 15.0));
		// The rounded frame is inset by 2 on each side so the 4-wide stroke stays inside the box.
		inG2D.drawRoundRect(2, 2, aStringWidth - 4, aStringHeight - 4, 25, 25);

		inG2D.setTransform(anOldAt);
	}

	@Override
	public void updateShape() {
	}

	public String getIconName() {
		return name;
	}

	@Override
	public java.lang.String getContents() {
		return contents;
	}

	@Override
	public void setContents(java.lang.String inContents) {
		contents = inContents;
		// A null value removes the entry rather than writing an empty one.
		if (dictionary != null) {
			if (inContents != null) {
				dictionary.put("Contents", new PdfString(inContents)); //$NON-NLS-1$
			} else {
				dictionary.remove("Contents"); //$NON-NLS-1$
			}
		}
	}

	public void setIconName(String inString) {
		name = inString;
		if (dictionary != null) {
			if (inString != null) {
				dictionary.put("Name", new PdfName(inString)); //$NON-NLS-1$
			} else {
				dictionary.remove("Name"); //$NON-NLS-1$
			}
		}
	}

	public java.awt.Image getImage() {
		return image;
	}

	public void setImage(java.awt.Image inImage) {
		image = inImage;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int inRotation) {
		// Stored only in the field, with no Rotate entry written, unlike setIconName and
		// setContents.
		rotation = inRotation;
	}

	@Override
	public void setBounds(Rectangle2D inRect) {
		// Skips the superclass update when the rectangle is unchanged.
		if (bounds.equals(inRect)) {
			return;
		}

		super.setBounds(inRect);

	}

	@Override
	protected void finishRead(PdfDictionary inAnnotDic, ParseContext inParseContext,
			Destinations inNamedDestinations, double inPageHeight)
			throws PDFException {
		String aContents = null;

		if (inAnnotDic.get("Contents") != null) //$NON-NLS-1$
			aContents = ((PdfString) inAnnotDic.get("Contents")).getText(); //$NON-NLS-1$

		// Fields are set directly rather than through the setters, so reading does not rewrite the
		// dictionary. The label is left for drawAppearance to derive from the name.
		contents = aContents;

		if (inAnnotDic.get("Name") != null) //$NON-NLS-1$
			name = ((PdfName) inAnnotDic.get("Name")).getName(); //$NON-NLS-1$

		// Rotate is read through ColorUtil.toInt, whatever form the entry has in the dictionary.
		rotation = ColorUtil.toInt(inAnnotDic.get("Rotate")); //$NON-NLS-1$
	}

	protected AnnotationDefaults.Entry getTypeKey() throws PDFException {
		return new AnnotationDefaults.Entry("stamp");
	}

	protected static void applyTypeDefaults(AnnotationDefaults.Entry inType, PdfDictionary inPrefDic)
			throws PDFException {
		inPrefDic.put("Subtype", new PdfName("Stamp")); //$NON-NLS-1$ //$NON-NLS-2$

		String aLabel = inType.getString("icon"); //$NON-NLS-1$
		// Name is replaced by the configured icon only when the dictionary already holds a Name
		// entry.
		if (inPrefDic.get("Name") != null) { //$NON-NLS-1$
			inPrefDic.put("Name", new PdfName(aLabel)); //$NON-NLS-1$
		}
	}

	@Override
	public String getTypeName() {
		return com.solvalio.pdf.util.Messages.get("RubberStamp");
	}

	public Vector getAllowedProperties() {
		return ALLOWED_PROPERTIES;
	}

}
