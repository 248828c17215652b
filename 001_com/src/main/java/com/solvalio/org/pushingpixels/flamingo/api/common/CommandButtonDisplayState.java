package com.solvalio.org.pushingpixels.flamingo.api.common;

import java.awt.Dimension;
import java.awt.Insets;

import org.pushingpixels.flamingo.api.common.AbstractCommandButton;
import org.pushingpixels.flamingo.api.common.CommandButtonLayoutManager;
import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;
import org.pushingpixels.flamingo.internal.ui.common.CommandButtonLayoutManagerSmall;

/**
 * The ribbon's command button display states (BIG, TILE, MEDIUM, SMALL, FIT_TO_ICON), plus THIN.
 */
public abstract class CommandButtonDisplayState extends org.pushingpixels.flamingo.api.common.CommandButtonDisplayState {

	/**
	 * Icon only, for buttons in slim bars: the icon keeps the size it has, and the button is as
	 * high as the icon plus the button's insets, without room for a line of text.
	 */
	public static final org.pushingpixels.flamingo.api.common.CommandButtonDisplayState THIN = new CommandButtonDisplayState(
			"Thin", -1) { //$NON-NLS-1$
		@Override
		public CommandButtonLayoutManager createLayoutManager(final AbstractCommandButton commandButton) {
			return new CommandButtonLayoutManagerSmall() {
				@Override
				public int getPreferredIconSize() {
					ResizableIcon icon = commandButton.getIcon();
					return icon == null ? 0 : icon.getIconHeight();
				}

				@Override
				public Dimension getPreferredSize(AbstractCommandButton button) {
					Dimension size = super.getPreferredSize(button);
					Insets insets = button.getInsets();
					size.height = insets.top + insets.bottom + getPreferredIconSize();
					return size;
				}
			};
		}
	};

	protected CommandButtonDisplayState(String displayName, int preferredIconSize) {
		super(displayName, preferredIconSize);
	}
}
