package com.solvalio.pdfStudio.forms;

import com.solvalio.document.PdfDocumentReader;
import com.solvalio.document.PdfPage;
import com.solvalio.logging.Logger;
import com.solvalio.notes.NotesViewer;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleButton;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.form.FormField;
import com.solvalio.pdfStudio.dock.CommandIds;
import com.solvalio.pdfStudio.dock.DockLayout;
import com.solvalio.pdfStudio.dock.FormDesignerDock;
import com.solvalio.pdfStudio.dock.formats.TextFieldFormat;
import com.solvalio.pdfStudio.gui.DocumentActions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * Handles the form tools of the ribbon and toolbar: a text or date field tool adds a text field to
 * the page shown, the new-field drop-down shows the item chosen on its button, and a custom format
 * chosen for a text field is kept for the fields added next.
 */
public class FormFieldHelper extends MouseAdapter implements ActionListener {
	// the size of a new text field, in points
	private static final double FIELD_WIDTH = 144;
	private static final double FIELD_HEIGHT = 22;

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
			addTextField();
		} else if (ColorUtil.isEqual(command, "ShowFields") && dock != null && e.getSource() instanceof AbstractButton) { //$NON-NLS-1$
			dock.showFields(((AbstractButton) e.getSource()).isSelected());
		}
	}

	/**
	 * @return "Text1", "Text2" and so on: the first such name no field of the form has
	 */
	private static String newFieldName(PdfDocumentReader doc) {
		Vector<String> names = new Vector<String>();
		if (doc.getForm() != null) {
			for (FormField field : doc.getForm().getFields()) {
				names.add(field.getFullName());
			}
		}
		int n = 1;
		while (names.contains("Text" + n)) { //$NON-NLS-1$
			n++;
		}
		return "Text" + n; //$NON-NLS-1$
	}

	/**
	 * Adds a text field in the middle of the page shown.
	 */
	private void addTextField() {
		NotesViewer viewer = docActions.getDocument();
		if (viewer == null || viewer.getDocument() == null || viewer.getCurrentPageIndex() < 0) {
			return;
		}
		PdfDocumentReader doc = viewer.getDocument();
		int pageIndex = viewer.getCurrentPageIndex();
		PdfPage page = doc.getPage(pageIndex);
		Rectangle2D bounds = new Rectangle2D.Double(page.getCropX() + (page.getCropWidth() - FIELD_WIDTH) / 2,
				page.getCropY() + (page.getCropHeight() - FIELD_HEIGHT) / 2, FIELD_WIDTH, FIELD_HEIGHT);
		try {
			page.addTextAnnotation(newFieldName(doc), bounds);
			doc.setModified(true);
			viewer.repaintPage(pageIndex);
		} catch (PDFException ex) {
			Logger.log(ex);
		}
	}
}
