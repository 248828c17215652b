/*
 * Renders list entries for recent files and cloud files as a file-type icon beside a bold title
 * and a detail line. Every case-insensitive match of the search field text is marked with
 * translucent yellow rectangles. Colours follow the list's selection and drop-target state, and
 * borders follow focus and the look-and-feel defaults. As with Swing's default list renderer, one
 * instance is reused for every cell, so the repaint and property-change overrides keep it a cheap
 * rubber stamp.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.mb.icons.AnnotationIcon;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.StampIcon;
import com.solvalio.mb.icons.ToolIcon;
import com.solvalio.mb.icons.ToolbarIcon;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.cloud.CloudFile;
import com.solvalio.pdfStudio.util.RecentFileAction;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class DocumentCellRenderer extends JPanel implements ListCellRenderer<Object> {
	private final JLabel iconLabel;
	private final HighlightLabel titleLabel;
	private final HighlightLabel detailLabel;
	
	private final JTextField searchField;
	
	private static final Border fallbackBorder = new EmptyBorder(ThemeSettings.scale(1), ThemeSettings.scale(1), ThemeSettings.scale(1), ThemeSettings.scale(1));
	public static final Border defaultCellBorder = new EmptyBorder(ThemeSettings.scale(1), ThemeSettings.scale(1), ThemeSettings.scale(1), ThemeSettings.scale(1));
	/**
	 * When no security manager is installed, setting cellBorder to anything other than
	 * defaultCellBorder makes getCellBorder prefer it over the look-and-feel border.
	 */
	protected static Border cellBorder = defaultCellBorder;
	
	/**
	 * These icons are shared by all instances and chosen by getIconForFile.
	 */
	private static final BaseIcon docIcon = new ToolbarIcon(CursorIcons.scaleByDpi(32), ToolbarIcon.wordIcon);
	private static final BaseIcon spreadsheetIcon = new ToolbarIcon(CursorIcons.scaleByDpi(32), ToolbarIcon.excelIcon);
	private static final BaseIcon pdfIcon = new ToolbarIcon(CursorIcons.scaleByDpi(32), ToolbarIcon.pdfIcon);
	private static final BaseIcon presentationIcon = new ToolbarIcon(CursorIcons.scaleByDpi(32), ToolbarIcon.pptIcon);
	private static final BaseIcon textIcon = new AnnotationIcon(CursorIcons.scaleByDpi(32), AnnotationIcon.TEXT);
	private static final BaseIcon imageIcon = new StampIcon(CursorIcons.scaleByDpi(32), false);
	private static final BaseIcon genericIcon = new ToolbarIcon(CursorIcons.scaleByDpi(32));
	private static final BaseIcon xmlIcon = new AnnotationIcon(CursorIcons.scaleByDpi(32), AnnotationIcon.XML);
	
	public DocumentCellRenderer(JTextField searchField) {
		setOpaque(true);
		setBorder(getCellBorder());
		setName("List.cellRenderer");
		setLayout(new MigLayout("ins " + ThemeSettings.scale(5) + " " + ThemeSettings.scale(5) +" 0 0, gap " + ThemeSettings.scale(2))); //$NON-NLS-1$ //$NON-NLS-2$
		
		this.searchField = searchField;
		
		iconLabel = new JLabel(new ToolbarIcon(CursorIcons.scaleByDpi(32), ToolbarIcon.pdfIcon));
		
		titleLabel = new HighlightLabel();
		titleLabel.setFont(titleLabel.getFont().deriveFont((float)titleLabel.getFont().getSize() + ThemeSettings.scale(1)));
		titleLabel.setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getStyle() | Font.BOLD));
		detailLabel = new HighlightLabel();
		
		// The icon spans both text rows, so the title and the detail line stack to its right.
		add(iconLabel, "spany 2, aligny top, gapright unrel"); //$NON-NLS-1$
		add(titleLabel, "aligny top, wrap"); //$NON-NLS-1$
		add(detailLabel, "aligny top");
	}
	
	/**
	 * Prefers the look-and-feel no-focus border. With a security manager present, cellBorder is
	 * ignored and a 1-pixel empty border is the fallback. Otherwise the UI border is used only
	 * while cellBorder is null or still the default, and a null result is possible when both are
	 * null.
	 */
	public static Border getCellBorder() {
		Border b = UIManager.getBorder("List.cellNoFocusBorder");
		SecurityManager securityManager = System.getSecurityManager();

		if (securityManager != null) {
			if (b != null) {
				return b;
			} else {
				return fallbackBorder;
			}
		} else {
			if (b != null && ((cellBorder == null) || (cellBorder == defaultCellBorder))) {
				return b;
			} else {
				return cellBorder;
			}
		}
	}
	
	@Override
	public Component getListCellRendererComponent(JList<? extends Object> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		setComponentOrientation(list.getComponentOrientation());

		Color bg = null; Color fg = null;

		// A non-insert drop onto this row is painted as selected using the drop colours; if the
		// look and feel supplies none, the null checks below fall back to the selection colours.
		JList.DropLocation dropLocation = list.getDropLocation();
		if (dropLocation != null
				&& !dropLocation.isInsert()
				&& dropLocation.getIndex() == index) {

			bg = UIManager.getColor("List.dropCellBackground");
			fg = UIManager.getColor("List.dropCellForeground");
			isSelected = true;
		}
		// The child labels get the same colours so they match whether or not they paint their own
		// backgrounds.
		if (isSelected) {
			bg = bg == null ? list.getSelectionBackground() : bg;
			fg = fg == null ? list.getSelectionForeground() : fg;
			setBackground(bg);
			setForeground(fg);
			
			iconLabel.setBackground(bg);
			iconLabel.setForeground(fg);
			
			titleLabel.setBackground(bg);
			titleLabel.setForeground(fg);
			
			detailLabel.setBackground(bg);
			detailLabel.setForeground(fg);
		}
		else {
			setBackground(list.getBackground());
			setForeground(list.getForeground());
			
			iconLabel.setBackground(list.getBackground());
			iconLabel.setForeground(list.getForeground());
			
			titleLabel.setBackground(list.getBackground());
			titleLabel.setForeground(list.getForeground());
			
			detailLabel.setBackground(list.getBackground());
			detailLabel.setForeground(list.getForeground());
		}
		
		// Recent files are typed by file name, and cloud files by extension with a dot prepended
		// so the suffix tests match, e.g. "PDF" becomes ".PDF" and then yields pdfIcon. Any other
		// value clears all three parts so nothing from the previous cell remains.
		if (value instanceof RecentFileAction) {
			RecentFileAction rfa = (RecentFileAction) value;
			titleLabel.setText(rfa.getFileName());
			iconLabel.setIcon(getIconForFile(rfa.getFileName()));
			detailLabel.setText(rfa.getDisplayName());
		} else if (value instanceof CloudFile) {
			CloudFile xf = (CloudFile) value;
			titleLabel.setText(xf.getTitle());
			
			if (xf.isFolder()) {
				iconLabel.setIcon(new ToolIcon(CursorIcons.scaleByDpi(32)));
			} else {
				iconLabel.setIcon(getIconForFile("." + xf.getExtension())); //$NON-NLS-1$
			}
			detailLabel.setText(xf.getDetail());
		} else {
			titleLabel.setText(""); //$NON-NLS-1$
			iconLabel.setIcon(null);
			detailLabel.setText(""); //$NON-NLS-1$
		}
		
		setEnabled(list.isEnabled());
		setFont(list.getFont());
		
		// A focused selected cell tries the selected-focus border first and falls back to the
		// plain focus border; unfocused cells use getCellBorder.
		Border border = null;
		if (cellHasFocus) {
			if (isSelected) {
				border = UIManager.getBorder("List.focusSelectedCellHighlightBorder");
			}
			if (border == null) {
				border = UIManager.getBorder("List.focusCellHighlightBorder");
			}
		} else {
			border = getCellBorder();
		}
		
		setBorder(border);

		// Highlights are recomputed on each render because the same labels serve every row and the
		// search text can change between paints.
		titleLabel.highlight(searchField.getText());
		detailLabel.highlight(searchField.getText());
		
		return this;
	}

	/**
	 * Tests lower-cased suffixes in a fixed order and returns genericIcon when none match, e.g.
	 * "Budget.XLSX" becomes "budget.xlsx" and returns spreadsheetIcon.
	 */
	private Icon getIconForFile(String fileName) {
		String fnm = fileName.toLowerCase();
		
		if (fnm.endsWith(".doc") || fnm.endsWith(".docx") || fnm.endsWith(".dot") || fnm.endsWith(".dotx")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ 
			return docIcon;
		}
		
		if (fnm.endsWith(".xls") || fnm.endsWith(".xlsx") || fnm.endsWith(".xlt") || fnm.endsWith(".xltx")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			return spreadsheetIcon;
		}
		
		if (fnm.endsWith(".txt")) { //$NON-NLS-1$
			return textIcon;
		}
		
		if (fnm.endsWith(".pdf")) { //$NON-NLS-1$
			return pdfIcon;
		}
		
		if (fnm.endsWith(".pp") || fnm.endsWith(".ppt") || fnm.endsWith(".pptx")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return presentationIcon;
		}
		
		if (fnm.endsWith(".gif") || fnm.endsWith(".png") || fnm.endsWith(".jpg") ||  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				fnm.endsWith(".jpe") || fnm.endsWith(".jpeg") || fnm.endsWith(".bmp") || //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				fnm.endsWith("tiff") || fnm.endsWith(".tif")) { //$NON-NLS-1$ //$NON-NLS-2$
			return imageIcon;
		}

		if (fnm.endsWith(".xml")) { //$NON-NLS-1$
			return xmlIcon;
		}
		
		return genericIcon;
	}

	/**
	 * Reports non-opaque when the background equals that of the opaque grandparent, which is the
	 * list when Swing paints this through a CellRendererPane, so a redundant background fill is
	 * skipped.
	 */
	@Override
	public boolean isOpaque() {
		Color back = getBackground();
		Component p = getParent();
		if (p != null) {
			p = p.getParent();
		}
		boolean colorMatch = (back != null) && (p != null) && back.equals(p.getBackground()) && p.isOpaque();
		return !colorMatch && super.isOpaque();
	}

	/**
	 * Repaint requests are ignored because the list only stamps this component into each cell, so
	 * repainting it directly would show nothing.
	 */
	@Override
    public void repaint() {
    }

	@Override
    public void repaint(long tm, int x, int y, int width, int height) {
    }

	@Override
    public void repaint(Rectangle r) {
    }
    
	/**
	 * Passes on only text changes, plus font or foreground changes while HTML rendering is set up;
	 * other events are dropped to keep per-cell setup cheap.
	 */
	@Override
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        if (
        	propertyName == "text" //$NON-NLS-1$
            || ((propertyName == "font" || propertyName == "foreground") //$NON-NLS-1$ //$NON-NLS-2$
            		&& oldValue != newValue
                	&& getClientProperty(javax.swing.plaf.basic.BasicHTML.propertyKey) != null)) {
            super.firePropertyChange(propertyName, oldValue, newValue);
        }
    }

	/**
	 * Primitive-valued property events are all dropped for the same reason.
	 */
	@Override
    public void firePropertyChange(String propertyName, byte oldValue, byte newValue) {
    }

	@Override
    public void firePropertyChange(String propertyName, char oldValue, char newValue) {
    }

	@Override
    public void firePropertyChange(String propertyName, short oldValue, short newValue) {
    }

	@Override
    public void firePropertyChange(String propertyName, int oldValue, int newValue) {
    }

	@Override
    public void firePropertyChange(String propertyName, long oldValue, long newValue) {
    }
    
	@Override
    public void firePropertyChange(String propertyName, float oldValue, float newValue) {
    }

	@Override
    public void firePropertyChange(String propertyName, double oldValue, double newValue) {
    }

	@Override
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
    }
	
	/**
	 * A label that paints highlight rectangles under its text; highlight measures the current
	 * text, so setText must be called before it.
	 */
	public static class HighlightLabel extends JLabel {
		private List<Rectangle2D> highlightRects = new ArrayList<Rectangle2D>();
		private static final Color highlightColor = new Color(255, 255, 0, 100);
		
		public HighlightLabel() {
		}
		
		public void clearHighlight() {
			highlightRects.clear();
			repaint();
		}
		
		/**
		 * A null pattern keeps existing highlights, and a blank one clears them. Matching is
		 * case-insensitive on the trimmed pattern and matches do not overlap. For example, text
		 * "Report.pdf" with pattern " pdf " gives one rectangle at x equal to the width of
		 * "Report.", as wide as "pdf", starting at y 1 with a height of the font height minus 1.
		 */
		public void highlight(String pattern) {
			if (pattern == null) {
				return;
			}
			
			clearHighlight();
			
			String p = pattern.toLowerCase().trim();
			
			if (p.length() == 0) {
				return;
			}
			
			pattern = pattern.trim();
			String text = getText().toLowerCase();
			
			if(text.contains(p)) {
				FontMetrics fm = getFontMetrics(getFont());
				float patW = -1, h = fm.getHeight() - 1;
				
				int startPos = 0;
				
				while (true) {
					int pos = text.indexOf(p, startPos);
					if (pos == -1) {
						break;
					}
					
					// The match width is measured once, from the first match's original-case
					// characters, and reused for later matches.
					if (patW == -1) {
						patW = fm.stringWidth(getText().substring(pos, pos + pattern.length()));
					}
					
					float xPos = fm.stringWidth(getText().substring(0, pos));
					
					highlightRects.add(new Rectangle2D.Float(xPos, 1, patW, h));
					
					// Skipping past the whole match means text "aaa" with pattern "aa" marks only
					// position 0.
					startPos = pos + p.length();
				}
				
				repaint();
			}
		}

		@Override
		protected void paintComponent(Graphics g) {
			// The background is filled first and the highlights are drawn over it, before
			// super.paintComponent draws the label text.
			if (isOpaque()) {
				g.setColor(getBackground());
				g.fillRect(0, 0, getWidth(), getHeight());
			}
			
			if (highlightRects.size() > 0) {
				Graphics2D g2d = (Graphics2D) g;
				
				Color origColor = g2d.getColor();
				
				for (Rectangle2D r : highlightRects) {
					g2d.setColor(highlightColor);
					g2d.fill(r);
				}
				
				g2d.setColor(origColor);
			}
			
			super.paintComponent(g);
		}
	}
}
