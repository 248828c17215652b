package com.solvalio.pdfViewer.p;

import com.solvalio.pdf.b.y;

public class d {
	private String f = null;
	private boolean g;
	private boolean e;
	private boolean b;
	/**
	 * Form fields are searched by default; the other options start off.
	 */
	private boolean c = true;

	/**
	 * There is one shared instance, and the private constructor prevents others, so settings carry
	 * over between searches.
	 */
	private static d d = new d();

	public static d f() {
		return d;
	}

	private d() {
		// Hide the default constructor
	}

	/**
	 * Returns false only when all five arguments equal the stored values. Nothing is stored here.
	 */
	boolean b(String newText, boolean newCaseSensitive, boolean newWholeWordsOnly, boolean newIncludeComments, boolean newSearchFormFields) {
		if (y.d(f, newText) && g == newCaseSensitive &&
				e == newWholeWordsOnly && b == newIncludeComments &&
				c == newSearchFormFields)
			return false;

		return true;
	}

	public String d() {
		return f;
	}

	public void b(String searchText) {
		this.f = searchText;
	}

	public boolean e() {
		return g;
	}

	public void d(boolean caseSensitive) {
		this.g = caseSensitive;
	}

	public boolean c() {
		return e;
	}

	public void b(boolean wholeWordsOnly) {
		this.e = wholeWordsOnly;
	}

	public boolean g() {
		return b;
	}

	public void e(boolean includeComments) {
		this.b = includeComments;
	}

	public boolean b() {
		return c;
	}

	public void c(boolean searchFormFields) {
		this.c = searchFormFields;
	}
}
