package com.solvalio.pdfOptimizer;

import com.solvalio.pdfOptimizer.audit.AuditNode;
import com.solvalio.xml.XmlElement;

import java.util.List;

/**
 * One category of an audit: how many objects of it the file holds and how many bytes they take,
 * or a group of such categories.
 */
public class AuditResult extends AuditNode<AuditResult> {
	private long bytes;

	public AuditResult(String description, int count, long bytes) {
		super(description, count);
		this.bytes = bytes;
	}

	/**
	 * A group; its bytes are the sum of its categories' at construction.
	 */
	public AuditResult(String description, List<AuditResult> details) {
		super(description, details);
		for (AuditResult detail : details) {
			bytes += detail.getBytes();
		}
	}

	public long getBytes() {
		return bytes;
	}

	public void setBytes(long bytes) {
		this.bytes = bytes;
	}

	@Override
	public XmlElement toXml() {
		XmlElement elem = new XmlElement("AuditResult");
		elem.setAttribute("Description", getDescription());
		elem.setAttribute("Count", Integer.valueOf(getCount()));
		elem.setAttribute("Bytes", Long.valueOf(bytes));
		if (getChildren() != null) {
			for (AuditResult child : getChildren()) {
				elem.addChild(child.toXml());
			}
		}
		return elem;
	}
}
