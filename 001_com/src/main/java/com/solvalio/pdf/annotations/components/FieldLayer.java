package com.solvalio.pdf.annotations.components;

import com.solvalio.document.BaseDocument;
import com.solvalio.logging.Logger;
import com.solvalio.notes.DocumentWindow;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.PdfEvent;
import com.solvalio.pdf.PdfEventListener;
import com.solvalio.pdf.annotation.CheckBoxWidget;
import com.solvalio.pdf.annotation.ComboBoxWidget;
import com.solvalio.pdf.annotation.ListBoxWidget;
import com.solvalio.pdf.annotation.PushButtonWidget;
import com.solvalio.pdf.actions.Action;
import com.solvalio.pdf.annotation.RadioButtonWidget;
import com.solvalio.pdf.annotation.TextFieldWidget;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.form.FieldListener;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.forms.CheckBoxField;
import com.solvalio.pdf.forms.ChoiceField;
import com.solvalio.pdf.forms.FormField2;
import com.solvalio.pdf.forms.RadioButtonGroup;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.viewer.StudioViewer;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.image.BufferedImage;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The fill-in components of a page's form fields: a text box over each text field widget, a check
 * box over each check box and radio button widget, a combo box or list over each choice widget,
 * placed over the widget's rectangle by the page view's transform. The page draws the fields'
 * appearances; a text box shows its own text only while it has the focus (always when its field
 * has no appearance), and a check box is a clickable area that draws nothing. A value typed
 * (committed with Enter or on leaving the box), a box ticked or an item chosen goes to the field,
 * which runs the form's calculations; when a field's value changes, by the user, a calculation or
 * an import, its components show it and the page is drawn again.
 */
public class FieldLayer extends ComponentAdapter implements FieldListener, PdfEventListener, HierarchyListener {

	private static final String KEY = FieldLayer.class.getName();
	private static final Color HIDDEN = new Color(0, 0, 0, 0);
	private static final Icon NO_ICON = new ImageIcon(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));

	private final PageView view;
	private final Map<WidgetAnnotation, JComponent> editors = new LinkedHashMap<WidgetAnnotation, JComponent>();
	private boolean syncing;
	private boolean syncQueued;

	private FieldLayer(PageView view) {
		this.view = view;
	}

	/**
	 * Puts the fill-in components on a page view; a view without a page (the glass pane), or one
	 * that has them already, is left as it is.
	 */
	public static void attach(PageView view) {
		if (view.getPage() == null || view.getClientProperty(KEY) != null) {
			return;
		}
		FieldLayer layer = new FieldLayer(view);
		view.putClientProperty(KEY, layer);
		view.addComponentListener(layer);
		view.addHierarchyListener(layer);
		view.getPage().getDocument().addListener(layer);
		layer.build();
	}

	/**
	 * The layer of a page view, or null.
	 */
	public static FieldLayer of(Component view) {
		return view instanceof JComponent ? (FieldLayer) ((JComponent) view).getClientProperty(KEY) : null;
	}

	/**
	 * The fill-in component of a widget, or null.
	 */
	public JComponent getEditor(WidgetAnnotation widget) {
		return editors.get(widget);
	}

	public Map<WidgetAnnotation, JComponent> getEditors() {
		return editors;
	}

	private void build() {
		try {
			for (Object annotation : view.getPage().getAnnotations()) {
				if (editors.containsKey(annotation)) {
					continue;
				} else if (annotation instanceof TextFieldWidget) {
					addText((TextFieldWidget) annotation);
				} else if (annotation instanceof CheckBoxWidget) {
					addCheckBox((CheckBoxWidget) annotation);
				} else if (annotation instanceof RadioButtonWidget) {
					addRadioButton((RadioButtonWidget) annotation);
				} else if (annotation instanceof ComboBoxWidget || annotation instanceof ListBoxWidget) {
					addChoice((WidgetAnnotation) annotation);
				} else if (annotation instanceof PushButtonWidget) {
					addButton((PushButtonWidget) annotation);
				}
			}
		} catch (PDFException e) {
			Logger.log(e);
		}
		place();
	}

	private void addText(final TextFieldWidget widget) {
		if (!(widget.getField() instanceof com.solvalio.pdf.forms.TextFieldWidget)) {
			return;
		}
		final com.solvalio.pdf.forms.TextFieldWidget field = (com.solvalio.pdf.forms.TextFieldWidget) widget.getField();
		final JTextField box = new JTextField(field.getValue());
		box.setOpaque(false);
		box.setForeground(idle(widget));
		box.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		box.setEditable(!field.isReadOnly());
		box.setToolTipText(field.getToolTip());
		box.addActionListener(e -> commit(field, box.getText()));
		box.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// the box shows the value the field holds now, such as a total the field left calculated
				box.setText(field.getValue());
				box.setOpaque(true);
				box.setForeground(Color.BLACK);
				box.repaint();
			}

			@Override
			public void focusLost(FocusEvent e) {
				box.setOpaque(false);
				commit(field, box.getText());
				box.setForeground(idle(widget));
			}
		});
		editors.put(widget, box);
		view.add(box);
		field.addListener(this);
	}

	private void addCheckBox(final CheckBoxWidget widget) {
		if (!(widget.getField() instanceof CheckBoxField)) {
			return;
		}
		final CheckBoxField field = (CheckBoxField) widget.getField();
		final JCheckBox box = new JCheckBox(NO_ICON);
		box.setSelectedIcon(NO_ICON);
		box.setOpaque(false);
		box.setContentAreaFilled(false);
		box.setBorderPainted(false);
		box.setSelected(isOn(widget, field));
		box.setEnabled(!field.isReadOnly());
		box.addActionListener(e -> {
			String on = widget.getOnValue() != null ? widget.getOnValue() : "Yes"; //$NON-NLS-1$
			commit(field, box.isSelected() ? on : "Off"); //$NON-NLS-1$
		});
		editors.put(widget, box);
		view.add(box);
		field.addListener(this);
	}

	private void addRadioButton(final RadioButtonWidget widget) {
		if (!(widget.getField() instanceof RadioButtonGroup) || widget.getOnValue() == null) {
			return;
		}
		final RadioButtonGroup group = (RadioButtonGroup) widget.getField();
		final JCheckBox box = new JCheckBox(NO_ICON);
		box.setSelectedIcon(NO_ICON);
		box.setOpaque(false);
		box.setContentAreaFilled(false);
		box.setBorderPainted(false);
		box.setSelected(widget.getOnValue().equals(group.getSelectedValue()));
		box.setEnabled(!group.isReadOnly());
		// a click picks this button's option; the group has one option at a time
		box.addActionListener(e -> commit(group, widget.getOnValue()));
		editors.put(widget, box);
		view.add(box);
		group.addListener(this);
	}

	/**
	 * A push button gets a clickable area that draws nothing; a click runs the widget's actions
	 * (its A entry and the actions chained to it) through the viewer.
	 */
	private void addButton(final PushButtonWidget widget) {
		if (widget.getActions() == null) {
			return;
		}
		final JButton button = new JButton(NO_ICON);
		button.setOpaque(false);
		button.setContentAreaFilled(false);
		button.setBorderPainted(false);
		button.setEnabled(!widget.getField().isReadOnly());
		button.setToolTipText(widget.getField().getToolTip());
		button.addActionListener(e -> {
			Viewer viewer = (Viewer) SwingUtilities.getAncestorOfClass(Viewer.class, view);
			if (viewer != null) {
				for (Action action : widget.getActions()) {
					viewer.executeAction(action);
				}
			}
		});
		editors.put(widget, button);
		view.add(button);
	}

	/**
	 * A combo box field gets a combo box, a list box field a list, of the field's items (their
	 * display texts); choosing one gives the field that item's export value.
	 */
	private void addChoice(final WidgetAnnotation widget) {
		if (!(widget.getField() instanceof ChoiceField) || ((ChoiceField) widget.getField()).getExportValues() == null) {
			return;
		}
		final ChoiceField field = (ChoiceField) widget.getField();
		Vector<String> items = field.getDisplayValues() != null ? field.getDisplayValues() : field.getExportValues();
		JComponent editor;
		if (widget instanceof ComboBoxWidget) {
			final JComboBox<String> box = new JComboBox<String>(items);
			box.setSelectedIndex(field.getExportValues().indexOf(field.getSelectedValue()));
			box.setEnabled(!field.isReadOnly());
			box.addActionListener(e -> commitChoice(field, box.getSelectedIndex()));
			editor = box;
		} else {
			final JList<String> list = new JList<String>(items);
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			list.setSelectedIndex(field.getExportValues().indexOf(field.getSelectedValue()));
			list.setEnabled(!field.isReadOnly());
			list.addListSelectionListener(e -> {
				if (!e.getValueIsAdjusting()) {
					commitChoice(field, list.getSelectedIndex());
				}
			});
			editor = list;
		}
		editors.put(widget, editor);
		view.add(editor);
		field.addListener(this);
	}

	/**
	 * The item at the index becomes the choice field's value, as the user's choice: the
	 * calculations run and the field's components show it.
	 */
	private void commitChoice(ChoiceField field, int index) {
		if (syncing || index < 0 || index >= field.getExportValues().size()
				|| field.getExportValues().get(index).equals(field.getSelectedValue())) {
			return;
		}
		try {
			BaseDocument document = (BaseDocument) field.getForm().getDocument();
			if (document.getJavaScriptContext() == null) {
				document.enableJavaScriptIfNeeded();
			}
			Vector<String> values = new Vector<String>();
			values.add(field.getExportValues().get(index));
			field.setSelectedItems(values, true, true);
			document.fieldValueChanged(field);
			document.setModified(true);
			saveStateChanged();
		} catch (PDFException e) {
			Logger.log(e);
		}
	}

	/**
	 * The colour of a text box without the focus: none where the widget's appearance draws the
	 * value (a committed value writes one); without a normal appearance the page draws no value,
	 * and the box shows it.
	 */
	private static Color idle(WidgetAnnotation widget) {
		return widget.getDictionary().getRaw("AP") != null ? HIDDEN : Color.BLACK; //$NON-NLS-1$
	}

	private static boolean isOn(CheckBoxWidget widget, CheckBoxField field) {
		return field.getValue() != null && field.getValue().equals(widget.getOnValue());
	}

	/**
	 * Gives the field its new value, unless it holds it already; the form's calculations run with
	 * the change.
	 */
	private void commit(FormField2 field, String value) {
		if (syncing) {
			return;
		}
		try {
			String old = field instanceof CheckBoxField ? ((CheckBoxField) field).getValue()
					: field instanceof RadioButtonGroup ? ((RadioButtonGroup) field).getSelectedValue()
					: ((com.solvalio.pdf.forms.TextFieldWidget) field).getValue();
			if (value.equals(old == null ? "" : old)) { //$NON-NLS-1$
				return;
			}
			BaseDocument document = (BaseDocument) field.getForm().getDocument();
			if (document.getJavaScriptContext() == null) {
				document.enableJavaScriptIfNeeded();
			}
			if (field instanceof CheckBoxField) {
				((CheckBoxField) field).setValue(value);
			} else if (field instanceof RadioButtonGroup) {
				((RadioButtonGroup) field).setValue(value);
			} else {
				((com.solvalio.pdf.forms.TextFieldWidget) field).setValue(value);
			}
			document.setModified(true);
			saveStateChanged();
		} catch (PDFException e) {
			Logger.log(e);
		}
	}

	/**
	 * The window of the page (the editor's or the reader's) takes the document's changed state, so
	 * its Save is enabled.
	 */
	private void saveStateChanged() {
		StudioViewer viewer = (StudioViewer) SwingUtilities.getAncestorOfClass(StudioViewer.class, view);
		if (viewer != null) {
			viewer.updateUndoState(false);
		}
		DocumentWindow document = (DocumentWindow) SwingUtilities.getAncestorOfClass(DocumentWindow.class, view);
		if (document != null && document.getController() != null && document.getController().findWindowFor(document) != null) {
			document.getController().findWindowFor(document).updateSaveButtons();
		}
	}

	@Override
	public void fieldActivated(FormField field) {
	}

	@Override
	public void fieldDeactivated(FormField field) {
	}

	/**
	 * A field of this page has a new value: once the change and the calculations it starts are
	 * done, the components show the values.
	 */
	@Override
	public void valueChanged(FormField field, Object newValue, Object oldValue) {
		if (!syncQueued) {
			syncQueued = true;
			SwingUtilities.invokeLater(() -> {
				syncQueued = false;
				sync();
			});
		}
	}

	/**
	 * The components take the fields' values, and the page is drawn again.
	 */
	public void sync() {
		syncing = true;
		try {
			for (Map.Entry<WidgetAnnotation, JComponent> entry : editors.entrySet()) {
				FormField field = entry.getKey().getField();
				if (entry.getValue() instanceof JTextField) {
					JTextField box = (JTextField) entry.getValue();
					String value = ((com.solvalio.pdf.forms.TextFieldWidget) field).getValue();
					if (!box.isFocusOwner() && !box.getText().equals(value == null ? "" : value)) { //$NON-NLS-1$
						box.setText(value);
						// the new value may have given the widget its appearance, which draws it now
						box.setForeground(idle(entry.getKey()));
					}
				} else if (entry.getValue() instanceof JComboBox) {
					((JComboBox<?>) entry.getValue()).setSelectedIndex(((ChoiceField) field).getExportValues().indexOf(((ChoiceField) field).getSelectedValue()));
				} else if (entry.getValue() instanceof JList) {
					((JList<?>) entry.getValue()).setSelectedIndex(((ChoiceField) field).getExportValues().indexOf(((ChoiceField) field).getSelectedValue()));
				} else if (entry.getValue() instanceof JButton) {
					// a push button has no value to show
				} else if (entry.getKey() instanceof RadioButtonWidget) {
					String on = ((RadioButtonWidget) entry.getKey()).getOnValue();
					((JCheckBox) entry.getValue()).setSelected(on.equals(((RadioButtonGroup) field).getSelectedValue()));
				} else {
					((JCheckBox) entry.getValue()).setSelected(isOn((CheckBoxWidget) entry.getKey(), (CheckBoxField) field));
				}
			}
		} finally {
			syncing = false;
		}
		view.refreshAnnotations();
	}

	/**
	 * A change to the page's annotations: the components of widgets no longer on the page go
	 * (flattening draws the fields into the page and removes them), widgets added get theirs.
	 */
	@Override
	public void onEvent(PdfEvent event) {
		SwingUtilities.invokeLater(() -> {
			if (of(view) != this) {
				return;
			}
			try {
				Vector<?> annotations = view.getPage().getAnnotations();
				for (Iterator<Map.Entry<WidgetAnnotation, JComponent>> i = editors.entrySet().iterator(); i.hasNext();) {
					Map.Entry<WidgetAnnotation, JComponent> entry = i.next();
					if (!annotations.contains(entry.getKey())) {
						view.remove(entry.getValue());
						i.remove();
					}
				}
				build();
				view.repaint();
			} catch (PDFException e) {
				Logger.log(e);
			}
		});
	}

	/**
	 * Places each component over its widget's rectangle, in the view's pixels.
	 */
	private void place() {
		for (Map.Entry<WidgetAnnotation, JComponent> entry : editors.entrySet()) {
			try {
				Rectangle r = view.getPageTransform().createTransformedShape(entry.getKey().getRect()).getBounds();
				JComponent editor = entry.getValue();
				editor.setBounds(r);
				float size = entry.getKey().getDefaultAppearance() != null ? entry.getKey().getDefaultAppearance().getFontSize() : 0;
				editor.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(6, Math.round((size > 0 ? size : 12) * (float) view.getScale()))));
			} catch (PDFException e) {
				Logger.log(e);
			}
		}
	}

	@Override
	public void componentResized(ComponentEvent e) {
		place();
	}

	/**
	 * The view taken off the screen (its viewer's pages made anew, the viewer closed) lets go of
	 * the document and the fields and drops its components; shown again, it gets a new layer.
	 */
	@Override
	public void hierarchyChanged(HierarchyEvent e) {
		if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0 && !view.isDisplayable()) {
			view.putClientProperty(KEY, null);
			view.removeComponentListener(this);
			view.removeHierarchyListener(this);
			view.getPage().getDocument().removeListener(this);
			for (Map.Entry<WidgetAnnotation, JComponent> entry : editors.entrySet()) {
				entry.getKey().getField().removeListener(this);
				view.remove(entry.getValue());
			}
			editors.clear();
		}
	}
}
