package com.solvalio.preflight.core;

import com.solvalio.pdfPreflight.results.ResultRecord;

import java.util.ArrayList;

/**
 * The records the rules of one preflight run report, in the order they were reported.
 */
public class ResultList extends ArrayList<ResultRecord> {

	public void addResult(ResultRecord record) {
		add(record);
	}
}
