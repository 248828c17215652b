/*
 * Models a PDF signature form field. readFields parses the field's Lock dictionary and its V
 * signature dictionary into fields, then loadValidator picks a verifier from the SubFilter using
 * the Contents bytes and the byte ranges. Validity queries, the signer display name and the
 * signature info text all read from the validator that results. writeValue serialises the parsed
 * state back as a V dictionary, while applySignature and removeSignature swap a signature in or
 * out of the field dictionary and refresh the widget's Swing component. The drawing, moving and
 * resizing hooks do nothing, so the field paints no content of its own.
 */
package com.solvalio.pdf.forms.appearance;

import com.solvalio.core.document.Catalog;
import com.solvalio.core.document.PdfDocument;
import com.solvalio.core.document.XrefTable;
import com.solvalio.graphics.PdfGraphics;
import com.solvalio.logging.Logger;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SignatureValidity;
import com.solvalio.pdf.annotation.component.AnnotationComponent;
import com.solvalio.pdf.annotation.component.FieldComponent;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.font.PdfResources;
import com.solvalio.pdf.forms.SignatureField;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfCollection;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.signature.ByteRange;
import com.solvalio.pdf.signature.CAdESVerifier;
import com.solvalio.pdf.signature.FailedValidator;
import com.solvalio.pdf.signature.NamedValidator;
import com.solvalio.pdf.signature.PKCS1Verifier;
import com.solvalio.pdf.signature.PKCS7Verifier;
import com.solvalio.pdf.signature.SecurityProviders;
import com.solvalio.pdf.signature.SignatureValidator;
import com.solvalio.pdf.signature.UnsupportedFilterValidator;
import com.solvalio.pdf.signature.UnverifiedValidator;
import com.solvalio.pdf.util.PdfWriter;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.util.ObjectTypeException;
import com.solvalio.pdf.dialogs.ColorUtil;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JComponent;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;

public class SignatureWidget extends FieldWidget implements SignatureField {
	private String filter;			// PDFFilter
	private String subFilter;		// PDFSubFilter
	
	
	//byte ranges [offset, length, offset, length, ...]
	private Vector<ByteRange> byteRanges;
	
	//bytes of the p7 signature. 
	private PdfString contents;
	
	private Date signDate; 
	private String location;
	private String signerName;
	private String reason;
	private String contactInfo;
	private boolean certified;
	/**
	 * Cached signer name taken from the first certificate's subject. It is filled on first use by
	 * resolveCommonName and reset only by removeSignature.
	 */
	private String commonName;
	/**
	 * Lock dictionary state: the Action name, the field names it covers (kept only when the action
	 * is not "All"), and the optional P number.
	 */
	private String lockAction;
	private Vector<String> lockedFields;
	private Integer lockPermissions;
	
	/**
	 * Chosen by loadValidator from the SubFilter. It stays null when the value dictionary has no
	 * Contents, and every validity query treats that null as not valid.
	 */
	private SignatureValidator validator;
	
	//keys related to signatures:
	public static final String SIG_TYPE = "Sig";
	public static final String SIGNATURE_TYPE = "Signature";
	public static final String FILTER_KEY = "filter";
	public static final String SUB_FILTER_KEY = "subFilter";
	public static final String SIGN_NAME_KEY = "signName";
	public static final String SIGN_DATE_KEY = "signDate";
	public static final String SIGN_LOCATION_KEY = "signLocation";
	public static final String SIGN_REASON_KEY = "signReason";
	public static final String CERT_KEY = "cert";
	public static final String CONTENTS_KEY = "contents";
	
	public static final String PKCS7_DETACHED = "adbe.pkcs7.detached";
	public static final String PKCS7_SHA1 = "adbe.pkcs7.sha1";
	public static final String X509_RSA_SHA1 = "adbe.x509.rsa_sha1";
	public static final String CADES_DETACHED = "ETSI.CAdES.detached";

	static {
		// Runs once when the class loads, so the security providers are in place before any
		// verifier below is constructed.
		SecurityProviders.register();
	}
	
	/**
	 * Model a pdf signature widget
	 * @param parentField the parent form field
	 * @param fieldDict the pdf dictionary for this widget
	 * @throws PDFException
	 */
	protected SignatureWidget (FormManager pdfViewer, FieldWidget parentField, PdfDictionary fieldDict,
			PdfResources resources, int pageIndex, int rotation, Catalog oCatalog) throws PDFException {
		super(pdfViewer, parentField, fieldDict, resources, pageIndex, rotation, oCatalog);
	}

	
	/**
	 * When no dictionary is supplied, builds a fresh widget annotation dictionary named by name;
	 * an existing dictionary is wrapped unchanged and bbox, width and rotation are then ignored.
	 */
	public static SignatureWidget create(FormManager pdfViewer, FieldWidget parent,
			PdfDictionary signatureField, String name, Rectangle2D bbox,
			double width, int rotation) throws PDFException {
		
		if (signatureField == null){
			signatureField = new PdfDictionary();
			signatureField.put("T", new PdfString(name));
			signatureField.put("FT", new PdfName(SIG_TYPE));
			signatureField.put("Subtype", new PdfName("Widget"));
			signatureField.put("Type", new PdfName("Annot"));
			
			// An all-zero box is written as-is; any other box is converted with the flipped helper
			// using width, so its coordinates are mapped rather than copied.
			if (bbox.getX() == 0 && bbox.getY() == 0 && bbox.getWidth() == 0 && bbox.getHeight() == 0){
				signatureField.put("Rect", PdfConverter.toPdfRectArray(bbox));
			} else {
				signatureField.put("Rect", PdfConverter.toFlippedPdfRectArray(bbox, width));
				// Only rotations that are not a multiple of 360 get an MK/R entry, e.g. 90 or 450
				// add one but 0 or 720 do not.
				if (rotation % 360 != 0){
					PdfDictionary mk = new PdfDictionary();
					mk.put("R", new PdfNumber(rotation));
					signatureField.put("MK", mk);
				}
			}
			
			// Annotation flag 4 is the PDF Print bit, so the widget is printed.
			signatureField.put("F", new PdfNumber(4));
			// A font size of 0 in a PDF default appearance string asks for auto-sized text; "0 g"
			// sets a black fill.
			signatureField.put("DA", new PdfString("/Helvetica 0 Tf 0 g"));
		}

		// Resources, page index and rotation are passed as null, 0 and 0 for newly created
		// widgets.
		SignatureWidget sw = new SignatureWidget(pdfViewer, parent, signatureField, null, 0, 0, pdfViewer.getCatalog());
		return sw;
	}


	@Override
	public String getType() {
		return SIG_TYPE;
	}
	
	
	
	/*
	 * implementation for signature specific stuff:
	 * */
	
	public String getFilter() {
		// Falls back to the parent widget's value when this widget has none, so a widget sharing
		// its parent's V dictionary still reports a filter.
		if (filter != null){
			return filter;
		} else if (getParentField() != null && getParentField() instanceof SignatureWidget){
			return ((SignatureWidget)getParentField()).getFilter();
		}
		return null;
	}
	
	public String getSubFilter() {
		if (subFilter != null) {
			return subFilter;
		} else if (getParentField() != null && getParentField() instanceof SignatureWidget){
			return ((SignatureWidget)getParentField()).getSubFilter();
		}
		return null;
	}
	
	@Override
	public Date getSignDate() {
		return signDate;
	}
	
	/**
	 * Assumes V is a dictionary; a V of another type makes the cast fail.
	 */
	public PdfDictionary getValueDictionary(PdfDictionary fieldDict) throws PDFException {
		return (PdfDictionary) fieldDict.get("V");
	}
	
	@Override
	public String getLocation() {
		return location;
	}

	@Override
	public String getContactInfo() {
		return contactInfo;
	}
	
	@Override
	public String getSignerName() {
		return signerName;
	}
	
	@Override
	public boolean isCertified() {
		return certified;
	}
	
	@Override
	public String getReason() {
		return reason;
	}
	
	public String getValidatorName() {
		SignatureValidator validator = getValidator();
		
		// Only validators that implement NamedValidator carry a name; others yield null.
		if (validator instanceof NamedValidator)
			return ((NamedValidator)validator).getName();
		
		return null;
	}
	
	@Override
	protected void writeValue(PdfWriter os) throws PDFException, IOException {
		// Writes nothing when there is no field dictionary. Otherwise each entry is written only
		// when its value is known, and text entries go through toPdfTextString so any character
		// survives.
		if (fieldDictionary != null) {
			//write out the V dictionary:
			os.writeString("/V <<");
			os.writeString("\n/Type /Sig");
			if (getSignDate() != null) {
				os.writeString("\n/M (" + PdfConverter.toPdfDate(getSignDate()).getText() + ")");
			}
			
			if (getFilter() != null) {
				os.writeString("\n/Filter /" + getFilter());
			}
			if (getSubFilter() != null) {
				os.writeString("\n/SubFilter /" + getSubFilter());
			}
			if (getSignerName() != null) {
				os.writeString("\n/Name " + toPdfTextString(getSignerName()));
			}
			
			if (getLocation() != null) {
				os.writeString("\n/Location " + toPdfTextString(getLocation()));
			}
			if (getReason() != null) {
				os.writeString("\n/Reason " + toPdfTextString(getReason()));
			}
			// The certificate is copied from the stored dictionary rather than from a field; any
			// form other than a string cannot be written and aborts the export.
			PdfObject cert = fieldDictionary.get("Cert");
			if (cert != null) {
				if (cert instanceof PdfString) {
					os.writeString("\n/Cert ");
					os.writeString(PdfString.encodeString(((PdfString) cert).getChars(), true, true));
				} else {
					throw new PDFException("Unable to export certificate chain.");
				}
			}
			if (contents != null) {
				os.writeString("\n/Contents ");
				os.writeString(PdfString.encodeString(contents.getChars(), true, true));
			}

			
			// Only the first two ranges are emitted, as one four-number array; with fewer than two
			// parsed ranges the ByteRange key is omitted.
			if (byteRanges != null && byteRanges.size() >= 2) {
				ByteRange br1 = byteRanges.get(0);
				ByteRange br2 = byteRanges.get(1);
				
				os.writeString("\n/ByteRange ["+br1.getOffset()+ " " + br1.getLength() + " " + br2.getOffset() +
						" " + br2.getLength()+ "]");
			}
			
			
			os.writeString("\n>>\n");
		}
	}
	
	@Override
	protected void onPaint(PdfGraphics g2d, boolean bPrint) {
		//nothing to draw.
	}

	@Override
	protected void appendSignatureText(StringBuffer sb, boolean bDisableFormsNotification) throws UnsupportedEncodingException {
		// nothing to append for a signature field
	}

	@Override
	protected void onMove(PdfGraphics pageGraphics2D) {
		// nothing to do for a signature field
	}

	@Override
	protected void onResize(PdfGraphics g2d) throws PDFException {
		// nothing to do for a signature field
	}
	
	public static byte[] hexToBytes(String s) {
	    // Two hex digits make one byte, so a trailing character of an odd-length string is
	    // ignored, e.g. "A1F" yields one byte, 0xA1.
	    int count = s.length() / 2;
	    byte[] data = new byte[count];
	    for (int i = 0; i < count; i++) {
	        data[i] = (byte) ((Character.digit(s.charAt(i * 2), 16) << 4)
	                             | Character.digit(s.charAt(i * 2 + 1), 16));
	    }
	    return data;
	}

	private static String toPdfTextString(String s) {
		// Builds a UTF-16BE hex string with the FEFF byte order mark, one four-digit group per
		// Java char, e.g. "Ab" becomes <FEFF00410062>.
		StringBuilder sb = new StringBuilder("<FEFF");
		for (int i = 0; i < s.length(); i++) {
			sb.append(String.format("%04X", (int) s.charAt(i)));
		}
		return sb.append('>').toString();
	}

	@Override
	protected boolean isValueEmpty() {
		// A signature counts as empty when no Contents bytes were loaded or they are empty;
		// isEmpty relies on this too.
		return ColorUtil.isEmpty(this.contents);
	}
	
	@Override
	protected String getSignatureInfo() {
		// Joins the display name (certificate name, else the Name entry) with the sign date in a
		// medium date and long time format; either part may be blank, giving an empty string when
		// both are missing.
		String sSigner = (ColorUtil.isEmpty((Object) getSignerDisplayName()) ? "" : getSignerDisplayName()) +
				(getSignDate() == null ? "" : (" " + DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG).format(getSignDate())));
		return sSigner;
	}

	public Vector<ByteRange> getByteRanges() {
		return byteRanges;
	}
	
	public String getLockAction() {
		return lockAction;
	}
	
	public Vector<String> getLockedFields() {
		// Returns a new empty vector when no list is held, so changes to that result are not kept.
		return this.lockedFields == null ? new Vector<String>() : this.lockedFields;
	}
	
	public Integer getLockPermissions() {
		return this.lockPermissions;
	}
	
	/**
	 * Sets the Lock dictionary on the field dictionary.  If sAction is null, then any
	 * existing Lock dictionary is removed.
	 * 
	 * @param sAction The action for the locking, written as the Action name.
	 * @param oFields The list of fields to protect.  This parameter must be non-null unless sAction is "All".
	 * @param iPermissions The integer for the P key, or null to remove it.
	 */
	public void setLock(String sAction, Vector<String> oFields, Integer iPermissions) {
		// The fields are updated before the dictionary, so the getters reflect the new lock even
		// if writing the dictionary fails and is only logged.
		lockAction = sAction;
		lockedFields = oFields;
		lockPermissions = iPermissions;
		
		if (sAction == null) {
			fieldDictionary.remove("Lock");
		} else {
			try {
				PdfDictionary oLockDict = (PdfDictionary) fieldDictionary.get("Lock");
				if (oLockDict == null) {
					oLockDict = new PdfDictionary();
					fieldDictionary.set("Lock", oLockDict);
				}
				
				oLockDict.put("Action", new PdfName(sAction));
				// For any action other than "All" the field list is required, since each entry is
				// written as a string; a null list fails and the error is only logged.
				if (!ColorUtil.isEqual(sAction, "All")) {
					PdfArray oFieldArray = new PdfArray();
					for (int i = 0; i < oFields.size(); ++i) {
						oFieldArray.add(new PdfString(oFields.get(i).toString()));
					}
					oLockDict.put("Fields", oFieldArray);
				} else {
					oLockDict.remove("Fields");
				}
				
				// A null permission removes P, so calling again with null clears a value set
				// earlier.
				if (iPermissions == null) {
					oLockDict.remove("P");
				} else {
					oLockDict.put("P", new PdfNumber(iPermissions.intValue()));
				}
				
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	@Override
	protected void readFields(FieldWidget parentField, PdfDictionary fieldDict) throws PDFException {
		// Lock parsing comes first and is independent of V, so a field can report a lock even
		// without a signature value.
		if (fieldDict == null)
			return;
		
		if (fieldDict.get("Lock") instanceof PdfDictionary) {
			PdfDictionary lockDict = (PdfDictionary) fieldDict.get("Lock");
			lockAction = lockDict.get("Action").toString();
			PdfObject pPerm = lockDict.get("P");
			if (pPerm instanceof PdfNumber) {
				lockPermissions = ((PdfNumber) pPerm).intValue();
			}
			
			// Field names are kept only for partial locks; non-string entries in the array are
			// skipped.
			if (lockAction != null && !ColorUtil.isEqual(lockAction, "All")) {
				lockedFields = new Vector<String>();
				if (lockDict.get("Fields") instanceof PdfArray) {
					PdfArray oFields = (PdfArray) lockDict.get("Fields");
					for (int i = 0; i < oFields.size(); ++i) {
						if (oFields.get(i) instanceof PdfString) {
							lockedFields.add(((PdfString) oFields.get(i)).getText());
						}
					}
				}
			}
		}
		
        PdfDictionary val = null;
		try {
			// a V entry that is not a dictionary (e.g. an empty string) leaves the signature unprocessed
			if (fieldDict.get("V") instanceof PdfDictionary) {
				val = (PdfDictionary) fieldDict.get("V");
			}
		} catch (PDFException oExc) {
			// A failure to read V is logged and the field is treated as unsigned.
			Logger.log(new RuntimeException("Invalid Signature Value dictionary in Signature Field", oExc));
		}
		if (val != null)
		{
			// Filter and SubFilter are read before loadValidator runs, because the verifier choice
			// depends on subFilter.
			PdfName filter = (PdfName) val.get("Filter");
			if (filter != null)
				this.filter = filter.getName();
	        
			PdfName subFilter = (PdfName) val.get("SubFilter");
			if (subFilter != null)
				this.subFilter = subFilter.getName();

			PdfArray brObj = (PdfArray) val.get("ByteRange");
			Vector<ByteRange> byteRanges = new Vector<ByteRange>();
			
			if (brObj != null){
				// ByteRange is read in pairs of offset and length, e.g. [0 100 200 50] gives
				// ranges (0,100) and (200,50).
				for (int i = 0; i < brObj.size(); i+=2){
					PdfNumber offset = (PdfNumber)brObj.get(i);
					PdfNumber length = (PdfNumber)brObj.get(i+1);
					byteRanges.add(new ByteRange(offset.longValue(), length.longValue()));
				}
			}
			
			// Byte ranges must be set before loadValidator, since the verifiers receive them as
			// the signed regions.
			this.byteRanges = byteRanges;
			
			loadValidator(val);
			
			PdfString sigDate = (PdfString) val.get("M");
			if (sigDate != null) {
				this.signDate = PdfConverter.parsePdfDate(sigDate.getText());
			}
			
			this.location = val.getString("Location");
	        this.reason = val.getString("Reason");
	        this.signerName = val.getString("Name");
	        this.contactInfo = val.getString("ContactInfo");
	        // Certified is reset first and set only when a Reference entry uses the DocMDP
	        // transform method; the loop stops at the first match.
	        this.certified = false; 
	        PdfArray references = (PdfArray) val.get("Reference");
	        if (references != null) {
	        	for (int i = 0; i < references.size(); ++i) {
	        		PdfDictionary ref = (PdfDictionary) references.get(i);
	        		
	        		if (ref != null){
	        			PdfObject transformMethod = ref.get("TransformMethod");
	        			if (transformMethod != null && transformMethod.nameEquals("DocMDP")) {
	        				this.certified = true;
	        				break;
	        			}
	        		}
	        	}
	        }
		}
	}

	private String resolveCommonName() throws PDFException {
		// Computed only once; later calls return the cached value. Tries CN, then OU, then O of
		// the first certificate's subject and keeps the first one present.
		if (commonName == null && validator != null) {
			Certificate [] chain = validator.getCertificateChain();
			if (chain != null && chain.length > 0 && chain[0] instanceof X509Certificate) {
				try {
					JcaX509CertificateHolder certHolder = new JcaX509CertificateHolder((X509Certificate) chain[0]);
					X500Name name = certHolder.getSubject();
					ASN1ObjectIdentifier [] identifiers = new ASN1ObjectIdentifier[]{BCStyle.CN, BCStyle.OU, BCStyle.O};
					for (int i = 0; i < identifiers.length; i++) {
						RDN[] rdni = name.getRDNs(identifiers[i]);
						if (rdni != null && rdni.length > 0) {
							commonName = rdni[0].getFirst().getValue().toString();
							break;
						}
					}
				} catch (CertificateEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return commonName;
	}

	public String getSignerDisplayName(){
		String sDisplayName = null;
		try {
			sDisplayName = resolveCommonName();
		} catch (PDFException e) {
			e.printStackTrace();
		}
		// Falls back to the Name entry of the signature dictionary when no certificate name can be
		// found.
		if (sDisplayName == null) {
			sDisplayName = getSignerName();
		}
		return sDisplayName;
	}
	
	private void loadValidator(PdfDictionary val) throws PDFException {
        // A Contents value of the wrong type records a FailedValidator instead of throwing.
        try {
            contents = (PdfString)val.getAs("Contents", PdfString.class); //get the signature bytes
        } catch (ObjectTypeException typeException) {
            Logger.log(typeException);
            validator = new FailedValidator(typeException);
        }
		// The validator is chosen only when Contents is present; otherwise it is left as it was.
		if (contents != null) {
	        if (ColorUtil.isEqual((Object) subFilter, (Object) PKCS7_DETACHED) ||
	        	ColorUtil.isEqual((Object) subFilter, (Object) PKCS7_SHA1)){
	        	// A Java Error while verifying marks the signature as unverified, while any other
	        	// throwable is logged and recorded as a failure; the same pattern repeats for each
	        	// SubFilter.
	        	try {
	        		validator = new PKCS7Verifier(contents.getBytes(), byteRanges, val.get("M"), getDocumentSecurityStore());
	        	} catch (Error e) {
	        		validator = new UnverifiedValidator();//treat as unverified doc 
	        	} catch (Throwable x){
	        		Logger.log(x);
	        		validator = new FailedValidator(x);
	        	}
	        } else if (ColorUtil.isEqual((Object) subFilter, (Object) X509_RSA_SHA1)){
	        	try {
		        	validator  = new PKCS1Verifier(
	        				val.get("Cert"), val.get("M"), 
	        				contents.getBytes(),
	        				byteRanges);
	        	} catch (Error e) {
	        		validator = new UnverifiedValidator();//treat as unverified doc 
	        	} catch (Throwable x){
	        		Logger.log(x);
	        		validator = new FailedValidator(x);
	        	}
	        }  else if (ColorUtil.isEqual((Object) subFilter, (Object) CADES_DETACHED)){
	        	try {
	        		validator = new CAdESVerifier(contents.getBytes(), byteRanges, val.get("M"), getDocumentSecurityStore());
	        	} catch (Error e) {
	        		validator = new UnverifiedValidator();//treat as unverified doc
	        	} catch (Throwable x){
	        		Logger.log(x);
	        		validator = new FailedValidator(x);
	        	}
	        } else { //unknown sub filter, nothing we can do about it
	        	validator = new UnsupportedFilterValidator(filter, subFilter);        			
	        }
		}
	}
	
	private PdfDictionary getDocumentSecurityStore(){
		try {
			PdfDocument oDoc = (PdfDocument)getFormManager().getDocument();
			// Reads the DSS entry of the trailer's Root dictionary and passes it to the verifiers;
			// failures are logged and null is returned.
			PdfDictionary root = (PdfDictionary) XrefTable.forDocument(oDoc).getTrailer().get("Root");
			return (PdfDictionary) root.get("DSS");
		} catch (PDFException e) {
			Logger.log(e);
		}
		return null;
	}

	@Override
	public void clear() throws PDFException {
		removeSignature();
	}
	
	@Override
	protected void onDraw(PdfGraphics g2d, PdfGraphics bbox) throws PDFException {	
		//nothing to draw.
		return;
	}
	
	@Override
	protected void onDrawText(PdfGraphics g2d, PdfGraphics bbox, String sText) throws PDFException {
		return;	
	}
	
	@Override
	protected void onDrawLabel(PdfGraphics g2d, String text) {
		return;		
	}
	
	@Override
	protected void onPrepare() throws PDFException {
		return;		
	}

	
	@Override
	public String getTypeName() {
		return "Signature";
	}

	public SignatureValidator getValidator() {
		return validator;
	}

	@Override
	public SignatureValidity getValidity() {
		if (validator != null){
			return validator.getValidity();
		}
		return null;
	}

	@Override
	public boolean isSignatureValid() {		
		// Valid only when the signature bytes, a validator and its validity are all present, and
		// the validity was tested and not flagged invalid.
		if (contents == null || validator == null || getValidity() == null){
			return false;
		}
		return getValidity().getTested() && !getValidity().isSignatureNotValid();
	}

	public void applySignature(PdfReference newSignatureRef, PdfReference apRef) throws PDFException {
		// V is replaced before readFields, so the new signature dictionary is reparsed into the
		// fields and gets a new validator.
		fieldDictionary.put("V", newSignatureRef);
		readFields(getParentField(), fieldDictionary);
		// Uses the first widget's component to refresh the display.
		JComponent sigComponent = ((WidgetAnnotation)getWidgets().get(0)).getComponent();
		if (sigComponent != null && sigComponent instanceof FieldComponent) {
			((FieldComponent)sigComponent).refresh();
		}
		// A null appearance reference removes the whole AP dictionary; otherwise only its normal
		// (N) entry is set.
		if (apRef != null) {
			PdfDictionary oAPDict = (PdfDictionary) fieldDictionary.get("AP");
			if (oAPDict == null) {
				oAPDict = new PdfDictionary();
				fieldDictionary.put("AP", oAPDict);
			}
			
			oAPDict.put("N", apRef);
		} else {
			fieldDictionary.remove("AP");
		}
	}
	
	@Override
	public boolean removeSignature() {
		// Only acts on a loaded signature with a validator, and returns false otherwise.
		if (contents != null && validator != null){
					
			try {
				// A DocMDP-certified signature also resets the document's permissions, and this is
				// checked before V is removed below.
				if (hasDocMdpReference()){
					PdfDocument pdfViewer = (PdfDocument) getFormManager().getDocument();
					pdfViewer.resetPermissions();
				}
			} catch (PDFException e1) {
				Logger.log(e1);
			}
			
			contents = null;
			validator = null;
			commonName = null;
			signDate = null;
			location = null;
			signerName = null;
			reason = null;
			contactInfo = null;
			certified = false;

			// Removing V and AP makes the field unsigned in the saved file as well as in memory.
			if (fieldDictionary != null) {
				fieldDictionary.remove("AP");
				fieldDictionary.remove("V");
			}
			
			getFormManager().setFieldModified(this, false);
			getFormManager().notifyFieldsChanged();
			
			// Removes the lock only when it is the "All" action with permission 1.
			resetLock();

				// Redraws the appearance, then notifies the first widget's component through its
				// document listener and refreshes it; failures are logged and true is still
				// returned.
				try {
					updateAppearance();
					FieldComponent comp = (FieldComponent)((WidgetAnnotation)getWidgets().get(0)).getComponent();
					if (comp != null && comp instanceof AnnotationComponent){
						((AnnotationComponent)comp).getDocumentListener().documentChanged(new DocumentEvent(null, 12, ((AnnotationComponent)comp).getPageIndex(), getWidgets().get(0)));
						if (comp instanceof FieldComponent) {
							((FieldComponent)comp).refresh();
						}
					}
				} catch (PDFException e) {
					Logger.log(e);
				}
				
				return true;
			}
			
		return false;
	}
	
	public void resetLock() {
		if (lockPermissions != null && lockPermissions.intValue() == 1 && lockAction.equals("All")) {
			setLock(null, null, null);
		}
	}

	/**
	 * Checks whether the references of the signature value contain a DocMDP transform method
	 * @return whether or not the references contain a DocMDP transform method.
	 * @throws PDFException
	 */
	private boolean hasDocMdpReference () throws PDFException {
		PdfDictionary valueDict = null;
		// Returns false when there is no V entry or it has no Reference array; only dictionary
		// entries of the array are checked.
		if (fieldDictionary != null && fieldDictionary.get("V") != null) {
			valueDict = (PdfDictionary) fieldDictionary.get("V");
		} else {
			return false;
		}
		
        PdfArray references = (PdfArray) valueDict.get("Reference");
        
        if (references != null) {
        	PdfCollection.ObjectIterator iterator = references.iterator();
        	while (iterator.hasNext()) {
        		PdfObject refObj = iterator.next();
	        	if (refObj instanceof PdfDictionary){
	        		PdfObject ref = ((PdfDictionary) refObj).get("TransformMethod");
	        		if (ref != null && ref.asString().equals("DocMDP")){
	        			return true;
	        		}
	        	}
        	}
        } else {
        	return false;
        }
		return false;
	}

	@Override
	public void setEntry(String parm, String oldVal) throws PDFException {
		
		if (fieldDictionary != null){
			// Stores the given text under the key as a PDF string, replacing any existing entry.
			fieldDictionary.put(parm, new PdfString(oldVal));
		}
	}
	
	@Override
	public String getEntry(String parm) throws PDFException {
		if (fieldDictionary != null){
			PdfObject ret = fieldDictionary.lookup(parm);
			if (ret != null){
				return ret.asString();
			}
		}
		return null;
	}

	/**
	 * Returns true if the signature is valid but the signing chain is not trusted
	 * @return true when the signature is valid but contains untrusted certificate chain
	 */
	public boolean isUntrustedChain() {
		// True only for a valid signature whose validity reports the signing chain as not trusted.
		if (isSignatureValid() && getValidity() != null && !getValidity().isTrustedChain()){
			return true;
		}
		return false;
	}


	/**
	 * Returns true if the signature is valid and has a timestamp whose certificate chain is not trusted
	 * @return true when the signature is valid but the timestamp certificate chain is untrusted
	 */
	public boolean isTimestampUntrusted() {
		if (isSignatureValid() && getValidity() != null && hasTimestamp() && !getValidity().isTSTrustedChain()){
			return true;
		}
		return false;
	}

	private boolean hasTimestamp() {
		// Only PKCS7 verifiers are checked for a timestamp; every other validator counts as having
		// none.
		if (getValidator() instanceof PKCS7Verifier){
			if (((PKCS7Verifier) getValidator()).getTimestamp() != null){
				return true;
			}
			return false;
		}
		return false;
	}


	@Override
	public boolean isEmpty() {
		return isValueEmpty();
	}

	@Override
	protected void onChanged(Object oChange) {
		// nothing to do for a signature field
	}

	@Override
	public String getStringValue(String type) throws PDFException {
		// Reads the named key from V and returns it as a string, or null when there is no V
		// dictionary.
		PdfDictionary fieldDict = getValueDictionary(getFieldDictionary());
		if (fieldDict != null) {
			return fieldDict.get(type).asString();
		}
		
		return null;
	}

}
