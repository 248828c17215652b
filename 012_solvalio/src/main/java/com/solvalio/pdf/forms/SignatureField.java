package com.solvalio.pdf.forms;

import com.solvalio.document.Destinations;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.form.SignatureFormField;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.security.Pkcs1Verifier;
import com.solvalio.pdf.security.Pkcs7Verifier;
import com.solvalio.pdf.security.SignatureVerifier;
import com.solvalio.pdf.security.UnsupportedVerifier;
import com.solvalio.pdf.signature.ByteRange;

import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * A signature field ("Sig"). Its value (/V) is a signature dictionary, present once the field is
 * signed; the dictionary's /ByteRange lists the signed spans of the file. A /Lock dictionary names
 * the fields that become read-only on signing. A signature is no form data: it is not exported to
 * or imported from FDF, XFDF or XML, nor set by value.
 */
public class SignatureField extends ValuelessField implements SignatureFormField {

	public static final String SIG_TYPE = "Sig"; //$NON-NLS-1$

	private String lockAction;

	private Vector<String> lockFields = new Vector<String>();

	private Vector<ByteRange> byteRanges;

	private SignatureVerifier verifier;

	private SignatureDetails signatureDetails;

	public SignatureField(AcroForm form, FormField2 parent, PdfDictionary dictionary, ParseContext decodeParams, int objnum, int gennum, Destinations dests) throws PDFException {
		super(form, parent, dictionary, decodeParams, objnum, gennum, dests);
	}

	/**
	 * Create an unsigned signature field with a single widget.
	 */
	public static SignatureField create(AcroForm form, FormField2 parent, PdfDictionary theDict, String name, Rectangle2D r,
			double initialRotation, int pageIndex) throws PDFException {
		if (theDict == null) {
			theDict = new PdfDictionary();
			FormField2.fillWidgetDict(theDict, name, SIG_TYPE, r, initialRotation, new PdfDictionary(), pageIndex,
					"/Helv 0 Tf 0 g"); //$NON-NLS-1$
		}
		return new SignatureField(form, parent, theDict, form.getDefaultResources(), 0, 0, form.getFontResources());
	}

	@Override
	public String getFieldType() {
		return SIG_TYPE;
	}

	/**
	 * Whether the field holds a signature, i.e. its /V is a dictionary.
	 */
	@Override
	public boolean isSigned() {
		try {
			return dictionary != null && dictionary.get("V") instanceof PdfDictionary; //$NON-NLS-1$
		} catch (PDFException e) {
			Logger.log(e);
			return false;
		}
	}

	/**
	 * The signed spans from the signature's /ByteRange; empty when the field is not signed.
	 */
	public Vector<ByteRange> getByteRanges() {
		return byteRanges;
	}

	/**
	 * The verifier of the signature in /V, made on first use for its /SubFilter: PKCS#7
	 * (adbe.pkcs7.detached, adbe.pkcs7.sha1, ETSI.CAdES.detached, and the time stamp token of a
	 * document time stamp, ETSI.RFC3161), PKCS#1 (adbe.x509.rsa_sha1), or
	 * one that reports the handler as unsupported. Null when the field is not signed.
	 */
	public SignatureVerifier getVerifier() throws PDFException {
		if (verifier == null && isSigned()) {
			PdfDictionary sig = (PdfDictionary) dictionary.get("V"); //$NON-NLS-1$
			PdfObject filter = sig.get("Filter"); //$NON-NLS-1$
			PdfObject subFilter = sig.get("SubFilter"); //$NON-NLS-1$
			String sub = subFilter != null ? subFilter.asString() : null;
			PdfObject contents = sig.get("Contents"); //$NON-NLS-1$
			byte[] data = contents instanceof PdfString ? ((PdfString) contents).getBytes() : new byte[0];
			if ("adbe.pkcs7.detached".equals(sub) || "adbe.pkcs7.sha1".equals(sub) //$NON-NLS-1$ //$NON-NLS-2$
					|| "ETSI.CAdES.detached".equals(sub) || "ETSI.RFC3161".equals(sub)) { //$NON-NLS-1$ //$NON-NLS-2$
				verifier = new Pkcs7Verifier(data, getByteRanges(), sig.get("M")); //$NON-NLS-1$
			} else if ("adbe.x509.rsa_sha1".equals(sub)) { //$NON-NLS-1$
				verifier = new Pkcs1Verifier(sig.get("Cert"), sig.get("M"), data, getByteRanges()); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				verifier = new UnsupportedVerifier(filter != null ? filter.asString() : null, sub);
			}
		}
		return verifier;
	}

	/**
	 * What the check of the file found about this signature.
	 */
	public SignatureDetails getSignatureDetails() {
		if (signatureDetails == null) {
			signatureDetails = new SignatureDetails();
		}
		return signatureDetails;
	}

	public AcroForm getAcroForm() {
		return getForm();
	}

	/**
	 * Points /V at the signature dictionary written for this field. The document security store
	 * belongs to the catalog, so dssRef is not stored in the field.
	 */
	public void setReferences(PdfReference sigRef, PdfReference dssRef) {
		if (dictionary != null) {
			dictionary.put("V", sigRef); //$NON-NLS-1$
		}
	}

	/**
	 * Drop what was set on the field for a signing that is not carried out: its signature value
	 * (/V), its /Lock and the details read from them. The field is unsigned afterwards.
	 */
	public void discard() {
		if (dictionary != null) {
			dictionary.remove("V"); //$NON-NLS-1$
		}
		setLock(null, null);
		byteRanges = new Vector<ByteRange>();
		verifier = null;
		signatureDetails = null;
	}

	@Override
	public String getLockAction() {
		return lockAction;
	}

	@Override
	public Vector<String> getLockFields() {
		return lockFields;
	}

	/**
	 * Sets the /Lock dictionary; a null action removes it. With the action "All" no field list is
	 * written.
	 */
	@Override
	public void setLock(String action, Vector<String> fields) {
		lockAction = action;
		lockFields = fields;

		if (dictionary == null) {
			return;
		}
		if (action == null) {
			dictionary.remove("Lock"); //$NON-NLS-1$
			return;
		}

		PdfDictionary lock = new PdfDictionary();
		lock.put("Type", new PdfName("SigFieldLock")); //$NON-NLS-1$ //$NON-NLS-2$
		lock.put("Action", new PdfName(action)); //$NON-NLS-1$
		if (!ColorUtil.isEqual(action, "All") && fields != null) { //$NON-NLS-1$
			PdfArray arr = new PdfArray();
			for (int i = 0; i < fields.size(); i++) {
				arr.add(new PdfString(fields.get(i)));
			}
			lock.put("Fields", arr); //$NON-NLS-1$
		}
		dictionary.put("Lock", lock); //$NON-NLS-1$
	}

	@Override
	protected void bindKid(FormField2 parent, PdfDictionary dict) throws PDFException {
		byteRanges = new Vector<ByteRange>();
		if (dict == null) {
			return;
		}

		PdfObject lock = dict.get("Lock"); //$NON-NLS-1$
		if (lock instanceof PdfDictionary) {
			PdfObject action = ((PdfDictionary) lock).get("Action"); //$NON-NLS-1$
			lockAction = action != null ? action.asString() : null;
			PdfObject fields = ((PdfDictionary) lock).get("Fields"); //$NON-NLS-1$
			if (fields instanceof PdfArray) {
				lockFields = new Vector<String>();
				for (int i = 0; i < ((PdfArray) fields).size(); i++) {
					lockFields.add(((PdfArray) fields).get(i).asString());
				}
			}
		}

		PdfObject v = dict.get("V"); //$NON-NLS-1$
		if (v instanceof PdfDictionary) {
			PdfObject br = ((PdfDictionary) v).get("ByteRange"); //$NON-NLS-1$
			if (br instanceof PdfArray) {
				PdfArray arr = (PdfArray) br;
				for (int i = 0; i + 1 < arr.size(); i += 2) {
					byteRanges.add(new ByteRange(((PdfNumber) arr.get(i)).longValue(), ((PdfNumber) arr.get(i + 1)).longValue()));
				}
			}
		}
	}

	@Override
	protected boolean isInteractive() {
		return !isSigned();
	}
}
