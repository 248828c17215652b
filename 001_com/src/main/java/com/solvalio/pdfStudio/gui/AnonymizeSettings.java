package com.solvalio.pdfStudio.gui;

import com.solvalio.settings.ActionSettings;

import java.util.Date;

/**
 * Anonymizing options. Each value is applied only when its update flag is set. The key constants
 * are the names stored by toNode and read by fromNode, so renaming one loses previously saved
 * values.
 */
public class AnonymizeSettings {

	public static final String ANONYMIZE_SETTINGS_KEY = "anonymizeSettings";

	public static final String UPDATE_AUTHOR_KEY = "updateAuthor";
	public static final String AUTHOR_KEY = "author";

	public static final String UPDATE_DATE_KEY = "updateDate";
	public static final String DATE_KEY = "date";

	public static final String UPDATE_SUBJECT_KEY = "updateSubject";
	public static final String SUBJECT_KEY = "subject";

	public static final String CLEAR_STATUS_HISTORY_KEY = "clearStatusHistory";

	public static final String SUBSET_KEY = "subset";
	public static final String SUBSET_AUTHOR_KEY = "subsetAuthor";

	private boolean updateAuthor;
	private String author;

	private boolean updateDate;
	private Date date;

	private boolean updateSubject;
	private String subject;

	private boolean clearStatusHistory;

	private boolean subset;
	private String subsetAuthor;

	/**
	 * Never saved or loaded by toNode/fromNode; every new instance starts with false.
	 */
	private boolean anonymizeAll;

	/**
	 * Create new AnonymizeSettings instance.
	 */
	public AnonymizeSettings() {
		anonymizeAll = false;
		updateAuthor = true;
		date = new Date();
	}

	/**
	 * Return true to indicate that the Author needs to be updated.
	 * 
	 * @return true to indicate that the Author needs to be updated.
	 */
	public boolean getUpdateAuthor() {
		return updateAuthor;
	}

	/**
	 * Indicates whether the author needs to be updated or not.
	 * 
	 * @param updateAuthor
	 *            true to indicate that the Author needs to be updated.
	 */
	public void setUpdateAuthor(boolean updateAuthor) {
		this.updateAuthor = updateAuthor;
	}

	/**
	 * Return the new author.
	 * 
	 * @return the new author
	 */
	public String getAuthor() {
		return author;
	}

	/**
	 * Set the new author.
	 * 
	 * @param author
	 *            the new author
	 */
	public void setAuthor(String author) {
		this.author = author;
	}

	/**
	 * Returns true to indicate that the date should be updated.
	 * 
	 * @return true to indicate that the date should be updated.
	 */
	public boolean getUpdateDate() {
		return updateDate;
	}

	/**
	 * Indicates whether the date should be updated.
	 * 
	 * @param updateDate
	 *            true to indicate that the date should be updated.
	 */
	public void setUpdateDate(boolean updateDate) {
		this.updateDate = updateDate;
	}

	/**
	 * Returns the date to use.
	 * 
	 * @return the date to use.
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * Set the date to use.
	 * 
	 * @param date
	 *            the date to use.
	 */
	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * Returns true to indicate that the subject needs to be updated.
	 * 
	 * @return true to indicate that the subject needs to be updated.
	 */
	public boolean getUpdateSubject() {
		return updateSubject;
	}

	/**
	 * Indicate whether the subject needs to be updated.
	 * 
	 * @param updateSubject
	 *            true to indicate that the subject needs to be updated.
	 */
	public void setUpdateSubject(boolean updateSubject) {
		this.updateSubject = updateSubject;
	}

	/**
	 * Returns the new subject.
	 * 
	 * @return the new subject
	 */
	public String getSubject() {
		return subject;
	}

	/**
	 * Sets the new subject.
	 * 
	 * @param subject
	 *            the new subject.
	 */
	public void setSubject(String subject) {
		this.subject = subject;
	}

	/**
	 * Returns true to indicate that the status history needs to be cleared.
	 * 
	 * @return true to indicate that the status history needs to be cleared.
	 */
	public boolean getClearStatusHistory() {
		return clearStatusHistory;
	}

	/**
	 * Indicates whether to clear the status history.
	 * 
	 * @param clearStatusHistory
	 *            true to indicate that the status history needs to be cleared.
	 */
	public void setClearStatusHistory(boolean clearStatusHistory) {
		this.clearStatusHistory = clearStatusHistory;
	}

	/**
	 * Returns true to indicate that the document needs to be subset.
	 * 
	 * @return true to indicate that the document needs to be subset.
	 */
	public boolean getSubset() {
		return subset;
	}

	/**
	 * Indicates whether the document needs to be subset as well.
	 * 
	 * @param subset
	 *            true to indicate that the document needs to be subset.
	 */
	public void setSubset(boolean subset) {
		this.subset = subset;
	}

	/**
	 * Returns the subset author name.
	 * 
	 * @return the subset author name.
	 */
	public String getSubsetAuthor() {
		return subsetAuthor;
	}

	/**
	 * Sets the author name to use for the subset.
	 * 
	 * @param subsetAuthor
	 *            the author name to set to the subset.
	 */
	public void setSubsetAuthor(String subsetAuthor) {
		this.subsetAuthor = subsetAuthor;
	}

	/**
	 * @return the anonymizeAll
	 */
	public boolean getAnonymizeAll() {
		return anonymizeAll;
	}

	/**
	 * @param anonymizeAll
	 *            the anonymizeAll to set
	 */
	public void setAnonymizeAll(boolean anonymizeAll) {
		this.anonymizeAll = anonymizeAll;
	}

	/**
	 * @return true when no option differs from a new instance's, so there is nothing to save. The
	 *         date is left out: it only counts when updateDate is set.
	 */
	public boolean isDefault() {
		return updateAuthor && author == null && !updateDate && !updateSubject && subject == null && !clearStatusHistory
				&& !subset && subsetAuthor == null;
	}

	/**
	 * Save the settings to a settings node.
	 * 
	 * @return the settings node
	 */
	public ActionSettings toNode() {
		ActionSettings node = new ActionSettings(ANONYMIZE_SETTINGS_KEY);
		node.put(AUTHOR_KEY, author);
		node.put(CLEAR_STATUS_HISTORY_KEY, clearStatusHistory);
		// A null date writes no entry, so fromNode later loads the current time instead of null.
		if (date != null) {
			node.put(DATE_KEY, date.getTime());
		}
		node.put(SUBJECT_KEY, subject);
		node.put(SUBSET_KEY, subset);
		node.put(SUBSET_AUTHOR_KEY, subsetAuthor);
		node.put(UPDATE_AUTHOR_KEY, updateAuthor);
		node.put(UPDATE_DATE_KEY, updateDate);
		node.put(UPDATE_SUBJECT_KEY, updateSubject);
		return node;
	}

	/**
	 * Load settings from a settings node.
	 * 
	 * @param node
	 */
	public void fromNode(ActionSettings node) {
		// Strings are read with no fallback argument, while each boolean below passes its current
		// field value as the last argument, so defaults set before this call are handed to the
		// node.
		author = node.get(AUTHOR_KEY);
		clearStatusHistory = node.getBoolean(CLEAR_STATUS_HISTORY_KEY, "true", "false", clearStatusHistory);
		// A missing date falls back to the load time, so date is never null after this call.
		date = new Date(node.getLong(DATE_KEY, System.currentTimeMillis()));
		subject = node.get(SUBJECT_KEY);
		subset = node.getBoolean(SUBSET_KEY, "true", "false", subset);
		subsetAuthor = node.get(SUBSET_AUTHOR_KEY);
		updateAuthor = node.getBoolean(UPDATE_AUTHOR_KEY, "true", "false", updateAuthor);
		updateDate = node.getBoolean(UPDATE_DATE_KEY, "true", "false", updateDate);
		updateSubject = node.getBoolean(UPDATE_SUBJECT_KEY, "true", "false", updateSubject);
	}

}
