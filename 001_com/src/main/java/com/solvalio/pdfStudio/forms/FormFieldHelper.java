package com.solvalio.pdfStudio.forms;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.PdfPage;
import com.solvalio.logging.Logger;
import com.solvalio.notes.NotesViewer;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleButton;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.actions.Action;
import com.solvalio.pdf.actions.JavaScriptAction;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.annotation.WidgetAnnotation;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdf.forms.AcroForm;
import com.solvalio.pdf.forms.CheckBoxField;
import com.solvalio.pdf.forms.ComboBoxField;
import com.solvalio.pdf.forms.FormField2;
import com.solvalio.pdf.forms.ListBoxField;
import com.solvalio.pdf.forms.PushButton;
import com.solvalio.pdf.forms.RadioButtonGroup;
import com.solvalio.pdf.forms.SignatureField;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdfStudio.dock.CommandIds;
import com.solvalio.pdfStudio.dock.DockLayout;
import com.solvalio.pdfStudio.dock.FormDesignerDock;
import com.solvalio.pdfStudio.dock.fields.FieldPlacementTool;
import com.solvalio.pdfStudio.dock.formats.TextFieldFormat;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.undo.FieldChangeRecord;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Handles the form tools of the ribbon and toolbar: a field tool adds its field where it is
 * drawn on a page, the new-field drop-down shows the item chosen on its button, and a custom format
 * chosen for a text field is kept for the fields added next.
 */
public class FormFieldHelper extends MouseAdapter implements ActionListener {
	// the size of a new text field, in points
	private static final double FIELD_WIDTH = 144;
	private static final double FIELD_HEIGHT = 22;
	// the side of a new check box or radio button, in points
	private static final double BOX_SIZE = 14;

	private final DocumentActions docActions;
	private final Vector<AbstractButton> buttons = new Vector<AbstractButton>();
	private TextFieldFormat format;
	private FormDesignerDock dock;

	public FormFieldHelper(DocumentActions docActions) {
		this.docActions = docActions;
	}

	/**
	 * A button whose tooltip shows the new-field item last chosen.
	 */
	public void registerButton(AbstractButton button) {
		buttons.add(button);
	}

	private final Vector<JComponent> commandButtons = new Vector<JComponent>();
	private JCommandToggleButton radioButton;

	/**
	 * A ribbon button (the create-field button) whose tooltip shows the new-field item last
	 * chosen, as registerButton's.
	 */
	public void attachButton(JCommandButton button) {
		commandButtons.add(button);
	}

	/**
	 * The radio button tool: its tooltip names the group the next radio button joins, the
	 * default tooltip a new group.
	 */
	public void registerRadioButton(JCommandToggleButton button) {
		radioButton = button;
		radioButton.setToolTipText(DockLayout.DEFAULT_RADIO_TOOLTIP);
	}

	/**
	 * The form designer whose fields pane the Fields button (ShowFields) shows and hides.
	 */
	public void registerDock(FormDesignerDock dock) {
		this.dock = dock;
	}

	/**
	 * @return the custom format chosen last, or null
	 */
	public TextFieldFormat getFormat() {
		return format;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command == null) {
			return;
		}
		if (command.startsWith(CommandIds.NEW_FIELD_COMMAND)) {
			// "NewField" is the New item, "NewField-Name" the item of an existing field
			String text = command.length() > CommandIds.NEW_FIELD_COMMAND.length() + 1
					? command.substring(CommandIds.NEW_FIELD_COMMAND.length() + 1)
					: DockLayout.newItemTooltip;
			for (AbstractButton button : buttons) {
				button.setToolTipText(text);
			}
			for (JComponent button : commandButtons) {
				button.setToolTipText(text);
			}
		} else if (ColorUtil.isEqual(command, CommandIds.RADIO_BUTTON) && e.getSource() == radioButton) {
			// the radio tool itself adds a button to the group its tooltip names, or a new group
			addField(command);
		} else if (command.startsWith(CommandIds.RADIO_BUTTON) && radioButton != null) {
			// "RadioButton" starts a new group, "RadioButton-Name" adds to the group Name
			radioButton.setToolTipText(command.length() > CommandIds.RADIO_BUTTON.length() + 1
					? command.substring(CommandIds.RADIO_BUTTON.length() + 1)
					: DockLayout.DEFAULT_RADIO_TOOLTIP);
		} else if (ColorUtil.isEqual(command, CommandIds.see_also)) {
			if (e.getSource() instanceof JComponent) {
				Object chosen = ((JComponent) e.getSource()).getClientProperty("FormatJS"); //$NON-NLS-1$
				format = chosen instanceof TextFieldFormat ? (TextFieldFormat) chosen : null;
			}
		} else if (ColorUtil.isEqual(command, CommandIds.TEXT_FIELD) || ColorUtil.isEqual(command, CommandIds.DATE_FIELD)) {
			addField(command);
		} else if (ColorUtil.isEqual(command, CommandIds.CHECK_BOX) || ColorUtil.isEqual(command, CommandIds.COMBO_BOX)
				|| ColorUtil.isEqual(command, CommandIds.LIST_BOX) || ColorUtil.isEqual(command, CommandIds.PUSH_BUTTON)
				|| ColorUtil.isEqual(command, CommandIds.SIGNATURE_FIELD)) {
			addField(command);
		} else if (ColorUtil.isEqual(command, "ShowFields") && dock != null && e.getSource() instanceof AbstractButton) { //$NON-NLS-1$
			dock.showFields(((AbstractButton) e.getSource()).isSelected());
		}
	}

	/**
	 * @return "Text1", "Text2" and so on: the first such name no field of the form has
	 */
	private static String newFieldName(PdfDocumentReader doc) {
		return newFieldName(doc, "Text"); //$NON-NLS-1$
	}

	/**
	 * @return prefix + "1", prefix + "2" and so on: the first such name no field of the form has
	 */
	private static String newFieldName(PdfDocumentReader doc, String prefix) {
		Vector<String> names = new Vector<String>();
		if (doc.getForm() != null) {
			for (FormField field : doc.getForm().getFields()) {
				names.add(field.getFullName());
			}
		}
		int n = 1;
		while (names.contains(prefix + n)) {
			n++;
		}
		return prefix + n;
	}

	/**
	 * Starts drawing a field of the tool's type (text or date, check box, radio button, combo box,
	 * list box, push button, signature) on the pages shown: a drag gives the field its rectangle, a
	 * click puts it there in its default size.
	 */
	private void addField(String command) {
		NotesViewer viewer = docActions.getDocument();
		if (viewer == null || viewer.getDocument() == null || viewer.getCurrentPageIndex() < 0) {
			return;
		}
		boolean box = ColorUtil.isEqual(command, CommandIds.CHECK_BOX) || ColorUtil.isEqual(command, CommandIds.RADIO_BUTTON);
		double width = box ? BOX_SIZE : FIELD_WIDTH;
		double height = box ? BOX_SIZE : ColorUtil.isEqual(command, CommandIds.LIST_BOX) || ColorUtil.isEqual(command, CommandIds.SIGNATURE_FIELD) ? 3 * FIELD_HEIGHT : FIELD_HEIGHT;
		JComponent outline = new JLabel();
		outline.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		outline.setSize((int) Math.round(width * viewer.getZoom() / 100), (int) Math.round(height * viewer.getZoom() / 100));
		new FieldPlacementTool(outline, (pageIndex, bounds) -> addField(command, pageIndex, bounds)).activate(viewer, (PageView) viewer.getRootPane().getGlassPane());
	}

	/**
	 * Adds a field of the tool's type in that rectangle of the page (in points). A radio button
	 * starts a group of its own, or joins the group the radio tool names.
	 */
	public void addField(String command, int pageIndex, Rectangle2D bounds) {
		NotesViewer viewer = docActions.getDocument();
		PdfDocumentReader doc = viewer.getDocument();
		PdfPage page = doc.getPage(pageIndex);
		try {
			if (ColorUtil.isEqual(command, CommandIds.TEXT_FIELD) || ColorUtil.isEqual(command, CommandIds.DATE_FIELD)) {
				FormField2 text = (FormField2) page.addTextAnnotation(newFieldName(doc), bounds);
				// a new text field takes the custom format chosen last as its format and keystroke scripts
				if (format != null && ColorUtil.isEqual(command, CommandIds.TEXT_FIELD)) {
					Map<String, Object> scripts = new HashMap<String, Object>();
					scripts.put("FormatActions", scriptActions(format.getFormatScript())); //$NON-NLS-1$
					scripts.put("KeystrokeActions", scriptActions(format.getKeystrokeScript())); //$NON-NLS-1$
					new FieldChangeRecord((WidgetAnnotation) text.getWidgets().get(0), viewer, pageIndex, false, scripts).execute();
				}
				doc.setModified(true);
				viewer.repaintPage(pageIndex);
				return;
			}
			AcroForm form = doc.getFormForNewFields();
			int rotation = page.getRotation();
			FormField2 field;
			if (ColorUtil.isEqual(command, CommandIds.CHECK_BOX)) {
				field = CheckBoxField.create(form, null, null, newFieldName(doc, "Check Box"), bounds, rotation, pageIndex); //$NON-NLS-1$
			} else if (ColorUtil.isEqual(command, CommandIds.COMBO_BOX)) {
				field = ComboBoxField.createComboBox(form, null, null, newFieldName(doc, "Combo Box"), bounds, rotation, pageIndex); //$NON-NLS-1$
			} else if (ColorUtil.isEqual(command, CommandIds.LIST_BOX)) {
				field = ListBoxField.create(form, null, null, newFieldName(doc, "List Box"), bounds, rotation, pageIndex); //$NON-NLS-1$
			} else if (ColorUtil.isEqual(command, CommandIds.PUSH_BUTTON)) {
				field = PushButton.create(form, null, null, newFieldName(doc, "Button"), bounds, rotation, pageIndex); //$NON-NLS-1$
			} else if (ColorUtil.isEqual(command, CommandIds.SIGNATURE_FIELD)) {
				field = SignatureField.create(form, null, null, newFieldName(doc, "Signature"), bounds, rotation, pageIndex); //$NON-NLS-1$
			} else {
				field = RadioButtonGroup.create(form, null, null, newFieldName(doc, "Radio Button"), bounds, rotation, pageIndex); //$NON-NLS-1$
			}
			FormField2 group = field instanceof RadioButtonGroup && radioButton != null ? (FormField2) form.getFieldByName(radioButton.getToolTipText()) : null;
			if (!(group instanceof RadioButtonGroup)) {
				doc.registerNewField(field);
				group = field;
			}
			if (field.getWidgets() != null && field.getWidgets().size() > 0) {
				WidgetAnnotation widget = (WidgetAnnotation) field.getWidgets().get(0);
				widget.setBounds(bounds);
				page.addAnnotation(widget);
				if (group != field) {
					// the group the radio tool names gets the new button as one more widget
					widget.extractFieldAttributes(null);
					widget.setField(group);
					group.attachWidget(widget);
				}
				// a new check box is on as Yes, a radio button as its own choice, with a check or a dot
				if (field instanceof CheckBoxField || field instanceof RadioButtonGroup) {
					widget.writeStateAppearances(group instanceof RadioButtonGroup ? "Choice" + group.getWidgets().size() : "Yes", //$NON-NLS-1$ //$NON-NLS-2$
							group instanceof RadioButtonGroup ? "l" : "4"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			doc.setModified(true);
			viewer.repaintPage(pageIndex);
		} catch (PDFException ex) {
			Logger.log(ex);
		}
	}

	/**
	 * The script as a field's action list, or null for none.
	 */
	private static Vector<Action> scriptActions(String script) {
		return script == null ? null : new Vector<Action>(List.of(new JavaScriptAction(script)));
	}
}
