/*
 * Builds a one-row strip with a localized "Insert" label followed by buttons for date, page
 * number, Bates number, author, time, counter and other fields. The buttons carry only text.
 * Callers reach them through the getters to attach actions or hide them.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.dialogs.Localizer.AnnotationStrings;
import com.solvalio.pdfStudio.util.LabelBundle.PropertyStrings;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class InsertFieldsPanel extends JPanel {
	private JButton dateButton;
	private JButton pageNumberButton;
	private JButton otherButton;
	private JButton authorButton;
	private JButton timeButton;
	private JButton counterButton;
	private JButton batesButton;

	public InsertFieldsPanel() {
		// Under MigLayout's hidemode 3 a hidden button takes no space and no gaps, so any button
		// can be hidden without leaving a hole.
		super(new MigLayout("hidemode 3, insets 2 n 2 n"));
		add(new JLabel(Messages.getString("Insert") + ":"));
		// The add order here sets the on-screen order, which differs from the order of the
		// getters.
		add(getDateButton());
		add(getPageNumberButton());
		add(getBatesButton());
		add(getAuthorButton());
		add(getTimeButton());
		add(getCounterButton());
		add(getOtherButton());
	}

	public JButton getBatesButton() {
		// Each getter creates its button on the first call and returns the same instance
		// afterwards, so the constructor and callers share it.
		if (batesButton == null) {
			batesButton = new JButton(PropertyStrings.getString("BatesNumber"));
		}
		return batesButton;
	}

	public JButton getDateButton() {
		if (dateButton == null) {
			dateButton = new JButton(AnnotationStrings.getString("Date"));
		}
		return dateButton;
	}

	public JButton getPageNumberButton() {
		if (pageNumberButton == null) {
			pageNumberButton = new JButton(Messages.getString("PageNumber"));
		}
		return pageNumberButton;
	}

	public JButton getOtherButton() {
		if (otherButton == null) {
			otherButton = new JButton(AnnotationStrings.getString("Other"));
		}
		return otherButton;
	}

	public JButton getAuthorButton() {
		if (authorButton == null) {
			authorButton = new JButton(AnnotationStrings.getString("Author"));
		}
		return authorButton;
	}

	public JButton getTimeButton() {
		if (timeButton == null) {
			timeButton = new JButton(AnnotationStrings.getString("Time"));
		}
		return timeButton;
	}

	public JButton getCounterButton() {
		if (counterButton == null) {
			counterButton = new JButton(PropertyStrings.getString("Counter"));
		}
		return counterButton;
	}

}
