/*
 * A Swing menu subclass that adds nothing to JMenu.
 */
package com.solvalio.pdfStudio.ui2;

import javax.swing.JMenu;

public class ToolMenu extends JMenu {

}
