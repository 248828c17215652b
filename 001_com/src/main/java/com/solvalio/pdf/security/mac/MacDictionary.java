package com.solvalio.pdf.security.mac;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.SigningInformation;
import com.solvalio.pdf.dialogs.DocumentOutput;
import com.solvalio.pdf.io.ContentWriter;
import com.solvalio.pdf.objects.AppearanceObject;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.security.EncryptionKey;
import com.solvalio.logging.Logger;

import java.io.IOException;

/**
 * 
 * MacDictionary provides the object writing implementation for the PDFMac Signature Handler.
 * 
 */
public class MacDictionary extends PdfDictionary {

	/**
	 * Positions in the output of write(); fillSignature adds lBytesMoved to find them in the final
	 * file.
	 */
	private long macValueOffset = 0;
	private long byteRangeOffset = 0;
	private long macByteLength;
	private PdfReference sigObjectRef;
	private SigningInformation signingInfo;
	
	/**
	 * 30 characters. The filled form "[0 a b c ]" has 7 fixed characters, leaving 23 digits for
	 * the three numbers.
	 */
	private static String placeholderByteRange = "[0 00000000 00000000 00000000]";
	private static final byte[] hexDigits = new byte[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
			'c', 'd', 'e', 'f' };
	private static final byte[] zeroHexPair = new byte[] { '0', '0' };
	
	private MacToken macToken;

	/**
	 * Copy constructor, copies the entries of the given dictionary.
	 */
	public MacDictionary(PdfDictionary dictionary, MacToken macToken) throws PDFException {
		// Indirect references are replaced by what resolve() returns, so those values are written
		// inline.
		this(macToken);

		PdfDictionary copyMap = (PdfDictionary) dictionary.copy();

		for (String key:copyMap.keys()) {
			PdfObject value =  copyMap.get(key);
			
			if (value instanceof PdfReference) {
				value = ((PdfReference) value).resolve();
			}

			put(key, value);
		}
	}

	public MacDictionary(MacToken macToken) {
		this.macToken = macToken;
	}

	/**
	 * Overriding the write method so that we can output a place holder for the
	 * MAC value so that the object is written to the file in the correct place.
	 */
	@Override
	public void write(DocumentOutput fdoc, EncryptionKey cm, int parentobjnum, int parentgen) throws IOException, PDFException {
		// With a signature reference set, every other entry is removed from this object and only
		// these two are written; no placeholder offsets are recorded here.
		if (sigObjectRef != null) {
			// Only MACLocation and the reference to the signature object are written.
			clear();
			put("MACLocation", new PdfName("AttachedToSig"));
			put("SigObjRef", sigObjectRef);
			
			super.write(fdoc, cm, parentobjnum, parentgen);
			
			return;
		}

		// Do the normal writing but we need to strip out the MAC key and
		// byterange as we'll need to write them ourself.
		fdoc.writeString("<<\n"); //$NON-NLS-1$

		// MAC and ByteRange are skipped in any letter case because fixed-size placeholders for
		// both are written below.
		for (String k:entries.keySet()) {
			if ("MAC".equalsIgnoreCase(k) || "ByteRange".equalsIgnoreCase(k)) continue; //$NON-NLS-1$ //$NON-NLS-2$
			
			PdfObject val =  entries.get(k);
			PdfName.writeName(fdoc, k);
			fdoc.write(' ');
			val.write(fdoc, cm, parentobjnum, parentgen);
			fdoc.writeString("\n"); //$NON-NLS-1$
		}
			
		// Must equal the length of the token encoded in fillSignature, or the hex digits will not
		// fill the placeholder exactly.
		macByteLength = macToken.getEncodedLength();

		// Output the correct length placeholder for the MAC represented as an
		// hex string.
		PdfName.writeName(fdoc, "MAC"); //$NON-NLS-1$
		fdoc.write(' ');
		
		// Save the offset so that we can point the MacToken at the right bits.
		macValueOffset = fdoc.getPosition();

		// The saved offset points at '<'; the excluded window is '<', 2*macByteLength hex zeros
		// and '>'.
		fdoc.write('<');
		for (int i = 0; i < macByteLength; i++) {
			fdoc.write(zeroHexPair);
		}
		fdoc.write('>');

		fdoc.write('\n');
		
		PdfName.writeName(fdoc, "ByteRange"); //$NON-NLS-1$

		//use placeholderByteRange here
		byteRangeOffset = fdoc.getPosition(); //save the location of the byterange
		// Reserves the fixed 30 characters that fillSignature overwrites in place.
		fdoc.writeString(placeholderByteRange);
		
		fdoc.writeString("\n>>"); //$NON-NLS-1$
	}
	
	@Override
	public void addToAppearance(AppearanceObject apobj) throws PDFException {
		super.addToAppearance(apobj);
	}

	/**
	 * Fill in the ByteRange and the MAC value in the saved file.
	 * @param lBytesMoved
	 * @param w
	 * @throws PDFException 
	 */
	public void fillSignature(long lBytesMoved, ContentWriter w) throws PDFException {
		try {
			//Get the start point for the first range.
			long start1 = macValueOffset + lBytesMoved;
			//Get end point for the first range and start point for the second.
			long end1 = start1 + macByteLength*2 + 2; // macByteLength*2 because it's hexadecimal
			
			//Get the start point for the placeholder byte range.
			long byterangeoffset = byteRangeOffset + lBytesMoved;
			// Example: macByteLength 300 at start1 1200 gives end1 1802; with w.length() 5000 the
			// string is "[0 1200 1802 3198 ]", 19 characters, padded with 11 spaces.
			StringBuffer sbbyterange = new StringBuffer("["); //$NON-NLS-1$
			sbbyterange.append("0 "); //$NON-NLS-1$
			sbbyterange.append(start1);
			sbbyterange.append(' ');
			sbbyterange.append(end1);
			sbbyterange.append(' ');
			sbbyterange.append(w.length() - end1);
			sbbyterange.append(" ]"); //$NON-NLS-1$
			
			//check that we're the expected length
			int filler2 = placeholderByteRange.length() - sbbyterange.length();

			//fill in the difference so that we end up with the correct length String
			for (int i = 0; i < filler2 ; i++) {
				// Padding keeps 30 bytes so nothing after it moves. The ByteRange must be final
				// before updateMacRange, because its bytes lie inside the digested ranges.
				sbbyterange.append(' ');
			}
			
			//Write the new ByteRange
			w.writeAt(sbbyterange.toString().getBytes(), byterangeoffset);

			// Update the macs remaining bytes
			macToken.updateMacRange(w, start1, end1);
			
			// Compute the correct MAC for the document and over write the place
			// holder for the MAC.		
			// Take the Bytes of the PDFMAC Token and turn them into hex digits.
			byte[] macTokenInBytes = macToken.getEncoded();
			// The 2*length hex digits land exactly between '<' and '>' only if the token is still
			// macByteLength bytes long.
			byte[] bytes = new byte[macTokenInBytes.length*2];

			for (int i = 0; i < macTokenInBytes.length; i++) {
				int j = 0xff & macTokenInBytes[i]; // 0 <= j <= 255.

				// For j under 16 the high digit is '0' and j is already the low nibble: 0x0a
				// becomes "0a", 0xab becomes "ab".
				if (j < 16) {
					bytes[i * 2] = '0';
				} else {
					bytes[i * 2] = hexDigits[j >> 4];
					j &= 0x0f;
				}

				bytes[i * 2 + 1] = hexDigits[j];
			}
			
			w.writeAt(bytes, start1 + 1); // skip the leading '<'
		} catch (IOException e) {
			Logger.error(e);
			throw new PDFException(e.getMessage());
		}
	}
	
	/**
	 * Performs the same steps with the same offsets as fillSignature.
	 */
	public void fillSignatureVariant(long lBytesMoved, ContentWriter w) throws PDFException {
		try {
			//Get the start point for the first range.
			long start1 = macValueOffset + lBytesMoved;
			//Get end point for the first range and start point for the second.
			long end1 = start1 + macByteLength*2 + 2; // macByteLength*2 because it's hexadecimal
			
			//Get the start point for the placeholder byte range.
			long byterangeoffset = byteRangeOffset + lBytesMoved;
			StringBuffer sbbyterange = new StringBuffer("["); //$NON-NLS-1$
			sbbyterange.append("0 "); //$NON-NLS-1$
			sbbyterange.append(start1);
			sbbyterange.append(' ');
			sbbyterange.append(end1);
			sbbyterange.append(' ');
			sbbyterange.append(w.length() - end1);
			sbbyterange.append(" ]"); //$NON-NLS-1$
			
			//check that we're the expected length
			int filler2 = placeholderByteRange.length() - sbbyterange.length();

			//fill in the difference so that we end up with the correct length String
			for (int i = 0; i < filler2 ; i++) {
				sbbyterange.append(' ');
			}
			
			//Write the new ByteRange
			w.writeAt(sbbyterange.toString().getBytes(), byterangeoffset);

			// Update the macs remaining bytes
			macToken.updateMacRange(w, start1, end1);
			
			// Compute the correct MAC for the document and over write the place
			// holder for the MAC.		
			// Take the Bytes of the PDFMAC Token and turn them into hex digits.
			byte[] macTokenInBytes = macToken.getEncoded();
			byte[] bytes = new byte[macTokenInBytes.length*2];

			for (int i = 0; i < macTokenInBytes.length; i++) {
				int j = 0xff & macTokenInBytes[i]; // 0 <= j <= 255.

				if (j < 16) {
					bytes[i * 2] = '0';
				} else {
					bytes[i * 2] = hexDigits[j >> 4];
					j &= 0x0f;
				}

				bytes[i * 2 + 1] = hexDigits[j];
			}
			
			w.writeAt(bytes, start1 + 1); // skip the leading '<'
		} catch (IOException e) {
			Logger.error(e);
			throw new PDFException(e.getMessage());
		}
	}

	/**
	 * A non-null objectRef switches write() to the short MACLocation and SigObjRef form.
	 */
	public void setSigningInformation(PdfReference objectRef, SigningInformation signingInformation) {
		sigObjectRef = objectRef;
		signingInfo = signingInformation;
	}

	public MacToken getMacToken() {
		return macToken;
	}

	/**
	 * Tests signingInfo only, while write() tests the object reference; both are set together by
	 * setSigningInformation.
	 */
	public boolean hasSigningInformation() {
		if (signingInfo != null)
			return true;
		else 
			return false;
	}
}
