package com.solvalio.pdfStudio.analytics;

/**
 * PlanType represents whether the user is in a demo or active license state.
 */
public enum PlanType implements Labeled {
	/**
	 * Both labels are the values of the Plan property. enqueueEvent matches the "Demo" label to
	 * decide whether to add Demo Day.
	 */
	DEMO("Demo"), ACTIVE("Active");

	private final String label;

	PlanType(String label) {
		this.label = label;
	}

	@Override
	public String getLabel() {
		return label;
	}
}
