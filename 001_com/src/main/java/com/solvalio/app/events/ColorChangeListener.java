package com.solvalio.app.events;

import java.util.EventListener;

/**
 * Hears the colour changes of a colour control.
 */
public interface ColorChangeListener extends EventListener {

	public void colorChanged(ColorChangeEvent event);
}
