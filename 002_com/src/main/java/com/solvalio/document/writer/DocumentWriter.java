package com.solvalio.document.writer;

import com.solvalio.xref.XrefStreamInfo;
import com.solvalio.xref.XrefWriter;
import com.solvalio.document.signature.SignatureCallback;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.source.DocumentSource;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.StringArrayProvider;
import com.solvalio.pdf.util.PdfWriter;
import com.solvalio.pdf.crypto.StandardEncryption;
import com.solvalio.pdf.content.ContentStream;
import com.solvalio.pdf.xref.DirectObjectResolver;
import com.solvalio.pdf.content.PdfDocument;
import com.solvalio.pdf.xref.ObjectResolver;
import com.solvalio.pdf.Permissions;
import com.solvalio.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * The DocumentWriter class is an extension of the PdfDocument class
 * intended to allow a Pdf Document to be modified and saved.
 */
public class DocumentWriter extends PdfDocument {
	/**
	 * Compared by identity with the reading context in commit; a different context forces a full
	 * rewrite instead of an append.
	 */
	private StandardEncryption encryption = null;
	/**
	 * Objects added or replaced since the last commit. Null or empty means there is nothing to
	 * append.
	 */
	private Hashtable pendingObjects;
	/**
	 * Followed by major.minor version, e.g. "%PDF-1.4".
	 */
	private String header = "%PDF-";

	/**
	 * Create a DocumentWriter from a document source.
	 *
	 * This allows the document to be modified and saved.  
	 */
	public DocumentWriter(DocumentSource reader, StringArrayProvider provider) throws PDFException, IOException {
		super(reader, provider);
		this.encryption = super.encryption;
	}

	/**
	 * Creates a DocumentWriter just like a new, empty document.
	 * The Id array is added
	 */
	public DocumentWriter(PdfArray idArray) {
		// The object table must exist before the catalog is added. The catalog is also recorded as
		// pending.
		objectTable = new Hashtable();
		size = 0;

		PdfDictionary root = new PdfDictionary();
		root.put("Type", new PdfName("Catalog"));
		PdfReference rootRef = addObject(root);

		trailer = new PdfDictionary();
		// Placeholder only; the size is recomputed from the xref when the document is written.
		trailer.put("Size", new PdfInteger(0));
		trailer.put("Root", rootRef);
		trailer.put("ID", idArray);
	}

	/**
	 * This method is used to save the document to an output stream.
	 */
	public void write(OutputStream writeStream) throws IOException, PDFException {
		if (objectTable == null || objectTable.size() == 0)
			throw new PDFException("Empty PDF document."); 

		// && binds tighter than ||, so the document is rebuilt when there are pending objects, no
		// base content or a changed encryption; otherwise the base bytes are copied unchanged.
		if (pendingObjects != null && pendingObjects.size() != 0 || baseContent == null || encryption != super.encryption) {
			// Renumbering must finish before any bytes are written so that offsets and references
			// agree.
			fixDuplicateObjects();

			PdfWriter writer = new PdfWriter(writeStream); 
			writer.writeString(header + this.getMajorVersion() + "." + this.getMinorVersion());
			writer.writeString("\n"); 

			//  if there was an xref stream , the xref stream object will be created in the object table but should not be written
			if (xrefRefs != null) {
				// Old xref stream objects are dropped because a fresh one is generated below.
				for (int i = 0; i < xrefRefs.size(); i++)
					objectTable.remove(xrefRefs.get(i));
				xrefRefs = null;
			}
			XrefWriter xref = new XrefWriter(false); 
			writeEntries(objectTable, writer, xref);

			// having done that, the object has been copied over, 
			// now write the xref and the trailer 
			if (xrefKind == 1 || xrefKind == 2) {
				// Offsets start at 0 because the whole file is new. The reference is kept so the
				// next full write can drop it.
				XrefStreamInfo xrefStreamInfo = xref.writeXrefStream(this, writer, 0, 0, true);
				startXref = xrefStreamInfo.offset;
				xrefRefs = new Vector();
				xrefRefs.add(xrefStreamInfo.reference);
			} else if (xrefKind == 0) {
				startXref = writer.getOffset();

				xref.writeXrefTable(writer, 0, true);

				trailer.put("Size", new PdfInteger(xref.getMaxObjectNumber() + 1));
				// A full rewrite has a single xref section, so there is no previous one to point
				// to.
				trailer.remove("Prev");   // remove previous xref offset 

				writer.writeString("trailer\n"); 
				trailer.writeTo(writer, null, -1, -1);
				writer.writeString("\n");
			}
			writer.writeString("startxref\n" + startXref + "\n"); 
			writer.writeString("%%EOF\n"); 
			writer.flush(); 
		} else { 
			baseContent.writeTo(writeStream);
		}
	}

	/**
	 * Writes to an OutputStream a complete PDF.  This writes the baseContent
	 * plus any new incremental updates.  Use when a document is open and modified.
	 */
	public void writeTo(OutputStream writeStream) throws IOException, PDFException {
		if (baseContent == null && pendingObjects == null && objectTable == null)
			throw new PDFException("Empty PDF document."); 

		if (baseContent != null) {
			baseContent.writeTo(writeStream);
		}

		if (pendingObjects != null && pendingObjects.size() > 0) {
			writeIncremental(new PdfWriter(writeStream));
		}
	}

	/**
	 * Adds incremental updates to the baseContent.
	 */
	public void commit(SignatureCallback callback) throws PDFException, IOException { 
		if (baseContent == null && pendingObjects == null)
			throw new PDFException("Empty PDF document."); 

		if ((pendingObjects == null || pendingObjects.size() == 0) && encryption == super.encryption)
			return;

		// A changed encryption means every object must be re-encrypted, so the file is rebuilt
		// rather than appended to.
		if (encryption != super.encryption) {
			// we need to rewrite the document 

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			write(baos);

			baseContent = new ContentStream(baos.toByteArray());
			
			if (callback != null) {
				// The content is entirely new, so the update starts at offset 0.
				callback.onCommit(0, baseContent);
			}

			// The new context becomes the reading context, so later commits can append.
			super.encryption = encryption;
		} else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// Kept so the next incremental section can point back to it as Prev.
			startXref = writeIncremental(new PdfWriter(baos));

			byte[] addendum = baos.toByteArray();

			long offsetBase = 0;
			if (baseContent == null)
				baseContent = new ContentStream(addendum);
			else {
				// The addendum starts at the old length; the callback gets this position.
				offsetBase = baseContent.length();
				baseContent.append(addendum);
			}

			if (callback != null) {				
				callback.onCommit(offsetBase, baseContent);
			}

		}

		// Cleared so that a repeated commit without changes returns early.
		pendingObjects = null;

	} // end commit

	private void writeEntries(Hashtable entries, PdfWriter writer, XrefWriter xref) throws IOException, PDFException {
		Enumeration e = entries.keys();
		while (e.hasMoreElements()) {
			PdfReference ref = (PdfReference) e.nextElement();
            // Objects are read with the source context and written with the target context below,
            // which is what re-encrypts them.
            PdfObject obj = ((ObjectResolver) entries.get(ref)).load(this, super.encryption, ref);

            // Objects that resolve to null get neither an xref entry nor any output.
            if (obj != null) {
				xref.addEntry(ref, writer.getOffset());

				writer.writeString(ref.getObjectNumber() + " " + ref.getGeneration() + " obj\n");
                obj.writeTo(writer, encryption == null ? null : encryption.getStreamCipher(), ref.getObjectNumber(), ref.getGeneration());
				writer.writeString("\nendobj\n");
			}
		}
	}

	/**
	 * Unlike writeEntries, the values here are PdfObjects themselves, as stored by putObject and
	 * addObject.
	 */
	private void writeObjects(Hashtable entries, PdfWriter writer, XrefWriter xref) throws IOException, PDFException {
		Enumeration e = entries.keys();

		while (e.hasMoreElements()) {
			PdfReference ref = (PdfReference) e.nextElement();
            PdfObject obj = (PdfObject) entries.get(ref);

			xref.addEntry(ref, writer.getOffset());

			writer.writeString(ref.getObjectNumber() + " " + ref.getGeneration() + " obj\n");
            obj.writeTo(writer, encryption == null ? null : encryption.getStreamCipher(), ref.getObjectNumber(), ref.getGeneration());
			writer.writeString("\nendobj\n");
		}
	}

	/**
	 * Collect objects for saving, remove those that are not referenced by the
	 * trailer.  
	 */
	public void collectObjects() throws PDFException {
		// Only objects reachable from the trailer survive. Base content is dropped, so the next
		// write is a full rewrite.
		Hashtable newObjects = new Hashtable();
		collectValues(newObjects, trailer);

		this.objectTable = newObjects;
		pendingObjects = null;
		baseContent = null;
	}

	private void collectValues(Hashtable newObjects, PdfDictionary dict) throws PDFException {
		Enumeration e = dict.elements();
		while (e.hasMoreElements()) {
			collectObject(newObjects, (PdfObject) e.nextElement());
		}
	}

	private void collectArray(Hashtable newObjects, PdfArray array) throws PDFException {
		for (int i = 0; i < array.size(); i++) {
			collectObject(newObjects, array.getRaw(i));
		}
	}

	private void collectObject(Hashtable newObjects, PdfObject obj) throws PDFException {
		if (obj instanceof PdfDictionary) {
			collectValues(newObjects, (PdfDictionary) obj);
		} else if (obj instanceof PdfArray) {
			collectArray(newObjects, (PdfArray) obj);
		} else if (obj instanceof PdfReference) {
			// This check stops reference cycles and repeated visits.
			if (!newObjects.containsKey(obj)) {
	            ObjectResolver entry = objectTable.get(obj);
	            
	            if (entry != null) {
		            PdfObject resolved = entry.load(this, super.encryption, (PdfReference) obj);
		            
		            // Detaches the object from its source by holding the resolved value directly.
		            if (!(entry instanceof DirectObjectResolver)) {
		            	entry = new DirectObjectResolver(resolved);
		            }
		            
	                // The object is stored before recursing, so a cycle back to it stops at the
	                // check above.
	                newObjects.put(obj, entry);

	                collectObject(newObjects, resolved);
	            }
			}
		}
	}

	private long writeIncremental(PdfWriter writer) throws PDFException {
		try {
			boolean useXref = (baseContent != null);

			long previousOffset = (baseContent == null) ? 0 : baseContent.length();

			XrefWriter xref = new XrefWriter(useXref); 

			if (!useXref) {
				writer.writeString(header + this.getMajorVersion() + "." + this.getMinorVersion());
				writer.writeString("\n"); 
			}

			writeObjects(pendingObjects, writer, xref);

			// Offsets are absolute within the combined file. For example, 1000 base bytes plus an
			// xref at 200 in the addendum gives 1200.
			long newOffset = writer.getOffset() + previousOffset;
			if (xrefKind == 1 || xrefKind == 2) {
				XrefStreamInfo xrefStreamInfo = xref.writeXrefStream(this, writer, previousOffset, startXref, false); 
				newOffset = xrefStreamInfo.offset;
				if (xrefRefs == null)
					xrefRefs = new Vector();
				xrefRefs.add(xrefStreamInfo.reference);
			} else if (xrefKind == 0) {
				xref.writeXrefTable(writer, previousOffset, false); 
				if (useXref) {
					// Size never shrinks. For example, an existing Size of 50 with a highest new
					// object of 12 stays 50.
					int xrefSize = Math.max(trailer.get("Size").intValue(), xref.getMaxObjectNumber() + 1);

					trailer.put("Size", new PdfInteger(xrefSize));
					trailer.put("Prev", new PdfNumber(startXref));
				} else {
					trailer.put("Size", new PdfInteger(xref.getMaxObjectNumber() + 1));
				}

				writer.writeString("trailer\n");
				trailer.writeTo(writer, null, -1, -1);
				writer.writeString("\n");
			}

			writer.writeString("startxref\n" + newOffset + "\n");
			writer.writeString("%%EOF\n"); 
			writer.flush();

			return newOffset;
		} catch (IOException e) {
			Logger.log(e);
			throw new PDFException("Error creating new content: " + e.getMessage());
		}
	}

	/**
	 * Replace the object corresponding to the supplied reference.
	 * 
	 * @param reference Reference of the object to be placed.
	 * @param obj PDFObject to be placed.
	 */
	@Override
	public void putObject(PdfReference reference, PdfObject obj) {
		super.putObject(reference, obj);
		if (pendingObjects == null) pendingObjects = new Hashtable();
		// Recorded so the change is written in the next incremental section.
		pendingObjects.put(reference, obj);
	}

	/**
	 * Add a new object to the document.  Returns the reference to the newly added object.
	 */
	@Override
	public PdfReference addObject(PdfObject obj) {
		PdfReference ref = super.addObject(obj);
		if (pendingObjects == null) pendingObjects = new Hashtable();
		pendingObjects.put(ref, obj);
		
		return ref;
	}
	
	/**
	 * Sets the document encryption.  This will be reflected in the Encrypt dictionary
	 * of the document.
	 */
	
	public void setEncryption(String userPassword, String ownerPassword, Permissions userPermissions, byte[] id, int keyLength) throws PDFException {
		encryption = new StandardEncryption(ownerPassword, userPassword, userPermissions.getPasswordPermissions(), id, keyLength);

		PdfObject obj = trailer.getRaw("Encrypt");
		if (obj != null && obj instanceof PdfReference) {
			PdfDictionary encryptDict = encryption.getEncryptDictionary();
			// An existing Encrypt reference is reused and its value replaced in both tables.
			objectTable.put((PdfReference) obj, new DirectObjectResolver(encryptDict));
			
			if (pendingObjects == null) pendingObjects = new Hashtable();
			pendingObjects.put(obj, encryptDict);
			
		} else {
			PdfReference ref = addObject(encryption.getEncryptDictionary());
			trailer.put("Encrypt", ref);
		}
	}
	
	/**
	 * Removes document encryption.
	 */
	
	public void removeEncryption() {
		this.encryption = null;
		
		//  remove the encryption dictionary regardless of whether a resolved dictionary
		//     exists or not.
		
		PdfObject obj = trailer.getRaw("Encrypt");
		if (obj != null && obj instanceof PdfReference) {
			objectTable.remove(obj);
			
			if (pendingObjects != null) 
				pendingObjects.remove(obj);
		}
		
		trailer.remove("Encrypt");
	}
	
	@Override
	public StandardEncryption getEncryption() {
		return encryption;
	}
	
	private HashSet findDuplicates() {
		HashSet allNums = new HashSet();
		HashSet duplicateNums = new HashSet();
		
		Enumeration e = objectTable.keys();
		
		while (e.hasMoreElements()) {
			PdfReference key = (PdfReference) e.nextElement();			
			Integer objNum = new Integer(key.getObjectNumber());
			
			if (allNums.contains(objNum)) {
				// Only the later keys sharing a number are collected. Which key is kept depends on
				// Hashtable enumeration order.
				duplicateNums.add(key);
			}

			allNums.add(objNum);
		}
		
		return duplicateNums;
	}
	
	/** 
	 * Fix duplicate object numbers.
	 */
	
	private void fixDuplicateObjects() throws PDFException {
		HashSet duplicateNums = findDuplicates();
		
		if (duplicateNums.size() <= 0)
			return;
			
		// Dropping unreachable objects may already remove the clash, so duplicates are searched
		// for again.
		collectObjects();
		duplicateNums = findDuplicates();
		
		if (duplicateNums.size() > 0) {
			Iterator i = duplicateNums.iterator();
			while (i.hasNext()) {
				PdfReference oldRef = (PdfReference) i.next();				
				PdfObject obj = getObject(oldRef);
				// Calls the superclass directly so the new object is not recorded as pending; a
				// full rewrite follows anyway.
				PdfReference newRef = super.addObject(obj);

				//   remove the old value from objects
				objectTable.remove(oldRef);
				
				//  replace references in the trailer
				replaceInDictionary(oldRef, newRef, trailer);
				
				//  replace references in the other objects 
				
				Enumeration e = objectTable.keys();
				while (e.hasMoreElements()) {
					PdfObject objToFix = getObject((PdfReference) e.nextElement());
					replaceReference(oldRef, newRef, objToFix);
				}
			}			
		}
		
		// The whole document is written next, so nothing stays pending.
		pendingObjects = null;
	}
	
	/** 
	 * private method to replace a reference in a Pdf object.
	 */
	
	private void replaceReference(PdfReference oldRef, PdfReference newRef, PdfObject objToFix) {
		if (objToFix instanceof PdfDictionary) {
			replaceInDictionary(oldRef, newRef, (PdfDictionary) objToFix);
		} else if (objToFix instanceof PdfArray) {
			replaceInArray(oldRef, newRef, (PdfArray) objToFix);
		}
	}
	
	/** 
	 * Replace the references in a dictionary
	 */
	private void replaceInDictionary(PdfReference oldRef, PdfReference newRef, PdfDictionary objToFix) {
		Enumeration keys = objToFix.keys();
		
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			PdfObject value = objToFix.getRaw(key);
			
			// Only the exact matching reference is swapped; any other value is searched
			// recursively.
			if (value instanceof PdfReference && (oldRef.equals(value))) {
				objToFix.put(key, newRef);
			} else {
				replaceReference(oldRef, newRef, value);
			}			
		}
	}
	
	/** 
	 * Replace the references in an array with a new one.
	 */
	private void replaceInArray(PdfReference oldRef, PdfReference newRef, PdfArray objToFix) {
		for (int ix = 0; ix < objToFix.size(); ix++) {
			PdfObject val = objToFix.getRaw(ix);
			if (val instanceof PdfReference && (oldRef.equals(val))) {
				objToFix.set(ix, newRef);
			} else {
				replaceReference(oldRef, newRef, val);
			}
		}
	}

	@Override
	public void reset() {
		super.reset();
		encryption = null;
		pendingObjects = null;
	}

}
