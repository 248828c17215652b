/*
 * Shows a read-only modal dialog that lists an artifact's type, subtype and attached names, taken
 * from a StructAttributes object, with one OK button that closes it. The constructor is private,
 * so showDialog is the only way to open one. It sets the title, packs the dialog, places it
 * relative to the owner and shows it modally, so the call blocks until OK disposes it. The panel
 * and the OK button are built lazily and cached, so the listener set in the constructor is on the
 * same button that sits in the button bar.
 */
package com.solvalio.pdfStudio.speech;

import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.ButtonBar;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class ArtifactPropertiesDialog extends BaseDialog {
    private StructAttributes attributes;
    private JPanel panel;
    private JButton okButton;

    private ArtifactPropertiesDialog(Window parent, StructAttributes attributes) {
        super(parent);
        this.attributes = attributes;
        setContentPane(buildPanel());

        // getOkButton returns the instance buildPanel already put in the button bar, so this
        // listener is on the visible button.
        getOkButton().addActionListener((e) -> dispose());
    }

    private JPanel buildPanel() {
        if (panel == null) {
            panel = new JPanel(new MigLayout("fill"));

            JPanel innerPanel = new JPanel(new MigLayout("fillx"));
            innerPanel.add(new JLabel(Localizer.AnnotationStrings.getString("Type") + ":"));
            // A null type shows a greyed-out "Empty" label rather than no label, so each label
            // still has a value cell and the wrap keeps the rows lined up.
            if (attributes.getType() != null) {
                innerPanel.add(new JLabel(attributes.getType()), "growx, wrap");
            } else {
                JLabel emptyLabel = new JLabel("Empty");
                emptyLabel.setEnabled(false);
                innerPanel.add(emptyLabel, "growx, wrap");
            }
            innerPanel.add(new JLabel(LabelBundle.PropertyStrings.getString("Subtype") + ":"));
            if (attributes.getSubtype() != null) {
                innerPanel.add(new JLabel(attributes.getSubtype()), "growx, wrap");
            } else {
                JLabel emptyLabel = new JLabel("Empty");
                emptyLabel.setEnabled(false);
                innerPanel.add(emptyLabel, "growx, wrap");
            }

            innerPanel.add(new JLabel("Attached:"));
            // A missing Attached entry (null list) and an empty list are treated alike and both
            // show "Empty".
            if (attributes.getAttachedList() == null || attributes.getAttachedList().size() == 0) {
                JLabel emptyLabel = new JLabel("Empty");
                emptyLabel.setEnabled(false);
                innerPanel.add(emptyLabel, "growx, wrap");
            } else {
                // Each name gets a trailing space, so a list [Top, Left] is shown as "Top Left ".
                String attachedString = "";
                for (String item : attributes.getAttachedList()) {
                    attachedString = attachedString + item + " ";
                }
                innerPanel.add(new JLabel(attachedString), "growx, wrap");
            }

            panel.add(innerPanel, "grow, wrap");
            // The button bar spans both columns and grows across, with its buttons aligned to the
            // right.
            panel.add(buildButtons(), "span 2, align right, growx");
        }

        return panel;
    }

    public static void showDialog(Window window, StructAttributes attributes) {
        ArtifactPropertiesDialog dialog = new ArtifactPropertiesDialog(window, attributes);
        dialog.setTitle(LabelBundle.PropertyStrings.getString("Artifact") + " " + Messages.getString("Properties"));
        dialog.pack();
        dialog.setLocationRelativeTo(window);
        dialog.setModal(true);
        dialog.setVisible(true);
    }

    private ButtonBar buildButtons() {
        ButtonBar buttons = ButtonBar.create();
        buttons.add(getOkButton(), "tag ok");
        return buttons;
    }

    public JButton getOkButton() {
        if (okButton == null) {
            okButton = new JButton(Localizer.AnnotationStrings.getString("OK"));
        }
        return okButton;
    }

}
