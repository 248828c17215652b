/*
 * Resolves an indirect object at a known byte offset in the document reader, parsing it on demand
 * through ObjectParser. The parsed object is held by a soft reference, so repeat calls return it
 * until the garbage collector clears it; after that it is parsed again. When a decryptor is given,
 * parsing also decrypts the object with its object and generation numbers. Referencable results
 * are linked back to their reference.
 */
package com.solvalio.pdf.xref;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.util.PdfByteReader;
import com.solvalio.pdf.crypto.StandardEncryption;
import com.solvalio.pdf.objects.Referencable;
import com.solvalio.pdf.objects.PdfStream;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;

import java.lang.ref.SoftReference;

/*
 * LazyIndirectObjects represent an object to be read from the main file stream. This may be potentially decrypted.
 */
public class LazyIndirectObject implements ObjectResolver {
	public long offset;
	
	public SoftReference<PdfObject> cachedObject;

	public LazyIndirectObject(long offset) {
		this.offset = offset;
	}
	
	@Override
	public void preload(CrossRefTable table, PdfReference ref) throws PDFException {
		// Only the object and generation numbers in the header are checked against ref; the body
		// is not parsed.
		PdfByteReader input = new DataSourceInputStream(table.getReader(), offset);
		
		ObjectParser.verifyObjectHeader(input, ref);
	}
	
	@Override
	public PdfObject lookup(CrossRefTable table, StandardEncryption decryptor, PdfReference ref) throws PDFException {
		PdfObject obj = null;
		if (cachedObject != null) {
			obj = (PdfObject)cachedObject.get();
			if (obj != null) {
				return obj;
			}
		}

		PdfByteReader input = new DataSourceInputStream(table.getReader(), offset);
		
		obj = ObjectParser.readIndirectObject(input, table);
		
		if (decryptor != null) {
			obj.decrypt(decryptor.getStreamCipher(), ref.getObjectNumber(), ref.getGeneration());
		}
		
		if (obj instanceof Referencable) { 
			((Referencable)obj).linkTo(ref);				  	
		}
		
		// The object is cached after decryption and linking, so a cache hit returns the finished
		// object.
		cachedObject = new SoftReference<PdfObject>(obj);

		return obj;
	}
	
	
	@Override
	public PdfObject fetch(CrossRefTable table, StandardEncryption decryptor, PdfReference ref) throws PDFException {
		return lookup(table, decryptor, ref);
	}
	
	@Override
	public PdfObject load(CrossRefTable table, StandardEncryption decryptor, PdfReference ref) throws PDFException {
		PdfObject obj = null;
		if (cachedObject != null) {
			obj = (PdfObject)cachedObject.get();
			if (obj != null) {
				return obj;
			}
		}

		PdfByteReader input = new DataSourceInputStream(table.getReader(), offset);
		
		obj = ObjectParser.readIndirectObject(input, table);
		
		if (decryptor != null) {
			obj.decrypt(decryptor.getStreamCipher(), ref.getObjectNumber(), ref.getGeneration());
		}
		
		if (obj instanceof Referencable) { 
			((Referencable)obj).linkTo(ref);				  	
		}
		
		cachedObject = new SoftReference<PdfObject>(obj);

		return obj;
	}
	
	public long getObjectLength(CrossRefTable table) throws PDFException {
		PdfByteReader input = new DataSourceInputStream(table.getReader(), offset);
		PdfObject obj = ObjectParser.readIndirectObject(input, table);
		// Counts the bytes the parse consumed from offset. For a stream, the parser stops right
		// after the stream keyword, so the data length is added below. For example, a header and
		// dictionary spanning 1000 to 1080 with a length of 500 give 80 + 500 + 19 = 599.
		long cnt = input.getPosition() - offset;
		
		if (obj instanceof PdfStream) {
			// add the stream data and the fixed bytes around it
			cnt += (long) (((PdfStream)obj).getLength() + 19);
		}
		
		return cnt;
	}

}
