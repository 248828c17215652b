/*
 * Reads a PDF's trailer, catalog and pages once, then finds, replaces and reports the document's
 * output intent. getOutputIntentProfile caches its answer until addRgbOutputIntent or
 * addCmykOutputIntent replaces the catalog's OutputIntents array and clears that cache.
 * ensureOutputIntent adds an sRGB intent when the current one is missing or not RGB, then sends an
 * OutputIntentAddedEvent to every listener registered through addListener. The ICC colour spaces,
 * usage flags and structure tree are each built or set lazily, and all of them live as long as
 * this handler does.
 */
package com.solvalio.parser;

import com.solvalio.document.Document;
import com.solvalio.document.DocumentWriters;
import com.solvalio.document.Page;
import com.solvalio.document.PageBoxes;
import com.solvalio.engine.common.ColorSpaces;
import com.solvalio.engine.common.UsageEvent;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.source.PDFContent;
import com.solvalio.pdf.writer.DocumentWriter;
import com.solvalio.preflight.events.Event;
import com.solvalio.preflight.events.Listener;
import com.solvalio.preflight.events.ListenerSource;
import com.solvalio.preflight.core.PreflightException;
import com.solvalio.preflight.profile.fixes.impl.color.intent.events.OutputIntentAddedEvent;
import com.solvalio.preflight.profile.fixes.impl.common.dispatch.EventDispatcher;
import com.solvalio.preflight.source.FixSource;
import com.solvalio.preflight.structure.DocumentStructureTree;
import com.solvalio.preflight.structure.StructureElement;
import com.solvalio.preflight.structure.StructureInfo;
import com.solvalio.preflight.structure.StructureTree;
import com.solvalio.preflight.structure.StructureTypes;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Helper class for handling output intents.
 *
 */
public class OutputIntentHandler implements ListenerSource {
	public Document document;
	public String documentId;
	public PdfDictionary trailer;
	public PdfDictionary catalog;
	/**
	 * Holds one entry per page in page-index order, filled by the constructor with that page's
	 * media box and crop box.
	 */
	public Vector<PageInfo> pages;
	public PDFContent content;
	public DocumentWriter docWriter;
	/**
	 * Set to true before the catalog is searched, so a search that finds nothing or fails is also
	 * cached, as a null profile.
	 */
	private boolean outputIntentsLoaded = false;
	private ICC_Profile cachedProfile = null;
	private boolean usesAnnotations = false;
	private EventDispatcher listenerDispatcher = new EventDispatcher(); 
	private boolean usesOptionalContent = false;
	private boolean usesTransparency = false;
	private boolean usesForms = false;
	/**
	 * Built once on first request and reused after that, so repeated calls do not add more
	 * colour-space objects to the writer.
	 */
	private PdfReference cmykColorSpaceRef, rgbColorSpaceRef;
	private StructureTree structTree;

	/**
	 * Take a PDF document and obtain structures needed for output intents.
	 *
	 * @param document The document for which to generate an output intent.
	 */
	public OutputIntentHandler (Document document) throws PDFException, IOException {
		this.document = document;
		this.docWriter = DocumentWriters.getWriter(document);
		this.documentId = document.getIdentifier();

		trailer = docWriter.getTrailer();

		// The catalog is the dictionary under the trailer's Root key; every later read or write of
		// OutputIntents and StructTreeRoot goes through it.
		catalog = (PdfDictionary)(trailer.get("Root"));

		this.content = document.getSource().getContent();
		
		pages = new Vector<PageInfo>();
		for (int i=0; i<document.getPageCount(); i++) {
			Page p = document.getPage(i);

			pages.add(new PageInfo(PageBoxes.getMediaBox(p), PageBoxes.getCropBox(p), p));
		}
	}

	/**
	 * Return the output intent for the document, if any. An output intent has subtype GTS_PDFA1 and contains a DestOutputProfile.
	 * @return The output intent profile, or null if the document has no output intent
	 */
	public ICC_Profile getOutputIntentProfile () {
		// After the first call this returns the cached value, and it keeps doing so until an add
		// method clears the flag.
		if (outputIntentsLoaded)
			return cachedProfile;
		else
			outputIntentsLoaded = true;

		// Any failure, such as OutputIntents not being an array or an entry not being a
		// dictionary, lands in the empty catch and yields null.
		try {
			PdfArray intents = (PdfArray)(catalog.get("OutputIntents"));
			if( intents == null )
			{
				return null;
			}
			for (int i=0; i<intents.size(); i++) {
				PdfDictionary intent = (PdfDictionary)(intents.get(i));

				PdfName s = (PdfName)(intent.get("S"));
				// The subtype is compared ignoring case, and the first matching intent whose
				// DestOutputProfile is a stream wins; matching intents without a stream are
				// skipped.
				if (s != null && s.getName().equalsIgnoreCase("GTS_PDFA1")) {
					PdfObject profileStream = intent.get("DestOutputProfile");
					if (profileStream != null && profileStream instanceof PdfStream) {
						cachedProfile = ICC_Profile.getInstance(((PdfStream)profileStream).getDecodedBytes());
						return cachedProfile;
					}
				}
			}
		} catch (Exception e) {}

		return null;
	}

	/**
	 * Add a new output intent to the catalog to indicate that the file is an RGB file.
	 */
	public void addRgbOutputIntent() throws PDFException {
		PdfReference rgbColorSpaceRef = getRgbColorSpace();
		// Element 1 of the ICCBased array is the profile. It is read raw here to reuse as the
		// intent's DestOutputProfile, and decoded below to read the profile's description.
		PdfReference pdfIccProfile = (PdfReference)((PdfArray) rgbColorSpaceRef.resolve()).getRaw(1);

		ICC_Profile profile = ICC_Profile.getInstance(((PdfStream)((PdfArray) rgbColorSpaceRef.resolve()).get(1)).getDecodedBytes());
		PdfArray intentsArray = new PdfArray();
		// The old array is dropped entirely, so any earlier output intents are discarded and the
		// new array holds only this one.
		catalog.remove("OutputIntents");
		catalog.put("OutputIntents", intentsArray);

		String productName = "sRGB";

		byte[] desc = profile.getData(ICC_Profile.icSigProfileDescriptionTag);
		if (desc != null) {
			String descStr = new String(desc);
			// The description bytes are split on runs of characters outside the range 0x20 to
			// 0x7F, and the second piece is used. For example, bytes spelling "desc", then a run
			// of control bytes, then "My RGB" give split[1] equal to "My RGB". If there is no
			// second piece, the default name is kept.
			String[] split = descStr.split("[^\\x20-\\x7F]+");
			if (split.length > 1) {
				productName = split[1];
			}
		}

		// construct output intent
		PdfDictionary oi = new PdfDictionary();

		oi.put("S", new PdfName("GTS_PDFA1"));
		oi.put("OutputConditionIdentifier", new PdfString(productName));
		oi.put("Info", new PdfString(productName));
		oi.putIndirect("DestOutputProfile", pdfIccProfile);

		intentsArray.add(oi);

		// Clearing the cache makes the next getOutputIntentProfile call read back the intent just
		// written.
		outputIntentsLoaded = false;
		cachedProfile = null;
	}


	public void addCmykOutputIntent() throws PDFException, ColorSpaceException {
		PdfReference cmykColorSpaceRef = getCmykColorSpace();
		if(cmykColorSpaceRef == null){
			throw new ColorSpaceException("CMYK ICC color space not available (perhaps try including cmykProfile.jar on the classpath)");
		}
		// The CMYK intent follows the same steps as the RGB one, using the profile from
		// getCmykColorSpace and a different default name.
		PdfReference pdfIccProfile = (PdfReference)((PdfArray) cmykColorSpaceRef.resolve()).getRaw(1);

		ICC_Profile profile = ICC_Profile.getInstance(((PdfStream)((PdfArray) cmykColorSpaceRef.resolve()).get(1)).getDecodedBytes());
		PdfArray intentsArray = new PdfArray();
		catalog.remove("OutputIntents");
		catalog.put("OutputIntents", intentsArray);

		String productName = "U.S. Web Coated (SWOP) v2";

		byte[] desc = profile.getData(ICC_Profile.icSigProfileDescriptionTag);
		if (desc != null) {
			String descStr = new String(desc);
			String[] split = descStr.split("[^\\x20-\\x7F]+");
			if (split.length > 1) {
				productName = split[1];
			}
		}

		// construct output intent
		PdfDictionary oi = new PdfDictionary();

		oi.put("S", new PdfName("GTS_PDFA1"));
		oi.put("OutputConditionIdentifier", new PdfString(productName));
		oi.put("Info", new PdfString(productName));
		oi.put("DestOutputProfile", pdfIccProfile);

		intentsArray.add(oi);

		outputIntentsLoaded = false;
		cachedProfile = null;
	}

	/**
	 * Check whether transparency is used in the file.
	 * @return Whether transparency is used in the file.
	 */
	public boolean isTransparencyUsed() {
		return usesTransparency;
	}
	
	/**
	 * An existing intent with an RGB profile is left as it is. Otherwise the intents are replaced
	 * and the listeners are told, through an event whose getSource returns the given source.
	 */
	public void ensureOutputIntent (FixSource source) throws PDFException, PreflightException {
		ICC_Profile profile = getOutputIntentProfile();
		if (profile == null || profile.getColorSpaceType() != ColorSpace.TYPE_RGB) {
			addRgbOutputIntent();
			addVisitor(new OutputIntentAddedEvent() {
				@Override
				public FixSource getSource () {
					return source;
				}
			});
		}
	}

	private void addVisitor(OutputIntentAddedEvent visitor) throws PDFException, PreflightException {
		// The event is handed synchronously to the listeners registered on the dispatcher, so any
		// exception a listener throws reaches the caller of ensureOutputIntent.
		listenerDispatcher.dispatch(visitor);
	}

	@Override
	public void addListener(Listener listener) {
		listenerDispatcher.addListener(listener);
	}

	@Override
	public void removeListener(Listener listener) {
		listenerDispatcher.removeListener(listener);
	}
	
	@Override
	public Class<? extends Event> getListenerType() {
		return OutputIntentAddedEvent.class;
	}

	/**
	 * Check if forms are used in the output
	 * @return Whether forms are used in the output
	 */
	public boolean isFormsUsed () {
		return usesForms;
	}

	/**
	 * Check if annotations are used in the output
	 * @return Whether annotations are used in the output
	 */
	public boolean isAnnotationsUsed () {
		return usesAnnotations;
	}

	/**
	 * Indicate that optional content is used in the document.
	 */
	public void markOptionalContentUsed() {
		usesOptionalContent = true;
	}
		
	/**
	 * Indicate that transparency is used in the document.
	 */
	public void markTransparencyUsed()
	{
		usesTransparency = true;
	}

	public void markFormsUsed () {
		usesForms = true;
	}
	
	/**
	 * Only the three listed codes change a flag; every other code is ignored. None of these flags
	 * is ever reset to false.
	 */
	public void handleUsageEvent (UsageEvent event) {
		// event type codes: 5 transparency, 6 forms, 9 optional content
		switch (event.getType()) {
		case 5:
			usesTransparency = true;
			break;
		case 6:
			usesForms = true;
			break;
		case 9:
			usesOptionalContent = true;
			break;
		default:
			break;
		}
	}

	/**
	 * Check if optional content is used in the document.
	 * @return True if optional content is used
	 */
	public boolean isOptionalContentUsed()
	{
		return usesOptionalContent;
	}

	/**
	 * Removes every registered listener, so later ensureOutputIntent calls notify no one until
	 * addListener is called again.
	 */
	public void resetListeners() {
		listenerDispatcher.clear();
	}

	public PdfReference getCmykColorSpace() throws PDFException, ColorSpaceException{

		if(cmykColorSpaceRef == null){

			// When the CMYK colour space cannot be obtained, a ColorSpaceException is thrown and
			// nothing is cached, so a later call tries again.
			ICC_ColorSpace cmykColorSpace = ColorSpaces.getInstance().getCmykColorSpace();

			if(cmykColorSpace == null){
				throw new ColorSpaceException("CMYK ICC color space not available (perhaps try including cmykProfile.jar on the classpath)");
			}

			ICC_Profile iccp = cmykColorSpace.getProfile();

			PdfStream iccProfile = new PdfStream();
			iccProfile.setData(iccp.getData());
			// N is the number of colour components in the profile: 4 for CMYK here, 3 for RGB in
			// getRgbColorSpace.
			iccProfile.put("N", new PdfNumber(4));

			PdfArray colorSpace = new PdfArray();
			colorSpace.add(new PdfName("ICCBased"));
			// The array is registered with the writer and its reference is kept. The ICC stream is
			// appended afterwards, at index 1, which is where the add methods read it from.
			cmykColorSpaceRef = docWriter.addObject(colorSpace);
			colorSpace.add(iccProfile);
		}
		return cmykColorSpaceRef;
	}

	public PdfReference getRgbColorSpace () throws PDFException {
		if (rgbColorSpaceRef == null) {
			// The sRGB profile comes from the JDK built-in, so this path cannot fail for lack of a
			// profile the way the CMYK one can.
			ICC_Profile iccp = ICC_Profile.getInstance(ColorSpace.CS_sRGB);

			PdfStream iccProfile = new PdfStream();
			iccProfile.setData(iccp.getData());
			iccProfile.put("N", new PdfNumber(3));

			PdfArray colorSpace = new PdfArray();
			colorSpace.add(new PdfName("ICCBased"));
			rgbColorSpaceRef = docWriter.addObject(colorSpace);
			colorSpace.add(iccProfile);
		}
		return rgbColorSpaceRef;
	}

	public StructureTree getStructTree () throws PDFException {
		// Built on first use and cached. A StructTreeRoot that is missing or is not a dictionary
		// gives an empty tree, so callers never receive null.
		if (structTree == null) {
			PdfObject root = catalog.get("StructTreeRoot");
			if (root instanceof PdfDictionary)
				structTree = new DocumentStructureTree((PdfDictionary)root, catalog);
			else
				structTree = new EmptyStructTree();
		}
		return structTree;
	}

	/**
	 * Stands in for a document without a structure tree: lookups return null or empty collections,
	 * while isStandardType still answers from the standard type list.
	 */
	private static class EmptyStructTree implements StructureTree {
		private StructureInfo info = new StructureInfo();

		@Override
		public StructureInfo getInfo() {
			return info;
		}

		@Override
		public StructureElement findElement(int index, int pageNumber) throws PDFException {
			return null;
		}

		@Override
		public List<StructureElement> getElements() {
			return Collections.emptyList();
		}

		@Override
		public StructureElement getElement(int pageNumber) throws PDFException {
			return null;
		}

		@Override
		public Map<String, String> getRoleMap() throws PDFException {
			return Collections.emptyMap();
		}

		@Override
		public boolean isStandardType(String spType) {
			return StructureTypes.isStandard(spType);
		}
	}

	/**
	 * Checked exception raised when a CMYK ICC colour space cannot be obtained.
	 */
	public static class ColorSpaceException extends Exception{

		public ColorSpaceException(String message, Throwable cause) {
			super(message, cause);
		}

		public ColorSpaceException(String message){
			super(message);
		}
	}
}
