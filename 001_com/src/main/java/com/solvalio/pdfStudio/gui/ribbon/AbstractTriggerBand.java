package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.mb.icons.SizableIcon;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandMenuButton;
import com.solvalio.pdfStudio.gui.ViewerHost;

/**
 * Base for trigger bands, holding the host frame and the quick access toolbar. onShow does nothing
 * unless a subclass overrides it.
 */
public abstract class AbstractTriggerBand {
	public static final String OTHER_TRIGGERS = "OtherTriggers"; //$NON-NLS-1$

	protected ViewerHost frame;
	protected QuickAccessToolbar panel;

	public AbstractTriggerBand(ViewerHost frame, QuickAccessToolbar panel) {
		this.frame = frame;
		this.panel = panel;
	}

	public void onShow() {
	}

	/**
	 * Sets how the band's stamps button opens: popup only for a null button, otherwise split, with
	 * the given button's stamp. Does nothing unless a subclass overrides it.
	 */
	protected void updatePopupKind(org.pushingpixels.flamingo.api.common.JCommandButton b) {
	}

	class TriggerMenuButton extends JCommandMenuButton {
		TriggerMenuButton(String text, SizableIcon icon) {
			super(text, icon);
		}
	}
}
