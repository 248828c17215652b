package com.solvalio.pdf.forms;

import com.solvalio.xml.XmlElement;

import java.util.Vector;

/**
 * One instance of an XFA template node (subform, field, exclusion group or an unnamed container)
 * and the data it is bound to. A template node with an occur element gives as many instances as
 * its initial count (else its minimum, else one); more are added while binding repeated data.
 */
public class FieldNode {
	private static final String[] FORM_NODES = { "subform", "field", "exclGroup", "subformSet", "area" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private FieldNode parent;

	private XmlElement templateNode;

	private boolean root;

	private Vector<FieldNode> children = new Vector<FieldNode>();

	private XmlElement boundNode;

	public FieldNode(FieldNode parent, XmlElement templateNode, boolean root) {
		this.parent = parent;
		this.templateNode = templateNode;
		this.root = root;

		Vector<XmlElement> elements = templateNode.getChildren();
		for (int i = 0; i < elements.size(); i++) {
			XmlElement element = elements.get(i);
			if (isFormNode(element)) {
				int count = getInitialOccurrences(element);
				for (int n = 0; n < count; n++) {
					children.add(new FieldNode(this, element, false));
				}
			}
		}
	}

	private static boolean isFormNode(XmlElement element) {
		for (int i = 0; i < FORM_NODES.length; i++) {
			if (FORM_NODES[i].equals(element.getName())) {
				return true;
			}
		}
		return false;
	}

	private static int getInitialOccurrences(XmlElement template) {
		XmlElement occur = template.getChild("occur"); //$NON-NLS-1$
		if (occur == null) {
			return 1;
		}
		String initial = occur.getAttribute("initial"); //$NON-NLS-1$
		if (initial == null) {
			initial = occur.getAttribute("min"); //$NON-NLS-1$
		}
		return initial == null ? 1 : Math.max(0, parseInt(initial, 1));
	}

	private static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * The match attribute of the template's bind element, or null without one.
	 */
	private String getBindMatch() {
		XmlElement bind = templateNode.getChild("bind"); //$NON-NLS-1$
		return bind != null ? bind.getAttribute("match") : null; //$NON-NLS-1$
	}

	public FieldNode getParent() {
		return parent;
	}

	public boolean hasParent() {
		return parent != null;
	}

	public Vector<FieldNode> getChildren() {
		return children;
	}

	public XmlElement getTemplateNode() {
		return templateNode;
	}

	/**
	 * The data element this node is bound to, or null.
	 */
	public XmlElement getBoundNode() {
		return boundNode;
	}

	public String getName() {
		return templateNode.getAttribute("name"); //$NON-NLS-1$
	}

	public boolean isSubform() {
		return "subform".equals(templateNode.getName()); //$NON-NLS-1$
	}

	public boolean isLeaf() {
		return children.isEmpty();
	}

	/**
	 * Unnamed nodes (and the template root) take no data of their own; their children bind in
	 * their place.
	 */
	public boolean isBindable() {
		return !root && getName() != null;
	}

	public boolean isBindingDisabled() {
		return "none".equals(getBindMatch()); //$NON-NLS-1$
	}

	/**
	 * A global binding lets several nodes share one record.
	 */
	public boolean allowsReuse() {
		return "global".equals(getBindMatch()); //$NON-NLS-1$
	}

	/**
	 * The ref path of an explicit data binding, or null.
	 */
	public String getBindingRef() {
		XmlElement bind = templateNode.getChild("bind"); //$NON-NLS-1$
		if (bind == null || !"dataRef".equals(bind.getAttribute("match"))) { //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		return bind.getAttribute("ref"); //$NON-NLS-1$
	}

	/**
	 * The attribute the explicit binding names in its last step ("...@name"), or null when it
	 * binds the element itself.
	 */
	public String getBindingRefNode() {
		String ref = getBindingRef();
		if (ref == null) {
			return null;
		}
		int at = ref.lastIndexOf('@');
		if (at == -1 || ref.indexOf('.', at) != -1) {
			return null;
		}
		return ref.substring(at + 1);
	}

	public void bind(RecordNode record) {
		boundNode = record.getNode();
		record.setBound(true);
	}

	/**
	 * The records a binding path reaches from start. "$record" (or "$") at the front is skipped,
	 * each step names child elements: "name" the first, "name[n]" the n-th, "name[*]" all of them.
	 * A final "@attribute" step selects the elements themselves.
	 */
	public Vector<RecordNode> resolveRecords(String path, RecordNode start) {
		Vector<RecordNode> current = new Vector<RecordNode>();
		if (start == null) {
			return current;
		}
		current.add(start);

		String[] steps = path.split("\\."); //$NON-NLS-1$
		for (int s = 0; s < steps.length; s++) {
			String step = steps[s].trim();
			if (step.length() == 0 || (s == 0 && step.startsWith("$"))) { //$NON-NLS-1$
				continue;
			}
			if (step.startsWith("@")) { //$NON-NLS-1$
				break;
			}

			String name = step;
			int index = 0;
			boolean all = false;
			int bracket = step.indexOf('[');
			if (bracket != -1 && step.endsWith("]")) { //$NON-NLS-1$
				name = step.substring(0, bracket);
				String spec = step.substring(bracket + 1, step.length() - 1).trim();
				if ("*".equals(spec)) { //$NON-NLS-1$
					all = true;
				} else {
					index = parseInt(spec, 0);
				}
			}

			Vector<RecordNode> next = new Vector<RecordNode>();
			for (int i = 0; i < current.size(); i++) {
				Vector<RecordNode> kids = current.get(i).getChildren();
				int found = 0;
				for (int k = 0; k < kids.size(); k++) {
					if (name.equals(kids.get(k).getName())) {
						if (all || found == index) {
							next.add(kids.get(k));
						}
						found++;
					}
				}
			}
			current = next;
		}
		return current;
	}

	/**
	 * The max attribute of the template node's occur element: 1 without one, -1 for no limit.
	 */
	public int getMaxOccurrences(XmlElement template) {
		XmlElement occur = template.getChild("occur"); //$NON-NLS-1$
		if (occur == null || occur.getAttribute("max") == null) { //$NON-NLS-1$
			return 1;
		}
		return parseInt(occur.getAttribute("max"), 1); //$NON-NLS-1$
	}

	/**
	 * How many child instances this node has of the given template node.
	 */
	public int getInstanceCount(XmlElement template) {
		int count = 0;
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i).templateNode == template) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Adds one more child instance of the template node, after the instances it already has.
	 */
	public FieldNode addInstance(String name, XmlElement template) {
		FieldNode instance = new FieldNode(this, template, false);
		int pos = children.size();
		for (int i = children.size() - 1; i >= 0; i--) {
			if (children.get(i).templateNode == template) {
				pos = i + 1;
				break;
			}
		}
		children.add(pos, instance);
		return instance;
	}

	/**
	 * The index-th child named name. With create set, missing instances are added when the
	 * template has a node of that name.
	 */
	public FieldNode getChild(String name, int index, boolean create) {
		Vector<FieldNode> named = new Vector<FieldNode>();
		for (int i = 0; i < children.size(); i++) {
			if (name.equals(children.get(i).getName())) {
				named.add(children.get(i));
			}
		}
		if (index < named.size()) {
			return named.get(index);
		}
		if (!create) {
			return null;
		}

		XmlElement template = null;
		if (named.size() > 0) {
			template = named.get(0).templateNode;
		} else {
			Vector<XmlElement> elements = templateNode.getChildren();
			for (int i = 0; i < elements.size() && template == null; i++) {
				if (isFormNode(elements.get(i)) && name.equals(elements.get(i).getAttribute("name"))) { //$NON-NLS-1$
					template = elements.get(i);
				}
			}
		}
		if (template == null) {
			return null;
		}

		FieldNode instance = null;
		for (int n = named.size(); n <= index; n++) {
			instance = addInstance(name, template);
		}
		return instance;
	}

	/**
	 * The index-th child whose template element is of the given class, e.g. "subform".
	 */
	public FieldNode getChildByClass(String className, int index, boolean create) {
		int found = 0;
		for (int i = 0; i < children.size(); i++) {
			if (className.equals(children.get(i).templateNode.getName())) {
				if (found == index) {
					return children.get(i);
				}
				found++;
			}
		}
		return null;
	}

	/**
	 * The position of this node among its parent's children of the same name.
	 */
	public int getIndex() {
		if (parent == null) {
			return 0;
		}
		int index = 0;
		Vector<FieldNode> siblings = parent.children;
		for (int i = 0; i < siblings.size(); i++) {
			if (siblings.get(i) == this) {
				return index;
			}
			String name = getName();
			if (name != null && name.equals(siblings.get(i).getName())) {
				index++;
			}
		}
		return index;
	}

	/**
	 * The dotted path of the named nodes down to this one, e.g. "form1.item[1].price[0]".
	 */
	public String getPath() {
		String prefix = parent != null ? parent.getPath() : ""; //$NON-NLS-1$
		if (getName() == null || root) {
			return prefix;
		}
		String own = getName() + "[" + getIndex() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
		return prefix.length() > 0 ? prefix + "." + own : own; //$NON-NLS-1$
	}
}
