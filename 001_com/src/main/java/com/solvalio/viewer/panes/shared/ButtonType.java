package com.solvalio.viewer.panes.shared;

/**
 * What a side pane's menu button holds: the pane's options, or the actions on its items. Either
 * opens its menu below the button.
 */
public enum ButtonType {
	OPTIONS,
	ACTIONS
}
