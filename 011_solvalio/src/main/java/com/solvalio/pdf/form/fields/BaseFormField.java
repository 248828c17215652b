package com.solvalio.pdf.form.fields;

import com.solvalio.document.BaseDocument;
import com.solvalio.document.Destinations;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.Action;
import com.solvalio.pdf.actions.JavaScriptAction;
import com.solvalio.pdf.action.AdditionalActions;
import com.solvalio.pdf.annotation.AnnotationWidget;
import com.solvalio.pdf.annotation.action.ActionComponent;
import com.solvalio.pdf.annotation.action.ActionUtil;
import com.solvalio.pdf.annotation.action.TooltipWidget;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.form.FieldListener;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.javascript.Event;
import com.solvalio.pdf.javascript.Field;
import com.solvalio.pdf.javascript.JavaScriptContext;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfNumber;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.fonts.ParseContext;
import com.solvalio.pdf.fonts.ResourceContext;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.util.PdfWriter;
import com.solvalio.pdf.misc.PdfConverter;
import com.solvalio.pdf.forms.AcroForm;
import com.solvalio.pdf.forms.MeasurementParser;
import com.solvalio.pdf.forms.appearance.FormFieldAppearance;
import com.solvalio.logging.Logger;
import com.solvalio.xml.XmlElement;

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
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * An abstract base class for all interactive form fields
 */
public abstract class BaseFormField implements FormField {
	protected AcroForm form;
	private FormFieldAppearance appearance;
	private String userName;
	private String altFieldName;
	private String fieldName;
	private int fieldFlags;
	private String mapFieldName;
	/**
	 * -1 means not set, so the value is inherited from the parent or the form.
	 */
	private int horzTextAlign = -1;
	protected String defaultValue = null;
	protected PdfDictionary dict;
	private BaseFormField parent;
	protected Vector<FormField> kids;
	protected Vector<AnnotationWidget> widgets;
	private int tabOrder;
	private int pageIndex;
	/**
	 * True when a trigger holds a JavaScript action.
	 */
	private boolean dirty = false;
	private AdditionalActions triggerActions;
	protected XmlElement xmlNode;
	protected XmlElement altXmlNode;
	protected String actionRef = null;
	/**
	 * Created on the first addFieldListener and null until then.
	 */
	private Vector<FieldListener> listeners;

	/**
	 * Write form field attributes to the given node
	 * 
	 * @param node
	 */
	protected abstract void writeXml(XmlElement node);

	/**
	 * Setup this form field according to the Xfa data model
	 * 
	 * @param node
	 * @throws PDFException
	 */
	protected abstract void applyXml(XmlElement node) throws PDFException;

	/**
	 * Apply any special attributes of the Xml node to the Form Field
	 * 
	 * @param node
	 * @param bRerun
	 */
	protected abstract void applyXmlFlag(XmlElement node, boolean bRerun);

	/**
	 * Get a string representation of the value of this field
	 * 
	 * @return
	 */
	protected abstract String getValueText();

	/**
	 * Get the PDF field type name of this field
	 * 
	 * @return the field type
	 */
	public abstract String getFieldType();

	/**
	 * @param sbFDF
	 * @param isUnicode
	 * @throws UnsupportedEncodingException
	 */
	protected abstract void appendValue(StringBuffer sbFDF, boolean isUnicode)
			throws UnsupportedEncodingException;

	/**
	 * @return true if this field is drawable, false otherwise
	 */
	protected abstract boolean isDrawable();

	/**
	 * @param bIncludeNoToggle
	 * @return true if the field should be exported
	 */
	protected boolean shouldExport(boolean bIncludeNoToggle) {
		// A field is exported unless NoExport is set. Drawable fields are included only when
		// bIncludeNoToggle is true.
		return (!isNoExport() && (!isDrawable() || bIncludeNoToggle));
	}

	/**
	 * Remove the action associated with this field
	 * 
	 * @throws PDFException
	 * 
	 */
	protected abstract void clearAction() throws PDFException;

	/**
	 * Set the value of the field
	 * 
	 * @param val
	 * @throws PDFException
	 * 
	 */
	protected abstract void setValue(Object val) throws PDFException;

	/**
	 * @param text
	 */
	protected abstract void applyXmlText(XmlElement node, String text);

	/**
	 * @param fullNode
	 * @param ref
	 * @throws PDFException
	 */
	protected abstract void applyXmlNodes(XmlElement fullNode, XmlElement ref)
			throws PDFException;

	/**
	 * @param node
	 * @param fullNode
	 * @param ref
	 * @throws PDFException
	 */
	protected abstract void applyXmlNodesWithRef(XmlElement node,
			XmlElement fullNode, String ref) throws PDFException;

	/**
	 * @return true if this field is globally bound, false otherwise
	 */
	protected boolean isGlobalBinding() {
		// Requires xmlNode to be set. The field is global only when a "bind" child has
		// match="global", compared without case.
		XmlElement bindNode = xmlNode.getChild("bind");

		if (bindNode != null) {
			if ("global".equalsIgnoreCase(bindNode.getAttribute("match"))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Create a new AcroForm Field
	 * 
	 * @param form
	 *            The root AcroForm object
	 * @param parent
	 *            The parent field of this field or null
	 * @param dict
	 *            The dictionary for this field
	 * @param ctx
	 *            The ParseContext
	 * @param objectId
	 *            The object Id
	 * @param gen
	 *            The generation Id
	 * @param dests
	 *            The identified Destinations
	 * @throws PDFException
	 */
	protected BaseFormField(AcroForm form, BaseFormField parent,
			PdfDictionary dict, ParseContext ctx, int objectId, int gen,
			Destinations dests) throws PDFException {
		this.form = form;
		// The parent must be assigned before loadFromDict, which reads this.parent to inherit the
		// field flags.
		this.parent = parent;
		kids = new Vector<FormField>();
		widgets = new Vector<AnnotationWidget>();
		fieldFlags = 0;

		ResourceContext res = form.getResourceContext();

		loadFromDict(parent, dict, dests, res);
		// this.dict is still null while loadFromDict and bindWidget run, so code running from them
		// must use the dictionary parameter.
		this.dict = dict;

		/*
		 * Get the DR of the field
		 */
		ParseContext ctxx = ctx;

		// A DR that is not a dictionary is removed from the field dictionary itself, so it is also
		// gone when the dictionary is written back.
		PdfObject obj = dict.get("DR");
		if (obj != null) {
			if (obj instanceof PdfDictionary) {
				// The field's own DR is chained onto the caller's context, so resources are looked
				// up in the field first and then in the enclosing source.
				ParseContext ctxx2 = new ParseContext(dict);
				if (ctx != null) {
					ctxx = new ParseContext(ctx.getSource(), "DR", ctxx2);
				} else {
					ctxx = ctxx2;
				}
			} else {
				// Drop a DR entry that is not a dictionary
				dict.remove("DR");
			}
		}

		/*
		 * Process Appearance
		 */
		appearance = new FormFieldAppearance(dict, ctxx, res, form.getDefaultAppearance());

		// Scripts are attached before the kids are built, so kids created below already see them.
		attachScripts(form.getScriptLookup());

		/*
		 * Process subfields
		 */
		PdfArray arr = (PdfArray) dict.get("Kids");
		// A field dictionary that is also a widget annotation gets a widget built from its own
		// dictionary. With two or more Kids the widgets come from the kids instead. For example,
		// Kids of size 0 or 1 still yields this self-widget.
		if (ColorUtil.namesEqual(dict.get("Subtype"), "Widget")
				&& (arr == null || arr.size() < 2)) {
			WidgetAnnotation wa = WidgetAnnotation.create(this, dict, res, dests, ctxx, objectId, gen);
			addWidgetEntry(wa);
		}

		if (arr != null) {
			for (int i = 0; i < arr.size(); i++) {
				// Only indirect kid entries are processed; a kid given inline as a direct
				// dictionary is skipped.
				if (arr.getRaw(i) instanceof PdfReference) {
					PdfReference kidRef = (PdfReference) arr.getRaw(i);
					PdfDictionary kidDict = (PdfDictionary) arr.get(i);
					// A kid with a T or Kids entry is a child field. Any other kid is a bare
					// widget and is attached to the nearest named ancestor, not to this field.
					if (kidDict != null
							&& (kidDict.get("T") != null || kidDict
									.get("Kids") != null)) {
						// is a field
						BaseFormField kidField = createField(form, this, kidDict,
								ctxx, kidRef.getObjectNumber(), kidRef.getGeneration(), dests);
						if (kidField != null) {
							kids.add(kidField);
						} else {
							if (Logger.isDebugEnabled()) {
								System.out.println("Null Kid Field");
							}
						}
					} else if (kidDict != null) {
						// add a widget entry
						BaseFormField fld = findNamedAncestor();
						// When no named ancestor of the same field type exists, the widget is
						// dropped.
						if (fld != null) {
							WidgetAnnotation wa = WidgetAnnotation.create(fld, kidDict, res,
									dests, ctxx, kidRef.getObjectNumber(), kidRef.getGeneration());
							if (wa != null) {
								fld.addWidgetEntry(wa);
							}
						}
					}
				}
			}
		}

		// XFA script entries are applied only after the widgets and kids exist.
		if (getForm().getDocument().getSettings().isXfaEnabled(true)) {
			runAction(form.getScriptLookup());
		}
	}

	/**
	 * Attach the field scripts to the appropriate events using the specified
	 * script handler.
	 * 
	 * @param handler
	 */
	protected void attachScripts(ScriptLookup handler) {
	}

	/**
	 *
	 * @param kid
	 * @throws PDFException
	 */
	public void addKid(BaseFormField kid) throws PDFException {
		kids.add(kid);
		PdfArray karr = (PdfArray) getDict().get("Kids");
		if (karr == null) {
			karr = new PdfArray();
			getDict().put("Kids", karr);
		}
		// A kid without an object reference is stored inline in Kids.
		if (kid.getDict().getReference() == null) {
			karr.add(kid.getDict());
		} else {
			karr.add(kid.getDict().getReference());
		}

		// The kid is registered only if the form has no field under its full name yet.
		if (getForm().getField(kid.getFullFieldName()) == null) {
			getForm().addField(kid);
		}
	}

	/**
	 * Get the ancestor (including itself) of this field that has a field name.
	 * Kids fields may not have a name
	 * 
	 * @return
	 */
	private BaseFormField findNamedAncestor() {
		BaseFormField fld = this;
		// The walk stays within ancestors of the same field type and returns the first one that
		// has a name, possibly this field.
		while (fld != null && fld.getFieldType() == getFieldType()) {
			if (fld.getFieldName() != null) {
				return fld;
			}
			fld = fld.getParent();
		}

		if (Logger.isDebugEnabled()) {
			System.out
					.println("Trying to add a widget to an 'empty field' and parent 'real field' could not be found");
		}
		return null;
	}

	/**
	 *
	 * @param wa
	 */
	protected void addWidgetEntry(WidgetAnnotation wa) {
		widgets.add(wa);
	}

	/**
	 * Creates and returns a new AcroForm Field. The field type is determined
	 * from the 'FT' entry in the field dictionary.
	 * 
	 * @param form
	 *            The root AcroForm object
	 * @param parent
	 *            The parent field of this field or null
	 * @param dict
	 *            The dictionary for this field
	 * @param ctx
	 *            The ParseContext
	 * @param objectId
	 *            The object Id
	 * @param gen
	 *            The generation Id
	 * @param dests
	 *            The identified Destinations
	 * @throws PDFException
	 */
	public static BaseFormField createField(AcroForm form, BaseFormField parent,
			PdfDictionary dict, ParseContext ctx, int objectId, int gen,
			Destinations dests) throws PDFException {
		PdfName typeEl = (PdfName) dict.get("FT");
		// When FT is inherited, the parent's flags replace this dictionary's own Ff for choosing
		// the class.
		int flag = ColorUtil.toInt(dict.get("Ff"));

		if (typeEl == null) {
			/*
			 * Type missing, check if the parent has the type information
			 */
			if (parent != null && parent.getFieldType() != null) {
				typeEl = new PdfName(parent.getFieldType());
				flag = parent.getFieldFlags();
			} else if (dict.get("Kids") != null) {
				// A typeless node with kids and no typed parent becomes a pure grouping field.
				return new GroupField(form, parent, dict, ctx, objectId, gen,
						dests);
			} else {
				if (Logger.isDebugEnabled()) {
					System.out.println("Invalid AcroForm field - field type missing");
				}
				// A null result means the dictionary is neither a typed field nor a group. Callers
				// skip it.
				return null;
			}
		}

		if (typeEl.matches("Btn")) {
			// The pushbutton flag (0x10000) is tested before the radio flag (0x8000). A button
			// with neither flag is a checkbox.
			if ((flag & 0x10000) > 0) {
				return new PushButtonField(form, parent, dict, ctx, objectId,
						gen, dests);
			} else if ((flag & 0x8000) > 0) {
				return new RadioButtonField(form, parent, dict, ctx, objectId,
						gen, dests);
			} else {
				return new CheckBoxField(form, parent, dict, ctx, objectId, gen,
						dests);
			}
		} else if (typeEl.matches("Tx")) {
			return new TextField(form, parent, dict, ctx, objectId, gen, dests);
		} else if (typeEl.matches("Ch")) {
			// The combo flag (0x20000) selects a combo box; otherwise a choice field is a list
			// box.
			if ((flag & 0x20000) > 0) {
				return new ComboBoxField(form, parent, dict, ctx, objectId, gen,
						dests);
			} else {
				return new ListBoxField(form, parent, dict, ctx, objectId, gen,
						dests);
			}
		} else if (typeEl.matches("Sig")) {
			return new SignatureField(form, parent, dict, ctx, objectId, gen,
					dests);
		} else {
			Logger.log("Creating unknown field type: "
							+ typeEl.getName());
			return new UnknownField(form, parent, dict, ctx, objectId, gen,
					dests);
		}
	}

	/**
	 * Get the parent field of this field
	 * 
	 * @return the parent field
	 * 
	 */
	public BaseFormField getParent() {
		return parent;
	}

	/**
	 * @return a Vector<FormField> of the kids of this field
	 * 
	 */
	@Override
	public Vector<FormField> getKids() {
		return kids;
	}

	/**
	 * Get the user defined name for this field
	 * 
	 * @return the user defined name
	 * 
	 */
	@Override
	public String getUserName() {
		return userName;
	}

	/**
	 * Get the page index of this field
	 * @return the page index
	 */
	public int getPageIndex() {
		return pageIndex;
	}

	/**
	 * Returns the tab order of this FormField
	 * 
	 * @return tab order
	 */
	public int getTabOrder() {
		return tabOrder;
	}

	/**
	 * Returns the widget annotations belonging to this field.
	 * 
	 * @return a Vector<AnnotationWidget> containing the widgets for this field
	 * 
	 */
	@Override
	public Vector<AnnotationWidget> getWidgets() {
		return widgets;
	}

	public AcroForm getForm() {
		return form;
	}

	/**
	 * @return the default value of the field
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Set the default value of the field
	 * 
	 * @param defaultValue
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;

		// Setting null removes DV instead of writing an empty string.
		if (dict != null) {
			if (defaultValue != null) {
				dict.put("DV", new PdfString(defaultValue));
			} else {
				dict.remove("DV");
			}
		}
	}

	/**
	 * Get the name of the field
	 * 
	 * @return The name of the field, or null if no field name has been set
	 * 
	 */
	@Override
	public String getFieldName() {
		return fieldName;
	}

	protected final String getSafeName() {
		if (fieldName == null)
			return "NullName";

		// Everything from the first '[' is cut when a ']' follows it. For example, "a[0].b[1]"
		// becomes "a".
		String baseName = fieldName;
		int lbrace = baseName.indexOf('[');
		int rbrace = baseName.indexOf(']');

		if (lbrace != -1 && rbrace != -1 && lbrace < rbrace) {
			baseName = baseName.substring(0, lbrace);
		}

		char[] chars = new char[baseName.length()];
		int len = 0;

		for (int i = 0; i < baseName.length(); i++) {
			char c = baseName.charAt(i);

			// Only letters, digits, '_', '-' and '.' survive. For example, "1st name" becomes
			// "1stname".
			if (Character.isDigit(c) || Character.isLetter(c) || c == '_' || c == '-' || c == '.') {
				chars[len] = c;
				len++;
			}
		}

		baseName = new String(chars, 0, len);

		// A name starting with a digit, '-' or '.' gets a leading underscore. For example,
		// "1stname" becomes "_1stname".
		if(baseName.length() > 0) {
			char c = baseName.charAt(0);
			if(!Character.isLetter(c) && c != '_') {
				baseName = "_" + baseName;
			}
		}

		// A name with no surviving characters, such as "!!!", becomes "InvalidName". A null name
		// becomes "NullName".
		if(baseName.length() == 0) {
			baseName = "InvalidName";
		}

		return baseName;
	}

	/**
	 * Builds and returns the fully qualified name of this field.
	 * 
	 * NOTE: The name is a concatenation of the parent field (if there is one)
	 * name with this field's name.
	 * 
	 * @return The dot delimited full name for the field
	 */
	@Override
	public String getFullFieldName() {
		// Only a root field can yield null here. A nameless descendant contributes the text "null"
		// through string concatenation.
		if (parent == null) {
			return getFieldName();
		}
		return parent.getFullFieldName() + "." + getFieldName();
	}

	/**
	 * Get the field with the given fully qualified name identifier. If a field
	 * with the fully qualified name is found it is returned
	 * 
	 * @param fullName
	 *            The fully qualified name of the field to find
	 * @return The field with the fully qualified name
	 */
	public FormField findChild(String fullName) {
		return findChildIn(fullName, kids);
	}

	/*
	 * This method searches for a field with the given name in the given list of
	 * fields
	 */
	private BaseFormField findChildIn(String name, Vector<FormField> fk) {
		// Locate the first dot
		int iDot = name.indexOf('.');

		// The name is split only at its first dot. The first kid whose name starts the path
		// receives the remainder, and siblings are not searched after that. For example,
		// "addr.city" finds kid "addr", then "city" among its kids.
		for (int i = 0; i < fk.size(); i++) {
			BaseFormField currentKid = (BaseFormField)fk.get(i);

			// A whole-name match ignores case, but the prefix test above the descent is
			// case-sensitive.
			if (name.equalsIgnoreCase(currentKid.getFieldName())) {
				return currentKid;
			} else if (iDot != -1 && name.substring(0, iDot).equals(currentKid.getFieldName())) {
				if (currentKid.getKids() != null) {
					return findChildIn(name.substring(iDot + 1),
							currentKid.getKids());
				}
			}
		}

		return null;
	}

	/**
	 * Returns this field and all its descendant fields.
	 * 
	 * @return a Hashtable containing the fields keyed by the fully qualified
	 *         field name
	 * 
	 */
	public Hashtable<String, BaseFormField> getAllFields() {

		// Keys are full names. A descendant with the same full name as an earlier entry overwrites
		// it.
		Hashtable<String, BaseFormField> fields = new Hashtable<String, BaseFormField>();

		// The null check is needed because Hashtable rejects null keys.
		if (getFullFieldName() != null) {
			fields.put(getFullFieldName(), this);
		}

		for (int i = 0; i < kids.size(); i++) {
			Hashtable<String, BaseFormField> f = ((BaseFormField) kids.get(i)).getAllFields();
			fields.putAll(f);
		}

		return fields;

	}

	@Override
	public String getAltFieldName() {
		return altFieldName;
	}

	@Override
	public void setAltFieldName(String altFieldName) {
		this.altFieldName = altFieldName;
		
		if (dict != null){
			dict.put("TU",  new PdfString(altFieldName));
		}
			
		WidgetAnnotation comp;
		JComponent javaComp;
		for (int i = 0; i < getWidgets().size(); i++) {
			comp = (WidgetAnnotation) getWidgets().get(i);

			if (comp.getComponent() != null) {
				javaComp = comp.getComponent();

				// A TooltipWidget recomputes its own tooltip. Other components get the text
				// directly, or an empty string when there is none.
				if (javaComp instanceof TooltipWidget) {
					((TooltipWidget) javaComp).updateToolTip();
				} else {
					if (!ColorUtil.isEmpty(altFieldName)) {
						javaComp.setToolTipText(altFieldName);
					} else {
						javaComp.setToolTipText("");
					}
				}
			}
		}		
	}
	
	/**
	 * Set the name of this field
	 * 
	 * @param name
	 *            The new field name
	 * 
	 */
	@Override
	public void setFieldName(String name) {
		this.fieldName = name;

		if (dict != null) {
			dict.put("T", new PdfString(name));
		}
	}

	/**
	 * Rename a field. The name given is the partial name and not the fully
	 * qualified name.
	 *
	 * @param name
	 */
	public void renameField(String name) {
		// The old full name must be taken before renaming so the form can find the entry to
		// re-key.
		String oldFullName = getFullFieldName();
		setFieldName(name);
		form.fieldRenamed(oldFullName);
	}

	/**
	 * Refresh the widget annotation component appearance
	 *
	 * @throws PDFException
	 */
	protected void refreshWidgets() throws PDFException {
		for (int i = 0; i < widgets.size(); i++) {
			AnnotationWidget aw = (AnnotationWidget) widgets.get(i);
			aw.updateAppearance();
			if (aw.getComponent() != null) {
				aw.getComponent().repaint();
			}
		}
	}

	/**
	 * Get the name of this field for exporting
	 * 
	 * @return The name for this field when exporting its data
	 * 
	 */
	@Override
	public String getMapFieldName() {
		return mapFieldName;
	}

	/**
	 * Returns whether the nonexportable property of this field is set
	 * 
	 * @return true if the field is marked nonexportable
	 * 
	 */
	@Override
	public boolean isNoExport() {
		// Field flag bit 3 (value 4) is NoExport, bit 1 (value 1) is ReadOnly and bit 2 (value 2)
		// is Required.
		if ((getFieldFlags() & 4) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Sets or clears the nonexportable property of this field
	 * 
	 * @param noexport
	 * 
	 */
	@Override
	public void setNoExport(boolean noexport) {
		if (noexport) {
			setFieldFlags(getFieldFlags() | 4);
		} else {
			setFieldFlags(getFieldFlags() & ~4);
		}
	}

	/**
	 * Returns whether the readonly property of this field is set
	 *
	 * @return true if the field is readonly
	 *
	 */
	@Override
	public boolean isReadOnly() {
		if ((getFieldFlags() & 1) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Sets or clears the readonly property of this field
	 * 
	 * @param ro
	 *
	 */
	@Override
	public void setReadOnly(boolean ro) {
		// The early return also skips the kids, so kids whose flag differs from an unchanged
		// parent are not touched.
		if (ro == isReadOnly()) {
			return;
		}

		if (ro) {
			setFieldFlags(getFieldFlags() | 1);
		} else {
			setFieldFlags(getFieldFlags() & ~1);
		}

		// A refresh failure is printed and does not stop the change from reaching the kids.
		try {
			refreshWidgets();
		} catch (PDFException pdfe) {
			pdfe.printStackTrace();
		}

		if (kids != null) {
			for (FormField kid : kids) {
				kid.setReadOnly(ro);
			}
		}
	}

	/**
	 * Returns whether the field is required
	 * 
	 * @return true if the field is required
	 * 
	 */
	@Override
	public boolean isRequired() {
		if ((getFieldFlags() & 2) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Sets or clears the required property of this field
	 * 
	 * @param req
	 * 
	 */
	@Override
	public void setRequired(boolean req) {
		if (req) {
			setFieldFlags(getFieldFlags() | 2);
		} else {
			setFieldFlags(getFieldFlags() & ~2);
		}
	}

	/**
	 * Returns the field flags of this field
	 * 
	 * @return the field flags
	 * 
	 */
	@Override
	public int getFieldFlags() {
		return fieldFlags;
	}

	/**
	 * Set the field flags of this field
	 * 
	 * @param flags
	 * 
	 */
	@Override
	public void setFieldFlags(int flags) {
		this.fieldFlags = flags;

		if(dict != null) {
		    dict.put("Ff", new PdfNumber(fieldFlags));
		}
	}

	/**
	 * Exports the data associated with this field to an xml structure
	 * 
	 * @param nodeRoot
	 * 
	 */
	protected void exportXml(XmlElement nodeRoot) {
		XmlElement nodeField = new XmlElement("field");
		nodeRoot.addChild(nodeField);
		if (getFieldName() != null) {
			nodeField.setAttribute("name", getFieldName());
		}
		writeXml(nodeField);
	}

	/**
	 * @param writer
	 * @throws PDFException
	 * @throws IOException
	 */
	protected final void writeFieldDict(PdfWriter writer)
			throws PDFException, IOException {

		if (getFieldName() != null) {
			writer.writeString("/T(");
			// getBytes() encodes with the platform default charset.
			writer.write(PdfString.encode(getFieldName().getBytes(), false, false));
			writer.writeString(")");
		}

		writeContent(writer);
	}

	/**
	 * @param writer
	 * @throws PDFException
	 * @throws IOException
	 */
	abstract protected void writeContent(PdfWriter writer)
			throws PDFException, IOException;

	/**
	 * @param writer
	 * @throws PDFException
	 */
	protected final void dump(PrintWriter writer)
			throws PDFException {
	}

	/**
	 * Import the data of this field from the fields dictionary given.
	 * 
	 * @param dict
	 * @throws PDFException
	 */
	protected void applyDict(PdfDictionary dict) throws PDFException {
		if (dict == null) {
			return;
		}

		ResourceContext res = form.getResourceContext();

		// Incoming entries overwrite existing ones, but Kids is never replaced, so the kid
		// structure stays intact.
		if (this.dict != null) {
			/*
			 * Merge the given entries, except Kids, into the existing
			 * dictionary
			 */
			Enumeration<String> en = dict.keys();
			while (en.hasMoreElements()) {
				String key = en.nextElement();
				if (!ColorUtil.isEqual(key, "Kids")) {
					this.dict.put(key, dict.get(key));
				}
			}
		}

		/*
		 * Reload the field properties from the dictionary
		 */
		if (this.dict != null) {
			loadFromDict(getParent(), this.dict, null, res);
		} else {
			loadFromDict(getParent(), dict, null, res);
		}

		PdfArray kids = (PdfArray) dict.get("Kids");
		String name;
		BaseFormField targetField;
		if (kids != null && kids.size() > 0) {
			for (int i = 0; i < kids.size(); i++) {
				PdfDictionary kidDict = (PdfDictionary) kids

						.get(i);
				if (kidDict != null) {
					PdfString str = (PdfString) kidDict.get("T");
					if (str != null && str.getText() != null) {
						// Kids are matched by their partial name among this field's kids and
						// updated in place. Unmatched kids are ignored.
						targetField = (BaseFormField) findChild(str.getText());
						if (targetField != null) {
							targetField.applyDict(kidDict);
						}
					}
				}
			}
		}
		// The XFA binding captured by runAction is applied again after the reload.
		applyXmlText(altXmlNode, actionRef);

		refreshWidgets();
	}

	/**
	 * Apply the data of the XML source to the fields of this document
	 * 
	 * @param nodeRoot
	 * @throws PDFException
	 */
	public void importXml(XmlElement nodeRoot) throws PDFException {
		applyXml(nodeRoot);
		refreshWidgets();
	}

	/**
	 * Write a field attribute to the given output stream
	 * 
	 * @param writer
	 *            The output stream the field attribute is to be written to
	 * @param info
	 *            The name of the field attribute to be set
	 * @param value
	 *            The value to be assigned to the field attribute
	 */
	protected void writeAttr(PrintWriter writer, String info, String value) {

		// Null or empty values produce no attribute at all.
		if (!ColorUtil.isEmpty(value)) {
			writer.println(" " + info + "=\"" + ColorUtil.escapeXml(value, null)
					+ "\"");
		}
	}

	/**
	 * Resets all the fields
	 */
	@Override
	public void reset() throws PDFException {
		// Only kids are reset here. Subclasses reset their own values.
		for (int i = 0; i < kids.size(); i++) {
			((BaseFormField) kids.get(i)).reset();
		}
	}

	/**
	 * Returns a string representation of the field.
	 */
	@Override
	public String toString() {
		return "[Field FullName=" + getFullFieldName() + " Type="
				+ getFieldType() + "]";
	}

	/**
	 * Set the visibility of the components for this field
	 * 
	 * @param bVisible
	 */
	@Override
	public void setComponentVisible(boolean bVisible) {
		for (int i = 0; i < widgets.size(); i++) {
			widgets.get(i).setVisible(bVisible);
		}
	}

	@Override
	public void setPrintable(boolean bValue) {
		for (int i = 0; i < widgets.size(); i++) {
			widgets.get(i).setPrintable(bValue);
		}
	}

	@Override
	public void setHidden(boolean bValue) {
		for (int i = 0; i < widgets.size(); i++) {
			widgets.get(i).setHidden(bValue);
		}
	}

	@Override
	public void setMapFieldName(String name) {
		this.mapFieldName = name;

		if (dict != null) {
			dict.put("TM", new PdfString(name));
		}
	}

	/**
	 * Set the UI name for the field
	 * 
	 * @param name
	 * 
	 */
	@Override
	public void setUserName(String name) {
		this.userName = name;

		if (dict != null) {
			dict.put("TU", new PdfString(name));
		}
	}

	/**
	 * Set the tab order for this field
	 * 
	 * @param i
	 */
	public void setTabOrder(int i) {
		tabOrder = i;
	}

	/**
	 * Find the widget annotation of a field making reference to the
	 * objectNumber and generation number passed. There could be more than one
	 * but the first to match will be returned.
	 *
	 * @param fld
	 * @param objectNumber
	 * @param generation
	 * @return
	 */
	public static WidgetAnnotation findWidget(FormField fld, int objectNumber,
			int generation) {
		// Depth-first search: this field's own widgets are checked before any kid. Matching needs
		// both object number and generation.
		if (fld != null) {
			Vector<?> widgets = fld.getWidgets();
			WidgetAnnotation aw;
			for (int i = 0; i < widgets.size(); i++) {
				aw = (WidgetAnnotation) widgets.get(i);
				if (aw.getObjectNumber() == objectNumber && aw.getGeneration() == generation) {
					return aw;
				}
			}

			Vector<FormField> kids = fld.getKids();
			for (int i = 0; i < kids.size(); i++) {
				aw = findWidget(kids.get(i), objectNumber, generation);
				if (aw != null) {
					return aw;
				}
			}
		}
		return null;
	}

	/**
	 * Initialize the widget dictionary based on attributes serialized from the
	 * parent form field dictionary
	 * 
	 * @param fidParent
	 * @param wd
	 */
	protected abstract void bindWidget(BaseFormField fidParent,
			PdfDictionary wd) throws PDFException;

	/**
	 *
	 * @param parent
	 * @param dict
	 * @param dests
	 * @param res
	 * @throws PDFException
	 */
	protected void loadFromDict(BaseFormField parent, PdfDictionary dict,
			Destinations dests, ResourceContext res) throws PDFException {
		// T is preferred; TM supplies the name only when T is absent.
		if (dict.get("T") != null) {
			this.fieldName = dict.get("T").asString();

		} else if (dict.get("TM") != null) {
			this.fieldName = dict.get("TM").asString();
		}

		// Flags come from the parent only when this dictionary has no Ff and no flags are set yet.
		// This uses this.parent, not the parent parameter.
		if (dict.get("Ff") != null) {
			this.fieldFlags = ColorUtil.toInt(dict.get("Ff"));

		} else if (this.fieldFlags == 0 && this.parent != null) {
			this.fieldFlags = this.parent.getFieldFlags();
		}

		// TU fills both userName and altFieldName, and both setters write TU, so the two values
		// share one entry.
		PdfObject obj = dict.get("TU");
		if (obj != null) {
			this.userName = obj.asString();
		}

		obj = dict.get("TM");
		if (obj != null) {
			this.mapFieldName = obj.asString();
		}

		obj = dict.get("TU");
		if (obj != null) {
			this.altFieldName = obj.asString();
		}

		horzTextAlign = getQuadding(dict);

		/*
		 * Process triggers
		 */
		PdfDictionary aad = (PdfDictionary) dict.get("AA");
		if (aad != null) {
			AdditionalActions triggers = new AdditionalActions();
			Vector<Action> actions;
			String key;

			PdfDictionary aa;

			Enumeration<String> en = aad.keys();
			while (en.hasMoreElements()) {
				key = (String) en.nextElement();
				// Only the keystroke, format, validate and calculate triggers are collected; other
				// AA keys are ignored.
				if (ColorUtil.namesEqual(key, AdditionalActions.KEYSTROKE)
						|| ColorUtil.namesEqual(key, AdditionalActions.FORMAT)
						|| ColorUtil.namesEqual(key, AdditionalActions.VALIDATE)
						|| ColorUtil.namesEqual(key, AdditionalActions.CALCULATE)) {
					aa = (PdfDictionary) aad.get(key);
					actions = new Vector<Action>();
					if (aa != null && ActionUtil.collectActions(aa, actions, dests, res.getLayerManager())) {
						// A trigger with collected actions marks the field as script-bearing and
						// flags the document as needing JavaScript.
						dirty = true;
						((BaseDocument) getForm().getDocument()).setNeedsJavaScript(true);
					}
					triggers.put(key, actions);
				}
			}
			this.triggerActions = triggers;
			// Triggers just loaded from the file are not counted as modifications.
			this.triggerActions.setModified(false);
		}

		// Widget binding runs last, after the name, flags and triggers are known.
		bindWidget(parent, dict);
	}

	/**
	 * Return whether this field has executable scripts
	 *
	 * @return
	 */
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Recompute the dirty flag from the JavaScript actions of the trigger
	 * actions.
	 */
	public void updateDirty() {
		// The flag is recomputed from scratch. It is true only if some keystroke, validate,
		// calculate or format trigger holds a JavaScript action.
		dirty = false;
		if (getTriggerActions() == null || getTriggerActions().isEmpty()) {
			return;
		}

		if (getTriggerActions().getKeystrokeActions() != null
				&& getTriggerActions().getKeystrokeActions().size() > 0) {
			Vector<Action> actions = getTriggerActions().getKeystrokeActions();
			for (int i = 0; i < actions.size(); i++) {
				if (actions.get(i) instanceof JavaScriptAction) {
					dirty = true;
					return;
				}
			}
		}

		if (getTriggerActions().getValidateActions() != null
				&& getTriggerActions().getValidateActions().size() > 0) {
			Vector<Action> actions = getTriggerActions().getValidateActions();
			for (int i = 0; i < actions.size(); i++) {
				if (actions.get(i) instanceof JavaScriptAction) {
					dirty = true;
					return;
				}
			}
		}

		if (getTriggerActions().getCalculateActions() != null
				&& getTriggerActions().getCalculateActions().size() > 0) {
			Vector<Action> actions = getTriggerActions().getCalculateActions();
			for (int i = 0; i < actions.size(); i++) {
				if (actions.get(i) instanceof JavaScriptAction) {
					dirty = true;
					return;
				}
			}
		}

		if (getTriggerActions().getFormatActions() != null
				&& getTriggerActions().getFormatActions().size() > 0) {
			Vector<Action> actions = getTriggerActions().getFormatActions();
			for (int i = 0; i < actions.size(); i++) {
				if (actions.get(i) instanceof JavaScriptAction) {
					dirty = true;
					return;
				}
			}
			return;
		}
	}

	/**
	 * Get the quadding of this field
	 * 
	 * @param dict
	 * @return the quadding
	 * @throws PDFException
	 */
	public static int getQuadding(PdfDictionary dict) throws PDFException {
		int alignment;
		// Only 0, 1 and 2 are valid. Any other Q value, or a missing one, gives -1. For example,
		// Q=3 gives -1.
		if (dict.get("Q") != null) {
			alignment = ColorUtil.toInt(dict.get("Q"));

			if (alignment >= 0 && alignment <= 2) {
				return alignment;
			}
		}
		return -1;
	}

	/**
	 *
	 * @param dict
	 * @return
	 * @throws PDFException
	 */
	public static String getFullName(PdfDictionary dict) throws PDFException {
		String parentName = null, kidName = null;
		if (dict.get("T") != null) {
			kidName = ((PdfString) dict.get("T")).asString();
		}

		if (dict.get("Parent") != null) {
			parentName = getFullName((PdfDictionary) dict
					.get("Parent"));
		}

		StringBuffer sb = new StringBuffer();
		boolean bAppendedDot = false;

		// An empty parent name adds no dot. For example, parent "a" with kid "b" gives "a.b", and
		// a kid without T under "a" gives "a".
		if (!ColorUtil.isEmpty(parentName)) {
			sb.append(parentName);
			bAppendedDot = true;
		}

		if (kidName != null) {
			if (bAppendedDot) {
				sb.append(".");
			}
			sb.append(kidName);
		}
		return sb.toString();
	}

	/**
	 * Return the field's appearance object
	 *
	 * @return the appearance object
	 */
	public FormFieldAppearance getAppearance() {
		return appearance;
	}

	/**
	 * Set the page index of this field
	 * 
	 * @param index
	 */
	public void setPageIndex(int index) {
		pageIndex = index;
	}

	/**
	 * Get the horizontal alignment of this field
	 *
	 * @return 0-Left, 1-Middle, 2-Right, -1-Not set (i.e. use AcroForms 'Q')
	 */
	public int getHorzTextAlign() {
		// Resolution order: own value, then the parent's (itself resolved up the chain), then the
		// form default.
		if (horzTextAlign != -1) {
			return horzTextAlign;
		}

		// Inherit from the parent field
		if (parent != null && parent.getHorzTextAlign() != -1) {
			return parent.getHorzTextAlign();
		}

		return form.getDefaultAlignment();
	}

	/**
	 * Set the horizontal alignment of the field
	 *
	 * @param align
	 *            0-Left, 1-Middle, 2-Right
	 */
	public void setHorzTextAlign(int align) throws PDFException {
		// The value is not range-checked. It is written to Q as given.
		if (horzTextAlign == align) {
			return;
		}

		horzTextAlign = align;
		if (dict != null) {
			dict.put("Q", new PdfNumber(align));
		}
		refreshWidgets();
	}

	/**
	 * Initialize this field. Find the action that applies for this field and
	 * initialize it based on the xml script
	 *
	 * @param handler
	 * @throws PDFException
	 */
	public void runAction(ScriptLookup handler) throws PDFException {
		if (handler != null) {
			ScriptEntry ske = resolveAction(this, handler);
			if (ske != null) {
				xmlNode = ske.getXmlNode();
				altXmlNode = ske.getAltXmlNode();
				actionRef = ske.getRef();

				// A script entry without an alternate node clears the field's action. With one,
				// the node is applied, resolved through the ref when present.
				if(altXmlNode == null) {
					clearAction();
				} else {
					if (actionRef != null) {
						applyXmlNodesWithRef(altXmlNode, xmlNode, actionRef);
					} else {
						applyXmlNodes(altXmlNode, xmlNode);
					}
				}
			}
		}
	}

	protected static ScriptEntry resolveAction(BaseFormField fld, ScriptLookup handler) {
		ScriptEntry ske = null;

		/*
		 * Check for an xml script by field
		 */
		if (fld.fieldName != null) {
			// Lookup order: by field object, then by name, then by map name. The first hit wins.
			ske = handler.findScriptEntry(fld);
		}

		if (ske == null && fld.fieldName != null) {
			// Check if the action was assigned by name
			ske = handler.findScriptEntryByName(fld.fieldName);
		}

		if (ske == null && fld.mapFieldName != null) {
			// Check if the action was assigned by map name
			ske = handler.findScriptEntryByName(fld.mapFieldName);
		}
		
		return ske;
	}

	/**
	 * Returns true if the field can be traversed somehow
	 *
	 * @return
	 */
	public boolean hasTraversal() {

		// True when this field or any descendant has a traversal/traverse element.
		if (xmlNode != null) {
			XmlElement nt = xmlNode.getChild("traversal");
			if (nt != null) {
				nt = nt.getChild("traverse");
				if (nt != null) {
					return true;
				}
			}
		}
		/*
		 * Check the children
		 */
		if (kids != null) {
			for (int i = 0; i < kids.size(); i++) {
				BaseFormField kid = (BaseFormField) kids.get(i);
				if (kid.hasTraversal()) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Find the traversal reference to another field
	 *
	 * @param xmlNode
	 * @param type
	 * @param bWithoutOperation
	 * @return
	 */
	private static String findTraversalRef(XmlElement xmlNode, String type,
			boolean bWithoutOperation) {
		if (xmlNode == null) {
			return null;
		}
		XmlElement nt = xmlNode.getChild("traversal");
		if (nt != null) {
			Vector<XmlElement> traversals = nt
					.getChildren("traverse");

			for (int j = 0; j < traversals.size(); j++) {
				nt = (XmlElement) traversals
						.get(j);

				String operation = nt.getAttribute("operation");

				// The first "traverse" whose operation matches, ignoring case, wins. With
				// bWithoutOperation, one lacking an operation also matches. The returned ref may
				// be null.
				if (type.equalsIgnoreCase(operation)
						|| (operation == null && bWithoutOperation)) {
					String m = nt.getAttribute("ref");
					return m;
				}
			}
		}
		return null;
	}

	/**
	 * Build the tab order of the kids of this form field. The kids are sorted
	 * by position and then followed from the 'first' traversal reference
	 * through the 'next' references of each field.
	 *
	 * @param list
	 */
	public void collectTabOrder(Vector<FormField> list) {
		if (!hasKids()) {
			return;
		}

		if (xmlNode != null) {
			Vector<FormField> fields = new Vector<FormField>();
			fields.addAll(kids);
			// Kids are visited in position order: top to bottom by the "y" attribute, then left to
			// right by "x". Because the sort is stable, fields without an XML node compare equal
			// and keep their original kid order.
			Collections.sort(fields, new TraversalComparator());
			int index = 0;

			// The first field to start from Or 0
			String trv = null;
			XmlElement xml = xmlNode.getChild("traversal");
			if (xml != null) {
				// Without a "first" reference, or when it names no kid, traversal starts at the
				// topmost, leftmost kid.
				trv = findTraversalRef(xmlNode, "first", false);
				if (trv != null) {
					index = indexOfField(trv, fields);
					if (index == -1)
						index = 0;
				}
			}

			BaseFormField field;
			int toIndex;
			while (fields.size() > 0) {
				// Each pass removes one field, so the loop ends after exactly kids.size() passes,
				// even if the traversal references form a cycle.
				field = (BaseFormField) fields.remove(index);
				list.add(field);
				// Descendants are appended right after their parent, so the list is depth-first.
				field.collectTabOrder(list);

				// By default the next field is the one that slid into the removed slot. For
				// example, with [A,B,C] and index 0, removing A leaves [B,C] and B is taken next.
				// Removing the last element wraps back to index 0.
				toIndex = index;
				if (toIndex == fields.size()) {
					toIndex = 0;
				}

				// A "traverse" with no operation attribute also counts as "next". Lookups only
				// search fields not yet visited, so a reference to an already-ordered field is not
				// found.
				trv = findTraversalRef(field.xmlNode, "next", true);

				if (trv != null) {
					int nextIndex = indexOfField(trv, fields);
					if (nextIndex != -1) {
						toIndex = nextIndex;
					} else {
						// The index wasn't found. Search the traversal of the
						// script entry of this field
						ScriptEntry ske = resolveAction(this, form.getScriptLookup());
						// The fallback looks up the script entry of this container field, not of
						// the field just added.
						if (ske != null) {
							trv = findTraversalRef(ske.getXmlNode(), "next", true);
							if (trv != null) {
								nextIndex = indexOfField(trv, fields);
								if (nextIndex != -1) {
									toIndex = nextIndex;
								}
							}
						}
					}
				}
				index = toIndex;
			}
		} else {
			// Without an XFA node, the tab order is simply the kids' dictionary order,
			// depth-first.
			for (int i = 0; i < kids.size(); i++) {
				BaseFormField field = (BaseFormField) kids.get(i);
				list.add(field);
				field.collectTabOrder(list);
			}
		}
	}

	/**
	 * Returns true if this field has kids
	 *
	 * @return
	 */
	public boolean hasKids() {
		if (kids != null && kids.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true if this field has widgets
	 *
	 * @return
	 */
	public boolean hasWidgets() {
		if (widgets != null && widgets.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/*
	 * Get the index of a reference field in the vector of form fields. If the
	 * field cannot be found a -1 will be returned
	 */
	private int indexOfField(String refField, Vector<FormField> vec) {
		for (int i = 0; i < vec.size(); i++) {
			BaseFormField field = (BaseFormField) vec.get(i);
			if (refField.equalsIgnoreCase(field.getFieldName())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 *
	 * @return
	 */
	public PdfDictionary getDict() {
		return dict;
	}

	/**
	 * Set the form of this field
	 *
	 * @param f
	 */
	public void setForm(AcroForm f) {
		form = f;
	}

	/**
	 * Add a field listener. The field listener is generally used to monitor
	 * changes to the field object such as the receiving and loss of focus for
	 * instance to modify other field values in the form
	 *
	 * @param fl
	 */
	@Override
	public void addFieldListener(FieldListener fl) {
		if (listeners == null) {
			listeners = new Vector<FieldListener>();
		}
		listeners.add(fl);
	}

	/**
	 * Add a mouse listener to the field
	 *
	 * @param ml
	 */
	@Override
	public void addMouseListener(MouseListener ml) {
		// Only widgets that already have a component get the listener. Widgets added later do not.
		if (widgets != null) {
			MouseListenerWrapper mlw = new MouseListenerWrapper(ml);
			for (int i = 0; i < widgets.size(); i++) {
				JComponent comp = ((AnnotationWidget) widgets.get(i)).getComponent();
				if (comp != null) {
					comp.addMouseListener(mlw);
				}
			}
		}
	}

	/**
	 * Add a key listener to the field
	 *
	 * @param kl
	 */
	@Override
	public void addKeyListener(KeyListener kl) {
		if (widgets != null) {
			KeyListenerWrapper klw = new KeyListenerWrapper(kl);
			for (int i = 0; i < widgets.size(); i++) {
				if (((AnnotationWidget) widgets.get(i)).getComponent() != null) {
					((AnnotationWidget) widgets.get(i)).getComponent()
							.addKeyListener(klw);
				}
			}
		}
	}

	/**
	 * Remove a field listener
	 *
	 * @param fl
	 */
	@Override
	public void removeFieldListener(FieldListener fl) {
		if (listeners != null && listeners.contains(fl)) {
			listeners.remove(fl);
		}
	}

	/**
	 * Inform all field listeners that this field has either got focus (0) or
	 * lost focus (1)
	 *
	 * @param type
	 */
	public void fireFocus(int type) {
		if (listeners != null) {
			for (int i = 0; i < listeners.size(); i++) {
				// 0 means gained and 1 means lost. Other values notify nobody.
				if (type == 0) {
					listeners.get(i).focusGained(this);
				} else if (type == 1) {
					listeners.get(i).focusLost(this);
				}
			}
		}
	}

	/**
	 * Inform all field listeners that the value of this field has changed
	 *
	 * @param oldValue
	 * @param newValue
	 */
	public void fireValueChanged(Object oldValue, Object newValue) {
		if (listeners != null) {
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).valueChanged(this, oldValue, newValue);
			}
		}
	}

	/**
	 * Flatten this field. The widget annotations and the kids are flattened
	 * and the field is removed from the form.
	 */
	@Override
	public void flattenField() throws PDFException {
		// Widgets are flattened first, then kids, and only then is the field removed from the
		// form.
		for (int i = 0; i < widgets.size(); i++) {
			((WidgetAnnotation) widgets.get(i)).flatten();
		}

		for (int i = 0; i < kids.size(); i++) {
			((BaseFormField) kids.get(i)).flattenField();
		}

		form.removeField(this);
	}

	/**
	 *
	 * @param field
	 * @return
	 * @throws PDFException
	 */
	public boolean removeKid(FormField field) throws PDFException {
		if (!hasKids()) {
			return false;
		}

		// Only the kids vector is changed here, not the Kids array. Removing the last kid also
		// removes this field from the form.
		if (kids.contains(field)) {
			kids.remove(field);
			if (kids.size() == 0) {
				form.removeField(this);
			}
			return true;
		}

		boolean b = false;
		// The search stops at the first subtree that removed the field.
		for (int i = 0; i < kids.size() && !b; i++) {
			b = ((BaseFormField) kids.get(i)).removeKid(field);
		}
		return b;
	}

	/**
	 *
	 * @param kids
	 * @param fldDict
	 * @return
	 * @throws PDFException
	 */
	public static boolean removeFromKids(PdfArray kids, PdfDictionary fldDict)
			throws PDFException {
		boolean b = false;
		for (int i = 0; i < kids.size() && !b; i++) {
			// Matching is by identity with resolved dictionaries. Entries are assumed to resolve
			// to dictionaries.
			if (kids.get(i) == fldDict) {
				kids.remove(i);
				b = true;
			} else if (((PdfDictionary) kids.get(i))
					.get("Kids") != null) {
				b = removeFromKids(
						(PdfArray) ((PdfDictionary) kids.get(i))
								.get("Kids"), fldDict);
			}
		}
		return b;
	}

	/**
	 *
	 * @return
	 */
	@Override
	public AdditionalActions getTriggerActions() {
		return triggerActions;
	}

	/**
	 * Sets the trigger actions associated with this field
	 *
	 * @param triggerActions
	 *
	 */
	@Override
	public void setTriggerActions(AdditionalActions triggerActions) {
		this.triggerActions = triggerActions;
	}

	/**
	 * @return the JavaScriptContext.
	 */
	protected JavaScriptContext getScriptContext() {
		return ((BaseDocument) getForm().getDocument()).getJavaScriptContext();
	}

	/**
	 * Run the calculation scripts of this field.
	 *
	 * @param causeField
	 * @throws PDFException
	 */
	public void runCalculation(FormField causeField) throws PDFException {
		JavaScriptContext ctx = getScriptContext();
		if (ctx != null && getTriggerActions() != null) {
			Vector<Action> actions = getTriggerActions().getCalculateActions();

			if (actions != null) {
				for (int i = 0; i < actions.size(); i++) {
					Action ba = (Action) actions.get(i);
					if (ba instanceof JavaScriptAction) {

						Field causedFld = null;
						if (causeField != null) {
							causedFld = ctx.getField(causeField);
						}

						Event ev = ctx.runCalculate(
								(JavaScriptAction) ba,
								ctx.getField(this),
								causedFld, getFullFieldName());

						// A calculation is applied only when the script leaves rc true. A null
						// value just repaints without changing the value.
						if (ev.jsGet_rc()) {

							if (ev.jsGet_value() != null) {
								setValue(ev.jsGet_value());
							} else {
								refreshWidgets();
							}
						}
					}
				}
			}
		}
	}

	/**
	 *
	 * @return
	 * @throws PDFException
	 */
	public Event runKeystroke(String value) throws PDFException {
		if (value == null) {
			return null;
		}

		String strAcceptedKeystroke = value;
		Event ev = null;

		JavaScriptContext ctx = getScriptContext();
		// The script run is the first JavaScript keystroke action, invoked as a keystroke event with
		// the whole value as the change. For example, "abc" gives selection 0 to 3.
		JavaScriptAction action = getKeystrokeAction();
		if (ctx != null && action != null) {

			ev = ctx.runKeystroke(
					(JavaScriptAction) action,
					ctx.getField(this), new Integer(0),
					"",
					"",
					Boolean.FALSE, Boolean.FALSE, Boolean.FALSE,
					new Integer(0),
					new Integer(strAcceptedKeystroke.length()),
					getFullFieldName(), strAcceptedKeystroke,
					Boolean.TRUE);

			if (!ev.jsGet_rc()) {
				return ev;
			}
		}
		return ev;
	}

	/**
	 * Evaluate all the validate entry
	 *
	 * @param value
	 * @return
	 * @throws PDFException
	 */
	protected Event runValidate(String value) throws PDFException {
		if (value == null) {
			return null;
		}
		// Validators run in order, each receiving the value the previous one returned. The first
		// one to clear rc stops the chain and its event is returned.
		String strAcceptedKeystroke = value, str;

		Event ev = null;
		JavaScriptContext ctx = getScriptContext();
		if (ctx != null && getTriggerActions() != null
				&& getTriggerActions().getValidateActions() != null) {

			Vector<Action> actionCtl = getTriggerActions()
					.getValidateActions();
			for (int i = 0; i < actionCtl.size(); i++) {
				if (actionCtl.get(i) instanceof JavaScriptAction) {
					Field field = ctx
							.getField(this);
					ev = ctx
							.runValidate(
									(JavaScriptAction) actionCtl.get(i),
									field,
									strAcceptedKeystroke,
									strAcceptedKeystroke,
									Boolean.FALSE,
									Boolean.FALSE,
									Boolean.FALSE, getFullFieldName(),
									strAcceptedKeystroke);
					if (!ev.jsGet_rc()) {
						return ev;
					}
					str = ev.jsGet_value().toString();
					strAcceptedKeystroke = str;
				}
			}
		}
		return ev;
	}

	/**
	 * Activate the widget whose component target name matches the given name.
	 *
	 * @param strTooltip
	 * @throws PDFException
	 */
	protected void activateWidget(String strTooltip) throws PDFException {
		AnnotationWidget aw;
		for (int i = 0; i < widgets.size(); i++) {
			aw = (AnnotationWidget) widgets.get(i);
			if (aw.getComponent() != null) {
				// Components of this field's widgets must be ActionComponents here. The highlight
				// is set later on the Swing event thread, after activation.
				final ActionComponent ac = (ActionComponent) aw.getComponent();
				if (ac.getTargetName().equals(strTooltip)) {
					ac.activate();
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							ac.setHighlighted(true);
						}
					});

					return;
				}
			}
		}

	}

	/**
	 *
	 * @param wad
	 * @throws PDFException
	 */
	public void addWidget(WidgetAnnotation wad) throws PDFException {
		// A widget already in the list only needs its field re-registered with the form when the
		// field has dropped out of the field list.
		if (getWidgets().contains(wad)) {
			if (!getForm().getFieldList().contains(this)) {
				getForm().registerField(null,
						(PdfReference) getDict().getRaw("Parent"), this);
			}
		} else {
			// First widget: the field dictionary is merged into the widget dictionary, so field
			// and widget share one object.
			if (getWidgets().size() == 0) {
				// Re-resolve the parent field in the form
				if (getParent() != null){
					// The parent is looked up again by full name because the form may now hold a
					// different object under that name. The Parent entry is repointed to match.
					BaseFormField p = getForm().findField(getParent().getFullFieldName());
					if (p != getParent() ) {
						parent = p;// reset the parent
						getDict().put("Parent", p.getDict().getReference());
					}
				}
				getForm().registerField(null,
						(PdfReference) getDict().getRaw("Parent"), this);
				replaceWidget(wad);
			} else {
				// With no Kids array, the single existing widget is still merged with the field.
				// It is split first: the field entries move to a new dictionary, and that widget
				// becomes its first kid.
				PdfArray arr = (PdfArray) getDict().get("Kids");
				if (arr == null) {
					replaceDictionary(((WidgetAnnotation) getWidgets().get(0)).extractFieldDictionary(new PdfDictionary()));
					((WidgetAnnotation) getWidgets().get(0)).getDictionary()
							.put("Parent", getDict().getReference());
					arr = new PdfArray();
					getDict().put("Kids", arr);
					arr.add(((WidgetAnnotation) getWidgets().get(0)).getDictionary().getReference());
				}
				// Every additional widget points back to the field through Parent and is listed in
				// Kids, by reference when it has one and inline otherwise.
				wad.getDictionary().put("Parent", getDict().getReference());

				if (wad.getDictionary().getReference() == null) {
					arr.add(wad.getDictionary());
				} else {
					arr.add(wad.getDictionary().getReference());
				}
			}
			addWidgetEntry(wad);
		}
	}

	/**
	 * @param widget
	 * @throws PDFException
	 */
	public void removeWidget(WidgetAnnotation widget) throws PDFException {
		// Kids entries are matched by identity with the widget's resolved dictionary.
		PdfArray arr = (PdfArray) getDict().get("Kids");

		if (arr != null && arr.size() > 0) {
			for (int i = 0; i < arr.size(); i++) {
				if (arr.get(i) == widget.getDictionary()) {
					arr.remove(i);
					break;
				}
			}

			// With zero or one entries left, the Kids array is dropped. A lone remaining widget is
			// merged back into the field just below.
			if (arr.size() == 0 || arr.size() == 1) {
				// remove the '/Kids array'
				getDict().remove("Kids");
			}
		}

		// remove the widget from the form field list
		getWidgets().remove(widget);

		// if there is only one widget left, then this full field name can be
		// moved to the widget dictionary
		if (getWidgets().size() == 1) {
			// Merging the last widget keeps the field-and-widget-in-one-dictionary form.
			replaceWidget((WidgetAnnotation) getWidgets().get(0));
		}else if(getWidgets().size() == 0) {
			// A field with no widgets left is removed from the form.
			getForm().removeField(this);
		}
	}

	/**
	 * @param widget
	 * @throws PDFException
	 */
	public void replaceWidget(WidgetAnnotation widget) throws PDFException {
		if (widget.getDictionary() == null) {
			return;
		}
		// Nothing is done when the widget already shares the field's dictionary.
		if (widget.getDictionary() != dict) {
			// Both Parent entries are cleared before the copy, so copying the field entries
			// neither keeps the widget's link to this field nor carries over the field's own
			// Parent. The field's former Parent is restored afterwards.
			widget.getDictionary().remove("Parent");
			PdfObject parentObj = dict.getRaw("Parent");
			dict.remove("Parent");// remove the parent entry

			// copy over field definition attributes
			widget.getDictionary().mergeFrom(getDict(),
					new Hashtable<PdfObject, PdfReference>());

			// Every reference to the old field dictionary in the AcroForm Fields array and in the
			// parent's Kids is swapped for the widget's reference. Matching is by object identity.
			PdfArray arr = (PdfArray) getForm().getFormDictionary().get("Fields");
			if (arr != null) {
				// replace in the field list as well
				for (int i = 0; i < arr.size(); i++) {
					if (arr.get(i) == dict) {
						arr.set(i, widget.getDictionary().getReference());
						break;
					}
				}
			}

			if (getParent() != null) {
				// replace in the kids of the parent field
				arr = (PdfArray) getParent().getDict()
						.get("Kids");
				if (arr != null) {
					for (int i = 0; i < arr.size(); i++) {
						if (arr.get(i) == dict) {
							arr.set(i, widget.getDictionary().getReference());
							break;
						}
					}
				}
			}

			// After this, this.dict is the widget's dictionary, so later setters write into it.
			if (parentObj != null) {
				// set the former parent onto the new dictionary
				widget.getDictionary().put("Parent", parentObj);
			}

			// set the field dictionary to match the widget's dictionary that
			// was just serialized into
			dict = widget.getDictionary();
		}
	}

	/**
	 * @param widgetDict
	 * @throws PDFException
	 */
	public void replaceDictionary(PdfDictionary widgetDict) throws PDFException {
		// The indirect object that held the old dictionary now holds the new one, so existing
		// references to that object stay valid.
		if (dict.getParent() != null) {
			dict.getParent().replaceObject(widgetDict);
		}

		// update the fields list dict
		PdfArray arr = (PdfArray) getForm().getFormDictionary().get("Fields");
		if (arr != null) {
			for (int i = 0; i < arr.size(); i++) {
				if (arr.get(i) == dict) {
					arr.set(i, widgetDict.getReference());
					break;
				}
			}
		}
		// update the parent field's Kids dict
		if (getParent() != null) {
			// The parent's Kids entry is swapped as well, so the tree keeps pointing at the live
			// dictionary.
			getParent().replaceKidDict(dict, widgetDict);
		}

		dict = widgetDict;
	}

	/**
	 *
	 * @param fname
	 * @throws PDFException
	 */
	public void setParentField(String fname) throws PDFException {
		if (parent != null) {
			parent.removeKidRef(this);
			parent = null;
			getDict().remove("Parent");
		}

		// Passing null only detaches the field and registers it as a top-level field.
		if (fname == null) {
			// we have removed only the parent
			getForm().registerField(null, null, this);
		} else {
			BaseFormField newParent = getForm().findField(fname);
			// The field is removed from the form under its old full name before being re-added
			// under the new one.
			getForm().removeField(this);
			// The parent must be set before addKid, because addKid checks the form by the kid's
			// full name, which now includes the new parent.
			parent = newParent;
			parent.addKid(this);
			getDict().put("Parent",
					parent.getDict().getReference());
		}
	}

	/**
	 * @param oldKidDict
	 * @param newKidDict
	 * @throws PDFException
	 */
	public void replaceKidDict(PdfDictionary oldKidDict,
			PdfDictionary newKidDict) throws PDFException {
		PdfArray kids = (PdfArray) getDict().get("Kids");
		if (kids != null && kids.size() > 0) {
			for (int i = 0; i < kids.size(); i++) {
				if (kids.get(i) == oldKidDict) {
					kids.set(i, newKidDict.getReference());
					break;
				}
			}
		}
	}

	/**
	 *
	 * @param kid
	 * @return
	 * @throws PDFException
	 */
	public PdfObject removeKidRef(BaseFormField kid) throws PDFException {
		PdfArray arr = (PdfArray) getDict().get("Kids");
		PdfObject ref = null;

		if (arr != null && arr.size() > 0) {
			for (int i = 0; i < arr.size(); i++) {
				if (arr.get(i) == kid.getDict()) {
					ref = arr.remove(i);
					break;
				}
			}

			// An empty Kids array is deleted rather than written out empty.
			if (arr.size() == 0) {
				getDict().remove("Kids");
			}
		}

		// This is checked before the kid is removed from the vector. A field whose only kid is
		// leaving is itself removed from the form.
		if (getKids().size() == 1 && getKids().contains(kid)) {
			getForm().removeField(this);
		}
		getKids().remove(kid);

		return ref;
	}

	/**
	 * Update the actions associated with the field for a given trigger action
	 * event
	 *
	 * @param evAction
	 */
	public void updateActions(String evAction) {
		PdfDictionary prevAction, action, parent;
		Action ba;

		try {
			// Failures are printed and not rethrown, so a caller cannot tell whether AA was
			// rewritten.
			if (triggerActions != null && !triggerActions.isEmpty()) {
				parent = (PdfDictionary) dict.get("AA");
				if (parent == null) {
					parent = new PdfDictionary();
					dict.put("AA", parent);
				}

				if (triggerActions.get(evAction) != null
						&& triggerActions.get(evAction).size() > 0) {

					prevAction = null;

					// Several actions for one event are chained through Next. For example, actions
					// A, B and C give AA/event = A, A.Next = B and B.Next = C.
					for (int i = 0; i < triggerActions.get(evAction).size(); i++) {
						ba = (Action) triggerActions.get(evAction).get(i);
						action = ActionUtil.createActionDict(ba, null);

						if (prevAction == null) {
							parent.put(evAction, action);
						} else {
							prevAction.put("Next", action);
						}
						prevAction = action;
					}

				} else {
					// remove the action of this event if one is found
					if (parent.getRaw(evAction) != null) {
						parent.remove(evAction);
					}
				}
			} else {
				// With no trigger actions at all, the whole AA entry is removed rather than left
				// empty.
				if (dict.getRaw("AA") != null) {
					dict.remove("AA");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method initializes common properties of a widget dictionary
	 *
	 * @param wdict
	 * @param fieldName
	 * @param ftype
	 * @param rect
	 * @param angleRot
	 * @param mk
	 * @param alignment
	 * @param defaultAppearance
	 */
	public static void initWidgetDict(PdfDictionary wdict, String fieldName,
			String ftype, Rectangle2D rect, double angleRot, PdfDictionary mk,
			int alignment, String defaultAppearance) {
		// T and FT are written only for a named widget. An unnamed one relies on its parent field
		// for both.
		if (fieldName != null) {
			wdict.put("T", new PdfString(fieldName));
			wdict.put("FT", new PdfName(ftype));
		}
		wdict.put("Subtype", new PdfName("Widget"));
		wdict.put("Type", new PdfName("Annot"));
		wdict.put("Rect",
				PdfConverter.toPdfRectArray(rect, angleRot));

		// The rotation is stored in MK/R only when it is not a multiple of 360. For example, 90 is
		// stored and 360 is omitted. mk must not be null.
		if (alignment % 360 != 0) {
			mk.put("R", new PdfNumber(alignment));
		}

		wdict.put("MK", mk);
		wdict.put("DA", new PdfString(
				defaultAppearance));
		// Annotation flag 4 is Print, so new widgets are printable.
		wdict.put("F", new PdfNumber(4));
	}

	/**
	 * Get the keystroke action of this field, as a JavaScript action
	 *
	 * @return
	 */
	public JavaScriptAction getKeystrokeAction() {
		if (getTriggerActions() != null
				&& getTriggerActions().getKeystrokeActions() != null) {
			Vector<Action> actions = getTriggerActions()
					.getKeystrokeActions();
			for (int i = 0; i < actions.size(); i++) {
				if (actions.get(i) instanceof JavaScriptAction) {
					return ((JavaScriptAction) actions.get(i));
				}
			}
		} else {
			return null;
		}
		return null;
	}

	/**
	 * Get the format action of this field, as a JavaScript action
	 *
	 * @return
	 */
	public JavaScriptAction getFormatAction() {
		if (getTriggerActions() != null
				&& getTriggerActions().getFormatActions() != null) {
			Vector<Action> actions = getTriggerActions()
					.getFormatActions();
			for (int i = 0; i < actions.size(); i++) {
				if (actions.get(i) instanceof JavaScriptAction) {
					return ((JavaScriptAction) actions.get(i));
				}
			}
		} else {
			return null;
		}
		return null;
	}

	public XmlElement getXmlNode() {
		return xmlNode;
	}

	/**
	 *
	 * @return
	 * @throws PDFException
	 */
	public XmlElement toXml() throws PDFException {
		XmlElement node = new XmlElement("field");
		if (getFieldName() != null) {
			node.setAttribute("name", getFieldName());
		}

		// Only widgets are serialized; kids are not included.
		for (AnnotationWidget aw : widgets) {
			node.addChild(((WidgetAnnotation) aw).toXml());
		}
		return node;
	}

	/**
	 * Wraps a mouse listener so that its events report this field as their
	 * source.
	 */
	private class MouseListenerWrapper implements MouseListener {
		/**
		 * Initialize with the actual mouse listener
		 *
		 * @param ml
		 */
		public MouseListenerWrapper(MouseListener ml) {
			this.ml = ml;
		}

		@Override
		public void mouseClicked(MouseEvent evt) {
			// The event's source is rewritten to the field before delegating, so listeners see the
			// field rather than the Swing component.
			evt.setSource(BaseFormField.this);
			ml.mouseClicked(evt);
		}

		@Override
		public void mouseEntered(MouseEvent evt) {
			evt.setSource(BaseFormField.this);
			ml.mouseEntered(evt);
		}

		@Override
		public void mouseExited(MouseEvent evt) {
			evt.setSource(BaseFormField.this);
			ml.mouseExited(evt);
		}

		@Override
		public void mousePressed(MouseEvent evt) {
			evt.setSource(BaseFormField.this);
			ml.mousePressed(evt);
		}

		@Override
		public void mouseReleased(MouseEvent evt) {
			evt.setSource(BaseFormField.this);
			ml.mouseReleased(evt);
		}

		private MouseListener ml;
	}

	/**
	 * Wraps a key listener so that its events report this field as their
	 * source.
	 */
	private class KeyListenerWrapper implements KeyListener {
		/**
		 * Constructor
		 *
		 * @param kl
		 */
		public KeyListenerWrapper(KeyListener kl) {
			this.kl = kl;
		}

		@Override
		public void keyTyped(KeyEvent evt) {
			evt.setSource(BaseFormField.this);
			kl.keyTyped(evt);
		}

		@Override
		public void keyPressed(KeyEvent evt) {
			evt.setSource(BaseFormField.this);
			kl.keyPressed(evt);
		}

		@Override
		public void keyReleased(KeyEvent evt) {
			evt.setSource(BaseFormField.this);
			kl.keyReleased(evt);
		}

		private KeyListener kl;
	}

	/*
	 * Compare the vertical and horizontal positions of two fields for the
	 * purpose of tabbing over fields based on their position
	 */
	private static class TraversalComparator implements Comparator<FormField> {

		@Override
		public int compare(FormField f1, FormField f2) {
			XmlElement n1 = ((BaseFormField) f1).xmlNode;
			XmlElement n2 = ((BaseFormField) f2).xmlNode;

			if (n1 != null && n2 != null) {
				double y1 = MeasurementParser.parseToMillimeters(n1.getAttribute("y"));
				double y2 = MeasurementParser.parseToMillimeters(n2.getAttribute("y"));

				if (y1 < y2) {
					return -1;
				}

				if (y1 > y2) {
					return 1;
				}

				double x1 = MeasurementParser.parseToMillimeters(n1.getAttribute("x"));
				double x2 = MeasurementParser.parseToMillimeters(n2.getAttribute("x"));

				if (x1 < x2) {
					return -1;
				}

				if (x1 > x2) {
					return 1;
				}
			}

			return 0;
		}
	}
}
