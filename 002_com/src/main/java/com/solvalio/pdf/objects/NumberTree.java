package com.solvalio.pdf.objects;

import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.util.ObjectTypeException;

import java.util.Map;
import java.util.TreeMap;

/**
 * A view over a number tree rooted at the given dictionary, with int keys.
 */
public class NumberTree {
	private PdfDictionary root;
	
	public NumberTree(PdfDictionary root) {
		if (root == null) {
			throw new IllegalArgumentException("root dictionary must not be null");
		}
		this.root = root;
	}
	
	/**
	 * Find the value for the given key.
	 *
	 * @return the object corresponding to this key
	 */
	public PdfObject findValue(int key) throws PDFException {
		return findInNode(root, key);
	}
	
	/**
	 * In an intermediate node, descends into the first kid whose Limits [low high] contains the
	 * key; kids without two numeric limits are skipped. In a leaf, Nums is a flat list of key and
	 * value pairs that is scanned in order. Returns null when the key is not found.
	 */
	private PdfObject findInNode(PdfDictionary node, int key) throws PDFException {
		// process kids, if defined
		PdfObject kids = node.get("Kids");
		if (kids instanceof PdfArray) {
			PdfArray kidsArray = (PdfArray)kids;
			
			for (int i = 0; i < kidsArray.size(); i++) {
				PdfObject obj = kidsArray.get(i);
				if (obj instanceof PdfDictionary) {
					
					PdfDictionary kid = (PdfDictionary)obj;
					
					// get limits for the node
					PdfObject limitsObj = kid.get("Limits");
					
					// do we have a limits array?
					if (limitsObj instanceof PdfArray) {
						PdfArray limits = (PdfArray)limitsObj;
						
						if (limits.size() > 1 &&
								limits.get(0) instanceof PdfNumber &&
								limits.get(1) instanceof PdfNumber) {
							
							// check the limits
							PdfNumber lowerNumber = (PdfNumber)limits.get(0);
							PdfNumber upperNumber = (PdfNumber)limits.get(1);
							
							if (key >= lowerNumber.getValue() && key <= upperNumber.getValue()) {
								return findInNode(kid, key);
							}
						}
					}
				}
			}
		} else {
			// process nums, if defined
			PdfObject nums = node.get("Nums");
			if (nums instanceof PdfArray) {
				PdfArray numsArray = (PdfArray)nums;
				
				// The size()-1 bound ignores a trailing unpaired element. For example, with size 5
				// only i = 0 and 2 are checked.
				for (int i = 0; i < numsArray.size()-1; i+=2) {
					PdfObject numObj = numsArray.get(i);
					
					if (numObj instanceof PdfNumber) {
						PdfNumber number = (PdfNumber)numObj;
						
						if (number.getValue() == key) {
							return numsArray.get(i+1);
						}
					} else {
						// A non-numeric key makes the whole lookup fail rather than skipping that
						// pair.
						throw new PDFException("invalid number tree");
					}
				}
			} else {
				// A node with neither Kids nor Nums is rejected.
				throw new PDFException("invalid number tree");
			}
		}
		
		return null;
	}
	
	public void put(PdfObject value, int key) throws PDFException {
		putInNode(root, value, key);
	}
	
	/**
	 * Only a root that is a leaf is updated; when the root has Kids, nothing is stored. Pairs are
	 * appended unsorted with no duplicate check, so findValue returns the earlier pair for a
	 * repeated key. A Nums entry that is not an array fails the cast.
	 */
	private void putInNode(PdfDictionary node, PdfObject value, int key) throws PDFException {
		// only leaf nodes are updated
		if (!(node.get("Kids") instanceof PdfArray)) {
			// get the array of nums
			PdfArray nums = (PdfArray)node.get("Nums");
			
			// create the nums array if it doesn't already exist
			if (nums == null) {
				nums = new PdfArray(); 
				node.put("Nums", nums);
			}

			// add key-value pair to the nums array
			nums.add(new PdfNumber(key));
			nums.add(value);
		}
	}
	
	/**
	 * The result is sorted by key. For a repeated key the later pair wins, which is the opposite
	 * of findValue.
	 */
	public Map<Integer, PdfObject> toMap() throws PDFException, ObjectTypeException {
		TreeMap<Integer, PdfObject> map = new TreeMap<Integer, PdfObject>();
		
		collectEntries(root, map);
		
		return map;
	}
	
	private void collectEntries(PdfDictionary node, Map<Integer, PdfObject> map) throws PDFException, ObjectTypeException {
		PdfArray kids = node.getAs("Kids", PdfArray.class);
		
		if (kids != null) {
			for (int i = 0; i < kids.size(); i++) {
				collectEntries(kids.getAs(i, PdfDictionary.class), map);
			}
		} else {
			PdfArray nums = node.getAs("Nums", PdfArray.class);
			
			if (nums != null) {
				for (int i = 0; i < nums.size()-1; i+=2) {
					// get the integer key
					int key = nums.getAs(i, PdfNumber.class).intValue();
					
					// get the object value
					PdfObject obj = nums.get(i+1);
					
					// store the key-value pair
					map.put(key, obj);
				}
			}
		}
	}
}
