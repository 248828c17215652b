package com.solvalio.embedding.results;

import java.util.ArrayList;
import java.util.List;

/**
 * The fonts a font operation could not process, each with the reason.
 */
public class EmbedResults {
	private final List<FontFailure> failures = new ArrayList<FontFailure>();

	public List<FontFailure> getFailures() {
		return failures;
	}

	public void addFailure(FontFailure failure) {
		failures.add(failure);
	}
}
