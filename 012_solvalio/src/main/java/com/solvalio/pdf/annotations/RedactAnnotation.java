/*
 * Models a redaction markup annotation whose area is either a set of quadrilaterals or a single
 * rectangle. Its properties are kept both in fields and in the PDF annotation dictionary, and it
 * converts to and from an XML element. Loading reads dictionary entries through loadProperties,
 * and updateShape then builds the outline and interior shapes. buildAppearance draws two
 * appearance streams: drawBorder draws the marked area, and drawBackground draws the redacted look
 * with overlay text. That text is laid out by layoutTextRuns, wrapText and splitLines. Setters
 * write the field and the matching dictionary key together, and buildFormXObject emits render
 * operations that place the RO form over the annotation rectangle.
 */
package com.solvalio.pdf.annotations;

import com.solvalio.core.document.AppearanceStream;
import com.solvalio.pdf.document.NamedDestinations;
import com.solvalio.font.glyphs.FontMetricsSource;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.FreeText;
import com.solvalio.pdf.annotation.action.AppearanceSet;
import com.solvalio.pdf.annotation.action.RedactPropertiesPanel;
import com.solvalio.pdf.edit.DocumentChange;
import com.solvalio.pdf.forms.AppearanceBuilder;
import com.solvalio.pdf.object.ContentStream;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfBoolean;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.render.DeviceColor;
import com.solvalio.pdf.render.GlyphProperties;
import com.solvalio.pdf.render.RenderContext;
import com.solvalio.pdf.render.op.RenderOperation;
import com.solvalio.pdf.render.op.RestoreGraphicsStateOp;
import com.solvalio.pdf.render.op.SaveGraphicsStateOp;
import com.solvalio.pdf.render.op.XObjectOp;
import com.solvalio.pdf.resources.manager.DecodeParams;
import com.solvalio.pdf.resources.manager.DocumentContext;
import com.solvalio.pdf.resources.manager.StandardFonts;
import com.solvalio.pdf.viewer.DocumentControl;
import com.solvalio.xml.XmlElement;

import com.solvalio.pdf.util.PdfGraphics;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.util.RotatedBounds;
import com.solvalio.logging.Logger;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Redaction annotation that also implements the free-text contract (font, size, colour,
 * justification, overlay text), so text-editing callers can drive the overlay.
 */
public class RedactAnnotation extends MarkupAnnotation implements FreeText
{
    /**
     * Each element is one quad of four corners in page space with a top-down y axis; an empty
     * vector means the annotation area is the rectangle alone.
     */
    private Vector<Point2D[]> quadPoints = new Vector<Point2D[]>();
    /**
     * Colour used by drawBorder and paintShape to fill the marked area before the redaction is
     * applied; mirrored in the AFC entry.
     */
    protected Color fillColor;
    private boolean dirty = false;
    /**
     * Fill area built next to shape: one unit larger than the border rectangle, or the union of
     * the quads each moved by one unit.
     */
    private Shape interiorShape;
    /**
     * Flag set returned by getBaseFlagSet; both vectors are static and shared, so any change a
     * caller makes to a returned vector affects every instance.
     */
    private final static Vector<AnnotationFlags.Flag> baseFlags = new Vector<AnnotationFlags.Flag> ();
    private final static Vector<AnnotationFlags.Flag> allFlags;

    /**
     * Null or empty means drawBackground draws no text.
     */
    private String overlayText = null;
    private FontMetricsSource font;
    /**
     * A size of 0 makes layoutTextRuns pick the largest size that fits each quad, through
     * fitFontSize.
     */
    private float fontSize = 12f;
    private Color textColor = Color.white;
    /**
     * Justification code: 0 left, 1 centred, 2 right, as used by computeAlignmentOffset and the
     * XML mapping.
     */
    private int quadding = 0;
    private boolean repeatOverlay = false;
    /**
     * Degrees kept within -359..359 by setRotation; a non-zero value rotates the text layout and
     * the drawn text.
     */
    private int rotation;
    /**
     * When set, painting switches to the applied-redaction look: interior colour, no border and no
     * opacity.
     */
    private boolean flattened;

    /**
     * allFlags is built from baseFlags first, so it always holds the three base flags plus LOCKED
     * and READ_ONLY.
     */
    static
    {
        baseFlags.add(AnnotationFlags.PRINT);
        baseFlags.add(AnnotationFlags.NO_ZOOM);
        baseFlags.add(AnnotationFlags.NO_ROTATE);

        allFlags = new Vector<AnnotationFlags.Flag>();
        allFlags.addAll(baseFlags);
        allFlags.add(AnnotationFlags.LOCKED);
        allFlags.add(AnnotationFlags.READ_ONLY);
    }

    /**
     * Each constructor stamps a fresh creation date into both the field and the CreationDate
     * dictionary entry.
     */
    public RedactAnnotation(double pageHeight, DocumentContext context)
    {
        super(pageHeight, context);

        creationDate = new Date();
        annotDictionary.put("CreationDate", PdfConverter.toPdfDate(creationDate));
    }

    /**
     * Builds with a page height of 0 and stores sType through setName rather than using it as
     * geometry.
     */
    public RedactAnnotation(String sType, DocumentContext context)
    {
        super(0, context);

        creationDate = new Date();
        annotDictionary.put("CreationDate", PdfConverter.toPdfDate(creationDate));

        setName(sType);
    }

    /**
     * Delegates with page height 0, then copies the quads and derives the bounds from them.
     */
    public RedactAnnotation(DocumentContext context, Collection<Point2D[]> quads)
    {
        this(0d, context);

        setQuadPoints(quads);
    }

    public RedactAnnotation(String sType, DocumentContext context, Collection<Point2D[]> quads)
    {
        this(sType, context);

        setQuadPoints(quads);
    }

    /**
     * Rectangle variant: quadPoints stays empty, so updateShape later uses setRectangleShape.
     */
    public RedactAnnotation(DocumentContext context, Rectangle2D rect)
    {
        super(0, context);

        creationDate = new Date();
        annotDictionary.put("CreationDate", PdfConverter.toPdfDate(creationDate));

        setRectangle(rect);
    }

    public RedactAnnotation(double pageHeight, DocumentContext context, Collection<Point2D[]> quads)
    {
        super(pageHeight, context);

        creationDate = new Date();
        annotDictionary.put("CreationDate", PdfConverter.toPdfDate(creationDate));

        setQuadPoints(quads);
    }

    public RedactAnnotation(double pageHeight, DocumentContext context, Rectangle2D rect)
    {
        super(pageHeight, context);

        creationDate = new Date();
        annotDictionary.put("CreationDate", PdfConverter.toPdfDate(creationDate));

        setRectangle(rect);
    }

    /**
     * Replaces the quad list with the references in quads (the Point2D arrays are not copied) and
     * recomputes the bounds.
     */
    private void setQuadPoints(Collection<Point2D[]> quads)
    {
        quadPoints.clear();
        quadPoints.addAll(quads);

        updateBoundsFromQuads();
    }

    public void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }

    public boolean isDirty()
    {
        return dirty;
    }

    /**
     * Bounds are the axis-aligned box around every corner of every quad. For example, corners
     * (10,20), (50,20), (10,40) and (50,40) give setBounds(10, 20, 40, 20).
     */
    private void updateBoundsFromQuads()
    {
        double minx = Double.MAX_VALUE;
        double miny = Double.MAX_VALUE;
        double maxx = -Double.MAX_VALUE;
        double maxy = -Double.MAX_VALUE;
        // With no quads the bounds are left untouched, so the sentinel extremes never reach
        // setBounds.
        if (quadPoints.isEmpty())
        {
            return;
        }
        for (Point2D[] aQuad : quadPoints)
        {
            for (int i = 0; i < aQuad.length; i++)
            {
                minx = Math.min(minx, aQuad[i].getX());
                miny = Math.min(miny, aQuad[i].getY());
                maxx = Math.max(maxx, aQuad[i].getX());
                maxy = Math.max(maxy, aQuad[i].getY());
            }
        }

        setBounds(minx, miny, maxx - minx, maxy - miny);
    }

    @Override
    public String getLocalizedName()
    {
        return Localizer.bundle.getString("Redact"); //$NON-NLS-1$
    }

    @Override
    public JComponent createInspector(Point2D loc, DocumentControl docControl)
    {
        return new RedactPropertiesPanel(this, loc, docControl);
    }

    @Override
    public String getSubtypeName()
    {
        return "Redact"; //$NON-NLS-1$
    }

    /**
     * Serialises the redaction properties to a "redact" element; writeProperties performs the
     * reverse mapping into a dictionary.
     */
    @Override
    protected XmlElement toElement() throws PDFException
    {
        XmlElement eleAnnot = new XmlElement("redact");

        AnnotationUtil.addColorAttribute(eleAnnot, "interior-color", getInteriorColor());
        eleAnnot.setAttribute("overlay-text", getOverlayText());
        if (isRepeatOverlay())
        {
            eleAnnot.setAttribute("overlay-text-repeat", "yes");
        }
        // Quadding 2 maps to "right", 1 to "centered", and any other value, including unknown
        // codes, to "left".
        int justification = getQuadding();

        if (justification == 2)
        {
            eleAnnot.setAttribute("justification", "right");
        }
        else if (justification == 1)
        {
            eleAnnot.setAttribute("justification", "centered");
        }
        else
        {
            eleAnnot.setAttribute("justification", "left");
        }

        // Coordinates come from the dictionary's QuadPoints array, so they are in PDF space only
        // after writeQuadPoints has run.
        if (annotDictionary.get("QuadPoints") != null)
        {
            AnnotationUtil.addNumberListAttribute(eleAnnot, "coords", (PdfArray) annotDictionary.get("QuadPoints"));
        }

        if (getFillColor() != null)
        {
            AnnotationUtil.addColorAttribute(eleAnnot, "afc", getFillColor());
        }

        return eleAnnot;
    }

    /**
     * Fills dict from an XML element produced by toElement. Each attribute is written only when
     * present, except Q, which always gets a value.
     */
    protected static void writeProperties(XmlElement eleAnnot, PdfDictionary dict) throws PDFException
    {
        dict.put("Subtype", new PdfName("Redact")); //$NON-NLS-1$

        if (eleAnnot.getAttribute("interior-color") != null)
        {
            dict.put("IC", AnnotationUtil.createColorArray(eleAnnot.getAttribute("interior-color")));
        }

        String overlayText = eleAnnot.getAttribute("overlay-text");
        if (overlayText != null)
        {
            dict.put("OverlayText", new PdfString(overlayText));
        }

        String repeat = eleAnnot.getAttribute("overlay-text-repeat");
        if (repeat != null)
        {
            // Repeat is true only when the attribute equals "yes"; any other present value stores
            // false.
            dict.put("Repeat", new PdfBoolean(ColorUtil.isEqual((Object) "yes", (Object) repeat)));
        }

        // A missing or unrecognised justification falls through to Q = 0, which is left aligned.
        String justification = eleAnnot.getAttribute("justification");
        if (ColorUtil.isEqual((Object) justification, (Object) "right"))
        {
            dict.put("Q", new PdfInteger(2));
        }
        else if (ColorUtil.isEqual((Object) justification, (Object) "centered"))
        {
            dict.put("Q", new PdfInteger(1));
        }
        else
        {
            dict.put("Q", new PdfInteger(0));
        }

        String coords = eleAnnot.getAttribute("coords");
        if (coords != null)
        {
            dict.put("QuadPoints", AnnotationUtil.parseNumberList(coords));
        }

        String afc = eleAnnot.getAttribute("afc");
        if (afc != null)
        {
            dict.put("AFC", AnnotationUtil.createColorArray(afc));
        }

        // The "color" attribute feeds the optional-content colour OC; toElement itself never
        // writes this attribute.
        String oc = eleAnnot.getAttribute("color");
        if (oc != null)
        {
            dict.put("OC", AnnotationUtil.createColorArray(oc));
        }
    }

    /**
     * Chooses the geometry source: the rectangle when there are no quads, otherwise the quad
     * outlines. Both paths set shape and interiorShape together.
     */
    @Override
    public void updateShape()
    {
        if (quadPoints.isEmpty())
        {
            setRectangleShape();
        }
        else
        {
            setPathFromQuads();
        }
    }

    /**
     * The border is inset by half its width so a stroke stays inside the rectangle. For example, a
     * width of 2 on a 100x50 rect gives shape (1,1,98,48) and interiorShape (0,0,100,50). Math.max
     * keeps the size at least one border width when the rect is smaller than the border.
     */
    private void setRectangleShape()
    {
        double margin = getBorderWidth();

        double offset = margin / 2d;
        double width = Math.max(margin, annotRect.width - margin);
        double height = Math.max(margin, annotRect.height - margin);
        shape = new Rectangle2D.Double(offset, offset, width, height);
        // make the interior shape extend beyond the border edges by one on
        // each side
        double over = 1.0d;
        interiorShape = new Rectangle2D.Double(offset - over, offset - over, width + 2 * over, height + 2 * over);
    }

    /**
     * shape collects every quad outline as separate subpaths, while interiorShape is the Area
     * union of the quads moved by one unit. Both are relative to the annotation rect origin.
     */
    private void setPathFromQuads()
    {
        double x = annotRect.x;
        double y = annotRect.y;

        GeneralPath path = new GeneralPath();
        Area a = new Area();

        for (Point2D[] quad : quadPoints)
        {
            // Corners are reordered by angle around their centre so the path follows the perimeter
            // instead of crossing itself when the stored order is not perimeter order.
            Point2D[] corners = sortQuadCorners(quad);

            path.append(this.quadToPath(corners, x, y), false);
            // An offset of 1 matches the one-unit overlap that setRectangleShape uses for the
            // rectangle case.
            Point2D[] inset = insetQuad(corners, 1);
            a.add(new Area(this.quadToPath(inset, x, y)));
        }

        shape = path;
        interiorShape = a;
    }

    /**
     * Return a new quad whose corners are shifted along the normals of their adjacent edges.
     */
    private Point2D[] insetQuad(Point2D[] quad, int offset)
    {
        // For each corner j, takes the unit vectors from normalVector for the edge arriving at j
        // and the edge leaving it, scales x by offset and y by -offset, and adds both to the
        // corner. The result is a new array; the input is left unchanged.
        Point2D[] inset = new Point2D[quad.length];
        for (int j = 0; j < quad.length; j++)
        {
            Point2D line1lastpoint = j == 0 ? quad[quad.length - 1] : quad[j - 1];
            Point2D line1firstpoint = quad[j];

            Point2D perp1vector = this.normalVector(line1lastpoint, line1firstpoint);
            perp1vector.setLocation(perp1vector.getX() * offset, perp1vector.getY() * -offset);

            Point2D nextpoint = j == quad.length - 1 ? quad[0] : quad[j + 1];
            Point2D perp2vector = this.normalVector(line1firstpoint, nextpoint);
            perp2vector.setLocation(perp2vector.getX() * offset, perp2vector.getY() * -offset);

            perp1vector.setLocation(quad[j].getX() + perp1vector.getX() + perp2vector.getX(), quad[j].getY()
                    + perp1vector.getY() + perp2vector.getY());

            inset[j] = perp1vector;
        }

        return inset;
    }

    /**
     * Returns the edge direction to minus from, normalised, with its components swapped. For
     * example, to (0,0) and from (10,0) give delta (-10,0) and the result (0,-1). Coincident
     * points would divide by zero, which the assert guards when assertions are enabled.
     */
    private Point2D normalVector(Point2D to, Point2D from)
    {
        double deltaX = to.getX() - from.getX();
        double deltaY = to.getY() - from.getY();
        assert deltaX != 0 || deltaY != 0;

        double lineLength = 1 / Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        return new Point2D.Double(deltaY * lineLength, deltaX * lineLength);
    }

    /**
     * Expects at least four corners and subtracts (x,y) from each, so passing the rect origin
     * gives rect-relative coordinates and passing 0,0 keeps page coordinates. The first lineTo
     * repeats the moveTo point, and closePath joins back to the start.
     */
    private GeneralPath quadToPath(Point2D[] quad, double x, double y)
    {
        GeneralPath path = new GeneralPath();
        path.moveTo((float) (quad[0].getX() - x), (float) (quad[0].getY() - y));

        for (int i = 0; i < 4; ++i)
        {
            path.lineTo((float) (quad[i].getX() - x), (float) (quad[i].getY() - y));
        }
        path.closePath();
        return path;
    }

    /**
     * Sort corners of a quadrilateral by descending angle around its center.
     * 
     * @param unsorted quad
     * @return sorted quad
     */
    private Point2D[] sortQuadCorners(Point2D[] quad)
    {
        // get center of the quad
        Point2D.Double center = new Point2D.Double((quad[0].getX() + quad[1].getX() + quad[2].getX() + quad[3].getX())
                / 4d, (quad[0].getY() + quad[1].getY() + quad[2].getY() + quad[3].getY()) / 4d);

        // Repeatedly removes the point with the largest angle from the working list, which yields
        // descending angle order. For a square around the origin, (1,-1) at 7π/4 comes first, then
        // (-1,-1), (-1,1) and (1,1).
        Point2D[] sorted = new Point2D[quad.length];
        List<Point2D> list = new ArrayList<Point2D>(Arrays.asList(quad));

        int count = 0;
        while (list.size() > 0)
        {
            int index = indexOfFarthestPoint(center, list);
            sorted[count] = list.get(index);
            list.remove(index);
            ++count;
        }

        return sorted;
    }

    /**
     * Returns the index of the point with the largest angle around the given point.
     */
    private int indexOfFarthestPoint(Point2D p, List<Point2D> list)
    {
        // Ties keep the earlier index, because only a strictly greater angle replaces the maximum.
        int index = 0;
        double max = angleFrom(p, list.get(0));

        for (int i = 1; i < list.size(); ++i)
        {
            double angle = angleFrom(p, list.get(i));
            if (angle > max)
            {
                max = angle;
                index = i;
            }
        }

        return index;
    }

    /**
     * Maps atan2's (-π, π] range onto [0, 2π) so angles compare in one direction. For example, a
     * point straight below gives -π/2 and becomes 3π/2.
     */
    private double angleFrom(Point2D point, Point2D p1)
    {
        double angle = Math.atan2((p1.getY() - point.getY()), (p1.getX() - point.getX()));
        while (angle < 0)
        {
            angle += Math.PI * 2;
        }
        return angle;
    }

    /**
     * Reads QuadPoints in groups of eight numbers (four x,y pairs) and flips y into top-down
     * space. For example, with pageHeight 792 a stored y of 700 becomes 92.
     */
    private void readQuadPoints(PdfDictionary oAnnot, double pageHeight) throws PDFException
    {
        quadPoints.clear();

        PdfArray oQuads = (PdfArray) oAnnot.get("QuadPoints");
        if (oQuads != null)
        {
            int o = 0;
            // A trailing group with fewer than eight numbers is ignored, so a malformed array
            // never yields a partial quad.
            while (oQuads.size() >= o + 8)
            {
                Point2D[] quad = new Point2D[4];

                for (int i = 0; i < 4; ++i)
                {
                    quad[i] = new Point2D.Double(ColorUtil.toDouble(oQuads.get(o + i * 2)), pageHeight
                            - ColorUtil.toDouble(oQuads.get(o + i * 2 + 1)));
                }
                quadPoints.add(quad);
                o += 8;
            }
        }
    }

    /**
     * After the base class has loaded, the shape is rebuilt so shape and interiorShape match the
     * quads or rect that were just read.
     */
    @Override
    protected void loadFromDictionary(PdfDictionary oAnnot, DecodeParams parentDecrypt, NamedDestinations namedDests,
            double pageHeight) throws PDFException
    {
        super.loadFromDictionary(oAnnot, parentDecrypt, namedDests, pageHeight);

        updateShape();
    }

    /**
     * Reads AFC, IC and OC only when they parse to a colour, so missing entries leave the current
     * values in place. Quad points are replaced outright.
     */
    @Override
    protected void loadProperties(PdfDictionary oDict, DecodeParams parentDecrypt, NamedDestinations namedDests,
            double pageHeight) throws PDFException
    {
        Color afc = AnnotationUtil.parseColor((PdfArray) oDict.get("AFC"));
        if (afc != null)
        {
            fillColor = afc;
        }

        Color c = AnnotationUtil.parseColor((PdfArray) oDict.get("IC"));
        if (c != null)
        {
            interiorColor = c;
        }

        readQuadPoints(oDict, pageHeight);

        loadOcColor(oDict);

        // get overlay text
        PdfObject oOverlayText = oDict.get("OverlayText");
        if (oOverlayText instanceof PdfString)
        {
            overlayText = ((PdfString) oOverlayText).getText();
        }

        // get quadding
        PdfObject oQuadding = oDict.get("Q");
        if (oQuadding instanceof PdfInteger)
        {
            quadding = ((PdfInteger) oQuadding).intValue();
        }

        // get repeat overlay text
        PdfObject oRepeat = oDict.get("Repeat");
        if (oRepeat instanceof PdfBoolean)
        {
            repeatOverlay = ((PdfBoolean) oRepeat).booleanValue();
        }

        // When an RO stream exists, its decode parameters are passed to the AppearanceBuilder so
        // font resources named in DA can be resolved against that stream.
        DecodeParams ap_decode = null;
        PdfObject oAP = getDictionary().get("RO");
        if (oAP instanceof PdfStream)
        {
            ap_decode = documentContext.loadXObject((PdfDictionary) (PdfStream) oAP, (DecodeParams) null)
                    .getDecodeParams();
        }
        // get default appearance values
        AppearanceBuilder appBuilder = new AppearanceBuilder(oDict, ap_decode, documentContext, null);
        // Text colour, font and size always come from the builder, so they overwrite any earlier
        // values even when DA is absent.
        textColor = (Color) appBuilder.getColor();
        font = appBuilder.getFont();
        fontSize = appBuilder.getFontSize();
    }

    /**
     * Uses getRaw, so an OC value is applied only when the entry is stored directly as an array.
     */
    private void loadOcColor(PdfDictionary oDict) throws PDFException
    {
        PdfObject oAux = oDict.getRaw("OC");
        if (oAux instanceof PdfArray)
        {
            Color c = AnnotationUtil.parseColor((PdfArray) oAux);
            if (c != null)
            {
                optionalContentColor = c;
            }
        }
    }

    /**
     * Rebuilds from the quads when present, otherwise from the rect, with page height 0; copyTo
     * then carries over the styling. The copy holds the same Point2D arrays as this annotation.
     */
    @Override
    public Annotation duplicate()
    {
        RedactAnnotation dupe = null;
        if (!quadPoints.isEmpty())
        {
            dupe = new RedactAnnotation(0, documentContext, quadPoints);
        }
        else
        {
            dupe = new RedactAnnotation(0, documentContext, annotRect);
        }
        copyTo(dupe);
        return dupe;
    }

    /**
     * Copies through the setters, so the target's dictionary entries (AFC, Q, DA, Repeat,
     * OverlayText) are rewritten along with its fields. The target must be a RedactAnnotation or
     * the cast fails.
     */
    @Override
    public void copyTo(Annotation anno)
    {
        super.copyTo(anno);

        ((RedactAnnotation) anno).setFillColor(getFillColor());
        ((RedactAnnotation) anno).setQuadding(getQuadding());
        ((RedactAnnotation) anno).setTextColor(getTextColor());
        ((RedactAnnotation) anno).setRepeatOverlay(repeatOverlay);
        ((RedactAnnotation) anno).setFont(font);
        ((RedactAnnotation) anno).setRotation(rotation);
        ((RedactAnnotation) anno).setFontSize(fontSize);
        ((RedactAnnotation) anno).setOverlayText(overlayText);
    }

    /**
     * Returns null instead of throwing when createCopy fails; the failure is only logged.
     */
    @Override
    public Annotation copySafe()
    {
        try
        {
            return createCopy();
        }
        catch (PDFException e)
        {
            Logger.log(e);
        }
        return null;
    }

    /**
     * Builds two streams of the rect's size: dummyPG holds the border and fill used for N, and
     * dummyPGsh holds the interior colour and overlay text used for R, D and RO. The AP entries
     * are registered first and the content is drawn afterwards into the same graphics objects.
     */
    @Override
    public void buildAppearance() throws PDFException
    {
        // Create the dummy bounds and graphics
        Rectangle2D.Double dummyBounds = new Rectangle2D.Double(0, 0, getRectangle().getWidth(), getRectangle().getHeight());
        // Both graphics use a 0,0 origin because shape and interiorShape are relative to the
        // annotation rect.
        PdfGraphics dummyPG = new PdfGraphics(dummyBounds, getStreamFactory());
        PdfGraphics dummyPGsh = new PdfGraphics(dummyBounds, getStreamFactory());

        if (writeAppearanceDictionary)
        {
            // Create the AP
            PdfDictionary ap = (PdfDictionary) getDictionary().get("AP");
            if (ap == null)
            {
                ap = new PdfDictionary();
                getDictionary().put("AP", ap);
            }

            putAppearance("N", ap, dummyPG);
            putAppearance("R", ap, dummyPGsh);
            putAppearance("D", ap, dummyPGsh);
            putAppearance("RO", getDictionary(), dummyPGsh);
        }

        // Compression is turned on before drawing, so the content written from this point uses the
        // compressed option.
        dummyPG.getOptions().setCompressed(true);
        drawBorder(dummyPG);

        dummyPGsh.getOptions().setCompressed(true);
        drawBackground(dummyPGsh);

        AppearanceSet appDict;

        // The first stream becomes the normal appearance of the set and the second is added after
        // it; paintAnnotation relies on getNormal to return the border stream.
        appDict = new AppearanceSet(new AppearanceStream(dummyPG.getContentStream(), null, documentContext));
        appDict.addAppearance(new AppearanceStream(dummyPGsh.getContentStream(), null, documentContext));
        setAppearanceSet(appDict);
    }

    /**
     * Opacity below 1 installs a SRC_OVER alpha composite; at full opacity no composite is set.
     */
    private void drawBorder(PdfGraphics g) throws PDFException
    {
        if (getOpacity() < 1)
        {
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getOpacity()), getOpacity());
        }

        g.setStrokeColor(getBorderColor());
        g.setFillColor(getFillColor());
        g.setLineWidth(getStroke().getLineWidth());

        // Without a fill colour only the outline is stroked, so the marked area stays see-through.
        if (getFillColor() != null)
        {
            g.fillAndStroke(toAppearanceShape(shape));
        }
        else
        {
            g.stroke(toAppearanceShape(shape));
        }
    }

    /**
     * Falls back to white when no interior colour is set, so the redacted area is always filled
     * with an opaque colour.
     */
    private void drawBackground(PdfGraphics g) throws PDFException
    {
        if (getInteriorColor() != null)
        {
            g.setFillColor(getInteriorColor());
        }
        else
        {
            g.setFillColor(Color.WHITE);
        }

        g.fill(toAppearanceShape(shape));

        // Text is drawn only after the fill, so it sits on top of the background.
        if (!ColorUtil.isEmpty((Object) overlayText))
        {
            drawOverlayText(g);
        }
    }

    /**
     * Draws s directly with Java2D. The normal view uses opacity, the fill colour and a stroked
     * border. The flattened view fills with the interior colour, or the graphics background when
     * none is set, and draws no border.
     */
    public void paintShape(Graphics g, Shape s)
    {
        Graphics2D g2d = (Graphics2D) g;

        if (!isFlattened())
        {
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getOpacity()));
        }
        Color c = isFlattened() ? interiorColor : fillColor;
        if (c != null)
        {
            g2d.setColor(c);
            g2d.fill(s);
        }
        else if (isFlattened())
        {
            g2d.setColor(g2d.getBackground());
            g2d.fill(s);
        }

        if (!isFlattened())
        {
            g2d.setColor(getBorderColor());
            g2d.setStroke(getStroke());
            g2d.draw(s);
        }
    }

    /**
     * Returns the x shift inside the bounds for the current quadding. For example, a 60-wide line
     * in 100-wide bounds shifts 20 when centred, 40 when right-aligned and 0 when left-aligned.
     */
    private double computeAlignmentOffset(double width, Rectangle2D bounds)
    {
        double xval = 0;
        if (quadding == 1)
        {
            xval += (bounds.getWidth() - width) / 2d;
        }
        else if (quadding == 2)
        {
            xval += bounds.getWidth() - width;
        }
        return xval;
    }

    /**
     * Returns the lines to draw in one quad. Text wider than the bounds is split by character and
     * stacked while the heights fit. Narrower text with repeat is tiled in both directions, and
     * otherwise the string is returned as a single line.
     */
    private Vector<String> wrapText(FontMetricsSource fnt, String str, Rectangle2D bounds, boolean repeat)
    {
        Vector<String> result = new Vector<String>();

        // Measured once with default glyph properties; this width decides the split branch and is
        // also the tile width for repeating.
        double strWidth = fnt.getWidth(str.toCharArray(), new GlyphProperties());
        if (strWidth > bounds.getWidth())
        {
            List<String> lines = splitLines(str, fnt, bounds.getWidth());
            Iterator<String> itr = lines.iterator();
            double heightAccumulator = 0;
            while (itr.hasNext())
            {
                heightAccumulator += fnt.getLineHeight();
                if (heightAccumulator > bounds.getHeight())
                {
                    break;
                }
                result.add(itr.next());
                // With repeat, the iterator restarts at the first line, so the lines cycle until
                // the next line would exceed the height.
                if (!itr.hasNext() && repeat)
                {
                    itr = lines.iterator();
                }
            }
            // overlay text must be displayed at least once
            if (result.size() < 1 && lines.size() > 0)
            {
                result.add(lines.get(0));
            }

            return result;
        }

        // Example of tiling: strWidth 30 in width 100 appends 3 copies (a fourth would reach 120),
        // and line height 14 in height 50 gives 3 rows (a fourth would reach 56).
        if (repeat) // text repeats to fill the entire width of the quad
        {
            // build the string to fill the entire width of the quad
            StringBuffer wrapped = new StringBuffer();
            double widthAccumulator = 0;
            // Copies are added only while the total width stays within the bounds, so a row never
            // overflows horizontally.
            while (true)
            {
                widthAccumulator += strWidth;
                if (widthAccumulator > bounds.getWidth())
                {
                    break;
                }
                wrapped.append(str);
            }

            // add the wrapped string to result once or repeat to fill the
            // height of the quad
            double heightAccumulator = 0;
            // Each row is the same tiled string; rows are added until the next one would pass the
            // height.
            while (true)
            {
                heightAccumulator += fnt.getLineHeight();
                if (heightAccumulator > bounds.getHeight())
                {
                    break;
                }
                String sub = wrapped.toString();
                result.add(sub);
            }

            // overlay text must be displayed at least once
            if (result.size() < 1 && wrapped.length() > 0)
            {
                result.add(wrapped.toString());
            }
        }
        else
        {
            result.add(str);
        }
        return result;
    }

    /**
     * Cuts str into consecutive pieces that each fit targetWidth, measured character by character.
     */
    private List<String> splitLines(String str, FontMetricsSource fnt, double targetWidth)
    {
        List<String> lines = new Vector<String>();
        while (str.length() > 0)
        {
            // find how many characters can fit on a line
            int sublen = findBreakIndex(str, fnt, targetWidth);
            // Forcing at least one character makes progress even when a single character is wider
            // than the target, so the loop always ends.
            if (sublen < 1)
            {
                sublen = 1;
            }
            // add that substring as a line
            String part = str.substring(0, sublen);
            lines.add(part);

            // remove the line from the remaining string
            str = str.substring(part.length(), str.length());
        }
        return lines;
    }

    /**
     * Determines index where the string should break to fit completely on a new line.
     */
    private int findBreakIndex(String str, FontMetricsSource fnt, double targetWidth)
    {
        // Returns how many leading characters fit. For example, with 6-unit characters and a
        // target of 20, the fourth character brings the total to 24 and the method returns 3.
        double accumulatedWidth = 0;
        for (int i = 0; i < str.length(); ++i)
        {
            char c = str.charAt(i);
            accumulatedWidth += fnt.getCharWidth(c);
            if (accumulatedWidth > targetWidth)
            {
                return i;
            }
        }
        return str.length();
    }

    /**
     * One positioned line of overlay text with the font that was chosen for its quad.
     */
    private class TextLine
    {
        private Point2D.Double position;
        private FontMetricsSource font;
        private String text;

        @SuppressWarnings("unused")
        private TextLine(Point2D.Double pos, FontMetricsSource fnt, String str)
        {
            position = pos;
            font = fnt;
            text = str;
        }
    }

    /**
     * Produces positioned lines for every quad shape, or for the rect when there are no quads.
     * Positions are relative to the annotation rect, with y measured upward as in PDF text space.
     */
    private List<TextLine> layoutTextRuns()
    {
        Vector<TextLine> lines = new Vector<TextLine>();

        List<Shape> shapes = getQuadShapes();
        // for each quad, create a new text string
        for (int i = 0; i < shapes.size(); ++i)
        {
            // rotate clipping rect and quad. Rotation has the annot's bounds as
            // the center.
            Rectangle2D clipRect = getRectangle();
            Shape theQuad = shapes.get(i);
            Rectangle2D theQuadBounds = theQuad.getBounds2D();
            // Both rectangles are rotated by the negative rotation around the annotation bounds,
            // so the layout is done in unrotated space; drawOverlayText applies the positive
            // rotation later.
            if (rotation != 0)
            {
                RotatedBounds rotation = ColorUtil.getRotatedBounds(Math.toRadians(-this.rotation), clipRect);
                clipRect = rotation.transform.createTransformedShape(clipRect).getBounds2D();
                theQuadBounds = rotation.transform.createTransformedShape(theQuadBounds).getBounds2D();
            }

            FontMetricsSource fnt = font;
            // A font size of 0 means auto-size, so each quad can end up with its own fitted font.
            if (fontSize == 0)
            {
                fnt = fitFontSize(font, theQuadBounds);
            }

            // The y value flips the quad's top-down offset into an upward baseline. For example,
            // clip (0,0,200,100), quad y 10 and ascent 9 give a first baseline at 81.
            double lineXval = theQuadBounds.getX() - clipRect.getX();
            double lineYval = clipRect.getHeight() - fnt.getAscent()
                    - (theQuadBounds.getY() - clipRect.getY());

            // break lines and position text
            Vector<String> lineText = wrapText(fnt, overlayText, theQuadBounds, repeatOverlay);
            for (int l = 0; l < lineText.size(); ++l)
            {
                // determine x val for aligning the string
                String line = lineText.get(l);
                double lineWidth = fnt.getWidth(line.toCharArray(), new GlyphProperties());
                double aligner = computeAlignmentOffset(lineWidth, theQuadBounds);

                // The alignment shift is added for this line and removed after it, so lineXval
                // returns to the quad's left edge for the next line.
                lineXval += aligner;
                lines.add(new TextLine(new Point2D.Double(lineXval, lineYval), fnt, line));
                // move down for the next line
                lineYval -= fnt.getLineHeight();

                lineXval -= aligner;
            }
        }
        return lines;
    }

    /**
     * Calculate the max point size which can fit within the bounds when overlayString on a single line.
     */
    private FontMetricsSource fitFontSize(FontMetricsSource currFont, Rectangle2D bounds)
    {
        // Grows the size one point at a time while the whole text fits on one line in both width
        // and line height; the last size that fit is kept. For example, if width reaches 95 at
        // size 10 and 104.5 at size 11 in 100-wide bounds, size 10 is returned.
        char[] overlayChars = overlayText.toCharArray();
        GlyphProperties glyphProperties = new GlyphProperties();

        float point = 0f;
        while (true)
        {
            point += 1;
            FontMetricsSource newFont = currFont.withSize(point);
            double textWidth = newFont.getWidth(overlayChars, glyphProperties);
            double textHeight = newFont.getLineHeight();
            if (textWidth > bounds.getWidth() || textHeight > bounds.getHeight())
            {
                break;
            }
            currFont = newFont;
        }

        // When not even size 1 fits, the original font is still in currFont, so it is raised to
        // size 1 to keep the text drawable.
        if (currFont.getSize() < 1)
        {
            currFont = currFont.withSize(1);
        }

        return currFont;
    }

    /**
     * Writes the overlay text into g's content stream inside a saved graphics state, with one
     * BT/ET block per laid-out line.
     */
    private void drawOverlayText(PdfGraphics g) throws PDFException
    {
        ContentStream s = g.getContentStream();

        // The font is set on the graphics first so its resource is registered before any text
        // operator refers to it.
        if (getFont() != null)
        {
            g.setFont(getFont(), getFont().getResourceName());
        }
        else
        {
            // Without a font the stream still gets an empty Resources dictionary, and no text is drawn.
            s.putEntry("Resources", new PdfDictionary());
            return;
        }

        // save/restore keeps the rotation transform from affecting anything drawn into the stream
        // afterwards.
        s.saveState();

        // Rotates around the annotation rect, matching the inverse rotation that layoutTextRuns
        // applies to its layout rectangles.
        if (rotation % 360 != 0)
        {
            s.concatenate(ColorUtil.getRotatedBounds(Math.toRadians(rotation), getRectangle()).transform);
        }
        List<TextLine> lines = layoutTextRuns();

        for (int i = 0; i < lines.size(); ++i)
        {
            TextLine current = lines.get(i);
            s.writeOperator("BT");

            // The font and fill colour are selected only in the first text block; later blocks
            // rely on them remaining in effect.
            if (i == 0)
            {
                s.selectFont(current.font, current.font.getResourceName());
                s.writeColorOperator("rg",
                        textColor.getColorComponents(null));
            }

            s.writeNumericOperator("Td", new double[] {
                    current.position.getX(),
                    current.position.getY() });
            // Text is encoded with the annotation's font field, not with the per-line font.
            s.showText(PdfString.fromBytes(font.encode(current.text, false)));

            s.writeOperator("ET");
        }

        s.restoreState();
    }

    /**
     * Paint the annotation from its appearance stream.
     */
    @Override
    void paintAnnotation(Graphics2D g2d)
    {
        // A flattened annotation paints its normal appearance, resolved through
        // getNormalAppearance; otherwise the current appearance stream is used.
        AppearanceStream apStream = flattened ? getNormalAppearance() : getAppearanceStream();
        if (apStream != null)
        {
            AffineTransform t = g2d.getTransform();

            RenderContext rcon = new RenderContext(g2d);
            // With no interior colour, a flattened redaction is filled with the component's
            // background colour, matching paintShape.
            if (getInteriorColor() == null && flattened)
            {
                Color c = g2d.getBackground();
                rcon.getGraphicsState().setFillColor(new DeviceColor(c.getRGB()));
            }

            apStream.paint(rcon, annotRect);
            // The saved transform is restored because painting the appearance stream may change
            // the transform of g2d.
            g2d.setTransform(t);
        }
    }

    /**
     * The normal appearance can be a single stream or a table keyed by appearance state; in the
     * table case it is looked up by the current state. Otherwise the result is null.
     */
    private AppearanceStream getNormalAppearance()
    {
        AppearanceStream apStream = null;
        if (getAppearanceSet() != null)
        {
            Object ap = getAppearanceSet().getNormal();
            if (ap instanceof AppearanceStream)
            {
                apStream = (AppearanceStream) ap;
            }
            else if (ap instanceof Hashtable && getAppearanceState() != null)
            {
                apStream = (AppearanceStream) ((Hashtable<?, ?>) ap).get(getAppearanceState());
            }
        }

        return apStream;
    }

    /**
     * Sets the optional content color for the Redact Annotation.
     */
    @Override
    public void setOptionalContentColor(Color col)
    {
        // Mirrors the colour into OC, and a null colour removes the key so the dictionary matches
        // the field.
        super.setOptionalContentColor(col);

        // Update PDF Dictionary
        if (annotDictionary != null)
        {
            if (col != null)
            {
                annotDictionary.put("OC", AnnotationUtil.colorToArray(col));
            }
            else
            {
                annotDictionary.remove("OC");
            }
        }
    }

    /**
     * Stores the fill colour, marks the appearance for rebuilding and mirrors the value into AFC;
     * null removes AFC.
     */
    @Override
    public void setFillColor(Color strokeColor)
    {
        this.fillColor = strokeColor;

        invalidateAppearance();

        if (annotDictionary != null)
        {
            if (strokeColor != null)
            {
                annotDictionary.put("AFC", AnnotationUtil.colorToArray(strokeColor));
            }
            else
            {
                annotDictionary.remove("AFC");
            }
        }
    }

    @Override
    public Color getFillColor()
    {
        return fillColor;
    }

    @Override
    public Shape getInteriorShape()
    {
        return interiorShape;
    }

    /**
     * Writes each quad as eight numbers, with y flipped back to PDF's upward axis. This reverses
     * readQuadPoints: with pageheight 792, a y of 92 is written as 700.
     */
    @Override
    public void writeQuadPoints(double pageheight)
    {
        super.writeQuadPoints(pageheight);

        PdfArray coords = new PdfArray();

        List<Point2D[]> quads = this.quadPoints;
        for (int i = 0; i < quads.size(); ++i)
        {
            Point2D[] aQuad = quads.get(i);
            for (int j = 0; j < 4; ++j)
            {
                coords.add(new PdfNumber(aQuad[j].getX()));
                double yval = pageheight - aQuad[j].getY();
                coords.add(new PdfNumber(yval));
            }
        }
        annotDictionary.put("QuadPoints", coords);
    }

    @Override
    public Shape getShape()
    {
        return shape;
    }

    public boolean isFlattened()
    {
        return this.flattened;
    }

    public void setFlattened(boolean isFlattened)
    {
        this.flattened = isFlattened;
    }

    /**
     * Returns the live vector, so changes made through it bypass the bounds and shape updates that
     * setQuadPoints and updateShape perform.
     */
    @Override
    public Vector<Point2D[]> getQuadPoints()
    {
        return quadPoints;
    }

    /**
     * Returns the shapes in page coordinates (no rect offset), with corners sorted, or the rect
     * itself when there are no quads.
     */
    public List<Shape> getQuadShapes()
    {
        List<Shape> shapes = new ArrayList<Shape>();
        if (!quadPoints.isEmpty())
        {
            for (Point2D[] aQuad : quadPoints)
            {
                shapes.add(this.quadToPath(sortQuadCorners(aQuad), 0, 0));
            }
        }
        else
        {
            shapes.add(annotRect);
        }

        return shapes;
    }

    /**
     * Like getQuadShapes, but merges all quads into one path of separate subpaths; with no quads
     * it returns the rect.
     */
    public Shape getCombinedShape()
    {
        if (!quadPoints.isEmpty())
        {
            GeneralPath p = new GeneralPath();

            for (Point2D[] aQuad : quadPoints)
            {
                p.append(this.quadToPath(sortQuadCorners(aQuad), 0, 0), false);
            }

            return p;
        }
        else
        {
            return annotRect;
        }
    }

    /**
     * Gives each quad its own GeneralPath wrapper; with no quads the list holds only the rect.
     */
    public List<Shape> getQuadPaths()
    {
        List<Shape> shapes = new ArrayList<Shape>();

        // make a shape of each quadpoint or the whole rect if no quad points
        // exist
        if (!quadPoints.isEmpty())
        {
            for (Point2D[] aQuad : quadPoints)
            {
                GeneralPath p = new GeneralPath();
                p.append(this.quadToPath(sortQuadCorners(aQuad), 0, 0), false);
                shapes.add(p);
            }
        }
        else
        {
            shapes.add(annotRect);
        }

        return shapes;
    }

    /**
     * Appends operations to args that draw the RO form XObject fitted to the annotation's Rect.
     * Nothing is added without an interior colour or an RO entry.
     */
    public void buildFormXObject(DocumentChange change, PdfDictionary normalAP, DecodeParams decrypt, List<RenderOperation> args)
    {
        // nothing to flatten without an interior color
        if (getInteriorColor() == null)
        {
            return;
        }

        try
        {
            PdfDictionary aoXObj = getFormXObject();

            if (aoXObj == null)
            {
                return;
            }

            // create a transform to make the form shape fit the annot rect
            AffineTransform mtx = new AffineTransform();
            // The form's Matrix, when present, supplies the six affine components; without it the
            // BBox is used untransformed.
            PdfArray bbox = (PdfArray) aoXObj.get("Matrix");
            if (bbox != null)
            {
                mtx = new AffineTransform(ColorUtil.toDouble(bbox.get(0)), ColorUtil.toDouble(bbox
                        .get(1)), ColorUtil.toDouble(bbox.get(2)), ColorUtil.toDouble(bbox.get(3)), ColorUtil
                        .toDouble(bbox.get(4)), ColorUtil.toDouble(bbox.get(5)));
            }

            Shape formShape = mtx.createTransformedShape(PdfConverter.toRectangle((PdfArray) aoXObj
                    .get("BBox")));
            Rectangle2D formBounds = formShape.getBounds2D();

            Rectangle2D annoBounds = PdfConverter.toRectangle((PdfArray) getDictionary().get("Rect"));
            // Scales the transformed BBox onto Rect. For example, form bounds (0,0,100,40) and
            // Rect (100,200,50,20) give a scale of 0.5 by 0.5 and a translation of (100,200).
            float xWidth = (float) (annoBounds.getWidth() / formBounds.getWidth());
            float xHeight = (float) (annoBounds.getHeight() / formBounds.getHeight());
            float xx = (float) (annoBounds.getX() - formBounds.getX());
            float xy = (float) (annoBounds.getY() - formBounds.getY());

            AffineTransform newMtx = new AffineTransform();
            newMtx.translate(xx, xy);
            newMtx.scale(xWidth, xHeight);

            // When the determinant comes out NaN, such as 0/0 with a zero-width Rect and form, the
            // identity matrix is used instead.
            if (Double.isNaN(newMtx.getDeterminant()))
            {
                newMtx = new AffineTransform();
            }

            // Subtype Form is added when missing so the dictionary can be referenced as a form
            // XObject.
            if (ColorUtil.isEmpty(aoXObj.get("Subtype")))
            {
                aoXObj.put("Subtype", new PdfName("Form"));
            }

            // Registers the form reference with decrypt and gets back the resource name that the
            // XObject operation uses.
            String name = decrypt.addXObject(aoXObj.getReference());

            // The save and restore around the transform keep the scaling from affecting operations
            // appended to args later.
            args.add(new SaveGraphicsStateOp());
            args.add(new com.solvalio.pdf.render.op.TransformOp(newMtx));
            AppearanceStream ref = getStreamFactory().createAppearanceStream(aoXObj, decrypt);
            args.add(new XObjectOp(ref, name, null));
            args.add(new RestoreGraphicsStateOp());
        }
        catch (Exception e)
        {
            Logger.log(e);
        }
    }

    private PdfDictionary getFormXObject() throws PDFException
    {
        return (PdfDictionary) getDictionary().get("RO");
    }

    public boolean hasQuads()
    {
        return quadPoints != null && !quadPoints.isEmpty();
    }

    /**
     * Empty text removes OverlayText from the dictionary, while the field still takes the value
     * given.
     */
    @Override
    public void setOverlayText(String s)
    {
        if (ColorUtil.isEmpty((Object) s))
        {
            getDictionary().remove("OverlayText");
        }
        else
        {
            getDictionary().put("OverlayText", new PdfString(s));
        }
        this.overlayText = s;
    }

    @Override
    public String getOverlayText()
    {
        return overlayText;
    }

    /**
     * The font, size and colour setters each rebuild DA, so the dictionary tracks every change.
     */
    public void setFont(FontMetricsSource font)
    {
        this.font = font;
        updateDefaultAppearance();
    }

    public FontMetricsSource getFont()
    {
        return font;
    }

    public void setFontSize(float size)
    {
        fontSize = size;
        updateDefaultAppearance();
    }

    public float getFontSizeValue()
    {
        return fontSize;
    }

    @Override
    public void setTextColor(Color c)
    {
        textColor = c;
        updateDefaultAppearance();
    }

    @Override
    public Color getTextColor()
    {
        return textColor;
    }

    /**
     * The default colour and the text colour are the same field.
     */
    @Override
    public void setDefaultColor(Color c)
    {
        setTextColor(c);
    }

    @Override
    public Color getDefaultColor()
    {
        return textColor;
    }

    /**
     * Stores any integer unchecked; values other than 1 and 2 behave as left alignment during
     * layout.
     */
    @Override
    public void setQuadding(int quadding)
    {
        getDictionary().put("Q", new PdfInteger(quadding));
        this.quadding = quadding;
    }

    @Override
    public int getQuadding()
    {
        return quadding;
    }

    @Override
    public void setJustification(int justification)
    {
        setQuadding(justification);
    }

    @Override
    public int getJustification()
    {
        return quadding;
    }

    /**
     * Always writes Repeat explicitly, including false.
     */
    @Override
    public void setRepeatOverlay(boolean repeat)
    {
        getDictionary().put("Repeat", new PdfBoolean(repeat));
        this.repeatOverlay = repeat;
    }

    @Override
    public boolean isRepeatOverlay()
    {
        return repeatOverlay;
    }

    /**
     * DA holds the font resource name when a font is set, then the size and Tf. After that come
     * the color components without the last one, which is alpha, followed by rg.
     */
    private void updateDefaultAppearance()
    {
        // For example, font resource F1 with white text gives "/F1 <size> Tf 1.0 1.0 1.0 rg";
        // without a font the name part is left out.
        StringBuffer buff = new StringBuffer();
        if (font != null)
        {
            buff.append("/" + font.getResourceName() + " ");
        }
        buff.append(AnnotationFormats.DECIMAL_FORMAT.format(fontSize) + " ");
        buff.append("Tf ");

        if (textColor != null)
        {
            // getComponents returns RGB plus alpha, so the loop stops one short to leave alpha out
            // of the rg operands.
            float[] fVals = textColor.getComponents(null);
            for (int i = 0; i < fVals.length - 1; ++i)
            {
                buff.append(fVals[i] + " ");
            }
            buff.append("rg");
        }

        getDictionary().put("DA", new PdfString(buff.toString()));
    }

    /**
     * The Java remainder keeps the sign: 450 becomes 90, and -90 stays -90.
     */
    @Override
    public void setRotation(int degrees)
    {
        rotation = degrees % 360;
    }

    @Override
    public String getFontName()
    {
        if (font != null)
        {
            return font.getResourceName();
        }
        return null;
    }

    @Override
    public float getDefaultFontSize()
    {
        return fontSize;
    }

    /**
     * Resolves a standard font by name with WinAnsiEncoding, sizes it and rebuilds DA; it fails
     * when no document context is present.
     */
    @Override
    public void setDefaultFont(String fontName, float fontSize) throws PDFException
    {
        if (documentContext == null)
            throw new PDFException("The resoure manager is null"); //$NON-NLS-1$

        int f = StandardFonts.getFontId(fontName);
        FontMetricsSource fnt = documentContext.getFontManager().getStandardFont(f, "WinAnsiEncoding"); //$NON-NLS-1$
        font = fnt.deriveFont(fontSize);
        this.fontSize = fontSize;
        updateDefaultAppearance();
    }

    @Override
    public boolean isMarkupEnabled()
    {
        return true;
    }

    @Override
    public Date getCreationDate()
    {
        return creationDate;
    }

    @Override
    public boolean isFormAnnotation()
    {
        return false;
    }

    /**
     * Both flag getters return the shared static vectors themselves, not copies.
     */
    @Override
    public Vector<AnnotationFlags.Flag> getBaseFlagSet()
    {
        return baseFlags;
    }

    public Vector<AnnotationFlags.Flag> getAllFlagSet()
    {
        return allFlags;
    }
}
