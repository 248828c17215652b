package com.solvalio.word.layout;

import org.apache.poi.hwpf.usermodel.TabDescriptor;

/**
 * Pairs a tab descriptor with its position. Both fields are package-visible and set only by the
 * constructor.
 */
public class TabStop {
	TabDescriptor descriptor;
	int position;

	TabStop(TabDescriptor descriptor, int position) {
		this.descriptor = descriptor;
		this.position = position;
	}
}
