/*
 * Wraps DER-encoded CMS authenticated data and reads single fields by position, tag number and
 * type instead of through a full parser. The constructor keeps only the inner sequence found in
 * the tagged second element of the outer sequence. Each getter then walks that shared sequence on
 * its own and returns null when its expected shape is absent. Only getSignatureValue caches state:
 * a PdfMacIntegrityInfo built from the octets under a fixed object identifier, which
 * getEncapsulatedData returns unparsed.
 */
package com.solvalio.pdf.security;

import java.io.IOException;
import java.util.Iterator;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class CmsAuthenticatedData {
	/**
	 * Content sequence set by the constructor; it is never null once construction succeeds.
	 */
	private ASN1Sequence sequence;
	/**
	 * Built lazily by getSignatureValue and kept for later calls. It stays null while no matching
	 * element is found, so each such call scans again.
	 */
	private PdfMacIntegrityInfo macIntegrityInfo = null;
	
	public CmsAuthenticatedData(byte[] bytes) throws IOException {
		ASN1Primitive objs = ASN1Primitive.fromByteArray(bytes);
		
		// Expected shape: an outer SEQUENCE whose second item is a tagged element (its tag number
		// is not checked) wrapping another SEQUENCE. Any other shape leaves sequence null, and the
		// check below throws.
		if(objs instanceof ASN1Sequence) {
			ASN1Sequence outter = (ASN1Sequence) objs;
			ASN1Encodable[] array = outter.toArray();
			
			if(array.length > 1 && array[1] instanceof ASN1TaggedObject) {
				ASN1TaggedObject taggedObject = (ASN1TaggedObject) array[1];
				ASN1Object asn1Obj = taggedObject.getBaseObject();
				
				if(asn1Obj instanceof ASN1Sequence) {
					sequence = (ASN1Sequence) asn1Obj;
				}
			}
		}
		
		if(sequence == null) {
			throw new IOException("Bytes not parseable as CMS Authenticated Data Type");
		}
	}
	
	/**
	 * Finds the element tagged [1] whose base object is a bare object identifier and wraps it in
	 * an AlgorithmIdentifier with no parameters. A [1] element holding a sequence instead is
	 * skipped, which gives null.
	 */
	public AlgorithmIdentifier getMacAlgorithm() {
		Iterator<ASN1Encodable> itr = sequence.iterator();
		
		while(itr.hasNext()) {
			ASN1Encodable obj = itr.next();
			
			if(obj instanceof ASN1TaggedObject) {
				ASN1TaggedObject tagged = (ASN1TaggedObject) obj;
				
				if(tagged.getTagNo() == 1) {
					ASN1Object asn1Obj = tagged.getBaseObject();
					
					if(asn1Obj instanceof ASN1ObjectIdentifier) {
						return new AlgorithmIdentifier((ASN1ObjectIdentifier) asn1Obj);
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Walks the attributes inside the [2] element, each expected as SEQUENCE { OID, SET }. Returns
	 * the octets of the first value of the messageDigest attribute; attributes with other OIDs or
	 * shapes are skipped.
	 */
	public byte[] getMessageDigestAttribute() throws IOException {
		Iterator<ASN1Encodable> outterItr = sequence.iterator();
		
		while(outterItr.hasNext()) {
			ASN1Encodable obj = outterItr.next();
			
			if(obj instanceof ASN1TaggedObject) {
				ASN1TaggedObject tagged = (ASN1TaggedObject) obj;
				
				if(tagged.getTagNo() == 2) {
					ASN1Object asn1Obj = tagged.getBaseObject();
					
					if(asn1Obj instanceof ASN1Sequence) {
						ASN1Sequence innerSeq = (ASN1Sequence) asn1Obj;
						
						Iterator<ASN1Encodable> itr = innerSeq.iterator();
						
						while(itr.hasNext()) {
							obj = itr.next();
							
							if(obj instanceof ASN1Sequence) {
								ASN1Sequence attrsrSeq = (ASN1Sequence)obj;
								ASN1Encodable[] attrsrArray = attrsrSeq.toArray();
								
								if(attrsrArray.length > 1 && 
								   attrsrArray[0] instanceof ASN1ObjectIdentifier && 
								   ((ASN1ObjectIdentifier)attrsrArray[0]).getId().equals(PKCSObjectIdentifiers.pkcs_9_at_messageDigest.getId()) &&
								   attrsrArray[1] instanceof ASN1Set) {

									ASN1Set innerSet = (ASN1Set)attrsrArray[1];
									
									ASN1Encodable[] setArray = innerSet.toArray();
									
									if(setArray.length > 0 && setArray[0] instanceof ASN1OctetString) {
										ASN1OctetString octetString = (ASN1OctetString) setArray[0];
										
										return octetString.getOctets();
									}
								}
							}
						}
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the MAC value from the integrity info. The info is parsed from the element whose
	 * first item is the fixed object identifier and whose second item is a tagged octet string.
	 */
	public byte[] getSignatureValue() throws IOException {
		//Try to find the pdf-mac-integrity object identifier sequence
		if(macIntegrityInfo == null) {
			Iterator<ASN1Encodable> itr = sequence.iterator();
			
			while(itr.hasNext()) {
				ASN1Encodable obj = itr.next();

				if(obj instanceof ASN1Sequence) {
					// Shadows the field: inside this loop, sequence means the candidate element,
					// not the content sequence.
					ASN1Sequence sequence = (ASN1Sequence) obj;
					ASN1Encodable[] array = sequence.toArray();
					
					if(array.length > 1 && 
					   array[0] instanceof ASN1ObjectIdentifier && 
					   ((ASN1ObjectIdentifier)array[0]).getId().equals("1.0.32004.1.0") &&
					   array[1] instanceof ASN1TaggedObject) {

						ASN1TaggedObject octetObj = (ASN1TaggedObject) array[1];

						if(octetObj.getBaseObject() instanceof DEROctetString) {
							DEROctetString octetString = (DEROctetString) octetObj.getBaseObject();
							
							macIntegrityInfo = new PdfMacIntegrityInfo(octetString.getOctets());
							break;
						}
					}
				}
			}
		}
		
		//Grab the MAC value from the integrity info
		if(macIntegrityInfo != null) {
			return macIntegrityInfo.getMacValue();
		}
		
		return null;
	}
	
	/**
	 * Picks the first SEQUENCE element that holds exactly one item, an object identifier. An
	 * identifier written with parameters has two items and is passed over.
	 */
	public AlgorithmIdentifier getDigestAlgorithm() {
		Iterator<ASN1Encodable> itr = sequence.iterator();
		
		while(itr.hasNext()) {
			ASN1Encodable obj = itr.next();
			
			if(obj instanceof ASN1Sequence) {
				ASN1Sequence digestSequence = (ASN1Sequence)obj;
				ASN1Encodable[] digestArray = digestSequence.toArray();
				
				if(digestArray.length == 1 && digestArray[0] instanceof ASN1ObjectIdentifier) {
					ASN1ObjectIdentifier digestOID = (ASN1ObjectIdentifier)digestArray[0];

					return new AlgorithmIdentifier(digestOID);
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Takes the last element of the content sequence as the MAC when it is an octet string;
	 * nothing else is scanned.
	 */
	public byte[] getMac() {
		ASN1Encodable[] array = sequence.toArray();
		
		if(array[array.length - 1] instanceof ASN1OctetString) {
			ASN1OctetString octetString = (ASN1OctetString)array[array.length - 1];

			return octetString.getOctets();
		}
		
		return null;
	}
	
	/**
	 * Looks only at the first member of each SET element. If that member is tagged [3] and wraps a
	 * sequence of at least four items, item 3 (zero-based) is returned when it is an octet string.
	 */
	public byte[] getSignatureDigest() {		
		Iterator<ASN1Encodable> itr = sequence.iterator();
		
		while(itr.hasNext()) {
			ASN1Encodable obj = itr.next();
			
			if(obj instanceof ASN1Set) {
				ASN1Set set = (ASN1Set) obj;
				
				ASN1Encodable element = set.toArray()[0];
				
				if(element instanceof ASN1TaggedObject) {
					ASN1TaggedObject tagged = (ASN1TaggedObject) element;
					
					if(tagged.getTagNo() == 3) {
						ASN1Object asn1Obj = tagged.getBaseObject();
						
						if(asn1Obj instanceof ASN1Sequence) {
							ASN1Sequence objs = (ASN1Sequence) asn1Obj;
							ASN1Encodable[] array = objs.toArray();
							
							if(array.length >= 4 && array[3] instanceof ASN1OctetString) {
								ASN1OctetString octetString = (ASN1OctetString)array[3];
								
								return octetString.getOctets();
							}
						}
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Follows the same path as getSignatureDigest, but reads item 2 of that sequence and returns
	 * the object identifier at its head as a parameterless AlgorithmIdentifier.
	 */
	public AlgorithmIdentifier getSignatureAlgorithm() {
		Iterator<ASN1Encodable> itr = sequence.iterator();
		
		while(itr.hasNext()) {
			ASN1Encodable obj = itr.next();
			
			if(obj instanceof ASN1Set) {
				ASN1Set set = (ASN1Set) obj;
				
				ASN1Encodable element = set.toArray()[0];
				
				if(element instanceof ASN1TaggedObject) {
					ASN1TaggedObject tagged = (ASN1TaggedObject) element;
					
					if(tagged.getTagNo() == 3) {
						ASN1Object asn1Obj = tagged.getBaseObject();
						
						if(asn1Obj instanceof ASN1Sequence) {
							ASN1Sequence objs = (ASN1Sequence) asn1Obj;
							ASN1Encodable[] array = objs.toArray();
							
							if(array.length >= 4 && array[2] instanceof ASN1Sequence) {
								ASN1Sequence objSeq = (ASN1Sequence)array[2];
								ASN1Encodable[] arr = objSeq.toArray();
								
								if(arr.length > 0 && arr[0] instanceof ASN1ObjectIdentifier) {
									ASN1ObjectIdentifier objID = (ASN1ObjectIdentifier)arr[0];
									
									return new AlgorithmIdentifier(objID);
								}
							}
						}
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the whole [2] element's encoding with only its first byte replaced, so the length
	 * and content bytes stay as they were. For example, A2 03 … becomes 31 03 …, the same
	 * attributes under the universal SET tag. The tagged object's own encoding is left untouched
	 * because the bytes are copied.
	 */
	public byte[] getAuthenticatedAttributesBytes() throws IOException {
		Iterator<ASN1Encodable> itr = sequence.iterator();
		
		while(itr.hasNext()) {
			ASN1Encodable obj = itr.next();
			
			if(obj instanceof ASN1TaggedObject) {
				ASN1TaggedObject tagged = (ASN1TaggedObject) obj;
				
				if(tagged.getTagNo() == 2) {
					byte[] attrBytes = tagged.getEncoded();
					byte[] bytes = new byte[attrBytes.length];
					
					System.arraycopy(attrBytes, 0, bytes, 0, bytes.length);
					bytes[0] = 49; //DER encoded set is 0x31
					
					return bytes;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the raw octets under the fixed object identifier; these are the bytes
	 * getSignatureValue parses into PdfMacIntegrityInfo, but nothing is cached here.
	 */
	public byte[] getEncapsulatedData() throws IOException {
		Iterator<ASN1Encodable> itr = sequence.iterator();
		
		while(itr.hasNext()) {
			ASN1Encodable obj = itr.next();
			
			if(obj instanceof ASN1Sequence) {
				ASN1Sequence sequence = (ASN1Sequence) obj;
				ASN1Encodable[] array = sequence.toArray();
				
				if(array.length > 1 && 
				   array[0] instanceof ASN1ObjectIdentifier && 
				   ((ASN1ObjectIdentifier)array[0]).getId().equals("1.0.32004.1.0") &&
				   array[1] instanceof ASN1TaggedObject) {

					ASN1TaggedObject octetObj = (ASN1TaggedObject) array[1];

					DEROctetString octetString = (DEROctetString) octetObj.getBaseObject();
					
					return octetString.getOctets();
				}
			}
		}
		
		return null;
	}
}
