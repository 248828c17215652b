/*
 * Base for a tree of named tallies: a leaf gets its count directly, while a node built from
 * children keeps the list and starts with their summed counts; subclasses supply the XML form.
 */
package com.solvalio.pdfOptimizer.audit;

import com.solvalio.xml.XmlElement;

import java.util.Iterator;
import java.util.List;

public abstract class AuditNode<T extends AuditNode<T>> {
	private String description;
	
	private int count;
	
	private List<T> children;

	public AuditNode(String strDescription, int count) {
		description = strDescription;
		this.count = count;
	}

	/**
	 * The sum is taken once, so later setCount calls on children leave it unchanged; children must
	 * not be null.
	 */
	public AuditNode(String strDesc, List<T> children) {
		this(strDesc, 0);
		this.children = children;
		count = sumCounts(children);
	}
	
	public abstract XmlElement toXml();

	public String getDescription() {
		return description;
	}

	public int getCount() {
		return count;
	}
	
	public void setCount(int newCount) {
		count = newCount;
	}

	public List<T> getChildren() {
		return children;
	}
	
	private int sumCounts(List<T> childNodes) {
		int total = 0;
		Iterator<T> itNodes = childNodes.iterator();
		while (itNodes.hasNext()) {
			T node = itNodes.next();
			total += node.getCount();
		}
		
		return total;
	}
}
