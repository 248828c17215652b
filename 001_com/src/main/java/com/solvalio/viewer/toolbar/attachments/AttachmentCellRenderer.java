package com.solvalio.viewer.toolbar.attachments;

import com.solvalio.viewer.panels.attachments.AttachmentEntry;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows an attachment entry as its name followed by its size, with its description as the tool
 * tip.
 */
public class AttachmentCellRenderer extends DefaultListCellRenderer {

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value instanceof AttachmentEntry) {
			AttachmentEntry entry = (AttachmentEntry) value;
			setText(entry.getName() + " " + entry.getSizeText()); //$NON-NLS-1$
			String description = entry.getDescription();
			setToolTipText(description == null || description.length() == 0 ? null : description);
		}
		return this;
	}
}
