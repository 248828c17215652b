/*
 * Builds and maintains a tree of interactive PDF form fields from AcroForm field dictionaries, and
 * links each field to its widget annotations, its child fields and optional XML layout data. The
 * constructor reads the field's own entries, resolves its appearance and resources, then walks the
 * Kids array: nameless entries become widgets of the nearest named ancestor, and the others become
 * child fields through the createField factory. When the form has a layout source, each field
 * looks up its layout and action nodes by name and applies them. Setters keep the cached values
 * and the retained PDF dictionary in step. The layout nodes also drive tab order through traversal
 * references and a top-to-bottom, left-to-right sort.
 */
package com.solvalio.pdf.form.field;

import com.solvalio.logging.Logger;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotations.widget.WidgetAnnotation;
import com.solvalio.pdf.annotations.widget.WidgetValueMapper;
import com.solvalio.pdf.form.FieldListener;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.objects.PdfArray;
import com.solvalio.pdf.objects.PdfDictionary;
import com.solvalio.pdf.objects.PdfInteger;
import com.solvalio.pdf.objects.PdfName;
import com.solvalio.pdf.objects.PdfObject;
import com.solvalio.pdf.objects.PdfReference;
import com.solvalio.pdf.objects.PdfString;
import com.solvalio.pdf.util.PdfTextWriter;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdfViewer.document.DocumentContext;
import com.solvalio.pdfViewer.attachments.ParentResources;
import com.solvalio.pdfViewer.attachments.ViewerContext;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Subclasses supply the value handling and the PDF and XML output, while this base class owns the
 * name, flags, alignment, widget, kid and listener bookkeeping shared by every field type.
 */
public abstract class FormFieldBase implements FormField {
	/**
	 * Replaced only through the package-private setForm; used for form-level defaults, the layout
	 * source and field removal during flattening.
	 */
	protected AcroForm form;
	private FieldAppearance appearance;
    private String defaultAppearance;
    private String userName;
    private String altFieldName;
    private String fieldName;
    private int fieldFlags;
    private String mapFieldName;
    /**
     * Holds -1 when no Q entry was read, which makes getHorzTextAlign fall back to the parent and
     * then to the form default.
     */
    private int horzTextAlign = -1;

    /**
     * Holds the source dictionary only when the constructor got keepDict true; while it is null,
     * the setters change the Java fields alone and write nothing back.
     */
    protected PdfDictionary dictionary;
    private FormFieldBase parent;
    /**
     * Holds child FormFieldBase objects only; nameless Kids entries go to a widget list instead.
     */
    protected Vector kids;
    /**
     * WidgetAnnotation objects that display this field; a widget whose dictionary has no T and no
     * Kids is attached to the nearest named ancestor, not to the field that lists it.
     */
    protected Vector widgets;

    // Explicitly set the tab order for this field
    private int tabOrder;
    private int rotation;

    /**
     * Both nodes stay null until applyFormData finds a matching entry in the layout source; the
     * layout node then feeds tab order and traversal.
     */
    protected XmlTree.Node layoutNode;
    protected XmlTree.Node actionNode;

    /**
     * These three masks test and set the lowest three bits of the Ff value held in fieldFlags.
     */
    public static final int READ_ONLY = 1;
    public static final int REQUIRED = 1 << 1;
    public static final int NO_EXPORT = 1 << 2;

    /**
     * Created on the first addFieldListener call, so code that reads it must allow for null.
     */
    private Vector fieldListeners;

    /**
     * Called by addFieldNode after the name attribute has been set on the new node.
     */
    protected abstract void addSubclassXml(XmlTree.Node node);

    /**
     * Called by writePdfField after the /T entry, so implementations must not write the name
     * again.
     */
    protected abstract void writeFieldBody(PdfTextWriter writer) throws PDFException, IOException;

    protected abstract void writeXmlContent(XmlTree.Node node) throws PDFException;

    protected abstract void applyNodeValue(XmlTree.Node formDataNode, boolean doReset);

    public abstract String getFieldType();

    protected abstract boolean hasValue();

    /**
     * Returns false only when the field already has a value and doReset is false; for example, a
     * filled field with doReset false gives false, while an empty field gives true either way.
     */
    protected boolean isEnabledFor(boolean doReset) {
        if (hasValue()) {
            if (!doReset) {
                return false;
            }
        }
        return true;
    }

    /**
     * Called by applyFormData when a layout match has no action node.
     */
    protected abstract void resetValue() throws PDFException;

    /**
     * Called by mergeDictionary with the current action node, which may be null if no layout match
     * was found.
     */
    protected abstract void readNode(XmlTree.Node actionNode);

    /**
     * Called by applyFormData only when the action node is not null; the layout node may still be
     * null.
     */
    protected abstract void applyNodes(XmlTree.Node actionNode, XmlTree.Node layoutNode2) throws PDFException;

    /**
     * Subclass hooks such as loadSubclassFields and applyNodes run inside this constructor, before
     * any subclass constructor body or field initializer, so overrides can rely only on state set
     * in this class.
     */
    protected FormFieldBase(AcroForm form, FormFieldBase parent, PdfDictionary dict, ParentResources parentResources,
                            ViewerContext context, int pageObj, int pageGen, boolean keepDict,
                            DocumentContext documentRef) throws PDFException {
        this.form = form;
        this.parent = parent;

        kids = new Vector();
        widgets = new Vector();
        fieldFlags = 0;

        // Reads T, Ff, TU, TM, DA and Q first, because the default appearance fallback and the
        // appearance creation below depend on the DA string loaded here.
        loadDictionary(parent, dict);

        // With keepDict false the dictionary field stays null, so later setters cannot write
        // changes into the PDF object.
        if (keepDict) {
            dictionary = dict;
        }
        // A field without its own DA takes the form-wide default appearance.
        if (defaultAppearance == null) {
            defaultAppearance = form.getDefaultAppearance();
        }
        ParentResources resources = parentResources;

        // A DR entry that is a dictionary builds a new resource chain for this field and its kids;
        // a DR of any other type is removed from the dictionary and the inherited resources are
        // used unchanged.
        PdfObject dr = dict.get("DR");
        if (dr != null) {
            if (dr instanceof PdfDictionary) {
                ParentResources formRes = new ParentResources(null, (PdfDictionary) dr);
                resources = new ParentResources(formRes, parentResources.getDictionary(null, false));
            } else {
                dict.remove("DR");
            }
        }

        // The appearance is built from the raw DA string and the resolved resources before the
        // string is normalized, so the stored string and the one used to build the appearance can
        // differ.
        appearance = FieldAppearance.create(defaultAppearance, resources, context);

        defaultAppearance = FieldAppearance.normalize(defaultAppearance);

        // A dictionary that is both field and widget adds itself as its own first widget, using
        // the page object and generation numbers passed in.
        if (ColorUtil.namesEqual(dict.get("Subtype"), "Widget")) {
            addWidget(WidgetAnnotation.create(this, dict, keepDict, context, documentRef, resources, pageObj, pageGen));
        }

        // Each Kids element must be a dictionary and must have an indirect reference, because its
        // object and generation numbers are passed on to the widget or child field.
        PdfArray kidList = (PdfArray) dict.get("Kids");

        if (kidList != null) {
            for (int i = 0; i < kidList.size(); i++) {
                PdfReference kidRef = kidList.getReference(i);
                PdfDictionary kId = (PdfDictionary) kidList.get(i);

                // An entry with neither T nor Kids is a bare widget; any other entry is built as a
                // child field with this field as its parent.
                if (kId.get("T") == null && kId.get("Kids") == null) {
                    // Widget annotation
                    FormFieldBase realParent = findNamedAncestor();

                    // When no named ancestor of the same field type exists, the widget is dropped
                    // and only a debug message is printed.
                    if (realParent != null) {
                        WidgetAnnotation widget = WidgetAnnotation.create(realParent, kId, keepDict,
                                context, documentRef, resources, kidRef.getObjectNumber(), kidRef.getGeneration());
                        if (widget != null) {
                            realParent.addWidget(widget);
                        }
                    }
                } else {//is a form field
                    // build the appropriate field based on type
					FormFieldBase kid = createField(form, this, kId, resources, context,
							kidRef.getObjectNumber(), kidRef.getGeneration(), keepDict, documentRef);

					// createField returns null for a dictionary with no type and no Kids; such a
					// kid is skipped rather than stored.
					if (kid != null) {
						kids.add(kid);
					} else {
						if (Logger.isDebug()) {
							System.out.println("Null Kid Field");
						}
					}
                }
            }
        }

        // Runs after all kids are built, so a parent's form data is applied after its whole
        // subtree has been applied.
        applyFormData(form.getLayoutSource());
    }

    public void addChild(FormFieldBase kid) {
        kids.add(kid);
    }

    /**
     * Starts at this field and climbs parents while their getFieldType result is the same String
     * reference; it returns the first one with a non-null name and stops at the first ancestor of
     * another type.
     */
    private FormFieldBase findNamedAncestor() {
        FormFieldBase ancestor = this;
        while (ancestor != null && ancestor.getFieldType() == getFieldType()) {
            if (ancestor.getFieldName() != null) {
                return ancestor;
            }

            ancestor = ancestor.getParent();
        }

        if (Logger.isDebug()) {
            System.out.println("Trying to add a widget to an 'empty field' and parent 'real field' could not be found");
        }
        return null;
    }

    protected void addWidget(WidgetAnnotation widget) {
        widgets.add(widget);
    }

    /**
     * Chooses the concrete class from FT and the Ff bits; a child with no FT takes the parent's
     * type and flags, as in the PDF rule that these entries are inherited.
     */
    static FormFieldBase createField(AcroForm form, FormFieldBase parent, PdfDictionary dict,
                                     ParentResources resources, ViewerContext vc, int pageObjNum,
                                     int pageGenNum, boolean keepDict,
                                     DocumentContext documentRef) throws PDFException {
        FormFieldBase kid = null;

        PdfName ft = (PdfName) dict.get("FT");
        int fieldFlags = ColorUtil.toInt(dict.get("Ff"));

        // For example, a child under a text field that has no FT becomes a TextField with the
        // parent's flags, even when the child has its own Ff entry.
        if (ft == null) {
            if (parent != null && parent.getFieldType() != null) {
                ft = new PdfName(parent.getFieldType());
                fieldFlags = parent.getFieldFlags();
            } else {
                // A typeless dictionary with Kids becomes a GroupField that only groups other
                // fields.
                if (dict.get("Kids") != null) {
                    // form fields with no value
                    kid = new GroupField(form, parent, dict, resources, vc, pageObjNum, pageGenNum, keepDict, documentRef);
                    return kid;
                }

                if (Logger.isDebug()) {
                    System.out.println("Invalid Acroform field - field type missing");
                }

                return null;
            }
        }

        // The push-button bit is tested before the radio bit, so a dictionary with both bits set
        // becomes a PushButtonField, and one with neither becomes a CheckBoxField.
        if (ft.matches("Btn")) {
            // pushbutton flag
            if ((fieldFlags & 0x10000) > 0) {
                kid = new PushButtonField(form, parent, dict, resources, vc, pageObjNum, pageGenNum, keepDict, documentRef);
            // radio flag
            } else if ((fieldFlags & 0x8000) > 0) {
                kid = new RadioButtonField(form, parent, dict, resources, vc, pageObjNum, pageGenNum, keepDict, documentRef);
            } else {
                kid = new CheckBoxField(form, parent, dict, resources, vc, pageObjNum, pageGenNum, keepDict, documentRef);
            }
        } else if (ft.matches("Tx")) {
            kid = new TextField(form, parent, dict, resources, vc, pageObjNum, pageGenNum, keepDict, documentRef);
        } else if (ft.matches("Ch")) {
            // combo box flag
            if ((fieldFlags & 0x20000) > 0) {
                kid = new ComboBoxField(form, parent, dict, resources, vc, pageObjNum, pageGenNum, keepDict, documentRef);
            } else {
                kid = new ListBoxField(form, parent, dict, resources, vc, pageObjNum, pageGenNum, keepDict, documentRef);
            }
        } else if (ft.matches("Sig")) {
            kid = new SignatureField(form, parent, dict, resources, vc, pageObjNum, pageGenNum, keepDict, documentRef);
        } else {
            // Any FT other than Btn, Tx, Ch or Sig stops the whole build with an exception instead
            // of skipping the field.
            throw new PDFException("Unknown field type: " + ft.getName());
        }

        return kid;
    }

    /**
     * @return the parent
     */
    public FormFieldBase getParent() {
        return parent;
    }

    /**
     * @return The default appearance string of this field.
     */
    public String getDefaultAppearance() {
        return defaultAppearance;
    }

    /**
     * @param da The defaultAppearance to set.
     */
    public void setDefaultAppearance(String da) {
        defaultAppearance = da;
    }

    /**
     * @return the kids
     */
    public Vector getKids() {
        return kids;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * @return Returns the rotation.
     */
    public int getRotation() {
        return rotation;
    }

    /**
     * @return Returns the tab order.
     */
    public int getTabOrder() {
        return tabOrder;
    }

    /**
     * @return Returns the widgets.
     */
    public Vector getWidgets() {
        return widgets;
    }

    /**
     * @return Returns the form.
     */
    public AcroForm getForm() {
        return form;
    }

    /**
     * @return Returns the fieldName.
     */
    public String getFieldName() {
        return fieldName;
    }

    /**
     * Requires a non-null fieldName. It produces a name usable as an XML element name: it drops an
     * index suffix, keeps only letters, digits, underscore, hyphen and period, and prefixes an
     * underscore when the first kept character is not a letter or underscore.
     */
    protected String getXmlSafeName() {
        String xmlName = fieldName;

        // Only the first '[' and the first ']' are used; for "addr[0]" the result is "addr", but
        // for "a]b[c]" the close bracket comes first, nothing is cut, and filtering gives "abc".
        int openBracket = xmlName.indexOf('[');
        int closeBracket = xmlName.indexOf(']');

        if (openBracket != -1 && closeBracket != -1 && openBracket < closeBracket) {
            xmlName = xmlName.substring(0, openBracket);
        }

        char safeName[] = new char[xmlName.length()];
        int n = 0;

        for (int i = 0; i < xmlName.length(); i++) {
            char c = xmlName.charAt(i);

            if (Character.isDigit(c) || Character.isLetter(c) || c == '_' || c == '-' || c == '.') {
                safeName[n] = c;
                n++;
            }
        }

        String result = new String(safeName, 0, n);

        // For example, "1st name" filters to "1stname" and then becomes "_1stname".
        if (result.length() > 0) {
            char first = result.charAt(0);

            if (!Character.isLetter(first) && first != '_') {
                result = "_" + result;
            }
        }

        // A name that filters to nothing, such as "##", yields "InvalidName", so several fields
        // can map to the same XML name.
        if (result.length() == 0) {
            result = "InvalidName";
        }

        return result;
    }

    /**
     * @return Returns the full field name (includes parent field hierarchy),
     * should be unique for each field
     */
    public String getFullFieldName() {
        // Joins the names up the parent chain with dots, for example "form.addr.city" for a field
        // named city under addr under form.
        return parent == null ? getFieldName() : parent.getFullFieldName() + "." + getFieldName();
    }

    /**
     * Retrieves a field object given the fully qualified name.
     *
     * @param fullName The full name.
     * @return The matching field, or null.
     */
    public FormFieldBase findField(String fullName) {
        return findFieldIn(fullName, kids);
    }

    /**
     * Searches only the given container and below, never the field it is called on, and compares
     * names without regard to case.
     */
    private FormFieldBase findFieldIn(String fullName, Vector container) {
        int dot = fullName.indexOf('.');

        for (int i = 0; i < container.size(); i++) {
            FormFieldBase field = (FormFieldBase) container.get(i);

            // A whole-name match is checked first, so a kid literally named "addr.city" wins over
            // a kid city under a kid addr.
            if (fullName.equalsIgnoreCase(field.getFieldName())) {
                return field;
            }

            // For "addr.city", dot is 4, so a kid named "addr" is entered and the search goes on
            // with "city" among its kids; only the first dot splits the name at each level.
            if (dot != -1 && fullName.substring(0, dot).equalsIgnoreCase(field.getFieldName())) {
                if (field.getKids() != null) {
                    FormFieldBase found = findFieldIn(fullName.substring(dot + 1), field.getKids());
                    if (found != null) {
                        return found;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Retrieves a map of field objects.  The key of the map is the
     * full field name.
     *
     * @return Field map.
     */
    public Hashtable getFieldMap() {
        // Requires a non-null full name for every field in the subtree, since Hashtable rejects
        // null keys.
        Hashtable map = new Hashtable();

        map.put(getFullFieldName(), this);

        for (int i = 0; i < kids.size(); i++) {
            FormFieldBase field = (FormFieldBase) kids.get(i);
            // When two fields share a full name, the entry copied in later replaces the earlier
            // one.
            map.putAll(field.getFieldMap());
        }

        return map;
    }

    /**
     * @return the alternative field name.
     */
    public String getAltFieldName() {
        return altFieldName;
    }

    /**
     * @param n The name to set.
     */
    public void setAltFieldName(String n) {
        // Writes TU, the same key that setUserName writes and that loadDictionary reads into both
        // userName and altFieldName.
        altFieldName = n;

        if (dictionary != null) {
            dictionary.put("TU", new PdfString(n));
        }
    }

    /**
     * @param n The fieldName to set.
     */
    public void setFieldName(String n) {
        fieldName = n;

        if (dictionary != null) {
            dictionary.put("T", new PdfString(n));
        }
    }

    /**
     * Tells every widget that the value changed, then repaints only those widgets that already
     * have a component.
     */
    protected void refreshWidgets() throws PDFException {
        for (int i = 0; i < widgets.size(); i++) {
            WidgetAnnotation w = (WidgetAnnotation) widgets.get(i);
            w.fieldValueChanged();
            if (w.getComponent() != null) {
                w.getComponent().repaint();
            }
        }
    }

    /**
     * @return the mapFieldName
     */
    public String getMapFieldName() {
        return mapFieldName;
    }

    /**
     * The flag accessors below all go through setFieldFlags, so a retained dictionary keeps its Ff
     * entry in step.
     */
    public boolean isNoExport() {
        return (getFieldFlags() & NO_EXPORT) != 0;
    }

    public void setNoExport(boolean noExport) {
        if (noExport) {
            setFieldFlags(getFieldFlags() | NO_EXPORT);
        } else {
            setFieldFlags(getFieldFlags() & ~NO_EXPORT);
        }
    }

    public boolean isReadOnly() {
        return (getFieldFlags() & READ_ONLY) != 0;
    }

    public void setReadOnly(boolean readOnly) {
        if (readOnly) {
            setFieldFlags(getFieldFlags() | READ_ONLY);
        } else {
            setFieldFlags(getFieldFlags() & ~READ_ONLY);
        }
    }

    public boolean isRequired() {
        return (getFieldFlags() & REQUIRED) != 0;
    }

    public void setRequired(boolean required) {
        if (required) {
            setFieldFlags(getFieldFlags() | REQUIRED);
        } else {
            setFieldFlags(getFieldFlags() & ~REQUIRED);
        }
    }

    /**
     * @return the fieldFlags
     */
    public int getFieldFlags() {
        return fieldFlags;
    }

    /**
     * Replaces all flag bits at once; callers that change one bit must read, mask and write, as
     * setReadOnly does.
     */
    public void setFieldFlags(int flags) {
        fieldFlags = flags;

        if (dictionary != null) {
            dictionary.put("Ff", new PdfInteger(fieldFlags));
        }
    }

    /**
     * Adds one "field" element under the given parent, omits the name attribute for nameless
     * fields, and leaves the rest of the content to the subclass.
     */
    protected void addFieldNode(XmlTree.Node parent) {
        XmlTree.Node fieldNode = new XmlTree.Node("field");
        parent.addChild(fieldNode);

        if (getFieldName() != null) {
            fieldNode.setAttribute("name", getFieldName());
        }

        addSubclassXml(fieldNode);
    }

    /**
     * Final, so every subclass writes the name in the same way; the name is encoded as a PDF
     * string and followed by a newline.
     */
    protected final void writePdfField(PdfTextWriter writer) throws PDFException, IOException {
        if (getFieldName() != null) {
            writer.write("/T " + PdfString.encodeString(getFieldName().toCharArray(), true, false) + "\n");
        }

        writeFieldBody(writer);
    }

    /**
     * Merges an updated dictionary into this field and its named kids, reloads the cached values,
     * and refreshes the widgets; a null dict does nothing.
     */
    protected void mergeDictionary(PdfDictionary dict) throws PDFException {
        if (dict != null) {
            if (dictionary != null) {
                Enumeration e = dict.keys();
                while (e.hasMoreElements()) {
                    String key = (String) e.nextElement();

                    // Kids is not copied, so the existing kid structure stays; kids are updated
                    // one by one below instead.
                    if (!ColorUtil.isEqual(key, "Kids")) {
                        dictionary.put(key, dict.get(key));
                    }
                }
            }

            // Reloading from the merged retained dictionary keeps old entries that the update did
            // not supply; without a retained dictionary only the update's entries are read, so
            // fieldName and the other cached values keep their earlier values when the update
            // lacks them.
            if (dictionary != null) {
                loadDictionary(getParent(), dictionary);
            } else {
                loadDictionary(getParent(), dict);
            }
            PdfArray kidRefs = (PdfArray) dict.get("Kids");

            if (kidRefs != null && kidRefs.size() > 0) {
                for (int i = 0; i < kidRefs.size(); i++) {
                    PdfDictionary kidDict = (PdfDictionary) kidRefs.get(i);

                    if (kidDict != null) {
                        PdfString fieldNameObj = (PdfString) kidDict.get("T");

                        if (fieldNameObj != null && fieldNameObj.getText() != null) {
                            // findField searches this field's kids without regard to case; an
                            // updated kid with no matching existing field is ignored, because no
                            // new fields are created here.
                            FormFieldBase kidField = findField(fieldNameObj.getText());

                            if (kidField != null) {
                                kidField.mergeDictionary(kidDict);

                            }
                        }
                    }
                }
            }

            // Reapplies the current action node to the reloaded state before the widgets are
            // refreshed, so the widgets show the merged values.
            readNode(actionNode);
            refreshWidgets();
            // update widgets
        }
    }

    public void writeXml(XmlTree.Node node) throws PDFException {
        writeXmlContent(node);
    }

    /**
     * Applies the substitutions to this field's widgets, then to each kid's subtree.
     */
    public void applyValues(Hashtable substitutions) {
        for (int i = 0; i < widgets.size(); i++) {
            WidgetValueMapper.apply((WidgetAnnotation) widgets.get(i), substitutions);
        }

        for (int i = 0; i < kids.size(); i++) {
            ((FormFieldBase) kids.get(i)).applyValues(substitutions);
        }
    }

    /**
     * Writes nothing for null or empty values; otherwise it writes one line of the form
     * name="value", with the value XML-escaped.
     */
    protected void writeAttribute(PrintWriter writer, String name, String value) {
        if (!ColorUtil.isEmpty((Object) value)) {
            writer.println(" " + name + "=\"" + ColorUtil.escapeXml(value, (Vector) null) + "\"");
        }
    }

    /**
     * Resets only the kids here; the field's own value is left to subclasses.
     */
    public void reset() throws PDFException {
        for (int i = 0; i < kids.size(); i++) {
            ((FormFieldBase) kids.get(i)).reset();
        }
    }

    public String toString() {
        return "[Field FullName=" + getFullFieldName() + " Type=" + getFieldType() + "]";
    }

    public void setComponentVisible(boolean visible) {
        for (int i = 0; i < widgets.size(); i++) {
            ((WidgetAnnotation) widgets.get(i)).setComponentVisible(visible);
        }
    }

    public void setPrintable(boolean printable) {
        for (int i = 0; i < widgets.size(); i++) {
            ((WidgetAnnotation) widgets.get(i)).setPrintable(printable);
        }
    }

    public void setHidden(boolean hidden) {
        for (int i = 0; i < widgets.size(); i++) {
            ((WidgetAnnotation) widgets.get(i)).setHidden(hidden);
        }
    }

    public void setMapFieldName(String name) {
        mapFieldName = name;

        if (dictionary != null) {
            dictionary.put("TM", new PdfString(mapFieldName));
        }
    }

    public void setUserName(String userName) {
        this.userName = userName;

        if (dictionary != null) {
            dictionary.put("TU", new PdfString(this.userName));
        }
    }

    public void setTabOrder(int tabOrder) {
        this.tabOrder = tabOrder;
    }

    /**
     * Walks the tree depth first and checks a field's own widgets before its kids. It returns the
     * first widget whose object number equals pageIndex and whose generation number equals yIndex,
     * or null.
     */
    public static WidgetAnnotation findWidgetAt(FormFieldBase field, int pageIndex, int yIndex) {
        if (field != null) {
            Vector widgets = field.getWidgets();

            for (int i = 0; i < widgets.size(); i++) {
                WidgetAnnotation widget = (WidgetAnnotation) widgets.get(i);

                // Comparing both numbers picks out one indirect object.
                if (widget.getObjectNumber() == pageIndex && widget.getGenerationNumber() == yIndex) {
                    return widget;
                }
            }

            // The subtree of each kid is searched in full before the next kid is tried.
            Vector kids = field.getKids();
            WidgetAnnotation hit = null;

            for (int i = 0; i < kids.size(); i++) {
                hit = findWidgetAt((FormFieldBase) kids.get(i), pageIndex, yIndex);
                if (hit != null) {
                    return hit;
                }
            }
        }

        return null;
    }

    protected abstract void loadSubclassFields(FormFieldBase parent, PdfDictionary dict) throws PDFException;

    /**
     * Reads the field's own entries into the cached values; entries that are missing leave the
     * earlier values, except Q, which always resets the alignment.
     */
    protected void loadDictionary(FormFieldBase parent, PdfDictionary dict) throws PDFException {
        PdfString t = (PdfString) dict.get("T");
        if (t != null) {
            fieldName = t.getText();
        }

        // Without its own Ff, the field takes the parent's flags, but only while its flags are
        // still 0, so a reload never replaces flags that are already set.
        if (dict.get("Ff") != null) {
            fieldFlags = ColorUtil.toInt(dict.get("Ff"));

        } else if (fieldFlags == 0 && this.parent != null) {
            fieldFlags = this.parent.getFieldFlags();
        }

        // The TU entry is read into userName here and into altFieldName below.
        PdfString un = (PdfString) dict.get("TU");

        if (un != null) {
            userName = un.getText();
        }

        PdfString mapName = (PdfString) dict.get("TM");

        if (mapName != null) {
            mapFieldName = mapName.getText();
        }
        PdfString altName = (PdfString) dict.get("TU");

        if (altName != null) {
            altFieldName = altName.getText();
        }

        // A DA problem is printed only in debug mode and leaves the earlier default appearance in
        // place.
        try {
            PdfString da = (PdfString) dict.get("DA");

            if (da != null) {
                defaultAppearance = da.getText();
            }
        } catch (PDFException pe) {
            if (Logger.isDebug()) {
                System.out.println("Problem with DA in readDictionary in Acroform Field");
                pe.printStackTrace();
            }
        }

        // A missing Q gives -1, so a reload without Q clears an alignment set earlier and the
        // value is inherited again.
        horzTextAlign = FormFieldBase.parseQuadding(dict);

        // Runs last, so subclasses see name, flags and appearance already loaded.
        loadSubclassFields(parent, dict);
    }

    /**
     * Maps the PDF quadding value (0 left, 1 centered, 2 right) to the
     * alignment values 2, 0 and 4; -1 when not set.
     */
    public static int parseQuadding(PdfDictionary dict) throws PDFException {
        // Any Q value other than 0, 1 or 2, such as 3, also returns -1.
        if (dict.get("Q") != null) {
            int q12 = ColorUtil.toInt(dict.get("Q"));
            if (q12 == 0) {
                return 2;
            } else if (q12 == 1) {
                return 0;
            } else if (q12 == 2) {
                return 4;
            }
        }

        return -1;
    }

    public FieldAppearance getAppearance() {
        return appearance;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getHorzTextAlign() {
        // For example, own value -1 with a parent that has Q = 1 gives 0; when no ancestor has a
        // value, the parent call itself ends at the form default.
        if (horzTextAlign != -1) {
            return horzTextAlign;
        } else if (parent != null && parent.getHorzTextAlign() != -1) {
            return parent.getHorzTextAlign();
        } else {
            return form.getDefaultHorzTextAlign();
        }
    }

    public void setHorzTextAlign(int align) throws PDFException {
        if (horzTextAlign == align) {
            return;
        }

        horzTextAlign = align;

        if (dictionary != null) {
            // back to the PDF quadding value
            int align2 = 0;
            // Reverses parseQuadding: 0 becomes Q 1 and 4 becomes Q 2; every other value,
            // including 2 and -1, writes Q 0.
            if (align == 0) {
                align2 = 1;
            } else if (align == 4) {
                align2 = 2;
            }

            // For example, setting 4 stores Q 2, which parseQuadding reads back as 4.
            dictionary.put("Q", new PdfInteger(align2));
        }

        // Skipped when the alignment has not changed, because of the early return above.
        refreshWidgets();
    }

    /**
     * A null layout source or a field with no match leaves the layout and action nodes and the
     * value unchanged.
     */
    public void applyFormData(LayoutSource layoutSource) throws PDFException {
        if (layoutSource != null) {
            FieldNodes ff = findSourceValue(this, layoutSource);
            if (ff != null) {
                layoutNode = ff.getLayoutNode();
                actionNode = ff.getActionNode();

                // A match without an action node clears the value; a match with one applies both
                // nodes.
                if (actionNode == null) {
                    resetValue();
                } else {
                    applyNodes(actionNode, layoutNode);
                }
            }
        }
    }

    /**
     * Tries the full dotted name, then the field's own name, then its TM mapping name, and returns
     * the first match; a nameless field is matched only by its mapping name.
     */
    private static FieldNodes findSourceValue(FormFieldBase field, LayoutSource layoutSource) {
        FieldNodes ff = null;

        if (field.fieldName != null) {
            ff = layoutSource.find(field.getFullFieldName());
        }

        if (ff == null && field.fieldName != null) {
            ff = layoutSource.find(field.fieldName);
        }

        if (ff == null && field.mapFieldName != null) {
            ff = layoutSource.find(field.mapFieldName);
        }

        return ff;
    }

    /**
     * True when this field's layout node has a traversal child that contains at least one traverse
     * element, or when any kid in its subtree is such a field.
     */
    public boolean hasTraversal() {
        if (layoutNode != null) {
            XmlTree.Node traversal = layoutNode.getChild("traversal");
            if (traversal != null && traversal.getChild("traverse") != null) {
                return true;
            }
        }

        if (kids != null) {
            for (int i = 0; i < kids.size(); i++) {
                FormFieldBase field = (FormFieldBase) kids.get(i);
                if (field.hasTraversal()) {
                    return true;
                }
            }
        } else {
            return false;
        }

        return false;
    }

    /**
     * Returns the ref of the first traverse element whose operation equals op, ignoring case. With
     * defaultFirst it also accepts the first element that has no operation attribute. For example,
     * with [operation=first ref=A] then [ref=B], op "next" with defaultFirst gives B, and op
     * "first" without it gives A.
     */
    private static String findTraversalRef(XmlTree.Node layoutNode, String op, boolean defaultFirst) {
        if (layoutNode == null) {
            return null;
        }

        XmlTree.Node traversalNode = layoutNode.getChild("traversal");

        if (traversalNode != null) {
            Vector traversal = traversalNode.getChildren("traverse");
            XmlTree.Node traverseNode;
            String opAttr;
            for (int i = 0; i < traversal.size(); i++) {
                traverseNode = (XmlTree.Node) traversal.get(i);
                opAttr = traverseNode.getAttribute("operation");
                if (op.equalsIgnoreCase(opAttr) || opAttr == null && defaultFirst) {
                    return traverseNode.getAttribute("ref");
                }
            }
        }

        return null;
    }

    /**
     * Adds the kids to tabOrder in pre-order, each kid followed by its own subtree; fields without
     * kids add nothing.
     */
    public void collectTabOrder(Vector tabOrder) {
        if (!hasKids()) {
            return;
        }

        // Without a layout node, kids keep their dictionary order.
        if (layoutNode != null) {
            // Start with a traversal on the top left, unless specified otherwise
            Vector fields = new Vector();
            // Fields are removed from this sorted copy as they are visited, so each kid is added
            // once and the loop ends when the copy is empty.
            fields.addAll(kids);

            // sort the fields by y coordinate, then by x coordinate
            Collections.sort(fields, new PositionComparator());

            // Starts with the top-left kid unless this field's traversal has a "first" ref that
            // names a kid; a ref that names no kid also falls back to index 0.
            int traverseIndex = 0;
            if (layoutNode.getChild("traversal") != null) {
                String firstRef = findTraversalRef(layoutNode, "first", false);
                if (firstRef != null) {
                    int index = indexOfField(firstRef, fields);
                    traverseIndex = index != -1 ? index : 0;
                }
            }

            // For example, sorted [A y=10, B y=20, C y=30] with no refs gives A, B, C; if A's next
            // ref names C, the order is A, C, B.
            while (fields.size() > 0) {
                FormFieldBase currentField = (FormFieldBase) fields.remove(traverseIndex);
                tabOrder.add(currentField);
                currentField.collectTabOrder(tabOrder);
                // After the removal, the old index already points at the next field in sorted
                // order; it wraps to 0 when the removed field was the last one.
                int nextIndex = traverseIndex;

                if (nextIndex == fields.size()) {
                    nextIndex = 0;
                }

                // Looks for an operation of "next", or an element with no operation attribute, in
                // the visited kid's layout node.
                String nextRef = findTraversalRef(currentField.layoutNode, "next", true);

                // A ref that names a kid not yet visited sets the next index; a ref to an already
                // visited kid falls through to the fallback.
                while (nextRef != null) {
                    int index = indexOfField(nextRef, fields);
                    if (index != -1) {
                        nextIndex = index;
                        break;
                    }

                    // fall back to this field's own "next" reference, once
                    FieldNodes ff = findSourceValue(this, form.getLayoutSource());
                    // Uses this parent field's own "next" ref as the second candidate.
                    if (ff != null) {
                        String parentRef = findTraversalRef(ff.getLayoutNode(), "next", true);
                        // The parent ref is the same on every pass, so on the second pass it
                        // equals nextRef, becomes null, and the loop always ends after at most two
                        // lookups.
                        nextRef = parentRef != null && !parentRef.equalsIgnoreCase(nextRef) ? parentRef : null;
                    } else {
                        nextRef = null;
                    }
                }

                // When no ref matched, the index stays on the sorted successor.
                traverseIndex = nextIndex;
            }
        } else {
            // Without layout, each kid and its subtree are added in stored order.
            for (int i = 0; i < kids.size(); i++) {
                FormFieldBase field = (FormFieldBase) kids.get(i);
                tabOrder.add(field);
                field.collectTabOrder(tabOrder);
            }
        }
    }

    public boolean hasKids() {
        if (kids != null && kids.size() > 0) {
            return true;
        }

        return false;
    }

    public boolean hasWidgets() {
        if (widgets != null && widgets.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Compares names without regard to case and returns the first match or -1; null names never
     * match.
     */
    private int indexOfField(String fieldName2, Vector fields) {
        for (int i = 0; i < fields.size(); i++) {
            if (fieldName2.equalsIgnoreCase(((FormFieldBase) fields.get(i)).getFieldName())) {
                return i;
            }
        }

        return -1;
    }

    private static class PositionComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            if (o1 instanceof FormFieldBase && o2 instanceof FormFieldBase) {
                FormFieldBase field1 = (FormFieldBase) o1;
                FormFieldBase field2 = (FormFieldBase) o2;
                XmlTree.Node nodeA = field1.layoutNode;
                XmlTree.Node nodeB = field2.layoutNode;
                // When either field has no layout node the pair compares as equal, so
                // Collections.sort, being stable, keeps their relative order.
                if (nodeA != null && nodeB != null) {
                    double y1 = Measure.toDouble(nodeA.getAttribute("y"));
                    double y2 = Measure.toDouble(nodeB.getAttribute("y"));
                    if (y1 < y2) {
                        return -1;
                    } else if (y1 > y2) {
                        return 1;
                    } else {
                        // if equal y's, sort by x
                        double x1 = Measure.toDouble(nodeA.getAttribute("x"));
                        double x2 = Measure.toDouble(nodeB.getAttribute("x"));
                        if (x1 < x2) {
                            return -1;
                        } else if (x1 > x2) {
                            return 1;
                        } else {
                            // x & y locations are the same
                            return 0;
                        }
                    }
                }
            }
            return 0;
        }
    }

    /**
     * @return the dictionary
     */
    public PdfDictionary getDictionary() {
        return dictionary;
    }

    /**
     * Package-private, so only code in this package can move a field to another form.
     */
    void setForm(AcroForm form) {
        this.form = form;
    }

    /**
     * Forwards mouse events with this form field as their source.
     */
    private class MouseListenerWrapper implements MouseListener {
        /**
         * The source of each event is rewritten to the enclosing field, so the delegate sees the
         * field and not the widget's component.
         */
        private MouseListener delegate;

        public MouseListenerWrapper(MouseListener listener) {
            delegate = listener;
        }

        public void mouseClicked(MouseEvent e) {
            e.setSource(FormFieldBase.this);
            delegate.mouseClicked(e);
        }

        public void mouseEntered(MouseEvent e) {
            e.setSource(FormFieldBase.this);
            delegate.mouseEntered(e);
        }

        public void mouseExited(MouseEvent e) {
            e.setSource(FormFieldBase.this);
            delegate.mouseExited(e);
        }

        public void mousePressed(MouseEvent e) {
            e.setSource(FormFieldBase.this);
            delegate.mousePressed(e);
        }

        public void mouseReleased(MouseEvent e) {
            e.setSource(FormFieldBase.this);
            delegate.mouseReleased(e);
        }
    }

    /**
     * Forwards key events in the same way as the mouse wrapper, after setting the enclosing field
     * as the event source.
     */
    private class KeyListenerWrapper implements KeyListener {
        private KeyListener delegate;

        public KeyListenerWrapper(KeyListener listener) {
            delegate = listener;
        }

        public void keyPressed(KeyEvent e) {
            e.setSource(FormFieldBase.this);
            delegate.keyPressed(e);
        }

        public void keyReleased(KeyEvent e) {
            e.setSource(FormFieldBase.this);
            delegate.keyReleased(e);
        }

        public void keyTyped(KeyEvent e) {
            e.setSource(FormFieldBase.this);
            delegate.keyTyped(e);
        }
    }

    /**
     * Creates the list on first use; adding the same listener twice makes it receive each
     * notification twice.
     */
    public void addFieldListener(FieldListener listener) {
        if (fieldListeners == null) {
            fieldListeners = new Vector();
        }
        fieldListeners.add(listener);
    }

    /**
     * One wrapper is shared by the components of all current widgets; widgets added later do not
     * get the listener.
     */
    public void addMouseListener(MouseListener listener) {
        if (widgets != null) {
            MouseListenerWrapper wrapper = new MouseListenerWrapper(listener);
            for (int i = 0; i < widgets.size(); i++) {
                ((WidgetAnnotation) widgets.get(i)).getComponent().addMouseListener(wrapper);
            }
        }
    }

    public void addKeyListener(KeyListener listener) {
        if (widgets != null) {
            KeyListenerWrapper wrapper = new KeyListenerWrapper(listener);
            for (int i = 0; i < widgets.size(); i++) {
                ((WidgetAnnotation) widgets.get(i)).getComponent().addKeyListener(wrapper);
            }
        }
    }

    /**
     * Removes one occurrence of the listener; an unknown listener or an empty list does nothing.
     */
    public void removeFieldListener(FieldListener listener) {
        if (fieldListeners != null && fieldListeners.contains(listener)) {
            fieldListeners.remove(listener);
        }
    }

    /**
     * A code of 0 calls focusGained and 1 calls focusLost on each listener in the order they were
     * added; any other code notifies no one.
     */
    public void notifyFocus(int focused) {
        if (fieldListeners != null) {
            for (int i = 0; i < fieldListeners.size(); i++) {
                if (focused == 0) {
                    ((FieldListener) fieldListeners.get(i)).focusGained(this);
                } else if (focused == 1) {
                    ((FieldListener) fieldListeners.get(i)).focusLost(this);
                }
            }
        }
    }

    /**
     * Flattens every widget of this field, then each kid's subtree, so kids are removed from the
     * form before their parent.
     */
    public void flattenField() throws PDFException {
        for (int i = 0; i < widgets.size(); i++) {
            ((WidgetAnnotation) widgets.get(i)).flatten();
        }

        for (int i = 0; i < kids.size(); i++) {
            ((FormFieldBase) kids.get(i)).flattenField();
        }

        // Removes the field from the form only after its widgets and kids have been flattened.
        form.removeField(this);
    }

}
