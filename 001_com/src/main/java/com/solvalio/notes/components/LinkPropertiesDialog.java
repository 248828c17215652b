package com.solvalio.notes.components;

import com.solvalio.document.PdfDocument;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.actions.Action;
import com.solvalio.pdf.actions.GoToAction;
import com.solvalio.pdf.actions.URIAction;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.dialogs.Localizer;

import java.awt.GridLayout;
import java.awt.Window;
import java.util.Collections;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * The action of a link: go to a page of its document, or open a web address. The dialog starts
 * with the link's first action when it is one of these; on OK the link gets the action chosen in
 * place of the ones it had, and showDialog answers true.
 */
public class LinkPropertiesDialog {

	/**
	 * Shows the action of a link of the document and gives it the chosen one on OK.
	 *
	 * @return true when the link got its action
	 */
	public boolean showDialog(Window owner, String title, Annotation link, PdfDocument document) {
		Action current = link.getActions() != null && link.getActions().size() > 0 ? link.getActions().get(0) : null;
		int page = 1;
		if (current instanceof GoToAction && ((GoToAction) current).getPage() != null) {
			page = ((GoToAction) current).getPage().getPageIndex() + 1;
		}
		final JRadioButton goToPage = new JRadioButton(Localizer.bundle.getString("Gotopage"), !(current instanceof URIAction)); //$NON-NLS-1$
		final JRadioButton openUrl = new JRadioButton(Messages.getString("URL"), current instanceof URIAction); //$NON-NLS-1$
		ButtonGroup group = new ButtonGroup();
		group.add(goToPage);
		group.add(openUrl);
		final JSpinner pageNumber = new JSpinner(new SpinnerNumberModel(Math.min(page, document.getPageCount()), 1, Math.max(1, document.getPageCount()), 1));
		final JTextField url = new JTextField(current instanceof URIAction ? ((URIAction) current).getURI() : "http://", 24); //$NON-NLS-1$

		JPanel panel = new JPanel(new GridLayout(0, 2, 6, 6));
		panel.add(goToPage);
		panel.add(pageNumber);
		panel.add(openUrl);
		panel.add(url);

		if (JOptionPane.showConfirmDialog(owner, panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
			return false;
		}
		link.setActions(createActions(document, goToPage.isSelected() ? ((Number) pageNumber.getValue()).intValue() : 0, url.getText()));
		return true;
	}

	/**
	 * The actions a link gets: a go-to to the top of a page (counting from 1) of the document, or,
	 * with no page, opening the web address.
	 */
	public static List<Action> createActions(PdfDocument document, int pageNumber, String url) {
		if (pageNumber > 0) {
			GoToAction goTo = new GoToAction(document.getPage(pageNumber - 1));
			goTo.setTop(0);
			return Collections.<Action> singletonList(goTo);
		}
		return Collections.<Action> singletonList(new URIAction(url.trim()));
	}
}
