package com.solvalio.pdf.annotation.action;

/**
 * A widget component that works out its own tooltip from its field.
 */
public interface TooltipWidget {

	void updateToolTip();
}
