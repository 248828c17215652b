package com.solvalio.pdf.form.submit;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.xml.XmlElement;
import com.solvalio.logging.Logger;

import java.util.Vector;

/**
 * Binds a tree of FieldNodes built from an XML document to a DataRecord tree, and maps form fields
 * to nodes by name.
 */
public class FieldResolver {
	/**
	 * Root node
	 */
	public FieldNode root;

	/**
	 * Record representing the root
	 */
	public DataRecord record;

	/**
	 * Constructor
	 * @param document
	 */
	public FieldResolver (XmlElement document, DataRecord record) {
		root = new FieldNode (null, document, true);
		this.record = record;
	}

	/**
	 * Applies the full record set to the root
	 */
	public void applyRecord() {
		// The root record binds to the root's container child of the same name; its children are
		// then bound recursively.
		FieldNode child = findChild(record.getName());
		
		child.bind(record);
		applyToChildren (child, record);
	}
	
	/**
	 * Finds the container child of the root node with the specified name,
	 * or the first child if there is none
	 * @param name
	 * @return
	 */
	private FieldNode findChild (String name) {
		// Falls back to the first child, so the root must have at least one child. Record names
		// must be non-null.
		Vector<FieldNode> children = root.getChildren();
		FieldNode child;

		for (int i = 0; i < children.size(); i++) {
			child = children.get(i);

			if (child.isContainer() && name.equals(child.getName())) {
				return child;
			}
		}
		
		return children.get(0);

	}
	
	/**
	 * Applies the data record information to this fields fields
	 * @param parent
	 * @param record
	 */
	private void applyToChildren (FieldNode parent, DataRecord record) {
		for (int i = 0; i < parent.getChildren().size(); i++) {
			bindField (parent.getChildren().get(i), record);
		}
	}
	
	/**
	 * Returns true if this fields is ambiguous
	 * @param field
	 * @return
	 */
	private boolean isAmbiguous (FieldNode field) {
		// Zero occurrences count as ambiguous, as do several.
		if (field.countOccurrences(field.getOccurrence()) != 1) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Binds the specified data record to the node and its children (if necessary)
	 * @param node
	 * @param record
	 */
	private void bindField (FieldNode node, DataRecord record) {
		// A node that is not bindable, or has binding disabled, passes the same record on to its
		// children unless it is excluded.
		if (node.isBindable() && !node.isBindingDisabled()) {
			DataRecord matchingRecord = findMatch (node, record); 
			if (matchingRecord != null) {
				node.bind(matchingRecord);
				if (node.isContainer()) {
					applyToChildren (node, matchingRecord);
				}
			} else {
				// An unmatched node stays unbound, and its children are not visited.
				Logger.warning("NO MATCH - " + node.getPath());
			}
		} else {
			if (!node.isExcluded()) {
				applyToChildren (node, record);
			}
		}
	}
	
	/**
	 * Finds the matching data record for the specified node
	 * @param node
	 * @return
	 */
	private DataRecord findMatch (FieldNode node, DataRecord record) {
		// First see if there is a match based on the name we're searching for
		DataRecord matchByName = matchByName (node, record);
		
		// An explicit binding reference wins over a same-named child record, which wins over a
		// deeper descendant.
		if (matchByName != null) {
			return matchByName;
		}
		
		// See if there are any matches in the record's children
		DataRecord candidate = matchByCandidates (node, record);
		
		if (candidate != null) {
			return candidate;
		}
		
		// If this record doesn't have the appropriate children and there aren't any at the next level
		// Recursively check for matches
		DataRecord matchByRecursion = findMatchRecursive (node, record);
		if (matchByRecursion != null) {
			return matchByRecursion;
		}
		
		return null;
	}

	/**
	 * Try to find a match by the node's binding reference
	 */
	private DataRecord matchByName (FieldNode node, DataRecord record) {
		String name = node.getBindingRef();			
		if (name != null) {
			// References starting with "$record" resolve against the root record, not the current
			// one.
			if (name.startsWith("$record")) {
				record = this.record;
			}

			Vector<DataRecord> records = node.resolveRecords(name, record);
			// One node instance is requested per resolved record, one level higher when the node
			// is in an instance group.
			for (int i = 0; i < records.size(); i++) {
				if (node.getInstanceGroup() != null) {
					node.getParent().getParent().getChild(node.getParent().getName(), i, true);
				} else {
					node.getParent().getChild(node.getName(), i, true);
				}
			}

			int curVal;
			if (node.getInstanceGroup() != null) {
				curVal = node.getParent().getIndex();
			} else {
				curVal = node.getIndex();
			}
			// With 3 records, index 1 takes the second record, index 5 falls back to the first,
			// and no records gives null.
			if (curVal < records.size()) {
				return records.get(curVal);	
			} else if (records.size() > 0) {
				return records.get(0);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Matches using candidate records (children of data record)
	 * @param node
	 * @param record
	 * @return
	 */
	private DataRecord matchByCandidates (FieldNode node, DataRecord record) {
		DataRecord firstMatch = null;
		DataRecord matchByNode;

		int matchCount = 0;		
		Vector<DataRecord> candidates = record.getChildren();
		for (int i = 0; i < candidates.size(); i++) {
			matchByNode = candidates.get(i);
			if (isMatch (node, matchByNode)) {
				matchCount++;

				// Remember the first match
				if (firstMatch == null) {
					// Only the first match is returned. Each further match adds a node instance
					// once the match count exceeds the existing instances, so 3 matching records
					// and 1 instance end with 3 instances.
					firstMatch = matchByNode;
				} else if (isAmbiguous (node) &&
						matchCount > node.getParent().getInstanceCount(node.getOccurrence())) {						
					node.getParent().addInstance(node.getName(), node.getOccurrence());
				} else if (node.getParent().isRepeatable() &&
						isAmbiguous (node.getParent()) && 
						matchCount > node.getParent().getParent().getInstanceCount(node.getParent().getOccurrence())) {
					node.getParent().getParent().addInstance(node.getParent().getName(), node.getParent().getOccurrence());
				}
			}
		}
		
		return firstMatch;
	}

	/**
	 * Searches this fields children (and their children, etc) for a match
	 * @param node
	 * @param record
	 * @return
	 */
	private DataRecord findMatchRecursive (FieldNode node, DataRecord record) {
		DataRecord firstMatch;
		DataRecord matchByChildren;
		Vector<DataRecord> children = record.getChildren();			
		// Depth-first in child order; a matching record's own children are not searched.
		for (int i = 0; i < children.size(); i++) {
			matchByChildren = children.get(i);
			if (isMatch (node, matchByChildren)) {
				return matchByChildren;
			} else {
				firstMatch = findMatchRecursive (node, matchByChildren);
				if (firstMatch != null) {
					return firstMatch;
				}
			}
		}
		
		// No match found
		return null;
	}

	/**
	 * Returns true if the specified node is a match for the specified record
	 * @param node
	 * @param record
	 * @return
	 */
	private boolean isMatch (FieldNode node, DataRecord record) {
		// Names compare case-sensitively, container nodes pair only with group records, and a
		// record already bound is skipped unless the node allows multiple binding.
		if (!record.getName().equals(node.getName())) {
			return false;
		}

		boolean nodeHasChildren = node.isContainer();
		boolean recordHasChildren = record.isGroup();

		if ((nodeHasChildren && !recordHasChildren) ||
				(!nodeHasChildren && recordHasChildren)) {
			return false;
		}

		if (node.allowsMultipleBinding()) {
			return true;
		}

		if (record.isBound()) {
			return false;
		}

		return true;
	}
	
	/**
	 * Returns the field node that corresponds with the form field object
	 * @param field
	 * @return
	 */
	public FieldNode resolve (FormField field) {
		// Top-level fields are looked up from the root, others under their parent's node. A name
		// ending in a backslash has no node of its own and maps to its parent's.
		if (field.getParent() == null) {
			return resolvePath (root, field.getFieldName());
		} else {
			FieldNode parent = resolve (field.getParent());
			if (parent != null) {
				if (field.getFieldName().endsWith("\\")) {					
					return parent;
				} else {
					return resolvePath(parent, resolveName (field.getParent(), field.getFieldName()));
				}
			} else {
				return null;
			}

		}
	}
	
	/**
	 * Resolves the name by concatnating the parent names
	 * @return
	 */
	private String resolveName (FormField parentField, String name) {
		// Backslash-terminated ancestors are joined with dots: "x\" over "a\" over "b" gives
		// "x.a.b".
		if (parentField != null && parentField.getFieldName().endsWith("\\")) {
			return resolveName (parentField.getParent(), parentField.getFieldName().replace('\\', '.') + name);
		} else {
			return name;
		}
	}
	
	/**
	 * Returns the FieldNode with the specified name or null
	 * @param name
	 * @return
	 */
	public FieldNode getField (String name) {
		return resolvePath (root, name);
	}
	
	/**
	 * Returns the field identified by the specified path relative to this field or
	 * null if not found
	 * @param path
	 * @return
	 */
	public FieldNode resolvePath (FieldNode relativeTo, String path) {
		// "name[2]" searches for "name" at index 2; no brackets means index 0, and a non-numeric
		// index gives null. Text after ']' is dropped.
		int indexId = 0;
		int openBracketIndex = path.indexOf('[');
		int closeBracketIndex = path.indexOf(']');

		if (openBracketIndex != -1 && closeBracketIndex != -1 && 
				closeBracketIndex > openBracketIndex) {
			try {
				indexId = Integer.parseInt(path.substring(openBracketIndex + 1, closeBracketIndex));
			} catch (Throwable t) {
				return null;
			}

			path = path.substring(0, openBracketIndex);
		}

		if (path.length() > 0) {
			// A leading '#', or an unnamed starting node, searches from the nearest named
			// ancestor.
			if (path.charAt(0) == '#') {
				return searchFromRoot (relativeTo, path.substring(1), indexId);
			} else {
				if (relativeTo.getName() == null) {
					return searchFromRoot (relativeTo, path, indexId);
				} else {
					return relativeTo.getChild (path, indexId, false);
				}
			}
		} else {
			return null;
		}
	}
	

	/**
	 * Searches the children of the nearest ancestor that has a name (or the topmost node)
	 * @return
	 */
	private FieldNode searchFromRoot (FieldNode parent, String fieldId, int index) {
		while (parent.getName() == null && parent.getParent() != null) {
			parent = parent.getParent();
		}
		
		// The counter array is shared across the recursion, so matchIndex counts matches through
		// the whole subtree in visit order.
		return searchChildren (parent, fieldId, new int[1], index);
	}
	
	/**
	 * Searches all children using fullid and name
	 * @param node
	 * @param fieldId
	 * @param index
	 * @return
	 */
	private FieldNode searchChildren (FieldNode node, String fieldId, int[] index, int matchIndex) {
		FieldNode result;
		for (FieldNode child : node.getChildren()) {
			// Matching ignores case. Unnamed children match by id and are searched into; named
			// children match by name and are not descended into. A named child that matches only
			// by id advances the count without being returned.
			if (child.getName() == null && ColorUtil.isEqual(child.getId().toLowerCase(), fieldId.toLowerCase())) {
				if (index[0] == matchIndex) {
					return child;
				} else {
					index[0]++;
				}
			} else if (child.getName() != null && ColorUtil.isEqual(child.getName().toLowerCase(), fieldId.toLowerCase())) {
				if (index[0] == matchIndex) {
					return child;
				} else {
					index[0]++;
				}
			} else if (child.getName() != null && ColorUtil.isEqual(child.getId().toLowerCase(), fieldId.toLowerCase())) {
				index[0]++;
			}

			if (child.getName() == null) {
				result = searchChildren (child, fieldId, index, matchIndex);

				if (result != null) {
					return result;
				}
			}
		}

		return null;
	}
}
