package com.solvalio.viewer.toolbar.compare;

import com.solvalio.mb.icons.SwitchIcon;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.swing.controls.buttons.ButtonStyles;
import com.solvalio.pdf.gui.ToolbarButton;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * The bar above two documents compared in one window: a button bar that holds the button that
 * swaps the two views and the buttons the comparison adds.
 */
public class CompareToolBar extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * The style of the bar's buttons.
	 */
	public static final ButtonStyles BUTTON_STYLE = ButtonStyles.TOOLBAR;

	private final JToolBar buttonBar = new JToolBar();
	private ToolbarButton swapButton;

	public CompareToolBar() {
		super(new BorderLayout());
		buttonBar.setFloatable(false);
		buttonBar.setBorder(null);
		buttonBar.setOpaque(false);
		add(buttonBar, BorderLayout.CENTER);
	}

	public JToolBar getButtonBar() {
		return buttonBar;
	}

	/**
	 * The button that swaps the two views; the bar's owner adds it to the bar.
	 */
	public ToolbarButton getSwapButton() {
		if (swapButton == null) {
			swapButton = new ToolbarButton(BUTTON_STYLE);
			swapButton.setIcon(new SwitchIcon(CursorIcons.scaleByDpi(16)));
		}
		return swapButton;
	}
}
