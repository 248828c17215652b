package com.solvalio.pdfViewer.p;

import com.solvalio.pdf.b.StringHelper;

public class SearchSettings {
	private String searchText = null;
	private boolean caseSensitive;
	private boolean wholeWordsOnly;
	private boolean includeComments;
	/**
	 * Form fields are searched by default; the other options start off.
	 */
	private boolean searchFormFields = true;

	/**
	 * There is one shared instance, and the private constructor prevents others, so settings carry
	 * over between searches.
	 */
	private static SearchSettings instance = new SearchSettings();

	public static SearchSettings getInstance() {
		return instance;
	}

	private SearchSettings() {
		// Hide the default constructor
	}

	/**
	 * Returns false only when all five arguments equal the stored values. Nothing is stored here.
	 */
	boolean isDifferent(String newText, boolean newCaseSensitive, boolean newWholeWordsOnly, boolean newIncludeComments, boolean newSearchFormFields) {
		if (StringHelper.isEqual(searchText, newText) && caseSensitive == newCaseSensitive &&
				wholeWordsOnly == newWholeWordsOnly && includeComments == newIncludeComments &&
				searchFormFields == newSearchFormFields)
			return false;

		return true;
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	public void setCaseSensitive(boolean caseSensitive) {
		this.caseSensitive = caseSensitive;
	}

	public boolean isWholeWordsOnly() {
		return wholeWordsOnly;
	}

	public void setWholeWordsOnly(boolean wholeWordsOnly) {
		this.wholeWordsOnly = wholeWordsOnly;
	}

	public boolean isIncludeComments() {
		return includeComments;
	}

	public void setIncludeComments(boolean includeComments) {
		this.includeComments = includeComments;
	}

	public boolean isSearchFormFields() {
		return searchFormFields;
	}

	public void setSearchFormFields(boolean searchFormFields) {
		this.searchFormFields = searchFormFields;
	}
}
