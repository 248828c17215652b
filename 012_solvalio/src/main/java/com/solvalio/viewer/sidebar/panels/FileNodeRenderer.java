package com.solvalio.viewer.sidebar.panels;

import com.solvalio.mb.icons.AnnotationIcon;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.FolderIcon;
import com.solvalio.mb.icons.StampIcon;
import com.solvalio.mb.icons.ToolbarIcon;
import com.solvalio.pdf.dialogs.CursorIcons;

import java.awt.Component;
import java.awt.Graphics;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws a file list entry as its name with an icon for its kind: folder, PDF, image, text, web
 * page, word processor document, spreadsheet or any other file.
 */
public class FileNodeRenderer extends DefaultTableCellRenderer {
	/**
	 * A file kind's icon that can be had in another size.
	 */
	public static class TypeIcon implements Icon {
		private final BaseIcon icon;

		public TypeIcon(BaseIcon icon) {
			this.icon = icon;
		}

		public TypeIcon resized(int size) {
			return new TypeIcon(icon.copyWithSize(size));
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			icon.paintIcon(c, g, x, y);
		}

		@Override
		public int getIconWidth() {
			return icon.getIconWidth();
		}

		@Override
		public int getIconHeight() {
			return icon.getIconHeight();
		}
	}

	protected TypeIcon folderIcon = new TypeIcon(new FolderIcon(CursorIcons.scaleByDpi(16)));
	protected TypeIcon fileIcon = new TypeIcon(new ToolbarIcon(CursorIcons.scaleByDpi(16)));
	protected TypeIcon pdfIcon = new TypeIcon(new ToolbarIcon(CursorIcons.scaleByDpi(16), ToolbarIcon.pdfIcon));
	protected TypeIcon imageIcon = new TypeIcon(new StampIcon(CursorIcons.scaleByDpi(16), false));
	protected TypeIcon textIcon = new TypeIcon(new AnnotationIcon(CursorIcons.scaleByDpi(16), AnnotationIcon.TEXT));
	protected TypeIcon htmlIcon = new TypeIcon(new AnnotationIcon(CursorIcons.scaleByDpi(16), AnnotationIcon.XML));
	protected TypeIcon wordIcon = new TypeIcon(new ToolbarIcon(CursorIcons.scaleByDpi(16), ToolbarIcon.wordIcon));
	protected TypeIcon spreadsheetIcon = new TypeIcon(new ToolbarIcon(CursorIcons.scaleByDpi(16), ToolbarIcon.excelIcon));

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (value instanceof FileNode) {
			FileNode node = (FileNode) value;
			setText(node.getName());
			setIcon(node.isFolder() ? folderIcon : getIconForName(node.getName()));
		} else {
			setIcon(null);
		}
		return this;
	}

	/**
	 * The icon for a file name's extension.
	 */
	protected Icon getIconForName(String name) {
		String n = name != null ? name.toLowerCase(Locale.ROOT) : ""; //$NON-NLS-1$
		int dot = n.lastIndexOf('.');
		String ext = dot >= 0 ? n.substring(dot + 1) : ""; //$NON-NLS-1$
		switch (ext) {
		case "pdf": //$NON-NLS-1$
			return pdfIcon;
		case "png": case "jpg": case "jpeg": case "gif": case "bmp": case "tif": case "tiff": //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
			return imageIcon;
		case "txt": case "rtf": case "xml": case "csv": //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			return textIcon;
		case "htm": case "html": //$NON-NLS-1$ //$NON-NLS-2$
			return htmlIcon;
		case "doc": case "docx": case "odt": //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return wordIcon;
		case "xls": case "xlsx": case "ods": //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return spreadsheetIcon;
		default:
			return fileIcon;
		}
	}
}
