package com.solvalio.pdfStudio.panels;

import com.solvalio.pdfStudio.model.PageItem;
import javax.swing.AbstractButton;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

/**
 * A toolbar group of tool buttons that also holds a drop-down button with the same tools. Expanded,
 * it shows the tool buttons; collapsed, only the drop-down. {@link PanelLayout} collapses the
 * collapsible sections of a row that is too narrow for them.
 */
public class SectionItem extends PageItem {
	private static final long serialVersionUID = 1L;

	private AbstractButton dropDownButton;
	private boolean collapsible = true;
	private boolean collapsed = false;

	public SectionItem(int pageId) {
		super(pageId);
	}

	/** The drop-down must be one of this section's children. */
	public void setDropDownButton(AbstractButton dropDownButton) {
		this.dropDownButton = dropDownButton;
		applyState();
	}

	/** The name of the tool the drop-down stands for until another one is picked. */
	public void setDefaultLabel(String defaultLabel) {
		if (dropDownButton != null) {
			dropDownButton.setToolTipText(defaultLabel);
		}
	}

	public void setCollapsible(boolean collapsible) {
		this.collapsible = collapsible;
		if (!collapsible) {
			setCollapsed(false);
		}
	}

	public boolean isCollapsible() {
		return collapsible;
	}

	public void setCollapsed(boolean collapsed) {
		collapsed = collapsed && collapsible;
		if (this.collapsed != collapsed) {
			this.collapsed = collapsed;
			applyState();
		}
	}

	/**
	 * The length along a row (width in a horizontal row, else height) this section takes expanded
	 * or collapsed: its children laid side by side without gaps, as its flow layout places them.
	 */
	public int getLength(boolean collapsed, boolean horizontal) {
		Insets in = getInsets();
		int length = horizontal ? in.left + in.right : in.top + in.bottom;
		for (Component c : getComponents()) {
			boolean shown = c == dropDownButton ? collapsed && collapsible : !(collapsed && collapsible) || dropDownButton == null;
			if (shown) {
				Dimension d = c.getPreferredSize();
				length += horizontal ? d.width : d.height;
			}
		}
		return length;
	}

	private void applyState() {
		for (Component c : getComponents()) {
			c.setVisible(c == dropDownButton ? collapsed : !collapsed || dropDownButton == null);
		}
	}
}
