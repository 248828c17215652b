/*
 * Callback that receives a component together with a captured BufferedImage.
 */
package com.solvalio.viewer;

import java.awt.Component;
import java.awt.image.BufferedImage;

public interface SnapshotListener {
	public void onSnapshot (Component component, BufferedImage image);
}
