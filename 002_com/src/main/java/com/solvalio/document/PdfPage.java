/*
 * Models one PDF page that can both be read from an existing page dictionary and written to with
 * new drawing operations. The constructors work out the media, crop, bleed, trim and art boxes and
 * the rotation, taking missing values from the page tree or from defaults. Drawing calls for
 * shapes, text, images, other pages' content and annotation appearances add PDF operators to one
 * appended stream from getContentStream, mapping top-down Java2D coordinates through a cached base
 * transform. Parsed render objects sit in a soft reference, and annotations are loaded lazily from
 * the Annots array. Changes clear the render cache and fire document events, which writeEnabled
 * can hold back.
 */
package com.solvalio.document;

import com.solvalio.support.ErrorReporter;
import com.solvalio.logging.Logger;
import com.solvalio.document.xref.AnnotationRegistry;
import com.solvalio.document.xref.ContentBuilder;
import com.solvalio.document.xref.ContentGroupPage;
import com.solvalio.document.xref.GradientShading;
import com.solvalio.document.xref.ImageFile;
import com.solvalio.document.xref.ImageReference;
import com.solvalio.document.xref.PageAnnotationHelper;
import com.solvalio.document.xref.PngEncoder;
import com.solvalio.document.xref.RasterEncoder;
import com.solvalio.document.xref.TiffEncoder;
import com.solvalio.xml.XmlElement;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PdfEvent;
import com.solvalio.pdf.PdfMessageException;
import com.solvalio.pdf.Permissions;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.TIFFOptions;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.render.destinations.DocumentContext;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdf.annotation.PopupAnnotation;
import com.solvalio.pdf.xref.PDFLexer;
import com.solvalio.pdf.content.ContentStreamParser;
import com.solvalio.pdf.objects.ObjectTable;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.forms.AcroForm;
import com.solvalio.pdf.forms.FormField2;
import com.solvalio.pdf.forms.TextFieldWidget;
import com.solvalio.pdf.xref.CrossRefTable;
import com.solvalio.pdf.image.ImageConverter;
import com.solvalio.pdf.log.Log;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.rendering.Renderable;
import com.solvalio.pdf.dialogs.OptionalContentLayer;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.util.RotatedBounds;
import com.solvalio.pdf.util.Messages;
import com.solvalio.core.destinations.ObjectCache;
import com.solvalio.render.destinations.PageBase;
import com.solvalio.pdf.catalog.PageTree;
import com.solvalio.render.destinations.ResourceNameMap;
import com.solvalio.render.font.encoding.FontRegistry;
import com.solvalio.render.font.encoding.FontRun;
import com.solvalio.render.graphics.GraphicsCanvas;
import com.solvalio.render.graphics.TextOverlay;
import com.solvalio.pdf.jpeg.JpegWriter;

import com.solvalio.pdf.dom.IPDFPage;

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
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * Three ways to build a page: a blank page of a given size, a bare page dictionary, or a page
 * dictionary together with its page tree for inherited attributes.
 */
public class PdfPage extends PageBase implements Renderable, IPDFPage {
	/**
	 * The backing page dictionary; box, Rotate, Annots, Contents, Resources and Group changes are
	 * all written into it so they are saved with the document.
	 */
	protected PdfDictionary pageDict;
	private PdfDocument document;
	// this is the stream contained by the page
	private ContentBuilder contentStream;
	// generated base transform
	private AffineTransform pageTransform;
	// annotations loaded from the page's Annots array
	private Vector annotations;
	/**
	 * ref to rendered objects.
	 */
	private SoftReference renderCache = new SoftReference(null);
	/**
	 * Assigns names to fonts, images, shadings, groups and optional content in this page's
	 * Resources; in the page-tree constructor it is chained to the tree's inherited resources.
	 */
	protected ResourceNameMap resources;
	/**
	 * Created on the first registerGradient call; holds one GradientShading per distinct paint so
	 * a repeated gradient reuses its shading resource.
	 */
	private Vector gradientPaints;
	/**
	 * In PDF user space with a bottom-left origin; getTopY, getCropY and getPageHeight are all
	 * measured from it.
	 */
	protected Rectangle2D mediaBox;
	/**
	 * The loading constructors intersect it with mediaBox; it sets the size of rendered images and
	 * the origin of the base transform.
	 */
	protected Rectangle2D cropBox;
	/**
	 * Bleed, trim and art boxes fall back to the very same cropBox object when the dictionary
	 * lacks them.
	 */
	private Rectangle2D bleedBox;
	private Rectangle2D trimBox;
	private Rectangle2D artBox;
	/**
	 * Page rotation in degrees; changing it through setRotation discards the cached pageTransform
	 * so the next drawing call rebuilds it.
	 */
	private int rotation;
	/**
	 * Gates fireEvent; the annotation flattening methods turn it off so their intermediate steps
	 * don't notify document listeners.
	 */
	private boolean writeEnabled = true;
	public static final int TEXT_MODE_FILL = 1;
	public static final int TEXT_MODE_NONE = 0;
	public static final int TEXT_MODE_STROKE = 2;

	/**
	 * new PdfPage object
	 *
	 * @param document
	 * @throws PDFException
	 */
	protected PdfPage(PdfDocument document, double width, double height) throws PDFException {
		// Builds a brand-new page of the given size, not backed by any existing dictionary or page
		// tree.
		this.document = document;
		// Both boxes start at the origin with the same size, so the crop box equals the media box.
		mediaBox = new Rectangle2D.Double(0, 0, width, height);
		cropBox = new Rectangle2D.Double(0, 0, width, height);
		pageDict = new PdfDictionary();
		rotation = 0;
		
		// A fresh page has no inherited and no existing resources, so the map starts empty.
		resources = new ResourceNameMap(null, null);
		
		// The dictionary arrays store integers, so a fractional size is truncated: a width of
		// 595.3 is written as 595 while mediaBox keeps 595.3.
		PdfArray mediaArray = new PdfArray();
		mediaArray.add(new PdfInteger((int)mediaBox.getX()));
		mediaArray.add(new PdfInteger((int)mediaBox.getY()));
		mediaArray.add(new PdfInteger((int)mediaBox.getWidth()));
		mediaArray.add(new PdfInteger((int)mediaBox.getHeight()));
		pageDict.put("MediaBox", mediaArray);

		PdfArray cropBoxArray = new PdfArray();
		cropBoxArray.add(new PdfInteger((int)cropBox.getX()));
		cropBoxArray.add(new PdfInteger((int)cropBox.getY()));
		cropBoxArray.add(new PdfInteger((int)cropBox.getWidth()));
		cropBoxArray.add(new PdfInteger((int)cropBox.getHeight()));
		pageDict.put("CropBox", cropBoxArray);

		pageDict.put("Type", new PdfName("Page"));

		// In demo mode with a default font, the evaluation notice is written into the page; a
		// ContentGroupPage is skipped, so overlays made by createOptionalContentGraphics don't get
		// their own copy.
		PdfReference fontRef = document.getDefaultFont();
		if (ErrorReporter.isDemo() && fontRef != null) {
			if (!(this instanceof ContentGroupPage)) {
				drawWatermark(fontRef);
			}
		}
	}

	/**
	 * new PdfPage object
	 *  
	 * @param document
	 * @param pageDict
	 * @throws PDFException
	 */
	PdfPage(PdfDocument document, PdfDictionary pageDict) throws PDFException {
		// Wraps an existing page dictionary with no page tree, so nothing is inherited and
		// resources have no parent map.
		this.document = document;
		this.pageDict = pageDict;

		PdfDictionary res = (PdfDictionary)pageDict.get("Resources");
		resources = new ResourceNameMap(null, res);
		
		// MediaBox is expected in the dictionary here, since later lines use it without a
		// fallback.
		mediaBox = PdfConverter.toRectangle((PdfArray)pageDict.get("MediaBox"));
		
		// CropBox falls back to a copy of the media box and is then clipped to it; for example, a
		// crop of 0,0,700,900 against a media box of 0,0,612,792 yields 0,0,612,792.
		cropBox = PdfConverter.toRectangle((PdfArray)pageDict.get("CropBox"));
		if (cropBox == null) {
			cropBox = mediaBox.getBounds2D();
		}
		cropBox = cropBox.createIntersection(mediaBox);
		
		// Each missing box below shares the crop rectangle itself rather than a copy.
		bleedBox = PdfConverter.toRectangle((PdfArray)pageDict.get("BleedBox"));
		if (bleedBox == null) {
			bleedBox = cropBox;
		}
		trimBox = PdfConverter.toRectangle((PdfArray)pageDict.get("TrimBox"));
		if (trimBox == null) {
			trimBox = cropBox;
		}
		artBox = PdfConverter.toRectangle((PdfArray)pageDict.get("ArtBox"));
		if (artBox == null) {
			artBox = cropBox;
		}
		rotation = ColorUtil.toInt(pageDict.get("Rotate"));
	}

	/**
	 * Loads a page reached through the page tree; MediaBox, CropBox, Resources and Rotate fall
	 * back to the values pageSource carries when the page lacks its own.
	 */
	PdfPage (PdfDocument document, PdfDictionary page, PageTree pageSource) throws PDFException {
		this.document = document;
		this.pageDict = page;
		
		PdfDictionary res = (PdfDictionary) page.get("Resources");
		resources = new ResourceNameMap(pageSource.getResources(), res);
		
		// A missing MediaBox is rebuilt in PDF corner form [x y x+w y+h] from the inherited
		// rectangle and written back into the page, so later readers of the dictionary see it too.
		PdfArray mediaArray = (PdfArray) page.get("MediaBox");
		if (mediaArray == null){
			mediaArray = new PdfArray();
			
			if (pageSource.getMediaBox() != null) {
				mediaArray.add(new PdfNumber(pageSource.getMediaBox().getX()));
				mediaArray.add(new PdfNumber(pageSource.getMediaBox().getY()));
				mediaArray.add(new PdfNumber(pageSource.getMediaBox().getX() + pageSource.getMediaBox().getWidth()));
				mediaArray.add(new PdfNumber(pageSource.getMediaBox().getY() + pageSource.getMediaBox().getHeight()));
			} else {
				// Default to Letter
				mediaArray = PdfConverter.toPdfArray(0, 0, 612d, 792d);
			}
			
			page.put("MediaBox", mediaArray);
		}
		mediaBox = PdfConverter.toRectangle(mediaArray);

		// Crop precedence: the page's own CropBox, then the inherited one (copied), then a copy of
		// the media box; whichever is chosen is intersected with the media box.
		PdfArray cropArray = (PdfArray) page.get("CropBox");
		if (cropArray != null) {
			cropBox = PdfConverter.toRectangle(cropArray);
		} else if (pageSource.getCropBox() != null) {
			cropBox = pageSource.getCropBox().getBounds2D();
		} else {
			cropBox = mediaBox.getBounds2D();
		}
		cropBox = cropBox.createIntersection(mediaBox);

		bleedBox = PdfConverter.toRectangle((PdfArray) page.get("BleedBox"));
		if (bleedBox == null) {
			bleedBox = cropBox;
		}
		trimBox = PdfConverter.toRectangle((PdfArray) page.get("TrimBox"));
		if (trimBox == null) {
			trimBox = cropBox;
		}
		artBox = PdfConverter.toRectangle((PdfArray) page.get("ArtBox"));
		if (artBox == null) {
			artBox = cropBox;
		}
		
		rotation = ColorUtil.toInt(page.get("Rotate"));
		// Only a missing Rotate entry takes the inherited value; an explicit Rotate of 0 on the
		// page overrides the tree.
		if (page.get("Rotate") == null && pageSource != null) {
			rotation = pageSource.getRotate();
		}
		
		// Unlike the first constructor, there is no ContentGroupPage exclusion here.
		PdfReference fontRef = document.getDefaultFont();
		if (ErrorReporter.isDemo() && fontRef != null) {
			drawWatermark(fontRef);
		}
	}

	/**
	 * Makes sure Contents is an array in the dictionary so new streams can be added to it. An
	 * array is returned as is; a single stream is wrapped through its raw reference; a missing
	 * entry becomes an empty array; any other type is replaced by an empty array.
	 */
	private PdfArray ensureContentsArray() throws PDFException {
		PdfObject contents = pageDict.get("Contents");
		PdfArray array = null;
		if (contents instanceof PdfArray) {
			return (PdfArray)contents;
		} 
		if (contents instanceof PdfStream) {
			// turn a PdfStream into a PdfArray.
			PdfReference oldcontent = (PdfReference) pageDict.getRaw("Contents");
			array = new PdfArray();
			array.add(oldcontent);
			pageDict.put("Contents", array);
			return array;
		}
		if (contents == null) {
			contents = new PdfArray();
			pageDict.put("Contents", contents);
			return (PdfArray)contents;
		}
		array = new PdfArray();
		pageDict.put("Contents", array);
		return array;
	}
	
	/**
	 * Writes two text objects: a large label turned 45 degrees and centred on the crop box, and
	 * one smaller line near the top. Sizes scale with the crop box relative to 612 by 792; a 1224
	 * by 792 crop gives wRatio 2 and hRatio 1, so sizes of 144 and 24.
	 */
	private final void drawWatermark(PdfReference fontRef) throws PDFException {
		String company = "Example Vendor";
		String user = "For Evaluation Only";
		String url = "http://www.vendor.example";
		String trial = company + " - " + user + " - " + url;
		// The default font is added to the page resources first, so the Tf operators below can
		// name it.
		String fontName = resources.addFont(pageDict, fontRef);

		double wRatio = cropBox.getWidth() / 612;
		double hRatio = cropBox.getHeight() / 792;
		double size = 72f * Math.max(wRatio, hRatio);
		Font f2 = com.solvalio.document.fonts.standard.DefaultFonts.create((float)size);
		Rectangle2D fb2 = f2.getStringBounds(company, new FontRenderContext(null, false, false));
		double diff1 = fb2.getWidth();
		double diff2 = fb2.getHeight();
		// Rotated 45 degrees, a w by h text box spans w/√2 + h/√2 on each axis; for w=400 and
		// h=100 that is 282.8 + 70.7 = 353.6, which is subtracted from the crop size and halved to
		// centre the label.
		double base = Math.sqrt((diff1 * diff1) / 2) + Math.sqrt((diff2 * diff2) / 2);
		double diffHeight = Math.sqrt((diff2 * diff2) / 2);
		double x;
		x = ( (cropBox.getWidth() - base  ) / 2) + diffHeight - (10 * wRatio) + cropBox.getX() ;
		double y = ((cropBox.getHeight() - base) / 2) + (10 * hRatio) + cropBox.getY();

		StringBuffer overlay = new StringBuffer();
		
		// The matrix 0.707 0.707 -0.707 0.707 is cos, sin, -sin, cos of 45 degrees, which turns
		// the first label diagonally.
		overlay.append("BT\n0.707 0.707 -0.707 0.707 ");
		overlay.append(x);
		overlay.append(" ");
		overlay.append(y);
		overlay.append(" Tm\n");

		overlay.append("0 0 Td\n0.85 0.85 0.85 rg\n");
		overlay.append("/").append(fontName).append(" ").append(size).append(" Tf\n");
		overlay.append("(" + company + ") Tj\n");

		overlay.append("ET\n");

		size = 12f * Math.max(wRatio, hRatio);

		f2 = com.solvalio.document.fonts.standard.DefaultFonts.create((float)size);
		fb2 = f2.getStringBounds(trial, new FontRenderContext(null, false, false));
		double widthDiff2 = fb2.getWidth();
		// The second line is centred horizontally, using its measured width, and placed 20 units
		// (scaled by hRatio) below the crop top.
		x = (cropBox.getWidth() - widthDiff2 ) / 2 + cropBox.getX();
		y = (cropBox.getHeight() - 20 * hRatio) + cropBox.getY();

		overlay.append("BT\n1 0 0 1 ");
		overlay.append(x);
		overlay.append(" ");
		overlay.append(y);
		overlay.append(" Tm\n");
		overlay.append("0 0 Td\n0 0.17 0.65 rg\n");
		overlay.append("/").append(fontName).append(" ").append(size).append(" Tf\n");
		overlay.append("(" + trial + ") Tj\n");
		overlay.append("ET\n");

		// getContentStream puts the appended stream last in Contents, so this text is painted
		// after any existing page content and therefore on top of it.
		ContentBuilder builder = getContentStream();
		builder.reset();
		builder.append(overlay.toString().getBytes());
		// Kept so getWatermark can report exactly what was written.
		watermark = overlay.toString();
	}

	/** The content of the evaluation watermark drawn over the page, or null. */
	private String watermark;

	/**
	 * @return the content of the evaluation watermark drawn over the page (which the page's
	 *         content editing leaves alone), or null
	 */
	public String getWatermark() {
		return watermark;
	}

	/**
	 Gets the cached rendered objects for this page.  If none, parses all
	 objects and caches.
	 */
	@Override
	protected synchronized Vector renderObjects() throws PDFException {
		Vector v = (Vector)renderCache.get();
		if (v != null) {
			return v;
		}
		try {
			v = collectContentObjects();
		} catch (Throwable x) {
			Logger.log(x);
			Log.error(x, "Error Rendering Page: ");
			int x2 = (int)(getMediaBox().getWidth() / 2);
			int y2 = (int)(getMediaBox().getHeight() / 2);
			v = new Vector();
			v.add(new TextOverlay("Error Rendering Page", x2, y2, errorFont, Color.red, 0));
			
			if (x instanceof OutOfMemoryError) {
				v.add(new TextOverlay("Out Of Memory", x2, y2 - 24, messageFont, Color.red, 0));
			} else if (x.getMessage() != null) {
				v.add(new TextOverlay(x.getMessage(), x2, y2 - 24, messageFont, Color.red, 0));
			}
		}
		// The fallback list is cached as well, so a failing page isn't reparsed on every call
		// until the cache is cleared.
		renderCache = new SoftReference(v);
		return v;
	}
	
	
	/**
	 * @return true if this page contains no content
	 * @throws PDFException 
	 */
	public boolean isBlank() throws PDFException {
		// A null or empty list counts as blank; in demo mode, a list of exactly three operations
		// also counts as blank.
		Vector v = renderObjects();
		if (v != null && v.size() != 0 &&
				(!ErrorReporter.isDemo() || v.size() != 3)) {
			return false;
		}
		return true;
	}

	/**
	 * this method parses the content stream for this page and creates a vector
	 * of operator objects.
	 *
	 * @exception PDFException
	 */
	private Vector collectContentObjects() throws PDFException {
		// Collects the content streams (array entries in order, or the single stream) and parses
		// them together in one parser pass; an empty array or any other Contents type yields no
		// operations.
		DocumentContext dc = new DocumentContext(document.getStructure());
		ContentStreamParser csp = new ContentStreamParser(resources, dc);
		Vector contentObjects = new Vector();

		PdfObject contents = pageDict.get("Contents");

		if (contents instanceof PdfArray && ((PdfArray) contents).size() > 0) {
			PdfArray arr = (PdfArray) contents;
			// It is possible to have an array with a single reference to a stream
			for (int i = 0; i < arr.size(); i++) {
				contentObjects.addElement(arr.get(i));
			}
		} else if (contents instanceof PdfStream) {
			contentObjects.addElement(contents);
		}
		csp.parse(contentObjects, null);
		return csp.getOperations();
	}
	
	/**
	 * Find and load all annotations in this page.
	 *
	 * @return
	 */
	private Vector loadAnnotations() throws PDFException {
		// Pass one turns each Annots entry into an Annotation, or finds or creates its form
		// widget; pass two links replies to the root of their reply thread. The AcroForm is
		// created only when an unrecognised widget needs one.
		Vector v = new Vector();
		AcroForm af = document.getAcroFormInternal();
		
		PdfObject contents = pageDict.get("Annots");
		if (contents == null || !(contents instanceof PdfArray)) {
			return v;
		}

		PdfArray arr = (PdfArray) contents;
		PdfReference obj;
		ObjectCache dc = new ObjectCache(document.getStructure());
		PageAnnotationHelper ph = null;
		HashMap annotDictMap = new HashMap();
		HashMap dictAnnotMap = new HashMap();
		
		// Each annotation dictionary is loaded into an annotation object.
		// Widgets that can't be loaded that way are looked up in (or added to)
		// the AcroForm fields.
		for (int index = 0; index < arr.size(); index++) {
			try {
				// Resolving the entry gives the dictionary; a null entry is skipped. Only a
				// PDFException is caught per entry, and it skips just that entry.
				PdfDictionary dict = (PdfDictionary) arr.get(index);
				if (dict == null) {
					continue;
				}
				
				PdfName subtype = (PdfName) dict.get("Subtype");
				// The media box top is passed as the page height for the annotation's coordinate
				// conversion.
				Annotation annot = Annotation.create(dict, (ResourceContext) document.getContentSource(), document.getDestinations(), getTopY());
				
				if (annot != null) {
					v.add(annot);
					annot.setPageRef(this);
					// Both maps link annotation objects and dictionaries; only annotations built
					// here enter them, and the reply pass relies on them.
					dictAnnotMap.put(annot, dict);
					annotDictMap.put(dict, annot);
				} else if (subtype != null && subtype.nameEquals("Widget")) {
					if (af == null) {
						af = document.createAcroForm();
					}
					WidgetAnnotation f = null;
					
					Vector fields = af.getFields();
					// The widget is matched to an existing field by the object and generation
					// numbers of its raw reference; the first field that yields a widget wins.
					obj = (PdfReference) arr.getRaw(index);
					for (int i = 0; f == null && i < fields.size(); i++) {
						FormField2 field = (FormField2) fields.get(i);
						f = FormField2.findWidget(field, obj.getObjectNumber(), obj.getGeneration());
					}
					if (f == null) {
						if (Logger.isVerbose()) {
							System.out.println("Widget " + index + " not found in acroform field, " +
							"Will create a Field and Widget from Annotation");
						}
						// If no field owns it, a field is built from the widget's reference, and
						// that field's first widget stands for it.
						FormField2 field = af.addField((PdfReference) arr.getRaw(index),
								document.getRefHelper());
						if (field != null && field.getWidgets().size() > 0) {
							f = (WidgetAnnotation) field.getWidgets().get(0);
						} else {
							if (Logger.isVerbose()) {
								System.out.println("Couldn't create Widget " + index);
							}
						}
					}
					if (f != null) {
						f.setPageHeight(getTopY());
						
						// One PageAnnotationHelper is created lazily and shared by every widget on
						// this page.
						if (ph == null) {
							ph = new PageAnnotationHelper(this);
						}
						f.setPageRef(ph.getPage());
						v.add(f);
					}
				} else {
					Logger.warn("Couldn't add annotation index " + index + " in PDFPage.getAnnotations ");
				}
			} catch (PDFException e) {
				if (Logger.isVerbose()) {
					e.printStackTrace();
				}
			}
		}
		
		// Only replies are handled here; other annotations keep their pass-one state.
		for (int i = 0; i < v.size(); i++) {
			Annotation annot = (Annotation) v.get(i);
			if (!annot.isReplyTo()) {
				continue;
			}
			
			// walk up the IRT chain to the root of the reply thread
			PdfDictionary annotRoot;
			// The walk goes up while the current dictionary has both an IRT and a StateModel and
			// doesn't refer to itself. Example: C replies to B, and B has a StateModel and replies
			// to A, which has no IRT; starting at B the walk moves to A and stops, so A is the
			// root.
			for (annotRoot = (PdfDictionary) ((PdfDictionary) dictAnnotMap.get(annot)).get("IRT");
					annotRoot.get("IRT") != null && annotRoot.get("StateModel") != null
							&& annotRoot != annotRoot.get("IRT");
					annotRoot = (PdfDictionary) annotRoot.get("IRT")) {
			}

			Annotation rootA = (Annotation) annotDictMap.get(annotRoot);
			// If the root isn't among this page's annotations, the reply stays in the list
			// unlinked. A state root becomes a child linked back to the root; any other reply is
			// filed under its StateModel name.
			if (rootA != null) {
				if (annot.isStateRoot()) {
					rootA.addChild(annot);
					annot.linkReply(rootA, false);
				} else {
					rootA.addKeyed(annot.getDictionary().get("StateModel").asString(), annot);
				}
			}
		}
		return v;
	}

	/**
	 * Loads once under the page lock; the Vector clone is shallow, so callers can reorder their
	 * copy freely but share the Annotation objects.
	 */
	public Vector getAnnotations() throws PDFException {
		synchronized (this) {
			if (annotations == null) {
				annotations = loadAnnotations();
			}
		}
		return (Vector) annotations.clone();
	}

	/**
	 * Everything drawn through the returned graphics goes into this page's appended content
	 * stream.
	 */
	public Graphics2D createGraphics() throws PDFException {
		return new PdfPageGraphics(this, getContentStream());
	}

	/**
	 * On first use, existing content is wrapped in q...Q (save state at the start of the first
	 * stream, restore at the end of the last) so state changes it leaves don't affect new drawing;
	 * then a new stream is added at the end. With a single stream, both go into the same stream.
	 */
	protected ContentBuilder getContentStream() throws PDFException {
		if (contentStream == null) {
			PdfArray contentStmArr = ensureContentsArray();
			if (contentStmArr.size() > 0) {
				PdfStream css = (PdfStream)contentStmArr.get(0);
				css.prependSaveState();

				PdfStream cse = (PdfStream)contentStmArr.get(contentStmArr.size() - 1);
				cse.appendRestoreState();
			}
			contentStream = new ContentBuilder();
			contentStmArr.addIndirect(contentStream);
		}
		return contentStream;
	}
	
	/**
	 * Drawing goes into a separate ContentGroupPage whose dictionary carries the layer's OC
	 * reference. That dictionary is written as an object, registered as a named optional-content
	 * resource of this page, and referenced from this page's stream. The layer must be an
	 * OptionalContentLayer.
	 */
	public Graphics2D createOptionalContentGraphics(Layer ocObject) throws PDFException {
		PdfPage ocPage = new ContentGroupPage(document, this, mediaBox);
		PdfDictionary pdfPage = ocPage.getPageDictionary();
		pdfPage.put("OC", ((OptionalContentLayer)ocObject).getReference());
		PdfReference pdfpageRef = document.getWriter().addObject(pdfPage);
		// set-up the dictionary
		String groupName = resources.addOcg(pageDict, pdfpageRef);
		// insert the group properties code into the real page
		getContentStream().applyOptionalContent(groupName);
		return new PdfPageGraphics(ocPage, ocPage.getContentStream());
	}

	/**
	 * The pixel Width and Height read from the image dictionary become drawImage's default size
	 * when no size is given.
	 */
	private ImageReference registerImage(Image image, ImageOptions options) throws PDFException {
		// add the image to the current page
		PdfReference imageRef = document.getImageReference(image, options);
		String imageName = resources.addImage(pageDict, imageRef);
		ImageReference ref = new ImageReference();
		ImageFile idf = (ImageFile)(imageRef.resolve());
		ref.name = imageName;
		ref.width = ColorUtil.toInt(idf.get("Width"));
		ref.height = ColorUtil.toInt(idf.get("Height"));
		ref.reference = imageRef;
		return ref;
	}

	/**
	 * Returns null when the document supplies no font reference, and drawText then falls back to
	 * filled glyph outlines.
	 */
	private String registerFont(Font font, boolean embed) throws PDFException {
		// register the font into the content
		PdfReference fontRef = document.getFontReference(font, embed);
		if (fontRef != null) {
			return resources.addFont(pageDict, fontRef);
		}
		return null;
	}

	/**
	 * Returns the cropped page size as a rectangle.
	 */
	public Rectangle2D getCropBox() {
		return cropBox;
	}

	/**
	 * Converts this PDF page into a buffered image at 72 DPI
	 *
	 * @return BufferedImage
	 */
	public BufferedImage getImage() throws PDFException {
		return renderImage(72);
	}

	/**
	 * Converts this pdf page into a buffered image at a given DPI
	 *
	 * @param dpi
	 * @return BufferedImage
	 * @throws PDFException
	 */
	public BufferedImage renderImage(int dpi) throws PDFException {
		// The scale passed is dpi/72, so 144 dpi gives 2; Math.abs keeps the image size positive
		// whichever way the rotation turns the crop extent.
		RotatedBounds tr = ColorUtil.computeTransform(Math.toRadians(getRotation()), dpi / 72d, getCropWidth(), getCropHeight());
		// create the buffered image
		int iWidth = (int)Math.abs(tr.size.getX());
		int iHeight = (int)Math.abs(tr.size.getY());

		BufferedImage image = new BufferedImage(iWidth, iHeight, BufferedImage.TYPE_INT_ARGB);
		GraphicsCanvas canvas = new GraphicsCanvas(image);
		// Filling with fully transparent white leaves unpainted areas transparent in the ARGB
		// image.
		canvas.graphics.setColor(new Color(255, 255, 255, 0));
		canvas.graphics.fillRect(0, 0, iWidth, iHeight);
		canvas.graphics.clipRect(0, 0, iWidth, iHeight);
		canvas.graphics.transform(tr.transform);
		// Moving by the crop offset puts the crop box corner at the image origin; getCropY
		// measures from the media top because Java2D y grows downward.
		canvas.graphics.translate(-getCropX(), -getCropY());
		Log.begin();
		// Page content is painted first and annotations second; the second call follows the global
		// comment-rendering hint.
		paintPage(canvas);
		paintPage(canvas, false, PDFRenderHints.isRenderComments(), true);
		canvas.graphics.dispose();
		Log.error("Error getting image for page.");
		return ImageConverter.convert(image);
	}

	/**
	 * Renders the page into an image of the given size, for thumbnails: stretched to the size, or
	 * scaled evenly to fit inside it when keepAspect is set.
	 */
	public BufferedImage renderImage(int width, int height, boolean keepAspect, RenderingHints hints) throws PDFException {
		// Scaling example: a 612 by 792 crop into 200 by 200 gives sx 0.327 and sy 0.253; with
		// keepAspect both become 0.253, so the page fills about 155 by 200 and the rest stays
		// empty.
		RotatedBounds tr = ColorUtil.computeTransform(Math.toRadians(getRotation()), 1, getCropWidth(), getCropHeight());
		double sx = width / Math.abs(tr.size.getX());
		double sy = height / Math.abs(tr.size.getY());
		if (keepAspect) {
			sx = sy = Math.min(sx, sy);
		}
		// BufferedImage rejects a zero or negative size, so the image is at least 1 by 1 even when
		// a zero size is requested.
		BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
		GraphicsCanvas canvas = new GraphicsCanvas(image);
		if (hints != null) {
			canvas.graphics.addRenderingHints(hints);
		}
		canvas.graphics.clipRect(0, 0, width, height);
		canvas.graphics.scale(sx, sy);
		canvas.graphics.transform(tr.transform);
		canvas.graphics.translate(-getCropX(), -getCropY());
		paintPage(canvas);
		paintPage(canvas, false, PDFRenderHints.isRenderComments(), true);
		canvas.graphics.dispose();
		return ImageConverter.convert(image);
	}

	/**
	 * An image of the page of the given size; see {@link #renderImage(int, int, boolean, RenderingHints)}.
	 */
	public BufferedImage getImage(int width, int height, boolean keepAspect) throws PDFException {
		return renderImage(width, height, keepAspect, null);
	}

	/**
	 * Renders a region of this PDF page into a buffered image at a given DPI
	 *
	 * @param r
	 * @param dpi
	 * @return BufferedImage
	 * @throws PDFException
	 */
	public BufferedImage renderRegion(Rectangle2D r, int dpi) throws PDFException {
		// The region is given at 72 dpi in the rotated, crop-relative display space, because its
		// offset is applied before the rotation transform. Sizes round up: a 100.2 wide region at
		// 150 dpi (scale 2.083) needs 208.75 pixels, giving 209.
		double scale = dpi / 72.;
		int w = (int)Math.ceil(r.getWidth() * scale);
		int h = (int)Math.ceil(r.getHeight() * scale);
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		GraphicsCanvas canvas = new GraphicsCanvas(image);
		canvas.graphics.setColor(new Color(255, 255, 255, 0));
		canvas.graphics.fillRect(0, 0, w, h);
		canvas.graphics.scale(scale, scale);
		canvas.graphics.translate(-r.getX(), -r.getY());
		RotatedBounds tr = ColorUtil.computeTransform(Math.toRadians(getRotation()), getCropWidth(), getCropHeight());
		canvas.graphics.transform(tr.transform);
		canvas.graphics.translate(-getCropX(), -getCropY());
		paintPage(canvas);
		paintPage(canvas, false, PDFRenderHints.isRenderComments(), true);
		canvas.graphics.dispose();
		Log.error("Error getting image for page.");
		return ImageConverter.convert(image);
	}
	/**
	 * This converts a page into a JPEG image.
	 */
	public void writeJpeg(OutputStream out, int dpi, float quality) throws IOException, PDFException {
		// The global smoothing hint is on only for the rendering and set back before encoding;
		// both density values in the file are the dpi.
		boolean oldSuppression = PDFRenderHints.getImageSmoothReduction();
		PDFRenderHints.setImageSmoothReduction(true);
		BufferedImage image = renderImage(dpi);
		PDFRenderHints.setImageSmoothReduction(oldSuppression);
			
		JpegWriter.writeJpegWithDensity(out, image, dpi, dpi, quality);
		out.flush();
	}

	public void writePng(OutputStream out, int dpi) throws PDFException, IOException {
		boolean oldSuppression = PDFRenderHints.getImageSmoothReduction();
		PDFRenderHints.setImageSmoothReduction(true);
		BufferedImage image = renderImage(dpi);
		PDFRenderHints.setImageSmoothReduction(oldSuppression);

		PngEncoder.encode(out, image, dpi, dpi);
	}

	public void writeRaster(OutputStream out, int dpi) throws PDFException, IOException {
		boolean oldSuppression = PDFRenderHints.getImageSmoothReduction();
		PDFRenderHints.setImageSmoothReduction(true);
		BufferedImage image = renderImage(dpi);
		PDFRenderHints.setImageSmoothReduction(oldSuppression);

		RasterEncoder.encode(out, image, dpi, dpi);
	}

	/**
	 * Writes this page as a TIFF image to the given stream.
	 */
	public void writeTiff(OutputStream out, double dpi, String ocrStatus) throws IOException, PDFException {
		// The double dpi is truncated to an int for the TIFF options.
		writeTiff(out, new TIFFOptions((int)dpi, ocrStatus));
	}
	
	public void writeTiff(OutputStream out, TIFFOptions tiffOptions) throws IOException, PDFException {
		// Unlike the other writers, the smoothing hint is set back only after the TIFF has been
		// encoded.
		boolean oldSuppression = PDFRenderHints.getImageSmoothReduction();
		PDFRenderHints.setImageSmoothReduction(true);
			
		BufferedImage image2 = renderImage(tiffOptions.getDPI());
		TiffEncoder.encode(out, image2, tiffOptions);
		PDFRenderHints.setImageSmoothReduction(oldSuppression);
	}

	/**
	 * Returns the full media box size for this page.
	 */
	public Rectangle2D getMediaBox() {
		return mediaBox;
	}

	/**
	 * Returns the full page height for this page
	 */
	public double getPageHeight() {
		// Narrowed to float precision and then widened back to double on return.
		return (float)mediaBox.getHeight();
	}

	/**
	 * Returns the full page width for this page
	 */
	public double getPageWidth() {
		return (float)mediaBox.getWidth();
	}

	/**
	 * Returns the cropped page width for this page
	 */
	public double getCropWidth() {
		return cropBox.getWidth();
	}

	/**
	 * Returns the cropped page height for this page
	 */
	public double getCropHeight() {
		return cropBox.getHeight();
	}

	public double getCropX() {
		return cropBox.getX();
	}
	
	/**
	 * Distance from the media top down to the crop top, i.e. the crop's y in top-down coordinates.
	 * Media 0,0,612,792 with crop 36,36,540,720 gives 792 - (36+720) = 36.
	 */
	public double getCropY() {
		return mediaBox.getHeight() + mediaBox.getY() - (cropBox.getY() + cropBox.getHeight());
	}
	/**
	 * returns the location of the top of the page from the bottom.
	 */
	double getTopY() {
		// Example: a media box at y=10 with height 792 gives a top of 802.
		return mediaBox.getHeight() + mediaBox.getY();
	}

	public int getRotation() {
		return rotation;
	}

	public int getPageRotation() {
		return getRotation();
	}

	/**
	 * The display values are the unrotated crop values; rotation is applied separately through
	 * getRotation.
	 */
	public double getDisplayWidth() {
		return getCropWidth();
	}

	public double getDisplayHeight() {
		return getCropHeight();
	}

	public double getDisplayX() {
		return getCropX();
	}

	public double getDisplayY() {
		return getCropY();
	}

	/**
	 * Clears the cached base transform and render objects and writes Rotate; event 13 is also what
	 * setCropBox fires.
	 */
	public void setRotation(int rotation) {
		this.rotation = rotation;
		pageTransform = null;
		pageDict.put("Rotate", new PdfInteger(rotation));
		renderCache = new SoftReference(null);
		// fire page changed event.
		fireEvent(new PdfEvent(document, 13, document.indexOfPage(this)));
	}

	PdfDictionary getPageDictionary() {
		return pageDict;
	}

	ResourceNameMap getResources() {
		return resources;
	}

	public PdfDocument getDocument() {
		return document;
	}
	
	/**
	 * Refreshes every annotation with the given dictionary and registers it
	 * with the document's writer.
	 */
	void refreshAnnotations(PdfDictionary dict) throws PDFException {
		// Loads the annotations if needed, then writes each one's actions using the given
		// dictionary and registers it with the document's writer.
		if (annotations == null) {
			annotations = loadAnnotations();
		}
		if (annotations != null) {
			for (int i = 0; i < annotations.size(); i++) {
				Annotation annot = (Annotation) annotations.get(i);
				annot.writeActions(dict);
				
				AnnotationRegistry.register(document.getWriter(), annot, document);
			}
		}
	}
	
	/**
	 * Every drawing method calls this after writing, so the next renderObjects reparses; event 1
	 * tells listeners this page changed.
	 */
	public void invalidateRenderCache() {
		renderCache = new SoftReference(null);
		fireEvent(new PdfEvent(document, 1, document.indexOfPage(this)));
	}
	
	public FormField addTextAnnotation(String s, Rectangle2D boundingBox) throws PDFException {
		// The AcroForm is created on demand. The field is built with the page rotation and
		// registered through the writer, and its first widget, if there is one, is placed on this
		// page; the field is returned either way.
		AcroForm acroForm = (AcroForm) document.getForm();
		if (acroForm == null) {
			acroForm = document.createAcroForm();
		}
		TextFieldWidget f = TextFieldWidget.createField(acroForm, null, null, s, boundingBox, 0, getRotation());
		acroForm.registerField((CrossRefTable) document.getWriter(), null, f);
		
		if (f.getWidgets() != null && f.getWidgets().size() > 0) {
			WidgetAnnotation ff = (WidgetAnnotation)f.getWidgets().get(0);
			ff.setBounds(boundingBox);
			insertAnnotation(ff, true);
		}
		return f;
	}
	
	public Annotation addAnnotationWithResult(Annotation annot) throws PDFException {
		// Returns the same object it was given once it has been inserted.
		Annotation cached = annot;
		insertAnnotation(cached, true);
		return cached;
	}

	public void addAnnotation(Annotation annot) throws PDFException {
		insertAnnotation(annot, true);
	}

	/**
	 * Preconditions: the annotation has a dictionary, and its P entry is empty; removeAnnotation
	 * clears P, so a removed annotation can be inserted again. Permissions block insertion only
	 * when both annotation editing and document editing are denied.
	 */
	void insertAnnotation(Annotation annot, boolean fireEvent) throws PDFException {
		Annotation pdfAnnot = annot;
		PdfDictionary annotDict = pdfAnnot.getDictionary();
	
		if (annotDict == null) {
			throw new PDFException("Error adding annotations - null dictionary");
		}

		if (annotDict.getRaw("P") != null) {
			throw new PDFException("Annotation already belongs to a page."); 
		}

		Permissions perms = document.getPermissions();
		if (perms != null && !perms.canModifyAnnotations() && !perms.canModifyDocument()) {
			throw new PdfMessageException(Messages.get("Nopermissiontomodifyannotations"));
		} 

		// The list is loaded before Annots changes; loading afterwards would read the new entry
		// from the dictionary and then add it to the list a second time below.
		getAnnotations();

		PdfArray annots;
		PdfObject contents = pageDict.get("Annots");
		if (contents == null || !(contents instanceof PdfArray)) {
			annots = new PdfArray();
			pageDict.put("Annots", annots);
		} else {
			annots = (PdfArray)contents;
		}
		
		// The popup goes into Annots first. Its Parent is cleared and set again only after the
		// parent's reference in this array exists.
		PdfDictionary popup = (PdfDictionary) annotDict.get("Popup");
		if (popup != null) {
			popup.remove("Parent");
			annots.addIndirect(popup);
		}
		PdfReference annotRef = annots.addIndirect(annotDict);

		// P points back to this page's dictionary and marks the annotation as placed.
		annotDict.putIndirect("P", pageDict);

		if (popup != null) {
			popup.put("Parent", annotRef);
		}
		
		annotations.add(annot);
		pdfAnnot.setPageRef(this);
		pdfAnnot.setPageHeight(getTopY());
		
		if (fireEvent) {
			fireEvent(new PdfEvent(document, 8, getPageIndex(), annot));
		}
	}
	
	/**
	 * Return the index of this page in the document.
	 * @return int
	 */
	public int getPageIndex() {
		return document.indexOfPage(this);
	}

	/**
	 * Removes the Annots entry, the P link, the popup entry, every keyed reply that has an
	 * InReplyTo (recursively), and for widgets the AcroForm widget, then fires event 10. The
	 * annotation must be in this page's list.
	 */
	public void removeAnnotation(Annotation annotation) throws PDFException {
		Annotation annot = annotation;
		getAnnotations();
		int annotationIndex = annotations.indexOf(annotation);
		
		if (annotationIndex < 0) {
			throw new PDFException("Invalid annotation reference");
		}
		
		removeAnnotationEntryFor(annot);
		annotations.remove(annotation);
		// off the page, so that it can be added again (redo)
		annot.getDictionary().remove("P");
		if (annot.getPopup() != null) {
			removeAnnotationEntry(annot.getPopup().getDictionary());
		}
		
		if (annot.getAnnotationsByKey() != null) {
			// Remove the reply annotations
			for (String type : (Set<String>)annot.getAnnotationsByKey().keySet()) {
				Vector children = annot.getAnnotationsFor(type);
				for (int i=0; i<children.size(); i++) {
					Annotation reply = (Annotation) children.get(i);
					if (reply.getInReplyTo() == null) {
						continue;
					}
					removeAnnotation(reply);
				}
			}
		}
		
		if (annotation instanceof WidgetAnnotation && getDocument().getForm() != null) {
			AcroForm aForm = (AcroForm)getDocument().getForm();
			aForm.removeWidget((WidgetAnnotation)annotation);
		}
		
		fireEvent(new PdfEvent(document, 10, getPageIndex(), annotation));
	}
	
	/**
	 * Matches by object identity, so it relies on the array resolving to the same dictionary
	 * objects the annotations hold; only the first match is removed, and no match throws.
	 */
	private void removeAnnotationEntry(PdfDictionary annotationDict) throws PDFException {
		PdfArray annots = (PdfArray)pageDict.get("Annots");
		if (annots == null) {
			throw new PDFException("Inconsistent annotation state.");
		} else {
			for (int i = 0; i < annots.size(); i++) {
				if (annots.get(i) == annotationDict) {
					annots.remove(i);
					return;
				}
			}
			throw new PDFException("Inconsistent annotation state.");
		}
	}
	
	/**
	 * Same search as removeAnnotationEntry, but compares each resolved entry with the annotation's
	 * own dictionary.
	 */
	private void removeAnnotationEntryFor(Annotation annotation) throws PDFException {
		PdfArray annots = (PdfArray)pageDict.get("Annots");
		if (annots == null) {
			throw new PDFException("Inconsistent annotation state.");
		} else {
			for (int i = 0; i < annots.size(); i++) {
				PdfDictionary page = (PdfDictionary)annots.get(i);
				if (page == annotation.getDictionary()) {
					annots.remove(i);
					return;
				}
			}
			throw new PDFException("Inconsistent annotation state.");
		}
	}

	public void drawImage(Image image, int x, int y, Color maskColor, AffineTransform transform, ImageOptions options) throws PDFException {
		// A size of 0 by 0 means the image's natural pixel size.
		drawImage(image, x, y, 0, 0, maskColor, transform, options);
	}


	public void drawImage(Image image, int x, int y, int w, int h, Color maskColor, AffineTransform transform, ImageOptions options) throws PDFException {
		ImageReference ref = registerImage(image, options);
		
		// Zero or negative sizes fall back to the registered pixel size.
		if (w <= 0 ) {
            w = ref.width;
        } 
		if (h <= 0) {
            h = ref.height;
        }
		
		ContentBuilder content = getContentStream();
		content.append("q\n");
        // The mask colour fills the target rectangle inside the same q...Q, underneath the image.
        if (maskColor != null) {
            fillShape(new Rectangle2D.Double(x, y, w, h), maskColor, 0, 0, transform);
        }
        
		AffineTransform at = new AffineTransform(getBaseTransform());
		if (transform != null) {
			at.concatenate(transform);
		}
		// The image is drawn in a unit square, flipped to suit top-down coordinates: with x=10,
		// y=20, w=100, h=50, image point (0,0) maps to 10,70 and (0,1) to 10,20, so the image's
		// top row lands at the given y.
		at.translate(x, y);
		at.translate(0, h);
		at.scale(w, -h);
		content.append(at, " cm");
		content.append("/"+ref.name+" Do\n");
		content.append("Q\n");

		invalidateRenderCache();
	}
	
	 /**
	  * Each call adds the file's image as a new object, with no sharing, and draws it at its
	  * natural pixel size using the same flipped placement as drawImage.
	  */
	 public void drawImageFile(File file, int x, int y, AffineTransform transform) throws PDFException, IOException {
        
			ImageFile imageFile = ImageFile.load(file);
			PdfReference imageRef = document.getWriter().addObject(imageFile);
			String imageName = resources.addImage(pageDict, imageRef);
			ContentBuilder binaryContent = getContentStream();

			binaryContent.append("q\n");

			AffineTransform at = new AffineTransform(getBaseTransform());
			if (transform != null) {
				at.concatenate(transform);
			}
			at.translate(x, y);
			at.translate(0, imageFile.getPixelHeight());
			at.scale(imageFile.getPixelWidth(), -imageFile.getPixelHeight());
			binaryContent.append(at, " cm");
			binaryContent.append("/"+imageName+" Do\n");
			binaryContent.append("Q\n");

			invalidateRenderCache();
	 }
	
	/**
	 * A read-only view: a single stream is wrapped in a temporary array that isn't stored, and any
	 * other form yields null; unlike ensureContentsArray, it never changes the dictionary.
	 */
	private PdfArray getContentsArray() throws PDFException {
		PdfObject contents = pageDict.get("Contents");
		if (contents instanceof PdfArray) {
			return  (PdfArray)contents;
		} else if (contents instanceof PdfStream) {
			PdfArray a = new PdfArray();
			a.add(((PdfStream)contents).getReference());
			return a;
		}
		return null;
	}
	

	/**
	 * Copies another page's content over this page: source resource names are mapped into this
	 * page's resources, each stream is rewritten with the new names, and the result is wrapped in
	 * q...Q with black fill and the placement matrix.
	 */
	public void drawPageContents(PdfPage fromPage, double alignX, double alignY, double scaleX, double scaleY) throws PDFException {
		PdfArray pcontents = fromPage.getContentsArray();
		if (pcontents == null || pcontents.size() <= 0) {
			return;
		}
		
		Hashtable remap = buildResourceMap((PdfDictionary)fromPage.pageDict.get("Resources"));
		ContentBuilder content = getContentStream();
		content.append("\nq\n0 g\n");
		content.append(buildPageTransform(this, fromPage, alignX, alignY, scaleX, scaleY), " cm");
		
		// Adds a space between streams when the previous one ended on a non-whitespace byte, so
		// tokens don't merge across the join, e.g. "Tj" followed by "BT" would otherwise become
		// "TjBT".
		boolean expectWhiteSpace = false;
		for (int i = 0; i < pcontents.size(); i++) {
			if (expectWhiteSpace) {
				content.append(" ");
			}
			byte[] bfr = ResourceNameMap.rewriteStream(remap, (PdfStream)pcontents.get(i));
		
			if (bfr.length > 0) {
				content.append(bfr);
				expectWhiteSpace = !PDFLexer.isWhitespaceByte(bfr[bfr.length - 1]);
			}
		}
		content.append("\nQ\n");
	}
	
	/**
	 * Inserts the source page's content as a new stream before this page's
	 * existing content.
	 * @param sourcePage
	 * @param alignx - the x offset
	 * @param aligny - the y offset
	 * @param scalex - the horizontal scale
	 * @param scaley - the vertical scale
	 * @throws PDFException 
	 */
	public void appendPageContents(PdfPage sourcePage, double alignx, double aligny, double scalex, double scaley)
			throws PDFException {
		// Same rewriting as drawPageContents, but written as its own stream inserted first in
		// Contents, so the source is painted underneath this page's content.
		PdfArray sContents = sourcePage.getContentsArray();
		if (sContents == null || sContents.size() <= 0) {
			return;
		}

		Hashtable remap = buildResourceMap((PdfDictionary)sourcePage.pageDict.get("Resources"));
		ContentBuilder content = new ContentBuilder();

		content.append("q\n");
		content.append(buildPageTransform(this, sourcePage, alignx, aligny, scalex, scaley), " cm");

		boolean expectWhiteSpace = false;
		for (int i = 0; i < sContents.size(); i++) {
			if (expectWhiteSpace) {
				content.append(" ");
			}
			byte[] bfr = ResourceNameMap.rewriteStream(remap, (PdfStream)sContents.get(i));

			if (bfr.length > 0) {
				content.append(bfr);
				expectWhiteSpace = !PDFLexer.isWhitespaceByte(bfr[bfr.length - 1]);
			}
		}
		content.append("\nQ\n");
		PdfReference contentRef = document.getWriter().addObject(content);
		ensureContentsArray().insertIndirect(contentRef, 0);
	}


	/**
	 * Picks the placement matrix by the rotation difference between the pages. Java's % keeps the
	 * sign, so a target at 0 and a source at 90 give -90, which goes to the quarter-turn branch.
	 */
	private AffineTransform buildPageTransform(PdfPage targetPage, PdfPage sourcePage, double alignX, 
			double alignY, double scaleX, double scaleY) {
		int rot = (getRotation() - sourcePage.getRotation()) % 360;
        if (rot != 0) {
			if (rot % 180 == 0) {
				RotatedBounds tr = ColorUtil.computeTransform(Math.toRadians(rot), sourcePage.getCropWidth(), sourcePage.getCropHeight());
				tr.transform.translate(-sourcePage.getCropX() * scaleX, -sourcePage.getCropY() * scaleY);
				
				// For half turns the crop-height difference shifts the source so its top lines up
				// with the target's.
				double diff = getCropHeight() - sourcePage.getCropHeight(); 
				tr.transform.translate(0, -diff);
				
				tr.transform.translate(alignX, alignY);
				tr.transform.scale(scaleX, scaleY);
				return tr.transform;
			} else {
				RotatedBounds trS = ColorUtil.computeTransform(Math.toRadians(rot), sourcePage.getCropWidth(), sourcePage.getCropHeight());
				// A quarter turn swaps the axes, so the crop offsets, the alignments and the
				// scales are applied with x and y exchanged.
				trS.transform.translate(-sourcePage.getCropY() * scaleY, -sourcePage.getCropX() * scaleX);
				RotatedBounds tr = ColorUtil.computeTransform(Math.toRadians(targetPage.getRotation()), targetPage.getCropWidth(), targetPage.getCropHeight());
				double diff = Math.abs(tr.size.getY()) - Math.abs(trS.size.getY());
				trS.transform.translate(-diff, 0);
				trS.transform.translate(alignY, alignX);
				trS.transform.scale(scaleY, scaleX);
				return trS.transform;
			}
		} else {
			// No rotation difference: both crops 0,0,612,792 with scale 0.5 and no alignment give
			// dx 0 and dy 792-396 = 396, placing the half-size source at the top left; a positive
			// alignY moves it down.
			double dx = cropBox.getX() - sourcePage.cropBox.getX() + alignX;
			double dy = (cropBox.getMaxY() - (sourcePage.cropBox.getMaxY() * scaleY)) - alignY;
			return new AffineTransform(scaleX, 0, 0, scaleY, dx, dy);				
		}
	}


	/**
	 * Paint operators come first, then the path mapped into PDF space by the base transform and
	 * the optional transform, filled with f. PDFException is rethrown unchecked with only its
	 * message, since this method declares no checked exceptions.
	 */
	public void fillShape(Shape shape, Paint paint, double alignX, double alignY, AffineTransform transform) {
		try {
			ContentBuilder content = getContentStream();
			content.appendPaint(paint, this);
			AffineTransform at = new AffineTransform(getBaseTransform());
			if (transform != null) {
				at.concatenate(transform);
			}
			PathIterator curve = shape.getPathIterator(at);
			content.append(curve, alignX, alignY, "f");
			invalidateRenderCache();
		} catch (PDFException x) {
			throw new RuntimeException(x.getMessage());
		}
	}
	
	/**
	 * Flattens one annotation into the page content and then removes it. Annotations that aren't
	 * widgets, links or popups and have no appearance are painted at their bounds through
	 * Graphics2D; those with a normal appearance stream have it copied in; any others are left
	 * untouched.
	 */
	public void drawAnnotation(Annotation annot) throws PDFException {
		getAnnotations();
		
		if (annotations != null) {
			if (annotations.indexOf(annot) < 0) {
				throw new PDFException("Invalid annotation reference");
			}
			// Events are held back while drawing and turned on just before removal, so only the
			// removal event fires; the finally block turns them back on on every path.
			setWriteEnabled(false);
			try {
			if (!(annot instanceof WidgetAnnotation) && !(annot instanceof LinkAnnotation) && !(annot instanceof PopupAnnotation)
					&& (!isStreamOrComponent(annot) || annot.getAppearance() == null)) {
				RotatedBounds tr = ColorUtil.computeTransform(Math.toRadians(getRotation()), getCropWidth(), getCropHeight());
				Graphics2D g = createGraphics();
				g.transform(tr.transform);
				g.translate(-getCropX(), -getCropY());
				Rectangle2D r = annot.getBounds();
				g.translate(r.getX(), r.getY());
				annot.paint(g);
				g.translate(-r.getX(), -r.getY());
				setWriteEnabled(true);
				removeAnnotation(annot);
			} else if (isStreamOrComponent(annot) && annot.getNormalAppearance() != null) {
				drawStreamAnnotation(annot);
				setWriteEnabled(true);
				removeAnnotation(annot);
			}
			} finally {
				setWriteEnabled(true);
			}
		}
	}
	
	/**
	 * Draws every annotation into the content (hidden ones only when drawInvisible is set);
	 * afterwards only annotations that aren't widgets, links or popups are removed from the page.
	 */
	public void drawAnnotations(boolean drawInvisible) throws PDFException {
		getAnnotations();

		if (annotations != null) {
			setWriteEnabled(false);

			RotatedBounds tr = ColorUtil.computeTransform(Math.toRadians(getRotation()), getCropWidth(), getCropHeight());
			Graphics2D g = createGraphics();
			g.transform(tr.transform);
			g.translate(-getCropX(), -getCropY());

			for (int i = 0; i < annotations.size(); i++) {
				Annotation annot = (Annotation) annotations.get(i);
				if (!(annot instanceof WidgetAnnotation) && !(annot instanceof LinkAnnotation)
						&& !(annot instanceof PopupAnnotation)
						&& (!isStreamOrComponent(annot) || annot.getAppearance() == null)) {
					if (annot.isDisplayed() || drawInvisible) {
						Rectangle2D r = annot.getBounds();
						g.translate(r.getX(), r.getY());
						annot.paint(g);
						g.translate(-r.getX(), -r.getY());
					}
				} else if (isStreamOrComponent(annot) && annot.getNormalAppearance() != null) {
					drawStreamAnnotation((Annotation)annot);
				}
			}
			
			setWriteEnabled(true);
			removeNonWidgetAnnotations();
		}
	}
	
	
	/**
	 * Stepping i back after a removal makes the element that moved into slot i get checked next.
	 * Event 9 fires once, and only if something was removed.
	 */
	public void removeNonWidgetAnnotations() throws PDFException {
		getAnnotations();
		int annotRemoved = 0;
		for (int i = 0; i < annotations.size(); i++) {
			Annotation annot = (Annotation) annotations.get(i);
			if (annot instanceof WidgetAnnotation || annot instanceof LinkAnnotation || 
					annot instanceof PopupAnnotation) {
				continue;
			}
			
			removeAnnotationEntryFor(annot);
			annotations.remove(i);
			if (annot.getPopup() != null) {
				removeAnnotationEntry(annot.getPopup().getDictionary());
			}
			i = i - 1;
			annotRemoved ++;
		}
		
		if (annotRemoved > 0) {
			renderCache = new SoftReference(null);
			fireEvent(new PdfEvent(document, 9, document.indexOfPage(this)));
		}
	}
	
	/**
	 * Draws the form fields into the page content, removing the ones that are
	 * excluded or hidden.
	 */
	void drawAllAnnotations(boolean drawFields, boolean drawAnnotations) throws PDFException {
		// The loop runs backwards because removeAnnotation and drawFormField both shrink the list.
		// A widget is removed if fields are not wanted, if it isn't displayed and annotations are
		// not wanted, or if it is hidden; otherwise it is drawn. Non-widgets are ignored.
		getAnnotations();
		
		if (annotations != null) {
			setWriteEnabled(false);
			
			for (int i = annotations.size() - 1; i >= 0; i--) {
				Annotation annot = (Annotation) annotations.get(i);
				if (annot instanceof WidgetAnnotation) {
					if ( (annot instanceof WidgetAnnotation && !drawFields)
							|| (!annot.isDisplayed() && !drawAnnotations)
							|| annot.isHidden()) {
						removeAnnotation(annot);
					} else {
						 drawFormField(annot);
					}
				}
			}
			renderCache = new SoftReference(null);
			setWriteEnabled(true);
			fireEvent(new PdfEvent(document, 6, document.indexOfPage(this)));
		}
	}
	
	/**
	 * With a source dictionary and existing page resources, it returns a name map from source to
	 * page names. If the page has no Resources, the source dictionary is adopted as the page's
	 * indirect Resources and null is returned, so streams are copied without renaming. A null
	 * source also gives null.
	 */
	private Hashtable buildResourceMap(PdfDictionary remap) throws PDFException {
		if (remap != null) {
			PdfDictionary rc = (PdfDictionary) pageDict.get("Resources");
			if (rc != null) {
				Hashtable names = ResourceNameMap.buildMap(rc, remap);
				resources.releaseResources(rc);
				return names;
			}
			PdfReference ref = pageDict.putIndirect("Resources", remap);
			resources.releaseResources((PdfDictionary) ref.resolve());
		}
		return null;
	}
	
	/**
	 * Registers the widget, then copies its normal appearance into the content. Rotation is set to
	 * 0 for the copy so the base transform is unrotated, and then restored. The widget is removed
	 * and event 6 fires even without an appearance.
	 */
	public void drawFormField(Annotation formField) throws PDFException {
		WidgetAnnotation formField2 = (WidgetAnnotation)formField;
		AnnotationRegistry.register(document.getWriter(), formField2, document);
		
		PdfStream appearanceFormStream = formField2.getNormalAppearance();
		
		if (appearanceFormStream != null) {
			int oldRotation = rotation;
			if (this.rotation != 0) {
				setRotation(0);
			}
			
			try {
				appearanceFormStream.applyRotation();
			} catch (IOException e) {
				throw new PDFException(e.getMessage());
			}
			
			Hashtable remapDict = buildResourceMap((PdfDictionary) appearanceFormStream.get("Resources"));

			ContentBuilder content = getContentStream();
			content.append("\nq\n0 g\n");

			Rectangle2D bounds = formField.getBounds();
			AffineTransform at = new AffineTransform(getBaseTransform());
			// Moves to the bottom-left of the widget bounds in top-down space, then flips y:
			// bounds 100,200,50,20 put the appearance origin at 100,220 with y pointing up.
			at.translate(bounds.getX(), bounds.getY() + bounds.getHeight());
			at.translate(-getCropX(), -getCropY());
			at.scale(1, -1);
			content.append(at, " cm");

			content.append(ResourceNameMap.rewriteStream(remapDict, appearanceFormStream));
			content.append("\nQ\n");
			
			 if(oldRotation != rotation){
				 setRotation(oldRotation);
			 }
		}
		
		removeAnnotation(formField); 
		fireEvent(new PdfEvent(document, 6, document.indexOfPage(this)));
	}
	
	/**
	 * Same placement as drawFormField, but the state is saved and restored through the builder,
	 * and the annotation stays on the page.
	 */
	private void drawStreamAnnotation(Annotation annot) throws PDFException {
			Annotation streamAnnot = annot;
			
			PdfStream aStream = null;
			aStream = streamAnnot.getNormalAppearance();
				
			if (aStream != null) {
				int oldRotation = rotation;
				if (this.rotation != 0) {
					setRotation(0);
				}
				
				Hashtable remapDict = buildResourceMap((PdfDictionary) aStream.get("Resources"));
				// A null map with appearance resources present means the page adopted them as its
				// own Resources, so the page's new dictionary is passed to the resource map.
				if (remapDict == null && ((PdfDictionary) aStream.get("Resources")) != null) {
					resources.releaseResources((PdfDictionary) pageDict.get("Resources"));
				}

				ContentBuilder content = getContentStream();
				content.prependSaveState();

				Rectangle2D bounds = streamAnnot.getBounds();
				AffineTransform at = new AffineTransform(getBaseTransform());
				at.translate(bounds.getX(), bounds.getY() + bounds.getHeight());
				at.translate(-getCropX(), -getCropY());
				at.scale(1, -1);
				content.append(at, " cm");

				content.append(ResourceNameMap.rewriteStream(remapDict, aStream));
				content.appendRestoreState();
				
				if(oldRotation != rotation){
					 setRotation(oldRotation);
				}
				
				invalidateRenderCache();
			}
	}
	
	private boolean isStreamOrComponent(Annotation annot) throws PDFException {
		Annotation pdfAnnot = annot;
		// True when the annotation has an appearance dictionary or a component, either of which
		// the drawing methods use instead of painting directly.
		if (pdfAnnot.getAppearanceDict() != null || pdfAnnot.getComponent() != null) {
			return true;
		}
		return false;
	}

	/**
	 * Same path mapping as fillShape, but uses stroke paint and the S operator; PDFException is
	 * rethrown unchecked in the same way.
	 */
	public void strokeShape(Shape shape, Paint paint, double alignX, double alignY, AffineTransform transform) {
		try {
			ContentBuilder content = getContentStream();
			content.appendStrokePaint(paint, this); 
			AffineTransform at = new AffineTransform(getBaseTransform());
			if (transform != null) {
				at.concatenate(transform);
			}
			
			PathIterator curve = shape.getPathIterator(at);
			content.append(curve, alignX, alignY, "S");
			invalidateRenderCache();
		} catch (PDFException x) {
			throw new RuntimeException(x.getMessage());
		}
	}

	/**
	 * Strategies in order: no font reference means filled glyph outlines; ZapfDingbats or Symbol
	 * means raw string bytes marked symbolic; text the registry can encode whole is written as one
	 * run; otherwise the text is split into runs.
	 */
	public void drawText(String text, Font font, Paint paint, double x, double y, AffineTransform transform) throws PDFException {
		ContentBuilder content = getContentStream();
		String fontName = registerFont(font, true);
		if (fontName == null) {
			GlyphVector v = font.createGlyphVector(new FontRenderContext(transform, true, true), text);
			Shape shape = v.getOutline((float)x, (float)y);
			fillShape(shape, paint, 0, 0, transform);
			invalidateRenderCache();
			return;
		}

		if ("ZapfDingbats".equalsIgnoreCase(font.getName()) ||
				"Symbol".equalsIgnoreCase(font.getName())) {
			byte[] bytes = PdfString.toBytes(text);
			writeTextRun(content, font, fontName, paint, x, y, transform, bytes, true);
			invalidateRenderCache();
			return;
		}
		
		byte[] bytes = FontRegistry.getInstance().encode(text, true);
		if (bytes != null) {
			writeTextRun(content, font, fontName, paint, x, y, transform, bytes, false);
			invalidateRenderCache();
			return;
		}

		// Otherwise split the text into runs the font can encode and runs drawn as outlines.
		FontRenderContext frc = new FontRenderContext(transform, true, true);
		// Each run's byte count is also used as its character count, so a run must hold one byte
		// per character. For runs "ab", "X", "c", idx goes 0, 2, 3, 4 while x advances by each
		// run's measured width.
		Vector runs = FontRegistry.getInstance().split(text);
		int idx = 0;
		for (int i = 0; i < runs.size(); i++) {
			FontRun run = (FontRun)runs.get(i);
			if (run.getKind() == 0) {
				writeTextRun(content, font, fontName, paint, x, y, transform, run.getBytes(), false);
				Rectangle2D r = font.getStringBounds(text.substring(idx, idx + run.getBytes().length), frc);
				x += r.getWidth();
				idx += run.getBytes().length;
			} else {
				GlyphVector v = font.createGlyphVector(frc, text.substring(idx, idx + run.getBytes().length));
				Shape shape = v.getOutline((float)x, (float)y);
				fillShape(shape, paint, 0, 0, transform);
				x += v.getLogicalBounds().getWidth();
				idx += run.getBytes().length;
			}
		}
		
		invalidateRenderCache();
	}
	
	/**
	 * The text matrix combines the base transform, the optional transform, the position, the font
	 * transform, and a y flip that cancels the base transform's flip so glyphs stand upright.
	 * Paint is set before BT.
	 */
	private void writeTextRun(ContentBuilder content, Font font, String fontName, Paint paint, double x, double y, AffineTransform transform, byte[] bytes, boolean symbolic) throws PDFException {
		content.appendTextPaint(paint, this);
		content.append("BT\n");
		AffineTransform at = new AffineTransform(getBaseTransform());
		if (transform != null) {
			at.concatenate(transform);
		}
		at.translate(x, y);
		at.concatenate(font.getTransform());
		at.scale(1, -1);
		content.append(at, " Tm");
		content.append("/" + fontName  + " ");
		content.append(font.getSize2D());
		content.append(" Tf\n");
		content.append(PdfString.encode(bytes, true, symbolic));
		content.append(" Tj\n");
		content.append("ET\n");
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

    /**
     * The new crop box is cloned and not intersected with the media box, unlike in the
     * constructors. Loaded annotations get the media-box top again as their page height; event 13
     * follows.
     */
    public void setCropBox(Rectangle2D cropBox) throws PDFException {
    	PdfArray a = PdfConverter.toPdfRectArray(cropBox);
    	pageDict.put("CropBox", a);
    	this.cropBox = (Rectangle2D) cropBox.clone();
    	
    	// need to change the placement of the annotation
		if (annotations == null) {
			annotations = loadAnnotations();
		}
		if (annotations != null) {
			double pheight = getTopY();
			for (int i = 0; i < annotations.size(); i++) {
				Annotation annot = (Annotation) annotations.get(i);
				annot.setPageHeight(pheight);
			}
		}
		
		fireEvent(new PdfEvent(document, 13, document.indexOfPage(this)));
	}

	/**
	 * Stored as a clone, so later changes to the caller's rectangle don't reach the page; event 7
	 * also fires for the trim and art setters.
	 */
	public void setBleedBox(Rectangle2D rect) {
		PdfArray a = PdfConverter.toPdfRectArray(rect);
    	pageDict.put("BleedBox", a);
    	this.bleedBox = (Rectangle2D) rect.clone();
    	fireEvent(new PdfEvent(document, 7, document.indexOfPage(this)));
	}
	
	public void setTrimBox(Rectangle2D rect) {
		PdfArray a = PdfConverter.toPdfRectArray(rect);
    	pageDict.put("TrimBox", a);
    	this.trimBox = (Rectangle2D) rect.clone();
    	fireEvent(new PdfEvent(document, 7, document.indexOfPage(this)));
	}
	
	public void setArtBox(Rectangle2D rect) {
		PdfArray a = PdfConverter.toPdfRectArray(rect);
    	pageDict.put("ArtBox", a);
    	this.artBox = (Rectangle2D) rect.clone();
    	fireEvent(new PdfEvent(document, 7, document.indexOfPage(this)));
	}

    /**
     * copies a page's annotations, except links and form fields, through the
     * given writer and adds their references to the given array.
     */
	void copyAnnotations(ObjectTable writer, PdfArray na, int pageIndex) throws PDFException {
		// Copies only annotations already loaded, skipping links and widgets. Each copy swaps P
		// for a Page index and gets an NM if it has none, so an IRT dictionary can be replaced by
		// its NM string. A popup is copied without P or Parent, stored indirectly, and given
		// Parent once the annotation's reference exists.
		if (annotations == null) {
			return;
		}

		for (int i = 0; i < annotations.size(); i++) {
			Annotation annot = (Annotation) annotations.get(i);
			if (annot instanceof LinkAnnotation || annot instanceof WidgetAnnotation) {
				continue;
			}
			PdfDictionary dict = (PdfDictionary) annot.getDictionary().copy();
			dict.remove("P");
			dict.put("Page", new PdfInteger(pageIndex));
			if (dict.get("NM") == null) {
				dict.put("NM", new PdfString(ColorUtil.generateUniqueId()));
			}
			
			PdfDictionary popupDict = (PdfDictionary) dict.get("Popup");
			if (popupDict != null) {
				// Ensure popup is also copied.
				popupDict = (PdfDictionary)popupDict.copy();
				popupDict.remove("P");
				popupDict.remove("Parent");
				dict.putIndirect("Popup", popupDict);
			}
			
			if (dict.get("IRT") instanceof PdfDictionary) {
				PdfDictionary irtDict = (PdfDictionary) dict.get("IRT");
				if (irtDict.get("NM") instanceof PdfString) {
					dict.put("IRT", irtDict.get("NM"));
				}
			}
			
			PdfReference annotRef = writer.addObject(dict);
			if (popupDict != null) {
				popupDict.put("Parent", annotRef);
			}
			
			na.add(annotRef);
		}
	}
	
    /**
     * Applies the given xref entry to every annotation except links and form fields.
     */
	void applyToAnnotations(XmlElement xRef, Integer x) throws PDFException {
		// Only annotations already loaded are passed to writeXfdf; nulls, links and widgets are
		// skipped.
		if (annotations != null) {
			for (int i = 0; i < annotations.size(); i++) {			
				Annotation annot = (Annotation) annotations.get(i);
				if (annot == null) {
					continue;
				}
				if (annot instanceof LinkAnnotation) {
					continue;
				}

				if (annot instanceof WidgetAnnotation) {
					continue;
				}
				
				annot.writeXfdf(xRef, x);
			}
		}
	}
	
	/**
	 * Creates entry in the Shading dictionary for all gradient paints on this page
	 * @param paint
	 * @throws PDFException
	 */
	public String registerGradient(GradientPaint paint) throws PDFException {
		// Linear search with GradientShading.matches; a new paint becomes a written shading object
		// with a shading resource name, and its name is returned each time after that.
		GradientShading shading = null;
		if (gradientPaints != null) {
			for (int i = 0; i < gradientPaints.size(); i++) {
				GradientShading gs = (GradientShading) gradientPaints.get(i);
				if (GradientShading.matches(paint, gs.getPaint())) {
					shading = gs;
					break;
				}
			}
		} else {
			gradientPaints = new Vector();
		}
		
		if (shading == null) {
			shading = new GradientShading("GP", paint, getTopY());
			gradientPaints.add(shading);

			PdfReference groupRef = document.getWriter().addObject(shading);
			String groupName = resources.addShading(pageDict, groupRef);
			shading.setResourceName(groupName);
		}
		
		return shading.getResourceName();
	}

	
	/**
	 * Adds the document's cached appearance as a group resource and marks the page Group as a
	 * DeviceRGB transparency group; an existing Group keeps its other entries, but S and CS are
	 * overwritten.
	 */
	public String registerGroup(double width, double height, String resourceName) throws PDFException {
		PdfReference groupRef = document.getCachedAppearance(width, height, resourceName);
		String groupName = resources.addGroup(pageDict, groupRef);
		PdfDictionary d = (PdfDictionary) pageDict.get("Group");
		if (d != null) {
			d.put("S", new PdfName("Transparency"));
			d.put("CS", new PdfName("DeviceRGB"));
		} else {
			d = new PdfDictionary();
			d.put("Type", new PdfName("Group"));
			d.put("S", new PdfName("Transparency"));
			d.put("CS", new PdfName("DeviceRGB"));
			pageDict.put("Group", d);
		}
		return groupName;
	}

	/**
	 * Changes the doc references after this page object is moved to another document.
	 * 
	 * @param doc
	 */
	void setDocument(PdfDocument doc) {
		this.document = doc;		
	}

	/**
	 * Clip operators go into the appended stream after a reset: null clears the clip, an area
	 * equal to the current one changes nothing, and an empty area clips to a zero-size rectangle
	 * so later drawing shows nothing.
	 */
	public void setClip(Area area) throws PDFException {
		ContentBuilder c = getContentStream();
		if (area == null) {
			c.reset();
			c.clipArea = null;
		} else if (!area.equals(c.clipArea)) {
			c.reset();
			if (area.isEmpty()) {
				c.append("0 0 0 0 re\nW n\n");
			} else {
				c.append(area.getPathIterator(getBaseTransform()), 0, 0, "W n");
			}
			c.clipArea = area;
		}
	}
	
	/**
	 * Maps top-down Java2D coordinates into PDF space: (0,0) lands at the crop's top-left corner
	 * and y is flipped. For a rotation, the content is turned by minus that angle and shifted back
	 * into view by any negative part of the rotated crop size; with 90 degrees and a 612 by 792
	 * crop, (612,792) becomes (-792,612), so it shifts by -792 in x.
	 */
	private AffineTransform getBaseTransform() {
		if (pageTransform != null) {
			return pageTransform;
		}
		pageTransform = new AffineTransform(1, 0, 0, -1, cropBox.getX(), cropBox.getY() + cropBox.getHeight());
		
		if (rotation != 0) {
			pageTransform.rotate(Math.toRadians(-rotation));
			
			Point2D massageNeeded = new Point2D.Double(cropBox.getWidth(), cropBox.getHeight());
			AffineTransform checker =  AffineTransform.getRotateInstance(Math.toRadians(rotation));
			checker.transform(massageNeeded, massageNeeded);
			if (massageNeeded.getX() < 0) {
				pageTransform.translate(massageNeeded.getX(), 0);
			}
			if (massageNeeded.getY() < 0) {
				pageTransform.translate(0, massageNeeded.getY());
			}
		} 
		return pageTransform;
	}
	
	@Override
	public Vector getMatchingObjects(String regEx, boolean removeAllTheSame, boolean removeFirstOnly) throws PDFException {
		return super.getMatchingObjects(regEx, removeAllTheSame, removeFirstOnly);
	}
	/**
	 * Fire the event to pass to listeners
	 * @param event the event that occurred
	 **/
	private void fireEvent(PdfEvent event) {
		// Events go to the document only while writeEnabled is true.
		if (writeEnabled) {
			document.fireEvent(event);
		}
	}
	
	private void setWriteEnabled(boolean e) {
		writeEnabled = e;
	}

	ResourceNameMap getResourceMap() {
		return resources;
	}
	
	void resetAnnotations() {
		// The next getAnnotations call reads the Annots array again.
		annotations = null;
	}
	
	/**
	 * Retrieve tab order value for this page.
	 *
	 * @return String
	 */
	public String getTabOrder() {
		// Returns the Tabs name, or null when it is missing or not a name; a read error is logged
		// and also gives null.
		try {
			PdfObject p = pageDict.get("Tabs");
			if (p == null || !(p instanceof PdfName)) {
				return null;
			}
			return ((PdfName)p).getName();
		} catch (PDFException x) {
			Logger.log(x);
		}
		return null;
	}
}
