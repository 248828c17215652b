/*
 * Holds the settings for one search: its text and six flags. A private static DEFAULTS instance is
 * a store shared by every caller. save copies an instance's flags into it and load copies them
 * back out, but neither ever copies searchText. isDifferent tells whether a new request differs
 * from the settings already held.
 */
package com.solvalio.mb.search;

import com.solvalio.pdf.dialogs.ColorUtil;

public class SearchOptions {

    private String searchText = null;
    private boolean caseSensitive;
    private boolean wholeWordsOnly;
    private boolean searchFormFields;
    private boolean includeComments;
    private boolean highlightMatches = true;
    private boolean searchInSelection = false;

    /**
     * It is built with the field defaults, so until the first save, load sets highlightMatches to
     * true and the other five flags to false.
     */
    private final static SearchOptions DEFAULTS = new SearchOptions();

    public static void load(SearchOptions options) {
	options.caseSensitive = DEFAULTS.caseSensitive;
	options.wholeWordsOnly = DEFAULTS.wholeWordsOnly;
	options.searchFormFields = DEFAULTS.searchFormFields;
	options.includeComments = DEFAULTS.includeComments;
	options.highlightMatches = DEFAULTS.highlightMatches;
	options.searchInSelection = DEFAULTS.searchInSelection;
    }

    public static void save(SearchOptions options) {
	DEFAULTS.caseSensitive = options.caseSensitive;
	DEFAULTS.wholeWordsOnly = options.wholeWordsOnly;
	DEFAULTS.searchFormFields = options.searchFormFields;
	DEFAULTS.includeComments = options.includeComments;
	DEFAULTS.highlightMatches = options.highlightMatches;
	DEFAULTS.searchInSelection = options.searchInSelection;
    }

    /**
     * Returns false only when the text, as judged by ColorUtil.isEqual, and all four passed flags
     * match. For example, the same text with caseSensitive flipped returns true. searchFormFields
     * and searchInSelection are not compared, so a change to only one of them still returns false.
     */
    boolean isDifferent(String searchText, boolean caseSensitive, boolean wholeWordsOnly, boolean includeComments, boolean highlightMatches) {

	if (ColorUtil.isEqual(this.searchText, searchText) && this.caseSensitive == caseSensitive && this.wholeWordsOnly == wholeWordsOnly && this.includeComments == includeComments && this.highlightMatches == highlightMatches)
	    return false;

	return true;
    }

    public String getSearchText() {
	return searchText;
    }

    public void setSearchText(String searchText) {
	this.searchText = searchText;
    }

    public boolean isMatchCase() {
	return caseSensitive;
    }

    public void setMatchCase(boolean caseSensitive) {
	this.caseSensitive = caseSensitive;
    }

    public boolean isWholeWordsOnly() {
	return wholeWordsOnly;
    }

    public void setWholeWordsOnly(boolean wholeWordsOnly) {
	this.wholeWordsOnly = wholeWordsOnly;
    }

    /**
     * The accessor names differ from the fields: this pair works on searchFormFields, and
     * isSearchAnnotations/setSearchAnnotations work on includeComments.
     */
    public boolean isSearchFields() {
	return searchFormFields;
    }

    public void setSearchFields(boolean searchFormFields) {
	this.searchFormFields = searchFormFields;
    }

    public boolean isSearchAnnotations() {
	return includeComments;
    }

    public void setSearchAnnotations(boolean includeComments) {
	this.includeComments = includeComments;
    }

    public boolean isHighlightMatches() {
	return highlightMatches;
    }

    public void setHighlightMatches(boolean highlightMatches) {
	this.highlightMatches = highlightMatches;
    }

    public boolean isSearchInSelection() {
	return searchInSelection;
    }

    public void setSearchInSelection(boolean searchInSelection) {
	this.searchInSelection = searchInSelection;
    }
}
