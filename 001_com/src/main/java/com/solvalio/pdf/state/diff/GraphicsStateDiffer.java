package com.solvalio.pdf.state.diff;

import com.solvalio.color.function.ColorValue;
import com.solvalio.color.pattern.PatternColor;
import com.solvalio.color.space.PatternSpace;
import com.solvalio.color.space.UncoloredPatternSpace;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.content.items.state.ColorSpaceRef;
import com.solvalio.pdf.content.items.state.GraphicsState;
import com.solvalio.pdf.content.items.Flatness;
import com.solvalio.pdf.content.items.FontState;
import com.solvalio.pdf.content.items.ClipReset;
import com.solvalio.pdf.content.items.TransferFunction;
import com.solvalio.pdf.content.items.ClipPath;
import com.solvalio.pdf.content.items.AlphaValue;
import com.solvalio.pdf.content.items.ExtGStateEntry;
import com.solvalio.pdf.content.items.LineJoin;
import com.solvalio.pdf.content.items.Halftone;
import com.solvalio.pdf.content.items.ColorOp;
import com.solvalio.pdf.content.items.ColorSpaceOp;
import com.solvalio.pdf.content.items.MiterLimit;
import com.solvalio.pdf.content.items.LineCap;
import com.solvalio.pdf.content.items.PdfContentItem;
import com.solvalio.pdf.content.items.LineWidth;
import com.solvalio.pdf.content.items.PadOp;
import com.solvalio.pdf.content.items.MatrixOp;
import com.solvalio.pdf.content.items.ColorValues;
import com.solvalio.pdf.content.items.SoftMask;
import com.solvalio.pdf.content.items.BlendMode;
import com.solvalio.pdf.content.items.RenderMode;
import com.solvalio.pdf.content.items.RenderingIntent;
import com.solvalio.pdf.content.items.TransformOp;
import com.solvalio.pdf.graphics.SoftMaskRef;
import com.solvalio.pdf.graphics.BlendModeUtil;
import com.solvalio.pdf.document.resources.Resources;
import com.solvalio.pdf.document.resources.FontCache;
import com.solvalio.pdf.document.resources.ExtGStates;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfContentStream;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfStream;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Compares two graphics states and yields a list of {@link PdfContentItem}
 * objects that are to be emitted in order to convert the first graphics state
 * to the second.
 */
public class GraphicsStateDiffer {

	/**
	 * The {@link Resources} dictionary for the page under consideration
	 */
	private Resources resources;

	/**
	 * {@link FontCache} to help resolve things like {@link ColorValue} objects
	 * for {@link TransferFunction} objects
	 */
	private FontCache fontResolver;

	/**
	 * Initializes the {@link GraphicsStateDiffer}
	 * @param resourcesIn The {@link Resources} for the page under consideration
	 * @param fontResolverIn The {@link FontCache} to help resolve things like
	 *            {@link ColorValue} objects for {@link TransferFunction}
	 *            objects
	 */
	public GraphicsStateDiffer(Resources resourcesIn, FontCache fontResolverIn) {
		this.resources = resourcesIn;
		this.fontResolver = fontResolverIn;
	}

	/**
	 * Enumerates through the list of {@link GraphicsState} entries
	 * @param possibleFirstStates A list of {@link GraphicsState} objects to try
	 * @param secondState The {@link GraphicsState} to convert to
	 * @return A list of {@link PdfContentItem} objects to emit
	 * @throws PDFException
	 */
	public List<PdfContentItem> computeChanges(List<GraphicsState> possibleFirstStates, GraphicsState secondState) throws PDFException {
		List<PdfContentItem> resultList = new ArrayList<PdfContentItem>();

		int numSkippedItems = 0;
		for (Iterator<GraphicsState> it = possibleFirstStates.iterator(); it.hasNext();) {
			GraphicsState firstState = it.next();

			// isLast is true only for the final candidate. That is the one case where
			// diffTextMatrix may bridge a non-identity text matrix, so earlier candidates must
			// match more closely.
			List<PdfContentItem> result = diffStates(firstState, secondState, !it.hasNext());
			if (result != null) {
				// We found a diff-able state. Pad for each skipped state.
				for (int i = 0; i < numSkippedItems; ++i) {
					resultList.add(new PadOp());
				}

				// then add our stuff and return
				resultList.addAll(result);
				return resultList;
			}
			numSkippedItems++;
		}

		// something went horribly wrong if we get here
		com.solvalio.support.Debug.logError(new RuntimeException("This line of code shouldn't occur unless there is a bug either in code or input"));
		// Reached when no candidate can be converted, including when possibleFirstStates is empty.
		// The caller then gets an empty list.
		return resultList;
	}

	/**
	 * Convert the first state to the second via a series of matrix transforms,
	 * etc.
	 * @param firstStateIn The first {@link GraphicsState}
	 * @param secondState The second {@link GraphicsState}
	 * @param isLast A flag indicating whether or not this is the last possible
	 *            state
	 * @return A list of {@link PdfContentItem} objects to emit
	 */
	private List<PdfContentItem> diffStates(GraphicsState firstStateIn, GraphicsState secondState, boolean isLast) throws PDFException {
		ArrayList<PdfContentItem> resultList = new ArrayList<PdfContentItem>();
		// Works on a copy because the color space steps call applyTo on it. The caller's candidate
		// state stays untouched even when this candidate is rejected.
		GraphicsState firstState = firstStateIn.copy();

		if (!diffTextMatrix(firstState, secondState, resultList, isLast)){
			// Any step returning false rejects the whole candidate, and the partial list built so
			// far is dropped.
			return null;
		}

		if (!diffClipShape(firstState, secondState, resultList)){
			return null;
		}

		if (!diffModelMatrix(firstState, secondState, resultList)){
			return null;
		}

		// Color spaces go before color values. Each ColorSpaceOp is applied to the copy first, so
		// the value diffs compare against the state as it stands after the space change.
		if (!diffFillColorSpace(firstState, secondState, resultList)){
			return null;
		}

		if (!diffStrokeColorSpace(firstState, secondState, resultList)){
			return null;
		}

		if (!diffStrokeColorValues(firstState, secondState, resultList)){
			return null;
		}

		if (!diffFillColorValues(firstState, secondState, resultList)){
			return null;
		}

		if (!diffRenderingParams(firstState, secondState, resultList)){
			return null;
		}

		if (!diffRenderMode(firstState, secondState, resultList)){
			return null;
		}

		if (!emitExtGState(firstState, secondState, resultList)){
			return null;
		}

		return resultList;
	}

	/**
	 * Diffs the render mode
	 * @param firstState The first {@link GraphicsState}
	 * @param secondState The second {@link GraphicsState}
	 * @param resultList The list to which we are adding
	 * @return A flag indicating whether or not we should bail
	 */
	private boolean diffRenderMode(GraphicsState firstState, GraphicsState secondState, List<PdfContentItem> resultList) {

		RenderMode firstRenderMode = firstState.renderMode;
		RenderMode secondRenderMode = secondState.renderMode;

		if (firstRenderMode != null && secondRenderMode != null) {
			if (firstRenderMode.getMode() != secondRenderMode.getMode()) {
				resultList.add(new RenderMode(secondRenderMode.getMode()));
			}
		} else if (secondRenderMode == null) {
			// A state with a render mode cannot become one without. When both are null there is
			// nothing to do.
			return (firstRenderMode == null);
		} else {
			resultList.add(new RenderMode(secondRenderMode.getMode()));
		}

		return true;
	}

	/**
	 * @param from The first {@link GraphicsState}
	 * @param to The second {@link GraphicsState}
	 * @return {@link Set} containing the keys to diff
	 */
	private Set<String> collectExtStateKeys(GraphicsState from, GraphicsState to) {
		// The set holds the ExtGState key names (CA, ca, SMask, HT, TR, TR2, BM) of entries that
		// differ between the two states.
		Set<String> keys = new HashSet<String>();

		if (!diffStrokeAlpha(from, to)) {
			keys.add("CA");
		}
		if (!diffFillAlpha(from, to)) {
			keys.add("ca");
		}
		if (!diffSoftMask(from, to)) {
			keys.add("SMask");
		}
		if (!diffHalftone(from, to)) {
			keys.add("HT");
		}
		if (!diffTransferFunction(from, to)) {
			keys.add("TR");
		}
		if (!diffSecondaryTransfer(from, to)) {
			keys.add("TR2");
		}
		if (!diffBlendMode(from, to)) {
			keys.add("BM");
		}
		return keys;
	}

	/**
	 * @param from The first {@link GraphicsState}
	 * @param to The second {@link GraphicsState}
	 * @return A flag indicating whether or not the blend mode is the same
	 */
	private boolean diffBlendMode(GraphicsState from, GraphicsState to) {
		BlendMode fromBlendMode = from.blendMode;
		BlendMode toBlendMode = to.blendMode;

		if (fromBlendMode != null && toBlendMode != null) {
			// Blend modes compare by name. Two null modes count as equal.
			return fromBlendMode.getName().equals(toBlendMode.getName());
		} else if (fromBlendMode == toBlendMode) {
			return true;
		}
		return false;
	}

	/**
	 * @param from The first {@link GraphicsState}
	 * @param to The second {@link GraphicsState}
	 * @return A flag indicating whether or not the transfer function is the
	 *         same
	 */
	private boolean diffSecondaryTransfer(GraphicsState from, GraphicsState to) {
		TransferFunction fromTransferFunction = from.secondaryTransfer;
		TransferFunction toTransferFunction = to.secondaryTransfer;

		if (fromTransferFunction != null && toTransferFunction != null) {
			// Same identity rule as for TR.
			return fromTransferFunction.getFunction() == toTransferFunction.getFunction();
		} else if (fromTransferFunction == toTransferFunction) {
			return true;
		}
		return false;
	}

	/**
	 * @param from The first {@link GraphicsState}
	 * @param to The second {@link GraphicsState}
	 * @return A flag indicating whether or not the transfer function is the
	 *         same
	 */
	private boolean diffTransferFunction(GraphicsState from, GraphicsState to) {
		TransferFunction fromTransferFunction = from.transfer;
		TransferFunction toTransferFunction = to.transfer;

		if (fromTransferFunction != null && toTransferFunction != null) {
			// Functions are compared by object identity. Two separate objects with the same
			// content count as different.
			return fromTransferFunction.getFunction() == toTransferFunction.getFunction();
		} else if (fromTransferFunction == toTransferFunction) {
			return true;
		}
		return false;
	}

	/**
	 * @param from The first {@link GraphicsState}
	 * @param to The second {@link GraphicsState}
	 * @return A flag indicating whether or not the halftone is the same
	 */
	private boolean diffHalftone(GraphicsState from, GraphicsState to) {
		Halftone fromHalftone = from.halftone;
		Halftone toHalftone = to.halftone;

		if (fromHalftone != null && toHalftone != null) {
			Halftone.Spec fromSpec = fromHalftone.getSpec();
			Halftone.Spec toSpec = toHalftone.getSpec();

			// If either spec is null the halftones count as different, even when both specs are
			// null.
			if (fromSpec != null && toSpec != null) {

				if (!fromSpec.getName().equals(toSpec.getName()) || fromSpec.getType() != toSpec.getType()) {
					return false;
				} else {
					return true;
				}
			} else {
				return false;
			}
		} else if (fromHalftone == toHalftone) {
			return true;
		}
		return false;
	}

	/**
	 * @param from The first {@link GraphicsState}
	 * @param to The second {@link GraphicsState}
	 * @return A flag indicating whether or not the soft mask is the same
	 */
	private boolean diffSoftMask(GraphicsState from, GraphicsState to) {
		SoftMask fromSoftMask = from.softMask;
		SoftMask toSoftMask = to.softMask;

		// Equality is by soft mask ref key. Two masks with null refs count as equal.
		if (fromSoftMask != null && toSoftMask != null) {
			SoftMaskRef fromSoftMaskRef = fromSoftMask.getRef();
			SoftMaskRef toSoftMaskRef = toSoftMask.getRef();

			if (fromSoftMaskRef != null && toSoftMaskRef != null) {
				return fromSoftMaskRef.getKey().equals(toSoftMaskRef.getKey());
			} else if (fromSoftMaskRef != toSoftMaskRef) {
				return false;
			} else {
				return true;	// null soft masks
			}
		} else if (fromSoftMask == toSoftMask) {
			return true;
		}
		return false;
	}

	/**
	 * @param from The first {@link GraphicsState}
	 * @param to The second {@link GraphicsState}
	 * @return A flag indicating whether or not the fill alpha is the same
	 */
	private boolean diffFillAlpha(GraphicsState from, GraphicsState to) {
		if (from.fillAlpha != null) {
			if (to.fillAlpha != null) {
				// Exact float comparison, with no tolerance.
				return (from.fillAlpha.getValue() == to.fillAlpha.getValue());
			} else {
				// from has alpha but to doesn't
				return false;
			}
		} else {
			if (to.fillAlpha != null) {
				// to has a fill alpha but from doesn't
				return false;
			}
		}
		return true;
	}

	/**
	 * @param from The first {@link GraphicsState}
	 * @param to The second {@link GraphicsState}
	 * @return A flag indicating whether or not the stroke alpha is the same
	 */
	private boolean diffStrokeAlpha(GraphicsState from, GraphicsState to) {
		if (from.strokeAlpha != null) {
			if (to.strokeAlpha != null) {
				return (from.strokeAlpha.getValue() == to.strokeAlpha.getValue());
			} else {
				// from has alpha but to doesn't
				return false;
			}
		} else {
			if (to.strokeAlpha != null) {
				// to has a stroke alpha but from doesn't
				return false;
			}
		}
		return true;
	}

	/**
	 * Emits the ExtGState call
	 * @param fromIn The first {@link GraphicsState}
	 * @param to The second {@link GraphicsState}
	 * @param list The list to which we are adding
	 * @return A flag indicating whether or not we should bail
	 * @throws PDFException
	 */
	private boolean emitExtGState(GraphicsState fromIn, GraphicsState to, List<PdfContentItem> list) throws PDFException {
		GraphicsState from = fromIn;

		// CA: Some numeric value
		// ca: Some numeric value
		// SMask: "None" or a Dictionary
		// HT: Dictionary
		// TR: Array, Dictionary or Name
		// TR2: Array, Dictionary or Name
		// BM: Name or Array of Names

		// Let's see what is different between the two
		Set<String> changed = collectExtStateKeys(from, to);

		// Nothing to do?
		if (changed.isEmpty()) {
			return true;
		}

		// Let's now go iterate the ExtGStates and see which ExtGState matches the what we were interested in.
		ExtGStates existingExtGStates = resources.getExtGStates();
		Enumeration<String> keys = existingExtGStates.keys();
		if (keys != null) {
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();

				// Get the ExtGState entry for this name
				PdfDictionary pdfDict = existingExtGStates.get(key);

				// Does this match what we want?
				if (matchesExtGState(from, to, pdfDict)) {
					Vector<PdfContentItem> extGStateItems = parseExtGState(pdfDict);
					list.add(new ExtGStateEntry(key, extGStateItems));
					return true;
				}
			}
		}

		// If a matching ExtGState doesn't exist, create it
		PdfDictionary newGState = buildExtGState(changed, to);

		PdfContentStream dummyStream = resources.getDocument(true).getObjectStore().addObject(newGState);
		String name = resources.addExtGState(dummyStream);
		list.add(new ExtGStateEntry(name, parseExtGState(newGState)));

		return true;
	}

	/**
	 * Builds the new Graphics State
	 * @param changed The set of changed items from the source
	 * @param to The second {@link GraphicsState}
	 * @return {@link Dictionary} containing the Graphics State details
	 * @throws PDFException
	 */
	private PdfDictionary buildExtGState(Set<String> changed, GraphicsState to) throws PDFException {
		PdfDictionary newGState = new PdfDictionary();

		// Writes CA, ca, TR, TR2 and BM. SMask is written only as None and HT only as Default, when
		// the target has no mask or no named halftone; any other key in changed is passed over.
		for (String key : changed) {
			if (ColorUtil.nameEquals("CA", key)) {
				float alpha = to.getStrokeAlpha();
				newGState.put("CA", new PdfNumber(alpha));
			} else if (ColorUtil.nameEquals("ca", key)) {
				float alpha = to.getFillAlpha();
				newGState.put("ca", new PdfNumber(alpha));
			} else if (ColorUtil.nameEquals("TR", key)) {
				PdfObject trFunc = to.transfer != null ? to.transfer.getFunction() : new PdfName("Identity");
				if (trFunc instanceof PdfArray) {
					// Arrays and dictionaries are written through their values, and names are
					// stored as they are. A function of any other kind leaves TR out of the
					// dictionary.
					newGState.put("TR", ((PdfArray) trFunc).copy());
				} else if (trFunc instanceof PdfDictionary) {
					newGState.put("TR", ((PdfDictionary) trFunc).copy());
				} else if (trFunc instanceof PdfName) {
					newGState.put("TR", trFunc);
				}
			} else if (ColorUtil.nameEquals("TR2", key)) {
				PdfObject trFunc = to.secondaryTransfer.getFunction();
				if (trFunc instanceof PdfArray) {
					newGState.put("TR2", ((PdfArray) trFunc).copy());
				} else if (trFunc instanceof PdfDictionary) {
					newGState.put("TR2", ((PdfDictionary) trFunc).copy());
				} else if (trFunc instanceof PdfName) {
					newGState.put("TR2", trFunc);
				}
			} else if (ColorUtil.nameEquals("BM", key)) {
				newGState.put("BM", new PdfName(to.blendMode != null ? to.blendMode.getName() : "Normal"));
			} else if (ColorUtil.nameEquals("SMask", key) && (to.softMask == null || to.softMask.getRef() == null)) {
				newGState.put("SMask", new PdfName("None"));
			} else if (ColorUtil.nameEquals("HT", key) && (to.halftone == null || to.halftone.getSpec() == null)) {
				newGState.put("HT", new PdfName("Default"));
			}
		}

		return newGState;
	}

	/**
	 * @param from The first {@link GraphicsState}
	 * @param to The second {@link GraphicsState}
	 * @param pdfDict The {@link Dictionary}
	 * @return A flag indicating whether or not the source matches the passed parameters
	 * @throws PDFException
	 */
	private boolean matchesExtGState(GraphicsState from, GraphicsState to, PdfDictionary pdfDict) throws PDFException {
		Vector<PdfContentItem> objectsToCreate = parseExtGState(pdfDict);

		//Gather what is in there already -- it'll be easier to do a comparison with
		Map<String, PdfContentItem> gsMap = new HashMap<String, PdfContentItem>();
		// Indexes the dictionary's parsed entries by their ExtGState key. Transfer functions go
		// under their own entry key, TR or TR2.
		for (PdfContentItem pci : objectsToCreate) {
			if (pci instanceof AlphaValue) {
				if (((AlphaValue) pci).isStroke()) {
					gsMap.put("CA", pci);
				} else {
					gsMap.put("ca", pci);
				}
			} else if (pci instanceof BlendMode) {
				gsMap.put("BM", pci);
			} else if (pci instanceof SoftMask) {
				gsMap.put("SMask", pci);
			} else if (pci instanceof Halftone) {
				gsMap.put("HT", pci);
			} else if (pci instanceof TransferFunction) {
				gsMap.put(((TransferFunction) pci).getEntryKey(), pci);
			}
		}

		// Let's check fill alpha
		AlphaValue toAlpha = to.fillAlpha;
		AlphaValue dictAlpha = (AlphaValue) gsMap.get("ca");
		if (toAlpha != null) {
			if (dictAlpha != null) {
				if (toAlpha.getValue() != dictAlpha.getValue()) {
					return false;
				}
			} else {
				// Does the from state match?
				AlphaValue fromAlpha = from.fillAlpha;
				if (fromAlpha == null) {
					// The dictionary leaves ca unchanged, so it fits only if the first state
					// already holds the target fill alpha. Exact float equality is required.
					return false;
				}
				if (toAlpha.getValue() != fromAlpha.getValue()) {
					return false;
				}
			}
		} else {
			if (dictAlpha != null) {
				return false;
			}
		}

		// Now let's check stroke alpha
		toAlpha = to.strokeAlpha;
		dictAlpha = (AlphaValue) gsMap.get("CA");
		if (toAlpha != null) {
			if (dictAlpha != null) {
				if (toAlpha.getValue() != dictAlpha.getValue()) {
					return false;
				}
			} else {
				// Does the from state match?
				AlphaValue fromAlpha = from.strokeAlpha;
				if (fromAlpha == null) {
					return false;
				}
				if (fromAlpha.getValue() != toAlpha.getValue()) {
					return false;
				}
			}
		} else {
			// A dictionary that sets an alpha the target does not have is rejected.
			if (dictAlpha != null) {
				return false;
			}
		}

		// Now compare the SoftMasks
		SoftMask toMask = to.softMask;
		SoftMask dictMask = (SoftMask) gsMap.get("SMask");
		// When the target has no soft mask, the dictionary may only set SMask to None.
		if (toMask != null) {
			if (dictMask != null) {
				SoftMaskRef dMask = dictMask.getRef();
				SoftMaskRef tMask = toMask.getRef();
				// Two masks whose refs are both null count as matching. One null ref and one
				// non-null ref does not.
				if (dMask != null && tMask != null) {
					if (!dictMask.getRef().getKey().equals(toMask.getRef().getKey())) {
						return false;
					}
				} else if (dMask != tMask) {
					return false;
				}
			} else {
				// Let's see what the from state has
				SoftMask fromMask = from.softMask;
				// If the dictionary sets no SMask, the first state's mask carries over. It must
				// then have the same ref key as the target's, unless the first state has no mask
				// ref.
				if (fromMask != null && fromMask.getRef() != null) {
					if (toMask.getRef() == null || !fromMask.getRef().getKey().equals(toMask.getRef().getKey())) {
						return false;
					}
				}
			}
		} else if (dictMask != null && dictMask.getRef() != null) {
			return false;
		}

		// Now compare the blend modes
		BlendMode toBlend = to.blendMode;
		BlendMode dictBlend = (BlendMode) gsMap.get("BM");
		if (dictBlend != null) {
			if (!dictBlend.getName().equals(toBlend != null ? toBlend.getName() : "Normal")) {
				return false;
			}
		} else if (!diffBlendMode(from, to)) {
			return false;
		}

		return true;
	}

	/**
	 * Parse the {@link Dictionary} for the ExtGState possibilities
	 * @param pdfDict The {@link Dictionary}
	 * @return A {@link Vector} containing the {@link PdfContentItem} elements
	 * @throws PDFException
	 */
	private Vector<PdfContentItem> parseExtGState(PdfDictionary pdfDict) throws PDFException {
		Vector<PdfContentItem> parsed = new Vector<PdfContentItem>();
		for (Enumeration<String> gsDict = pdfDict.keys(); gsDict.hasMoreElements();) {
			String itemKey = gsDict.nextElement();

			if (ColorUtil.nameEquals("CA", itemKey)) {
				float alpha = ColorUtil.toFloat(pdfDict.get(itemKey));
				parsed.add(new AlphaValue(alpha, true));
			} else if (ColorUtil.nameEquals("ca", itemKey)) {
				float alpha = ColorUtil.toFloat(pdfDict.get(itemKey));
				parsed.add(new AlphaValue(alpha, false));
			} else if (ColorUtil.nameEquals("SMask", itemKey)) {
				PdfObject softMask = pdfDict.get(itemKey);
				// SMask /None becomes a SoftMask with no ref. Values that are neither None nor a
				// dictionary add nothing.
				if (softMask.nameEquals("None")) {
					parsed.add(new SoftMask(null));
				} else if (softMask instanceof PdfDictionary) {
					PdfDictionary dict = (PdfDictionary) softMask;
					SoftMaskRef smref = new SoftMaskRef(dict, fontResolver, resources);
					parsed.add(new SoftMask(smref));
				}
			} else if (ColorUtil.nameEquals("HT", itemKey)) {
				PdfObject halftone = pdfDict.get("HT");
				if (halftone instanceof PdfDictionary) {
					int halftoneType = ColorUtil.toInt(((PdfDictionary) halftone).get("HalftoneType"));

					Halftone.Spec spec = null;
					// A halftone dictionary without HalftoneName adds nothing. A non-dictionary HT
					// value adds a Halftone with a null spec.
					if (((PdfDictionary) halftone).get("HalftoneName") != null) {
						String htname = ((PdfDictionary) halftone).get("HalftoneName").asString();
						spec = new Halftone.Spec(halftoneType, htname);
						parsed.add(new Halftone(spec));
					}
				} else {
					parsed.add(new Halftone(null));
				}
			} else if (ColorUtil.nameEquals("TR", itemKey) || ColorUtil.nameEquals("TR2", itemKey)) {
				PdfObject trObj = pdfDict.get(itemKey);
				ColorValue[] trColors = new ColorValue[4];
				if (trObj instanceof PdfArray) {
					// Resolves at most four components by index. A shorter array leaves the
					// remaining slots null, and extra entries are ignored.
					for (int i = 0; i< trColors.length && i < ((PdfArray) trObj).size(); i++) {
						trColors[i] = fontResolver.resolveColor(((PdfArray) trObj).get(i), i);
					}
					parsed.add(new TransferFunction(itemKey, trColors, trObj));
				} else if (trObj instanceof PdfDictionary) {
					ColorValue c = fontResolver.resolveColor(trObj, 0);
					// A single dictionary or name function is resolved once, with index 0, and
					// shared by all four components.
					trColors[3] = trColors[2] = trColors[1] = trColors[0] = c;
					parsed.add(new TransferFunction(itemKey, trColors, trObj));
				} else if (trObj instanceof PdfName) {
					ColorValue c = fontResolver.resolveColor(trObj, 0);

					trColors[3] = trColors[2] = trColors[1] = trColors[0] = c;
					parsed.add(new TransferFunction(itemKey, trColors, trObj));
				}
			} else if (ColorUtil.nameEquals("BM", itemKey)) {
				PdfObject blendMode = pdfDict.get(itemKey);

				if (blendMode instanceof PdfName) {
					parsed.add(new BlendMode(blendMode.toString()));
				} else if (blendMode instanceof PdfArray) {
					boolean gotBlendMode = false;
					for (int i = 0; i < ((PdfArray) blendMode).size(); i++) {
						// Every array element is cast to PdfName, so any other element type raises
						// ClassCastException.
						String blName = ((PdfName) ((PdfArray) blendMode).get(i)).toString();
						if (BlendModeUtil.isBlendMode(blName)) {
							parsed.add(new BlendMode(blName));
							gotBlendMode = true;
							break;
						}
					}
					// An array with no recognized blend mode name falls back to Normal.
					if (!gotBlendMode) {
						parsed.add(new BlendMode("Normal"));
					}
				}
			}
		}
		return parsed;
	}

	/**
	 * Computes the clip shape
	 * @param from The first {@link GraphicsState}
	 * @param to The second {@link GraphicsState}
	 * @param list The list to which we are adding
	 * @return A flag indicating whether or not we should bail
	 */
	private static boolean diffClipShape(GraphicsState from, GraphicsState to, List<PdfContentItem> list) {
		Shape clipFrom = from.clipShape;
		Shape clipTo = to.clipShape;

		// With no clip on the first state this step emits the second clip, if there is one.
		if (clipFrom == null) {
			// No clip on the first state: the target clip, if any, is emitted as is
			if (clipTo != null) {
				try {
					list.add(new ClipPath(to.textMatrix.createInverse().createTransformedShape(clipTo)));
				} catch (NoninvertibleTransformException e) {
					return false;
				}
			}
		} else {
			// clip area from/to
			clipFrom.getBounds2D();
			if (clipTo == null) {
				// the second state has no clip, which cannot be reached from a clipped state
				return false;
			}
			clipTo.getBounds2D();

			// clipTo\clipFrom
			Area area1 = new Area(clipTo);
			// The target clip must lie entirely inside the current one. Any part of clipTo outside
			// clipFrom rejects this candidate.
			area1.subtract(new Area(clipFrom));
			if (!area1.isEmpty()) {
				return false;
			}

			// clipFrom\clipTo
			Area area2 = new Area(clipFrom);
			area2.subtract(new Area(clipTo));
			// Both differences empty means the regions are equal, so nothing is emitted. For
			// example, from = 0..100 square and to = 10..50 square leaves from\to non-empty and
			// goes on to emit a new clip.
			if (area2.isEmpty()) {
				// they match
				return true;
			}

			// ClipReset is added before the inverse may fail. That is harmless because a false
			// return makes diffStates discard this list.
			list.add(new ClipReset());
			try {
				// The clip path is emitted in the target's text space: the device-space shape is
				// mapped through the inverse of to's text matrix.
				clipTo = to.textMatrix.createInverse().createTransformedShape(clipTo);

				list.add(new ClipPath(clipTo));
			} catch (NoninvertibleTransformException e) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Based on the currentModelMatrix, will try to move to the postModelMatrix by modifying the former.
	 *
	 * @param from current state
	 * @param to post state
	 * @param list list of contentItems to add to
	 * @return always true
	 */
	private static boolean diffModelMatrix(GraphicsState from, GraphicsState to, List<PdfContentItem> list) {
		AffineTransform modelMatrix1 = from.ctm.getMatrix();
		AffineTransform modelMatrix2 = to.ctm.getMatrix();

		if (!modelMatrix1.equals(modelMatrix2)) {
			// Emits the full target matrix, not a relative step as the text matrix diff does.
			// AffineTransform.equals compares exact values.
			list.add(new TransformOp(modelMatrix2));
			return true;
		}
		return true;
	}

	/**
	 * Diff the rendering items -- font, lineWidth, rendering intent, etc.
	 * @param from The first {@link GraphicsState}
	 * @param to The second {@link GraphicsState}
	 * @param list The list to which we are adding
	 * @return A flag indicating whether or not we should bail
	 */
	private static boolean diffRenderingParams(GraphicsState from, GraphicsState to, List<PdfContentItem> list) {
		FontState fontFrom = from.font;
		FontState fontTo = to.font;
		if (fontFrom == null) {
			if (fontTo != null) {
				// The target's own FontState instance is added to the list.
				list.add(fontTo);
			}
		} else {
			if (fontTo == null) {
				// There isn't one when there should be; we can't really continue
				return false;
			}

			// are these the same font
			if (!fontFrom.getName().equals(fontTo.getName()) || fontFrom.getSize().getValue() != fontTo.getSize().getValue()) {
				// Emitted when either the font name or the numeric size differs.
				list.add(fontTo);
			}
		}

		if (from.ctm.lineWidth != to.ctm.lineWidth) {
			list.add(new LineWidth(to.ctm.lineWidth));
		}

		if (from.ctm.lineCap != to.ctm.lineCap) {
			list.add(new LineCap(to.ctm.lineCap));
		}

		if (from.ctm.lineJoin != to.ctm.lineJoin) {
			list.add(new LineJoin(to.ctm.lineJoin));
		}

		if (from.ctm.miterLimit != to.ctm.miterLimit) {
			list.add(new MiterLimit(to.ctm.miterLimit));
		}

		if (from.ctm.flatness != to.ctm.flatness) {
			list.add(new Flatness(to.ctm.flatness));
		}

		if (from.ctm.renderingIntent != to.ctm.renderingIntent) {
			list.add(new RenderingIntent(to.ctm.renderingIntent));
		}

		return true;
	}

	/**
	 * @param from The first {@link GraphicsState}
	 * @param to The second {@link GraphicsState}
	 * @param list The list to which we add
	 * @return A flag indicating whether or not we should bail
	 * @throws PDFException
	 */
	private static boolean diffStrokeColorSpace(GraphicsState from, GraphicsState to, List<PdfContentItem> list) throws PDFException {
		ColorSpaceRef csFrom = from.strokeColorSpace;
		ColorSpaceRef csTo = to.strokeColorSpace;

		if (!colorSpaceEquals(csFrom, csTo)) {
			// The new color space uses the target's default value. Without one, the color space
			// name is used as a PdfName.
			PdfObject defaultColor = csTo.defaultValue;

			if (defaultColor == null) {
				defaultColor = new PdfName(csTo.colorSpace.getName());
			}

			ColorSpaceOp csOp = new ColorSpaceOp(csTo.colorSpace, defaultColor, false);
			// Updates the working copy so the following stroke value diff sees the new space.
			csOp.applyTo(from);
			list.add(csOp);
		}
		return true;
	}

	/**
	 * @param from The first {@link GraphicsState}
	 * @param to The second {@link GraphicsState}
	 * @param list The list to which we add
	 * @return A flag indicating whether or not we should bail
	 * @throws PDFException
	 */
	private static boolean diffFillColorSpace(GraphicsState from, GraphicsState to, List<PdfContentItem> list) throws PDFException {
		ColorSpaceRef csFrom = from.fillColorSpace;
		ColorSpaceRef csTo = to.fillColorSpace;

		if (!colorSpaceEquals(csFrom, csTo)) {
			PdfObject defaultColor = csTo.defaultValue;

			if (defaultColor == null) {
				defaultColor = new PdfName(csTo.colorSpace.getName());
			}

			ColorSpaceOp csOp = new ColorSpaceOp(csTo.colorSpace, defaultColor, true);
			// Updates the working copy so the following fill value diff sees the new space.
			csOp.applyTo(from);
			list.add(csOp);
		}
		return true;
	}

	/**
	 * Compares two {@link ColorSpaceRef} objects for equality
	 * @param cs1 The first {@link ColorSpaceRef}
	 * @param cs2 The second {@link ColorSpaceRef}
	 * @return A flag indicating whether or not the references should be considered the same
	 * @throws PDFException
	 */
	private static boolean colorSpaceEquals(ColorSpaceRef cs1, ColorSpaceRef cs2) throws PDFException {
		// check if the color spaces are the same
		if (cs1.colorSpace.equals(cs2.colorSpace)) {
			return true;
		}

		// Otherwise compare the default values of the two references
		PdfObject firstCS = cs1.defaultValue;
		PdfObject secondCS = cs2.defaultValue;

		if (firstCS != null) {
			if (secondCS != null) {
				if (firstCS.sameValue(secondCS)) {
					return true;
				}
			}
		} else {
			if (secondCS != null) {
				return false;
			}
		}

		return false;
	}

	/**
	 * Emits the fill color values of the second state when they differ from
	 * the first state's or the color space is a pattern space.
	 *
	 * @param from The first {@link GraphicsState}
	 * @param to The second {@link GraphicsState}
	 * @param list The list to which we add
	 * @return A flag indicating whether or not we should bail
	 */
	private boolean diffFillColorValues(GraphicsState from, GraphicsState to, List<PdfContentItem> list) throws PDFException {
		float[] fromColor = from.fillColorValues;
		float[] toColor = to.fillColorValues;

		// Arrays.equals treats two null arrays as equal. A pattern space target always re-emits
		// its color, even when the values match.
		if (!Arrays.equals(fromColor, toColor) || (to.fillColorSpace.colorSpace instanceof PatternSpace)) {
			if (to.fillColorSpace.colorSpace instanceof UncoloredPatternSpace && to.fillPattern != null && to.fillPattern instanceof PatternColor) {
				PdfStream newPattern = ((PatternColor) to.fillPattern).getPatternStream();
				// The pattern stream is registered in the page resources, and the returned name is
				// what the emitted ColorOp refers to.
				String colorName = resources.addPattern(newPattern, newPattern.getReference());
				list.add(new ColorOp(to.fillPattern, true, "scn", colorName));
			} else {
				list.add(new ColorValues(toColor, true, false));
			}
		}
		return true;
	}

	/**
	 * Emits the stroke color values of the second state when they differ from
	 * the first state's or the color space is a pattern space.
	 *
	 * @param from The first {@link GraphicsState}
	 * @param to The second {@link GraphicsState}
	 * @param list The list to which we add
	 * @return A flag indicating whether or not we should bail
	 */
	private boolean diffStrokeColorValues(GraphicsState from, GraphicsState to, List<PdfContentItem> list) throws PDFException {
		float[] fromColor = from.strokeColorValues;
		float[] toColor = to.strokeColorValues;

		// Same rule as for fill: values that differ, or any pattern space, cause an emit.
		if (!Arrays.equals(fromColor, toColor) || (to.strokeColorSpace.colorSpace instanceof PatternSpace)) {
			if (to.strokeColorSpace.colorSpace instanceof UncoloredPatternSpace && to.strokePattern != null && to.strokePattern instanceof PatternColor) {
				PdfStream newPattern = ((PatternColor) to.strokePattern).getPatternStream();
				String colorName = resources.addPattern(newPattern, newPattern.getReference());
				list.add(new ColorOp(to.strokePattern, false, "SCN", colorName));
			} else {
				list.add(new ColorValues(toColor, false, false));
			}
		}
		return true;
	}

	/**
	 * @param from The first {@link GraphicsState}
	 * @param to The second {@link GraphicsState}
	 * @param list The list to which we are adding
	 * @param isLast A flag indicating whether or not it is the last state
	 * @return A flag indicating whether or not we should bail
	 */
	private static boolean diffTextMatrix(GraphicsState from, GraphicsState to, List<PdfContentItem> list, boolean isLast) {
		AffineTransform txtFrom = from.textMatrix;
		AffineTransform txtTo = to.textMatrix;
		if (txtFrom.equals(txtTo)) {
			// nothing to do
			return true;
		}

		// can we apply the difference in the matrixes?
		if (txtFrom.isIdentity() || isLast) {
			try {
				AffineTransform diff = txtFrom.createInverse();
				// diff = inverse(from) x to, so from x diff = to. For example, from =
				// translate(10,0) and to = translate(30,5) give diff = translate(20,5).
				diff.concatenate(txtTo);
				list.add(new MatrixOp(diff));
				return true;
			} catch (NoninvertibleTransformException e) {
			}
		}

		// Also reached when the first text matrix is not invertible.
		return false;
	}
}
