/*
 * Offers typed-ahead suggestions from a fixed list for a Swing text component, with matching that
 * ignores case and a popup that follows the caret. Both settings are fixed in the constructors,
 * and the overridden setters ignore their argument. When the user types several entries separated
 * by commas or semicolons, compare judges only the last entry. acceptHint then replaces that last
 * entry with the chosen hint. In a multiline component, acceptHint replaces the current line up to
 * the caret instead.
 */
package com.solvalio.pdfStudio.util;

import com.jidesoft.hints.ListDataIntelliHints;

import java.util.List;

import javax.swing.text.JTextComponent;

public class CaseInsensitiveHints<T> extends ListDataIntelliHints<T> {
	/**
	 * Hints automatically match usage.
	 *
	 * @param textComponent text component
	 * @param hintData      hint data
	 */
	public CaseInsensitiveHints(JTextComponent textComponent, List<T> hintData) {
		super(textComponent, hintData);
		super.setFollowCaret(true);
		super.setCaseSensitive(false);
	}

	public CaseInsensitiveHints(JTextComponent textComponent, T[] hintData) {
		super(textComponent, hintData);
		super.setFollowCaret(true);
		super.setCaseSensitive(false);
	}

	@Override
	public void setFollowCaret(boolean followCaret) {
		super.setFollowCaret(true);
	}

	@Override
	public void setCaseSensitive(boolean caseSensitive) {
		super.setCaseSensitive(false);
	}

	/**
	 * Returns true when the text after the last comma or semicolon, trimmed, is a prefix of the
	 * hint's string form. For example, input "Red, bl" gives "bl", which matches "Blue" because
	 * "Bl" equals "bl" when case is ignored. A null hint counts as "", so only empty input matches
	 * it.
	 */
	protected boolean compare(Object input, T hint) {
		boolean bGoodHint = false;

		String sHint = hint == null ? "" : hint.toString(); //$NON-NLS-1$
		String userInput = input.toString();

		// for multiple entries, handle the last entry
		int nLastComma = Math.max(userInput.lastIndexOf(","), userInput.lastIndexOf(";")); //$NON-NLS-1$ //$NON-NLS-2$
		if (nLastComma >= 0) {
			userInput = userInput.substring(nLastComma + 1).trim();
		}

		int n = userInput.length();
		// Input longer than the hint can never match, and this check keeps substring(0, n) within
		// the hint's bounds.
		if (n <= sHint.length()) {
			if (!isCaseSensitive()) {
				if (userInput.equalsIgnoreCase(sHint.substring(0, n))) {
					bGoodHint = true;
				}
			} else {
				if (sHint.startsWith(userInput)) {
					bGoodHint = true;
				}
			}
		}

		return bGoodHint;
	}

	/**
	 * Rebuilds the whole text and writes it back with setText. A null hint leaves the component
	 * untouched.
	 */
	public void acceptHint(Object hint) {
		if (hint == null) {
			return;
		}
		int oldCaret = getTextComponent().getCaretPosition();
		String oldText;
		String newText;
		if (isMultilineTextComponent()) {
			oldText = getTextComponent().getText();
			// Finds the newline before the caret, so the text from that line's start up to the
			// caret is replaced by the hint and the text after the caret is kept.
			int lineStart = oldText.lastIndexOf('\n', oldCaret - 1);
			String lineEnd = oldCaret == -1 ? "" : oldText.substring(oldCaret);
			String beforeLine = oldText.substring(0, lineStart + 1);
			beforeLine = beforeLine + hint;
			newText = beforeLine + lineEnd;

		} else {
			oldText = getTextComponent().getText();
			int nLastComma = Math.max(oldText.lastIndexOf(","), oldText.lastIndexOf(";")); //$NON-NLS-1$ //$NON-NLS-2$
			if (nLastComma >= 0) {
				// Keeps everything up to the last separator, plus one whitespace character after
				// it when more text follows. For example, "a, b" becomes "a, " + hint.
				if (oldText.length() > nLastComma + 2 && Character.isWhitespace(oldText.subSequence(nLastComma + 1, nLastComma + 2).charAt(0))) {
					newText = oldText.substring(0, nLastComma + 2) + hint.toString();
				} else {
					newText = oldText.substring(0, nLastComma + 1) + hint.toString();
				}
			} else {
				newText = hint.toString();
			}
		}

		getTextComponent().setText(newText);
		oldText = getTextComponent().getText();
		// Places the caret at the first newline at or after its old offset in the new text, or at
		// the end when there is none.
		int newCaret = oldText.indexOf('\n', oldCaret);
		getTextComponent().setCaretPosition(newCaret == -1 ? oldText.length() : newCaret);
	}
}
