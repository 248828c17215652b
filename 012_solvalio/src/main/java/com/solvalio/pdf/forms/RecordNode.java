package com.solvalio.pdf.forms;

import com.solvalio.xml.XmlElement;

import java.util.Vector;

/**
 * One element of the XFA form data. An element with child elements is a data group, one without
 * is a data value. A record is marked bound once a template field or subform takes it.
 */
public class RecordNode {
	private XmlElement node;

	private RecordNode parent;

	private Vector<RecordNode> children;

	private boolean bound = false;

	public RecordNode(XmlElement node, RecordNode parent) {
		this.node = node;
		this.parent = parent;
	}

	public XmlElement getNode() {
		return node;
	}

	public RecordNode getParent() {
		return parent;
	}

	public String getName() {
		return node.getName();
	}

	/**
	 * The records of the child elements, built on first use.
	 */
	public Vector<RecordNode> getChildren() {
		if (children == null) {
			children = new Vector<RecordNode>();
			Vector<XmlElement> elements = node.getChildren();
			for (int i = 0; i < elements.size(); i++) {
				children.add(new RecordNode(elements.get(i), this));
			}
		}
		return children;
	}

	public boolean isGroup() {
		return node.getChildren().size() > 0;
	}

	public boolean isBound() {
		return bound;
	}

	public void setBound(boolean bound) {
		this.bound = bound;
	}
}
