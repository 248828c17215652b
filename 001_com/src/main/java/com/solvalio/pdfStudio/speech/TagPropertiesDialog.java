/*
 * Builds a form for editing a structure tag's type, title, actual text, alternate text, ID and
 * language, with OK and Cancel buttons. It only lays out the widgets: the combos start empty and
 * no listeners are added here, so callers fill the combos, read the fields and attach actions
 * through the public getters. Each widget is created on its first getter call and cached, so
 * buildPanel and outside callers share the same instances. The content pane is built in the
 * constructor, so every widget exists once the dialog is constructed.
 */
package com.solvalio.pdfStudio.speech;

import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdf.ui.PopupLabel;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class TagPropertiesDialog extends BaseDialog {
    private JPanel panel;
    private JComboBox<String> typeCombo;
    private JTextField titleField;
    private JTextField actualTextField;
    private JTextArea alternateTextArea;
    private JTextField idField;
    private JComboBox<String> languageCombo;
    private PopupLabel languageHelp;
    private JButton okButton;
    private JButton cancelButton;

    public TagPropertiesDialog(Window parent) {
        super(parent);
        setContentPane(buildPanel());
    }

    private JPanel buildPanel() {
        if (panel == null) {
            // The form has two columns, each a right-aligned label followed by its field, and wrap
            // starts the next row.
            panel = new JPanel(new MigLayout());
            panel.add(new JLabel(Localizer.AnnotationStrings.getString("Type") + ":"), "align right");
            panel.add(getTypeCombo(), "wrap");
            panel.add(new JLabel(LabelBundle.PropertyStrings.getString("Title") + ":"), "align right");
            panel.add(getTitleField(), "wrap");
            panel.add(new JLabel(LabelBundle.PropertyStrings.getString("ActualText") + ":"), "align right");
            panel.add(getActualTextField(), "wrap");
            panel.add(new JLabel(LabelBundle.PropertyStrings.getString("AlternateText") + ":"), "align right");
            // The horizontal scroll bar is turned off, and line wrap is on in the text area, so
            // long alternate text wraps and scrolls only vertically.
            JScrollPane alternateTextScrollPane = new JScrollPane(getAlternateTextArea());
            alternateTextScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            panel.add(alternateTextScrollPane, "wrap");
            panel.add(new JLabel(LabelBundle.PropertyStrings.getString("ID") + ":"), "align right");
            panel.add(getIdField(), "wrap");
            panel.add(new JLabel(Messages.getString("Language") + ":"), "align right");
            // The width is fixed at 150 scaled by Platform.getScaleFactor(), e.g. 300 at a scale of 2.0.
            // split 2 puts the help label in the same cell.
            panel.add(getLanguageCombo(), "w " + (int) (150.0 * Platform.getScaleFactor()) + "!, split 2");
            panel.add(getLanguageHelp(), "wrap");
            // skip 1 leaves the label column empty, so the buttons sit under the fields, aligned
            // right.
            panel.add(buildButtons(), "skip 1, align right");

        }

        return panel;
    }

    public JComboBox<String> getTypeCombo() {
        if (typeCombo == null) {
            typeCombo = new JComboBox<String>();
            // The combo is editable so a type not in its list can be typed. The cast holds for the
            // default Swing combo editor, whose component is a JTextField, and sets the editor to
            // 30 columns like the other fields.
            typeCombo.setEditable(true);
            ((JTextField) typeCombo.getEditor().getEditorComponent()).setColumns(30);
        }
        return typeCombo;
    }

    public JTextField getTitleField() {
        if (titleField == null) {
            titleField = new JTextField();
            titleField.setColumns(30);
        }
        return titleField;
    }

    public JTextField getActualTextField() {
        if (actualTextField == null) {
            actualTextField = new JTextField();
            actualTextField.setColumns(30);
        }
        return actualTextField;
    }

    public JTextArea getAlternateTextArea() {
        if (alternateTextArea == null) {
            alternateTextArea = new JTextArea();
            alternateTextArea.setColumns(30);
            alternateTextArea.setRows(4);
            // With line wrap on and 30 columns, the area's preferred width stays fixed while text
            // fills the four visible rows.
            alternateTextArea.setLineWrap(true);
        }
        return alternateTextArea;
    }

    public JTextField getIdField() {
        if (idField == null) {
            idField = new JTextField();
            idField.setColumns(30);
        }
        return idField;
    }

    public JComboBox<String> getLanguageCombo() {
        if (languageCombo == null) {
            languageCombo = new JComboBox<String>();
            // Editable so a language code that is not in the list can be typed in directly.
            languageCombo.setEditable(true);
        }
        return languageCombo;
    }

    private PopupLabel getLanguageHelp() {
        if (languageHelp == null) {
            languageHelp = new PopupLabel(LabelBundle.PropertyStrings.getString("LanguageHelpMessage"));
        }

        return languageHelp;
    }

    private ButtonBar buildButtons() {
        ButtonBar buttons = ButtonBar.create();
        // The "tag ok" and "tag cancel" constraints let the button bar order and place the buttons
        // by role rather than by the order they are added.
        buttons.add(getOkButton(), "tag ok");
        buttons.add(getCancelButton(), "tag cancel");

        return buttons;
    }

    public JButton getOkButton() {
        if (okButton == null) {
            okButton = new JButton(Localizer.AnnotationStrings.getString("OK"));
        }
        return okButton;
    }

    public JButton getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new JButton(Localizer.AnnotationStrings.getString("Cancel"));
        }
        return cancelButton;
    }
}
