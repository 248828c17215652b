package com.solvalio.document.graphics;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.xml.XmlElement;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Document information with the XMP properties the document properties dialog shows besides the
 * Info entries: the copyright (xmpRights:Marked, dc:rights, xmpRights:WebStatement), the author's
 * position and the description writer (photoshop:AuthorsPosition, photoshop:CaptionWriter), the
 * format (dc:format) and the whole XMP packet as a tree. They are read from and written to the
 * catalog's XMP metadata stream; a property is found as an element or as an attribute of any
 * rdf:Description, under the prefix the packet binds to its namespace.
 */
public abstract class DocumentInfo extends com.solvalio.pdf.DocumentInfo {
	private static final String RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#"; //$NON-NLS-1$
	private static final String DC = "http://purl.org/dc/elements/1.1/"; //$NON-NLS-1$
	private static final String XMP_RIGHTS = "http://ns.adobe.com/xap/1.0/rights/"; //$NON-NLS-1$
	private static final String PHOTOSHOP = "http://ns.adobe.com/photoshop/1.0/"; //$NON-NLS-1$

	/**
	 * @return "True" for a copyrighted document, "False" for public domain, null when unknown
	 */
	public String getCopyrightStatus() {
		return getXmpValue("xmpRights", XMP_RIGHTS, "Marked"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void setCopyrightStatus(String status) {
		setXmpValue("xmpRights", XMP_RIGHTS, "Marked", status, false); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getCopyrightNotice() {
		return getXmpValue("dc", DC, "rights"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void setCopyrightNotice(String notice) {
		setXmpValue("dc", DC, "rights", notice, true); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getCopyrightInfoURL() {
		return getXmpValue("xmpRights", XMP_RIGHTS, "WebStatement"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void setCopyrightInfoURL(String url) {
		setXmpValue("xmpRights", XMP_RIGHTS, "WebStatement", url, false); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getAuthorTitle() {
		return getXmpValue("photoshop", PHOTOSHOP, "AuthorsPosition"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void setAuthorTitle(String title) {
		setXmpValue("photoshop", PHOTOSHOP, "AuthorsPosition", title, false); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getDescriptionWriter() {
		return getXmpValue("photoshop", PHOTOSHOP, "CaptionWriter"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void setDescriptionWriter(String writer) {
		setXmpValue("photoshop", PHOTOSHOP, "CaptionWriter", writer, false); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the document's MIME type as its XMP gives it (dc:format)
	 */
	public String getFormat() {
		return getXmpValue("dc", DC, "format"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the application that created the document (the Info dictionary's Creator)
	 */
	public String getApplication() {
		return getCreator();
	}

	public Date getModificationDate() {
		return getModDate();
	}

	/**
	 * @return the XMP packet as a tree: an element's node shows its name and text, with its
	 *         attributes (namespace declarations left out) and elements below it; an empty root
	 *         when the document has no XMP
	 */
	public TreeNode getMetadataRoot() {
		XmlElement root = readXmp();
		if (root == null) {
			return new DefaultMutableTreeNode("XMP"); //$NON-NLS-1$
		}
		return toTreeNode(root);
	}

	private static DefaultMutableTreeNode toTreeNode(XmlElement element) {
		String text = element.getText().trim();
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(text.length() > 0 ? element.getName() + ": " + text : element.getName()); //$NON-NLS-1$
		for (Enumeration<String> names = element.getAttributeNames(); names.hasMoreElements();) {
			String name = names.nextElement();
			if (!name.startsWith("xmlns")) { //$NON-NLS-1$
				node.add(new DefaultMutableTreeNode(name + ": " + element.getAttribute(name))); //$NON-NLS-1$
			}
		}
		for (XmlElement child : element.getChildren()) {
			node.add(toTreeNode(child));
		}
		return node;
	}

	/**
	 * @return the root element of the document's XMP, or null when it has none or it is not XML
	 */
	private XmlElement readXmp() {
		try {
			String xmp = getXMPMetadata("UTF-8"); //$NON-NLS-1$
			if (xmp == null || xmp.trim().length() == 0) {
				return null;
			}
			XmlElement root = new XmlElement();
			root.parse(xmp);
			return root;
		} catch (UnsupportedEncodingException e) {
			return null;
		} catch (RuntimeException e) {
			Logger.log(e);
			return null;
		}
	}

	/**
	 * The value of a property: an attribute of an rdf:Description, or the text of its element, or
	 * the first item of an rdf:Alt, rdf:Seq or rdf:Bag inside it; null when the XMP has none.
	 */
	private String getXmpValue(String defaultPrefix, String namespace, String name) {
		XmlElement root = readXmp();
		if (root == null) {
			return null;
		}
		String qname = prefixOf(root, namespace, defaultPrefix) + ":" + name; //$NON-NLS-1$
		XmlElement rdf = findRdf(root);
		if (rdf == null) {
			return null;
		}
		for (XmlElement desc : rdf.getChildren("rdf:Description")) { //$NON-NLS-1$
			if (desc.getAttribute(qname) != null) {
				return desc.getAttribute(qname);
			}
			XmlElement property = desc.getChild(qname);
			if (property != null) {
				for (XmlElement array : property.getChildren()) {
					XmlElement item = array.getChild("rdf:li"); //$NON-NLS-1$
					if (item != null) {
						return item.getText();
					}
				}
				return property.getText();
			}
		}
		return null;
	}

	/**
	 * Replaces a property in the XMP (a new packet is made when the document has none); null
	 * removes it. An alternative-language property (alt) is written as an x-default item of an
	 * rdf:Alt.
	 */
	private void setXmpValue(String defaultPrefix, String namespace, String name, String value, boolean alt) {
		XmlElement root = readXmp();
		if (root == null) {
			if (value == null) {
				return;
			}
			root = new XmlElement("x:xmpmeta"); //$NON-NLS-1$
			root.setAttribute("xmlns:x", "adobe:ns:meta/"); //$NON-NLS-1$ //$NON-NLS-2$
			XmlElement rdf = new XmlElement("rdf:RDF"); //$NON-NLS-1$
			rdf.setAttribute("xmlns:rdf", RDF); //$NON-NLS-1$
			root.addChild(rdf);
		}
		XmlElement rdf = findRdf(root);
		if (rdf == null) {
			return;
		}
		String prefix = prefixOf(root, namespace, defaultPrefix);
		String qname = prefix + ":" + name; //$NON-NLS-1$
		XmlElement target = null;
		for (XmlElement desc : rdf.getChildren("rdf:Description")) { //$NON-NLS-1$
			desc.removeAttribute(qname);
			XmlElement property;
			while ((property = desc.getChild(qname)) != null) {
				desc.removeChild(property);
			}
			if (target == null && namespace.equals(desc.getAttribute("xmlns:" + prefix))) { //$NON-NLS-1$
				target = desc;
			}
		}
		if (value != null) {
			if (target == null) {
				target = new XmlElement("rdf:Description"); //$NON-NLS-1$
				target.setAttribute("rdf:about", ""); //$NON-NLS-1$ //$NON-NLS-2$
				target.setAttribute("xmlns:" + prefix, namespace); //$NON-NLS-1$
				rdf.addChild(target);
			}
			XmlElement property = new XmlElement(qname);
			if (alt) {
				XmlElement altNode = new XmlElement("rdf:Alt"); //$NON-NLS-1$
				XmlElement item = new XmlElement("rdf:li"); //$NON-NLS-1$
				item.setAttribute("xml:lang", "x-default"); //$NON-NLS-1$ //$NON-NLS-2$
				item.setText(value);
				altNode.addChild(item);
				property.addChild(altNode);
			} else {
				property.setText(value);
			}
			target.addChild(property);
		}
		String packet = "<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>\n" //$NON-NLS-1$
				+ root.toXmlString(0) + "\n<?xpacket end=\"w\"?>"; //$NON-NLS-1$
		try {
			setXMPMetadata(packet, "UTF-8"); //$NON-NLS-1$
		} catch (PDFException e) {
			Logger.log(e);
		} catch (UnsupportedEncodingException e) {
			Logger.log(e);
		}
	}

	private static XmlElement findRdf(XmlElement root) {
		return "rdf:RDF".equals(root.getName()) ? root : root.findElement("rdf:RDF"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the prefix the packet binds to a namespace on any of its elements, else the usual one
	 */
	private static String prefixOf(XmlElement element, String namespace, String defaultPrefix) {
		for (Enumeration<String> names = element.getAttributeNames(); names.hasMoreElements();) {
			String name = names.nextElement();
			if (name.startsWith("xmlns:") && namespace.equals(element.getAttribute(name))) { //$NON-NLS-1$
				return name.substring(6);
			}
		}
		for (XmlElement child : element.getChildren()) {
			String prefix = prefixOf(child, namespace, null);
			if (prefix != null) {
				return prefix;
			}
		}
		return defaultPrefix;
	}
}
