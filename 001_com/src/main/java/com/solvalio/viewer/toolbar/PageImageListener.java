/*
 * Callback that receives a component together with the BufferedImage rendered for it.
 */
package com.solvalio.viewer.toolbar;

import java.awt.Component;
import java.awt.image.BufferedImage;

public interface PageImageListener {
	public abstract void onImageRendered(Component component, BufferedImage img);
}
