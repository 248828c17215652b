/*
 * Records the user's choice on the demo watermark warning; trackWatermarkWarning sends its label
 * as the event's Action property.
 */
package com.solvalio.pdfStudio.analytics;

public enum WatermarkAction implements Labeled {
	PURCHASE("Purchase"), SAVE_WITH_WATERMARK("Save with Watermark"), CANCEL_SAVE("Cancel Save"),
	ACCOUNT_LOGIN("Account Login"), ENTER_LICENSE("Enter License");

	private final String label;

	WatermarkAction(String label) {
		this.label = label;
	}

	@Override
	public String getLabel() {
		return label;
	}
}
