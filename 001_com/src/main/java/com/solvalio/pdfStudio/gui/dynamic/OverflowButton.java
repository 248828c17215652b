/*
 * Toolbar button that shows a popup menu below itself. If a populator is set, the menu is emptied
 * and refilled on every click, so its content reflects the current state. Without a populator,
 * whatever was added through getPopupMenu is shown.
 */
package com.solvalio.pdfStudio.gui.dynamic;

import com.solvalio.pdfStudio.icons.SvgFileIcon;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

public class OverflowButton extends JButton {
	private static final String ICON_PATH = "/images/tool-overflow.svg";

	private final JPopupMenu popupMenu = new JPopupMenu();
	private Consumer<JPopupMenu> menuPopulator;

	public OverflowButton(int iconSize) {
		super(new SvgFileIcon(ICON_PATH, iconSize, true));

		String moreText = LabelBundle.lookup.getString("More");
		setName(moreText);
		setToolTipText(moreText);
		setFocusPainted(false);
		putClientProperty("FlatLaf.styleClass", "roundedButton");

		MenuTheme.applyMenuBackground(popupMenu);

		addActionListener(e -> {
			if (menuPopulator != null) {
				popupMenu.removeAll();
				menuPopulator.accept(popupMenu);
			}
			// Anchored at the button's bottom-left corner.
			popupMenu.show(this, 0, getHeight());
		});
	}

	public void setMenuPopulator(Consumer<JPopupMenu> populator) {
		this.menuPopulator = populator;
	}

	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}
}
