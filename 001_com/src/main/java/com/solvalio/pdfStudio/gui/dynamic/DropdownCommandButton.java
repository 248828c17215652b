package com.solvalio.pdfStudio.gui.dynamic;

import java.awt.Component;
import java.util.Objects;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * A split-button that acts like a dropdown menu. It executes the action of
 * the last item selected from the popup menu. 
 */
public class DropdownCommandButton extends SplitButton {
	private AbstractButton selectedButton;
	private Consumer<AbstractButton> selectionListener;

	public DropdownCommandButton(String caption, Icon buttonIcon) {
		super(caption, buttonIcon);
		// The main button repeats the last selected item through doClick(0). Nothing happens
		// before any selection is made, or while that item is disabled.
		getMainButton().addActionListener(e -> {
			AbstractButton currentSelection = this.selectedButton;
			if (currentSelection != null && currentSelection.isEnabled())
				currentSelection.doClick(0);
		});
	}
	
	public void setSelectionListener(Consumer<AbstractButton> listener) {
		this.selectionListener = listener;
		// A listener set after a selection exists is told about it at once.
		if (selectionListener != null && selectedButton != null)
			selectionListener.accept(selectedButton);
	}

	@Override
	public void addMenuComponent(JComponent component) {
		super.addMenuComponent(component);
		// Every AbstractButton added here gets a listener that makes it the selection when it
		// fires.
		bindItem(component);
	}

	@Override
	public void setPopupMenu(JPopupMenu popup) {
		super.setPopupMenu(popup);
		// Components already in the popup are bound when the popup is set.
		for (int i = 0; i < popup.getComponentCount(); i++)
			bindItem(popup.getComponent(i));
	}
	
	public void setSelectedButton(AbstractButton selectedButton) {
		// Keep track of the selected item in a variable
		if (selectedButton == null)
			return;
		
		this.selectedButton = selectedButton;

		mirrorButton(selectedButton);
	}
	
	// Synchronize the main button state with the last selected popup item
	private void mirrorButton(AbstractButton selectedButton) {
		JButton mainButton = getMainButton();
		mainButton.setIcon(selectedButton.getIcon());
		mainButton.setToolTipText(selectedButton.getToolTipText());
		mainButton.setActionCommand(selectedButton.getActionCommand());
		// This component takes over the main button's model.
		setModel(mainButton.getModel());

		mainButton.revalidate();
		mainButton.repaint();
		revalidate();
		repaint();

		if (selectionListener != null)
			selectionListener.accept(selectedButton);
	}
	
	// Invoke a selection programmatically through its command
	public void selectByCommand(String command) {
		// Only the first item with an equal action command is selected. A null command, a missing
		// popup or no match changes nothing.
		if (command == null)
			return;
		
		JPopupMenu menu = getPopupMenu();
		if (menu == null)
			return;
		
		for(int i = 0; i < menu.getComponentCount(); i++) {
			Component comp = menu.getComponent(i);
			if (!(comp instanceof AbstractButton))
				continue;
			
			AbstractButton btn = (AbstractButton)comp;
			if (Objects.equals(command, btn.getActionCommand())) {
				setSelectedButton(btn);
				return;
			}
		}
	}
	
	// Add event handlers for every item that can be selected
	private void bindItem(Component component) {
		if (!(component instanceof AbstractButton))
			return;
		
		AbstractButton btn = (AbstractButton)component;
		btn.addActionListener(action -> setSelectedButton(btn));
	}
}
