package com.solvalio.viewer.toolbar.menu;

import com.solvalio.viewer.panes.shared.ButtonType;

/**
 * A toolbar button of a side pane that opens its menu below itself.
 */
public class MenuButton extends com.solvalio.viewer.panes.shared.MenuButton {

	private final MenuButtonKind kind;

	public MenuButton(MenuButtonKind kind, boolean arrow) {
		super(ButtonType.OPTIONS, arrow);
		this.kind = kind;
	}

	public MenuButtonKind getKind() {
		return kind;
	}
}
