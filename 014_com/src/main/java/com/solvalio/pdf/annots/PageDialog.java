package com.solvalio.pdf.annots;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.annots.model.PageSource;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdf.ui.PageView;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * <p>Title: PageDialog</p>
 * <p>Description: Modal dialog showing a page view with a close button.</p>
 */
public class PageDialog extends BaseDialog {
	/**
	 * Content panel.
	 */
	private JPanel contentPanel = null;

	/**
	 * Button panel.
	 */
	private JPanel buttonPanel = null;

	/**
	 * Close button.
	 */
	private JButton closeButton = null;

	/**
	 * View panel.
	 */
	private PageView pageView = null;

	/**
	 * Source shown in the view.
	 */
	private PageSource source = null;

	/**
	 * Create the dialog for the given source.
	 * @param source source for this dialog.
	 * @param window owner window.
	 */
	public static PageDialog create(PageSource source, Window window) {
		// The owner's type selects the constructor. Any other window, or null, gives a dialog with
		// no owner.
		if (window instanceof Frame) {
			return new PageDialog((Frame) window, source);
		} else if (window instanceof Dialog) {
			return new PageDialog((Dialog) window, source);
		} else {
			// The cast selects the Frame constructor for a null owner.
			return new PageDialog((Frame) null, source);
		}
	}

	/**
	 * Create the dialog.
	 */
	private PageDialog(Frame owner, PageSource _source) {
		super(owner);
		source = _source;
		// Called after source is set, because building the layout creates the view, which reads
		// source.
		initLayout();
	}

	/**
	 * Create the dialog.
	 */
	private PageDialog(Dialog owner, PageSource _source) {
		super(owner);
		source = _source;
		initLayout();
	}
	
	/**
	 * Initialize the layout.
	 */
	private void initLayout() {
		// Being modal, showing the dialog blocks the caller until it is closed.
		setModal(true);
		setResizable(false);

		setContentPane(createContentPanel());
		// Pressing Enter activates the close button.
		getRootPane().setDefaultButton(getCloseButton());
		// Packed after the content is set, so the dialog is sized to the view and the buttons.
		pack();
	}

	/**
	 * Create content panel, when needed.
	 * @return the content panel for this dialog.
	 */
	private JPanel createContentPanel() {
		// Built only once. Later calls return the same panel.
		if (contentPanel == null) {
			contentPanel = new JPanel(new BorderLayout());

			JPanel oLPanel = new JPanel();
			oLPanel.setSize(1, 10);
			contentPanel.add(oLPanel, BorderLayout.NORTH);
			contentPanel.add(getPageView(), BorderLayout.CENTER);
			contentPanel.add(createButtonPanel(), BorderLayout.SOUTH);
		}
		return contentPanel;
	}

	/**
	 * Create button panel, when needed.
	 * @return the button panel for this dialog.
	 */
	private JPanel createButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel(new BorderLayout());

			JPanel oLPanel = new JPanel();
			oLPanel.setSize(1, 10);
			buttonPanel.add(oLPanel, BorderLayout.NORTH);
			buttonPanel.add(getCloseButton(), BorderLayout.EAST);
		}
		return buttonPanel;
	}

	/**
	 * Create close button, when needed.
	 */
	public JButton getCloseButton() {
		if (closeButton == null) {
			closeButton = new JButton(Localizer.bundle.getString("Close")); //$NON-NLS-1$
		}
		return closeButton;
	}

	/**
	 * Create PDF view, when needed.
	 */
	public PageView getPageView() {
		if (pageView == null) {
			pageView = new PageView();
			// source must be non-null here. The view is given the preview page on first use.
			pageView.setPage(source.getPreviewPage());
		}
		return pageView;
	}
}
