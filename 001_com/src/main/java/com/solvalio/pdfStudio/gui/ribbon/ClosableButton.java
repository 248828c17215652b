/*
 * Builds a start-page entry that shows an icon and title, an optional shortened path line beneath
 * it, and a close icon at the right. Clicks on the title go to the click listeners with the action
 * command. Releasing over the close icon, or choosing the popup menu's close item, sends the menu
 * command to the menu listeners. The popup opens only while the close icon is visible. Active
 * state is copied into the title component and reported to an optional ToggleGroup.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.icons.LogoutIcon;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import net.miginfocom.swing.MigLayout;

public class ClosableButton extends JPanel implements MouseListener, PageTaskListener {
	private StartPanel.TaskButton titleLabel = null;
	private JLabel closeButton = null;
	private JLabel pathLabel = null;
	
	public static final Color normalColor = ThemeSettings.getColor("ClosableButton.color", new Color(144, 144, 144)); //$NON-NLS-1$
	public static final Color hoverColor = ThemeSettings.getColor("ClosableButton.hover", Color.darkGray); //$NON-NLS-1$
	
	private boolean selected = false;
	private List<ActionListener> clickListeners = new Vector<ActionListener>();
	private String actionCommand = null;
	private List<ActionListener> menuListeners = new Vector<ActionListener>();
	private String menuCommand = null;
	private Icon icon;
	/**
	 * Default close-icon images, 16 pixels scaled by DPI; the four-argument constructor replaces
	 * both, and mouseEntered and mouseExited swap between them.
	 */
	private Icon normalIcon = new LogoutIcon(CursorIcons.scaleByDpi(16), normalColor);
	private Icon hoverIcon = new LogoutIcon(CursorIcons.scaleByDpi(16), hoverColor);
	private String text;
	private JPopupMenu popupMenu;
	private JMenuItem closeItem;
	private ToggleGroup selectionGroup;
	
	/**
	 * Widest the path line may be: setPath trims its text to fit, and initLayout uses this value
	 * as both the minimum and preferred width of that cell.
	 */
	private static final int maxLabelWidth = ThemeSettings.scale(100);
	
	public ClosableButton(Icon icon, String text) {
		super(new MigLayout("ins 0, gapx 0, fill, hidemode 2")); //$NON-NLS-1$
		this.icon = icon;
		this.text = text;
		initLayout();
	}
	
	public ClosableButton(Icon icon, String text, Icon normalIcon, Icon hoverIcon) {
		super(new MigLayout("ins 0, gapx 0, fill, hidemode 2")); //$NON-NLS-1$
		this.icon = icon;
		this.text = text;
		this.normalIcon = normalIcon;
		this.hoverIcon = hoverIcon;
		initLayout();
	}
	
	private void initLayout() {
		setBackground(StartPanel.panelColor);
		add(getTitleLabel());
		add(getCloseButton(), "align right, wrap"); //$NON-NLS-1$
		// The path label goes on a second row, because the close icon's constraint ends the first
		// row with wrap, and it is indented by a scaled 35 pixels.
		add(getPathLabel(), "gapleft " + ThemeSettings.scale(35) + ", w " + maxLabelWidth + ":" + maxLabelWidth + ":null, grow x"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		addMouseListener(this);
		// The panel and the close icon share this listener, and each handler tells them apart by
		// the event source.
		getCloseButton().addMouseListener(this);
	}

	private StartPanel.TaskButton getTitleLabel() {
		if (titleLabel == null) {
			titleLabel = new StartPanel.TaskButton(null) {
				@Override
				protected void fireActions(MouseEvent e) {
					if (!enabledFlag) {
						return;
					}
					
					// A popup trigger opens the close menu instead of counting as a click, but
					// only while the close icon is shown; otherwise it reaches the click listeners
					// like any other click.
					if (getCloseButton().isVisible() && e.isPopupTrigger()) {
						getPopupMenu().show(this, e.getX(), e.getY());
					} else {
						for (ActionListener al : clickListeners) {
							al.actionPerformed(new ActionEvent(ClosableButton.this, 0, actionCommand));
						}
					}
				}
			};
			
			titleLabel.setText(text);
			titleLabel.setIcon(icon);
			titleLabel.setFont(getFont().deriveFont(Platform.scaleFontSize(getFont().getSize(), 14)));
			titleLabel.setIconTextGap(ThemeSettings.scale(10));
			// The bottom padding of 10 is for an entry with no path; setPath drops it to 0 when a
			// path line is shown and restores it when the path is cleared.
			titleLabel.setBorder(BorderFactory.createEmptyBorder(ThemeSettings.scale(5), 0, ThemeSettings.scale(10), ThemeSettings.scale(5)));
		}
		return titleLabel;
	}

	public JLabel getCloseButton() {
		if (closeButton == null) {
			closeButton = new JLabel();
			closeButton.setIcon(normalIcon);
			closeButton.setBorder(BorderFactory.createEmptyBorder(ThemeSettings.scale(5), ThemeSettings.scale(5), ThemeSettings.scale(5), ThemeSettings.scale(15)));
		}
		
		return closeButton;
	}

	/**
	 * Drops one trailing character at a time and appends an ellipsis until the text fits
	 * maxLabelWidth, e.g. a too-wide "C:/docs/report.pdf" is tried next as "C:/docs/report.pd..."
	 * and then "C:/docs/report.p...". If even "..." is too wide, the loop stops once ptr passes
	 * the path length.
	 */
	public void setPath(String path) {
		if (path != null) {
			FontMetrics fm = getPathLabel().getFontMetrics(getPathLabel().getFont());
			int ptr = 0;
			
			String fpnm = path;
			while (fm.stringWidth(fpnm) > maxLabelWidth) {
				ptr++;
				
				if (ptr > path.length()) {
					break;
				}
				
				fpnm = path.substring(0, path.length() -  ptr) + "..."; //$NON-NLS-1$
			}
			
			getPathLabel().setText(fpnm);
			getTitleLabel().setBorder(BorderFactory.createEmptyBorder(ThemeSettings.scale(5), 0, ThemeSettings.scale(0), ThemeSettings.scale(5)));
		} else {
			getPathLabel().setText(null);
			getTitleLabel().setBorder(BorderFactory.createEmptyBorder(ThemeSettings.scale(5), 0, ThemeSettings.scale(10), ThemeSettings.scale(5)));
		}
	}
	
	public JLabel getPathLabel() {
		if (pathLabel == null) {
			pathLabel = new JLabel();
			pathLabel.setFont(getFont().deriveFont(Platform.scaleFontSize(getFont().getSize(), 10)));
		}
		return pathLabel;
	}

	public void addClickListener(ActionListener l) {
		clickListeners.add(l);
		getTitleLabel().addActionListener(l);
	}
	
	public void addMenuListener(ActionListener l) {
		menuListeners.add(l);
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {}

	@Override
	public void mousePressed(MouseEvent e) {
		// Popup triggers are checked on both press and release because platforms differ in which
		// of the two events carries the trigger.
		if (getCloseButton().isVisible() && e.isPopupTrigger()) {
			getPopupMenu().show(this, e.getX(), e.getY());
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (e.getSource() == getCloseButton()) {
			// Releasing after dragging off the close icon cancels the close.
			if (!getCloseButton().contains(e.getPoint())) {
				return;
			}
			for (ActionListener l : menuListeners) {
				l.actionPerformed(new ActionEvent(this, 0, menuCommand));
			}
		} else if (getCloseButton().isVisible() && e.isPopupTrigger()) {
			getPopupMenu().show(this, e.getX(), e.getY());
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		if (e.getSource() == getCloseButton()) {
			getCloseButton().setIcon(hoverIcon);
		}
	}

	@Override
	public void mouseExited(MouseEvent e) {
		if (e.getSource() == getCloseButton()) {
			getCloseButton().setIcon(normalIcon);
		}
	}

	@Override
	public void setActive(boolean selected) {
		this.selected = selected;
		getTitleLabel().setActive(selected);
		
		// The group is told only on activation; deactivating just updates the local flag and the
		// title.
		if (selectionGroup != null && this.selected) {
			selectionGroup.select(this);
		}
	}

	@Override
	public boolean isActive() {
		// Active only when this flag and the title's own state both say so.
		if (selected && getTitleLabel().isActive()) {
			return true;
		}
		
		return false;
	}

	public void setActionCommand(String actionCommand) {
		this.actionCommand = actionCommand;
	}

	public void setMenuCommand(String menuCommand) {
		this.menuCommand = menuCommand;
	}

	@Override
	public void setTaskModel(ToggleGroup menuDelegate) {
		selectionGroup = menuDelegate;
	}
	
	private JPopupMenu getPopupMenu() {
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();
			popupMenu.add(getCloseItem());
		}
		
		return popupMenu;
	}
	
	private JMenuItem getCloseItem() {
		if (closeItem == null) {
			closeItem = new JMenuItem(Localizer.AnnotationStrings.getString("Close")); //$NON-NLS-1$
			// Uses the same listeners and command as a release on the close icon, so both ways of
			// closing reach the same handlers.
			closeItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					for (ActionListener l : menuListeners) {
						l.actionPerformed(new ActionEvent(ClosableButton.this, 0, menuCommand));
					}
				}
			});
		}
		
		return closeItem;
	}
}
