/*
 * Gives access to a view's toolbar components and a button, and toggles the view's visibility.
 */
package com.solvalio.ui.sidebar;

import java.awt.Component;
import java.util.List;

import javax.swing.JButton;

public interface ToolbarHolder {

	List<Component> getToolbarComponents();

	void setVisible(boolean isVisible);

	JButton getButton();
}
