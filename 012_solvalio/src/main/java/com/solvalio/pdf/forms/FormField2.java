/*
 * Models one field of a PDF interactive form as a node in a tree of fields and keeps its Java
 * state in step with its PDF field dictionary. The constructor reads the dictionary through
 * loadFromDict and resolves resources for the appearance builder. It then builds widget
 * annotations and, through the createField factory, child fields for each indirect Kids entry, and
 * last binds the field to an XFA template when the form has one. Setters write their value back
 * into the dictionary (T, Ff, TU, TM, Q, DV). attachWidget, detachWidget, setWidgetDictionary and
 * swapDictionary rewrite the Kids, Parent and Fields arrays so that fields and widgets either
 * share one dictionary or are split into a parent and kids. Calculate, keystroke and validate
 * actions read from AA run through the document's JavaScript context, and traversal order comes
 * from XFA traversal elements.
 */
package com.solvalio.pdf.forms;

import com.solvalio.document.BaseDocument;
import com.solvalio.document.Destinations;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.PdfWriter;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.annotation.action.ActionUtil;
import com.solvalio.pdf.annotation.action.ActionComponent;
import com.solvalio.pdf.annotation.action.TooltipWidget;
import com.solvalio.pdf.annotation.AnnotationWidget;
import com.solvalio.pdf.form.FieldListener;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.javascript.Event;
import com.solvalio.pdf.javascript.Field;
import com.solvalio.pdf.javascript.JavaScriptContext;
import com.solvalio.pdf.actions.Action;
import com.solvalio.pdf.action.AdditionalActions;
import com.solvalio.pdf.actions.JavaScriptAction;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.forms.appearance.FormFieldAppearance;
import com.solvalio.xml.XmlElement;
import com.solvalio.logging.Logger;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Base for field implementations, with XFA support
 */
public abstract class FormField2 implements FormField {
	/**
	 * Associated AcroForm
	 */
	protected AcroForm acroForm;

	/**
	 * Appearance builder used to create new appearance streams
	 */
	private FormFieldAppearance appearance;

	/**
	 * Field Flags
	 */
	private int flags;

	/**
	 * Default Value
	 */
	protected String defaultValue = null;

	/**
	 * Field Name
	 */
	private String name;

	/**
	 * Field Dictionary
	 */
	protected PdfDictionary dictionary;

	/**
	 * Parent Field
	 */
	private FormField2 parent;

	/**
	 * Children
	 */
	protected Vector<FormField> children;

	/**
	 * Widgets
	 */
	protected Vector<AnnotationWidget> widgets;

	/**
	 * Tab Index
	 */
	private int tabIndex;

	/**
	 * Z Order
	 */
	private int zOrder;

	/**
	 * Field whose change this field's calculation answers; null when none is tied to it.
	 */
	private FormField calculationField;

	/**
	 * Has Javascript
	 */
	private boolean hasActions = false;

	/**
	 * Actions
	 */
	private AdditionalActions actions;

	/**
	 * Mapping name
	 */
	private String mappingName;

	/**
	 * Tooltip for the field.
	 */
	private String toolTip;

	/**
	 * Alignment for text fields
	 */
	private int alignment = -1;

	/**
	 * Alternate name
	 */
	private String alternateName;

	/**
	 * XML node bound to this field
	 */
	protected XmlElement xmlNode;

	/**
	 * XML node describing this field's binding and traversal
	 */
	protected XmlElement boundNode;

	/**
	 * Binding reference taken from the resolved FieldNode in bindHandler; when it is non-null,
	 * bindHandler applies it through applyBindingRef instead of applyBindingNodes, and
	 * loadDictionary passes it back to applyBinding after a reload.
	 */
	protected String boundRef = null;

	/**
	 * Field listeners
	 */
	private Vector<FieldListener> listeners;

	/**
	 * Check if field should be displayed. This abstracts the logic used to
	 * determine if the field (actually the corresponding widget annotation)
	 * should be visible. This method accounts for hidden and interactive flags.
	 * 
	 * @param bForDisplay
	 *            whether interactive-only fields count as displayed.
	 * @return whether to display the field.
	 */
	protected boolean shouldDisplay(boolean bForDisplay) {
		// The hidden flag always suppresses display, while an interactive field is dropped only
		// when bForDisplay is false: an interactive, not hidden field gives false for
		// bForDisplay=false and true for bForDisplay=true.
		if (isHidden() || (isInteractive() && !bForDisplay))
			return false;

		return true;
	}

	/**
	 * Called from bindHandler when the resolved XFA node has no template node, so the field draws
	 * itself without XFA template data.
	 */
	abstract protected void refreshAppearance() throws PDFException;

	/**
	 * Indicates whether or not a field is "interactive", i.e. visible only
	 * during interactive display.
	 */
	abstract protected boolean isInteractive();

	/**
	 * Creates a new field from a dictionary
	 * 
	 * @param form
	 *            Parent Acroform
	 * @param parent
	 *            Parent Field
	 * @param dictionary
	 *            Field Dictionary
	 * @param decodeParams
	 *            Inherited resources
	 * @param objnum
	 *            Object number of the field
	 * @param gennum
	 *            Generation number of the field
	 * @param dests
	 *            Destinations used when reading actions
	 * @throws PDFException
	 */
	protected FormField2(AcroForm form, FormField2 parent, PdfDictionary dictionary,
			ParseContext decodeParams, int objnum, int gennum, Destinations dests) throws PDFException {
		// The form, parent and empty lists are set before loadFromDict runs because that method
		// reads this.parent to inherit flags and getForm() to mark the document as needing
		// JavaScript.
		acroForm = form;
		this.parent = parent;
		children = new Vector<FormField>();
		widgets = new Vector<AnnotationWidget>();
		// Starting at zero lets loadFromDict copy the parent's flags when this dictionary has no
		// Ff entry.
		flags = 0;

		// The document resource context is shared by loadFromDict (for the action layer manager),
		// the appearance builder and every widget created below.
		ResourceContext docContext = form.getXfaDocument();

		// The dictionary field is still null during this call, so loadFromDict and the bindKid it
		// calls work only on the dictionary passed in.
		loadFromDict(parent, dictionary, dests, docContext);

		this.dictionary = dictionary;

		// The inherited resource context stays in use unless this field carries its own DR entry.
		ParseContext newParams = decodeParams;

		PdfObject dr = dictionary.get("DR"); //$NON-NLS-1$
		if (dr != null) {
			// A dictionary-valued DR is chained under the key "DR" onto the parent context's
			// source, so children created below see the combined resources. Any other DR value is
			// deleted from the dictionary so that later readers do not meet it.
			if (dr instanceof PdfDictionary) {
				// merge this resource with the parent
				ParseContext newDr = new ParseContext(dictionary);

				if (decodeParams != null)
					newParams = new ParseContext(decodeParams.getSource(), "DR", newDr); //$NON-NLS-1$
				else
					newParams = newDr;
			} else {
				// invalid dr, remove it
				dictionary.remove("DR"); //$NON-NLS-1$
			}
		}

		// The appearance builder gets the resource context resolved above together with the
		// form-wide default appearance string.
		appearance = new FormFieldAppearance(dictionary, newParams, docContext, form.getDefaultAppearance());

		// attachHandler runs after the appearance exists but before any widget or child field is
		// built.
		attachHandler(form.getXfaForm());

		PdfObject subtype = dictionary.get("Subtype"); //$NON-NLS-1$

		// Create Widgets
		PdfArray kids = (PdfArray) dictionary.get("Kids"); //$NON-NLS-1$

		// A field dictionary that is itself a Widget annotation (a merged field and widget)
		// becomes this field's own widget, but only when it has no Kids or a single kid. With two
		// or more kids the widgets come from the kids instead.
		if (ColorUtil.nameEquals(subtype, "Widget") && (kids == null || kids.size() < 2)) { //$NON-NLS-1$
			WidgetAnnotation widget = WidgetAnnotation
					.create(this, dictionary, docContext, dests, newParams, objnum, gennum);
			addWidget(widget);
		}

		if (kids != null) {
			for (int i = 0; i < kids.size(); i++) {
				// Only indirect kids are handled, because their object and generation numbers
				// identify the created field or widget; direct dictionaries in Kids are passed
				// over.
				if (kids.getRaw(i) instanceof PdfReference) {
					PdfReference ref = (PdfReference) kids.getRaw(i);
					PdfDictionary kidDict = (PdfDictionary) kids.get(i);

					// A kid with its own T or Kids entry is a field in its own right and is built
					// recursively through createField. A kid with neither is a bare widget and
					// goes to the nearest named ancestor of the same type.
					if ((kidDict != null)
							&& (kidDict.get("T") != null || kidDict.get("Kids") != null)) { //$NON-NLS-1$ //$NON-NLS-2$
						FormField2 field = createField(form, this, kidDict, newParams, ref
								.getObjectNumber(), ref.getGeneration(), dests);
						if (field != null) {
							children.add(field);
						} else if (Logger.isDebug()) System.out.println("Null Kid Field"); //$NON-NLS-1$
					} else if (kidDict != null) {
						// Not a field but a widget: attach it to the nearest
						// named field.
						FormField2 fld = findRealField();
						// When no named ancestor exists the widget is dropped, and findRealField
						// has already logged this in debug mode.
						if (fld != null) {
							WidgetAnnotation widget = WidgetAnnotation.create(fld, kidDict,
									docContext, dests, newParams, ref.getObjectNumber(), ref.getGeneration());
							if (widget != null)
								fld.addWidget(widget);
						}
					}
				}
			}
		}

		// Binding runs last, after the children exist, and only when the form has an XFA part.
		if (form.getXfaForm() != null)
			bindHandler(form.getXfaForm());
	}

	/**
	 * Hook for subclasses that need the XFA form early; the base version does nothing.
	 */
	protected void attachHandler(XfaForm xfaHandler) {
	}

	/**
	 * Appends the child both to the Java list and to the PDF Kids array, creating Kids when
	 * absent. A child dictionary without a reference is added as a new indirect object; otherwise
	 * its existing reference is reused. The child's full name is built from its own parent link,
	 * so callers set that link first, as reparent does, before the form mapping is checked.
	 */
	public void addChild(FormField2 child) throws PDFException {
		children.add(child);

		PdfDictionary dict = getDictionary();
		PdfArray kids = (PdfArray) dict.get("Kids"); //$NON-NLS-1$
		if (kids == null) {
			kids = new PdfArray();
			getDictionary().put("Kids", kids); //$NON-NLS-1$
		}
		
		if (child.getDictionary().getReference() == null) {
			kids.addIndirect(child.getDictionary());
		} else {
			kids.add(child.getDictionary().getReference());
		}
		
		// Mappings are added only when the form does not already know the full name, which avoids
		// a second registration for the same name.
		if (getForm().getFieldByName(child.getFullName()) == null) {
			getForm().addFieldMappings(child);
		}
	}

	/**
	 * Walks up from this field while the field type stays the same and returns the first field
	 * with a non-null name. Example: an unnamed Tx field under a named Tx parent returns the
	 * parent. Reaching the root, or an ancestor of another type, ends the walk with null.
	 */
	private FormField2 findRealField() {
		FormField2 field = this;
		do {
			if (field == null || field.getFieldType() != getFieldType())
				break;
			if (field.getName() != null)
				return field;

			field = field.getParent();
		} while (true);

		if (Logger.isDebug())
			System.out
					.println("Trying to add a widget to an 'empty field' and parent 'real field' could not be found"); //$NON-NLS-1$
		return null;
	}

	public void addWidget(WidgetAnnotation widget) {
		widgets.add(widget);
	}

	/**
	 * Create a field from a dictionary
	 * @param form
	 *            Acroform
	 * @param parent
	 *            Parent Field
	 * @param dictionary
	 *            Field Dictionary
	 */
	public static FormField2 createField(AcroForm form, FormField2 parent, PdfDictionary dictionary,
			ParseContext decodeParams, int objnum, int gennum, Destinations dests)
			throws PDFException {
		// Ff is read from this dictionary first, but when FT is missing both the type and the
		// flags come from the parent, so a kid of a radio group is classified with the group's
		// flags.
		PdfObject obj = dictionary.get("FT"); //$NON-NLS-1$
		int flags = ColorUtil.toInt(dictionary.get("Ff")); //$NON-NLS-1$
		if (obj == null) {
			// A root-level dictionary without FT is kept only as a ContainerField that groups
			// kids; without Kids it is rejected with null.
			if (parent == null || parent.getFieldType() == null) {
				if (dictionary.get("Kids") != null) { //$NON-NLS-1$
					return new ContainerField(form, parent, dictionary, decodeParams,
							objnum, gennum, dests);
				} else {
					if (Logger.isDebug())
						System.out.println("Invalid AcroForm field - field type missing"); //$NON-NLS-1$
					return null;
				}
			} else {
				obj = new PdfName(parent.getFieldType());
				flags = parent.getFlags();
			}
		}
		// Within Btn the pushbutton bit (0x10000) is tested before the radio bit (0x8000), so
		// flags 0x18000 give a PushButton; with neither bit set the field is a check box.
		if (((PdfName) obj).nameEquals("Btn")) { //$NON-NLS-1$
			if ((flags & 0x10000) > 0)
				return new PushButton(form, parent, dictionary, decodeParams,
						objnum, gennum, dests);
			else if ((flags & 0x8000) > 0)
				return new RadioButtonGroup(form, parent, dictionary, decodeParams,
						objnum, gennum, dests);
			return new CheckBoxField(form, parent, dictionary, decodeParams,
					objnum, gennum, dests);
		} else if (((PdfName) obj).nameEquals("Tx")) { //$NON-NLS-1$
			return new TextFieldWidget(form, parent, dictionary, decodeParams,
					objnum, gennum, dests);
		} else if (((PdfName) obj).nameEquals("Ch")) { //$NON-NLS-1$
			// The 0x20000 bit picks a combo box for Ch fields; without it the field is a list box.
			if ((flags & 0x20000) > 0) {
				return new ComboBoxField(form, parent, dictionary, decodeParams,
						objnum, gennum, dests);
			}
			return new ListBoxField(form, parent, dictionary, decodeParams,
					objnum, gennum, dests);
		} else if (((PdfName) obj).nameEquals("Sig")) { //$NON-NLS-1$
			return new SignatureField(form, parent, dictionary, decodeParams,
					objnum, gennum, dests);
		} else {
			// An unrecognised FT name still yields a field object, so unknown fields stay in the
			// tree and keep their dictionaries.
			Logger.warn("Creating unknown field type: " + ((PdfName) obj).getName()); //$NON-NLS-1$
			return new UnknownField(form, parent, dictionary, decodeParams,
					objnum, gennum, dests);
		}
	}

	@Override
	public String getAlternateName() {
		return alternateName;
	}
	
	/**
	 * Get Z Order
	 */
	public int getZOrder() {
		return zOrder;
	}

	/**
	 * Get Tab Index
	 */
	public int getTabIndex() {
		return tabIndex;
	}

	@Override
	public Vector<AnnotationWidget> getWidgets() {
		return widgets;
	}

	public AcroForm getForm() {
		return acroForm;
	}

	/**
	 * Get Parent Field
	 */
	public FormField2 getParent() {
		return parent;
	}

	@Override
	public Vector<FormField> getChildren() {
		return children;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Keeps /DV in step with the Java value: a string is written as a PdfString and null removes
	 * the key.
	 */
	public void setDefaultValue(String val) {
		defaultValue = val;
		if (dictionary != null) {
			if (val != null) {
				dictionary.put("DV", new PdfString(val)); //$NON-NLS-1$
			} else {
				dictionary.remove("DV"); //$NON-NLS-1$
			}
		}
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Builds an identifier-like form of the name. Examples: "column[0]" becomes "column", "9a b"
	 * becomes "_9ab", "[x]" is cut to nothing and becomes "InvalidName", and a null name gives
	 * "NullName".
	 */
	protected final String getSafeName() {
		if (name == null) {
			return "NullName"; //$NON-NLS-1$
		}
		String safeName = name;
		int i1 = safeName.indexOf('[');
		int i2 = safeName.indexOf(']');
		// The bracket cut applies only when a '[' comes before a ']', so "a]b[" is not cut here
		// and loses its brackets in the character filter instead.
		if (i1 != -1 && i2 != -1 && i1 < i2) {
			// This seems to be a "/T(column[0])" type name,
			// so we'll grab up to the '['
			safeName = safeName.substring(0, i1);
		}
		char goodChar[] = new char[safeName.length()];
		int len = 0;
		// Only letters, digits, underscore, hyphen and dot survive; spaces and all other
		// characters are dropped.
		for (int i = 0; i < safeName.length(); i++) {
			char c = safeName.charAt(i);
			if (Character.isDigit(c) || Character.isLetter(c) || c == '_'
					|| c == '-' || c == '.') {
				goodChar[len++] = c;
			}
		}

		String ret = new String(goodChar, 0, len);
		if (ret.length() > 0) {
			char c = ret.charAt(0);
			// A result that starts with a digit, hyphen or dot gets a leading underscore, so "-x"
			// becomes "_-x".
			if (!Character.isLetter(c) && c != '_') {
				ret = "_" + ret; // can't start with a number //$NON-NLS-1$
			}
		}

		if (ret.length() == 0) {
			ret = "InvalidName"; //$NON-NLS-1$
		}
		return ret;
	}

	@Override
	public String getFullName() {

		// Full names join ancestor names with dots from the root down. Example: root "form", child
		// "addr" and grandchild "city" give "form.addr.city".
		if (parent == null) {
			return getName();
		}
		return parent.getFullName() + "." + getName(); //$NON-NLS-1$

	}

	public FormField findChild(String name) {
		return findChildIn(name, children);
	}

	/**
	 * A child whose whole name matches, ignoring case, is returned at once. Otherwise the part
	 * before the first dot is compared case-sensitively with the child's name, and the search
	 * descends with the rest. Example: "addr.city" finds the child "addr", then searches its
	 * children for "city". The first prefix match decides the outcome, so later siblings with the
	 * same name are not tried.
	 */
	private FormField2 findChildIn(String name, Vector<FormField> child) {
		int splitPosition = name.indexOf('.');

		for (int i = 0; i < child.size(); i++) {
			FormField2 child4 = (FormField2) child.get(i);
			if (name.equalsIgnoreCase(child4.getName()))
				return child4;
			if (splitPosition != -1 && name.substring(0, splitPosition).equals(child4.getName()))
				if (child4.getChildren() != null)
					return findChildIn(name.substring(splitPosition + 1),
							child4.getChildren());
		}

		return null;
	}

	/**
	 * Maps full names to fields for this subtree. A field with a null full name is left out, which
	 * keeps null keys away from the Hashtable, and a later duplicate name replaces an earlier one.
	 */
	public Hashtable<String, FormField2> getAllFields() {
		Hashtable<String, FormField2> ret = new Hashtable<String, FormField2>();
		if (getFullName() != null)
			ret.put(getFullName(), this);
		for (int i = 0; i < children.size(); i++) {
			ret.putAll(((FormField2) children.get(i)).getAllFields());

		}
		return ret;
	}

	@Override
	public String getToolTip() {
		return toolTip;
	}

	/**
	 * Writes TU, the same key setAlternateName writes, and then updates live widget components. A
	 * TooltipWidget refreshes itself; any other component gets the text, or an empty string when
	 * the tooltip is empty.
	 */
	@Override
	public void setToolTip(String s) {
		toolTip = s;
		if (dictionary != null) {
			dictionary.put("TU", new PdfString(s));
		}
		
		for (int i = 0; i < getWidgets().size(); i++) {
			WidgetAnnotation ann = (WidgetAnnotation) getWidgets().get(i);
			if (ann.getComponent() != null) {
				if (ann.getComponent() instanceof TooltipWidget)
					((TooltipWidget) ann.getComponent()).updateToolTip();
				else if (!ColorUtil.isEmpty((Object) toolTip))
					ann.getComponent().setToolTipText(toolTip);
				else
					ann.getComponent().setToolTipText("");
			}
		}
	}

	@Override
	public void setName(String n) {
		name = n;
		if (dictionary != null) {
			dictionary.put("T", new PdfString(n));
		}
	}

	/**
	 * The old full name is captured before setName so the form can find the entry stored under the
	 * old name. The full names of descendants change as well, since they are derived from this
	 * name.
	 */
	public void renameField(String newName) {
		String oldName = getFullName();

		setName(newName);

		acroForm.renameField(oldName);
	}

	/**
	 * Each widget first rebuilds its annotation state through refresh, and only widgets that have
	 * a Swing component are repainted on screen.
	 */
	protected void repaintWidgets() throws PDFException {
		for (int i = 0; i < widgets.size(); i++) {
			AnnotationWidget da = (AnnotationWidget) widgets.get(i);
			da.refresh();

			if (da.getComponent() != null)
				da.getComponent().repaint();
		}
	}

	@Override
	public String getMappingName() {
		return mappingName;
	}

	@Override
	public boolean isHidden() {
		// The hidden, read-only and required states are single bits of the field flags (4, 1 and
		// 2), and their setters go through setFlags so that Ff is rewritten each time.
		if ((getFlags() & 4) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Whether the field goes into exported form data: a hidden field only when includeHidden is
	 * set.
	 */
	public boolean isExported(boolean includeHidden) {
		return includeHidden || !isHidden();
	}

	/**
	 * Whether the field holds no value.
	 */
	@Override
	public boolean isEmpty() {
		// Relies on the subclass's getValueText, so what counts as empty depends on each field
		// type.
		return ColorUtil.isEmpty(getValueText());
	}

	@Override
	public void setHidden(boolean bHidden) {
		// Sets or clears only bit 4. Example: flags 5 with bHidden false gives 5 & ~4 = 1.
		if (bHidden) {
			setFlags(getFlags() | 4);
		} else {
			setFlags(getFlags() & (~4));
		}
	}

	@Override
	public boolean isReadOnly() {
		if ((getFlags() & 1) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public void setReadOnly(boolean bReadOnly) {
		// Returning early when the state is unchanged skips the repaint and the walk through the
		// children.
		if (bReadOnly == isReadOnly()) {
			return;
		}
		if (bReadOnly) {
			setFlags(getFlags() | 1);
		} else {
			setFlags(getFlags() & (~1));
		}
		// A failed repaint is printed and not rethrown, so the flag change and the update of the
		// children still go ahead.
		try {
			repaintWidgets();
		} catch (PDFException e) {
			e.printStackTrace();
		}

		// Each child runs its own setReadOnly, so a child whose state already matches stops there
		// and does not recurse further.
		if (children != null)
			for (FormField dd : children)
				dd.setReadOnly(bReadOnly);
	}

	@Override
	public boolean isRequired() {
		if ((getFlags() & 2) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public void setRequired(boolean bRequired) {
		if (bRequired) {
			setFlags(getFlags() | 2);
		} else {
			setFlags(getFlags() & (~2));
		}
	}

	@Override
	public int getFlags() {
		return flags;
	}

	/**
	 * Sets field flags
	 * 
	 * @param flags2
	 *            New field flags
	 */
	@Override
	public void setFlags(int flags2) {
		flags = flags2;
		if (dictionary != null) {
			dictionary.put("Ff", new PdfInteger(flags));
		}
	}

	/**
	 * Get field type
	 * 
	 * @return Type
	 */
	abstract public String getFieldType();

	abstract protected void appendXml(XmlElement root);

	/*
	 * adds information to dom as to what the value of this field is.
	 */
	protected void writeXml(XmlElement parent) {
		// Adds a "field" element, with a name attribute when the field is named, and lets the
		// subclass fill in the value through appendXml.
		XmlElement me = new XmlElement("field"); //$NON-NLS-1$
		parent.addChild(me);
		if (getName() != null)
			me.setAttribute("name", getName()); //$NON-NLS-1$

		appendXml(me);
	}

	@SuppressWarnings("unused")
	protected final void dumpDebug(PrintWriter writer) throws PDFException {
	}

	abstract protected void readXml(XmlElement root) throws PDFException;

	abstract protected void readXmlState(XmlElement field, boolean safe);

	/**
	 * 
	 * Write Object to PdfWriter
	 * 
	 * @param ps
	 *            PdfWriter
	 * @throws IOException
	 * @throws PDFException
	 * 
	 */
	abstract protected void writeObject(PdfWriter ps) throws PDFException, IOException;

	/**
	 * Writes the /T entry before the subclass body. The name bytes come from String.getBytes() in
	 * the platform default charset and are escaped by PdfString.encode. An unnamed field writes no
	 * /T.
	 */
	protected final void writeFieldObject(PdfWriter ps) throws PDFException, IOException {
		if (getName() != null) {
			ps.writeString("/T(");
			ps.write(PdfString.encode(getName().getBytes(), false, false));
			ps.writeString(")");
		}

		writeObject(ps);
	}

	/**
	 * Load field from dictionary
	 * 
	 * @param newDict
	 *            field dictionary
	 * @throws PDFException
	 */
	protected void loadDictionary(PdfDictionary newDict) throws PDFException {
		// Reloads this field, and matching descendants, from a new dictionary, then re-applies the
		// XFA binding and repaints.
		if (newDict == null)
			return;

		// Keys are merged into the existing dictionary rather than replacing it, and Kids is
		// skipped so the current dictionary keeps pointing at the existing child objects.
		if (dictionary != null) {
			// loads values into a existing dictionary rather then replace it
			Enumeration keys = newDict.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				// don't copy the children as they will correctly reference
				// the children of the current field.
				if (!ColorUtil.isEqual((Object) key, (Object) "Kids"))
					dictionary.put(key, newDict.get(key));
			}
		}

		ResourceContext docContext = acroForm.getXfaDocument();

		// Java state is re-read from the merged dictionary, or from newDict when this field has
		// none. Destinations are passed as null, so actions are collected without them on reload.
		if (dictionary != null) {
			loadFromDict(getParent(), dictionary, null, docContext);
		} else {
			loadFromDict(getParent(), newDict, null, docContext);
		}

		// Kids are read from newDict, not from the merged dictionary, so only kids listed in the
		// new data are visited.
		PdfArray kids = (PdfArray) newDict.get("Kids"); //$NON-NLS-1$
		if (kids != null && kids.size() > 0) {
			for (int i = 0; i < kids.size(); i++) {
				PdfDictionary kidDict = (PdfDictionary) kids.get(i);

				if (kidDict != null) {
					PdfString name = (PdfString) kidDict.get("T"); //$NON-NLS-1$
					if (name != null && name.getText() != null) {
						// A kid is matched by its T text through findChild, so case differences
						// still match and kids with unknown names are ignored.
						FormField2 child = (FormField2) findChild(name.getText());
						if (child != null)
							child.loadDictionary(kidDict);
					}
				}
			}
		}

		// The binding and repaint run after all descendants are reloaded, so the XFA values are
		// applied last.
		applyBinding(xmlNode, boundRef);
		repaintWidgets();
	}

	/**
	 * Read this field's state from an XML element and repaint its widgets
	 * 
	 * @param parent
	 *            Element to read
	 * @throws PDFException
	 */
	public void readFromXml(XmlElement parent) throws PDFException {
		// The subclass reads the value first; widgets are repainted only once that read succeeds.
		readXml(parent);

		repaintWidgets();
	}

	@SuppressWarnings("unused")
	protected void dumpDebugAttribute(PrintWriter writer, String key, String value) {
		// Empty values produce no output; others are written as key="value" with the value
		// XML-escaped.
		if (ColorUtil.isEmpty((Object) value)) {
			return;
		}
		writer.println(" " + key + "=\"" + ColorUtil.escapeXml(value, (Vector) null) + "\""); //$NON-NLS-2$
	}

	@Override
	public void refreshChildren() throws PDFException {
		// The base version only passes the call down the tree; subclasses that override it decide
		// what each field refreshes.
		for (int i = 0; i < children.size(); i++) {
			((FormField2) children.get(i)).refreshChildren();
		}
	}

	@Override
	public String toString() {
		return "[Field FullName=" + getFullName() + " Type=" + getFieldType()
				+ "]";
	}

	@Override
	public void setWidgetsPrintable(boolean printable) {
		for (int i = 0; i < widgets.size(); i++) 
			widgets.get(i).setPrintable(printable);
	}
	
	@Override
	public void setWidgetsVisible(boolean visible) {
		for (int i = 0; i < widgets.size(); i++)
			widgets.get(i).setVisible(visible);
	}

	@Override
	public void setWidgetsLocked(boolean locked) {
		for (int i = 0; i < widgets.size(); i++)
			widgets.get(i).setLocked(locked);
	}

	@Override
	public void setMappingName(String newName) {
		mappingName = newName;
		if (dictionary != null) {
			dictionary.put("TM", new PdfString(newName));
		}
	}

	@Override
	public void setAlternateName(String string) {
		alternateName = string;
		if (dictionary != null) {
			dictionary.put("TU", new PdfString(string));
		}
	}

	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}

	/**
	 * Depth-first search: this field's own widgets are checked first, then each child's subtree in
	 * list order. A widget matches only when both the object number and the generation number are
	 * equal.
	 */
	public static WidgetAnnotation findWidget(FormField dd, int objnum, int gennum) {
		if (dd != null) {
			Vector wi = dd.getWidgets();
			for (int i = 0; i < wi.size(); i++) {
				WidgetAnnotation wd = (WidgetAnnotation) wi.get(i);
				if (wd.getObjectNumber() == objnum && wd.getGeneration() == gennum)
					return wd;
			}

			wi = dd.getChildren();
			for (int i = 0; i < wi.size(); i++) {
				WidgetAnnotation wd = findWidget((FormField) wi.get(i),
						objnum, gennum);
				if (wd != null)
					return wd;
			}
		}
		return null;
	}

	/**
	 * Called at the end of every loadFromDict with the parent and the dictionary just read.
	 */
	protected abstract void bindKid(FormField2 parent,
			PdfDictionary field) throws PDFException;

	/**
	 * Called from loadDictionary with the template node and binding reference found by
	 * bindHandler.
	 */
	protected abstract void applyBinding(XmlElement bindingNode,
			String value);

	@SuppressWarnings("unused")
	protected abstract void applyBindingNodes(XmlElement node,
			XmlElement boundI) throws PDFException;

	protected abstract void applyBindingRef(XmlElement ref,
			XmlElement node, String value) throws PDFException;

	/**
	 * True unless the bound node's bind element says match="none" (no data binding).
	 */
	protected boolean hasBinding() {
		// Expects boundNode to have been set by bindHandler. The result is true when there is no
		// bind element or no match attribute, and false only for match="none" in any letter case.
		XmlElement bind = boundNode.getChild("bind");
		return bind == null || !"none".equalsIgnoreCase(bind.getAttribute("match"));
	}

	/**
	 * Determines whether the bound node's binding element indicates a global
	 * match action.
	 * 
	 * @return True if the binding should be applied globally to all matching
	 *         elements.
	 */
	protected boolean isGlobalBinding() {
		// True only when the bind element's match attribute is "global", ignoring case; a missing
		// bind element or attribute gives false.
		XmlElement bind = boundNode.getChild("bind");
		if (bind != null) {
			String matchAction = bind.getAttribute("match");
			if ("global".equalsIgnoreCase(matchAction)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Sets name, flags, alternate name, mapping name, tooltip, alignment and actions from a
	 * dictionary; it runs at construction and again on each loadDictionary.
	 */
	protected void loadFromDict(FormField2 parent,
			PdfDictionary field, Destinations dests,
			ResourceContext docContext) throws PDFException {
		// T wins over TM for the name. Example: a dictionary with only TM "addr" gives name "addr"
		// and mappingName "addr".
		if (field.get("T") != null) { //$NON-NLS-1$
			name = field.get("T").asString(); //$NON-NLS-1$
		} else if (field.get("TM") != null) { //$NON-NLS-1$
			name = field.get("TM").asString(); //$NON-NLS-1$
		}

		// Flags are inherited only while they are still zero. On a reload without Ff the earlier
		// flags stay, and a field whose own flags are zero takes the parent's.
		if (field.get("Ff") != null) {
			flags = ColorUtil.toInt(field.get("Ff"));
		} else {
			if (flags == 0) {
				if (this.parent != null) {
					flags = this.parent.getFlags();
				}
			}
		}

		// TU feeds both alternateName and toolTip, matching the setters that write TU.
		PdfObject alternate = field.get("TU");
		if (alternate != null)
			alternateName = alternate.asString();

		PdfObject mapping = field.get("TM");
		if (mapping != null)
			mappingName = mapping.asString();

		PdfObject tooltip = field.get("TU");
		if (tooltip != null)
			toolTip = tooltip.asString();

		// Overwritten on each load, so a dictionary without a valid Q resets the alignment to -1,
		// which means it is inherited.
		alignment = parseAlignment(field);

		// Only the four event keys named by the KEYSTROKE, FORMAT, VALIDATE and CALCULATE
		// constants are collected; other AA entries are not read into the map. Each listed key
		// gets an entry, even an empty vector.
		PdfDictionary aa = (PdfDictionary) field.get("AA"); // get the actions dictionary //$NON-NLS-1$
		if (aa != null) {
			AdditionalActions actionMap = new AdditionalActions();
			Enumeration keys = aa.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				if (ColorUtil.isEqual((Object) key, (Object) AdditionalActions.KEYSTROKE)
						|| ColorUtil.isEqual((Object) key, (Object) AdditionalActions.FORMAT)
						|| ColorUtil.isEqual((Object) key, (Object) AdditionalActions.VALIDATE)
						|| ColorUtil.isEqual((Object) key, (Object) AdditionalActions.CALCULATE)) {
					PdfDictionary action = (PdfDictionary) aa
							.get(key);
					Vector eventActions = new Vector();
					// When collectActions reports a result, the field is flagged as having actions
					// and the whole document is marked as needing JavaScript. hasActions is never
					// cleared here; updateJavaScriptFlag recomputes it.
					if (action != null
							&& ActionUtil.collectActions(action, eventActions, dests,
									docContext.getLayerManager())) {
						hasActions = true;
						((BaseDocument) getForm().getDocument())
								.setNeedsJavaScript(true);
					}

					actionMap.put(key, eventActions);
				}
			}

			// The previous map is replaced only when AA exists. Marking it unmodified keeps a
			// freshly loaded map from counting as an edit.
			actions = actionMap;
			actions.setModified(false);
		}
		
		// bindKid runs last, once the name and flags it may need are known.
		bindKid(parent, field);
	}

	public boolean hasJavaScript() {
		return hasActions;
	}

	/**
	 * Recomputes the flag from the current actions: it becomes true as soon as any format,
	 * validate, calculate or keystroke list holds a JavaScriptAction, and false when none does or
	 * when there are no actions.
	 */
	public void updateJavaScriptFlag() {
		hasActions = false;

		if (actions == null || actions.isEmpty())
			return;

		if (actions.getFormatActions() != null
				&& actions.getFormatActions().size() > 0) {
			Vector l = actions.getFormatActions();
			for (int i = 0; i < l.size(); i++) {
				if (l.get(i) instanceof JavaScriptAction) {
					hasActions = true;
					return;
				}
			}
		}

		if (actions.getValidateActions() != null
				&& actions.getValidateActions().size() > 0) {
			Vector l = actions.getValidateActions();
			for (int i = 0; i < l.size(); i++) {
				if (l.get(i) instanceof JavaScriptAction) {
					hasActions = true;
					return;
				}
			}
		}

		if (actions.getCalculateActions() != null
				&& actions.getCalculateActions().size() > 0) {
			Vector l = actions.getCalculateActions();
			for (int i = 0; i < l.size(); i++) {
				if (l.get(i) instanceof JavaScriptAction) {
					hasActions = true;
					return;
				}
			}
		}

		if (actions.getKeystrokeActions() != null && actions.getKeystrokeActions().size() > 0) {
			Vector l = actions.getKeystrokeActions();
			for (int i = 0; i < l.size(); i++) {
				if (l.get(i) instanceof JavaScriptAction) {
					hasActions = true;
					return;
				}
			}
		}
	}

	/**
	 * Q values 0, 1 and 2 are kept; anything else, such as 5 or -1, returns -1, meaning no
	 * alignment of its own. Example: Q=1 gives 1.
	 */
	public static int parseAlignment(PdfDictionary dic) throws PDFException {
		if (dic.get("Q") != null) {
			int q = ColorUtil.toInt(dic.get("Q"));
			if (q >= 0 && q <= 2)
				return q;
		}
		return -1;
	}

	/**
	 * Builds a full name from raw dictionaries by following Parent links recursively, without
	 * field objects. Example: T "city" whose Parent has T "addr" under a root with T "form" gives
	 * "form.addr.city". The T value is cast to PdfString.
	 */
	public static String getFullNameOf(PdfDictionary dic)
			throws PDFException {
		String name = null, parentName = null;
		if (dic.get("T") != null)
			name = ((PdfString) dic.get("T")).asString();

		if (dic.get("Parent") != null)
			parentName = FormField2.getFullNameOf((PdfDictionary) dic.get("Parent"));

		StringBuffer fullName = new StringBuffer();
		boolean first = false;
		if (!ColorUtil.isEmpty((Object) parentName)) {
			fullName.append(parentName);
			first = true;
		}

		if (name != null) {
			if (first)
				fullName.append(".");
			fullName.append(name); //$NON-NLS-1$
		}

		return fullName.toString();
	}

	public FormFieldAppearance getAppearance() {
		return appearance;
	}

	public PdfDictionary getDictionary() {
		return dictionary;
	}

	public void setZOrder(int zOrder) {
		this.zOrder = zOrder;
	}

	public void setCalculationField(FormField calculationField) {
		this.calculationField = calculationField;
	}

	/**
	 * This field's own alignment wins; otherwise the parent's getAlignment is used, which itself
	 * climbs further up, so the nearest ancestor with a set value decides before the form-level
	 * fallback.
	 */
	public int getAlignment() {
		if (alignment != -1)
			return alignment;

		if (parent != null && parent.getAlignment() != -1)
			return parent.getAlignment();

		return acroForm.getPageIndex();
	}

	/**
	 * Unchanged values return early and skip the dictionary write and repaint; otherwise Q is
	 * rewritten and the widgets repainted.
	 */
	public void setAlignment(int a) throws PDFException {
		if (alignment == a)
			return;

		alignment = a;

		if (dictionary != null) {
			dictionary.put("Q", new PdfInteger(a)); //$NON-NLS-1$
		}
		
		repaintWidgets();
	}

	/**
	 * Resolves this field's XFA node and stores the bound node, the template node and the binding
	 * reference. Without a template the field refreshes its own appearance; otherwise the binding
	 * is applied by reference or by nodes. When nothing resolves, the field keeps its earlier
	 * binding state.
	 */
	public void bindHandler(XfaForm xfaHandler) throws PDFException {
		if (xfaHandler != null) {
			FieldNode f = resolveTarget(this, xfaHandler);

			if (f != null) {
				boundNode = f.getBoundNode();
				xmlNode = f.getTemplateNode();
				boundRef = f.getBindingRefNode();

				if (xmlNode == null) {
					refreshAppearance();
				} else {
					if (boundRef != null) // if we have a ref
						applyBindingRef(boundNode, xmlNode, boundRef);
					else
						applyBindingNodes(boundNode, xmlNode);
				}
			}
		}
	}

	/**
	 * Tries three lookups in order: resolveNode on the field, then resolveField by name, then
	 * resolveField by mapping name. An unnamed field can therefore resolve only through its
	 * mapping name.
	 */
	protected static FieldNode resolveTarget(FormField2 fld,
			XfaForm xfaHandler) {
		FieldNode f = null;

		if (fld.name != null)
			f = xfaHandler.resolveNode(fld);

		if (f == null && fld.name != null)
			f = xfaHandler.resolveField(fld.name);

		if (f == null && fld.mappingName != null)
			f = xfaHandler.resolveField(fld.mappingName);
		return f;
	}

	/**
	 * True when this field's bound node has a traversal element with at least one traverse child,
	 * or when any descendant has one.
	 */
	public boolean hasTraversalOrder() {
		if (boundNode != null) {
			XmlElement traversal = boundNode.getChild("traversal");

			if (traversal != null) {
				if (traversal.getChild("traverse") != null) {
					return true;
				}
			}
		}
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				FormField2 field = (FormField2) children.get(i);
				if (field.hasTraversalOrder())
					return true;
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * Returns the ref of the first traverse element whose operation matches, ignoring case. When
	 * isNext is true, a traverse without an operation attribute also counts, as the default
	 * "next". A missing node, a missing traversal element or no match gives null.
	 */
	private static String findTraversalRef(XmlElement node,
			String operation, boolean isNext) {
		if (node == null)
			return null;

		XmlElement traversal = node.getChild("traversal");
		if (traversal != null) {
			Vector traverses = traversal.getChildren("traverse");
			for (int i = 0; i < traverses.size(); i++) {
				XmlElement traverse = (XmlElement) traverses.get(i);
				String op = traverse.getAttribute("operation");

				if (operation.equalsIgnoreCase(op) || (op == null && isNext)) {
					return traverse.getAttribute("ref");
				}
			}

			return null;
		} else {
			return null;
		}
	}

	/**
	 * Appends all descendants to traversal depth-first, each field followed by its own subtree.
	 * Leaf fields add nothing.
	 */
	public void collectTraversal(Vector<FormField> traversal) {
		if (!hasChildren())
			return;

		// With an XFA node, children are ordered by position and then by traverse references.
		// Without one, the stored child order is used as is.
		if (boundNode != null) {
			Vector<FormField> siblings = new Vector<FormField>();
			siblings.addAll(children);
			// Sorting works on a copy, so the children list keeps its document order.
			Collections.sort(siblings, new PositionComparator());

			int i = 0;
			// A "first" ref names the starting sibling; when it is absent or matches no sibling,
			// traversal starts at index 0.
			if (boundNode.getChild("traversal") != null) {
				String ref = findTraversalRef(boundNode, "first",
						false);
				if (ref != null) {
					i = indexOfField(ref, siblings);
					if (i == -1)
						i = 0;
				}
			}

			// Each step removes the current sibling, so the next one by default sits at the same
			// index, wrapping to 0 at the end. Example: A, B and C sorted by y with no refs give
			// A, B, C. If A has next="C", then after removing A the list is [B, C], C is found at
			// index 1 and taken, and B follows after the wrap.
			while (siblings.size() > 0) {
				FormField2 next = (FormField2) siblings.remove(i);
				traversal.add(next);
				next.collectTraversal(traversal);

				int nextIndex = i;
				if (nextIndex == siblings.size())
					nextIndex = 0;

				String nextRef = findTraversalRef(next.boundNode, "next",
						true);
				// A "next" ref that names no remaining sibling falls back to the "next" ref on
				// this container's own resolved XFA node, and is used only if that ref names a
				// remaining sibling.
				if (nextRef != null) {
					int index = indexOfField(nextRef, siblings);
					if (index != -1) {
						nextIndex = index;
					} else {
						FieldNode t = resolveTarget(this, acroForm
								.getXfaForm());
						if (t != null) {
							XmlElement boundNext = t.getBoundNode();
							nextRef = findTraversalRef(boundNext,
									"next", true);

							if (nextRef != null) {
								index = indexOfField(nextRef,
										siblings);
								if (index != -1) {
									nextIndex = index;
								}
							}
						}
					}
				}
				i = nextIndex;
			}
		} else {
			for (int i = 0; i < children.size(); i++) {
				FormField2 next = (FormField2) children.get(i);
				traversal.add(next);
				next.collectTraversal(traversal);
			}
		}
	}

	public boolean hasChildren() {
		if (children != null && children.size() > 0)
			return true;
		else
			return false;
	}

	public boolean hasWidgets() {
		if (widgets != null && widgets.size() > 0)
			return true;
		else
			return false;
	}

	/**
	 * Matches the short name, ignoring case, and returns the first hit, so refs are expected to
	 * hold sibling names rather than dotted paths.
	 */
	private int indexOfField(String fullName, Vector<FormField> list) {
		for (int i = 0; i < list.size(); i++) {
			FormField2 field = (FormField2) list.get(i);
			if (fullName.equalsIgnoreCase(field.getName())) {
				return i;
			}
		}

		return -1;
	}

	public void setForm(AcroForm acroForm) {
		this.acroForm = acroForm;
	}

	@Override
	public void addListener(FieldListener listener) {
		// The listener list is created on first use, and the same listener can be added more than
		// once.
		if (listeners == null)
			listeners = new Vector<FieldListener>();
		listeners.add(listener);
	}

	@Override
	public void addMouseListener(MouseListener listener) {
		// One wrapper is shared by the components of the widgets present now; widgets attached
		// later do not receive this listener.
		if (widgets != null) {
			MouseListenerWrapper wrapper = new MouseListenerWrapper(listener);
			
			for (int i = 0; i < widgets.size(); i++) {
				JComponent comp = widgets.get(i).getComponent();

				if (comp != null)
					comp.addMouseListener(wrapper);
			}
		}
	}

	@Override
	public void addKeyListener(KeyListener listener) {
		if (widgets != null) {
			KeyListenerWrapper wrapper = new KeyListenerWrapper(listener);
			
			for (int i = 0; i < widgets.size(); i++) {
				if (widgets.get(i).getComponent() != null)
					widgets.get(i).getComponent().addKeyListener(wrapper);
			}
		}
	}

	@Override
	public void removeListener(FieldListener listener) {
		// Removes a single occurrence, so a listener added twice stays registered once.
		if (listeners != null) {
			if (listeners.contains(listener))
				listeners.remove(listener);
		}
	}
	
	public void fireEvent(int event) {
		if (listeners != null) {
			for (int i = 0; i < listeners.size(); i++) {
				// Event code 0 means activated and 1 means deactivated; any other code notifies
				// nobody.
				if (event == 0)
					((FieldListener) listeners.get(i)).fieldActivated(this);
				else if (event == 1)
					((FieldListener) listeners.get(i)).fieldDeactivated(this);
			}
		}
	}

	/**
	 * Every listener receives the new value first and the old value second.
	 */
	public void fireValueChange(Object newValue, Object oldValue) {
		if (listeners != null) {
			for (int i = 0; i < listeners.size(); i++)
				((FieldListener) listeners.get(i)).valueChanged(this, newValue, oldValue);
		}
	}

	@Override
	public void commitWidgets() throws PDFException {
		// Each widget is disposed, then each child subtree is committed, and last this field is
		// removed from the form.
		for (int i = 0; i < widgets.size(); i++) {
			AnnotationWidget da = (AnnotationWidget) widgets.get(i);
			((WidgetAnnotation) da).dispose();
		}

		for (int i = 0; i < children.size(); i++)
			((FormField2) children.get(i)).commitWidgets();

		acroForm.removeField(this);
	}

	/**
	 * Works only on the Java children lists, not on the PDF Kids arrays. A direct child is removed
	 * and, if it was the last one, this field is removed from the form. Otherwise the subtrees are
	 * searched in order, stopping at the first successful removal.
	 */
	public boolean removeChild(FormField child) throws PDFException {
		if (!hasChildren())
			return false;

		if (children.contains(child)) {
			children.remove(child);
			if (children.size() == 0) {
				acroForm.removeField(this);
			}
			return true;
		}

		boolean removed = false;
		
		for (int i = 0; i < children.size(); i++) {
			if (removed) break;
			removed = ((FormField2) children.get(i)).removeChild(child);
		}

		return removed;
	}

	/**
	 * Finds the kid by object identity among the resolved Kids entries, descending into kids that
	 * have their own Kids, and removes only the first occurrence found.
	 */
	public static boolean removeKid(PdfArray kids,
			PdfDictionary kid) throws PDFException {

		boolean removed = false;

		for (int i = 0; i < kids.size(); i++) {
			if (removed) break;

			if (kids.get(i) == kid) {
				kids.remove(i);
				removed = true;
			} else {
				if (((PdfDictionary) kids.get(i)).get("Kids") != null)
					removed = removeKid(
							(PdfArray) ((PdfDictionary) kids.get(i))
									.get("Kids"), kid);
			}
		}

		return removed;
	}

	@Override
	public AdditionalActions getActions() {
		return actions;
	}

	@Override
	public void setActions(AdditionalActions actionMap) {
		actions = actionMap;
	}

	/**
	 * May return null, in which case runScripts, runKeystroke and runValidate run no script.
	 */
	protected JavaScriptContext getScriptEngine() {
		return ((BaseDocument) getForm().getDocument()).getJavaScriptContext();
	}

	/**
	 * Runs each calculate JavaScript action in turn. dd is the field that triggered the
	 * calculation and is passed as the event source, with null meaning no source. An event with rc
	 * true sets the returned value or, when the value is null, just repaints; rc false leaves the
	 * field unchanged, and later actions still run.
	 */
	public void runScripts(FormField dd) throws PDFException {
		JavaScriptContext engine = getScriptEngine();
		if (engine != null && getActions() != null) {
			Vector l = getActions().getCalculateActions();
			if (l != null) {
				for (int i = 0; i < l.size(); i++) {
					Action a = (Action) l.get(i);
					if (a instanceof JavaScriptAction) {
						Field source = null;
						if (dd != null)
							source = engine.getField(dd);

						Event event = engine.runCalculate((JavaScriptAction) a,
								engine.getField(this), source, this.getFullName());
						if (event.jsGet_rc()) {
							if (event.jsGet_value() != null) {
								setValue(event.jsGet_value());
							} else {
								repaintWidgets();
							}
						}

					}
				}
			}
		}
	}

	protected abstract void setValue(Object value) throws PDFException;

	/**
	 * Whether a reset of the form changes this field.
	 */
	protected boolean canReset(boolean bReset) {
		// The base version passes its argument through, so resetValue always proceeds unless a
		// subclass overrides this.
		return bReset;
	}

	/**
	 * Puts the default value (/DV) back.
	 */
	public void resetValue() throws PDFException {
		// Restores the value read from DV; a null default is passed to setValue as null.
		if (canReset(true)) {
			setValue(defaultValue);
		}
	}

	/**
	 * Brings a widget in line with this field's state; field types with widget states override it.
	 */
	public void applyWidgetState(WidgetAnnotation widget) throws PDFException {
	}

	// Runs the keystroke script of this field and returns its event.
	public Event runKeystroke(String value) throws PDFException {
		// A null value returns null without running any script, and so does a missing engine or
		// keystroke action. Only the first JavaScript keystroke action runs, with the whole value
		// and its length as arguments. The event is returned whether or not rc is set, so callers
		// must check jsGet_rc themselves.
		if (value == null)
			return null;

		String val = value;
		Event event = null;
		JavaScriptContext engine = getScriptEngine();
		JavaScriptAction action = getKeystrokeAction();

		if ((engine != null) && (action != null)) {

			event = engine.runKeystroke(action, engine.getField(this), new Integer(0),
					"", "", Boolean.FALSE, Boolean.FALSE, Boolean.FALSE,
					new Integer(0), new Integer(val.length()), this.getFullName(), val,
					Boolean.TRUE);
			if (!event.jsGet_rc()) {
				return event;
			}
		}
		return event;

	}

	/**
	 * Validate actions run as a chain: each later action sees the value produced by the one
	 * before. Example: if the first action turns "5" into "5.00", the second validates "5.00". The
	 * first rc false stops the chain and returns that event; with no JavaScript action the result
	 * is null.
	 */
	protected Event runValidate(String value) throws PDFException {
		if (value == null)
			return null;

		String val = value;
		Event event = null;
		JavaScriptContext engine = getScriptEngine();
		if (engine != null && getActions() != null) {
			if (getActions().getValidateActions() != null) {
				Vector l = getActions().getValidateActions();
				for (int i = 0; i < l.size(); i++) {
					if (l.get(i) instanceof JavaScriptAction) {
						Field f = engine.getField(this);
						event = engine.runValidate(
								(JavaScriptAction) l.get(i), f, val, val, Boolean.FALSE, Boolean.FALSE,
								Boolean.FALSE, this.getFullName(), val);
						if (!event.jsGet_rc())
							return event;

						val = event.jsGet_value().toString();
					}
				}
			}
		}

		return event;
	}

	/**
	 * Activates the first widget whose on-value equals the name. Marking it selected is deferred
	 * to the Swing event thread. Components here are cast to ActionComponent.
	 */
	protected void selectWidget(String name) throws PDFException {
		// The target name comparison is case-sensitive. Widgets without a component are skipped,
		// and only the first matching widget is activated.
		for (int i = 0; i < widgets.size(); i++) {
			AnnotationWidget da = (AnnotationWidget) widgets.get(i);
			if (da.getComponent() != null) {
				ActionComponent comp = (ActionComponent) da.getComponent();

				if (comp.getTargetName().equals(name)) {
					comp.activate();

					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							comp.setHighlighted(true);
						}
					});
					return;
				}
			}
		}
	}

	/**
	 * Takes a widget annotation of this field into it: the widget is tied to this field and
	 * attached to it. Field types with a value read it from the widget in their override.
	 */
	public void importField(WidgetAnnotation annot) throws PDFException {
		// The widget is tied to this field before attachWidget runs, because attachWidget may
		// merge or split dictionaries based on this field's state.
		annot.setField(this);
		attachWidget(annot);
	}

	/**
	 * Adds a widget in one of three ways. A widget already in the list only makes sure the field
	 * is registered in the form. The first widget merges the field into the widget's dictionary. A
	 * later widget turns the field into a parent whose Kids hold the widgets.
	 */
	public void attachWidget(WidgetAnnotation widgetDict) throws PDFException {
		if (widgets.contains(widgetDict)) {
			// re-rooting this field.
			// ensure that the parent field is in the acro-forms fields array
			if (!getForm().getFieldList().contains(this)) {
				getForm().registerField(null, (PdfReference) getDictionary()
						.getRaw("Parent"), this);
			}
			return;
		}

		// For the first widget the parent is looked up again by full name, and the Parent entry is
		// rewritten when the form returns a different object, so the registration below uses the
		// current parent.
		if (widgets.size() == 0) {
			if (getParent() != null) {
				FormField2 parent = getForm().getOrCreateField(
						getParent().getFullName());
				if (parent != getParent()) {
					this.parent = parent;
					getDictionary().put("Parent", parent
							.getDictionary().getReference());
				}
			}
			getForm().registerField(null,
					(PdfReference) getDictionary().getRaw("Parent"),
					this);

			setWidgetDictionary(widgetDict);
		} else {
			// we now need to add widget dictionaries to the kids arrays.
			// if the kids do not exist then we need to create the kids array
			// and widget dictionary for the original widget
			PdfArray kids = (PdfArray) getDictionary().get("Kids"); //$NON-NLS-1$
			// Splitting a merged field: the field attributes of the first widget are copied into a
			// new field dictionary, and the first widget becomes a kid that points back to it
			// through Parent.
			if (kids == null) {
				swapDictionary(((WidgetAnnotation) widgets.get(0))
						.extractFieldAttributes(new PdfDictionary()));

				((WidgetAnnotation) widgets.get(0)).getDictionary()
						.put("Parent", getDictionary().getReference());

				kids = new PdfArray();
				getDictionary().put("Kids", kids); //$NON-NLS-1$

				kids.add(((WidgetAnnotation) widgets.get(0)).getDictionary()
						.getReference());
			}

			widgetDict.getDictionary().put("Parent", getDictionary().getReference()); //$NON-NLS-1$
			// if the widget dictionary has no reference yet, add it directly.
			if (widgetDict.getDictionary().getReference() == null)
				kids.add(widgetDict.getDictionary());
			else
				kids.add(widgetDict.getDictionary().getReference());
		}
		
		// The widget joins the list only after the dictionaries are rearranged, since the branches
		// above depend on the widget count before the addition.
		addWidget(widgetDict);
	}

	/**
	 * Removes the widget's dictionary from Kids by identity, and drops Kids once fewer than two
	 * entries remain. A single remaining widget is merged back into one dictionary with the field;
	 * with no widgets left the field is removed from the form.
	 */
	public void detachWidget(WidgetAnnotation widget) throws PDFException {
		PdfArray kids = (PdfArray) getDictionary().get("Kids"); //$NON-NLS-1$
		if (kids != null && kids.size() > 0) {
			for (int i = 0; i < kids.size(); i++) {
				if (kids.get(i) == widget.getDictionary()) {
					kids.remove(i);
					break;
				}
			}
			if (kids.size() == 0 || kids.size() == 1) {
				getDictionary().remove("Kids");
			}
		}

		widgets.remove(widget);

		if (widgets.size() == 1) {
			setWidgetDictionary((WidgetAnnotation) widgets.get(0));
		} else if (widgets.size() == 0) {
			// if we have no widget dictionaries we can be removed from the
			// acro form
			getForm().removeField(this);
		}
	}

	/**
	 * Makes the widget's dictionary the field's dictionary. The field's Parent entry is taken out
	 * before the merge so mergeFrom does not copy it, and it is put back on the widget afterwards.
	 * Entries in the AcroForm Fields array and in the parent's Kids that held the old dictionary,
	 * compared by identity, are replaced by the widget's reference. The old dictionary is left
	 * without its Parent entry.
	 */
	public void setWidgetDictionary(WidgetAnnotation widget) throws PDFException {
		if (widget.getDictionary() == null || widget.getDictionary() == dictionary)
			// already on this widget
			return;

		widget.getDictionary().remove("Parent"); //$NON-NLS-1$

		// remove and save existing parent reference before copying
		PdfObject parent = dictionary.getRaw("Parent"); //$NON-NLS-1$
		dictionary.remove("Parent"); //$NON-NLS-1$

		widget.getDictionary().mergeFrom(getDictionary(), new Hashtable<PdfObject, PdfReference>());

		PdfArray flds = (PdfArray) getForm().getAcroFormDict().get("Fields"); //$NON-NLS-1$
		if (flds != null) {
			for (int i = 0; i < flds.size(); i++) {
				if (flds.get(i) == dictionary) {
					flds.set(i, widget.getDictionary().getReference());
					break;
				}
			}
		}

		if (getParent() != null) {
			PdfArray kids = (PdfArray) getParent().getDictionary().get(
					"Kids");
			if (kids != null) {
				for (int i = 0; i < kids.size(); i++) {
					if (kids.get(i) == dictionary) {
						kids.set(i, widget.getDictionary().getReference());
						break;
					}
				}
			}
		}

		if (parent != null)
			widget.getDictionary().put("Parent", parent);

		dictionary = widget.getDictionary();
	}

	/**
	 * Replaces the field's dictionary with newDict. The new dictionary is registered with the old
	 * one's cross-reference table before its reference is written into the Fields array and the
	 * parent's Kids, where the old dictionary is found by identity.
	 */
	public void swapDictionary(PdfDictionary newDict)
			throws PDFException {
		if (dictionary.getXRef() != null)
			dictionary.getXRef().addObject(newDict);

		// find this field and replace it in the flds array
		PdfArray flds = (PdfArray) getForm().getAcroFormDict().get("Fields"); //$NON-NLS-1$
		if (flds != null) {
			for (int i = 0; i < flds.size(); i++) {
				if (flds.get(i) == dictionary) {
					flds.set(i, newDict.getReference());
					break;
				}
			}
		}

		if (getParent() != null) {
			getParent().replaceKid(dictionary, newDict);
		}

		dictionary = newDict;
	}

	/**
	 * Takes the field off its current parent, in both Kids and the children list, and clears
	 * Parent. A null newParent registers it as a top-level field. Otherwise the parent link is set
	 * before addChild, so the full name addChild checks is built from the new parent.
	 */
	public void reparent(String newParent) throws PDFException {
		if (parent != null) {
			parent.detachChild(this);
			parent = null;
			getDictionary().remove("Parent");
		}

		if (newParent == null) {
			getForm().registerField(null, null, this);
		} else {
			getForm().removeField(this);
			FormField2 newParentObj = getForm().getOrCreateField(newParent);

			parent = newParentObj;
			parent.addChild(this);
			getDictionary().put("Parent", parent.getDictionary().getReference());
		}
	}

	/**
	 * Replaces only the first kid identical to oldWidget with the new reference; nothing happens
	 * when it is not found.
	 */
	public void replaceKid(PdfDictionary oldWidget,
			PdfDictionary widget) throws PDFException {
		PdfArray kids = (PdfArray) getDictionary().get("Kids"); //$NON-NLS-1$
		if (kids != null) {
			if (kids.size() > 0) {
				for (int i = 0; i < kids.size(); i++) {
					if (kids.get(i) == oldWidget) {
						kids.set(i, widget.getReference());
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Removes the child's dictionary from Kids by identity, returns the removed entry or null, and
	 * drops Kids once it is empty. When fld was the only child, this container is removed from the
	 * form before fld leaves the children list.
	 */
	public PdfObject detachChild(FormField2 fld) throws PDFException {
		PdfObject ret = null;
		PdfArray kids = (PdfArray) getDictionary().get("Kids"); //$NON-NLS-1$
		if (kids != null) {
			if (kids.size() > 0) {
				for (int i = 0; i < kids.size(); i++) {
					if (kids.get(i) == fld.getDictionary()) {
						ret = kids.remove(i);
						break;
					}
				}

				if (kids.size() == 0)
					getDictionary().remove("Kids");
			}
		}
		
		if (getChildren().size() == 1 && getChildren().contains(fld)) {
			getForm().removeField(this);
		}
		
		getChildren().remove(fld);

		return ret;
	}
	
	/**
	 * Rebuilds the AA entry for one event key from the actions map. Several actions are chained
	 * through Next: with three, AA[key] points to a1, a1.Next to a2 and a2.Next to a3. An empty
	 * list removes the key, an empty map removes AA entirely, and errors are printed rather than
	 * thrown.
	 */
	public void updateActions(String key) {
		try {
			if (actions != null && !actions.isEmpty()) {
				PdfDictionary aa = (PdfDictionary) dictionary
						.get("AA"); //$NON-NLS-1$
				if (aa == null) {
					aa = new PdfDictionary();
					dictionary.put("AA", aa); //$NON-NLS-1$
				}

				PdfDictionary last = null;
				if (actions.get(key) != null && actions.get(key).size() > 0) {
					for (int k = 0; k < actions.get(key).size(); k++) {
						PdfDictionary a = ActionUtil
								.createActionDict(actions.get(key).get(k), null);

						if (last == null)
							aa.putIndirect(key, a);
						else
							last.putIndirect("Next", a);

						last = a;
					}
				} else {
					if (aa.getRaw(key) != null)
						aa.remove(key);
				}
			} else {
				if (dictionary.getRaw("AA") != null)
					dictionary.remove("AA");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills a new widget dictionary. T and FT are written only when a name is given, so a bare
	 * widget kid carries neither. F 4 sets the Print annotation flag, and Rect comes from the
	 * rectangle widened or narrowed by PdfConverter according to the border width.
	 */
	public static void fillWidgetDict(PdfDictionary widgetDict, String name, String type, Rectangle2D r, double borderWidth,
			PdfDictionary mk, int rotation, String defaultAP) {

		if (name != null) {
			widgetDict.put("T", new PdfString(name));
			widgetDict.put("FT", new PdfName(type));
		}

		widgetDict.put("Subtype", new PdfName("Widget"));
		widgetDict.put("Type", new PdfName("Annot"));
		widgetDict.put("Rect", PdfConverter.toPdfRectArray(r, borderWidth));

		// R is written into MK only for rotations that are not multiples of 360: 90 writes 90, 360
		// writes nothing, and -90 gives -90 % 360 = -90 and is written.
		if ((rotation % 360) != 0)
			mk.put("R", new PdfInteger(rotation));

		widgetDict.put("MK", mk);
		widgetDict.put("DA", new PdfString(defaultAP));
		widgetDict.put("F", new PdfInteger(4));
	}

	// First JavaScript action among the format actions
	public JavaScriptAction getFormatAction() {
		// Returns null both when there are no format actions and when none of them is a
		// JavaScriptAction.
		if (getActions() != null
				&& getActions().getFormatActions() != null) {
			Vector l = getActions().getFormatActions();
			for (int i = 0; i < l.size(); i++) {
				if (l.get(i) instanceof JavaScriptAction) {
					return (JavaScriptAction) l.get(i);
				}
			}

			return null;
		} else {
			return null;
		}
	}
	
	// First JavaScript action among the keystroke actions
	public JavaScriptAction getKeystrokeAction() {
		if (getActions() != null
				&& getActions().getKeystrokeActions() != null) {
			Vector l = getActions().getKeystrokeActions();
			for (int i = 0; i < l.size(); i++) {
				if (l.get(i) instanceof JavaScriptAction) {
					return (JavaScriptAction) l.get(i);
				}
			}

			return null;
		} else {
			return null;
		}
	}
	
	/**
	 * Returns the bound node that holds binding and traversal data, not the template node kept in
	 * xmlNode.
	 */
	public XmlElement getXmlNode() {
		return boundNode;
	}

	/**
	 * Unlike writeXml, this describes the field's widgets rather than its value: a "field" element
	 * with the name attribute and one child from each widget's describe().
	 */
	public XmlElement toXml() throws PDFException {
		XmlElement ret = new XmlElement("field"); //$NON-NLS-1$
		if (getName() != null) {
			ret.setAttribute("name", getName()); //$NON-NLS-1$
		}

		Iterator iter = widgets.iterator();
		while (iter.hasNext()) {
			ret.addChild(((WidgetAnnotation) iter.next()).describe());
		}

		return ret;
	}
	
	/**
	 * Append this field's value as XFDF or XDP.
	 * 
	 * @throws UnsupportedEncodingException
	 */
	protected abstract void appendXfdf(StringBuffer buff, boolean xdp)
			throws UnsupportedEncodingException;
	
	/**
	 * Get the value for this field.
	 * 
	 * @return The value of this field.
	 */
	protected abstract String getValueText();

	/**
	 * Inner class to wrap a mouse event listener, so that when an event is
	 * received, the source of the event is set to the FormField instead of the
	 * widget that generated the event.
	 */
	private class MouseListenerWrapper implements MouseListener {

		/**
		 * Wrapped listener that will receive the corrected mouse event.
		 */
		private MouseListener delegate;

		/**
		 * Creates a wrapper around the given listener.
		 * 
		 * @param delegate
		 *            Listener to wrap.
		 */
		public MouseListenerWrapper(MouseListener delegate) {
			this.delegate = delegate;
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			// Rewrites the event's source to the field before delegating, so the listener sees the
			// field instead of the widget component. The same event object is changed, so
			// listeners that run after this one on that component also see the field as the
			// source.
			e.setSource(FormField2.this);
			delegate.mouseClicked(e);
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			e.setSource(FormField2.this);
			delegate.mouseEntered(e);
		}

		@Override
		public void mouseExited(MouseEvent e) {
			e.setSource(FormField2.this);
			delegate.mouseExited(e);
		}

		@Override
		public void mousePressed(MouseEvent e) {
			e.setSource(FormField2.this);
			delegate.mousePressed(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			e.setSource(FormField2.this);
			delegate.mouseReleased(e);
		}
	}

	/**
	 * Inner class to wrap a key event listener, so that when an event is
	 * received, the source of the event is set to the FormField instead of the
	 * widget that generated the event.
	 */
	private class KeyListenerWrapper implements KeyListener {

		/**
		 * Wrapped listener that will receive the corrected key event.
		 */
		private KeyListener delegate;

		/**
		 * Creates a wrapper around the given listener.
		 * 
		 * @param delegate
		 *            Listener to wrap.
		 */
		public KeyListenerWrapper(KeyListener delegate) {
			this.delegate = delegate;
		}

		@Override
		public void keyPressed(KeyEvent e) {
			// Key events get the same source rewrite as mouse events, so key and mouse listeners
			// both see the field as the source.
			e.setSource(FormField2.this);
			delegate.keyPressed(e);
		}

		@Override
		public void keyReleased(KeyEvent e) {
			e.setSource(FormField2.this);
			delegate.keyReleased(e);
		}

		@Override
		public void keyTyped(KeyEvent e) {
			e.setSource(FormField2.this);
			delegate.keyTyped(e);
		}
	}

	/**
	 * Orders fields top to bottom by the bound node's y, then left to right by x, after parsing
	 * both to millimetres. Example: A at y 10, x 50 and B at y 10, x 20 put B first. A field
	 * without a bound node compares equal to every other, and because Collections.sort is stable
	 * such ties keep their list order.
	 */
	private static class PositionComparator implements Comparator<FormField> {
		@Override
		public int compare(FormField f1, FormField f2) {
			XmlElement node1 = ((FormField2) f1).boundNode;
			XmlElement node2 = ((FormField2) f2).boundNode;
			if (node1 != null && node2 != null) {
				double y1 = MeasurementParser.parseToMillimeters(node1
						.getAttribute("y"));
				double y2 = MeasurementParser.parseToMillimeters(node2
						.getAttribute("y"));

				if (y1 < y2)
					return -1;
				else if (y1 > y2)
					return 1;

				double x1 = MeasurementParser.parseToMillimeters(node1
						.getAttribute("x"));
				double x2 = MeasurementParser.parseToMillimeters(node2
						.getAttribute("x"));

				if (x1 < x2)
					return -1;
				else if (x1 > x2)
					return 1;

				return 0;
			} else {
				return 0;
			}
		}
	}
}
