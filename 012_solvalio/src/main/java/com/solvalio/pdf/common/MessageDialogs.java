/*
 * Offers a static shorthand that passes an error message and its parent component to
 * MessageDialog.showErrorMessage.
 */
package com.solvalio.pdf.common;

import com.solvalio.pdf.dialogs.MessageDialog;

import java.awt.Component;

/**
 * Shorthands for the message dialogs.
 */
public class MessageDialogs {
	public static void showError(Component parent, String message) {
		MessageDialog.showErrorMessage(parent, message);
	}
}
