/*
 * Builds PdfFunction objects from PDF objects, choosing the subclass by FunctionType and caching
 * results by object reference. getFunction finds a reference for the object and returns a cached
 * function if one exists. Otherwise it resolves the object and dispatches through createFunction
 * and createFunctionOfType. Stitching functions receive this factory, so their sub-functions go
 * through the same cache.
 */
package com.solvalio.function;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.Referencable;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.dialogs.ColorUtil;

import java.util.Hashtable;

public class FunctionFactory {

	/**
	 * Keyed by PdfReference; direct objects without a reference are never stored, so each call
	 * builds a new function for them.
	 */
	private Hashtable<PdfReference, PdfFunction> cache = new Hashtable<PdfReference, PdfFunction>();

	private static final String FUNCTION_TYPE_KEY = "FunctionType";
	private static final int TYPE_SAMPLED = 0, TYPE_EXPONENTIAL = 2, TYPE_STITCHING = 3, TYPE_POSTSCRIPT = 4;

	private static final String IDENTITY_KEY = "Identity", DEFAULT_KEY = "Default";
	private static final IdentityFunction identity = new IdentityFunction();

	/**
	 * Factory method for function objects. If a function has already been
	 * parsed for a given object it is kept in a cache and is returned again. If
	 * this method creates a function it will read its information from a PDF
	 * dictionary or stream.
	 */
	public PdfFunction getFunction(PdfObject obj) throws PDFException {
		PdfReference ref = null;

		// A reference passed in directly is its own key, and a Referencable object supplies its
		// reference, which may be null and then disables caching.
		if (obj instanceof PdfReference)
			ref = (PdfReference) obj;
		else if (obj instanceof Referencable)
			ref = ((Referencable) obj).getReference();

		
		if (ref != null) {
			PdfFunction cachedFunction = (PdfFunction) cache.get(ref);
			if (cachedFunction != null)
				return cachedFunction;
		}
			
		PdfFunction function = createFunction(obj.resolve());

		if (ref != null)
			cache.put(ref, function);
		
		return function;
	}

	private PdfFunction createFunction(PdfObject obj) throws PDFException {
		if (obj instanceof PdfDictionary)
			return createFunctionOfType((PdfDictionary) obj);
		else {
			// The names Identity and Default both yield the one shared IdentityFunction; any other
			// non-dictionary object throws.
			if (obj.nameEquals(IDENTITY_KEY))
				return identity;
			else if (obj.nameEquals(DEFAULT_KEY))
				return identity;
			else
				throw new PDFException("Unable to create function: " + obj);
		}
	}

	private PdfFunction createFunctionOfType(PdfDictionary fnDict) throws PDFException {
		int type = ColorUtil.toInt(fnDict.get(FUNCTION_TYPE_KEY));
		// Types 0 and 4 are cast to PdfStream because their constructors read the stream body; any
		// type value other than 0, 2, 3 or 4 throws.
		if (type == TYPE_SAMPLED)
			return new SampledFunction((PdfStream) fnDict);
		else if (type == TYPE_EXPONENTIAL)
			return new ExponentialFunction(fnDict);
		else if (type == TYPE_STITCHING)
			return new StitchingFunction(fnDict, this);
		else if (type == TYPE_POSTSCRIPT)
			return new PostScriptFunction((PdfStream) fnDict);
		else
			throw new PDFException("Unable to handle functions of type " + type);
	}
}
