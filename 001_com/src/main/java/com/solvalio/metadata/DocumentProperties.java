package com.solvalio.metadata;

/**
 * The descriptive properties a source document carries (author, title, subject, keywords), as a
 * converter copies them into the PDF document information. A property the source lacks is null.
 */
public class DocumentProperties {

	private final String author;
	private final String title;
	private final String subject;
	private final String keywords;

	public DocumentProperties(String author, String title, String subject, String keywords) {
		this.author = author;
		this.title = title;
		this.subject = subject;
		this.keywords = keywords;
	}

	public String getAuthor() {
		return author;
	}

	public String getTitle() {
		return title;
	}

	public String getSubject() {
		return subject;
	}

	public String getKeywords() {
		return keywords;
	}
}
