package com.solvalio.components.search;

import com.solvalio.mb.search.SearchPanel;
import com.solvalio.mb.icons.CloseIcon2;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.ui.HintTextField;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JTextField;

/**
 * A find panel whose text field carries two buttons inside its edges: the search button on the
 * left and a button that clears the field on the right. Subclasses make the field and the
 * component that lays the buttons over it.
 */
public abstract class SearchBase extends SearchPanel {

	protected HintTextField textField;

	private JButton clearButton;

	public SearchBase() {
		super();
	}

	/**
	 * The text field, made on the first call.
	 */
	public abstract JTextField getTextField();

	/**
	 * The field with the buttons laid over it, as it is placed in the toolbar.
	 */
	protected abstract Component getOverlay();

	@Override
	public JTextField getSearchField() {
		return getTextField();
	}

	@Override
	public Component getFindBarField() {
		return getOverlay();
	}

	public JButton getLeftButton() {
		return getSearchButton();
	}

	public JButton getRightButton() {
		if (clearButton == null) {
			clearButton = new JButton(new CloseIcon2(CursorIcons.scaleByDpi(12), Color.GRAY));
			clearButton.setBorderPainted(false);
			clearButton.setContentAreaFilled(false);
			clearButton.setFocusable(false);
			clearButton.addActionListener(e -> getTextField().setText("")); //$NON-NLS-1$
		}
		return clearButton;
	}
}
