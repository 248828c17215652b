package com.solvalio.widgets.tree.toolbar;

import com.solvalio.pdf.gui.ToolbarButton;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The strip above a tree: a panel of buttons on the left and one on the right. The right panel
 * starts with a spacer, the default component, that callers may take out for buttons of their own.
 */
public class TreeToolbar extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * The size of the toolbar's buttons.
	 */
	public static final Dimension BUTTON_SIZE = ToolbarButton.SIZE;

	private JPanel leftPanel;
	private JPanel rightPanel;
	private JComponent defaultComponent;

	public TreeToolbar() {
		super(new MigLayout("ins 2, fillx", "[][grow][]")); //$NON-NLS-1$ //$NON-NLS-2$
		add(getLeftPanel());
		add(new JLabel(), "growx"); //$NON-NLS-1$
		add(getRightPanel());
	}

	public JPanel getLeftPanel() {
		if (leftPanel == null) {
			leftPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 2, 0));
		}
		return leftPanel;
	}

	public JPanel getRightPanel() {
		if (rightPanel == null) {
			rightPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING, 2, 0));
			rightPanel.add(getDefaultComponent());
		}
		return rightPanel;
	}

	public JComponent getDefaultComponent() {
		if (defaultComponent == null) {
			defaultComponent = new JLabel();
			defaultComponent.setPreferredSize(BUTTON_SIZE);
		}
		return defaultComponent;
	}
}
