package com.solvalio.pdfStudio.gui;

import javax.swing.AbstractButton;

/**
 * A group of three buttons of which one is selected, such as the preview choices of a profile
 * dialog; ThreeWayChoice reads and sets the selection through it.
 */
public interface ChoiceButtons {

	AbstractButton getFirstButton();

	AbstractButton getSecondButton();

	AbstractButton getThirdButton();
}
