/*
 * Resolves one object that lives inside an object stream by reading it on demand from the stream's
 * decoded bytes and keeping it softly cached. preload only makes the loader fetch the stream.
 * lookup, fetch and load all take the same path, which scans the stream's header pairs for this
 * entry's object number.
 */
package com.solvalio.pdf.xref;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.crypto.StandardEncryption;
import com.solvalio.pdf.io.PeekableInputStream;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.Referencable;
import com.solvalio.pdf.util.PdfByteReader;

import java.io.ByteArrayInputStream;
import java.lang.ref.SoftReference;

/**
 * An object stored in an object stream. The decoded stream starts with N pairs of object number
 * and offset, the offsets counted from the stream's First entry; the object is read from there.
 * Its data is decrypted with the stream, so it is not decrypted again.
 */
public class CompressedEntry implements ObjectResolver {
	private ObjectStreamLoader stream;
	private PdfReference reference;
	/**
	 * Soft, so the parsed object can be reclaimed under memory pressure; lookup then parses it
	 * again.
	 */
	private SoftReference<PdfObject> cachedObject;

	public CompressedEntry(ObjectStreamLoader stream, PdfReference reference) {
		this.stream = stream;
		this.reference = reference;
	}

	@Override
	public void preload(CrossRefTable x, PdfReference r) throws PDFException {
		// Only loads the stream; the object itself is parsed on the first lookup.
		stream.getObjectStream();
	}

	@Override
	public PdfObject lookup(CrossRefTable x, StandardEncryption standardEncryption, PdfReference r) throws PDFException {
		PdfObject obj = cachedObject == null ? null : cachedObject.get();
		if (obj != null) {
			return obj;
		}

		PdfDictionary dict = stream.getObjectStream();
		// The loader must yield a stream, because the objects sit in its decoded bytes; a plain
		// dictionary is rejected.
		if (!(dict instanceof PdfStream)) {
			throw new PDFException("Invalid object stream.");
		}
		byte[] data = ((PdfStream) dict).getDecodedBytes();
		int count = dict.get("N").intValue();
		int first = dict.get("First").intValue();

		PdfByteReader in = new PeekableInputStream(new ByteArrayInputStream(data));
		for (int i = 0; i < count; i++) {
			PdfObject number = ObjectParser.readToken(in);
			PdfObject offset = ObjectParser.readToken(in);
			if (number.intValue() == reference.getObjectNumber()) {
				// Example: a First of 40 and an offset of 12 put the object at byte 52 of the
				// decoded data.
				int start = first + offset.intValue();
				obj = ObjectParser.readObject(new PeekableInputStream(new ByteArrayInputStream(data, start, data.length - start)), x);
				if (obj instanceof Referencable) {
					((Referencable) obj).linkTo(reference);
				}
				cachedObject = new SoftReference<PdfObject>(obj);
				return obj;
			}
		}

		// No header pair names the object, so null is returned and nothing is cached.
		return null;
	}

	@Override
	public PdfObject fetch(CrossRefTable x, StandardEncryption standardEncryption, PdfReference r) throws PDFException {
		// fetch and load add nothing over lookup, including its cache.
		return lookup(x, standardEncryption, r);
	}

	@Override
	public PdfObject load(CrossRefTable x, StandardEncryption standardEncryption, PdfReference r) throws PDFException {
		return lookup(x, standardEncryption, r);
	}
}
