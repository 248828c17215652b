/*
 * Checks that DialogState reports itself locked when either the prompt flag or the retry flag is
 * set, and unlocked when neither is.
 */
package com.solvalio.pdf.dialogs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DialogStateTest {

	@Test
	void dialogIsShownWhenPromptingOrRetrying() {
		DialogState state = new DialogState();
		assertFalse(state.isLocked());
		state.setPrompt(true);
		assertTrue(state.isLocked());
		state.setPrompt(false);
		state.setRetry(true);
		assertTrue(state.isLocked());
	}
}
