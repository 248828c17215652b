/*
 * Shows the anonymize dialog for a list of annotations and records whether Apply or Cancel closed
 * it. Apply closes the dialog only when at least one of four checkboxes is ticked, and any other
 * way of closing leaves the result at CANCEL_OPTION. A one-shot timer, restarted on each key press
 * in the author field, keeps the matching-author count current. Callers show the dialog, then read
 * getResult and getOptions once it has closed.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdfStudio.prefs.AppPreferences;
import com.solvalio.pdfStudio.util.LabelBundle;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.Timer;

public class AnonymizeDialogController {
	
	private static int restartDelay = 500;
	private AnonymizeDialog dialog;
	private int result = JOptionPane.CANCEL_OPTION;
	/**
	 * Null until the author field first gains focus, which is why key presses check for null
	 * before restarting it. Each focus gain replaces it with a new timer.
	 */
	private Timer delayTimer;

	public AnonymizeDialogController(AppPreferences appSettings, Vector<Annotation> annotations, Window parent) {
		
		dialog = new AnonymizeDialog(parent);
		dialog.getApplyButton().addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if (hasSelection()) {
					result = JOptionPane.OK_OPTION;
					dialog.dispose();
				}
			}

			// With nothing ticked it warns and returns false, so the dialog stays open and result
			// is unchanged.
			private boolean hasSelection() {
				if (dialog.getOptionsPanel().getAuthorCheckBox().isSelected() ||
					dialog.getOptionsPanel().getDateCheckBox().isSelected() ||
					dialog.getOptionsPanel().getSubjectCheckBox().isSelected() ||
					dialog.getOptionsPanel().getContentsCheckBox().isSelected()) {
					return true;
				}
				
				MessageDialog.showWarning(dialog, LabelBundle.lookup.getString("AnonymizeValidation"));
				
				return false;
			}
		});
		
		dialog.getCancelButton().addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				result = JOptionPane.CANCEL_OPTION;
				dialog.dispose();
			}
		});
		
		dialog.getOptionsPanel().getAuthorField().addFocusListener(new FocusListener() {
			
			@Override
			public void focusLost(FocusEvent e) {
				// Leaving the field updates the count at once, then stops the pending timer so it
				// does not count the same text again.
				updateMatchCount(annotations);
				delayTimer.stop();
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				delayTimer = new Timer(restartDelay, new ActionListener() {
					
					@Override
					public void actionPerformed(ActionEvent e) {
						updateMatchCount(annotations);
					}
				});
				
				delayTimer.setRepeats(false);
				delayTimer.start();
			}
		});
		
		dialog.getOptionsPanel().getAuthorField().addKeyListener(new KeyListener() {
			
			@Override
			public void keyTyped(KeyEvent e) { }
			
			@Override
			public void keyReleased(KeyEvent e) { }
			
			@Override
			public void keyPressed(KeyEvent e) {
				if (delayTimer != null) {
					// Restarting pushes the update a full delay past the latest key. Presses at 0,
					// 300 and 600 ms give one recount at 1100 ms, which reads the text as it
					// stands then.
					delayTimer.restart();
				}
			}
		});
		
		dialog.getOptionsPanel().loadSettings(appSettings.getAnonymizeSettings());
		dialog.getOptionsPanel().getTotalCountLabel().setText("(" + annotations.size() + ")");
		
		updateMatchCount(annotations);
	}

	/**
	 * Counts annotations whose author equals the field text, ignoring case. Null authors never
	 * match, and the whole string must match, so a field holding "ann" does not count an author
	 * "Anna".
	 */
	private void updateMatchCount(Vector<Annotation> annotations) {
		int c = 0;
		for (Annotation annot : annotations) {
			if (annot.getAuthor() != null) {
				if (annot.getAuthor().equalsIgnoreCase(dialog.getOptionsPanel().getAuthorField().getText())) {
					c++;
				}
			}
		}
		
		dialog.getOptionsPanel().getMatchCountLabel().setText("(" + c + ")");
	}

	public void show(Component relativeTo) {
		dialog.pack();
		dialog.setLocationRelativeTo(relativeTo);
		dialog.setVisible(true);
	}

	public AnonymizeSettings getOptions() {
		return dialog.getOptionsPanel().getOptions();
	}

	public int getResult() {
		return result;
	}
	
}
