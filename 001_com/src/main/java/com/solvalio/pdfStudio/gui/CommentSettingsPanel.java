/*
 * Lets the user choose how comments are rewritten: a new author, subject and creation date,
 * clearing status history, and whether all comments or only one author's are affected.
 * collectSettings reads the widgets into a fresh AnonymizeSettings, applySettings writes one back
 * into the widgets, and loadSettings and getOptions forward to them. Each text or date field is
 * enabled only while its check box is ticked, and the author filter only while its radio is
 * chosen. updateEnabled restores that rule after every click and after applySettings, and each
 * control is created lazily and then reused.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.controls.date.DateField;
import com.solvalio.notes.user.UserInfo;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.HintTextField;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class CommentSettingsPanel extends JPanel {
	private JCheckBox setAuthorCheckBox;
	private HintTextField authorField;
	private JCheckBox creationDateCheckBox;
	private DateField creationDateField;
	private JCheckBox subjectCheckBox;
	private HintTextField subjectField;
	private JCheckBox clearHistoryCheckBox;

	private JRadioButton allCommentsRadio;
	private JRadioButton authorRadio;
	private ButtonGroup scopeGroup;
	private JTextField authorFilterField;
	private JLabel separatorLabel;
	private JLabel suffixLabel;

	public CommentSettingsPanel() {
		super(new MigLayout("fill")); //$NON-NLS-1$

		JPanel optionsPanel = new JPanel(new MigLayout("fill")); //$NON-NLS-1$
		optionsPanel.setBorder(BorderFactory.createTitledBorder(Localizer.AnnotationStrings.getString("Options"))); //$NON-NLS-1$

		optionsPanel.add(getSetAuthorCheckBox(), "split"); //$NON-NLS-1$
		optionsPanel.add(getAuthorField(), "grow, wrap"); //$NON-NLS-1$

		optionsPanel.add(getSubjectCheckBox(), "split"); //$NON-NLS-1$
		optionsPanel.add(getSubjectField(), "grow, wrap"); //$NON-NLS-1$

		optionsPanel.add(getCreationDateCheckBox(), "split"); //$NON-NLS-1$
		optionsPanel.add(getCreationDateField(), "growx, wrap"); //$NON-NLS-1$

		optionsPanel.add(getClearHistoryCheckBox(), "wrap"); //$NON-NLS-1$

		add(optionsPanel, "grow, wrap"); //$NON-NLS-1$

		JPanel applyToPanel = new JPanel(new MigLayout("fill")); //$NON-NLS-1$
		applyToPanel.setBorder(BorderFactory.createTitledBorder(LabelBundle.PropertyStrings.getString("ApplyTo"))); //$NON-NLS-1$

		applyToPanel.add(getAllCommentsRadio(), "split"); //$NON-NLS-1$
		applyToPanel.add(getSeparatorLabel(), "wrap"); //$NON-NLS-1$

		applyToPanel.add(getAuthorRadio(), "split"); //$NON-NLS-1$
		applyToPanel.add(getAuthorFilterField(), "wmin 125, grow"); //$NON-NLS-1$
		applyToPanel.add(getSuffixLabel(), "wmin 50"); //$NON-NLS-1$

		add(applyToPanel, "grow, wrap"); //$NON-NLS-1$

		// One listener serves all five controls; updateEnabled uses the event source to refresh
		// only the field tied to that control.
		ActionListener updateEnableListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnabled(e);
			}
		};

		getSetAuthorCheckBox().addActionListener(updateEnableListener);
		getCreationDateCheckBox().addActionListener(updateEnableListener);
		getSubjectCheckBox().addActionListener(updateEnableListener);

		getAuthorRadio().addActionListener(updateEnableListener);
		getAllCommentsRadio().addActionListener(updateEnableListener);

		// doClick fires the listeners registered above, so they must be added first. Starting
		// unticked, the author box becomes ticked and the all-comments radio becomes selected,
		// while the date and subject boxes stay unticked.
		getSetAuthorCheckBox().doClick();
		getAllCommentsRadio().doClick();

		// Syncs every field, so the unticked date and subject fields and the author filter start
		// disabled.
		updateEnabled(null);
	}

	public JCheckBox getSetAuthorCheckBox() {
		if (setAuthorCheckBox == null) {
			setAuthorCheckBox = new JCheckBox(LabelBundle.PropertyStrings.getString("SetAuthorTo") + ":"); //$NON-NLS-1$
		}

		return setAuthorCheckBox;
	}

	public HintTextField getAuthorField() {
		if (authorField == null) {
			authorField = new HintTextField();
			authorField.setHint(LabelBundle.PropertyStrings.getString("Empty"));
		}

		return authorField;
	}

	public JCheckBox getCreationDateCheckBox() {
		if (creationDateCheckBox == null) {
			creationDateCheckBox = new JCheckBox(LabelBundle.PropertyStrings.getString("SetCreationDateTo") + ":");
		}

		return creationDateCheckBox;
	}

	public DateField getCreationDateField() {
		if (creationDateField == null) {
			creationDateField = new DateField();
			// Defaults to today at 23:59:59; collectSettings later drops the time, so this default
			// is read back as today at midnight.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, 23);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			creationDateField.setDate(cal.getTime());
		}

		return creationDateField;
	}

	public JCheckBox getSubjectCheckBox() {
		if (subjectCheckBox == null) {
			subjectCheckBox = new JCheckBox(LabelBundle.PropertyStrings.getString("SetSubjectTo") + ":");
		}

		return subjectCheckBox;
	}

	public HintTextField getSubjectField() {
		if (subjectField == null) {
			subjectField = new HintTextField();
			subjectField.setHint(LabelBundle.PropertyStrings.getString("Empty"));
		}

		return subjectField;
	}

	public JCheckBox getClearHistoryCheckBox() {
		if (clearHistoryCheckBox == null) {
			clearHistoryCheckBox = new JCheckBox (LabelBundle.PropertyStrings.getString("ClearStatusHistory"));
		}
		
		return clearHistoryCheckBox;
	}

	public JRadioButton getAllCommentsRadio() {
		if (allCommentsRadio == null) {
			allCommentsRadio = new JRadioButton(LabelBundle.PropertyStrings.getString("AllComments"));
			// Sharing scopeGroup with the author radio makes the two scope choices exclusive.
			getScopeGroup().add(allCommentsRadio);
		}
		return allCommentsRadio;
	}

	public JRadioButton getAuthorRadio() {
		if (authorRadio == null) {
			authorRadio = new JRadioButton(LabelBundle.PropertyStrings.getString("CommentsWhereAuthorIs") + ":");
			getScopeGroup().add(authorRadio);
		}
		return authorRadio;
	}

	/**
	 * Private and lazy; both radio getters add their button to this one group.
	 */
	private ButtonGroup getScopeGroup() {
		if (scopeGroup == null) {
			scopeGroup = new ButtonGroup();
		}
		return scopeGroup;
	}

	public JTextField getAuthorFilterField() {
		if (authorFilterField == null) {
			authorFilterField = new JTextField();
		}
		return authorFilterField;
	}
	
	public JLabel getSeparatorLabel() {
		if (separatorLabel == null) {
			separatorLabel = new JLabel();
		}
		return separatorLabel;
	}
	
	public JLabel getSuffixLabel() {
		if (suffixLabel == null) {
			suffixLabel = new JLabel();
		}
		return suffixLabel;
	}
	
	public AnonymizeSettings collectSettings() {
		AnonymizeSettings settings = new AnonymizeSettings();

		settings.setUpdateAuthor(getSetAuthorCheckBox().isSelected());
		// The author text, and later the subject and filter text, are stored even when their boxes
		// are off; the update flags and the subset flag tell whether each value applies.
		settings.setAuthor(getAuthorField().getText());
		settings.setUpdateDate(getCreationDateCheckBox().isSelected());
		
		Date d = getCreationDateField().getDate();
		
		// Keep only the day of the chosen date
		if (d != null) {
			// Example: a chosen time of 14:30:15.250 becomes 00:00:00.000 on the same day; a null
			// date skips this and is stored as null.
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			
			d = cal.getTime();
		}
		
		settings.setDate(d);
		settings.setUpdateSubject(getSubjectCheckBox().isSelected());
		settings.setSubject(getSubjectField().getText());
		settings.setClearStatusHistory(getClearHistoryCheckBox().isSelected());
		
		// Subset is true only when the author radio is chosen; otherwise every comment is in
		// scope.
		settings.setSubset(getAuthorRadio().isSelected());
		settings.setSubsetAuthor(getAuthorFilterField().getText());

		return settings;
	}

	public void applySettings(AnonymizeSettings settings) {
		getSetAuthorCheckBox().setSelected(settings.getUpdateAuthor());
		getAuthorField().setText(settings.getAuthor());
		getCreationDateCheckBox().setSelected(settings.getUpdateDate());
		getCreationDateField().setValue(settings.getDate());
		getSubjectCheckBox().setSelected(settings.getUpdateSubject());
		getSubjectField().setText(settings.getSubject());
		getClearHistoryCheckBox().setSelected(settings.getClearStatusHistory());
		
		(settings.getSubset() ? getAuthorRadio() : getAllCommentsRadio()).setSelected(true);
		
		// When anonymizeAll is set, the passed settings object itself is changed: the flag is
		// cleared and the subset author becomes the current user's name, which then fills the
		// filter field. The radio choice above was read from getSubset before this change.
		if (settings.getAnonymizeAll()) {
			settings.setAnonymizeAll(false);
			settings.setSubsetAuthor(UserInfo.getUserName());
		}
		
		getAuthorFilterField().setText(settings.getSubsetAuthor());

		// Calling setSelected and setText does not fire the action listeners, so the enabled
		// states are synced here explicitly.
		updateEnabled(null);
	}

	/**
	 * A null event refreshes all four enabled states, while an event from one control refreshes
	 * only the field it governs. Either scope radio refreshes the author filter, which is enabled
	 * only while the author radio is selected.
	 */
	public void updateEnabled(ActionEvent actionEvent) {
		if (actionEvent == null || actionEvent.getSource() == getSetAuthorCheckBox()) {
			getAuthorField().setEnabled(getSetAuthorCheckBox().isSelected());
		}
		if (actionEvent == null || actionEvent.getSource() == getCreationDateCheckBox()) {
			getCreationDateField().setEnabled(getCreationDateCheckBox().isSelected());
		}
		if (actionEvent == null || actionEvent.getSource() == getSubjectCheckBox()) {
			getSubjectField().setEnabled(getSubjectCheckBox().isSelected());
		}

		if (actionEvent == null || actionEvent.getSource() == getAuthorRadio()
				|| actionEvent.getSource() == getAllCommentsRadio()) {
			getAuthorFilterField().setEnabled(getAuthorRadio().isSelected());
		}
	}

	/**
	 * The check of the new author; the anonymize dialog's name for it.
	 */
	public JCheckBox getAuthorCheckBox() {
		return getSetAuthorCheckBox();
	}

	/**
	 * Another name for the creation date check box.
	 */
	public JCheckBox getDateCheckBox() {
		return getCreationDateCheckBox();
	}

	/**
	 * The check that clears the comments' status history.
	 */
	public JCheckBox getContentsCheckBox() {
		return getClearHistoryCheckBox();
	}

	/**
	 * The count after "All comments": how many comments there are.
	 */
	public JLabel getTotalCountLabel() {
		return getSeparatorLabel();
	}

	/**
	 * The count after the author filter: how many comments it matches.
	 */
	public JLabel getMatchCountLabel() {
		return getSuffixLabel();
	}

	/**
	 * Same as applySettings, including its change to the passed settings when anonymizeAll is set.
	 */
	public void loadSettings(AnonymizeSettings settings) {
		applySettings(settings);
	}

	/**
	 * Same as collectSettings; each call returns a new object.
	 */
	public AnonymizeSettings getOptions() {
		return collectSettings();
	}
}
