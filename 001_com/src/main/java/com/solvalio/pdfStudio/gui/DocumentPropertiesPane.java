package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.ui.BaseDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * The document properties dialog as the controllers of its tabs see it: the description fields,
 * the metadata and custom properties panels and the buttons that edit the custom properties. The
 * security tab makes them read-only where the document's permissions forbid changing it.
 */
public abstract class DocumentPropertiesPane extends BaseDialog {

	protected DocumentPropertiesPane(Window owner) {
		super(owner);
	}

	public abstract JTextField getTitleField();

	public abstract JTextField getAuthorField();

	public abstract JTextField getSubjectField();

	public abstract JTextField getKeywordsField();

	/**
	 * @return the subject field, which the document's XMP metadata holds as its description
	 */
	public JTextField getDescriptionField() {
		return getSubjectField();
	}

	/**
	 * @return the label that shows the document's PDF version
	 */
	public abstract JLabel getVersionLabel();

	public abstract PropertiesPanel getMetadataPanel();

	public abstract PropertiesPanel getCustomPropertiesPanel();

	public abstract JButton getAddPropertyButton();

	public abstract JButton getEditPropertyButton();

	public abstract JButton getDeletePropertyButton();

	/**
	 * A panel of property fields that are made editable or read-only together.
	 */
	public static class PropertiesPanel extends JPanel {

		public PropertiesPanel(LayoutManager layout) {
			super(layout);
		}

		/**
		 * Makes the text fields of the panel editable or read-only (their text can still be
		 * selected) and enables or disables its other controls; with recursive, also those of the
		 * panels inside it.
		 */
		public void setEditable(boolean editable, boolean recursive) {
			setEditable(this, editable, recursive);
		}

		private static void setEditable(Container container, boolean editable, boolean recursive) {
			for (Component c : container.getComponents()) {
				if (c instanceof JTextComponent) {
					((JTextComponent) c).setEditable(editable);
				} else if (c instanceof JPanel) {
					if (recursive) {
						setEditable((JPanel) c, editable, true);
					}
				} else if (!(c instanceof JLabel)) {
					c.setEnabled(editable);
				}
			}
		}
	}
}
