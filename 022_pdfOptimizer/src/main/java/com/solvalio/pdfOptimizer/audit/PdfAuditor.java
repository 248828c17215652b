/*
 * Measures how much of a PDF's stored size goes to each kind of content and returns the counts and
 * byte totals as AuditResults. The kinds are comments, form fields, bookmarks, thumbnails,
 * metadata, attachments, JavaScript, images, fonts, form XObjects and content streams. audit
 * copies the document's cross-reference object table into pendingObjects, then runs one counting
 * method per category in a fixed order. Each method passes objects to objectBytes, which removes
 * them from that table, so an object shared by several categories is charged to the first one that
 * reaches it. addResult drops results with a zero count, and setStatus reports progress to
 * property change listeners.
 */
package com.solvalio.pdfOptimizer.audit;

import com.solvalio.optimize.OptimizerPage;
import com.solvalio.pdf.model.resources.DocumentResources;
import com.solvalio.pdfOptimizer.core.OptimizerDocument;
import com.solvalio.core.image.ImageColorClassifier;
import com.solvalio.core.model.WidgetResourceFinder;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.Bookmark;
import com.solvalio.pdf.IEmbeddedFile;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.annotation.LinkAnnotation;
import com.solvalio.pdf.annotation.AnnotationWidget;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.forms.AcroForm;
import com.solvalio.pdf.forms.FormField2;
import com.solvalio.pdf.image.ImageStream;
import com.solvalio.pdf.util.Messages;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.model.resources.ImageEntry;
import com.solvalio.pdf.resources.PageResources;
import com.solvalio.pdf.xref.LazyIndirectObject;
import com.solvalio.pdf.xref.ObjectResolver;
import com.solvalio.pdf.xref.CrossRefTable;
import com.solvalio.pdf.xref.CompressedEntry;
import com.solvalio.pdfOptimizer.AuditResult;
import com.solvalio.pdfOptimizer.AuditResults;
import com.solvalio.bookmarks.BookmarkNode;
import com.solvalio.pdf.util.PdfWriter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class PdfAuditor {
	/**
	 * Maps object reference to cross-reference entry and is copied fresh in audit; an entry still
	 * present has not yet been charged to any category.
	 */
	private Hashtable<PdfReference, ObjectResolver> pendingObjects;
	
	/**
	 * The document's save context, used to find object lengths and to look up compressed objects.
	 */
	private CrossRefTable resolver;
	
	/**
	 * Last status message sent to listeners; it becomes the old value of the next event.
	 */
	private String status;
	
	private List<PropertyChangeListener> listeners;

	/**
	 * Category results of the current audit; addResult appends only those with a positive count.
	 */
	private List<AuditResult> results;

	/**
	 * Runs the categories in the order below, and that order matters: objectBytes charges each
	 * object once, so moving a call earlier gives it objects that later calls now count, for
	 * example fonts before form XObjects. Each call replaces results and pendingObjects, so these
	 * fields hold only the latest audit's state.
	 */
	public AuditResults audit(OptimizerDocument doc) {
		results = new Vector<AuditResult>();
		resolver = doc.getSaveContext();
		
		pendingObjects = new Hashtable<PdfReference, ObjectResolver>();
		pendingObjects.putAll(resolver.getObjectTable());
		
		//comments
		countComments(doc);

		//Form fields
		countFormFields(doc);

		//Bookmarks
		countBookmarks(doc);
		
		//Embedded Thumbnails
		countEmbeddedThumbnails(doc);
		
		//Document info
		countDocumentInfo(doc);
		
		//Metadata
		countMetadata(doc);
		
		//Attachments
		countAttachments(doc);
		
		//JavaScript actions
		countJavaScriptActions(doc);
		
		//AlternateImages
		countAlternateImages(doc);
		
		//Images
		countImages(doc);
		
		//Fonts
		countFonts(doc);
		
		//Form XObjects
		countFormXObjects(doc);
		
		//ContentStreams
		countContentStreams(doc);
		
		setStatus(Messages.bundle.getString("Done"));
		
		long totalBytes = 0;
		
		try {
			// Total file size for the report; if reading the data fails it stays 0 and the
			// category results are still returned.
			totalBytes = doc.getDataSource().getData().length();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new AuditResults(results, totalBytes);
	}

	private void countContentStreams(OptimizerDocument doc) {
		setStatus(Messages.bundle.getString("ContentStreams"));
		long totalBytes = 0;
		// The reported count is the number of pages, not the number of streams; bytes are each
		// page's Contents entry where it is not already charged.
		int numPgs = doc.getPageCount();
		for (int i = 0; i < numPgs; i++) {
			PdfDictionary info = doc.getPage(i).getDictionary();
			totalBytes += objectBytes(info.getRaw("Contents"));
		}
		
		addResult(new AuditResult("ContentStreams", numPgs, totalBytes)); 
	}

	/**
	 * Takes fonts from each page's resources and from its widgets' resources, sharing one list of
	 * seen references so a font used on several pages or by a widget is counted once.
	 */
	private void countFonts(OptimizerDocument doc) {
		setStatus(Messages.bundle.getString("Fonts"));
		int count = 0;
		long bytes = 0;
		
		//Fonts already counted, so shared fonts are counted once
		List<PdfReference> llPushedFonts = new ArrayList<PdfReference>();
		
		int n = doc.getPageCount();
		for (int i = 0; i < n; ++i) {
			OptimizerPage pi = (OptimizerPage)doc.getPage(i);
			
			//Page resources
			PageResources pageInfo = pi.getPageResources();
			// Returns {count, bytes} for the fonts not seen before.
			long[] llByComp = countFontsInResources(pageInfo, llPushedFonts);
			count+=llByComp[0];
			bytes+=llByComp[1];
			
			//Widget fonts
			try {
				for (PageResources widget : WidgetResourceFinder.findWidgetResources(pi)) {
					llByComp = countFontsInResources(widget, llPushedFonts);
					count+=llByComp[0];
					bytes+=llByComp[1];
				}
			} catch (PDFException e) {
				e.printStackTrace();
			}
		}
		
		addResult(new AuditResult("Fonts", count, bytes));
	}
	
	private long[] countFontsInResources(PageResources pgRes, List<PdfReference> llPushedFonts) {
		long count = 0;
		long bytes = 0;
		if (pgRes != null) {
			for (PdfObject vFont : pgRes.getFontEntries()) {
				// A font is skipped if its reference, or its container's reference, is already
				// listed; otherwise it is recorded before it is measured.
				if (vFont instanceof PdfReference && llPushedFonts.contains(vFont)
						|| vFont instanceof PdfContainer && llPushedFonts.contains(((PdfContainer) vFont).getReference())) {
					continue;
				}
				
				if (vFont instanceof PdfReference) {
					llPushedFonts.add((PdfReference) vFont);
				} else if (vFont instanceof PdfContainer) {
					llPushedFonts.add(((PdfContainer) vFont).getReference());
				} else {
					Logger.warning("Auditor.countFontsInResources: Unexpected type " + vFont);
				}
				
				count++;
				bytes += countFontBytes(vFont);
			}
		}
		return new long[] { count, bytes };
	}

	/**
	 * A font's size is its own object plus its descriptor and font files, plus the same for each
	 * descendant font, such as a Type0 font and its CIDFont.
	 */
	private long countFontBytes(PdfObject vFontRes) {
		long fontBytes = 0;
		if (vFontRes != null) {
			fontBytes += objectBytes(vFontRes);
			fontBytes += fontDescriptorBytes(toFontDictionary(vFontRes));
			try {
				fontBytes += descendantFontBytes(toFontDictionary(vFontRes));
			} catch (PDFException e) {
				e.printStackTrace();
			}
		}
		return fontBytes;
	}
	
	/**
	 * Gives the font as a dictionary, resolving a reference; anything else, or a failed resolve,
	 * gives null and so zero descriptor bytes.
	 */
	private PdfDictionary toFontDictionary(PdfObject vFontRes) {
		if (vFontRes instanceof PdfDictionary) {
			return (PdfDictionary) vFontRes;
		} else if (vFontRes instanceof PdfReference) {
			try {
				PdfObject vFontDic = vFontRes.resolve();
				if (vFontDic instanceof PdfDictionary) {
					return (PdfDictionary) vFontDic;
				}
			} catch (PDFException e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}

	/**
	 * Recurses through countFontBytes for each entry of a DescendantFonts array; any other value
	 * adds nothing.
	 */
	private long descendantFontBytes(PdfDictionary dicFont) throws PDFException {
		PdfObject vDes = dicFont.get("DescendantFonts");

		int descendantsTotal = 0;
		if (vDes instanceof PdfArray) {
			int cDes = ((PdfArray)vDes).size();
			for (int iDes = 0; iDes < cDes; ++iDes) {
				descendantsTotal += countFontBytes(((PdfArray)vDes).get(iDes));
			}
		}
		
		return descendantsTotal;
	}

	/**
	 * Sums the three embedded font file streams and the descriptor object itself; with no
	 * descriptor every term is 0.
	 */
	private long fontDescriptorBytes(PdfDictionary fontDic) {
		int descSize = 0;
		
		if (fontDic != null) {
			PdfObject fontDesc = fontDic.getRaw("FontDescriptor");
			
			//FontFile
			descSize += fontFileBytes(fontDesc, "FontFile");
			
			//FontFile2
			descSize += fontFileBytes(fontDesc, "FontFile2");

			//FontFile3
			descSize += fontFileBytes(fontDesc, "FontFile3");

			//FontDescriptor
			descSize += objectBytes(fontDesc);
		}
		
		return descSize;
	}

	/**
	 * Looks up one font file key in the descriptor, resolving the descriptor when it is a
	 * reference; a missing key or a non-dictionary descriptor gives 0.
	 */
	private long fontFileBytes(PdfObject fontDesc, String strKey) {
		PdfDictionary descDic = null;
		
		if (fontDesc instanceof PdfDictionary) {
			descDic = (PdfDictionary) fontDesc;
		} else if (fontDesc instanceof PdfReference) {
			try {
				PdfObject vDict = fontDesc.resolve();
				if (vDict instanceof PdfDictionary) {
					descDic = (PdfDictionary) vDict;
				}
			} catch (PDFException e) {
				e.printStackTrace();
			}
		}
		
		int fileSize = 0;
		if (descDic != null) {
			fileSize += objectBytes(descDic.getRaw(strKey));
		}
		
		return fileSize;
	}
	
	/**
	 * Counts every form XObject the resource manager reports; ones already charged elsewhere still
	 * add to the count but add 0 bytes.
	 */
	private void countFormXObjects(OptimizerDocument doc) {
		setStatus("FormXObjects");
		int count = 0;
		int bytes = 0;
		
		try {
			DocumentResources pages = doc.getResourceManager();
			
			for (PdfObject formx : pages.getFormXObjects()) {
				++count;
				bytes += objectBytes(formx);
			}
			
		} catch (PDFException e) {
			e.printStackTrace();
		}
		
		addResult(new AuditResult("FormXObjects", count, bytes));
	}
	
	/**
	 * Puts each image into the first class that matches, checked in the order colour, grayscale,
	 * black-and-white, indexed, and charges it with its stream plus its soft mask; images that
	 * match no class are not counted. A failure ends the loop and keeps what was counted so far.
	 */
	private void countImages(OptimizerDocument doc) {
		setStatus(Messages.bundle.getString("Images"));
		int cColored = 0;
		int cGreyscale = 0;
		int cBW = 0;
		int cIndexed = 0;
		long bytesColored = 0;
		long bytesGreyscale = 0;
		long bytesBW = 0;
		long bytesIndexed = 0;

		try {
			DocumentResources pages = doc.getResourceManager();
			List imgRefs = pages.getImages();

			//Run through objects
			for (int i = 0; i < imgRefs.size(); ++i) {
				ImageEntry imgRef = (ImageEntry) imgRefs.get(i);
				PdfStream stm = (PdfStream) imgRef.getReference().resolve();

				ImageStream imgComp = pages.getImageComponent(stm, null);
				PdfObject smask = stm.get("smask");
				
				if (ImageColorClassifier.isColor(imgComp)) {
					cColored++;
					bytesColored += objectBytes((PdfObject) stm);
					bytesColored += objectBytes(smask);
				} else if (ImageColorClassifier.isGrayscale(imgComp)) {
					cGreyscale++;
					bytesGreyscale += objectBytes((PdfObject) stm);
					bytesGreyscale += objectBytes(smask);
				} else if (ImageColorClassifier.isBlackAndWhite(imgComp)) {
					cBW++;
					bytesBW += objectBytes((PdfObject) stm);
					bytesBW += objectBytes(smask);
				} else if (ImageColorClassifier.isIndexed(imgComp)) {
					cIndexed++;
					bytesIndexed += objectBytes((PdfObject) stm);
					bytesIndexed += objectBytes(smask);
				} 
			}
			
		} catch (PDFException e) {
			e.printStackTrace();
		}
		
		//Add details and return count
		List<AuditResult> details = new Vector<AuditResult>();
		if (cColored > 0) {
			details.add(new AuditResult("ColorImages",
					cColored, bytesColored));
		}
		
		if (cGreyscale > 0) {
			details.add(new AuditResult("GrayscaleImages",
					cGreyscale, bytesGreyscale));
		}
		
		if (cBW > 0) {
			details.add(new AuditResult("BlackAndWhiteImages",
					cBW, bytesBW));
		}
		
		if (cIndexed > 0) {
			details.add(new AuditResult("IndexedImages",
					cIndexed, bytesIndexed));
		}
		
		if (details.size() > 0) {
			addResult(new AuditResult("Images", details));
		}
	}

	/**
	 * The count is the number of images that have an Alternates entry; the bytes are that entry
	 * where it is not already charged.
	 */
	private void countAlternateImages(OptimizerDocument doc) {
		setStatus(Messages.bundle.getString("AlternateImages"));
		int count = 0;
		int bytes = 0;
		
		try {
			DocumentResources pages = doc.getResourceManager();
			
			List imgRefs = pages.getImages();

			//Run through objects
			for (int i = 0; i < imgRefs.size(); ++i) {
				ImageEntry imgRef = (ImageEntry) imgRefs.get(i);
				PdfStream stm = (PdfStream) imgRef.getReference().resolve();
				
				if (stm.getRaw("Alternates") != null) {
					count++;
					bytes += objectBytes(stm.getRaw("Alternates"));
				} 
			}
		} catch (PDFException e) {
			e.printStackTrace();
		}
		
		addResult(new AuditResult("AlternateImages", count, bytes));
	}

	/**
	 * Gathers JavaScript actions from the catalog, pages, annotations and form fields into one
	 * result; each action found adds 1 to the count plus its uncharged bytes. Nothing is reported
	 * when the document has no JavaScript or no catalog.
	 */
	private void countJavaScriptActions(OptimizerDocument doc) {
		setStatus(Messages.bundle.getString("JavaScriptActions"));

		if (!doc.hasJavaScript()) {
			return;
		}
		
		PdfDictionary catalog = null;
		try {
			catalog = doc.getCatalog();
		} catch (PDFException e1) {
			e1.printStackTrace();
		}
		
		if (catalog == null) {
			return;
		}
		
		AuditResult ar = new AuditResult(Messages.bundle.getString("JavaScriptActions"), 0, 0);
		
		//Names tree
		try {
			PdfObject vNames = catalog.get("Names");
			// A Names dictionary counts as one action and is charged with its JavaScript name
			// tree, which adds 0 bytes when that entry is absent.
			if (vNames != null) {
				if (vNames instanceof PdfDictionary) {
					ar.setCount(ar.getCount() + 1);
					ar.setBytes(ar.getBytes() + objectBytes(((PdfDictionary) vNames).get("JavaScript")));
				}
			}
		} catch (PDFException e1) {
			e1.printStackTrace();
		}
		
		//Open action
		try {
			PdfObject vOpenAction = catalog.get("OpenAction");
			if (vOpenAction != null && vOpenAction instanceof PdfDictionary) {
				// Only an OpenAction dictionary whose S is JavaScript counts.
				if (((PdfDictionary) vOpenAction).get("S").asString().equals("JavaScript")) {
					ar.setCount(ar.getCount() + 1);
					ar.setBytes(ar.getBytes() + objectBytes(catalog.get("OpenAction")));
				}
			}
		} catch (PDFException e1) {
			e1.printStackTrace();
		}
		
		//Outline A
		String[] aMainActions ={"A"};
		try {
			// Only the A entry of the outline root dictionary is checked, not the individual
			// outline items.
			PdfDictionary itemDic = (PdfDictionary) catalog.get("Outlines");
			accumulateJavaScript(itemDic, aMainActions, ar);
		} catch (PDFException e) {
			e.printStackTrace();
		}

		//Document AA
		String[] aPageActions = new String[]{
				"WC", "WS", "DS", "WP", "DP"
		};

		try {
			PdfDictionary actionDic = (PdfDictionary) catalog.get("AA");
			accumulateJavaScript(actionDic, aPageActions, ar);
		} catch (PDFException e1) {
			e1.printStackTrace();
		}
		
		//Page AA
		String[] pAActions = new String[]{
				"O", "C"
		};
		
		//Annotation AA
		String[] aAnnActions = new String[]{
				"E", "X", "D", "U", "Fo", "Bl", "PO", "PC", "PV", "PI"
		};
		
		// For each page, checks the page's AA open and close actions, then each annotation's AA
		// triggers and its own A action.
		int cPages = doc.getPageCount();
		for (int i = 0; i < cPages; ++i) {
			OptimizerPage currPage = (OptimizerPage)doc.getPage(i);
			
			//Page AA
			try {
				PdfDictionary pDic = (PdfDictionary) currPage.getDictionary().get("AA");	
				accumulateJavaScript(pDic, pAActions, ar);
			} catch (PDFException e1) {
				e1.printStackTrace();
			}
		
			//Annots A & AA
			try {
				PdfDictionary annotDic;
				PdfDictionary widgetDic;
				Vector vAnnots = currPage.getAnnotations();
				if (vAnnots != null) {
					for (int iAnnot = 0; iAnnot < vAnnots.size(); ++iAnnot) {
						annotDic = ((Annotation) vAnnots.get(iAnnot)).getDictionary();
						
						try {
							widgetDic = (PdfDictionary) annotDic.get("AA");
							accumulateJavaScript(widgetDic, aAnnActions, ar);
						} catch (PDFException e1) {
							e1.printStackTrace();
						}
						
						accumulateJavaScript(annotDic, aMainActions, ar);
					}
				}
			} catch (PDFException e) {
				e.printStackTrace();
			}

		}
		
		//Fields
		String[] aFieldActions = new String[]{
				"K", "F", "V", "C"
		};
		// Without an AcroForm, the result is added here with only the catalog, page and annotation
		// findings.
		if (doc.getAcroForm() == null) {
			addResult(ar);
			return;
		}
		AcroForm acroForm = (AcroForm) doc.getAcroForm();
		Vector vFields = acroForm.flattenFields(false);
		if (vFields != null) {
			// Checks each field's AA dictionary for keystroke, format, validate and calculate
			// actions.
			for (int iField = 0; iField < vFields.size(); ++iField) {
				try {
					accumulateJavaScript((PdfDictionary) ((FormField2) vFields.get(iField)).getDictionary().get("AA"), aFieldActions, ar);
				} catch (PDFException e1) {
					e1.printStackTrace();
				}
			}			
		}
		addResult(ar);
	}

	/**
	 * For each key, counts the action stored under it when its S entry is JavaScript; a missing
	 * dictionary does nothing, and a failure on one key moves on to the next.
	 */
	private void accumulateJavaScript(PdfDictionary dic,
			String[] aActions, AuditResult ar) {
		if (dic == null || !(dic instanceof PdfDictionary)) {
			return;
		}
		PdfDictionary actionDic;
		for (int i = 0; i < aActions.length; ++i) {
			try {
				actionDic = (PdfDictionary) dic.get(aActions[i]);
				if (actionDic != null && actionDic.get("S").asString().equals("JavaScript")) {
					ar.setCount(ar.getCount() + 1);
					ar.setBytes(ar.getBytes() + objectBytes(actionDic));
				}
			} catch (PDFException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The count is the number of embedded files even if reading some of them fails; bytes are
	 * deflated content lengths measured directly rather than through objectBytes, so these objects
	 * stay in the pending table.
	 */
	private void countAttachments(OptimizerDocument doc) {
		setStatus(Messages.bundle.getString("Attachments"));
		int count = 0;
		int total = 0;
		Vector allAttachments = doc.getEmbeddedFiles();
		if (allAttachments != null) {
			count = allAttachments.size();
			for (int i = 0; i < allAttachments.size(); ++i) {
				try {
					IEmbeddedFile ef = (IEmbeddedFile) allAttachments.get(i);
					total += ef.getDeflatedContents().length;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		addResult(new AuditResult("Attachments", count, total));
	}

	/**
	 * Adds one result for the catalog's Metadata entry; if that object was already charged, its
	 * bytes are 0 but it is still listed.
	 */
	private void countMetadata(OptimizerDocument doc) {
		setStatus(Messages.bundle.getString("Metadata"));
		try {
			PdfDictionary catalog = doc.getCatalog();
			
			PdfObject vMeta = catalog.get("Metadata");
			if (vMeta != null) {
				addResult(new AuditResult("Metadata", 1, objectBytes(vMeta)));
			}
			
		} catch (PDFException e) {
			e.printStackTrace();
		}
	}

	private void countDocumentInfo(OptimizerDocument doc) {
		setStatus(Messages.bundle.getString("DocumentInfo"));
		// Info comes from the trailer of the save context.
		PdfObject docInfo = doc.getSaveContext().getTrailer().getRaw("Info");
		
		if (docInfo != null) {
			addResult(new AuditResult("DocumentInfo", 1, objectBytes(docInfo)));
		}
		
	}

	/**
	 * Counts the pages that have a Thumb entry and charges each thumbnail.
	 */
	private void countEmbeddedThumbnails(OptimizerDocument doc) {
		setStatus(Messages.bundle.getString("EmbeddedThumbnails"));
		int count = 0;
		long total = 0;
		int nPages = doc.getPageCount();
		for (int i = 0; i < nPages; ++i) {
			try {
				PdfDictionary fipi = ((OptimizerPage) doc.getPage(i)).getDictionary();
				PdfObject vThumb = fipi.get("Thumb");
				if (vThumb != null) {
					count++;
					total += objectBytes(vThumb);
				}
			} catch (PDFException e) {
				e.printStackTrace();
			}
		}
		
		addResult(new AuditResult("EmbeddedThumbnails", count, total));
	}

	/**
	 * Drops categories with a count of 0, so content that is absent is left out of the report.
	 */
	private void addResult(AuditResult aR) {
		if (aR.getCount() > 0) {
			results.add(aR);
		}
	}

	/**
	 * Splits annotations into links and other non-widget annotations, charging each annotation
	 * dictionary and its appearance streams; widgets are skipped here so that countFormFields,
	 * which runs next, receives their bytes.
	 */
	private void countComments(OptimizerDocument doc) {
		setStatus(Messages.bundle.getString("Comments"));
		int cLinks = 0;
		long lLinkBytes = 0;
		int cComments = 0;
		long lCommentsBytes = 0;
		
		for (int i = 0; i < doc.getPageCount(); ++i) {
			try {
				for (Annotation annot : doc.getPage(i).getAnnotations()) {
					PdfDictionary annotDic = ((Annotation)annot).getDictionary();
					try {
						PdfDictionary aStream = ((Annotation)annot).getAppearanceDict();
						
						if (annot instanceof LinkAnnotation) {
							cLinks++;
							lLinkBytes += objectBytes((PdfObject) annotDic);
							lLinkBytes += appearanceStreamBytes(aStream);
						} else if (!(annot instanceof WidgetAnnotation)) {
							cComments++;
							lCommentsBytes += objectBytes((PdfObject) annotDic);
							lCommentsBytes += appearanceStreamBytes(aStream);
						}
					
					} catch (PDFException e) {
						e.printStackTrace();
					}
				}
			} catch (PDFException e) {
				e.printStackTrace();
			}
		}
		
		addResult(new AuditResult("Links", cLinks, lLinkBytes));
		addResult(new AuditResult("Comments", cComments, lCommentsBytes));
	}

	/**
	 * Charges each field dictionary, each widget dictionary and its appearance streams to
	 * FormFields, then reports the AcroForm dictionary separately with a count of 1. Nothing is
	 * added when there is no AcroForm.
	 */
	private void countFormFields(OptimizerDocument doc) {
		setStatus(Messages.bundle.getString("FormFields"));
		
		if (doc.getAcroForm() == null) {
			return;
		}
		
		int cForms = 0;
		long lBytes = 0;
		
		Vector vFields = doc.getAcroForm().getFieldList();
		cForms = vFields.size();
		for (int i = 0; i < cForms; ++i) {
			lBytes += objectBytes((PdfObject) ((FormField2) vFields.get(i)).getDictionary());
			for (AnnotationWidget w : ((FormField2) vFields.get(i)).getWidgets()) {
				lBytes += objectBytes((PdfObject) ((WidgetAnnotation) w).getDictionary());
				
				//Appearance stream
				try {
					lBytes += appearanceStreamBytes(((WidgetAnnotation) w).getAppearanceDict());
				} catch (PDFException e) {
					e.printStackTrace();
				}
			}
		}
		addResult(new AuditResult("FormFields", cForms, lBytes));

		//Doc AcroForm
		long lAcroSize = objectBytes((PdfObject) ((AcroForm) doc.getAcroForm()).getAcroFormDict());
		addResult(new AuditResult("AcroForm", 1, lAcroSize));
	}
	
	/**
	 * Walks an appearance dictionary: references are measured, nested dictionaries such as
	 * per-state subdictionaries are walked recursively, and anything else is logged. For example,
	 * an N entry holding On and Off streams adds both streams.
	 */
	private long appearanceStreamBytes(PdfDictionary aStream) {
		long size = 0;
		if (aStream != null) {
			PdfObject val;
			for (Enumeration e = aStream.elements(); e.hasMoreElements();) {
				val = (PdfObject) e.nextElement();
				if (val instanceof PdfReference) {
					size += objectBytes(val);
				} else if (val instanceof PdfDictionary) {
					size += appearanceStreamBytes((PdfDictionary)val);
				} else {
					Logger.error("Unexpected element in appearance dictionary " + val);
				}
			}
		}
		
		return size;
	}

	private void countBookmarks(OptimizerDocument doc) {
		setStatus(Messages.bundle.getString("Bookmarks"));
		final Bookmark bmRoot = doc.getRootBookmark();
		if (bmRoot != null) {
			AuditResult ar = countBookmarkTree(bmRoot);
					
			addResult(ar);
		}
	}

	/**
	 * Counts the node itself plus all its descendants: a root with two children, each with one
	 * child, gives 1 + (1+1) + (1+1) = 5, and sizes add up the same way.
	 */
	private AuditResult countBookmarkTree(Bookmark bmRoot) {
		int descCount = 1;
		long descSize = objectBytes((PdfObject) ((BookmarkNode) bmRoot).getDictionary());
		
		List<Bookmark> children = bmRoot.getChildren();
		Iterator<Bookmark> itCs = children.iterator();
		while (itCs.hasNext()) {
			Bookmark bookmark = itCs.next();
			AuditResult child = countBookmarkTree(bookmark);
			descCount += child.getCount();
			descSize += child.getBytes();
		}
		
		return new AuditResult(Messages.bundle.getString("Bookmarks"),
				descCount, descSize);
	}
	
	// Each object is measured only once: it is taken out of the pending table when counted
	private long objectBytes(PdfObject ent) {
		// A container is measured through its own reference; any other direct object, or null,
		// gives 0.
		PdfReference ref = null;
		if (ent instanceof PdfContainer) {
			ref = ((PdfContainer)ent).getReference();
		} else if (ent instanceof PdfReference) {
			ref = (PdfReference) ent;
		} else {
			if (ent != null) {
				Logger.warning("not a container " + ent);
			}
			return 0;
		}
		
		if (ref != null) {
			// Removing before measuring means an entry that fails to measure is never charged
			// again; a miss means the object was already charged or is not in the table.
			ObjectResolver ohE = pendingObjects.remove(ref);
			if (ohE == null) {
				return 0;
			}
			
			try {
				if (ohE instanceof LazyIndirectObject) {
					// A plain indirect object takes its length from the cross-reference data.
					return ((LazyIndirectObject)ohE).getObjectLength(resolver);
				} else if (ohE instanceof CompressedEntry) {
					return compressedObjectBytes((CompressedEntry)ohE, ref);
				} 
				Logger.error("Unexpected ObjectHolder " + ohE);
				
			} catch (PDFException e) {
				Logger.logException(e);
			}
		} else {
			Logger.warning("null ref " + ent);
		}
		
		return 0;
	}
	
	/**
	 * An object of an object stream, measured by the bytes it takes written out.
	 */
	private long compressedObjectBytes(CompressedEntry entry, PdfReference ref) throws PDFException {
		// Serializes the object with its own object number and generation into memory, and the
		// buffer size is the result; an IOException is rethrown as PDFException, which objectBytes
		// logs.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			entry.lookup(resolver, null, ref).writeTo(new PdfWriter(out), null, ref.getObjectNumber(), ref.getGeneration());
		} catch (IOException e) {
			throw new PDFException(e.getMessage(), e);
		}
		return out.size();
	}
	
	/**
	 * The listener list is created on the first registration.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<PropertyChangeListener>();
		}
		
		listeners.add(listener);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}
	
	private void firePropertyChange(String strProp, String strOld, String strNew) {
		if (listeners != null) {
			for (PropertyChangeListener listener : listeners) {
				listener.propertyChange(new PropertyChangeEvent(this, strProp, strOld, strNew));
			}
		}
	}
	
	public int getTypeCode() {
		return 13;
	}

	/**
	 * Each section announces itself here, firing an AnalyzerStatus event with the previous and the
	 * new message.
	 */
	private void setStatus(String strStatus) {
		String strOldStatus = status;
		status = strStatus;
		firePropertyChange("AnalyzerStatus", strOldStatus, status);
	}
}
