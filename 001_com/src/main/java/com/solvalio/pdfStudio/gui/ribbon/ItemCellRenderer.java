/*
 * Renders every row of a list of SessionItem values with one shared panel. Each row has an icon
 * spanning two rows, a bold title, an italic last-modified subtitle, rename and delete icons, and
 * a one-line summary underneath. getListCellRendererComponent sets colours for selection or drop
 * target, shortens the title and summary to a width taken from the search field, chooses the
 * border from focus, and highlights the search field's text in the three text labels. Swing stamps
 * this single instance for each row, so repaint requests are ignored and most property-change
 * events are dropped.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.notes.resources.Messages;
import com.solvalio.mb.icons.SessionIcon;
import com.solvalio.mb.icons.SettingsIcon;
import com.solvalio.mb.icons.TrashIcon;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.gui.ribbon.DocumentCellRenderer.HighlightLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicHTML;

import net.miginfocom.swing.MigLayout;

/**
 * List cell renderer for items shown with an icon, a title, a subtitle and a detail line.
 */
public class ItemCellRenderer extends JPanel implements ListCellRenderer<Object> {
	private final JLabel iconLabel;

	/**
	 * The rename and delete icons are handed out through getters. The renderer itself only places
	 * them and gives them tooltips.
	 */
	private final JLabel renameLabel;
	private final JLabel deleteLabel;
	private final HighlightLabel titleLabel;
	private final HighlightLabel subtitleLabel;
	private final HighlightLabel detailLabel;
	/**
	 * Supplies both the text to highlight and the width used to shorten the title and summary, so
	 * the cell width follows the search field's current size.
	 */
	private final JTextField searchField;
	/** Renderer default border */
	protected static Border defaultBorder = DocumentCellRenderer.defaultCellBorder;

	/**
	 * Create a list cell renderer whose text is highlighted with the search field's text.
	 */
	public ItemCellRenderer(JTextField searchField) {
		setOpaque(true);
		setBorder(DocumentCellRenderer.getCellBorder());
		setName("List.cellRenderer"); //$NON-NLS-1$

		// The insets are top scale(5), left scale(5), bottom 0 and right 0, with a scale(2) gap
		// between cells. fillx lets the growing title cell take the spare width.
		setLayout(new MigLayout("fillx, ins " + ThemeSettings.scale(5) + " " + ThemeSettings.scale(5) + " 0 0, gap " + ThemeSettings.scale(2))); //$NON-NLS-1$ //$NON-NLS-2$

		this.searchField = searchField;

		iconLabel = new JLabel(new SessionIcon(CursorIcons.scaleByDpi(32), SessionIcon.SESSIONS));

		titleLabel = new HighlightLabel();
		// The title is one scaled point larger than the label default and is then made bold. The
		// style is OR-ed in, so any existing style is kept.
		titleLabel.setFont(titleLabel.getFont().deriveFont((float) titleLabel.getFont().getSize() + ThemeSettings.scaleFloat(1)));
		titleLabel.setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getStyle() | Font.BOLD));

		subtitleLabel = new HighlightLabel();
		subtitleLabel.setFont(subtitleLabel.getFont().deriveFont(subtitleLabel.getFont().getStyle() | Font.ITALIC));

		detailLabel = new HighlightLabel();


		renameLabel = new JLabel(new SettingsIcon(CursorIcons.scaleByDpi(16)));
		renameLabel.setToolTipText(Messages.getString("Rename")); //$NON-NLS-1$

		deleteLabel = new JLabel(new TrashIcon(CursorIcons.scaleByDpi(16)));
		deleteLabel.setToolTipText(Messages.getString("Delete")); //$NON-NLS-1$

		// Row one holds the icon (spanning both rows), the growing title, and a split cell with
		// the subtitle, rename and delete pushed right. wrap ends that row, and the detail in row
		// two spans the columns beside the icon.
		add(iconLabel, "spany 2, aligny top, gapright unrel"); //$NON-NLS-1$
		add(titleLabel, "aligny top, grow x, align left"); //$NON-NLS-1$
		add(subtitleLabel, "aligny top, split, span, align right"); //$NON-NLS-1$
		add(renameLabel, "align right"); //$NON-NLS-1$
		add(deleteLabel, "align right, wrap"); //$NON-NLS-1$
		add(detailLabel, "span, aligny top, align left"); //$NON-NLS-1$
	}

	/**
	 * @return the JLabel representing the renaming symbol
	 */
	public JLabel getRenameLabel() {
		return renameLabel;
	}

	/**
	 * @return the JLabel representing the delete symbol
	 */
	public JLabel getDeleteLabel() {
		return deleteLabel;
	}
	
	/**
	 * Renders the item cell and returns it  
	 */
	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean hasFocus) {
		setComponentOrientation(list.getComponentOrientation());

		Color fg = null;
		Color bg = null;
		Color bgSelect = null;
		Color fgSelect = null;

		// A drop onto this row, rather than between rows, paints it with the look-and-feel drop
		// colours and treats it as selected.
		JList.DropLocation dropLocation = list.getDropLocation();
		if (dropLocation != null && !dropLocation.isInsert() && dropLocation.getIndex() == index) {
			bg = bgSelect = UIManager.getColor("List.dropCellBackground"); //$NON-NLS-1$
			fg = fgSelect = UIManager.getColor("List.dropCellForeground"); //$NON-NLS-1$

			isSelected = true;
		}

		// Each nested choice falls back from the drop colours to the list's selection colours.
		// When UIManager has no drop colours, a drop target looks like an ordinary selected row.
		if (isSelected) {
			setBackground(bg == null ? bgSelect == null ? list.getSelectionBackground() : bgSelect : bg);
			setForeground(fg == null ? fgSelect == null ? list.getSelectionForeground() : fgSelect : fg);
			iconLabel.setBackground(bg == null ? bgSelect == null ? list.getSelectionBackground() : bgSelect : bg);
			iconLabel.setForeground(fg == null ? fgSelect == null ? list.getSelectionForeground() : fgSelect : fg);
			titleLabel.setBackground(bg == null ? bgSelect == null ? list.getSelectionBackground() : bgSelect : bg);
			titleLabel.setForeground(fg == null ? fgSelect == null ? list.getSelectionForeground() : fgSelect : fg);
			subtitleLabel.setBackground(bg == null ? bgSelect == null ? list.getSelectionBackground() : bgSelect : bg);
			subtitleLabel.setForeground(fg == null ? fgSelect == null ? list.getSelectionForeground() : fgSelect : fg);
			detailLabel.setBackground(bg == null ? bgSelect == null ? list.getSelectionBackground() : bgSelect : bg);
			detailLabel.setForeground(fg == null ? fgSelect == null ? list.getSelectionForeground() : fgSelect : fg);
		} else {
			setBackground(fg != null ? fg : list.getBackground());
			setForeground(bg != null ? bg : list.getForeground());
			iconLabel.setBackground(fg != null ? fg : list.getBackground());
			iconLabel.setForeground(bg != null ? bg : list.getForeground());
			titleLabel.setBackground(fg != null ? fg : list.getBackground());
			titleLabel.setForeground(bg != null ? bg : list.getForeground());
			subtitleLabel.setBackground(fg != null ? fg : list.getBackground());
			subtitleLabel.setForeground(bg != null ? bg : list.getForeground());
			detailLabel.setBackground(fg != null ? fg : list.getBackground());
			detailLabel.setForeground(bg != null ? bg : list.getForeground());
		}

		// The same panel renders every row, so a value that is not a SessionItem keeps the texts of
		// the last SessionItem rendered.
		if (value instanceof SessionItem) {
			SessionItem item = (SessionItem) value;

			// Example: a 400 pixel search field gives width 352 if scaleByDpi returns its argument
			// unchanged. The title then also loses 32 for two 16 pixel icons and the measured
			// width of the sample text "222/222/222".
			int width = searchField.getWidth() - CursorIcons.scaleByDpi(48);

			FontMetrics fm = titleLabel.getFontMetrics(titleLabel.getFont());
			Graphics g = titleLabel.getGraphics();
			String title = item.getBaseName();

			int adjustedWidth = (int) (width - 2 * CursorIcons.scaleByDpi(16) - fm.getStringBounds("222/222/222", g).getWidth()); //$NON-NLS-1$

			// Shortening builds the text back up from "...". Each pass inserts the next title
			// character before the ellipsis, so "Budget" gives "B...", "Bu..." and so on. It stops
			// at the first candidate wider than adjustedWidth, or when the title runs out.
			if (fm.getStringBounds(title, g).getWidth() > adjustedWidth) {
				StringBuffer temp = new StringBuffer("..."); //$NON-NLS-1$
				int index1 = 0;

				while (fm.getStringBounds(temp.toString(), g).getWidth() <= adjustedWidth && index1 < title.length()) {
					temp.insert(index1, title.charAt(index1++));
				}

				title = temp.toString();
			}

			titleLabel.setText(title);
			subtitleLabel.setText(item.getLastModifiedText());

			fm = detailLabel.getFontMetrics(detailLabel.getFont());
			g = detailLabel.getGraphics();
			String detail = item.getSummary();

			// The summary is shortened the same way, but against the full width, since it spans
			// the row beside the icon.
			if (fm.getStringBounds(detail, g).getWidth() > width) {
				StringBuffer temp = new StringBuffer("..."); //$NON-NLS-1$
				int index1 = 0;

				while (fm.getStringBounds(temp.toString(), g).getWidth() <= width && index1 < detail.length()) {
					temp.insert(index1, detail.charAt(index1++));
				}

				detail = temp.toString();
			}

			// The converted summary is prefixed with an opening italic tag. The first literal
			// "&lt;/i&gt;" in it becomes a real closing tag, which ends the italics at that point.
			detailLabel.setText("<html><i>" + ColorUtil.toHtml(detail).replaceFirst("&lt;/i&gt;", "</i>")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// The tooltip shows the item's document list, not the possibly shortened texts.
			setToolTipText(item.getDocumentList());
		}

		setEnabled(list.isEnabled());
		setFont(list.getFont());

		// With focus, the selected-focus border is tried first, with the plain focus border as its
		// fallback. Without focus, the shared cell border is set again, replacing any focus border
		// left from an earlier row.
		Border border = null;
		if (hasFocus) {
			if (isSelected) {
				border = UIManager.getBorder("List.focusSelectedCellHighlightBorder"); //$NON-NLS-1$
			}
			if (border == null) {
				border = UIManager.getBorder("List.focusCellHighlightBorder"); //$NON-NLS-1$
			}
		} else {
			border = DocumentCellRenderer.getCellBorder();
		}
		setBorder(border);

		// Highlighting runs after the texts are set, so it works on this row's shortened,
		// HTML-wrapped strings.
		titleLabel.highlight(searchField.getText());
		subtitleLabel.highlight(searchField.getText());
		detailLabel.highlight(searchField.getText());

		return this;
	}

	/**
	 * Is this component opaque?
	 */
	@Override
	public boolean isOpaque() {
		// Reports non-opaque when its background equals an opaque grandparent's background (the
		// list, when the renderer sits in the list's renderer pane). The list's own fill then
		// already shows that colour.
		Color back = getBackground();
		Component p = getParent();
		if (p != null) {
			p = p.getParent();
		}

		// p should now be the JList.
		boolean colorMatch = (back != null) && (p != null) && back.equals(p.getBackground()) && p.isOpaque();
		return !colorMatch && super.isOpaque();
	}

	/**
	 * Repaint requests are dropped because the panel is only painted as a stamp for one row at a
	 * time, not shown as a live component.
	 */
	@Override
	public void repaint() {
		// Do Nothing
	}

	@Override
	public void repaint(long tm, int x, int y, int width, int height) {
		// Do Nothing
	}

	@Override
	public void repaint(Rectangle r) {
		// Do Nothing
	}

	/**
	 * Only text changes, and font or foreground changes of HTML content, are fired
	 */
	@Override
	protected void firePropertyChange(String propertyName, Object oldValue,	Object newValue) {
		// Names are compared with ==, so only identical interned literals such as "text" match.
		// Font and foreground changes pass only when the values differ and an HTML view is
		// installed under BasicHTML.propertyKey, so that view gets rebuilt.
		if (propertyName == "text" ||	 //$NON-NLS-1$
				((propertyName == "font" || //$NON-NLS-1$
						propertyName == "foreground" ) && //$NON-NLS-1$
						oldValue != newValue && getClientProperty(BasicHTML.propertyKey) != null)) {
			super.firePropertyChange(propertyName, oldValue, newValue);
		}
	}
	
	/**
	 * The primitive-typed overloads all discard their events.
	 */
	@Override
	public void firePropertyChange(String propertyName, byte oldValue, byte newValue) {
		// Do Nothing
	}

	@Override
	public void firePropertyChange(String propertyName, char oldValue, char newValue) {
		// Do Nothing
	}
	
	@Override
	public void firePropertyChange(String propertyName, short oldValue, short newValue) {
		// Do Nothing
	}
	
	@Override
	public void firePropertyChange(String propertyName, int oldValue, int newValue) {
		// Do Nothing
	}

	@Override
	public void firePropertyChange(String propertyName, long oldValue, long newValue) {
		// Do Nothing
	}

	@Override
	public void firePropertyChange(String propertyName, float oldValue, float newValue) {
		// Do Nothing
	}

	@Override
	public void firePropertyChange(String propertyName, double oldValue, double newValue) {
		// Do Nothing
	}

	@Override
	public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
		// Do Nothing
	}

}
