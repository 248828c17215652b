/*
 * Binds a tree of form fields built from an XFA template to a tree of data records, and separately
 * looks fields up by name or indexed path. The constructor wraps the template in a root FieldNode,
 * and bindRecord binds the top-level subform named like the record before walking its children
 * depth first. For each bindable field, findMatchingRecord tries an explicit binding reference,
 * then a direct child of the context record, then a depth-first search below it. A matched subform
 * becomes the context record for its own children. The findField methods map a FormField2
 * hierarchy onto the nodes through findChild, which parses names such as "item[2]" or "#class[0]".
 */
package com.solvalio.pdf.forms;

import com.solvalio.logging.Logger;
import com.solvalio.xml.XmlElement;

import java.util.Vector;

public class FieldResolver {
	/**
	 * Root node built from the template; its direct children are the top-level fields that
	 * findFieldByName scans and that findFieldByPath resolves against.
	 */
	public FieldNode rootField;
	/**
	 * Top-level data record; binding references that start with "$record" are resolved from here
	 * rather than from the current context.
	 */
	public RecordNode record;

	public FieldResolver(XmlElement xfaTemplate, RecordNode theRecord) {
		rootField = new FieldNode(null, xfaTemplate, true);
		record = theRecord;
	}

	public void bindRecord() {
		// If no top-level subform has the record's name, the first top-level field is bound
		// instead, and an empty child list makes fields.get(0) throw.
		FieldNode dataField = findFieldByName(record.getName());
		dataField.bind(record);

		bindChildren(dataField, record);
	}

	private FieldNode findFieldByName(String rName) {
		Vector fields = rootField.getChildren();
		for (int iCtr = 0; iCtr < fields.size(); iCtr++) {
			FieldNode childNode = (FieldNode) fields.get(iCtr);

			// Only subforms qualify, so a plain field with the record's name is passed over.
			if (childNode.isSubform() && rName.equals(childNode.getName()))
				return childNode;
		}

		// Fall back to the first top-level field
		return (FieldNode) fields.get(0);
	}

	private void bindChildren(FieldNode parentField, RecordNode parentRecord) {
		// The child count is read on each pass, so children added to this parent while binding are
		// still visited, provided getChildren returns the live list.
		for (int iCtr = 0; iCtr < parentField.getChildren().size(); iCtr++) {
			FieldNode field = (FieldNode) parentField.getChildren().get(iCtr);
			bindField(field, parentRecord);

		}
	}

	/**
	 * A field counts as ambiguous when its template allows a maximum occurrence other than one, as
	 * with a repeating subform.
	 */
	private boolean isAmbiguous(FieldNode fld) {
		if (fld.getMaxOccurrences(fld.getTemplateNode()) != 1)
			return true;

		return false;
	}

	/**
	 * Locate matching record to the field and bind
	 */
	private void bindField(FieldNode dataField, RecordNode contextRecord) {
		// A field that cannot bind, or has binding disabled, is not matched itself; if it is not a
		// leaf, its children are bound against the unchanged context record.
		if (dataField.isBindable() && !dataField.isBindingDisabled()) {
			RecordNode matchedRecord = findMatchingRecord(dataField, contextRecord);

			if (matchedRecord != null) {
				dataField.bind(matchedRecord);

				// Only a subform moves the context; a matched leaf field ends the descent here.
				if (dataField.isSubform()) {
					// Continue the traversal with new context
					bindChildren(dataField, matchedRecord);
				}
			} else {
				// An unmatched field is logged by path, and its children are not visited.
				Logger.log("NO MATCH - " + dataField.getPath()); //$NON-NLS-1$
			}
		} else if (!dataField.isLeaf()) {
			bindChildren(dataField, contextRecord);
		}

	}

	/**
	 * Strategies run in a fixed order and the first non-null result wins. matchUnique already
	 * rejects every direct child, so matchRecursively can only succeed deeper down.
	 */
	private RecordNode findMatchingRecord(FieldNode dataField, RecordNode contextRecord) {
		RecordNode match = null;

		match = matchByExplicitPath(dataField, contextRecord);
		if (match != null)
			return match;

		match = matchUnique(dataField, contextRecord);
		if (match != null)
			return match;

		match = matchRecursively(dataField, contextRecord);
		if (match != null)
			return match;

		return null;
	}

	private RecordNode matchByExplicitPath(FieldNode dataField, RecordNode contextRecord) {
		String path = dataField.getBindingRef();
		if (path != null) {
			RecordNode startingPoint;
			// A "$record" path resolves from the top-level record; any other path resolves
			// relative to the current context record.
			if (path.startsWith("$record")) {
				startingPoint = record;
			} else {
				startingPoint = contextRecord;
			}

			Vector list = dataField.resolveRecords(path, startingPoint);
			// Requests instances 0 to n-1, one per resolved record, of the field, or of its parent
			// when a binding ref node exists. The true argument differs from the false that
			// findChild passes for plain lookups.
			for (int iCtr = 0; iCtr < list.size(); iCtr++) {
				if (dataField.getBindingRefNode() != null) {
					dataField.getParent().getParent().getChild(dataField.getParent().getName(), iCtr, true);
				} else {
					dataField.getParent().getChild(dataField.getName(), iCtr, true);
				}
			}

			// The instance index picks the record: instance 1 with three records gets record 1. An
			// index past the end falls back to record 0, and an empty list yields null.
			int fieldIndex = dataField.getBindingRefNode() != null ? dataField.getParent().getIndex() : dataField.getIndex();
			if (fieldIndex < list.size())
				return (RecordNode) list.get(fieldIndex);
			else if (list.size() > 0) {
				return (RecordNode) list.get(0);
			}

			return null;
		}

		return null;
	}

	private RecordNode matchUnique(FieldNode dataField, RecordNode contextRecord) {
		RecordNode match = null;

		int count = 0;

		// Only direct children of the context are scanned, and the first compatible one is
		// returned.
		Vector startingPoints = contextRecord.getChildren();
		for (int iCtr = 0; iCtr < startingPoints.size(); iCtr++) {
			RecordNode childRecord = (RecordNode) startingPoints.get(iCtr);

			if (isCompatible(dataField, childRecord)) {
				count++;

				if (match == null) {
					match = childRecord;
				} else {
					// Each compatible record after the first adds at most one instance. With three
					// matching "item" records and one instance, counts 2 and 3 each add one,
					// leaving three. If the field itself does not repeat but its parent does, the
					// parent is replicated in the grandparent instead.
					if (isAmbiguous(dataField) && count > dataField.getParent().getInstanceCount(dataField.getTemplateNode())) {
						dataField.getParent().addInstance(dataField.getName(), dataField.getTemplateNode());
					} else if (dataField.getParent().hasParent() && isAmbiguous(dataField.getParent())
							&& count > dataField.getParent().getParent().getInstanceCount(dataField.getParent().getTemplateNode())) {
						dataField.getParent().getParent().addInstance(dataField.getParent().getName(), dataField.getParent().getTemplateNode());
					}
				}
			}
		}

		return match;
	}

	private RecordNode matchRecursively(FieldNode dataField, RecordNode contextRecord) {
		Vector startingPoints = contextRecord.getChildren();
		for (int iCtr = 0; iCtr < startingPoints.size(); iCtr++) {
			RecordNode childRecord = (RecordNode) startingPoints.get(iCtr);
			// Depth first: a compatible child is returned at once, and a child's whole subtree is
			// searched before its next sibling.
			if (isCompatible(dataField, childRecord)) {
				return childRecord;
			} else {
				// Continue traversal
				RecordNode match = matchRecursively(dataField, childRecord);
				if (match != null)
					return match;
			}
		}

		return null;
	}

	private boolean isCompatible(FieldNode dataField, RecordNode otherRecord) {
		// Compatible means the same name, the same kind (subform with group, plain field with
		// non-group), and either reuse allowed or a record not yet bound. The last test lets
		// successive instances take successive records.
		if (!otherRecord.getName().equals(dataField.getName()))
			return false;

		boolean bSubform = dataField.isSubform();
		boolean dSubform = otherRecord.isGroup();

		if ((bSubform && !dSubform) || (!bSubform && dSubform))
			return false;

		return dataField.allowsReuse() ? true : !otherRecord.isBound();
	}

	/**
	 * Locate the field node by looking at its parents
	 * 
	 * @param field
	 */
	public FieldNode findField(FormField2 field) {
		// A field without a parent is looked up by name directly under the root node.
		if (field.getParent() == null)
			return findChild(rootField, field.getName());
		else {
			FieldNode parent = findField(field.getParent());
			if (parent != null) {
				// A name ending in a backslash marks a level that only prefixes its children's
				// names, so the parent node stands for it.
				if (field.getName().endsWith("\\"))
					return parent;

				return findChild(parent, resolvePath(field.getParent(), field.getName()));
			} else {
				return null;
			}
		}
	}

	private String resolvePath(FormField2 field, String path) {
		// Walks upward while ancestor names end in a backslash, turning each backslash into a dot.
		// A parent "sub\" and child "x" give "sub.x".
		if (field != null && field.getName().endsWith("\\"))
			return resolvePath(field.getParent(), field.getName().replace('\\', '.') + path);
		else
			return path;
	}

	/**
	 * Locate field by path, not using the hierarchy
	 */
	public FieldNode findFieldByPath(String path) {
		return findChild(rootField, path);
	}

	/**
	 * "item[2]" yields name "item" and index 2, and a name without brackets means index 0. Only
	 * the first '[' and the first ']' count, so anything after the ']' is dropped. A leading '#'
	 * matches by class instead of name, and an empty name returns null.
	 */
	public FieldNode findChild(FieldNode node, String indexedName) {
		int index = 0;
		int bracketStart = indexedName.indexOf('[');
		int bracketEnd = indexedName.indexOf(']');

		if (bracketStart != -1 && bracketEnd != -1 && bracketEnd > bracketStart) {
			try {
				// A non-numeric index such as "item[x]" makes the lookup return null rather than
				// throw.
				index = Integer.parseInt(indexedName.substring(bracketStart + 1, bracketEnd));
			} catch (Throwable t) {
				return null;
			}

			indexedName = indexedName.substring(0, bracketStart);
		}

		if (indexedName.length() > 0) {
			if (indexedName.charAt(0) == '#') {
				return node.getChildByClass(indexedName.substring(1), index, false);
			} else {
				return node.getChild(indexedName, index, false);
			}
		}

		return null;
	}

}
