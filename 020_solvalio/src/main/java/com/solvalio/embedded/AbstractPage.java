package com.solvalio.embedded;

import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.actions.Action;
import com.solvalio.core.action.ActionSet;
import com.solvalio.core.action.ScriptAction;
import com.solvalio.font.layout.AppearanceResult;
import com.solvalio.font.layout.FontFactory;
import com.solvalio.core.font.encoding.CharacterMap;
import com.solvalio.core.font.registry.FontRegistry;
import com.solvalio.core.text.fonts.FontManager;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.PrintSettings;
import com.solvalio.pdf.TextPosition;
import com.solvalio.pdf.TextPositionWithContext;
import com.solvalio.pdf.TextSelection;
import com.solvalio.pdf.annotation.PageElement;
import com.solvalio.pdf.annotation.actions.ActionFactory;
import com.solvalio.pdf.freetext.Annotation;
import com.solvalio.pdf.freetext.FormWidget;
import com.solvalio.pdf.freetext.HighlightAnnotation;
import com.solvalio.pdf.freetext.RenderHintValues;
import com.solvalio.pdf.freetext.ReplyAnnotation;
import com.solvalio.pdf.freetext.SignatureWidget;
import com.solvalio.pdf.document.DocumentBase;
import com.solvalio.pdf.document.PageSource;
import com.solvalio.pdf.errors.ErrorTracker;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.form.appearance.AcroForm;
import com.solvalio.pdf.form.appearance.AcroFormField;
import com.solvalio.pdf.form.appearance.SignatureInfo;
import com.solvalio.pdf.image.ImageConverter;
import com.solvalio.pdf.xref.OffsetReader;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.FormXObjectBuilder;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.printing.ExtendedPrintSettings;
import com.solvalio.pdf.render.ColorValue;
import com.solvalio.pdf.render.ContentParser;
import com.solvalio.pdf.render.GraphicsContext;
import com.solvalio.pdf.render.RenderingHintKeys;
import com.solvalio.pdf.render.objects.MarkerObject;
import com.solvalio.pdf.render.objects.PageEnd;
import com.solvalio.pdf.render.objects.PageObject;
import com.solvalio.pdf.render.objects.PageStart;
import com.solvalio.pdf.render.objects.TextObject;
import com.solvalio.pdf.render.objects.TransformObject;
import com.solvalio.pdf.render.objects.WatermarkMarker;
import com.solvalio.pdf.render.objects.WidgetObject;
import com.solvalio.pdf.render.print.PagePrinter;
import com.solvalio.pdf.render.text.PathExtractor;
import com.solvalio.pdf.render.text.TextExtractor;
import com.solvalio.pdf.render.text.TextPage;
import com.solvalio.pdf.font.ColorResolver;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.pdf.util.ContentInputStream;
import com.solvalio.pdf.util.ContentStream;
import com.solvalio.pdf.util.GeometryUtil;
import com.solvalio.pdf.util.LicenseCheck;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.TextAccessCheck;
import com.solvalio.pdf.util.RotatedBounds;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;
import java.awt.print.PageFormat;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

public abstract class AbstractPage implements PageSource {
	protected static final AppearanceResult titleFont = FontFactory.create("Helvetica", 72.0F, CharacterMap.get("StandardEncoding"), FontRegistry.getInstance());
	protected static final AppearanceResult headingFont = FontFactory.create("Helvetica", 24.0F, CharacterMap.get("StandardEncoding"), FontRegistry.getInstance());
	protected static final AppearanceResult bodyFont = FontFactory.create("Helvetica", 12.0F, CharacterMap.get("StandardEncoding"), FontRegistry.getInstance());
	private static final Color transparentColor = new Color(255, 255, 255, 0);

	protected BaseDocument document;
	protected PdfDictionary pageDict;
	protected Vector<PageElement> annotations;
	protected PageResources resources;
	protected int rotation;

	protected Rectangle2D mediaBox;
	protected Rectangle2D cropBox;
	protected SoftReference<Vector<PageObject>> contentsCache = new SoftReference<Vector<PageObject>>(null);

	private ActionSet pageActions;
	protected static String watermarkText;
	
	static {
		if (LicenseCheck.isEvaluation())
			watermarkText = "PDF Studio - PDF Editor for Mac, Windows, Linux. For Evaluation. https://www.vendor.example/pdfstudio";
		else
			watermarkText = "Example Vendor - For Evaluation Only - https://www.vendor.example";
	}

	public AbstractPage(BaseDocument document) {
		this.document = document;
	}

	public AbstractPage(BaseDocument document, PdfDictionary pageDict, PageInfo pageInfo) throws PDFException {
		this.document = document;
		this.pageDict = pageDict;
		
		resources = new PageResources(pageDict, pageInfo.getFonts());

		// Fall back to the MediaBox shape from PageInfo when the page has none.
		PdfArray mediaBoxArray = (PdfArray) pageDict.get("MediaBox");
		if (mediaBoxArray != null)
			mediaBox = PdfConverter.toRectangle(mediaBoxArray);
		else if (pageInfo.getMediaShape() != null)
			mediaBox = pageInfo.getMediaShape().getBounds2D();
		else
			mediaBox = new Rectangle2D.Float(0, 0, 612, 792);

		PdfArray cropBoxArray = (PdfArray) pageDict.get("CropBox");
		if (cropBoxArray != null)
			cropBox = PdfConverter.toRectangle(cropBoxArray);
		else if (pageInfo.getCropShape() != null)
			cropBox = pageInfo.getCropShape().getBounds2D();
		else
			// By default, the CropBox is the same as the MediaBox
			cropBox = mediaBox.getBounds2D();

		// The crop should be inside the media bound
		cropBox = cropBox.createIntersection(mediaBox);

		// A Rotate entry on the page wins even when it is 0. Only an absent entry falls back to
		// the inherited rotation.
		rotation = ColorUtil.toInt(pageDict.get("Rotate"));
		if (pageDict.get("Rotate") == null && pageInfo != null)
			rotation = pageInfo.getRotation();
	}

	/**
	 * Searches for the specified string in a page.
	 * 
	 * @param sSearchString The search string
	 * @param bCaseSensitive A flag to indicate whether the search should be case sensitive or not.
	 * @param bWholeWord A flag to indicate if the string should match a whole word or any word.
	 * @return List of TextPositionWithContext
	 * @throws PDFException
	 */
	@Override
	public Vector<TextPositionWithContext> searchText(String sSearchString, boolean bCaseSensitive, boolean bWholeWord) throws PDFException {
		TextPage textPage = getTextContent();
		
		try {
			// Page numbers passed to the search are 1-based.
			return textPage.search(sSearchString, getPageIndex() + 1, bCaseSensitive, bWholeWord);
		} catch (Throwable t) {
			throw new PDFException("Error searching for text.", t);
		}
	}

	/**
	 * Searches for the string that matches the specified regular expression.
	 * 
	 * @param pRegPat the regular expression pattern object
	 * @return List of TextPosition
	 * @throws PDFException
	 */
	public Vector<TextPosition> searchPattern(Pattern pRegPat) throws PDFException {
		return getTextContent().search(pRegPat, getPageIndex() + 1);
	}

	@Override
	public Vector<TextPosition> searchTextPositions(String sSearchString, boolean bCaseSensitive, boolean bWholeWord) throws PDFException {
		return getTextContent().searchPositions(sSearchString, bCaseSensitive, bWholeWord, getPageIndex() + 1);
	}

	Vector<TextPosition> findText(String sSearchString) throws PDFException {
		return getTextContent().find(sSearchString);
	}

	@Override
	public Vector<PageElement> getAnnotations() throws PDFException {
		// The list is built once under the lock. Callers get a shallow copy, so adding or removing
		// entries doesn't touch the cached list, but the annotation objects are shared.
		synchronized (this) {
			if (annotations == null) {
				annotations = createAnnotations();
			}
		}

		return (Vector<PageElement>) annotations.clone();
	}

	@Override
	public Rectangle2D getArtBox() {
		// A missing or unreadable ArtBox falls back to the crop box. The same rule applies to
		// BleedBox and TrimBox.
		try {
			Rectangle2D.Double artBox = PdfConverter.toRectangle((PdfArray) pageDict.get("ArtBox"));
			if (artBox != null)
				return artBox;
		} catch (PDFException e) {
			// fall through to use CropBox
		}

		return cropBox;
	}

	@Override
	public Rectangle2D getBleedBox() {
		try {
			Rectangle2D.Double bleedBox = PdfConverter.toRectangle((PdfArray) pageDict.get("BleedBox"));
			if (bleedBox != null)
				return bleedBox;
		} catch (PDFException e) {
			// fall through to use CropBox
		}

		return cropBox;
	}

	@Override
	public Rectangle2D getTrimBox() {
		try {
			Rectangle2D.Double trimBox = PdfConverter.toRectangle((PdfArray) pageDict.get("TrimBox"));
			if (trimBox != null)
				return trimBox;
		} catch (PDFException e) {
			// fall through to use CropBox
		}

		return cropBox;
	}

	@Override
	public Rectangle2D getCropBox() {
		// This returns the page's own rectangle, not a copy, so changing it changes the page
		// geometry.
		return cropBox;
	}

	@Override
	public double getCropHeight() {
		return cropBox.getHeight();
	}

	@Override
	public double getCropWidth() {
		return cropBox.getWidth();
	}

	@Override
	public double getCropX() {
		return cropBox.getX();
	}

	@Override
	public double getCropTopOffset() {
		// This is the distance from the top of the MediaBox down to the top of the CropBox. Media
		// y=0, h=792 and crop y=36, h=720 give 792 - 756 = 36.
		return mediaBox.getHeight() + mediaBox.getY() - (cropBox.getY() + cropBox.getHeight());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public BufferedImage renderImage(int width, int height, boolean keepAspect) {

		BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

		// set up the graphics we are going to draw into
		GraphicsContext gctx = new GraphicsContext(bufferedImage);

		// clear the transparent destination
		gctx.graphics.setColor(transparentColor);
		// Src is needed because filling with alpha 0 under SrcOver would change nothing. SrcOver
		// is restored before drawing.
		gctx.graphics.setComposite(AlphaComposite.Src);
		gctx.graphics.fillRect(0, 0, width, height);
		gctx.graphics.setComposite(AlphaComposite.SrcOver);

		// clip to image area
		gctx.graphics.clipRect(0, 0, width, height);

		// Get view transform.
		RotatedBounds viewTransform = getViewTransform();

		double cropWidth = Math.abs(viewTransform.size.getX());
		double cropHeight = Math.abs(viewTransform.size.getY());

		double scale;
		if (keepAspect) {
			// keepAspect scales uniformly to the smaller ratio. For example, 300x300 with crop
			// 612x792 gives scale min(0.490, 0.379) = 0.379, leaving a strip unused on the right.
			scale = Math.min((double) width / cropWidth, (double) height / cropHeight);
			gctx.graphics.scale(scale, scale);
		} else
			gctx.graphics.scale((double) width / cropWidth, (double) height / cropHeight);

		gctx.graphics.transform(viewTransform.transform);
		gctx.graphics.translate(-getCropX(), -getCropTopOffset());

		drawPageObjects(gctx);
		drawAnnotations(gctx, false, PDFRenderHints.isRenderComments(), true);

		if (document.getWatermark() != null) {
			Graphics2D cloned = (Graphics2D)gctx.graphics.create();
			cloned.transform(GeometryUtil.flipTransform(this));
			document.getWatermark().drawWatermark(cloned, 0, getPageIndex(),
					(int)GeometryUtil.pageWidth(this), (int)GeometryUtil.pageHeight(this));
		}

		gctx.graphics.dispose();
		
		return ImageConverter.convert(bufferedImage);
	}

	@Override
	public Rectangle2D getMediaBox() {
		return mediaBox;
	}

	@Override
	public abstract int getPageIndex();

	/**
	 * @return The normalized rotation in degrees.
	 */
	@Override
	public int getRotation() {
		return ColorUtil.normalizeRotation(rotation);
	}

	//
	// Text Operations
	//

	public TextPage getTextContent() throws PDFException {
		TextPage textPage = null;

		if (textPage == null) {
			// createPageObjects reports failures through ErrorTracker instead of throwing, and
			// swaps in a placeholder page. Resetting first and checking afterwards keeps "Error
			// Rendering Page" from being extracted as real text. A list already in the cache
			// records no new errors.
			ErrorTracker.reset();

			Vector<PageObject> pageObjects = getPageObjects();

			Vector<?> errors = ErrorTracker.getErrors();
			if (errors != null && errors.size() > 0)
				throw new PDFException("Error getting text content for the page.");

			TextExtractor extractor = new TextExtractor(getCropBox());

			Vector<TextObject> textObjects = extractor.extract(pageObjects);

			textPage = new TextPage(textObjects);

			textPage.setTransform(getPageTransform());
			textPage.setFlipTransform(getFlipTransform());
		}

		return textPage;
	}

	/**
	 * Callback method that gives the Page object a chance to do initialization
	 * right after being loaded
	 */
	public void onLoad() {
		// Do nothing by default
	}

	/**
	 * Selects text in a rectangular area.
	 * 
	 * @param boundingBox The rectangular bounding box in user space coordinates.
	 * @return Selected text
	 * @throws PDFException Indicates an error getting the string.
	 */
	@Override
	public TextSelection selectTextInArea(Rectangle2D boundingBox) throws PDFException {
		return selectTextInAreaSynced(boundingBox, true);
	}

	public TextSelection selectTextInAreaSynced(Rectangle2D boundingBox, boolean bSync) throws PDFException {
		// When bSync is false, the text access check is skipped.
		if (bSync) {
			TextAccessCheck.check(document);
		}

		return getTextContent().selectInArea(boundingBox);
	}

	/**
	 * Selects text between a start and an end point.
	 * 
	 * @param startPt Start point
	 * @param endPt End point
	 * @return Selected text
	 * @throws PDFException Indicates an error getting the string.
	 */
	@Override
	public TextSelection selectTextBetween(Point2D startPt, Point2D endPt) throws PDFException {
		TextAccessCheck.check(document);

		return getTextContent().selectBetween(startPt, endPt);
	}

	/**
	 * Transform page coordinates to visual view of this page in the viewer.
	 * That includes cropping, rotation, switching coordinates systems.
	 */
	public AffineTransform getPageTransform() {
		RotatedBounds viewTransform = getViewTransform();

		// The view transform is rotated and cropped first, then flipped, so the result maps PDF
		// user space straight to view space.
		AffineTransform transform = viewTransform.transform;

		// Translate pt by the origin of the crop box.
		transform.translate(-getCropX(), -getCropTopOffset());

		// Translate by the media box height to convert from pdf to java coordinates.
		AffineTransform coordTransform = new AffineTransform(1.0, 0.0, 0.0, -1.0, 0.0, getMediaTop());
		transform.concatenate(coordTransform);

		return transform;
	}

	/**
	 * Create an affine transform representing the page flip into the page coordinates system.
	 */
	private AffineTransform getFlipTransform() {

		// Translate by the media box height to convert from pdf to display coordinates.
		return new AffineTransform(1.0, 0.0, 0.0, -1.0, 0.0, getMediaTop());
	}

	private RotatedBounds getViewTransform() {
		// Transform from page coordinate to view coordinate.
		return ColorUtil.computeTransform(Math.toRadians(getRotation()), getCropWidth(), getCropHeight());
	}

	public Vector<GeneralPath> getPathShapes() throws PDFException {
		return new PathExtractor(getCropBox()).extract(getPageObjects());
	}

	@Override
	public String getTabOrder() {
		try {
			PdfObject tabsObj = pageDict.get("Tabs");
			// A Tabs value that is not a name gives null.
			if (tabsObj == null || !(tabsObj instanceof PdfName)) {
				return null;
			}

			return ((PdfName) tabsObj).getName();
		} catch (PDFException e) {
			Logger.error(e);
		}

		return null;
	}

	//
	// Drawing and Printing
	//

	/**
	 * Paint the page into a Graphics2D context.
	 */
	@Override
	public void paint(Graphics2D g) {
		paintContent(new GraphicsContext(g), false, true);
	}

	/**
	 * Paint the page with or without annotations.
	 */
	@Override
	public void paintPage(Graphics2D g, boolean bAnnotations) {
		paintContent(new GraphicsContext(g), bAnnotations, true);
	}

	/**
	 * Paint this page to the specified graphics.
	 * 
	 * @param gctx GraphicsContext to paint to
	 * @param bAnnotations Include annotations
	 * @param bWatermark Include watermarks
	 */
	public void paintContent(GraphicsContext gctx, boolean bAnnotations, boolean bWatermark) {

		// Get view transform.
		RotatedBounds viewTransform = getViewTransform();

		int w = (int) Math.abs(viewTransform.size.getX());
		int h = (int) Math.abs(viewTransform.size.getY());

		// Any value of the WHITE_BACKGROUND hint, whatever it is, suppresses the white fill.
		if (gctx.graphics.getRenderingHint(RenderingHintKeys.WHITE_BACKGROUND) == null) {
			// set the background
			gctx.graphics.setColor(Color.white);
			gctx.graphics.fillRect(0, 0, w, h);
		}

		AffineTransform transform = gctx.graphics.getTransform();

		// concatenate graphics transform and view transform
		gctx.graphics.transform(viewTransform.transform);

		// Translate origin to deal with crop.
		// Note: This is in transform coordinatesystem.
		gctx.graphics.translate(-getCropX(), -getCropTopOffset());

		drawPageObjects(gctx);
		if (bAnnotations)
			drawAnnotations(gctx, false, PDFRenderHints.isRenderComments(), true);

		// The caller's transform is restored before the watermark, so the watermark is drawn in
		// the caller's unrotated space.
		gctx.graphics.setTransform(transform);

		if (bWatermark && document.getWatermark() != null) {
			document.getWatermark().drawWatermark(gctx.graphics, 2, getPageIndex(), (int) GeometryUtil.pageWidth(this),
					(int) GeometryUtil.pageHeight(this));
		}
	}

	public void paintHighlights(Graphics2D gctx) {
		if (!PDFRenderHints.isRenderComments())
			return;

		Vector<Annotation> highlights = new Vector<Annotation>();

		try {
			Vector<PageElement> annots = getAnnotations();

			if (annots != null) {
				for (int i = 0; i < annots.size(); i++) {
					Annotation annot = (Annotation) annots.get(i);

					if (annot instanceof HighlightAnnotation && ColorUtil.isEqual(annot.getSubtype(), "Highlight"))
						highlights.add(annot);
				}
			}
		} catch (PDFException ex) {
		}

		if (highlights.size() > 0) {

			// Get view transform.
			RotatedBounds viewTransform = getViewTransform();

			Graphics2D g2d;
			g2d = (Graphics2D) gctx.create();

			g2d.transform(viewTransform.transform);
			g2d.translate(-getCropX(), -getCropTopOffset());

			Annotation annot;
			for (int i = 0; i < highlights.size(); i++) {
				annot = (Annotation) highlights.get(i);

				Rectangle2D bounds = annot.getBounds();

				g2d.translate(bounds.getX(), bounds.getY());
				annot.paint(g2d);
				g2d.translate(-bounds.getX(), -bounds.getY());
			}

			g2d.dispose();
		}
	}

	public void paintWithAnnotations(Graphics2D g, boolean bAnnotations) {
		GraphicsContext gctx = new GraphicsContext(g);

		drawPageObjects(gctx);

		if (bAnnotations)
			drawAnnotations(gctx, false, PDFRenderHints.isRenderComments(), true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void print(Graphics2D g, PageFormat format, PrintSettings prefs) {

		// get the page information
		double pageHeight = format.getHeight(), pageWidth = format.getWidth(), imWidth = format.getImageableWidth(), imHeight = format
				.getImageableHeight(), imX = format.getImageableX(), imY = format.getImageableY();

		// get the size of the area we're going to print

		Rectangle2D pageBounds = new Rectangle2D.Double(getCropX(), getCropTopOffset(), getCropWidth(), getCropHeight());

		Rectangle2D printableRect = prefs.getPrintableRectangle(getPageIndex());
		if (printableRect != null) {

			// confirm that the printable rectangle falls inside the crop box
			if (pageBounds.contains(printableRect))
				pageBounds = printableRect;
		}

		AffineTransform sizeTransform = AffineTransform.getRotateInstance(Math.toRadians(getRotation()));

		Point2D pt = new Point2D.Double(pageBounds.getWidth(), pageBounds.getHeight());

		Point2D newPt = sizeTransform.transform(pt, null);

		// The size is measured after rotation. At 90 or 270 degrees, (w, h) becomes (-h, w) or (h,
		// -w), so width and height swap.
		double rotatedHeight = Math.abs(newPt.getY());
		double rotatedWidth = Math.abs(newPt.getX());

		// if we have to auto-rotate the page before we print then do so
		if (prefs.m_AutoRotate) {
			boolean bRotate = false;

			// see if we have to rotate the page
			if (format.getImageableHeight() > format.getImageableWidth()) {
				if (rotatedWidth > rotatedHeight)
					bRotate = true;
			} else if (rotatedHeight > rotatedWidth)
				bRotate = true;

			// If either of the above succeeded, we need to rotate the graphic
			if (bRotate == true) {
				// rotate the graphics
				g.rotate(-Math.PI / 2);
				g.translate(-format.getHeight(), 0);
				pageHeight = format.getWidth();
				pageWidth = format.getHeight();
				imWidth = format.getImageableHeight();
				imHeight = format.getImageableWidth();
				imX = format.getImageableY();
				imY = format.getImageableX();
			}
		}

		double dScaleFactor = 1.0d;

		// we shrink to fit the size of the page if necessary
		if (prefs.m_ShrinkToMargins && (imWidth < rotatedWidth || imHeight < rotatedHeight)) {
			// For example, imageable 540x720 with page 612x792 gives min(0.882, 0.909) = 0.882.
			dScaleFactor = Math.min(imWidth / rotatedWidth, imHeight / rotatedHeight);

			rotatedWidth *= dScaleFactor;
			rotatedHeight *= dScaleFactor;
			pageWidth = imWidth;
			pageHeight = imHeight;

			// adjust for the new image location
			g.translate(imX, imY);
		}

		// we expand to fit the page if necessary
		if (prefs.m_ExpandToMargins && imWidth > rotatedWidth && imHeight > rotatedHeight) {
			dScaleFactor = Math.min(imWidth / rotatedWidth, imHeight / rotatedHeight);

			rotatedWidth *= dScaleFactor;
			rotatedHeight *= dScaleFactor;
			pageWidth = imWidth;
			pageHeight = imHeight;

			// adjust for the new image location
			g.translate(imX, imY);
		}

		// A custom scale from ExtendedPrintSettings is honoured only when neither shrink nor
		// expand is on. Centring then uses the scaled size.
		if (prefs instanceof ExtendedPrintSettings && ((ExtendedPrintSettings) prefs).scale != 1.0d && !prefs.m_ShrinkToMargins
				&& !prefs.m_ExpandToMargins) {
			dScaleFactor = ((ExtendedPrintSettings) prefs).scale;

			if (prefs.m_CenterInPage)
				g.translate(((pageWidth - rotatedWidth * dScaleFactor) / 2), (pageHeight - rotatedHeight * dScaleFactor) / 2);
		} else if (prefs.m_CenterInPage) {
			// center the image vertically if requested

			if (pageHeight > rotatedHeight) {
				g.translate(0, (pageHeight - rotatedHeight) / 2);
			}

			// center the image horizontally if requested
			if (pageWidth > rotatedWidth) {
				g.translate((pageWidth - rotatedWidth) / 2, 0);
			}
		}

		g.rotate(Math.toRadians(getRotation()));
		g.scale(dScaleFactor, dScaleFactor);

		AffineTransform tmpTransform = AffineTransform.getRotateInstance(-Math.toRadians(getRotation()));

		newPt = tmpTransform.transform(pt, null);

		// After g.rotate, the page can lie at negative coordinates. Shifting by the page's full
		// width or height moves it back to where the clip and the translation below expect it.
		if (newPt.getX() < 0) {
			g.translate(-pt.getX(), 0);
		}

		if (newPt.getY() < 0) {
			g.translate(0, -pt.getY());
		}

		g.clip(new Rectangle2D.Double(0, 0, pageBounds.getWidth(), pageBounds.getHeight()));

		g.translate(-pageBounds.getX(), -pageBounds.getY());

		GraphicsContext gctx = new GraphicsContext(g);

		// With forms-only printing the page content is skipped and only widgets are drawn.
		if (!prefs.isFormFieldsOnly())
			drawPageObjects(gctx);
		// Form widgets always print. Markup prints only when comments are rendered, annotations
		// are enabled and forms-only is off.
		drawAnnotations(gctx, true, PDFRenderHints.isRenderComments() && !prefs.isFormFieldsOnly() && prefs.isPrintAnnotations(), true);

		if (document.getWatermark() != null) {
			Graphics2D cloned = (Graphics2D)g.create();
			cloned.transform(GeometryUtil.flipTransform(this));
			document.getWatermark().drawWatermark(cloned, 1, getPageIndex(),
					(int)GeometryUtil.pageWidth(this), (int)GeometryUtil.pageHeight(this));
		}
	}

	protected void addAnnotation(Vector<PageElement> annotations, FormWidget field) {
		annotations.add(field);
	}

	public void drawAnnotations(GraphicsContext gctx, boolean bPrint, boolean bMarkup, boolean bForm) {
		try {
			Vector<PageElement> annots = getAnnotations();

			if (annots != null) {
				for (int i = 0; i < annots.size(); i++) {
					Annotation curr = (Annotation) annots.get(i);

					try {
						// replies outside the root reply chain are skipped unless they carry a state model
						if (curr.isReply() && !curr.isRootReply() && curr.getDictionary().get("StateModel") == null)
							continue;
					} catch (PDFException ex) {
						// eat exception, but log it
						ex.printStackTrace();
					}

					// if reply & the reply mode isn't set to show reply then don't display it
					if (curr instanceof ReplyAnnotation
							&& gctx.graphics.getRenderingHint(RenderHintValues.REPLY_MODE_KEY) != RenderHintValues.REPLY_MODE_SHOWN)
						continue;

					if (gctx.graphics.getRenderingHint(RenderHintValues.HIGHLIGHT_MODE_KEY) == RenderHintValues.HIGHLIGHT_MODE_HIDDEN
							&& curr instanceof HighlightAnnotation && ColorUtil.isEqual(curr.getSubtype(), "Highlight"))
						continue;

					// widgets follow the form flag, other annotations the markup flag
					boolean bDisplay;
					// Widgets follow bForm and every other annotation follows bMarkup.
					if (curr instanceof FormWidget)
						bDisplay = bForm;
					else
						bDisplay = bMarkup;

					if (bDisplay) {

						// Get bounding rect of the annotation.
						Rectangle2D bounds = curr.getBounds();

						// Annotations paint in their own local space, with the origin at their
						// bounds. The translation is undone after each one.
						gctx.graphics.translate(bounds.getX(), bounds.getY());

						if (bPrint == true)
							curr.print((Graphics) gctx.graphics);
						else
							curr.paint(gctx.graphics);

						gctx.graphics.translate(-bounds.getX(), -bounds.getY());
					}
				}
			}
		} catch (PDFException ex) {
			// eat it
		}
	}

	/**
	 * Iterate through the PageObjects and have them draw themselves
	 */
	final protected void drawPageObjects(GraphicsContext gctx) {
		// Add rendering hints
		gctx.graphics.addRenderingHints(PDFRenderHints.getRenderingHints());

		// Text is invisible unless a color is set
		gctx.graphics.setColor(Color.black);

		// The transform is saved and restored in finally so the page flip never leaks to the
		// caller. A failing object stops the remaining ones but never propagates.
		AffineTransform transform = gctx.graphics.getTransform();

		// Translate by the height of the MediaBox to flip the page
		AffineTransform coordTransform = new AffineTransform(1.0, 0.0, 0.0, -1.0, 0.0, getMediaTop());
		gctx.graphics.transform(coordTransform);

		gctx.prepare();

		try {
			List<PageObject> pageObjects = getPageObjects();

			if (pageObjects != null) {
				for (PageObject pageObject : pageObjects) {
					pageObject.draw(gctx);
				}
			}
		} catch (PDFException e) {
			Logger.error(e);
		} catch (Throwable e) {
			Logger.error(e);
		} finally {
			gctx.graphics.setTransform(transform);
		}
	}

	/**
	 * Render an image of this page with the specified resolution or dpi.
	 * 
	 * @param dpi Resolution to render page at.
	 */
	public BufferedImage renderImageAtDpi(int dpi) throws PDFException {
		// Transform to get from 72 p.p.i to expected dpi and orientation.
		RotatedBounds viewTransform = ColorUtil.computeTransform(Math.toRadians(getRotation()), ((double) dpi) / 72, getCropWidth(),
				getCropHeight());

		// We need a non zero image w and h
		int width = (int) Math.abs(viewTransform.size.getX());
		// BufferedImage rejects zero width or height, so a tiny page or a low dpi is clamped to 1
		// pixel.
		if (width == 0)
			width = 1;
		int height = (int) Math.abs(viewTransform.size.getY());
		if (height == 0)
			height = 1;

		BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

		// set up the graphics we are going to draw into
		GraphicsContext gctx = new GraphicsContext(bufferedImage);

		// clear the transparent destination
		gctx.graphics.setColor(new Color(255, 255, 255, 0));
		gctx.graphics.fillRect(0, 0, width, height);

		// clip to image area
		gctx.graphics.clipRect(0, 0, width, height);

		gctx.graphics.transform(viewTransform.transform);
		gctx.graphics.translate(-getCropX(), -getCropTopOffset());

		// Errors recorded while drawing, such as a failed content parse, make checkErrors throw
		// after the image is drawn.
		ErrorTracker.reset();

		drawPageObjectsNoWidgets(gctx);
		drawAnnotations(gctx, false, PDFRenderHints.isRenderComments(), true);

		if (document.getWatermark() != null) {
			Graphics2D cloned = (Graphics2D)gctx.graphics.create();
			cloned.transform(GeometryUtil.flipTransform(this));
			document.getWatermark().drawWatermark(cloned, 0, getPageIndex(),
					(int)GeometryUtil.pageWidth(this), (int)GeometryUtil.pageHeight(this));
		}

		gctx.graphics.dispose();
		
		ErrorTracker.checkErrors("Error getting image for page.");

		return ImageConverter.convert(bufferedImage);
	}

	/**
	 * Renders an image of this page on a white background.
	 */
	public BufferedImage renderOpaqueImageAtDpi(int dpi) throws PDFException {
		// Transform to get from 72 p.p.i to expected dpi and orientation.
		RotatedBounds viewTransform = ColorUtil.computeTransform(Math.toRadians(getRotation()), ((double) dpi) / 72, getCropWidth(),
				getCropHeight());

		// We need a non zero image w and h
		int width = (int) Math.abs(viewTransform.size.getX());
		if (width == 0)
			width = 1;
		int height = (int) Math.abs(viewTransform.size.getY());
		if (height == 0)
			height = 1;

		ColorSpace cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
		// This is 8-bit grayscale with alpha, so the opaque render loses colour. Unlike
		// renderImageAtDpi, it is returned without ImageConverter.
		ColorModel cm = new ComponentColorModel(cs, true, false, Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
		WritableRaster raster = cm.createCompatibleWritableRaster(width, height);
		BufferedImage bufferedImage = new BufferedImage(cm, raster, false, null);

		// set up the graphics we are going to draw into
		GraphicsContext gctx = new GraphicsContext(bufferedImage);

		// fill with a white background
		gctx.graphics.setColor(Color.white);
		gctx.graphics.fillRect(0, 0, width, height);

		// clip to image area
		gctx.graphics.clipRect(0, 0, width, height);

		gctx.graphics.transform(viewTransform.transform);
		gctx.graphics.translate(-getCropX(), -getCropTopOffset());

		ErrorTracker.reset();

		drawPageObjectsNoWidgets(gctx);
		drawAnnotations(gctx, false, PDFRenderHints.isRenderComments(), true);

		if (document.getWatermark() != null) {
			Graphics2D cloned = (Graphics2D)gctx.graphics.create();
			cloned.transform(GeometryUtil.flipTransform(this));
			document.getWatermark().drawWatermark(cloned, 0, getPageIndex(),
					(int)GeometryUtil.pageWidth(this), (int)GeometryUtil.pageHeight(this));
		}

		gctx.graphics.dispose();

		ErrorTracker.checkErrors("Error getting image for page.");

		return bufferedImage;
	}

	/**
	 * Iterate through the PageObjects and have them draw themselves The only difference with drawPageObjects is that the Widgets are
	 * not drawn
	 */
	final protected void drawPageObjectsNoWidgets(GraphicsContext gctx) {
		// Add rendering hints
		gctx.graphics.addRenderingHints(PDFRenderHints.getRenderingHints());

		// Text is invisible unless a color is set
		gctx.graphics.setColor(Color.black);

		AffineTransform transform = gctx.graphics.getTransform();

		// Translate by the height of the MediaBox to flip the page
		AffineTransform coordTransform = new AffineTransform(1.0, 0.0, 0.0, -1.0, 0.0, getMediaTop());
		gctx.graphics.transform(coordTransform);

		gctx.prepare();

		try {
			// Widget objects are left out here. Widgets are drawn instead through drawAnnotations.
			List<PageObject> pageObjects = getPageObjects();

			if (pageObjects != null) {
				for (PageObject pageObject : pageObjects) {
					// Do not draw widgets
					if (!(pageObject instanceof WidgetObject)) {
						pageObject.draw(gctx);
					}
				}
			}
		} catch (PDFException e) {
			Logger.error(e);
		} catch (Throwable e) {
			Logger.error(e);
		} finally {
			// restore default transform
			gctx.graphics.setTransform(transform);
		}
	}

	protected AcroForm getAcroForm() throws PDFException {
		return new AcroForm(document, document.getDocumentContext());
	}

	/**
	 * This is the top edge of the MediaBox. The flip (1, 0, 0, -1, 0, top) maps PDF y to top - y;
	 * with top 792, y=0 maps to 792.
	 */
	private double getMediaTop() {
		return mediaBox.getHeight() + mediaBox.getY();
	}

	private void loadAnnotation(PdfArray curr, int i, Vector<PageElement> annotations, Map<PdfDictionary, Annotation> annotRefs,
			Map<Annotation, PdfDictionary> annotDicts, ColorResolver colors) throws PDFException {
		PdfObject annotObj1 = curr.get(i);
		// Entries that are not dictionaries are ignored.
		if (!(annotObj1 instanceof PdfDictionary)) {
			return;
		}

		PdfDictionary annotDict = (PdfDictionary) annotObj1;

		AcroForm acroform = (AcroForm) document.getForm();
		PdfName subtype = (PdfName) annotDict.get("Subtype");

		DocumentContext dctx = document.getDocumentContext();

		Annotation annot = Annotation.create(annotDict, colors, dctx, getMediaTop());

		if (annot != null) {
			annot.setPage(this);
			annotations.add(annot);
			annotDicts.put(annot, annotDict);
			annotRefs.put(annotDict, annot);
		} else if (subtype != null) {
			if (subtype.matches("Widget")) {
				if (acroform == null) {
					acroform = getAcroForm();
				}

				Vector<AcroFormField> afields = acroform.getFields();

				// Match widget in a field's kids annotations
				AcroFormField afield;
				FormWidget widget = null;

				PdfReference indeRef = (PdfReference) curr.getReference(i);
				// The first field whose kids match the widget's reference wins.
				for (int idx = 0; widget == null && idx < afields.size(); idx++) {
					afield = (AcroFormField) afields.get(idx);
					widget = AcroFormField.findWidget(afield, indeRef.getFieldName(), indeRef.getFieldValue());
				}

				// Last case. If still can't find the widget in the list of acrofields, then create Field and the widget from the annotation
				if (widget == null) {
					if (Logger.isDebug())
						System.out.println("Widget " + i + " not found in acroform field, Will create a Field and Widget from Annotation");

					String sFieldName = acroform.getDefaultFieldName();

					// An orphan widget gets a field under the form's default name. Only its first
					// widget is used.
					AcroFormField f = acroform.createField(sFieldName, (PdfReference) curr.getReference(i), dctx);
					if (f != null && f.getWidgets().size() > 0) {
						widget = getFieldWidget(f);
					} else if (Logger.isDebug()) {
						System.out.println("Couldn't create Widget " + i);
					}
				}

				if (widget != null) {
					widget.setPageHeight(getMediaTop());
					widget.setPage(this);
					addAnnotation(annotations, widget);
				}
			} else if (!subtype.matches("Popup"))
				Logger.warn("Unknown annotation type:" + subtype.toText());
		} else {
			Logger.warn("Couldn't add annotation index " + i + " in PDFPage.getAnnotations ");
		}
	}

	protected FormWidget getFieldWidget(AcroFormField field) throws PDFException {
		FormWidget widget = (FormWidget) field.getWidgets().get(0);

		verifySignature(widget);

		return widget;
	}

	/**
	 * If the widget is a signature field, verify it.
	 */
	private void verifySignature(FormWidget widget) throws PDFException {
		if (widget == null || !(widget instanceof SignatureWidget))
			return;

		// verify signature
		if (((SignatureInfo) widget.getFormField()).hasBeenSigned()) {
			try {
				((AcroFormField) widget.getFormField()).getSignatureHandler().verify((SignatureInfo) widget.getFormField(),
						new OffsetReader(document.getParser().getSource()));
			} catch (IOException ex) {
				throw new PDFException("Error reading content during digital signature verification.");
			}
		}
	}

	private void loadAnnotations(Vector<PageElement> annotations, Map<PdfDictionary, Annotation> annotRefs,
			Map<Annotation, PdfDictionary> annotDicts) throws PDFException {

		PdfObject annotObj = pageDict.get("Annots");
		if (annotObj == null || !(annotObj instanceof PdfArray))
			return;

		PdfArray annotArray = (PdfArray) annotObj;

		ColorResolver renderer = (ColorResolver) document.getRenderer();

		for (int i = 0; i < annotArray.size(); i++) {
			// One bad annotation entry is dropped without stopping the others. It is traced only
			// in debug mode.
			try {
				loadAnnotation(annotArray, i, annotations, annotRefs, annotDicts, renderer);
			} catch (PDFException ex) {
				if (Logger.isDebug())
					ex.printStackTrace();
			}
		}
	}

	private void linkReplies(Vector<PageElement> annotations, Map<PdfDictionary, Annotation> annotRefs,
			Map<Annotation, PdfDictionary> annotDicts) throws PDFException {
		for (int i = 0; i < annotations.size(); i++) {
			Annotation annot = (Annotation) annotations.get(i);

			// Only annotations built by Annotation.create are in annotRefs and annotDicts. Replies
			// whose IRT points at a widget or a skipped entry therefore stay unlinked.
			if (annot.isReply()) {
				PdfDictionary dict = (PdfDictionary) annotDicts.get(annot);

				PdfDictionary annotRefDict = (PdfDictionary) dict.get("IRT");
				Annotation refAnnot = (Annotation) annotRefs.get(annotRefDict);
				if (refAnnot != null) {
					if (annot.isRootReply())
						refAnnot.addReply(annot);
					else {
						// A state reply is not added to the reply list. Its state is applied to
						// the annotation at the top of the chain of state replies.
						if (annot.getDictionary().get("StateModel") != null) {
							// This is a state reply: apply the state to the annotation at the top of the state reply chain.
							while (annotRefDict.get("IRT") != null && annotRefDict.get("StateModel") != null
									&& annotRefDict != annotRefDict.get("IRT")) {
								annotRefDict = (PdfDictionary) annotRefDict.get("IRT");
							}

							((Annotation) annotRefs.get(annotRefDict)).applyState(annot.getDictionary().get("StateModel").toText(), annot);
						}
					}

					annot.linkTo(refAnnot, !annot.isRootReply());
				}
			}
		}
	}

	protected Vector<PageElement> createAnnotations() throws PDFException {

		// Remember the parser state so it can be restored after loading.
		boolean bParserEnabled = document.parser.isEnabled();

		Vector<PageElement> annotations = new Vector<PageElement>();
		Map<PdfDictionary, Annotation> annotRefs = new HashMap<PdfDictionary, Annotation>();
		Map<Annotation, PdfDictionary> annotDicts = new HashMap<Annotation, PdfDictionary>();

		// Load annotations
		loadAnnotations(annotations, annotRefs, annotDicts);

		// Link replies
		linkReplies(annotations, annotRefs, annotDicts);

		// Restore the parser state.
		document.parser.setEnabled(bParserEnabled);

		return annotations;
	}

	/**
	 * Gets all the text positions on this page
	 * 
	 * @return List of text positions on this page
	 * @throws PDFException
	 */
	Vector<TextPosition> getAllTextPositions() throws PDFException {
		return getTextContent().getAllPositions();
	}

	/**
	 * Page objects sit behind a SoftReference, so they may be dropped under memory pressure and
	 * rebuilt on the next call. The method is synchronized so two threads don't both parse and
	 * overwrite the cache.
	 */
	public synchronized Vector<PageObject> getPageObjects() throws PDFException {
		Vector<PageObject> pageObjects = contentsCache.get();
		if (pageObjects == null) {
			pageObjects = createPageObjects();
			contentsCache = new SoftReference<Vector<PageObject>>(pageObjects);
		}

		return pageObjects;
	}

	/**
	 * Returns true when the page objects are not held in the cache.
	 */
	protected boolean isContentCached() {
		if (contentsCache.get() == null)
			return true;
		return false;
	}

	protected Vector<PageObject> createPageObjects() throws PDFException {
		ContentParser parser = createContentParser();
		ContentStream contentAccess = null;
		PdfObject contentsObj = pageDict.get("Contents");

		// An empty Contents array, or a missing or other-typed Contents entry, leaves
		// contentAccess null. The page then parses nothing and yields the parser's empty object
		// list.
		if (contentsObj instanceof PdfArray && ((PdfArray) contentsObj).size() > 0) {
			// If the Contents field of the page is an array, make sure and concatenate
			// the streams of contents from each stream object.
			Vector<PdfObject> vContentStrms = new Vector<PdfObject>();
			PdfArray contentsArray = (PdfArray) contentsObj;

			for (int i = 0; i < contentsArray.size(); i++) {
				PdfObject objContentStrm = contentsArray.get(i);

				// Null and NullObject entries are dropped so the concatenated stream holds only
				// real content streams.
				if (objContentStrm != null && !(objContentStrm instanceof PdfNull)) {
					vContentStrms.addElement(contentsArray.get(i));
				}
			}

			contentAccess = new ContentStream(new ContentInputStream(vContentStrms));
		} else if (contentsObj instanceof PdfStream) {
			contentAccess = new ContentStream(((PdfStream) contentsObj).getDecodedStream());

			if (Logger.isVerbose()) {
				PdfReference streamRef = ((PdfStream) contentsObj).getReference();
				System.out.println("***** Start Stream " + streamRef.toString() + " *****");
				// This dumps the raw stream bytes decoded with the platform default charset, for
				// verbose logging only.
				System.out.println(new String(((PdfStream) contentsObj).getDecodedBytes()));
			}
		}

		try {
			if (contentAccess != null) {
				try {
					parser.parse(contentAccess);
				} finally {
					contentAccess.close();
				}
			}

			// Markers are added only when PageMarkerPolicy asks for them. PageStart always goes
			// first and PageEnd last, and watermark objects follow PageEnd.
			if (PageMarkerPolicy.needsMarkers(document)) {
				Vector<PageObject> pageObjects = parser.getObjects();

				// Add page started marker
				pageObjects.insertElementAt(new PageStart(), 0);

				// Add page ended marker
				pageObjects.add(new PageEnd());

				// Add watermarks
				addWatermarks(pageObjects);
			}
		} catch (Throwable e) {

			// Replace the page content with an error message
			ErrorTracker.add(e, "Error Rendering Page: " + getPageIndex());

			int width = (int) (getMediaBox().getWidth() / 2d);
			int height = (int) (getMediaBox().getHeight() / 2d);

			Vector<PageObject> pageObjects = new Vector<PageObject>();
			TextObject textObj = new TextObject("Error Rendering Page", width, height, headingFont, ColorValue.DEFAULT_COLOR, 0);
			// Mode 1 is what the error placeholder's text lines use.
			textObj.setMode(1);
			pageObjects.add(textObj);

			// The second line sits 24 units below the heading, which matches the 24pt heading
			// font. An OutOfMemoryError shows a fixed text because its message may be null.
			if (e instanceof OutOfMemoryError) {
				textObj = new TextObject("Out Of Memory", width, height - 24, bodyFont, ColorValue.DEFAULT_COLOR, 0);
				textObj.setMode(1);
				pageObjects.add(textObj);
			} else if (e.getMessage() != null) {
				textObj = new TextObject(e.getMessage(), width, height - 24, bodyFont, ColorValue.DEFAULT_COLOR, 0);
				textObj.setMode(1);
				pageObjects.add(textObj);
			}

			return pageObjects;
		}

		return parser.getObjects();
	}

	protected Vector<PageObject> parseContentStream(PdfStream streamObj) throws PDFException {
		ContentParser parser = createContentParser();

		parser.parse(new ContentStream(streamObj.getDecodedStream()));

		return parser.getObjects();
	}

	private ContentParser createContentParser() {
		return new ContentParser(resources, (ColorResolver) document.getRenderer(), pageDict);
	}

	/**
	 * Add watermark
	 */
	private final void addWatermarks(Vector<PageObject> objects) {
		// Evaluation mode adds both marker objects and the footer line but not the diagonal text.
		// Otherwise only the diagonal text and the footer line are added.
		if (LicenseCheck.isEvaluation()) {
			objects.add(new MarkerObject("WI5dtTmiNf"));
		}

		Rectangle2D rect = new Rectangle2D.Double(cropBox.getX(), cropBox.getY(), cropBox.getWidth(), cropBox.getHeight());

		// Rotation 0 adds no transform. Order matters below: 270 and 180 are also multiples of 90,
		// so 270 must be tested first, then 180, then 90.
		if (getRotation() % 360 != 0) {
			AffineTransform transform = ColorUtil.computeTransform(Math.toRadians(getRotation()), getCropWidth(), getCropHeight()).transform;

			objects.add(new TransformObject(transform));

			if (getRotation() % 270 == 0) {
				double x = rect.getCenterX() / 4d;
				double y = rect.getCenterY() / 4d;

				// Move depending on the orientation of the page
				double distRatio = -1d;
				if (x > y)
					distRatio = 1d;
				transform.translate(distRatio * x, distRatio * y);
			} else if (getRotation() % 180 == 0) {
				double x = rect.getCenterX() / 4d;
				double y = rect.getCenterY() / 4d;

				transform.translate(x, y);
			} else if (getRotation() % 90 == 0) {
				double x = rect.getCenterX() / 4d;
				double y = rect.getCenterY() / 4d;

				// Move depending on the orientation of the page
				double distRatio = 1d;
				if (x > y)
					distRatio = -1d;
				transform.translate(distRatio * x, distRatio * y);
			}

			rect = transform.createTransformedShape(rect).getBounds2D();
		}

		double ratioX = rect.getWidth() / 612;
		double ratioY = rect.getHeight() / 792;

		// The watermark size scales with the page against a 612x792 base. For a 595x842 page,
		// ratioX is about 0.97 and ratioY about 1.06, giving a font of about 76.6pt.
		double fontSize = 72d * Math.max(ratioX, ratioY);

		Rectangle2D textRect = FontManager.getFont((float) fontSize).getStringBounds("Example Vendor", null);

		// This is the diagonal extent of the text drawn at -45 degrees: the width and the height
		// each project by a factor of 1/sqrt(2). It centres the rotated text in rect.
		double diag = Math.sqrt(textRect.getWidth() * textRect.getWidth() / 2d)
				+ Math.sqrt(textRect.getHeight() * textRect.getHeight() / 2d);

		double x = (rect.getWidth() - diag) / 2d + Math.sqrt(textRect.getHeight() * textRect.getHeight() / 2d) - 10 * ratioX + rect.getX();
		double y = (rect.getHeight() - diag) / 2d + 10 * ratioY + rect.getY();

		TextObject textObj = new TextObject("Example Vendor", x, y, titleFont.deriveFont((float) fontSize), new ColorValue(.85f, .85f, .85f), 2);

		textObj.setAngle(-45);
		textObj.setMode(0);

		if (!LicenseCheck.isEvaluation()) {
			objects.add(textObj);
		}

		double fontSize2 = 12d * Math.max(ratioX, ratioY);

		textRect = FontManager.getFont((float) fontSize2).getStringBounds(watermarkText, null);

		x = (rect.getWidth() - textRect.getWidth()) / 2 + rect.getX();
		y = rect.getHeight() - 20 * ratioY + rect.getY();

		textObj = new TextObject(watermarkText, x, y, titleFont.deriveFont((float) fontSize2), new ColorValue(0.0f, 0.17f, 0.65f), 2);
		textObj.setMode(0);

		objects.add(textObj);

		if (LicenseCheck.isEvaluation()) {
			objects.add(new WatermarkMarker());
		}
	}

	@Override
	public String getPageText() throws PDFException {
		TextAccessCheck.check(document);

		return getTextContent().getText();
	}

	/**
	 * Returns true if page has some text content.
	 */
	public boolean hasTextContent() throws PDFException {
		return !ColorUtil.isEmpty(getTextContent().getText());
	}

	/**
	 * Returns a PagePrinter for this page.
	 */
	public PagePrinter getPagePrinter() throws PDFException {
		return new PagePrinter(this);
	}

	public BaseDocument getDocument() {
		return document;
	}

	/**
	 * Get the Actions on this Page that can be triggered in various events.
	 */
	public ActionSet getPageActions() {
		// A failed or empty load leaves an empty ActionSet. Because it is cached, loading is not
		// retried.
		if (pageActions == null) {
			try {
				this.pageActions = ActionFactory.create((PdfDictionary) pageDict.get("AA"), document,
						document.getDocumentContext(), ((ColorResolver) document.getRenderer()).getDefaults());
			} catch (PDFException e) {
				e.printStackTrace();
			}

			if (pageActions == null)
				pageActions = new ActionSet();
		}

		return pageActions;
	}

	/**
	 * Set a set of new actions for this page.
	 * 
	 * @param actions
	 */
	public void setPageActions(ActionSet actions) {
		this.pageActions = actions;
	}

	public void saveActions() throws PDFException {
		boolean bActionWasChanged = false;

		PdfDictionary dictPageInfo = null;
		try {
			dictPageInfo = PageInfo.create(pageDict);
		} catch (Exception e) {
			if (Logger.isTraceEnabled()) {
				e.printStackTrace();
			}
		}

		// With no actions, the whole AA entry is removed.
		if (pageActions == null || pageActions.isEmpty()) {
			if (pageDict.find("AA") != null) {
				pageDict.remove("AA");
			}
		} else if (pageActions.isChanged()) {
			PdfDictionary dictAA = (PdfDictionary) pageDict.get("AA");

			if (dictAA == null) {
				dictAA = new PdfDictionary();
				pageDict.put("AA", dictAA);
			}

			if (pageActions.getOpenActions() != null && pageActions.getOpenActions().size() > 0) {
				PdfDictionary dictNext;
				PdfDictionary dictPrev = null;

				for (int i = 0; i < pageActions.getOpenActions().size(); i++) {
					Action a = (Action) pageActions.getOpenActions().get(i);

					// Open actions are chained: the first goes under KEY_FIRST and each later one
					// under the previous entry's Next. Close actions use KEY_SECOND the same way.
					dictNext = ActionFactory.toDictionary(a, dictPageInfo);

					if (dictPrev == null)
						dictAA.putEntry(ActionSet.KEY_FIRST, dictNext);
					else
						dictPrev.put("Next", dictNext);

					dictPrev = dictNext;

					// Only a saved script action marks an unmodified document as modified.
					if (!bActionWasChanged) {
						if (a instanceof ScriptAction) {
							bActionWasChanged = true;
						}
					}
				}
			} else if (dictAA.find(ActionSet.KEY_FIRST) != null) {
				dictAA.remove(ActionSet.KEY_FIRST);
			}

			if (pageActions.getCloseActions() != null && pageActions.getCloseActions().size() > 0) {
				PdfDictionary dictNext;
				PdfDictionary dictPrev = null;

				for (int i = 0; i < pageActions.getCloseActions().size(); i++) {
					Action a = (Action) pageActions.getCloseActions().get(i);

					dictNext = ActionFactory.toDictionary(a, dictPageInfo);

					if (dictPrev == null)
						dictAA.putEntry(ActionSet.KEY_SECOND, dictNext);
					else
						dictPrev.put("Next", dictNext);

					dictPrev = dictNext;

					if (!bActionWasChanged) {
						if (a instanceof ScriptAction) {
							bActionWasChanged = true;
						}
					}

				}
			} else if (dictAA.find(ActionSet.KEY_SECOND) != null) {
				dictAA.remove(ActionSet.KEY_SECOND);
			}

			this.pageActions.setChanged(false);
		}

		// If a script action was saved and the document was not modified, then we need to set the document
		// as modified
		if (!document.isModified() && bActionWasChanged)
			document.setModified(true);
	}

	public FormField createFormField(String sType, String sFieldName, Rectangle2D bbox) throws PDFException {
		// default implementation does nothing
		return null;

	}

	public void onAnnotationAdded(PageElement annot) throws PDFException {
		// default implementation is empty

	}

	public PdfObject getResource(String sKey) throws PDFException {
		return resources.get(sKey);
	}

	public boolean isTextEmpty() throws PDFException {
		return ColorUtil.isEmpty(getTextContent().getText());
	}

	@Override
	public DocumentBase getDocumentHandle() {
		return document;
	}

	/**
	 * Create a FormXObject of this page. The returned form xobject can be positioned, scaled and rotated like any normal image xobject.
	 */
	public PdfStream createFormXObject() throws PDFException {
		FormXObjectBuilder formXObject = new FormXObjectBuilder();

		copyResources(pageDict, formXObject);

		Rectangle2D rect = new Rectangle2D.Double(getCropBox().getX(), getCropBox().getY(), getCropBox().getWidth(), getCropBox().getHeight());

		// The matrix undoes the page rotation and moves the crop origin to 0,0. BBox is the crop
		// box after that transform.
		AffineTransform transform = ColorUtil.computeTransform(-Math.toRadians(getRotation()), getCropBox().getWidth(), getCropBox()
				.getHeight()).transform;
		transform.translate(-getCropBox().getX(), -getCropBox().getY());

		formXObject.setMatrix(transform);

		rect = transform.createTransformedShape(rect).getBounds2D();

		PdfArray bbox = new PdfArray();
		bbox.add(new PdfNumber(rect.getX()));
		bbox.add(new PdfNumber(rect.getY()));
		bbox.add(new PdfNumber(rect.getWidth()));
		bbox.add(new PdfNumber(rect.getHeight()));

		formXObject.put("BBox", (PdfObject) bbox);

		PdfObject contentsObj = pageDict.get("Contents");

		if (contentsObj instanceof PdfArray) {

			PdfArray contentsArray = (PdfArray) contentsObj;
			ByteArrayOutputStream contentBytes = new ByteArrayOutputStream();

			for (int i = 0; i < contentsArray.size(); i++) {
				if (contentsArray.get(i) instanceof PdfStream) {
					byte[] bytes = ((PdfStream) contentsArray.get(i)).getDecodedBytes();
					contentBytes.write(bytes, 0, bytes.length);
					contentBytes.write('\n');
				}
			}

			if (contentBytes.size() > 0)
				formXObject.setContent(contentBytes.toByteArray());
		} else if (contentsObj instanceof PdfStream) {
			formXObject.setContent(((PdfStream) contentsObj).getDecodedBytes());
		}

		return formXObject;
	}

	/**
	 * Resources are merged from the page up through each Parent, so the page's own resources are
	 * merged before inherited ones.
	 */
	private void copyResources(PdfDictionary pageInfo, PdfDictionary formXObject) throws PDFException {
		PdfObject resourceObj = pageInfo.get("Resources");

		if (resourceObj instanceof PdfDictionary) {
			PdfDictionary res = (PdfDictionary) resourceObj;
			PdfDictionary formRes = (PdfDictionary) formXObject.get("Resources");

			if (formRes == null) {
				formRes = new PdfDictionary();
				formXObject.put("Resources", formRes);
			}

			PageResources.merge(formRes, res);
		}

		PdfObject parent = pageInfo.get("Parent");
		if (parent instanceof PdfDictionary)
			copyResources((PdfDictionary) parent, formXObject);
	}

	public String getPageLabel() throws PDFException {
		int nPageNumber = getPageIndex();
		// A page index of -1 gives an empty label.
		if (nPageNumber != -1)
			return document.getPageLabel(nPageNumber);

		return "";
	}
}
