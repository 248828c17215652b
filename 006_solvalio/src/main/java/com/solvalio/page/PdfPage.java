package com.solvalio.page;

import com.solvalio.diag.DebugConfig;
import com.solvalio.page.support.AnnotationProperty;
import com.solvalio.page.support.AppearanceGenerator;
import com.solvalio.page.support.ContentStream;
import com.solvalio.page.support.GradientPattern;
import com.solvalio.page.support.ImageResource;
import com.solvalio.page.support.ImageXObject;
import com.solvalio.page.support.OverlayPage;
import com.solvalio.page.support.PngWriter;
import com.solvalio.page.support.RasterWriter;
import com.solvalio.page.support.TiffWriter;
import com.solvalio.page.support.WidgetListener;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PDFPermissionException;
import com.solvalio.pdf.PDFPermissions;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.TIFFOptions;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.FormWidget;
import com.solvalio.pdf.annotation.line.AnnotationGroup;
import com.solvalio.pdf.annotation.line.FieldModel;
import com.solvalio.pdf.annotation.line.FormField;
import com.solvalio.pdf.annotation.line.HighlightWidget;
import com.solvalio.pdf.annotation.line.NonFlattenedAnnotation;
import com.solvalio.pdf.annotation.line.PopupAnnotation;
import com.solvalio.pdf.annotation.line.StateAnnotation;
import com.solvalio.pdf.drawing.GraphicsTarget;
import com.solvalio.pdf.errors.PDFErrorHandling;
import com.solvalio.pdf.form.Field;
import com.solvalio.pdf.form.fields.AcroForm;
import com.solvalio.pdf.form.fields.NamedField;
import com.solvalio.pdf.image.ImageUtil;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.parser.ContentParser;
import com.solvalio.pdf.parser.XRefTable;
import com.solvalio.pdf.dialogs.OptionalContentLayer;
import com.solvalio.pdf.util.PdfText;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.RotatedBounds;
import com.solvalio.pdf.util.Messages;
import com.solvalio.render.objects.GraphicsAdapter;
import com.solvalio.render.objects.TextObject;
import com.solvalio.render.page.FieldContext;
import com.solvalio.render.page.InheritedAttributes;
import com.solvalio.render.page.PageRenderer;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.graphics.font.encoding.Encoding;
import com.solvalio.pdf.jpeg.JpegWriter;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class PdfPage extends PageRenderer implements GraphicsTarget {

	/**
	 * Parent doc that holds the page
	 */
	private DocumentModel document;

	/**
	 * Contents from this page as a stream of data
	 */
	private ContentStream contentStream;

	/**
	 * This is PDF's base transformation from its default coordinate system to top
	 * left.
	 */
	private AffineTransform baseTransform;

	// This holds a list of AnnotationComponents signifying the comments tied to
	// this page.
	private Vector annotations;

	/**
	 * Create a SoftReference so anything in it will not stay in memory
	 */
	private SoftReference renderCache = new SoftReference(null);

	protected PageResources resources;

	/**
	 * A cache for gradients on this page.
	 */
	private Vector gradientPaints;

	protected Rectangle2D mediaBox;

	protected Rectangle2D cropBox;

	private Rectangle2D bleedBox;

	private Rectangle2D trimBox;

	private Rectangle2D artBox;

	private int rotation;

	/**
	 * All changes are not propagated by events if eventsEnabled is false
	 */
	private boolean eventsEnabled = true;

	public static final int MODE_VISIBLE = 1;

	public static final int MODE_NONE = 0;

	public static final int MODE_PRINT = 2;

	protected PdfDictionary pageDict;

	// Construct an empty page given its doc and its mediabox
	protected PdfPage(DocumentModel doc, double width, double height) throws PDFException {
		document = doc;
		// The dictionary entries below keep the same values as the fields, so a width of 595.5 is
		// stored as 595.5.
		mediaBox = new Rectangle2D.Double(0, 0, width, height);
		cropBox = new Rectangle2D.Double(0, 0, width, height);
		pageDict = new PdfDictionary();
		rotation = 0;

		resources = new PageResources(null, null);
		PdfArray mediaBoxArray = new PdfArray();
		mediaBoxArray.add(new PdfNumber(mediaBox.getX()));
		mediaBoxArray.add(new PdfNumber(mediaBox.getY()));
		mediaBoxArray.add(new PdfNumber(mediaBox.getWidth()));
		mediaBoxArray.add(new PdfNumber(mediaBox.getHeight()));
		pageDict.put("MediaBox", mediaBoxArray);
		PdfArray cropBoxArray = new PdfArray();
		cropBoxArray.add(new PdfNumber(cropBox.getX()));
		cropBoxArray.add(new PdfNumber(cropBox.getY()));
		cropBoxArray.add(new PdfNumber(cropBox.getWidth()));
		cropBoxArray.add(new PdfNumber(cropBox.getHeight()));
		pageDict.put("CropBox", cropBoxArray);

		pageDict.put("Type", new PdfName("Page"));

		PdfReference contents = doc.getDemoFont();
		if (DebugConfig.isDemoMode() && contents != null && !(this instanceof OverlayPage)) {
			drawDemoWatermark(contents);
		}

	}

	// Construct a page from a given page dict
	PdfPage(DocumentModel doc, PdfDictionary pageDictionary) throws PDFException {
		document = doc;
		pageDict = pageDictionary;

		PdfDictionary resourceDict = (PdfDictionary) pageDictionary.get("Resources");
		resources = new PageResources(null, resourceDict);
		mediaBox = PdfText.toRectangle((PdfArray) pageDictionary.get("MediaBox"));
		cropBox = PdfText.toRectangle((PdfArray) pageDictionary.get("CropBox"));
		if (cropBox == null) {
			cropBox = mediaBox.getBounds2D();
		}
		// The crop box is always clipped to the media box, so a crop larger than the media shrinks
		// to it.
		cropBox = cropBox.createIntersection(mediaBox);

		bleedBox = PdfText.toRectangle((PdfArray) pageDictionary.get("BleedBox"));
		if (bleedBox == null) {
			// Missing bleed, trim and art boxes share the same rectangle object as cropBox.
			// setCropBox later replaces cropBox with a clone, so they do not follow that change.
			bleedBox = cropBox;
		}

		trimBox = PdfText.toRectangle((PdfArray) pageDictionary.get("TrimBox"));
		if (trimBox == null) {
			trimBox = cropBox;
		}

		artBox = PdfText.toRectangle((PdfArray) pageDictionary.get("ArtBox"));
		if (artBox == null) {
			artBox = cropBox;
		}

		rotation = ColorUtil.toInt(pageDictionary.get("Rotate"));

	}

	// Construct a page from a given page dict that comes with
	// a list of inherited attributes
	PdfPage(DocumentModel doc, PdfDictionary pageDictionary, InheritedAttributes s1) throws PDFException {
		document = doc;
		pageDict = pageDictionary;

		PdfDictionary resourceDict = (PdfDictionary) pageDictionary.get("Resources");
		resources = new PageResources(s1.getResources(), resourceDict);

		PdfArray mediaBoxArray = (PdfArray) pageDictionary.get("MediaBox");
		if (mediaBoxArray == null) {
			mediaBoxArray = new PdfArray();
			if (s1.getMediaBox() != null) {
				mediaBoxArray.add(new PdfNumber(s1.getMediaBox().getX()));
				mediaBoxArray.add(new PdfNumber(s1.getMediaBox().getY()));
				// Inherited boxes are converted to the array form [llx lly urx ury], so width and
				// height are added to the origin.
				mediaBoxArray.add(new PdfNumber(s1.getMediaBox().getX() + s1.getMediaBox().getWidth()));
				mediaBoxArray.add(new PdfNumber(s1.getMediaBox().getY() + s1.getMediaBox().getHeight()));
			} else {
				// With no box on the page or any ancestor, 612x792 points (US Letter) is used, and
				// it is written into the dictionary.
				mediaBoxArray = PdfText.createBoxArray(0, 0, 612, 792);
			}
			pageDictionary.put("MediaBox", mediaBoxArray);
		}
		mediaBox = PdfText.toRectangle(mediaBoxArray);

		PdfArray cropBoxArray = (PdfArray) pageDictionary.get("CropBox");
		if (cropBoxArray != null) {
			cropBox = PdfText.toRectangle(cropBoxArray);
		} else if (s1.getCropBox() != null) {
			cropBox = s1.getCropBox().getBounds2D();
		} else {
			cropBox = mediaBox.getBounds2D();
		}
		cropBox = cropBox.createIntersection(mediaBox);

		bleedBox = PdfText.toRectangle((PdfArray) pageDictionary.get("BleedBox"));
		if (bleedBox == null) {
			bleedBox = cropBox;
		}

		trimBox = PdfText.toRectangle((PdfArray) pageDictionary.get("TrimBox"));
		if (trimBox == null) {
			trimBox = cropBox;
		}

		artBox = PdfText.toRectangle((PdfArray) pageDictionary.get("ArtBox"));
		if (artBox == null) {
			artBox = cropBox;
		}

		rotation = ColorUtil.toInt(pageDictionary.get("Rotate"));
		// An absent Rotate entry falls back to the inherited rotation. PdfUtil.toInt is still
		// called first on the missing entry.
		if (pageDictionary.get("Rotate") == null && s1 != null) {
			rotation = s1.getRotation();
		}

		PdfReference contents = doc.getDemoFont();
		if (DebugConfig.isDemoMode() && contents != null) {
			drawDemoWatermark(contents);
		}

	}

	/**
	 * Normalises Contents to an array and stores that array back into the page dictionary, so
	 * later additions land in the saved file. A single stream is replaced by a one-element array
	 * holding its reference.
	 */
	private PdfArray getContents() throws PDFException {
		PdfObject contents = pageDict.get("Contents");
		if (contents instanceof PdfArray) {
			return (PdfArray) contents;
		} else if (contents instanceof PdfStream) {
			// The raw entry is cast to a reference, so a single Contents stream is expected to be
			// indirect.
			PdfReference streamRef = (PdfReference) pageDict.getRaw("Contents");
			PdfArray contentsArray = new PdfArray();
			contentsArray.add(streamRef);
			pageDict.put("Contents", contentsArray);
			return (PdfArray) contentsArray;
		} else if (contents == null) {
			PdfArray contentsArray = new PdfArray();
			pageDict.put("Contents", contentsArray);
			return (PdfArray) contentsArray;
		} else {
			// Any Contents value that is neither an array nor a stream is replaced by an empty
			// array.
			PdfArray contentsArray = new PdfArray();
			pageDict.put("Contents", contentsArray);
			return (PdfArray) contentsArray;
		}
	}

	private final void drawDemoWatermark(PdfReference contents) throws PDFException {
		String fontName = resources.addFont(pageDict, contents);

		// Offsets the 45-degree text from the page centre. On a 612x792 page the origin is
		// (131,196).
		double x = mediaBox.getWidth() / 2 - 175;
		double y = mediaBox.getHeight() / 2 - 200;

		StringBuffer buffer = new StringBuffer();
		buffer.append("BT\n");
		// 0.707 is cos and sin of 45 degrees, so the text matrix draws the 80-point, 0.8 grey text
		// diagonally.
		buffer.append("0.707 0.707 -0.707 0.707 " + x + " " + y + " Tm\n");
		buffer.append("0 0 Td\n");
		buffer.append("0.80 0.80 0.80 rg\n");
		buffer.append("/" + fontName + " 80 Tf\n");
		buffer.append("(Demo Version) Tj\n");
		buffer.append("ET\n");
		ContentStream content = getContentStream();
		content.resetState();
		content.append(buffer.toString().getBytes());

	}

	/**
	 * 
	 * Returns a vector of AWTObjects which when rendered show this page's contents.
	 * 
	 * @return vector of AWTObjects.
	 * @throws PDFException
	 */

	protected synchronized Vector getContentObjects() throws PDFException {
		// Rendered objects are kept only through a SoftReference. The collector may drop them, and
		// they are then rebuilt here. The method is synchronized so only one thread rebuilds at a
		// time.
		Vector list;
		list = (Vector) renderCache.get(); // Retrieve any item available from
											// the page's cache

		if (list != null) // If it's there, then return it
			return list;

		// Any Throwable, including OutOfMemoryError, is turned into a list that draws an error
		// message at the page centre. That list is cached like a normal render, so it is reused
		// until the cache is cleared.
		try {

			list = renderContents();
		} catch (Throwable t) {
			DebugConfig.logException(t);
			PDFErrorHandling.addError(t, "Error Rendering Page: ");
			int x = (int) (getMediaBox().getWidth() / 2.0);
			int y = (int) (getMediaBox().getHeight() / 2.0);

			list = new Vector();
			list.add(new TextObject("Error Rendering Page", x, y, errorFont, Color.red, 0));

			if (t instanceof OutOfMemoryError) {
				list.add(new TextObject("Out Of Memory", x, y - 24, messageFont, Color.red, 0));
			} else if (t.getMessage() != null)
				list.add(new TextObject(t.getMessage(), x, y - 24, messageFont, Color.red, 0));
		}

		renderCache = new SoftReference(list); // Set this render in the cache

		return list;
	}

	public boolean hasNoContent() throws PDFException {
		Vector objs = getContentObjects();
		// In demo mode, a list of exactly three objects is also treated as no content.
		if (objs != null && objs.size() != 0 && (!DebugConfig.isDemoMode() || objs.size() != 3))
			return false;

		return true;
	}

	private Vector renderContents() throws PDFException {
		FieldContext fieldContext = new FieldContext(document.getRenderContext());
		ContentParser renderer = new ContentParser(resources, fieldContext);

		Vector streams = new Vector();
		PdfObject contents = pageDict.get("Contents");
		if (contents instanceof PdfArray && ((PdfArray) contents).size() > 0) {
			PdfArray contentsArray = (PdfArray) contents;

			for (int i = 0; i < contentsArray.size(); i++) {
				streams.addElement(contentsArray.get(i));
			}
		} else if (contents instanceof PdfStream) {
			streams.addElement(contents);
		}

		renderer.parse(streams, null);

		return renderer.getObjects();
	}

	/**
	 * Builds the annotation list from Annots. Known subtypes come from FieldModel.create. Widgets
	 * are matched to AcroForm fields, and any widget not found gets a field created from its own
	 * dictionary. The result is empty when Annots is missing or not an array.
	 */
	private Vector loadAnnotations() throws PDFException {
		Vector result = new Vector();
		AcroForm acroForm = document.getAcroForm();

		PdfObject annots = pageDict.get("Annots");
		if (annots == null || !(annots instanceof PdfArray))
			return result;
		PdfArray annotArray = (PdfArray) annots;

		PdfDictionary annotDict;

		PdfName subtype;

		FieldContext fieldContext = new FieldContext(document.getRenderContext());

		WidgetListener popupListener = null;

		// replies to roots mapping - used later for synchronizing replies.
		HashMap rootDicts = new HashMap();
		HashMap modelDicts = new HashMap();

		for (int i = 0; i < annotArray.size(); i++) {
			// Each entry is loaded on its own, so a PDFException from one annotation skips only
			// that one.
			try {
				annotDict = (PdfDictionary) annotArray.get(i);

				subtype = (PdfName) annotDict.get("Subtype");

				FieldModel annot = FieldModel.create(annotDict, true, fieldContext, document.getAnnotationOptions(), getPageTop());

				if (annot != null) {

					result.add(annot);

					modelDicts.put(annot, annotDict);
					rootDicts.put(annotDict, annot);

					continue;
				} else if (subtype != null && subtype.nameEquals("Widget")) {

					if (acroForm == null) {
						acroForm = document.createAcroForm();
					}

					Vector fields = acroForm.getFields();
					// Widgets are matched to fields by object and generation number, so the Annots
					// entry must be an indirect reference.
					PdfReference annotRef = (PdfReference) annotArray.getRaw(i);
					FormField fd = null;

					// Linear search over the top-level fields; the first field that reports the
					// widget wins.
					int j = 0;
					while (fd == null && j < fields.size()) {
						fd = com.solvalio.pdf.form.fields.FieldModel.findWidget((com.solvalio.pdf.form.fields.FieldModel) fields.get(j),
								annotRef.getObjectNumber(), annotRef.getGeneration());

						j++;
					}

					if (fd == null) {
						if (DebugConfig.isDebug()) {
							System.out.println("Widget " + i + " not found in acroform field, Will create a Field and Widget from Annotation");
						}

						com.solvalio.pdf.form.fields.FieldModel genField = acroForm.createField((PdfDictionary) acroForm.getDictionary(),
								(PdfReference) annotArray.getRaw(i), fieldContext, true, this.document.getAnnotationOptions());

						if (genField != null && genField.getWidgets().size() > 0) {
							fd = (FormField) genField.getWidgets().get(0);
						} else {
							if (DebugConfig.isDebug()) {
								System.out.println("Couldn't create Widget " + i);
							}
						}
					}

					if (fd != null) {
						fd.setWidgetPageTop(getPageTop());

						// All widgets on the page share one listener, which is created only when
						// the first widget is found.
						if (popupListener == null) {
							popupListener = new WidgetListener(this);
						}
						fd.setListener(popupListener);
						result.add(fd);
					}
				} else {
					DebugConfig.log("Couldn't add annotation index " + i + " in PDFPage.getAnnotations ");
				}

			} catch (PDFException e) {
				if (DebugConfig.isDebug())
					e.printStackTrace();
			}
		}

		// build reply relationships where possible, following the IRT entries
		// up to the root annotation.
		for (int i = 0; i < result.size(); i++) {
			FieldModel annot = (FieldModel) result.get(i);
			// Only state replies are attached to a root. The IRT chain is followed through
			// ancestors that are themselves state replies, and it stops at an entry whose IRT
			// points to itself.
			if (annot.isReply() && annot instanceof StateAnnotation) {

				// get the root annot's dict
				PdfDictionary root = (PdfDictionary) modelDicts.get(annot);
				root = (PdfDictionary) root.get("IRT");
				while (root.get("IRT") != null && root.get("StateModel") != null && root != root.get("IRT"))
					root = (PdfDictionary) root.get("IRT");

				// The root is looked up by the dictionary loaded above. Roots that did not load as
				// FieldModel, or widgets, get no reply attached.
				FieldModel rootAnnot = (FieldModel) rootDicts.get(root);
				if (rootAnnot != null)
					rootAnnot.addReply(((StateAnnotation) annot).getStateModel(), annot);

			}
		}

		return result;
	}

	/**
	 * Returns a copy of the vector of annotations for this page.
	 * 
	 * @return a copy of the list of annotations for this page
	 * @throws PDFException
	 * 
	 */
	public Vector getAnnotations() throws PDFException {
		// Loading is lazy and guarded by the page lock. The returned Vector is a shallow copy:
		// removing items from it leaves the page unchanged, but the annotation objects are shared.
		synchronized (this) {
			if (annotations == null)
				annotations = loadAnnotations();
		}
		return (Vector) annotations.clone();
	}

	/**
	 * Returns a Graphics2D object that is hooked to this page. This graphics
	 * object allows you to draw, similar to a normal Graphics2D object. However,
	 * when you draw shapes to the Graphics2D, you also add instructions to the
	 * PDF, so you can see the shapes by displaying the saved PDF.
	 * 
	 * @return Graphics2D The graphics object that is hooked to this page.
	 * @throws PDFException
	 */
	public Graphics2D createGraphics() throws PDFException {
		return new PageGraphics(this, getContentStream());
	}

	 /**
	  * Creates the shared appended stream on first use. All drawing calls on this page write into
	  * this one stream, which is added after the existing streams so it paints on top of them.
	  */
	 protected ContentStream getContentStream() throws PDFException {

	        if (contentStream == null) {
	            PdfArray contents = getContents();

	            // The first and last existing streams are marked with wrapStart and wrapEnd before
	            // the new stream is appended. An empty Contents array is left unmarked.
	            if (contents.size() > 0) {
	                ((PdfStream) contents.get(0)).wrapStart();

	                ((PdfStream) contents.get(contents.size() - 1)).wrapEnd();
	            }

	            contentStream = new ContentStream();
	            contents.addIndirect(contentStream);
	        }

	        return contentStream;
	    }

	/**
	 * Returns a Graphics2D object that draws into the given layer of this page.
	 * 
	 * @param layer
	 *            the optional content layer to draw into.
	 * @return the graphics object that is hooked to the layer.
	 * @throws PDFException
	 */
	public Graphics2D createLayerGraphics(Layer layer) throws PDFException {
		// The overlay page's dictionary, tagged with the layer's OC entry, is registered as the
		// optional-content property of this page's stream.
		PdfPage layerPage = new OverlayPage(document, this, mediaBox);
		PdfDictionary layerDict = layerPage.getPageDict();
		layerDict.put("OC", ((OptionalContentLayer) layer).getReference());
		PdfReference layerRef = document.getObjectTable().addObject(layerDict);
		String resName = resources.addProperties(pageDict, layerRef);
		getContentStream().beginOptionalContent(resName);
		return new PageGraphics(layerPage, layerPage.getContentStream());
	}

	private ImageResource addImage(Image img, ImageOptions info) throws PDFException {
		PdfReference ref = document.addImage(img, info);
		String resName = resources.addXObject(pageDict, ref);
		ImageXObject imageObject = (ImageXObject) ref.resolve();
		ImageResource imageResource = new ImageResource();
		imageResource.name = resName;
		imageResource.width = ColorUtil.toInt(imageObject.get("Width"));
		imageResource.height = ColorUtil.toInt(imageObject.get("Height"));
		imageResource.reference = ref;
		return imageResource;
	}

	/**
	 * Note underlying cropBox is a modifiable reference. Returns the crop box of
	 * this page in PDF coordinates. The bounds are specified as a rectangle.
	 * 
	 * To arrive at a <b>displayable</b> crop area, take the (x, flippedY) coords
	 * and create a Rectangle2D whose width is getCropWidth() and height is
	 * getCropHeight().
	 * 
	 * @see #getCropWidth()
	 * @see #getCropHeight()
	 * @see #getCropX()
	 * @see #getFlippedCropY()
	 * 
	 * @return cropBox
	 */
	public Rectangle2D getCropBox() {
		return cropBox;
	}

	/**
	 * This method returns an Image that accurately represents what this page looks
	 * like. This method will render at 72 dpi. To render at other resolutions, use
	 * {@link #renderImage(int)}
	 * 
	 * @return the newly generated image of this page.
	 */
	public BufferedImage getImage() throws PDFException {
		return renderImage(72);
	}

	/**
	 * This method allows you to create an image from a page at a specified dpi.
	 * 
	 * @param dpi
	 *            the resolution at which to render the image.
	 */
	public BufferedImage renderImage(int dpi) throws PDFException {

		// Output size follows rotation. Crop 612x792 at 144 dpi gives 1224x1584 at 0 degrees and
		// 1584x1224 at 90 degrees.
		RotatedBounds tr = ColorUtil.computeTransform(Math.toRadians(getRotation()), dpi / 72.0, getCropWidth(), getCropHeight());

		int width = (int) Math.abs(tr.size.getX()), height = (int) Math.abs(tr.size.getY());

		BufferedImage image = new BufferedImage((int) Math.abs(width), (int) Math.abs(height), BufferedImage.TYPE_INT_ARGB);

		GraphicsAdapter g1 = new GraphicsAdapter(image);

		// Filled with fully transparent white, so uncovered areas stay clear in the ARGB image.
		g1.graphics.setColor(new Color(255, 255, 255, 0));
		g1.graphics.fillRect(0, 0, width, height);
		g1.graphics.clipRect(0, 0, width, height);
		g1.graphics.transform(tr.transform);
		g1.graphics.translate(-getCropX(), -getFlippedCropY());

		// Errors recorded during rendering are collected between clearErrors and checkForErrors
		// and raised as one PDFException.
		PDFErrorHandling.clearErrors();
		renderObjects(g1);
		renderAnnotations(g1, false, PDFRenderHints.isRenderComments(), true);

		g1.graphics.dispose();

		PDFErrorHandling.checkForErrors_UsePDFException("Error getting image for page.");
		
		return ImageUtil.prepare(image);
	}

	/**
	 * This method allows you to create an image from a specified region of a page
	 * at a specified dpi.
	 * 
	 * @param region
	 *            the area in the page, in page coordinates.
	 * @param dpi
	 *            the resolution at which to the region.
	 */
	public BufferedImage renderRegionImage(Rectangle2D region, int dpi) throws PDFException {

		double dpiScale = dpi / 72.0;

		// Size is rounded up. A 100x50 region at 150 dpi becomes 209x105 pixels.
		int regionWidth = (int) Math.ceil(region.getWidth() * dpiScale);
		int regionHeight = (int) Math.ceil(region.getHeight() * dpiScale);
		BufferedImage image = new BufferedImage(regionWidth, regionHeight, BufferedImage.TYPE_INT_ARGB);
		GraphicsAdapter g = new GraphicsAdapter(image);
		g.graphics.setColor(new Color(255, 255, 255, 0));
		g.graphics.fillRect(0, 0, regionWidth, regionHeight);
		g.graphics.scale(dpiScale, dpiScale);
		g.graphics.translate(-region.getX(), -region.getY());

		RotatedBounds tr = ColorUtil.getRotatedBounds(Math.toRadians(getRotation()), getCropWidth(), getCropHeight());
		g.graphics.transform(tr.transform);
		g.graphics.translate(-getCropX(), -getFlippedCropY());

		PDFErrorHandling.clearErrors();
		renderObjects(g);
		renderAnnotations(g, false, PDFRenderHints.isRenderComments(), true);

		g.graphics.dispose();
		PDFErrorHandling.checkForErrors_UsePDFException("Error getting image for page.");
		
		return ImageUtil.prepare(image);
	}

	/**
	 * This method allows you to write a JPEG image from a page at a specified dpi
	 * directly into an OutputStream.
	 * 
	 * @param os
	 *            the OutputStream to write the image into.
	 * @param dpi
	 *            the resolution at which to render the image.
	 * @param quality
	 *            the image quality. This unit is specified in float from 0 to 1
	 *            where 0 is the lowest image quality.
	 * @throws PDFException
	 */
	public void writeJpeg(OutputStream os, int dpi, float quality) throws IOException, PDFException {
		BufferedImage buff = renderSmoothImage(dpi);

		JpegWriter.writeJpegWithDensity(os, buff, dpi, dpi, quality);
		os.flush();
	}

	/**
	 * This method allows you to write an image from a page at a specified dpi
	 * directly into an OutputStream.
	 * 
	 * @param os
	 *            OutputStream
	 * @param dpi
	 *            the resolution at which to render the image.
	 * @throws PDFException
	 */
	public void writePng(OutputStream os, int dpi) throws PDFException, IOException {
		BufferedImage image = renderSmoothImage(dpi);

		PngWriter.write(os, image, dpi, dpi);
	}

	/**
	 * This method allows you to write an image from a page at a specified dpi
	 * directly into an OutputStream.
	 * 
	 * @param os
	 *            OutputStream
	 * @param dpi
	 *            the resolution at which to render the image.
	 * @throws PDFException
	 */
	public void writeImage(OutputStream os, int dpi) throws PDFException, IOException {
		BufferedImage image = renderSmoothImage(dpi);

		RasterWriter.write(os, image, dpi, dpi);
	}

	/**
	 * Renders the page at dpi with the smooth-reduction hint on. The hint is a static setting, so
	 * it is switched on only for this render and then set back to its previous value.
	 */
	private BufferedImage renderSmoothImage(int dpi) throws PDFException {
		boolean smooth = PDFRenderHints.getImageSmoothReduction();
		PDFRenderHints.setImageSmoothReduction(true);
		try {
			return renderImage(dpi);
		} finally {
			PDFRenderHints.setImageSmoothReduction(smooth);
		}
	}

	/**
	 * Writes this page as a TIFF image to an <code>OutputStream</code>.
	 * 
	 * @param os
	 *            the <code>OutputStream</code> to write the TIFF image to
	 * 
	 * @param dpi
	 *            the number of dots per inch for the generated image
	 * 
	 * @param format
	 *            the format to output the image as.
	 * 
	 * @throws IOException
	 */
	public void writeTiff(OutputStream os, double dpi, String format) throws IOException, PDFException {
		writeTiffOptions(os, new TIFFOptions((int) dpi, format));
	}

	/**
	 * Writes this page as a TIFF image to an <code>OutputStream</code>.
	 * 
	 * @param os
	 *            the <code>OutputStream</code> to write the TIFF image to
	 * 
	 * @param topt
	 *            the options for generating the TIFF image.
	 * 
	 * @throws IOException
	 */
	public void writeTiffOptions(OutputStream os, TIFFOptions topt) throws IOException, PDFException {

		boolean smooth = PDFRenderHints.getImageSmoothReduction();
		PDFRenderHints.setImageSmoothReduction(true);
		try {
			BufferedImage image = renderImage(topt.getDPI());
			// Here the hint is restored only after the TIFF is written.
			TiffWriter.write(os, image, topt);
		} finally {
			PDFRenderHints.setImageSmoothReduction(smooth);
		}
	}

	/**
	 * Returns a Rectangle2D object specifying this page's MediaBox. MediaBox is in
	 * PDF coords.
	 * 
	 * @return Rectangle2D The Rectangle2D that defines this page's media box.
	 */
	public Rectangle2D getMediaBox() {
		return mediaBox;
	}

	/**
	 * Returns this page's MediaBox's height. MediaBox is the page at 100% zoom.
	 * 
	 * @return float the page's height at 100% zoom.
	 */
	public double getMediaHeight() {
		// The value is cast to float, so the returned double carries only float precision.
		return (float) (mediaBox.getHeight());
	}

	/**
	 * Returns this page's MediaBox's width. MediaBox is the page at 100% zoom.
	 * 
	 * @return float the page's width at 100% zoom.
	 */
	public double getMediaWidth() {
		return (float) (mediaBox.getWidth());
	}

	/**
	 * Returns cropBox width in PDF coordinates.
	 * 
	 * @see #getCropBox()
	 * 
	 * @return cropBox.getWidth()
	 */
	public double getCropWidth() {
		return cropBox.getWidth();
	}

	/**
	 * Returns cropBox height in PDF coordinates.
	 * 
	 * @see #getCropBox()
	 * 
	 * @return cropBox.getHeight()
	 */
	public double getCropHeight() {
		return cropBox.getHeight();
	}

	/**
	 * Returns cropBox's left corner in PDF coordinates.
	 * 
	 * @see #getCropBox()
	 * 
	 * @return cropBox.getX()
	 */
	public double getCropX() {
		return cropBox.getX();
	}

	/**
	 * Returns cropBox's top corner in PDF coordinates. Since PDF coordinates have
	 * the origin at the bottom left of the page, we need to flip that to fit into
	 * display coordinates, where the top left of the corner is at origin.
	 * 
	 * @see #getCropBox()
	 */
	public double getFlippedCropY() {
		// Distance from the media box top down to the crop box top. For media (0,0,612,792) and
		// crop (36,36,540,720), the result is 792-(36+720)=36.
		return (mediaBox.getHeight() + mediaBox.getY() - (cropBox.getY() + cropBox.getHeight()));
	}

	/*
	 * Returns the page top, that is, (0,0) in a top downward coord. system.
	 */
	double getPageTop() {
		// Top edge of the media box in PDF units, for example 792 for (0,0,612,792). Annotations
		// and widgets are given this value to flip their own coordinates.
		return mediaBox.getHeight() + mediaBox.getY();
	}

	/**
	 * Gets the number of degrees that this PdfPage is rotated.
	 * 
	 * @return 0 if unrotated, 90, 180, 270 otherwise.
	 */
	public int getRotation() {
		return rotation;
	}

	/**
	 * Sets the rotation for this page.
	 * 
	 * @param rotation
	 *            Must be 0, 90, 180, or 270.
	 */
	public void setRotation(int rotation) {
		// Stores the value without checking it, clears the render cache and fires a page event.
		this.rotation = rotation;
		baseTransform = null;
		pageDict.put("Rotate", new PdfInteger(rotation));
		renderCache = new SoftReference(null);
		fireEvent(new DocumentEvent(document, 13, document.getPageIndex(this)));
	}

	/**
	 * Returns the underlying PDF dictionary for this page.
	 * 
	 * @return the PDF object that represents this page.
	 */
	PdfDictionary getPageDict() {
		return pageDict;
	}

	/**
	 * Returns the resources used by this page.
	 * 
	 * @return the resources used by this page.
	 */
	PageResources getResourceHolder() {
		return resources;
	}

	/**
	 * Returns the document object that holds this page.
	 * 
	 * @return the document object that holds this page.
	 */
	public DocumentModel getDocument() {
		return document;
	}

	/**
	 * Attaches all the annotations of this page to the given dictionary and
	 * generates their appearances.
	 * 
	 * @param doc
	 *            the dictionary to attach the annotations to.
	 * @throws PDFException
	 */
	void attachAnnotations(PdfDictionary doc) throws PDFException {
		if (annotations == null)
			annotations = loadAnnotations();
		if (annotations != null) {
			for (int i = 0; i < annotations.size(); i++) {
				FieldModel annot = (FieldModel) annotations.get(i);
				annot.attach(doc);
				AppearanceGenerator.generate(document.getObjectTable(), annot, document);
			}
		}
	}

	/**
	 * Tells this page that it needs to redraw itself.
	 */
	public void invalidateCache() {
		renderCache = new SoftReference(null);
		fireEvent(new DocumentEvent(document, 1, document.getPageIndex(this)));
	}

	/**
	 * This method will add a annotation to the page that this invoked on.
	 * 
	 * @param ac
	 *            The AnnotationComponent which corresponds to the comment
	 *            annotation to be added.
	 * @throws PDFException
	 */
	public void addAnnotation(Annotation ac) throws PDFException {
		addAnnotationInternal(ac, true);
	}

	public Field addFormField(String fieldName, Rectangle2D widgetRect) throws PDFException {

		AcroForm acroForm = (AcroForm) document.getForm();

		if (acroForm == null) {
			acroForm = document.createAcroForm();
		}

		NamedField field = NamedField.create(acroForm, null, fieldName, widgetRect, getPageTop(), getRotation());

		acroForm.addField(document.getObjectTable(), document.getFormContext(), field);

		if (field.getWidgets() != null && field.getWidgets().size() > 0) {
			FormField gen = (FormField) field.getWidgets().get(0);
			// The widget rectangle is set again after addField, before the widget is added to the
			// page.
			gen.setRectangle(widgetRect);
			addAnnotationInternal(gen, true);
		}

		return field;
	}

	/**
	 * The order matters. Permissions are checked, the cached list is loaded, and Annots is created
	 * if absent. Then the dictionary gets an indirect reference, its P entry, and the popup's
	 * Parent.
	 */
	void addAnnotationInternal(Annotation ac, boolean fireEvent) throws PDFException {
		FieldModel annot = (FieldModel) ac;

		PDFPermissions permissions = document.getPermissions();
		// Adding is refused when the document restricts annotation edits, unless the owner
		// password was entered.
		if (permissions != null && !permissions.ownerPasswordEntered() && !permissions.isModifyAnnotsAllowed()) {
			throw new PDFPermissionException(Messages.get("Nopermissiontomodifyannotations"));
		}

		PdfDictionary annotDict = annot.getDictionary();
		if (annotDict == null)
			throw new PDFException("Error adding annotations - null dictionary");

		PdfArray annotArray;

		// Loads the cached list first so that annotations.add below has a list to add to.
		getAnnotations();

		PdfObject annots = pageDict.get("Annots");
		if (annots != null && annots instanceof PdfArray) {
			annotArray = (PdfArray) annots;
		} else {
			annotArray = new PdfArray();
			pageDict.put("Annots", annotArray);
		}

		PdfDictionary popup = (PdfDictionary) annotDict.get("Popup");
		// The popup's Parent is cleared here and set again below to the reference that addIndirect
		// returns. That reference does not exist until then.
		if (popup != null) {
			popup.remove("Parent");
		}

		// Add the annotation to the annotation Array and flush to file
		PdfReference annotRef = annotArray.addIndirect(annotDict);

		annotDict.putIndirect("P", pageDict);

		if (popup != null) {
			popup.put("Parent", annotRef);
		}

		// And record the annotation on the annotation Vector of the PDFPage
		// storage and fix its PageHeight.
		annotations.add(ac);
		annot.setPageTop(getPageTop());

		if (fireEvent) {
			fireEvent(new DocumentEvent(document, 8, getPageIndex(), ac));
		}
	}

	public int getPageIndex() {
		return document.getPageIndex(this);
	}

	/**
	 * Removes one AnnotationComponent from this page.
	 * 
	 * @param ac
	 *            the AnnotationComponent to remove. Use getAnnotations() to obtain
	 *            the proper object
	 * @throws PDFException
	 */
	public void removeAnnotation(Annotation ac) throws PDFException {
		// For a grouped annotation, every member of the group is removed, not just the one passed
		// in.
		if (ac instanceof FieldModel && ((FieldModel) ac).getGroup() != null && ((FieldModel) ac).getGroup().getMembers() != null) {
			AnnotationGroup group = ((FieldModel) ac).getGroup();
			for (int i = 0; i < group.getMembers().length; i++) {
				removeAnnotationInternal(group.getMembers()[i]);
			}
		} else {
			removeAnnotationInternal(ac);
		}
	}

	/**
	 * Throws if the annotation is not in this page's list. The order is: Annots entry, cached
	 * list, popup entry, state replies (removed recursively), then the AcroForm field for a
	 * widget.
	 */
	private void removeAnnotationInternal(Annotation ac) throws PDFException {
		FieldModel annot = (FieldModel) ac;
		getAnnotations();

		if (annotations.indexOf(ac) >= 0) {
			removeAnnotationRef(annot);
		} else {
			throw new PDFException("Invalid annotation reference");
		}
		annotations.remove(ac);
		if (annot.getPopup() != null)
			removeAnnotationEntry(annot.getPopup().getDictionary());
		if (annot.getReplyMap() != null) {
			Iterator keys = annot.getReplyMap().keySet().iterator();
			while (keys.hasNext()) {
				String next = (String) keys.next();
				Vector replies = annot.getReplies(next);
				for (int i = 0; i < replies.size(); i++) {
					FieldModel reply = (FieldModel) replies.get(i);
					if (reply instanceof StateAnnotation && ((StateAnnotation) reply).getStateModel() != null) {
						removeAnnotation(reply);
					}
				}
			}
		}
		if (ac instanceof FormField && getDocument().getForm() != null) {
			((AcroForm) getDocument().getForm()).removeField(((FormField) ac).getFieldModel());
		}
		fireEvent(new DocumentEvent(document, 10, getPageIndex(), ac));
	}

	private void removeAnnotationEntry(PdfDictionary annotDict) throws PDFException {
		PdfArray annots = (PdfArray) pageDict.get("Annots");
		if (annots == null) {
			throw new PDFException("Inconsistent annotation state.");
		}

		// Matches by identity with the resolved dictionary. An equal but separate dictionary is
		// not found, and a missing entry throws.
		for (int i = 0; i < annots.size(); i++) {
			if (annots.get(i) == annotDict) {
				annots.remove(i);
				return;
			}
		}

		throw new PDFException("Inconsistent annotation state.");
	}

	private void removeAnnotationRef(FieldModel annot) throws PDFException {
		PdfArray annotArray = (PdfArray) pageDict.get("Annots");
		if (annotArray == null) {
			throw new PDFException("Inconsistent annotation state.");
		}

		for (int i = 0; i < annotArray.size(); i++) {
			if ((PdfDictionary) annotArray.get(i) == annot.getDictionary()) {
				annotArray.remove(i);
				return;
			}
		}
		throw new PDFException("Inconsistent annotation state.");
	}

	public void drawImage(Image img, int x, int y, Color alpha, AffineTransform transform, ImageOptions info)
			throws PDFException {
		drawImageScaled(img, x, y, 0, 0, alpha, transform, info);
	}

	public void drawImageScaled(Image img, int x, int y, int width, int height, Color alphaColor, AffineTransform transform, ImageOptions info)
			throws PDFException {
		ImageResource infoPdfImage = addImage(img, info);

		// A width or height of zero or less falls back to the image's own pixel size.
		if (width <= 0)
			width = infoPdfImage.width;
		if (height <= 0)
			height = infoPdfImage.height;

		ContentStream content = getContentStream();
		content.write("q\n");

		// The alpha fill is drawn before the image, inside the same q/Q.
		if (alphaColor != null)
			fillShape(new Rectangle2D.Double(x, y, width, height), alphaColor, 0, 0, transform);

		AffineTransform at = new AffineTransform(getBaseTransform());
		if (transform != null) {
			at.concatenate(transform);
		}
		// Maps the image unit square onto the target rectangle, flipped. With x=10, y=20, w=100,
		// h=50, unit (0,0) lands at (10,70) and unit (1,1) at (110,20) in display space.
		at.translate(x, y);
		at.translate(0, height);
		at.scale(width, -height);

		content.writeTransform(at, " cm");
		content.write("/" + infoPdfImage.name + " Do\nQ\n");
		invalidateCache();
	}

	public void drawImageFile(File image, int x, int y, AffineTransform at) throws PDFException, IOException {
		ImageXObject pdfImage = ImageXObject.fromFile(image);
		PdfReference ref = document.getObjectTable().addObject(pdfImage);
		String resName = resources.addXObject(pageDict, ref);

		ContentStream content = getContentStream();
		content.write("q\n");

		AffineTransform finalTransform = new AffineTransform(getBaseTransform());
		if (at != null) {
			finalTransform.concatenate(at);
		}
		finalTransform.translate(x, y);
		// Same mapping as drawImageScaled, using the file image's own width and height.
		finalTransform.translate(0, pdfImage.getHeight());
		finalTransform.scale(pdfImage.getWidth(), -pdfImage.getHeight());

		content.writeTransform(finalTransform, " cm");
		content.write("/" + resName + " Do\nQ\n");
		invalidateCache();
	}

	/**
	 * Read-only counterpart of getContents. It never writes back to the page dictionary, so
	 * reading another page's contents leaves that page unchanged. It returns null when Contents is
	 * missing or of another type.
	 */
	private PdfArray getContentsOrNull() throws PDFException {
		PdfObject contents = pageDict.get("Contents");
		if (contents instanceof PdfArray)
			return (PdfArray) contents;
		else if (contents instanceof PdfStream) {
			PdfArray contentsArray = new PdfArray();
			contentsArray.add(((PdfStream) contents).getReference());
			return contentsArray;
		}
		return null;
	}

	/**
	 * Draws the contents of another page into this page's content stream.
	 * 
	 * @param page
	 * @param x
	 * @param y
	 * @param scaleX
	 * @param scaleY
	 * 
	 * @throws PDFException
	 */
	public void drawPageForm(PdfPage page, double x, double y, double scaleX, double scaleY) throws PDFException {

		PdfArray contents = page.getContentsOrNull();

		// Pages with no content, or with Contents of another type, draw nothing.
		if (contents == null || contents.size() <= 0) {
			return;
		}

		// The source page's resources are merged into this page. The returned name mapping is used
		// to rename resource references in the copied streams.
		Hashtable resMapping = loadResources((PdfDictionary) page.pageDict.get("Resources"));

		ContentStream content = getContentStream();
		// q/Q keeps the transform local to this block, and 0 g resets the fill colour to black.
		content.write("\nq\n0 g\n");
		AffineTransform at = computePageTransform(this, page, x, y, scaleX, scaleY);
		content.writeTransform(at, " cm");

		for (int i = 0; i < contents.size(); i++) {
			content.append(PageResources.remap(resMapping, (PdfStream) contents.get(i)));
		}

		content.write("\nQ\n");
	}

	public void addPageAsXObject(PdfPage page, double x, double y, double scaleX, double scaleY) throws PDFException {

		PdfArray contents = page.getContentsOrNull();

		if (contents == null || contents.size() <= 0)
			return;

		Hashtable resMapping = loadResources((PdfDictionary) page.pageDict.get("Resources"));

		ContentStream content = new ContentStream();
		content.write("q\n");
		AffineTransform at = computePageTransform(this, page, x, y, scaleX, scaleY);
		content.writeTransform(at, " cm");

		for (int i = 0; i < contents.size(); i++)
			content.append(PageResources.remap(resMapping, (PdfStream) contents.get(i)));
		content.write("\nQ\n");

		// The copy is stored as its own stream and inserted first, so it paints under the existing
		// content.
		PdfReference reference = document.getObjectTable().addObject(content);

		getContents().insert(reference, 0);
	}

	/*
	 * Check page rotation to compute offsets etc.
	 */
	private AffineTransform computePageTransform(PdfPage srcPage, PdfPage destPage, double x, double y, double scaleX,
			double scaleY) {

		int pageRotate = getRotation();
		int objRotate = destPage.getRotation();
		// Java's % keeps the sign, so a page at 0 drawing a page at 90 gives -90 here. Both 180
		// and -180 take the rotate % 180 == 0 branch, and 90, -90, 270 and -270 take the
		// quarter-turn branch.
		int rotate = (pageRotate - objRotate) % 360;

		RotatedBounds tr;
		double offsetX, offsetY;

		if (rotate != 0) {

			if (rotate % 180 == 0) {

				tr = ColorUtil.getRotatedBounds(Math.toRadians(rotate), destPage.getCropWidth(), destPage.getCropHeight());
				tr.transform.translate(-destPage.getCropX() * scaleX, -destPage.getFlippedCropY() * scaleY);

				double offsetDeltaY = this.getCropHeight() - destPage.getCropHeight();
				tr.transform.translate(0, -offsetDeltaY);

				tr.transform.translate(x, y);
				tr.transform.scale(scaleX, scaleY);

				return tr.transform;
			} else {

				tr = ColorUtil.getRotatedBounds(Math.toRadians(rotate), destPage.getCropWidth(), destPage.getCropHeight());
				tr.transform.translate(-destPage.getFlippedCropY() * scaleY, -destPage.getCropX() * scaleX);

				// Quarter turns swap width and height, so the vertical offset is the difference
				// between this page's rotated height and the rotated height of the page being
				// drawn.
				double offsetDeltaY = Math.abs(ColorUtil
						.getRotatedBounds(Math.toRadians(srcPage.getRotation()), srcPage.getCropWidth(), srcPage.getCropHeight()).size.getY())
						- Math.abs(tr.size.getY());

				tr.transform.translate(-offsetDeltaY, 0);

				// In the quarter-turn branch, x and y and the two scales are applied swapped,
				// because the axes have traded places.
				tr.transform.translate(y, x);
				tr.transform.scale(scaleY, scaleX);

				return tr.transform;
			}
		} else {

			// Unrotated case: the crop origins are aligned and x is added. With both crop boxes at
			// (0,0,612,792), scaleY 0.5 and y 0, offsetY is 792-396=396, so the drawn page fills
			// the top half.
			offsetX = cropBox.getX() - destPage.cropBox.getX() + x;

			offsetY = (cropBox.getMaxY() - destPage.cropBox.getMaxY() * scaleY) - y;

			return new AffineTransform(scaleX, 0, 0, scaleY, offsetX, offsetY);
		}
	}

	/**
	 * 
	 * This method fills the provided Shape.
	 * 
	 * @see java.awt.Rectangle
	 * @see java.awt.Polygon
	 * @see java.awt.geom.Ellipse2D
	 * 
	 * @param pdfshape
	 *            The shape to fill
	 * @param color
	 *            The paint to use
	 * @param transX
	 *            the amount to translate the shape in the x direction
	 * @param transY
	 *            the amount to translate the shape in the y direction
	 * @param at
	 *            an additional transform, may be null
	 */
	public void fillShape(Shape pdfshape, Paint color, double transX, double transY, AffineTransform at) {
		try {
			ContentStream content = getContentStream();
			content.setFillPaint(color, this);

			AffineTransform pathAT = new AffineTransform(getBaseTransform());
			if (at != null) {
				pathAT.concatenate(at);
			}

			content.writePath(pdfshape.getPathIterator(pathAT), transX, transY, "f");
			invalidateCache();
		} catch (PDFException e) {
			// This method declares no checked exceptions, so a PDFException is rethrown unchecked,
			// keeping only its message.
			throw new RuntimeException(e.getMessage());
		}
	}

	/**
	 * This method flattens the specific annotation and removes the annotation from
	 * the page.
	 * 
	 * @param ac
	 *            the annotation to flatten.
	 * @throws PDFException
	 */
	public void flattenAnnotation(Annotation ac) throws PDFException {
		if (ac instanceof FieldModel && ((FieldModel) ac).getGroup() != null && ((FieldModel) ac).getGroup().getMembers() != null) {
			AnnotationGroup group = ((FieldModel) ac).getGroup();
			for (int i = 0; i < group.getMembers().length; i++) {
				flattenAnnotationInternal(group.getMembers()[i]);
			}
		} else {
			flattenAnnotationInternal(ac);
		}
	}

	private void flattenAnnotationInternal(Annotation ac) throws PDFException {
		getAnnotations();
		if (annotations != null) {
			int genHandle = annotations.indexOf(ac);

			if (genHandle >= 0) {
				// Events are off while painting, because each drawing call invalidates the cache.
				// They are turned back on before removal so that the removal event is still sent.
				setEventsEnabled(false);
				// Widgets and popups are not painted, only removed.
				if (!(ac instanceof FormField) && !(ac instanceof PopupAnnotation)) {
					RotatedBounds tr = ColorUtil.getRotatedBounds(Math.toRadians(getRotation()),
							getCropWidth(), getCropHeight());
					Graphics2D cont = createGraphics();

					cont.transform(tr.transform);
					// system of the annotation (relative to MediaBox) have 0,0
					// corner at the cropBox corner.
					cont.translate(-getCropX(), -getFlippedCropY());
					Rectangle2D rect = ac.getBounds();
					cont.translate(rect.getX(), rect.getY());
					ac.paint(cont, false);
					cont.translate(-rect.getX(), -rect.getY());

				}
				setEventsEnabled(true);
				removeAnnotationInternal(ac);
			} else {
				throw new PDFException("Invalid annotation reference");
			}
		}

	}

	/**
	 * This method loads all the annotations for this page and flattens them, so
	 * they will not be editable after being flattened. Hidden annotations are only
	 * flattened when flattenHidden is true.
	 * 
	 * @throws PDFException
	 */

	public void flattenAllAnnotations(boolean flattenHidden) throws PDFException {
		getAnnotations();
		if (annotations != null) {
			setEventsEnabled(false);

			RotatedBounds tr = ColorUtil.getRotatedBounds(Math.toRadians(getRotation()),
					getCropWidth(), getCropHeight());
			// One Graphics2D is used for all annotations. Each translate into an annotation's
			// bounds is undone right after painting.
			Graphics2D cont = createGraphics();
			cont.transform(tr.transform);
			// system of the annotation (relative to MediaBox) have 0,0
			// corner at the cropBox corner.
			cont.translate(-getCropX(), -getFlippedCropY());
			FieldModel annot;
			for (int i = 0; i < annotations.size(); i++) {
				annot = (FieldModel) annotations.get(i);
				if (annot instanceof FormField || annot instanceof PopupAnnotation || annot instanceof NonFlattenedAnnotation)
					continue;
				if (annot.isVisible() || flattenHidden) {
					Rectangle2D rect = annot.getBounds();
					cont.translate(rect.getX(), rect.getY());
					annot.paint((Graphics2D) cont, false);
					cont.translate(-rect.getX(), -rect.getY());
				}
			}
			setEventsEnabled(true);
			// Now remove all from the comment Vector and from the PDF;
			removeNonFormAnnotations();
		}

	}

	/**
	 * This method will remove all annotations from the page except widgets,
	 * popups and annotations that are never flattened.
	 * 
	 * @throws PDFException
	 */
	public void removeNonFormAnnotations() throws PDFException {

		getAnnotations();
		FieldModel annot;
		int count = 0;
		// Walks forward while removing, so i is stepped back after each removal to avoid skipping
		// the next item.
		for (int i = 0; i < annotations.size(); i++) {
			annot = (FieldModel) annotations.get(i);
			if (annot instanceof FormField || annot instanceof PopupAnnotation || annot instanceof NonFlattenedAnnotation)
				continue;
			else {
				// Remove the annotation entry from the page and the ref from
				// the annotations list
				removeAnnotationRef(annot);
				annotations.remove(i);
				if (annot.getPopup() != null)
					removeAnnotationEntry(annot.getPopup().getDictionary());
				i--;
				count++;
			}
		}
		// The cache is cleared and an event fired only when something was removed.
		if (count > 0) {
			renderCache = new SoftReference(null);
			fireEvent(new DocumentEvent(document, 9, document.getPageIndex(this)));
		}
	}

	/**
	 * Removes or flattens the widget annotations of this page.
	 * 
	 * @param keepHilights
	 *            false to remove the widgets of the highlight widget type.
	 * @param flattenPopups
	 *            false to remove the widgets that are not visible.
	 * @throws PDFException
	 */
	void removeMarkupAnnotations(boolean keepHilights, boolean flattenPopups) throws PDFException {

		getAnnotations();
		if (annotations != null) {
			setEventsEnabled(false);

			FieldModel annot;
			// Walks backwards because removeAnnotation, and drawAnnotationAppearance which calls
			// it, shrink the list during the loop. Events stay off until the end, so only one
			// event is fired.
			for (int i = annotations.size() - 1; i >= 0; i--) {
				annot = (FieldModel) annotations.get(i);
				if (annot instanceof FormField) {
					// A widget is removed if it is a HighlightWidget and keepHilights is false, if
					// it is not visible and flattenPopups is false, or if it is hidden. Every
					// other widget is flattened.
					if ((annot instanceof HighlightWidget && !keepHilights)
							|| (!annot.isVisible() && !flattenPopups) || annot.isHidden()) {
						// remove annotation;
						removeAnnotation(annot);
					} else // flatten the annotation
					{
						drawAnnotationAppearance((FormField) annot);
					}

				}
			}
			renderCache = new SoftReference(null);
			setEventsEnabled(true);
			fireEvent(new DocumentEvent(document, 6, document.getPageIndex(this)));

		}
	}

	/**
	 * Load the resource dictionary associated with the page. If the page doesn't
	 * have one yet, then associate res with the page.
	 */
	private Hashtable loadResources(PdfDictionary res) throws PDFException {
		Hashtable mapping = null;
		if (res != null) {
			PdfDictionary dest = (PdfDictionary) pageDict.get("Resources");
			// With no Resources of its own, the page adopts the given dictionary, and the mapping
			// stays null.
			if (dest != null) {
				mapping = PageResources.merge(dest, res);
				resources.refresh(dest);
			} else {
				pageDict.putIndirect("Resources", res);
				resources.refresh(res);
			}
		}

		return mapping;
	}

	/**
	 * Draws the appearance stream of the widget into the page contents at the
	 * widget's location, then removes the widget from the page.
	 * 
	 * @param widget
	 *            the widget to flatten.
	 */
	public void drawAnnotationAppearance(FormWidget widget) throws PDFException {
		// Generates the widget's appearance and copies it, with its resources merged and renamed,
		// into the page stream inside q/Q. The widget is removed even when it has no appearance
		// stream.
		FormField annot = (FormField) widget;

		AppearanceGenerator.generate(document.getObjectTable(), annot, document);
		PdfStream ap = annot.getAppearanceStream();
		if (ap != null) {
			ap.load();
			Hashtable mapping = loadResources((PdfDictionary) ap.get("Resources"));
			ContentStream content = getContentStream();
			content.write("\nq\n0 g\n");
			Rectangle2D rect = widget.getBounds();
			AffineTransform at = new AffineTransform(getBaseTransform());
			// Moves to the widget's bottom-left in display coordinates, adjusted for the crop
			// offset. scale(1,-1) then restores the y-up space that appearance streams use.
			at.translate(rect.getX(), rect.getY() + rect.getHeight());
			at.translate(-getCropX(), -getFlippedCropY());
			at.scale(1, -1);
			content.writeTransform(at, " cm");

			content.append(PageResources.remap(mapping, ap));
			content.write("\nQ\n");
		}

		removeAnnotation(widget);
		fireEvent(new DocumentEvent(document, 6, document.getPageIndex(this)));
	}

	public void strokeShape(Shape pdfshape, Paint color, double tX, double tY, AffineTransform at) {
		try {
			ContentStream content = getContentStream();
			content.setStrokePaint(color, this);

			AffineTransform pathAT = new AffineTransform(getBaseTransform());
			if (at != null) {
				pathAT.concatenate(at);
			}

			content.writePath(pdfshape.getPathIterator(pathAT), tX, tY, "S");
			invalidateCache();
		} catch (PDFException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	public void drawText(String txt, Font font, Paint color, double transX, double transY, AffineTransform t1)
			throws PDFException {
		ContentStream content = getContentStream();

		String fontName = addFont(font);
		// With no embeddable font, the text is drawn as filled glyph outlines instead.
		if (fontName == null) // Fill the glyph outlines instead
		{
			final GlyphVector glyphs = font.createGlyphVector(new FontRenderContext(t1, true, true), txt);
			fillShape((Shape) glyphs.getOutline((float) transX, (float) transY), color, 0, 0, t1);

		} else {
			content.setTextPaint(color, this);

			content.write("BT\n");
			AffineTransform at = new AffineTransform(getBaseTransform());
			if (t1 != null) {
				at.concatenate(t1);
			}
			at.translate(transX, transY);
			at.concatenate(font.getTransform());
			// The text matrix undoes the y flip of the base transform so glyphs stand upright.
			at.scale(1, -1);
			content.writeTransform(at, " Tm");
			content.write("/" + fontName + " ");
			content.writeNumber(font.getSize2D());
			content.write(" Tf\n");
			// Symbol and ZapfDingbats text is escaped in mode 1 and written as is. All other text
			// is encoded with WinAnsiEncoding.
			if ("ZapfDingbats".equalsIgnoreCase(font.getName()) || "Symbol".equalsIgnoreCase(font.getName())) {
				String str = PdfText.escapeText(txt, 1);
				content.write(str);
			} else {
				String str = PdfText.escapeText(txt, 0);
				content.append(Encoding.forName("WinAnsiEncoding").encode(str, false));
			}

			content.write(" Tj\nET\n");
		}

		invalidateCache();
	}

	/**
	 * This method is used to import the specified font into the PDF page and return
	 * the ID of the font within the PDF. If the font was not previously imported
	 * into the PDF, this method adds the font to the PDF doc
	 * 
	 * @param font
	 *            the font to import
	 * @return the ID which uniquely identifies the font within the page, or null
	 *         if the font could not be added.
	 */
	private String addFont(Font font) throws PDFException {
		PdfReference ref = document.addFont(font);

		if (ref != null)
			return resources.addFont(pageDict, ref);

		return null;
	}

	public Rectangle2D getBleedBox() {
		return bleedBox;
	}

	public Rectangle2D getTrimBox() {
		return trimBox;
	}

	public Rectangle2D getArtBox() {
		return artBox;
	}

	public void setCropBox(Rectangle2D box) throws PDFException {
		PdfArray cropBox = PdfText.toBoxArray(box);
		pageDict.put("CropBox", cropBox);
		// A clone is stored, so later changes to the caller's rectangle do not affect the page.
		this.cropBox = (Rectangle2D) box.clone();
		baseTransform = null;
		if (annotations == null)
			annotations = loadAnnotations();
		if (annotations != null) {
			double height = getPageTop();
			for (int i = 0; i < annotations.size(); i++) {
				((FieldModel) annotations.get(i)).setPageTop(height);
			}
		}

		fireEvent(new DocumentEvent(document, 13, document.getPageIndex(this)));
	}

	public void setBleedBox(Rectangle2D box) {
		PdfArray boxArray = PdfText.toBoxArray(box);
		pageDict.put("BleedBox", boxArray);
		this.bleedBox = (Rectangle2D) box.clone();

		fireEvent(new DocumentEvent(document, 7, document.getPageIndex(this)));
	}

	public void setTrimBox(Rectangle2D box) {
		PdfArray boxArray = PdfText.toBoxArray(box);
		pageDict.put("TrimBox", boxArray);
		this.trimBox = (Rectangle2D) box.clone();

		fireEvent(new DocumentEvent(document, 7, document.getPageIndex(this)));
	}

	public void setArtBox(Rectangle2D box) {
		PdfArray boxArray = PdfText.toBoxArray(box);
		pageDict.put("ArtBox", boxArray);
		this.artBox = (Rectangle2D) box.clone();

		fireEvent(new DocumentEvent(document, 7, document.getPageIndex(this)));
	}

	/**
	 * Copies the annotations of this page into another PDF.
	 * 
	 * @param xref
	 *            destination XRefTable
	 * @param dest
	 *            the array that receives the references to the copied
	 *            annotations
	 * @param pageNum
	 * @throws PDFException
	 */
	void exportAnnotations(XRefTable xref, PdfArray dest, int pageNum) throws PDFException {
		// Only annotations that are already loaded are exported; if none are loaded, nothing is
		// copied.
		if (annotations == null)
			return;

		for (int i = 0; i < annotations.size(); i++) {
			FieldModel annot = (FieldModel) annotations.get(i);
			if (!(annot instanceof PopupAnnotation) && !(annot instanceof FormField)) {

				// The copy is made without a page link, and the target page index is stored in the
				// Page entry instead.
				PdfDictionary annotDict = (PdfDictionary) annot.getDictionary().copy();

				annotDict.remove("P");

				// set page index for popup and link
				annotDict.put("Page", new PdfInteger(pageNum));

				// set NM if one needs it.
				if (annotDict.get("NM") == null) {
					// Each exported annotation gets an NM, so replies can refer to it by name.
					String nm = ColorUtil.formatId(ColorUtil.newId());
					annotDict.put("NM", new PdfString(nm.toCharArray()));
					annot.getDictionary().put("NM", annotDict.get("NM"));
				}

				// fix popup Dictionary
				PdfDictionary popup = (PdfDictionary) annotDict.get("Popup");
				// The popup is copied as well, and its Parent is set only after the annotation has
				// its reference in the target table.
				if (popup != null) {
					popup = (PdfDictionary) popup.copy();
					popup.remove("P");

					// we should set the parent dict after the entry is added to
					// the document.
					popup.remove("Parent");
					annotDict.putIndirect("Popup", popup);
				}

				// fix IRT.
				if (annotDict.get("IRT") instanceof PdfDictionary) {
					// An IRT that points to a dictionary is replaced by that dictionary's NM
					// string, so the link survives outside this file.
					PdfDictionary root = (PdfDictionary) annotDict.get("IRT");
					if (root.get("NM") instanceof PdfString) {
						annotDict.put("IRT", root.get("NM"));
					}
				}

				// Add the annotation to the annotation Array and flush to file
				PdfReference annotRef = xref.addObject(annotDict);
				if (popup != null)
					popup.put("Parent", annotRef);

				// add the annotation to the page in destFile;
				dest.add(annotRef);
			}
		}
	}

	/**
	 * Applies a property to all annotations of this page that are neither
	 * popups nor widgets.
	 * 
	 * @param apProperty
	 * @param apValue
	 */
	public void applyAnnotationProperty(AnnotationProperty apProperty, Integer apValue) throws PDFException {
		if (annotations != null) {
			for (int i = 0; i < annotations.size(); i++) {
				FieldModel annot = (FieldModel) annotations.get(i);
				if (annot != null && !(annot instanceof PopupAnnotation) && !(annot instanceof FormField)) {
					annot.applyProperty(apProperty, apValue);
				}
			}
		}

	}

	public String getGradientShadingName(GradientPaint grp) throws PDFException {

		GradientPattern gradient = null;

		// Linear search for a matching paint. A new pattern is registered only when none matches.
		if (gradientPaints != null) {

			for (int i = 0; i < gradientPaints.size(); i++) {

				gradient = (GradientPattern) gradientPaints.get(i);

				if (GradientPattern.matches(grp, gradient.getPaint())) {

					break; // gradient is found.
				}

				gradient = null;
			}
		} else {
			gradientPaints = new Vector();
		}

		if (gradient == null) {
			// The initial "GP" name is replaced by the resource name that addPattern returns.
			gradient = new GradientPattern("GP", grp, getPageTop());
			gradientPaints.add(gradient);

			// add the Shading dictionary to the document and pattern ref to the
			// page Resource that is
			// associated with the page.
			PdfReference ref = document.getObjectTable().addObject(gradient);
			gradient.setName(resources.addPattern(pageDict, ref));
		}

		return gradient.getName();
	}

	public String getTransparencyGroupName(double alpha1, double alpha2, String alphaName) throws PDFException {

		PdfReference gsRef = document.addTransparency(alpha1, alpha2, alphaName);

		String resName = resources.addExtGState(pageDict, gsRef);

		// Any existing page group is forced to a DeviceRGB transparency group.
		PdfDictionary group = (PdfDictionary) pageDict.get("Group");
		if (group != null) {
			group.put("S", new PdfName("Transparency"));
			group.put("CS", new PdfName("DeviceRGB"));
		} else {
			group = new PdfDictionary();
			group.put("Type", new PdfName("Group"));
			group.put("S", new PdfName("Transparency"));
			group.put("CS", new PdfName("DeviceRGB"));
			pageDict.put("Group", group);
		}
		return resName;
	}

	void setDocument(DocumentModel document) {
		this.document = document;
	}

	/**
	 * Sets the clipping area for following drawing operations.
	 * 
	 * @param clipArea
	 *            the area to clip to, or null to reset the clip
	 * @throws PDFException 
	 */
	public void clipToArea(Area clipArea) throws PDFException {

		ContentStream content = getContentStream();

		// A PDF clip can only shrink within a graphics state, so the state is reset before each
		// new clip. Setting the same area again writes nothing.
		if (clipArea == null) {
			content.resetState();
			content.currentClip = null;
		} else if (!clipArea.equals(content.currentClip)) {
			content.resetState();
			// An empty area clips to a zero-size rectangle, which hides everything that follows.
			if (clipArea.isEmpty())
				content.write("0 0 0 0 re\nW n\n");
			else
				content.writePath(clipArea.getPathIterator(getBaseTransform()), 0, 0, "W n");
			content.currentClip = clipArea;
		}

	}

	/**
	 * Builds, once and then caches, the map from top-left display coordinates to PDF user space
	 * for the crop box. (1,0,0,-1,cropX,cropMaxY) sends display (x,y) to (cropX+x, cropMaxY-y).
	 * For example, with crop box (0,0,612,792), display (10,20) becomes PDF (10,772). setRotation
	 * and setCropBox have the map built again.
	 */
	private AffineTransform getBaseTransform() {
		if (baseTransform == null) {
			// PDF coordinate system has 0,0 at bottom left, so flip it to the
			// top left of the crop box.
			baseTransform = new AffineTransform(1, 0, 0, -1, cropBox.getX(), (cropBox.getY() + cropBox.getHeight()));
			// For a rotated page, the flip is rotated by -rotation. Then any corner that rotation
			// pushes negative is shifted back. For 90 degrees, (w,h) rotates to (-h,w), so only x
			// is shifted, by -h.
			if (rotation != 0) {
				// rotate about the current origin point.
				baseTransform.rotate(Math.toRadians(-rotation));

				// margin is the far crop corner after rotation. A negative component means that
				// axis now runs backwards and needs the translate below.
				Point2D margin = new Point2D.Double(cropBox.getWidth(), cropBox.getHeight());
				AffineTransform.getRotateInstance(Math.toRadians(rotation)).transform(margin, margin);
				if (margin.getX() < 0)
					baseTransform.translate(margin.getX(), 0);
				if (margin.getY() < 0)
					baseTransform.translate(0, margin.getY());

			}
		}

		return baseTransform;
	}

	public Vector searchPage(String key, boolean searchUpper, boolean ignoreCase) throws PDFException {
		return super.searchPage(key, searchUpper, ignoreCase);
	}

	private void fireEvent(DocumentEvent event) {
		// While events are disabled, all page events are dropped, not queued.
		if (eventsEnabled)
			document.fireDocumentEvent(event);
	}

	/**
	 * This method turns document fire events on and off.
	 * 
	 * @param value
	 *            the new enable/disable value for firing events.
	 */
	private void setEventsEnabled(boolean value) {
		eventsEnabled = value;
	}

	PageResources getResources() {
		return resources;
	}

	void clearAnnotations() {
		// The next access reloads the annotations from Annots.
		annotations = null;
	}
}
