package com.solvalio.destinations;

import com.solvalio.pdf.resources.PageResources;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.impl.Annotation;
import com.solvalio.pdf.annotation.FormField;
import com.solvalio.pdf.annotation.impl.MarkupAnnotation;
import com.solvalio.pdf.content.ContentStreamParser;
import com.solvalio.pdf.form.fields.AcroForm;
import com.solvalio.pdf.form.fields.FieldNode;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.model.PdfDocumentModel;
import com.solvalio.pdf.model.PdfPageModel;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNull;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.render.items.TextItem;
import com.solvalio.support.ErrorReporter;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

public class PdfPage extends AbstractPage implements PdfPageModel {

	/**
	 * The MediaBox defines the boundaries of the physical medium on which
	 * the page is to be printed. It may include any extended area surrounding
	 * the finished page for bleed, printing marks, or other such purposes.
	 */
	protected Rectangle2D	mediaBox;

	/**
	 * The CropBox defines the visible region of default user space. When
	 * the page is displayed or printed, its contents are to be clipped
	 * (cropped) to this rectangle and then imposed on the output medium in
	 * some implementation-defined manner. Default value: the value of MediaBox.
	 */
	protected Rectangle2D	cropBox;

	/**
	 * The BleedBox defines the region to which the contents of the page
	 * should be clipped when output in a production environment. This may
	 * include any extra “bleed area” needed to accommodate the physical
	 * limitations of cutting, folding, and trimming equipment. The actual
	 * printed page may include printing marks that fall outside the bleed box.
	 * Default value: the value of CropBox.
	 */
	protected Rectangle2D	bleedBox;

	/**
	 *  The TrimBox defines the intended dimensions of the finished page after
	 * trimming. It may be smaller than MediaBox to leave room for bleed area
	 * and printing marks, or larger than BleedBox to include information
	 * such as cut lines or color samples. Default value: the value of CropBox.
	 */
	protected Rectangle2D	trimBox;

	/**
	 * The ArtBox defines the extent of the page’s meaningful content (including
	 * potential white space) as intended by the page’s creator. Default value:
	 * the value of CropBox.
	 */
	protected Rectangle2D	artBox;

	/**
	 * The page rotation taken from the page dictionary.
	 */
	protected int			rotation;

	/**
	 * The annotations of this page.
	 */
	private Vector					annotations;

	/**
	 * The tab order taken from the page dictionary.
	 */
	private String					tabs;

	private int pageIndex;
	
	/********** PRIVATES **********/
	private float					pageHeight;
	
	private PageResources			resources;

	private DocumentContext			context;

	private PdfObject 								contents;
	private SoftReference renderCache = new SoftReference(null);
	
	private static final Font watermarkFont = new Font ("SansSerif", Font.PLAIN, 72);

	/**
	 * Boxes are read in this order because each fallback uses an earlier one. The crop box falls
	 * back to the media box, and the bleed, trim and art boxes fall back to the already clipped
	 * crop box.
	 */
	public PdfPage(PdfDocumentModel doc, PageTreeNode parent, PdfDictionary pageObj, NamedDestinations namedDests, DocumentContext pc, int pageIndex) throws PDFException {
		context = pc;
		
		PdfDictionary resObj = (PdfDictionary) pageObj.get("Resources");
		resources = new PageResources(parent.getResources(), resObj);
		this.pageIndex = pageIndex;
		
		mediaBox = PdfConverter.toRectangle((PdfArray) pageObj.get("MediaBox"));
		if (mediaBox == null && parent != null)
			mediaBox = parent.getMediaBox();
		// Top edge of the media box: 792 for a box at y 0 with height 792, or 892 for one at y
		// 100. It is passed to annotations and used by getBottomMargin.
		pageHeight = (float) (mediaBox.getHeight() + mediaBox.getY());

		cropBox = PdfConverter.toRectangle((PdfArray) pageObj.get("CropBox"));
		if (cropBox == null && parent != null)
			cropBox = parent.getCropBox();
		if (cropBox == null)
			cropBox = mediaBox;
		// Keeps the crop box inside the media box, so every default derived from it is also inside
		// the media box.
		cropBox = cropBox.createIntersection(mediaBox);

		bleedBox = PdfConverter.toRectangle((PdfArray) pageObj.get("BleedBox"));
		if (bleedBox == null)
			bleedBox = cropBox;

		trimBox = PdfConverter.toRectangle((PdfArray) pageObj.get("TrimBox"));
		if (trimBox == null)
			trimBox = cropBox;

		artBox = PdfConverter.toRectangle((PdfArray) pageObj.get("ArtBox"));
		if (artBox == null)
			artBox = cropBox;

		rotation = ColorUtil.toInt(pageObj.get("Rotate"));
		// An absent Rotate entry inherits the parent's rotation; an explicit entry, including 0,
		// overrides it.
		if (pageObj.get("Rotate") == null && parent != null)
			rotation = parent.getRotation();

		// Kept unresolved here; it is resolved only when render items are built.
		contents = pageObj.getRaw("Contents");

		annotations = buildAnnotations(doc, pageObj, namedDests, pc);

		PdfObject tabNode = pageObj.get("Tabs");
		if (tabNode != null && tabNode instanceof PdfName)
			tabs = ((PdfName)tabNode).getName();
	}

	/**
	 * Return the current x offset from zero that the cropBox exists at.
	 * @return
	 */
	public double getCropX() {
		return cropBox.getX();
	}

	/**
	 * This function calculates the bottom margin of the cropbox
	 */
	public double getBottomMargin() {
		// Gap between the top of the media box and the top of the crop box. Media top 792 with
		// crop y 42 and height 700 gives 50.
		return pageHeight - (cropBox.getY() + cropBox.getHeight());
	}

	/**
	 * Assigns the annotations field as well as returning it, and returns null when Annots is
	 * absent or null. Widgets that Annotation.create does not build are matched to an AcroForm
	 * field by object and generation number; a new field is created when none matches.
	 */
	private Vector buildAnnotations(PdfDocumentModel doc, PdfDictionary pageObj, NamedDestinations namedDests, DocumentContext pc) throws PDFException {
		PdfObject oRef = pageObj.get("Annots");
		if (oRef == null || oRef instanceof PdfNull)
			return null;

		HashMap annotations2Dicts = new HashMap();
		HashMap dicts2Annotations = new HashMap();
		AcroForm acroForm = (AcroForm) doc.getAcroForm();

		PdfArray annots = (PdfArray) oRef;
		annotations = new Vector();
		for (int i = 0; i < annots.size(); i++) {
			PdfDictionary annotObj = (PdfDictionary) annots.get(i);
			if (annotObj == null)
				continue;
			
			Annotation annot = Annotation.create(annotObj, false, pc, namedDests, pageHeight);
			if (annot != null) {
				annotations.add(annot);
				// Only annotations built here are recorded in both maps, so only they can take
				// part in the reply linking below.
				dicts2Annotations.put(annot, annotObj);
				annotations2Dicts.put(annotObj, annot);
			} else {
				PdfName subType = (PdfName)annotObj.get("Subtype");
				if (subType != null && subType.matches ("Widget")) { //$NON-NLS-1$
					// A form is created on demand when the document has none, so the widget can
					// still get a field.
					if (acroForm == null)
						acroForm = new AcroForm(doc, true);
						
					PdfReference res = (PdfReference) annots.getRaw(i);
					Vector formFields = acroForm.getFields();
					FormField ff = null;
					// Stops at the first field holding a matching widget.
					for (int f=0;ff == null && f<formFields.size();f++)
						ff = FieldNode.findWidget(((FieldNode)formFields.get(f)), res.getObjectNumber(), res.getGeneration());
					
					if (ff == null) { // not found, create a field for it
						if (Logger.isDebugEnabled())
							System.out.println("Widget " + i + " not found in acroform field, Will create a Field and Widget from Annotation"); //$NON-NLS-1$ //$NON-NLS-2$
						FieldNode formField = acroForm.createField(acroForm.getFieldRoot(), (PdfReference)annots.getRaw(i), pc, true, namedDests);
						if (formField != null && formField.getWidgets().size() > 0) {
							ff = (FormField) formField.getWidgets().get(0);
						} else if (Logger.isDebugEnabled())
							System.out.println("Couldn't create Widget " + i); //$NON-NLS-1$
					}
					
					if (ff != null) {
						// Widgets found or created through the form do not get the page height
						// otherwise, so it is set here.
						ff.setPageHeight(pageHeight);
						annotations.add(ff);
					}
				}
			}
		}

		// Link replies to the annotations they belong to		
		for (int i = 0; i < annotations.size(); i++) {
			Annotation annot = (Annotation) annotations.get(i);
			if (!annot.hasInReplyTo())
				continue;

			PdfDictionary curObj = (PdfDictionary) dicts2Annotations.get(annot);
			PdfDictionary parentObj = (PdfDictionary) curObj.get("IRT");
			if (parentObj == null)
				continue;

			// Traverse the chain of revisions back to the root
			HashSet visited = new HashSet();
			// Climbs only through parents that are themselves state changes (having StateModel).
			// It stops on a self-reference or a dictionary already seen, so a cyclic IRT chain
			// ends.
			while (parentObj.get("IRT") != null && parentObj.get("StateModel") != null && parentObj != parentObj.get("IRT") && visited.add(parentObj))
				parentObj = (PdfDictionary) parentObj.get("IRT");

			// Link the reply to its parent
			Annotation pa = (Annotation) annotations2Dicts.get(parentObj);
			if (pa != null) {
				// Replies attach to the root found above. Any other annotation with IRT is
				// recorded as a state change, which requires it to be a MarkupAnnotation.
				if (annot.isReply()) {
					pa.addReply(annot);
					annot.setInReplyTo(pa, false);
				} else {
					pa.addStateChange(((MarkupAnnotation) annot).getState(), annot);
				}
			}

		}
		
		return annotations;
		
	}

	public Vector getAnnotations() {
		return annotations;
	}

	public Rectangle2D getCropBox() {
		return cropBox;
	}

	public Rectangle2D getMediaBox() {
		return mediaBox;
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
	 * Items are held by a soft reference so the garbage collector can drop them under memory
	 * pressure; they are rebuilt on the next call. A null result is never kept, so a page without
	 * content is rebuilt on every call.
	 */
	@Override
	protected synchronized Vector getRenderItems(){
		//Grab the soft reference-d render ops, if it has been cleared - re-initialize the reference
		Vector renderOperations = (Vector) renderCache.get();
		if (renderOperations != null)
			return renderOperations;
		
		//Re-render the page and store a soft reference for future requests
		renderOperations = createRenderItems();
		renderCache = new SoftReference(renderOperations);
		return renderOperations;
	}
	

	/**
	 * Parses the page contents into the list of render items. On failure the
	 * list holds an error message instead.
	 */
	private Vector createRenderItems() {
		
		// A page without contents yields null here, before the trial text would be added.
		if (contents == null)
			return null;
		
		Vector gfxList = null;
		int stringX = (int) (getMediaBox().getWidth() / 2);
		int stringY = (int) (getMediaBox().getHeight() / 2);
		
		// Catches Throwable, including OutOfMemoryError, so a failed page shows a message centered
		// on the media box instead of propagating the error.
		try {
			gfxList = buildContentItems(contents.resolve());
		} catch (Throwable pdfe) {
			if (Logger.isDebugEnabled())
				pdfe.printStackTrace();
			Logger.logError(pdfe, "Error Rendering Page: "); //$NON-NLS-1$

			gfxList = new Vector();
			gfxList.add(new TextItem("Error Rendering Page", stringX, stringY, errorTitleFont, Color.red, 0)); //$NON-NLS-1$
			if (pdfe instanceof OutOfMemoryError)
				gfxList.add(new TextItem("Out Of Memory", stringX, stringY - 24, errorDetailFont, Color.red,0)); //$NON-NLS-1$
			else if (pdfe.getMessage() != null)
				gfxList.add(new TextItem(pdfe.getMessage(), stringX, stringY - 24, errorDetailFont, Color.red,0));
		}

		if (ErrorReporter.isDemo()) {
			// Scales are relative to a 612 by 792 point page. A 1224 by 792 crop box gives xScale
			// 2 and a 144 point watermark.
			double xScale = cropBox.getWidth() / 612.0;
			double yScale = cropBox.getHeight() / 792.0;
			float fontSize = (float) (72 * Math.max(xScale, yScale));
			Color textColor = new Color(0.85f, 0.85f, 0.85f);
			// Add trial text
			TextItem text = new TextItem("Example Vendor", (int)(cropBox.getWidth() / 2), (int)(cropBox.getHeight() / 2), watermarkFont.deriveFont(fontSize), textColor, 0);
			text.setRotation(-45);
			// Parsing can yield null, so a list is created to hold the watermark.
			if (gfxList == null)
				gfxList = new Vector();
			gfxList.add(text);

			String text2 = "Example Vendor jPDFViewer - For Evaluation Only - http://www.vendor.example"; //$NON-NLS-1$
			float fontSize2 = (float) (12 * Math.max(xScale, yScale));
			// Sits 20 scaled units below the top edge of the crop box (y plus height).
			int textY = (int)(cropBox.getHeight() - 20.0 * yScale + cropBox.getY());
			TextItem vText = new TextItem(text2, (int)(cropBox.getWidth() / 2), textY, watermarkFont.deriveFont(fontSize2), new Color(0f, 0.17f, 0.65f), 0);
			gfxList.add(vText);
			
		}

		return gfxList;
	}
	
	/**
	 * These operations will likely consist of both text and graphics operations, meaning we
	 * get unified z-ordering.
	 * 
	 * @return a Vector consisting all of the rendering operations called in the content stream
	 */
	private Vector buildContentItems (PdfObject contentObj) throws PDFException {
		
		if (contentObj == null)
			return null;
		
		ContentStreamParser blockParser= new ContentStreamParser(resources, context);
		
		// If the Contents object is an array, then we need to loop through its objects 
		// and place them in a new vector.  If it is a single stream, then put that in
		// a vector.
		if (contentObj instanceof PdfArray){
			PdfArray contArray = (PdfArray) contentObj;
			Vector contentCollection= new Vector();
			PdfObject stream = null;
			for (int i= 0; i < contArray.size(); i++) {
				stream= contArray.get(i);
				contentCollection.addElement(stream);
			}
			blockParser.parse(contentCollection, null);

			//Return the end results from the graphics blocks
			return blockParser.getOperations();
		} else if (contentObj instanceof PdfStream){
			
			PdfStream contStream = (PdfStream) contentObj;
			Vector contentCollection= new Vector();
			contentCollection.addElement(contStream);
			blockParser.parse(contentCollection, null);
	
			//Return the end results from the graphics blocks
			return blockParser.getOperations();
		} else
			return null;
		
	}
	
	

	public double getCropHeight() {
		return cropBox.getHeight();
	}

	public double getCropWidth() {
		return cropBox.getWidth();
	}

	public int getRotation() {
		return rotation;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public String getTabs() {
		return tabs;
	}

}
