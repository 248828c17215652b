/*
 * Rewrites embedded Type 1 font programs stored in PFB form into plain form. The clear-text and
 * eexec segments are joined without their segment headers, Length1 and Length2 are set to their
 * sizes, and Length3 is set to 0. apply takes the first stream present among FontFile, FontFile2
 * and FontFile3 and checks its leading marker bytes before handing the bytes to decodePfb. Fonts
 * that are not Type 1, are not embedded, lack a dictionary or descriptor, or don't start with the
 * marker are left untouched.
 */
package com.solvalio.pdfa.fonts;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.image.decode.DecodeException;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.text.font.Font;
import com.solvalio.graphics.font.FontDescriptor;
import com.solvalio.text.font.Type1Font;
import com.solvalio.validation.core.CheckException;
import com.solvalio.validation.scan.context.FontScanContext;

public class Type1FontFixer implements FontFixup {

	@Override
	public void apply(FontScanContext psc) throws CheckException {
		Font font = psc.getFontState().getFont();
		if (font instanceof Type1Font) {
			if (font.isEmbedded()) {
				try {
					if (psc.getFontDictionary() == null) return;
					PdfDictionary fontDesc = psc.getFontDictionary().getAs("FontDescriptor", PdfDictionary.class); //$NON-NLS-1$
					if (fontDesc == null) return;

					FontDescriptor desc = new FontDescriptor(fontDesc);
					PdfStream fontStream = desc.getFontFile();
					if (fontStream == null)
						fontStream = desc.getFontFile2();
					if (fontStream == null)
						fontStream = desc.getFontFile3();

					if (fontStream != null) {
						byte[] data = fontStream.getDecodedBytes();
						// Only data starting with 0x80 0x01, the header of a type 1 PFB segment,
						// is rewritten. Shorter or differently starting data returns without
						// changes.
						if (data == null || data.length < 2 || (data[0] & 0xFF) != 0x80 || (data[1] & 0xFF) != 1) return;

						int[] lengths = new int[3];
						byte[] fontBytes = decodePfb(data, lengths);

						fontStream.put("Filter", new PdfName("FlateDecode")); //$NON-NLS-1$ //$NON-NLS-2$
						fontStream.setData(fontBytes);

						// Length1 is the clear-text size and Length2 the eexec size. No trailing
						// segment is kept, so Length3 is 0.
						fontStream.put("Length1", new PdfNumber(lengths[0])); //$NON-NLS-1$
						fontStream.put("Length2", new PdfNumber(lengths[1])); //$NON-NLS-1$
						fontStream.put("Length3", new PdfNumber(lengths[2])); //$NON-NLS-1$
					}
				} catch (PDFException x) {
					throw new CheckException(x);
				} catch (DecodeException x) {
					throw new CheckException(x);
				}
			}
		}
	}

	// Strips the PFB segment headers, keeping the clear text and eexec sections.
	private byte[] decodePfb(byte[] content, int[] lengths) throws PDFException {
		if ((content[0] & 0xFF) != 0x80 || (content[1] & 0xFF) != 1)
			throw new PDFException("byte content does not confrom to PFB file standard"); //$NON-NLS-1$

		// A PFB segment header is six bytes: 0x80, a type byte and a four-byte little-endian
		// length, so the clear text starts at offset 6.
		int clearStartOffset = 6;
		int clearLen = readIntLE(content, 2);
		// There must be room for the clear text plus the next six-byte header. For example,
		// clearLen 100 needs at least 112 bytes.
		if (clearLen < 0 || clearLen + 6 + 6 > content.length)
			throw new PDFException("invalid clear text section length in PFB file: " + clearLen); //$NON-NLS-1$

		if ((content[clearStartOffset + clearLen] & 0xFF) != 0x80 || (content[clearStartOffset + clearLen + 1] & 0xFF) != 2)
			throw new PDFException("byte content does not confrom to PFB file standard"); //$NON-NLS-1$

		// Points past the second header's marker and type bytes at its length field. With clearLen
		// 100 the marker sits at 106, the length at 108 and the eexec data at 112.
		int eexecStartOffset = clearStartOffset + clearLen + 2;
		int eexecLen = readIntLE(content, eexecStartOffset);
		// For example, clearLen 100 and eexecLen 500 need at least 108 + 4 + 500 = 612 bytes.
		if (eexecLen < 0 || eexecStartOffset + 4 + eexecLen > content.length)
			throw new PDFException("invalid eexec section length in PFB file: " + eexecLen); //$NON-NLS-1$

		byte[] two = new byte[clearLen + eexecLen];
		System.arraycopy(content, clearStartOffset, two, 0, clearLen);
		System.arraycopy(content, eexecStartOffset + 4, two, clearLen, eexecLen);

		lengths[0] = clearLen;
		lengths[1] = eexecLen;
		lengths[2] = 0;
		return two;
	}

	/**
	 * Combines four bytes with the least significant first, so 0x10 0x27 0x00 0x00 gives 10000.
	 * The masks prevent sign extension of each byte. A top byte of 0x80 or more gives a negative
	 * int, which the callers reject.
	 */
	private static int readIntLE(byte[] data, int start) {
		return ( ((data[start+3] & 0xff) << 24) + ((data[start+2] & 0xff) << 16) + ((data[start+1] & 0xff) << 8) + (data[start]& 0xff));

	}
}
