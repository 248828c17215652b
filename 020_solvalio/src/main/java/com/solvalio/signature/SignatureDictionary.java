/*
 * Builds a PDF signature dictionary from a SigningInformation and later fills in its signature
 * bytes. The constructor sets the standard entries and reads the signer's subject names from the
 * certificate. writeTo serializes the dictionary with a zero-filled Contents gap and a fixed-width
 * ByteRange placeholder, recording where each one starts. After the whole document is written,
 * writeSignature fills the ByteRange, signs every byte outside the gap and writes the hex
 * signature into it, so writeTo must run first. buildAppearance separately draws the visible
 * widget: background, border, an optional image and the name and detail text, sized to fit the
 * field rectangle.
 */
package com.solvalio.signature;

import com.solvalio.signatures.objects.PdfSignatureDictionary;
import com.solvalio.eb.signing.RangeSignedContent;
import com.solvalio.eb.signing.TimestampedSigner;

import com.solvalio.core.DocumentContext;
import com.solvalio.core.FontDefaults;
import com.solvalio.core.GraphicsContext;
import com.solvalio.core.graphics.AppearanceGraphics;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SignatureAppearance;
import com.solvalio.pdf.SigningInformation;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.util.PdfWriter;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.Localization;
import com.solvalio.pdf.freetext.SignatureWidget;
import com.solvalio.pdf.freetext.FormWidget;
import com.solvalio.pdf.form.appearance.SignatureInfo;
import com.solvalio.pdf.io.RandomAccessStream;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.objects.PdfContainer;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.security.StreamCipher;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.AttributedString;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.AttributeTypeAndValue;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;

public class SignatureDictionary extends PdfSignatureDictionary {
	/**
	 * Formats the date line that buildAppearance adds to the detail text.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z");
	private SigningInformation signingInfo;
	/**
	 * Both are set by writeTo and stay 0 until it runs; they are stream positions relative to
	 * where this dictionary's writer started.
	 */
	private long contentsOffset = 0, byteRangeOffset = 0;
	private final int DEFAULT_CONTENTS_SIZE = 1248;
	/**
	 * Number of signature bytes reserved in Contents; each one takes two hex characters in the
	 * file.
	 */
	private int contentsSize = DEFAULT_CONTENTS_SIZE;
	private final int CONTENTS_PADDING = 64;

	/**
	 * Set from the certificate's CN values; used as the /Name entry and as default widget text.
	 */
	private String signerName;
	private String commonName;		//CN
	private String orgUnit;			//ou
	private String orgName;			//o
	private String locality;		//l
	private String state;			//st
	private String country;			//c
	private String email;			//emailAddress

	public SignatureDictionary(SigningInformation signingInfo) {
		this.signingInfo = signingInfo;
		// Custom properties are put before the standard entries below, so a custom key with the
		// same name as a standard one is set again by the later put.
		Map<String, String> sigProps = signingInfo.getCustomProperties();
		if (sigProps != null) {
			Set<String> sigKeys = sigProps.keySet();
			for (String key : sigKeys) {
				put(key, new PdfString(sigProps.get(key)));
			}
		}
		
		put("Type", new PdfName("Sig"));
		put("Filter", new PdfName("Adobe.PPKLite"));
		// Only these two formats get a SubFilter; any other format value leaves the entry out.
		if (signingInfo.getSignatureFormat() == SigningInformation.FORMAT_PKCS7) {
			put("SubFilter", new PdfName("adbe.pkcs7.detached"));
		} else if (signingInfo.getSignatureFormat() == SigningInformation.FORMAT_PADES) {
			put("SubFilter", new PdfName("ETSI.CAdES.detached"));
		}
		
		// Must run before /Name is put, because it sets signerName from the certificate subject.
		extractSignerNames();
		
		put("Name", new PdfString(signerName));
		put("M", PdfConverter.toPdfDate(new Date()));

		if (!ColorUtil.isEmpty(signingInfo.getLocation()))
			put("Location", new PdfString(signingInfo.getLocation()));

		if (!ColorUtil.isEmpty(signingInfo.getReason()))
			put("Reason", new PdfString(signingInfo.getReason()));

		if (!ColorUtil.isEmpty(signingInfo.getContactInformation()))
			put("ContactInfo", new PdfString(signingInfo.getContactInformation()));

		put("Prop_AuthType", new PdfName("Password"));

		PdfDictionary filterProps = new PdfDictionary();
		filterProps.put("Name", new PdfName("Solvalio.PPK"));
		filterProps.put("Date", new PdfString("July 10th, 2007"));
		filterProps.put("R", new PdfNumber(1));
		filterProps.put("OS", new PdfString(System.getProperty("os.name")));

		PdfDictionary buildProps = new PdfDictionary();
		buildProps.put("Filter", filterProps);
		put("Prop_Build", buildProps);

		//Add change restriction property
		if (signingInfo.isCertifyingSignature())
			put("Reference", createReferenceDict());
	}

	/**
	 * Creates the Reference dictionary property for signing.  This sets the change restrictions.
	 */
	private PdfArray createReferenceDict() {
		// Holds a single SigRef entry whose DocMDP TransformParams take P from the signing
		// permissions, with version 1.2.
		PdfArray refArray = new PdfArray();
		
		PdfDictionary sigRef = new PdfDictionary();
		sigRef.put("Type", new PdfName("SigRef"));
		sigRef.put("TransformMethod", new PdfName("DocMDP"));
		
		PdfDictionary transformParams = new PdfDictionary();
		transformParams.put("Type", new PdfName("TransformParams"));
		transformParams.put("P", new PdfNumber(signingInfo.getPermissions()));
		transformParams.put("V", new PdfName("1.2"));
		
		sigRef.put("TransformParams", transformParams);
		refArray.add(sigRef);
		
		
		return refArray;
	}

	/**
	 * Fills each name field only when the certificate subject has that attribute, so absent ones
	 * stay null. If the certificate cannot be encoded, the stack trace is printed and all the
	 * fields stay null.
	 */
	private void extractSignerNames() {
		try {
			X509Certificate cert = (X509Certificate) signingInfo.getSignerCertificate();
			JcaX509CertificateHolder holder = new JcaX509CertificateHolder(cert);
			X500Name subject = holder.getSubject();

			//Set common name
			RDN[] cnArray = subject.getRDNs(BCStyle.CN);
			if (cnArray != null && cnArray.length > 0) {
				// CN feeds both signerName, used for /Name and the default text, and commonName,
				// used in the detail line.
				signerName =  getRdnValues(cnArray, BCStyle.CN);
				commonName = signerName;
			}
			
			RDN[] ouArray = subject.getRDNs(BCStyle.OU);
			if (ouArray != null && ouArray.length > 0) {
				orgUnit = getRdnValues(ouArray, BCStyle.OU);
			}
			
			RDN[] oArray = subject.getRDNs(BCStyle.O);
			if (oArray != null && oArray.length > 0) {
				orgName = getRdnValues(oArray, BCStyle.O);
			}
			
			RDN[] lArray = subject.getRDNs(BCStyle.L);
			if (lArray != null && lArray.length > 0) {
				locality = getRdnValues(lArray, BCStyle.L);
			}
			
			RDN[] stArray = subject.getRDNs(BCStyle.ST);
			if (stArray != null && stArray.length > 0) {
				state = getRdnValues(stArray, BCStyle.ST);
			}
			
			RDN[] cArray = subject.getRDNs(BCStyle.C);
			if (cArray != null && cArray.length > 0) {
				country = getRdnValues(cArray, BCStyle.C);
			}
			
			RDN[] eArray = subject.getRDNs(BCStyle.E);
			if (eArray != null && eArray.length > 0) {
				email = getRdnValues(eArray, BCStyle.E);
			}
			
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Given a set of Relative Distinguished Names, and a type, get the values for that type,
	 * joined by commas, or null if there are none.
	 */
	private String getRdnValues(RDN[] rdnArray, ASN1ObjectIdentifier type) {
		// Walks every type/value pair in every RDN and keeps only those matching type. For
		// example, two OU values "A" and "B" give "A, B".
		StringBuffer sb = new StringBuffer();
		
		for (int i = 0; i < rdnArray.length; i++) {
			
			AttributeTypeAndValue[] valueArray = rdnArray[i].getTypesAndValues();
			if (valueArray != null) {
	
				for (int j = 0; j < valueArray.length; j++) {
					if (type.equals(valueArray[j].getType())) {
						
						ASN1Encodable value = valueArray[j].getValue();
						
						if (value instanceof ASN1String) {
							// The separator is added only after the first match, so there is no
							// leading comma.
							sb.append((sb.length() > 0? ", " : "") + ((ASN1String)value).toString());
						} else {
							// Values that are not ASN.1 strings are turned into text by IETFUtils
							// instead.
							sb.append((sb.length() > 0? ", " : "") + IETFUtils.valueToString(valueArray[j].getValue()));
						}
					}
				}	
			}
		}
		
		if (sb.length() > 0) {
			return sb.toString();
		} else {
			return null;
		}
	}

	@Override
	public void writeTo(PdfWriter contentWriter, StreamCipher securityHandler, int objectNumber, int generationNumber) throws IOException, PDFException {
		contentWriter.writeString("<<\n");
		for (Enumeration<?> itr = keys(); itr.hasMoreElements(); ) {
			String key = (String) itr.nextElement();
			if ("Contents".equalsIgnoreCase(key))
				continue;
			if ("ByteRange".equalsIgnoreCase(key))
				continue;
			PdfObject object = (PdfObject) getRaw(key);
			PdfName.writeEscaped(contentWriter, key);
			contentWriter.write(' ');
			object.writeTo(contentWriter, securityHandler, objectNumber, generationNumber);
			contentWriter.writeString("\n");
		}
		
		// The estimate uses the same signer method that writeSignature will use for the format, so
		// the reserved space matches the real signature.
		int preferredContentsSize;
		if (signingInfo.getSignatureFormat() == SigningInformation.FORMAT_PKCS7) {
			preferredContentsSize = TimestampedSigner.estimateLength(signingInfo, null, null);
		} else {
			preferredContentsSize = TimestampedSigner.estimateLengthWithCertId(signingInfo, null, null);
		}
		
		// For example, an estimate of 3000 gives max(1248, 3000) + 64 = 3064 bytes. That means
		// 6128 placeholder characters between the angle brackets.
		contentsSize = Math.max(DEFAULT_CONTENTS_SIZE, preferredContentsSize) + CONTENTS_PADDING;
		PdfName.writeEscaped(contentWriter, "Contents");
		contentWriter.write(' ');

		// Marks the position of '<'. The byte range excludes this delimiter, the whole gap and the
		// closing '>'.
		contentsOffset = contentWriter.getOffset();
		
		contentWriter.write('<');
		for (int i = 0; i < contentsSize; i++) {
			contentWriter.write(ZERO_PLACEHOLDER);
		}
		contentWriter.write('>');
		contentWriter.write('\n');
		PdfName.writeEscaped(contentWriter, "ByteRange");
		// Recorded right after the name, so the placeholder can be written over in place without
		// shifting any later bytes.
		byteRangeOffset = contentWriter.getOffset();
		contentWriter.writeString(BYTE_RANGE_PLACEHOLDER);
		contentWriter.writeString("\n>>");
	}

	/**
	 * Returns the appearance dictionary only when drawing went through an AppearanceGraphics,
	 * including the one made here when ngc is null. Any other context gets the drawing but a null
	 * result. A missing or zero-sized Rect yields null with nothing drawn.
	 */
	public PdfDictionary buildAppearance(DocumentContext pn, SignatureInfo sigInfo, SignatureAppearance sigApp, 
			GraphicsContext ngc) throws PDFException {
		int signatureWidth = 0, signatureHeight = 0;
		Rectangle2D signatureRect = PdfConverter.toRectangle((PdfArray) sigInfo.getFieldDictionary().get("Rect"));
		
		if (signatureRect != null) {
			signatureWidth = signatureRect.getBounds().width;
			signatureHeight = signatureRect.getBounds().height;
		}

		// No appearance is built for a zero width or height
		if (signatureWidth == 0 || signatureHeight == 0) {
			return null;
		}
		
		Rectangle2D.Double r = new Rectangle2D.Double(0, 0, signatureWidth, signatureHeight);
		
		if (ngc == null)
			ngc = new AppearanceGraphics(pn, null, r, false) {

				// Rotation on this context is routed through applyRotation.
				@Override
				public void rotate(int type) throws PDFException {
					applyRotation(type);
				}
				
			};
		
		PdfDictionary mk = (PdfDictionary) sigInfo.getFieldDictionary().get("MK");
		if (mk != null) {
			PdfNumber rotation = (PdfNumber) mk.get("R");
			if (rotation != null) {
				// For a rotation of 90 or 270 the width and height are swapped, so the layout
				// below works in the rotated frame. Rotations of 0 or 180 keep the sizes.
				if (rotation.intValue() % 180 != 0) {
					int t = signatureWidth; signatureWidth = signatureHeight; signatureHeight = t;
					double d = r.width; r.width = r.height; r.height = d;
				}
				ngc.rotate(rotation.intValue());
			}
		}

		// Start drawing component rectangles
		SignatureWidget sigWidget = (SignatureWidget) sigInfo.getWidgets().get(0);
		
		// Draw background
		if (sigWidget.getBackgroundColor() != null) {
			ngc.fill(r, sigWidget.getBackgroundColor(), 0, 0, null);
		}
		
		// Draw border
		if (sigWidget.getBorderWidth() > 0) {
			// Bevel
			if (sigWidget.getBorderStyle() == 'B' || sigWidget.getBorderStyle() == 'I') {
				// 'B' draws a raised bevel with white at the top and left and a darker background
				// shade opposite. If there is no background, the opposite side uses a light gray.
				// 'I' uses gray and light gray.
				boolean raised = sigWidget.getBorderStyle() == 'B';

				Color topLeft = raised ? Color.white : Color.gray;
				Color bottomRight = raised && sigWidget.getBackgroundColor() != null ? sigWidget.getBackgroundColor().darker() 
						: Color.gray.brighter();

				// Top left bevel
				GeneralPath gp1 = new GeneralPath();
				// An L-shaped band between the rectangle inset by one border width and by two,
				// running along the x = bw and y = bw edges.
				gp1.moveTo((float) sigWidget.getBorderWidth(), (float) (r.height - sigWidget.getBorderWidth()));
				gp1.lineTo((float) sigWidget.getBorderWidth(), (float) sigWidget.getBorderWidth());
				gp1.lineTo((float) (r.width - sigWidget.getBorderWidth()), (float) sigWidget.getBorderWidth());
				gp1.lineTo((float) (r.width - 2 * sigWidget.getBorderWidth()), (float) sigWidget.getBorderWidth() * 2);
				gp1.lineTo((float) sigWidget.getBorderWidth() * 2, (float) sigWidget.getBorderWidth() * 2);
				gp1.lineTo((float) sigWidget.getBorderWidth() * 2, (float) (r.height - 2 * sigWidget.getBorderWidth()));
				gp1.closePath();

				// Bottom right bevel
				GeneralPath gp2 = new GeneralPath();
				// The matching band along the opposite two edges, so together with gp1 they frame
				// the field.
				gp2.moveTo((float) (r.width - sigWidget.getBorderWidth()), (float) sigWidget.getBorderWidth());
				gp2.lineTo((float) (r.width - sigWidget.getBorderWidth()), (float) (r.height - sigWidget.getBorderWidth()));
				gp2.lineTo((float) (sigWidget.getBorderWidth()), (float) (r.height - sigWidget.getBorderWidth()));
				gp2.lineTo((float) sigWidget.getBorderWidth() * 2, (float) (r.height - 2 * sigWidget.getBorderWidth()));
				gp2.lineTo((float) (r.width - 2 * sigWidget.getBorderWidth()), (float) (r.height - 2 * sigWidget.getBorderWidth()));
				gp2.lineTo((float) (r.width - 2 * sigWidget.getBorderWidth()), (float) sigWidget.getBorderWidth() * 2);
				gp2.closePath();

				ngc.fill(gp1, topLeft, 0, 0, null);
				ngc.fill(gp2, bottomRight, 0, 0, null);
			}

			if (sigWidget.getBorderColor() != null) {
				int cornerRadius = (int) sigWidget.getBorderWidth();
				if (sigWidget.getBorderStyle() == 'D' && sigWidget.getDashArray() == null) {
					float[] dash = { 3f };
				}

				GeneralPath gp;
				// 'U' draws a single line half a border width above y = 0 across the full width.
				// Every other style strokes a rectangle inset by half a border width on each side.
				if (sigWidget.getBorderStyle() == 'U') {
					gp = new GeneralPath(new Line2D.Double(0, sigWidget.getBorderWidth() / 2.0, r.width, sigWidget.getBorderWidth() / 2.0));
				} else {
					gp = new GeneralPath(new Rectangle2D.Double(sigWidget.getBorderWidth() / 2.0, sigWidget.getBorderWidth() / 2.0, r.width - sigWidget
							.getBorderWidth(), r.height - sigWidget.getBorderWidth()));
				}

				ngc.draw(gp, sigWidget.getBorderColor(), 0, 0, null);
			}

		}

		// Draw text
		Rectangle leftText, rightText;
		// A wide field is split into left and right halves, anything else into upper and lower
		// halves. For example, 200x60 gives two 100x60 boxes, and 60x200 gives two 60x100 boxes.
		if (signatureWidth > signatureHeight) {
			leftText  = new Rectangle((int) r.width / 2, (int) r.height);
			rightText = new Rectangle((int) r.width / 2, 0, (int) r.width / 2, (int) r.height);
		} else {
			leftText =  new Rectangle((int) r.width, (int) r.height / 2);
			rightText = new Rectangle(0, (int) r.height / 2, (int) r.width, (int) r.height / 2);
		}
		
		// Draw signature image(s)
		Rectangle imageRect = new Rectangle(0, 0, signatureWidth, signatureHeight);
		// Position values 2 or 10 put the image in the first box and 4 or 11 in the second. Any
		// other value uses the whole field.
		if (sigApp.getImagePosition() == 2 || sigApp.getImagePosition() == 10) {
			imageRect = leftText;
		} else if (sigApp.getImagePosition() == 4 || sigApp.getImagePosition() == 11) {
			imageRect = rightText;
		}

		try {
			BufferedImage sigImage = sigApp.getImage();
			if (sigImage != null) {
				// The transparency setting is turned into opacity, so a transparency of 0.25 draws
				// the image at alpha 0.75.
				drawScaledImage(ngc, sigImage, imageRect, 1 - sigApp.getImageTransparency());
			}
		} catch (IOException e) {
			throw new PDFException("Error reading the SignatureAppearance image from the file.", e);
		}
		
		String[] signatureText = new String[] { sigApp.getTextLeft() };
		// With no left text set, the signer name is used if the name is visible. Otherwise nothing
		// is drawn in the first box.
		if (ColorUtil.isEmpty(signatureText[0])) {
			if (sigApp.isVisibleName()) {
				signatureText[0] = signerName;
			} else {
				signatureText = null;
			}
		}

		String[] signatureText2 = new String[] { sigApp.getTextRight() };
		if (ColorUtil.isEmpty(signatureText2[0])) {
			// The default detail text is built line by line from the enabled parts: the
			// digitally-signed-by line, the subject attributes and the date. If no part is
			// enabled, nothing is drawn.
			List<String> lines = new ArrayList<String>();
			if (sigApp.isVisibleDigitallySigned())
				lines.add((Localization.messages.getString("DigitallySignedBy")) + " " + (signerName != null ? signerName : email));
			String signerInfo = buildSignerInfo(sigApp);
			if (!ColorUtil.isEmpty(signerInfo))
				lines.add(signerInfo);
			if (sigApp.isVisibleDate())
				lines.add((Localization.messages.getString("Date")) + ": " + dateFormat.format(new Date(System.currentTimeMillis())));

			if (lines.size() > 0) {
				signatureText2 = new String[lines.size()];
				for (int i = 0; i < lines.size(); i++)
					signatureText2[i] = (String) lines.get(i);
			} else {
				signatureText2 = null;
			}
		}

		// Orientation 4 or 11 swaps which text goes into which box; the boxes themselves stay in
		// place.
		if (sigApp.getTextOrientation() == 4
				|| sigApp.getTextOrientation() == 11) {
			String[] temp = signatureText2;
			signatureText2 = signatureText;
			signatureText = temp;
		}

		if ((signatureText != null) && (signatureText.length > 0) && (signatureText[0] != null))
			drawText(signatureText, ngc, leftText, 20, Font.PLAIN, sigInfo);
		if ((signatureText2 != null) && (signatureText2.length > 0) && (signatureText2[0] != null)) {
			drawText(signatureText2, ngc, rightText, 8, Font.PLAIN, sigInfo);
		}

		if (ngc instanceof AppearanceGraphics)
			return ((AppearanceGraphics) ngc).getAppearanceDictionary();
		else
			return null;
	}

	private void drawScaledImage(GraphicsContext ngc, BufferedImage image, Rectangle r, float alpha) throws PDFException {
		// Copies the image into a premultiplied ARGB buffer drawn with the given alpha, so the
		// transparency is baked into the pixels before drawing.
		BufferedImage scaledImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB_PRE);
		Graphics2D g2 = scaledImage.createGraphics();

		Composite c = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
		g2.setComposite(c);
		g2.drawImage(image, 0, 0, null, null);

		int scaledWidth, scaledHeight;
		// For an image wider than tall and proportionally wider than the box, the width is fitted;
		// otherwise the height is. For example, 200x100 in 100x80 becomes 100x50 and is offset 15
		// down. A 100x200 image in 100x80 becomes 40x80 and is offset 30 across.
		if ((image.getWidth() >= image.getHeight())
				&& (image.getWidth() * 1f / image.getHeight() > r.width * 1f / r.height)) {
			scaledWidth = r.width;
			scaledHeight = (int) (image.getHeight() * r.width * 1.0 / image.getWidth());
		} else {
			scaledHeight = r.height;
			scaledWidth = (int) (image.getWidth() * r.height * 1.0 / image.getHeight());
		}
		ngc.drawImage(scaledImage, (r.width - scaledWidth) / 2 + r.x, (r.height - scaledHeight) / 2 + r.y, scaledWidth, scaledHeight,
				null, null, null);
	}

	private String buildSignerInfo(SignatureAppearance sigApp) {
		// For example, with CN "A" and O "B" visible the result is "cn=A, o= B". Each part ends
		// with ", ", and the last separator is cut off below.
		StringBuffer sb = new StringBuffer();
		
		if (sigApp.isVisibleCommonName() && !ColorUtil.isEmpty(commonName)) {
			sb.append("cn=" + commonName + ", ");
		}
		
		if (sigApp.isVisibleOrgUnit() && !ColorUtil.isEmpty(orgUnit)) {
			sb.append("ou= " + orgUnit + ", ");
		}
		
		if (sigApp.isVisibleOrgName() && !ColorUtil.isEmpty(orgName)) {
			sb.append("o= " + orgName + ", ");
		}
		
		if (sigApp.isVisibleLocal() && !ColorUtil.isEmpty(locality)) {
			sb.append("l= " + locality + ", ");
		}
		
		if (sigApp.isVisibleState() && !ColorUtil.isEmpty(state)) {
			sb.append("st= " + state + ", ");
		}
		
		if (sigApp.isVisibleCountry() && !ColorUtil.isEmpty(country)) {
			sb.append("c= " + country + ", ");
		}
		
		if (sigApp.isVisibleEmail() && !ColorUtil.isEmpty(email)) {
			sb.append("email= " + email + ", ");
		}
		
		// The final two characters are always the trailing ", " when any part was added.
		if (sb.length() > 2) {
			sb.delete(sb.length() - 2, sb.length());
		}
		
		return sb.toString();
	}

	private void drawText(String[] text, GraphicsContext ngc, Rectangle textRect, float fontSize, int attrs, 
			SignatureInfo sigInfo) throws PDFException {
		// Chooses a font size by wrapping every line at the box width less a side bearing on each
		// side and adding one leading per wrapped row. It then draws the rows centered vertically.
		// The text color comes from the field's first widget.
		FontRenderContext frc = new FontRenderContext(null, true, true);
		Font f = FontDefaults.defaultFont.deriveFont(fontSize);
		Color txtColor = ((FormWidget) sigInfo.getWidgets().get(0)).getTextColor();

		Vector<LineBreakMeasurer> measurers = new Vector<LineBreakMeasurer>();
		layoutLines(measurers, text, frc, f);

		float drawPosY = (float) 0;
		// These values are all recomputed at the top of each pass; only the final pass's values
		// are used for drawing.
		float leading = f.getLineMetrics(text[0], frc).getHeight();
		float ascent = f.getLineMetrics(text[0], frc).getAscent();
		int sideBearing = f.getStringBounds("1", frc).getBounds().width / 2;
		boolean tooSmall = false;
		
		int numLines = 0;
		// Grow the font while the text fits, then shrink it until it fits again
		while (true) {
			leading = f.getLineMetrics(text[0], frc).getHeight();
			ascent = f.getLineMetrics(text[0], frc).getAscent();
			sideBearing = f.getStringBounds("1", frc).getBounds().width / 2;
			numLines = 0;
			drawPosY = 0;

			for (int lineNum = 0; lineNum < measurers.size(); lineNum++) {
				LineBreakMeasurer lm = (LineBreakMeasurer) measurers.get(lineNum);

				int i = lm.getPosition();
				while (i < text[lineNum].length()) {
					try {
						// Failing to break a line, for example when the usable width is not
						// positive, counts as overflow. This forces the size down.
						i = lm.nextOffset(textRect.width - 2 * sideBearing);
					}
					catch (Exception e) {
						drawPosY = textRect.height + 1;
						tooSmall = true;
						break;
					}
					drawPosY += leading;
					lm.setPosition(i);
					// numLines counts how many wrapped rows of the first line end past the
					// signed-by prefix. It is reset on each pass, so only the final size counts.
					if (lineNum == 0)
						if (text[0].indexOf(Localization.messages.getString("DigitallySignedBy")) >= 0) {
							if (i > Localization.messages.getString("DigitallySignedBy").length()) numLines++;
						}
				}
			}

			if (drawPosY < textRect.height) {
				if (!tooSmall) {
					fontSize += 1;
					f = f.deriveFont(fontSize);
					layoutLines(measurers, text, frc, f);
					continue;
				}
			} else {
				tooSmall = true;
				fontSize -= 1;
				if (fontSize > 0) {
					f = f.deriveFont(fontSize);
					layoutLines(measurers, text, frc, f);
					continue;
				}
			}
			break;
		}

		// When the signed-by line wraps more than once past its prefix, the prefix is moved to its
		// own line. The name after the following space becomes the next line, and the layout is
		// redone from the current size.
		if (numLines > 1) {
			String[] newText = new String[text.length + 1];
			String firstLine = text[0];
			newText[0] = Localization.messages.getString("DigitallySignedBy");
			newText[1] = firstLine.substring(newText[0].length() + 1);
			for (int t = 1; t < text.length; t++)
				newText[t + 1] = text[t];
			drawText(newText, ngc, textRect, fontSize, attrs, sigInfo);
		} else {
			// reset line break measurer
			for (int lineNum = 0; lineNum < measurers.size(); lineNum++)
				((LineBreakMeasurer) measurers.get(lineNum)).setPosition(0);

			// Centers the block vertically: half the unused height sits above it, and adding
			// ascent puts the first baseline there. For example, height 50, text height 30 and
			// ascent 8 put the first baseline at 18.
			float lineHeight = (float) (textRect.height - drawPosY) / 2 + ascent;
			for (int lineNum = 0; lineNum < measurers.size(); lineNum++) {
				int i = 0;
				LineBreakMeasurer lm = (LineBreakMeasurer) measurers.get(lineNum);
				while (i < text[lineNum].length()) {
					i = lm.nextOffset(textRect.width - 2 * sideBearing);
					// Each piece runs from the measurer's previous position up to the new break
					// offset.
					ngc.drawString(text[lineNum].substring(lm.getPosition(), i), f, txtColor, textRect.x + sideBearing, textRect.y
							+ lineHeight, null);
					lineHeight += leading;
					lm.setPosition(i);
				}
			}
		}
	}

	private void layoutLines(Vector<LineBreakMeasurer> measurers, String[] text, FontRenderContext frc, Font f) {
		// The measurers are rebuilt from scratch because a LineBreakMeasurer keeps its font and
		// position. Null entries get no measurer.
		measurers.clear();
		for (int i = 0; i < text.length; i++) {
			if (text[i] != null) {
				AttributedString as = new AttributedString(text[i]);
				as.addAttribute(TextAttribute.FONT, f);
				measurers.add(new LineBreakMeasurer(as.getIterator(), frc));
			}
		}
	}

	/**
	 * Write the actual signature contents to the specified random access stream
	 * @param offset byteRange offset from the beginning of the document, in cases 
	 *  where the document is written to with an offset.
	 * @param rac The stream to write to
	 * @param step The signature format (SigningInformation.FORMAT_ constants), so we know how to sign
	 */
	public void writeSignature(long offset, RandomAccessStream rac, int step) throws PDFException {
		// Writes into the finished stream, so rac.length() must already be the final document
		// size. The offsets come from the last writeTo call.
		try {
			long readOffset = contentsOffset + offset;
			// Skips '<', the contentsSize * 2 hex placeholder characters and '>'. For example, a
			// '<' at 1000 with 3064 bytes reserved gives a second range starting at 7130.
			long writeOffset = readOffset + (contentsSize * 2 + 2);
			long byteRangeWriteOffset = byteRangeOffset + offset;
			byte[] hash;

			// With a file length of 9000 this gives "[0 1000 7130 1870 ]". It is then padded with
			// spaces to the placeholder's length so no bytes move.
			StringBuffer value = new StringBuffer("[0 ");
			value.append(readOffset);
			value.append(' ');
			
			value.append(writeOffset);
			value.append(' ');
			value.append(rac.length() - writeOffset);
			value.append(" ]");
			for (int i = 0, bl = BYTE_RANGE_PLACEHOLDER.length() - value.length(); i < bl; i++) {
				value.append(' ');
			}

			// The ByteRange lies outside the excluded gap, so it must hold its final value before
			// the signed bytes are read.
			rac.writeAt(value.toString().getBytes(), byteRangeWriteOffset);
			
			// Presents to the signer only the bytes before readOffset and from writeOffset to the
			// end.
			RangeSignedContent oos = new RangeSignedContent(rac, readOffset, writeOffset);
			
			
			if (step == SigningInformation.FORMAT_PKCS7) {
				hash = TimestampedSigner.signWithTimestamp(signingInfo, oos, null, null);
			} else {
				hash = TimestampedSigner.signWithCertId(signingInfo, oos, null, null);
			}

			// hex encode the signature
			if (hash.length > contentsSize) {
				throw new PDFException("Signature hash (" + hash.length + " bytes) will not fit in allotted space (" + contentsSize + " bytes).");
			}
			byte[] buf = new byte[hash.length * 2];

			for (int i = 0; i < hash.length; i++) {
				int b = hash[i] & 0xff;

				// For example, 0xC3 becomes "c3" and 0x0A becomes "0a". Small bytes get an
				// explicit leading '0' so every byte takes exactly two characters.
				if (b >= 16) {
					buf[i * 2] = HEX_DIGITS[b >> 4];
					b = b & 0xF;
				} else {
					buf[i * 2] = '0';
				}

				buf[i * 2 + 1] = HEX_DIGITS[b];
			}

			// Written just past '<'. A signature shorter than the reserved space leaves the
			// remaining placeholder characters after it.
			rac.writeAt(buf, readOffset + 1);
		} catch (IOException e) {
			com.solvalio.logging.Logger.log(e);
			throw new PDFException(e.getMessage());
		}
	}


	/**
	 * Its length sets how long the ByteRange text may be, since writeSignature pads its value to
	 * this width.
	 */
	private static String BYTE_RANGE_PLACEHOLDER = "[0 00000000 00000000 00000000]";
	private static final byte[] ZERO_PLACEHOLDER = { 0x30, 0x30 };


	private static final byte[] HEX_DIGITS = { 0x30, // '0'
			0x31, // '1'
			0x32, // '2'
			0x33, // '3'
			0x34, // '4'
			0x35, // '5'
			0x36, // '6'
			0x37, // '7'
			0x38, // '8'
			0x39, // '9'
			0x61, // 'a'
			0x62, // 'b'
			0x63, // 'c'
			0x64, // 'd'
			0x65, // 'e'
			0x66 // 'f'
	};
	
	
	/**
	 * Rebuilds through the main constructor, so all entries are recreated from the signing
	 * information. The offsets start again at 0 and /M takes the time of the copy.
	 */
	private SignatureDictionary (SignatureDictionary toCopy) {
		this (toCopy.signingInfo);
	}
	
	/**
	 * Creates a new signature dictionary from the same signing information as this one.
	 */
	@Override
	public PdfContainer copy () {
		return new SignatureDictionary (this);
	}
	
	
	
}
