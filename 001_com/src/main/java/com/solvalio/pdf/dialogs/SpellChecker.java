package com.solvalio.pdf.dialogs;

import java.awt.Color;

import javax.swing.text.JTextComponent;

/**
 * Spell checking of text components, installed with Platform.setSpellChecker when a spell checker
 * library is present.
 */
public interface SpellChecker {

	void register(JTextComponent textComponent, boolean hasPopup, boolean hasShortKey, boolean hasAutoSpell);

	void unregister(JTextComponent textComponent);

	boolean isRegistered(JTextComponent textComponent);

	void setIgnoreAllCaps(boolean ignoreUppercase);

	void setIgnoreNumbers(boolean ignoreNumbers);

	void setColor(Color spellCheckerColor);
}
