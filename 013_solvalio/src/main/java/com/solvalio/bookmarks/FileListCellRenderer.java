/*
 * Renders each list entry, which must be a Layer, as a label showing its file name plus suffix,
 * with an icon picked from the lower-cased file extension and a tooltip repeating the text.
 * Entries without a file name are shown as "<untitled>" and get no icon here.
 */
package com.solvalio.bookmarks;

import com.solvalio.pdf.misc.IconLoader;
import com.solvalio.pdf.dialogs.ColorUtil;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Renders file list entries with an icon chosen by the file extension.
 */
public class FileListCellRenderer extends DefaultListCellRenderer {

	/**
	 * The icons are loaded once per renderer instance and shared by every cell it paints.
	 */
	Icon wordIcon = IconLoader.getIcon("word.png", "16x16");
	Icon excelIcon = IconLoader.getIcon("excel.png", "16x16");
	Icon pdfIcon = IconLoader.getIcon("pdf.png", "16x16");
	Icon powerPointIcon = IconLoader.getIcon("powerpoint.png", "16x16");
	Icon textIcon = IconLoader.getIcon("text.png", "16x16");
	Icon imageIcon = IconLoader.getIcon("imagefile.png", "16x16");
	Icon genericIcon = IconLoader.getIcon("generic.png", "16x16");
	Icon xmlIcon = IconLoader.getIcon("xml.png", "16x16");
	

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// Any value that is not a Layer throws ClassCastException here.
		Layer item = (Layer) value;
		JLabel view = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		String fname = item.getFileName();
		// When the name is null or empty, the superclass call on a non-Icon value has already
		// cleared the icon, so the untitled entry is drawn without one.
		if (fname != null && fname.length() > 0) {
			view.setText(fname + item.getSuffix());
			// Only the copy used for matching is lower-cased; the displayed text keeps its case,
			// so "Report.PDF" shows as typed but still gets the PDF icon.
			fname = fname.toLowerCase();
			if (fname.endsWith(".doc") || fname.endsWith(".docx")) {
				view.setIcon(wordIcon);
			} else if (fname.endsWith(".xls") || fname.endsWith(".xlsx")) {
				view.setIcon(excelIcon);
			} else if (fname.endsWith(".txt")) {
				view.setIcon(textIcon);
			} else if (fname.endsWith(".pdf")) {
				view.setIcon(pdfIcon);
			} else if (fname.endsWith(".pp") || fname.endsWith(".ppt") || fname.endsWith(".pptx")) {
				view.setIcon(powerPointIcon);
			} else if (fname.endsWith(".gif") || fname.endsWith(".png") || fname.endsWith(".jpg") || fname.endsWith(".jpe") || 
					fname.endsWith(".jpeg") ||	fname.endsWith(".bmp") || fname.endsWith("tiff") || fname.endsWith(".tif")) {
				view.setIcon(imageIcon);
			} else if (fname.endsWith(".xml")) {
				view.setIcon(xmlIcon);
			} else {
				view.setIcon(genericIcon);
			}
		} else {
			view.setText("<untitled>" + item.getSuffix());
		}
		String txt = view.getText();
		// Long texts are wrapped as HTML through ColorUtil.toHtml; a 61-character name takes this
		// branch, while a 60-character one is set as plain text.
		if (txt != null && txt.length() > 60) {
			view.setToolTipText("<html>" + ColorUtil.toHtml(txt));
		} else {
			view.setToolTipText(txt);
		}
		return view;
	}
}
