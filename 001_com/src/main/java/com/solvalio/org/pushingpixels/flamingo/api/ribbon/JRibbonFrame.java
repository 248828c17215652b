package com.solvalio.org.pushingpixels.flamingo.api.ribbon;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.pushingpixels.flamingo.api.ribbon.JRibbon;
import org.pushingpixels.flamingo.api.ribbon.RibbonTask;

import com.solvalio.pdf.ui.NewToolbarToggle;
import com.solvalio.pdf.ui.SearchField;

/**
 * A ribbon frame with the application's parts around the ribbon: the feature search field and the
 * account button at the right of the task tabs, and the ribbon's context menu with the minimize
 * and customize entries.
 */
public class JRibbonFrame extends org.pushingpixels.flamingo.api.ribbon.JRibbonFrame {

	private final SearchField jtfFeatureSearch = new SearchField();

	private final JMenuItem jmiCustomRibbons = new JMenuItem();

	private final JCheckBoxMenuItem jmiMinimize = new JCheckBoxMenuItem();

	private String minimizeText = ""; //$NON-NLS-1$

	private String expandText = ""; //$NON-NLS-1$

	private String minimizeShortcut = ""; //$NON-NLS-1$

	private RibbonTask defaultTask;

	private AbstractButton accountButton;

	private NewToolbarToggle newToolbarToggle;

	/**
	 * @param showRibbon
	 *            false for a frame without a ribbon: the ribbon is there but takes no room
	 */
	public JRibbonFrame(boolean showRibbon) {
		super();
		final JRibbon ribbon = getRibbon();
		if (!showRibbon) {
			ribbon.setPreferredSize(new Dimension(0, 0));
		}

		ribbon.addHelpPanelComponent(jtfFeatureSearch);
		// The program offers the new toolbar when the system property of the switch's name is
		// "true".
		if (showRibbon && "true".equals(System.getProperty(NewToolbarToggle.TOGGLE_NAME))) { //$NON-NLS-1$
			ribbon.addHelpPanelComponent(getNewToolbarToggle());
		}

		jmiMinimize.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ribbon.setMinimized(jmiMinimize.isSelected());
			}
		});
		ribbon.addPropertyChangeListener(JRibbon.PROPERTY_MINIMIZED, new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				updateMinimizeItem();
			}
		});
		JPopupMenu ribbonMenu = new JPopupMenu();
		ribbonMenu.add(jmiMinimize);
		ribbonMenu.add(jmiCustomRibbons);
		ribbon.setComponentPopupMenu(ribbonMenu);
		updateMinimizeItem();
	}

	/**
	 * A frame without a ribbon shows the menu bar instead; the base frame refuses any menu bar.
	 */
	@Override
	public void setJMenuBar(JMenuBar menuBar) {
		getRootPane().setJMenuBar(menuBar);
	}

	/**
	 * The field for finding a command by name, at the right of the task tabs.
	 */
	public SearchField getJtfFeatureSearch() {
		return jtfFeatureSearch;
	}

	/**
	 * The switch between the ribbon and the new toolbar, at the right of the task tabs. It starts
	 * off, as the ribbon is shown; a flip is passed to {@link #newToolbarToggled(NewToolbarToggle)}.
	 */
	public NewToolbarToggle getNewToolbarToggle() {
		if (newToolbarToggle == null) {
			newToolbarToggle = new NewToolbarToggle();
			newToolbarToggle.setName(NewToolbarToggle.TOGGLE_NAME);
			newToolbarToggle.setOpaque(false);
			newToolbarToggle.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					newToolbarToggled(newToolbarToggle);
				}
			});
		}
		return newToolbarToggle;
	}

	/**
	 * Called when the user flipped the new toolbar switch. The window decides what follows; here the
	 * switch is put back, as a plain ribbon frame has no other toolbar.
	 */
	protected void newToolbarToggled(NewToolbarToggle toggle) {
		toggle.toggleSilently();
	}

	/**
	 * The ribbon context menu's entry for customizing the ribbon.
	 */
	public JMenuItem getJmiCustomRibbons() {
		return jmiCustomRibbons;
	}

	/**
	 * The ribbon context menu's entry that minimizes and expands the ribbon; it is selected while
	 * the ribbon is minimized.
	 */
	public JMenuItem getJmiMinimize() {
		return jmiMinimize;
	}

	/**
	 * Sets the text of the minimize entry: the first text while the ribbon is expanded, the second
	 * while it is minimized, each followed by the shortcut text.
	 */
	public void setMinimizeRibbonText(String minimizeText, String expandText, String shortcutText) {
		this.minimizeText = minimizeText;
		this.expandText = expandText;
		this.minimizeShortcut = shortcutText;
		updateMinimizeItem();
	}

	private void updateMinimizeItem() {
		boolean minimized = getRibbon().isMinimized();
		jmiMinimize.setSelected(minimized);
		jmiMinimize.setText((minimized ? expandText : minimizeText) + minimizeShortcut);
	}

	/**
	 * The task the application shows by default, or null.
	 */
	public RibbonTask getDefaultTask() {
		return defaultTask;
	}

	public void setDefaultTask(RibbonTask defaultTask) {
		this.defaultTask = defaultTask;
	}

	/**
	 * Shows the button of the signed-in account at the right end of the task tabs, in place of the
	 * one shown before.
	 */
	public void setAccountButton(AbstractButton accountButton) {
		removeAccountButton();
		this.accountButton = accountButton;
		getRibbon().addHelpPanelComponent(accountButton);
	}

	public void removeAccountButton() {
		if (accountButton != null) {
			getRibbon().removeHelpPanelComponent(accountButton);
			accountButton = null;
		}
	}

	/**
	 * Adds a component to the ribbon's taskbar.
	 *
	 * @param beforeLast
	 *            true to put it before the taskbar's last component, which then stays at the end
	 */
	public void addTaskbarComponent(Component component, boolean beforeLast) {
		JRibbon ribbon = getRibbon();
		List<Component> taskbar = new ArrayList<Component>(ribbon.getTaskbarComponents());
		if (!beforeLast || taskbar.isEmpty()) {
			ribbon.addTaskbarComponent(component);
			return;
		}
		Component last = taskbar.get(taskbar.size() - 1);
		ribbon.removeTaskbarComponent(last);
		ribbon.addTaskbarComponent(component);
		ribbon.addTaskbarComponent(last);
	}

	/**
	 * Tells the ribbon's change listeners that the ribbon changed.
	 */
	public void fireRibbonStateChanged() {
		ChangeEvent event = new ChangeEvent(getRibbon());
		for (ChangeListener listener : getRibbon().getListeners(ChangeListener.class)) {
			listener.stateChanged(event);
		}
	}
}
