/*
 * Drives an EditActionDialog that edits an ActionSequence. It builds a fixed tree of action
 * templates in six categories and creates one ActionOptionsPanel for each action already in the
 * sequence. All button, tree, focus, window and property events go through one EventListeners
 * instance. Add builds a new action from the selected template, while Remove and the move buttons
 * act on whichever panel holds keyboard focus. Change events set the sequence's stop-on-error
 * flag, which windowClosing reads to decide whether to ask before closing. Save collects the
 * sequence from the tools panel; when its enabled flag is set, it asks for a name and inserts the
 * sequence at the front of the app settings' list.
 */
package com.solvalio.pdfStudio.action.settings;

import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.ui.BaseDialog;
import com.solvalio.pdfStudio.actions.Action2;
import com.solvalio.pdfStudio.actions.ActionSequence;
import com.solvalio.pdfStudio.actions.AddStampAction;
import com.solvalio.pdfStudio.actions.ApplyRedactionsAction;
import com.solvalio.pdfStudio.actions.ConvertToSvgAction;
import com.solvalio.pdfStudio.actions.ConvertToTextAction;
import com.solvalio.pdfStudio.actions.CropPageAction;
import com.solvalio.pdfStudio.actions.DeleteAnnotationsAction;
import com.solvalio.pdfStudio.actions.DeletePageAction;
import com.solvalio.pdfStudio.actions.ExportFormAction;
import com.solvalio.pdfStudio.actions.ExportImagesAction;
import com.solvalio.pdfStudio.actions.FixScanAction;
import com.solvalio.pdfStudio.actions.FlattenCommentsAction;
import com.solvalio.pdfStudio.actions.FlattenFieldsAction;
import com.solvalio.pdfStudio.actions.HeaderFooterAction;
import com.solvalio.pdfStudio.actions.InitialViewAction;
import com.solvalio.pdfStudio.actions.OcrAction;
import com.solvalio.pdfStudio.actions.OptimizeAction;
import com.solvalio.pdfStudio.actions.PreflightAction;
import com.solvalio.pdfStudio.actions.PrintAction;
import com.solvalio.pdfStudio.actions.RasterizeAction;
import com.solvalio.pdfStudio.actions.RedactAction;
import com.solvalio.pdfStudio.actions.ResetFieldsAction;
import com.solvalio.pdfStudio.actions.ResizePagesAction;
import com.solvalio.pdfStudio.actions.RotatePageAction;
import com.solvalio.pdfStudio.actions.SanitizeAction;
import com.solvalio.pdfStudio.actions.SaveAction;
import com.solvalio.pdfStudio.actions.SaveAsAction;
import com.solvalio.pdfStudio.actions.SecurityAction;
import com.solvalio.pdfStudio.actions.SignAction;
import com.solvalio.pdfStudio.actions.SplitAction;
import com.solvalio.pdfStudio.actions.WatermarkAction;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JOptionPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Maintains the action creation dialog for action sequences.
 */
public class ActionTreeController {
	/**
	 * Used only when storing a new sequence, to reach the app settings and reapply the style.
	 */
	private final StudioApp mainFrame;
	private final ActionSequence sequence;
	private final EditActionDialog dialog;
	/**
	 * A single listener object serves the tree, buttons, focus and property events, so the removal
	 * calls can pass the same reference that was added.
	 */
	private final EventListeners listeners = new EventListeners();

	/**
	 * The dialog is created first and the fields are assigned before initialize, which reads
	 * sequence.
	 */
	public ActionTreeController(Window owner, StudioApp mainFrame, ActionSequence sequence) {
		dialog = new EditActionDialog(owner, sequence);
		this.mainFrame = mainFrame;
		this.sequence = sequence;

		initialize();
	}

	/**
	 * Set up the controller and its internal components.
	 */
	private void initialize(){
		// Remove and the move buttons start disabled. Passing null is fine here because the index
		// lookup only runs when forFocus is true.
		updateMoveButtons(null, false);

		buildTree();

		// Existing actions get panels in sequence order and are passed in directly, unlike Add,
		// which parses a new action from a template's dictionary.
		for (Action2 action : sequence.getActions()) {
			createActionPanel(action);
		}

		registerListeners();
	}

	/**
	 * Builds the tree of actions
	 */
	private void buildTree() {
		final DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("root"); //$NON-NLS-1$

		// Comments
		final DefaultMutableTreeNode commentNodes = new DefaultMutableTreeNode(Localizer.AnnotationStrings.getString("Comments"));  //$NON-NLS-1$
		// Leaves hold Action2 templates and category nodes hold label strings; valueChanged and
		// showSelectedAction rely on that difference to accept only leaves.
		commentNodes.add(new DefaultMutableTreeNode(new DeleteAnnotationsAction()));
		commentNodes.add(new DefaultMutableTreeNode(new FlattenCommentsAction()));
		commentNodes.add(new DefaultMutableTreeNode(new AddStampAction()));

		// Document
		final DefaultMutableTreeNode documentNodes = new DefaultMutableTreeNode(Localizer.AnnotationStrings.getString("Document")); //$NON-NLS-1$
		documentNodes.add(new DefaultMutableTreeNode(new OcrAction()));
		documentNodes.add(new DefaultMutableTreeNode(new OptimizeAction()));
		documentNodes.add(new DefaultMutableTreeNode(new PreflightAction()));
		documentNodes.add(new DefaultMutableTreeNode(new InitialViewAction()));
		documentNodes.add(new DefaultMutableTreeNode(new SecurityAction()));
		documentNodes.add(new DefaultMutableTreeNode(new SignAction()));
		documentNodes.add(new DefaultMutableTreeNode(new SanitizeAction()));
		documentNodes.add(new DefaultMutableTreeNode(new RedactAction()));
		documentNodes.add(new DefaultMutableTreeNode(new ApplyRedactionsAction()));

		// Pages
		final DefaultMutableTreeNode pageNodes = new DefaultMutableTreeNode(Localizer.AnnotationStrings.getString("Pages")); //$NON-NLS-1$
		pageNodes.add(new DefaultMutableTreeNode(new CropPageAction()));
		pageNodes.add(new DefaultMutableTreeNode(new DeletePageAction()));
		pageNodes.add(new DefaultMutableTreeNode(new HeaderFooterAction()));
		pageNodes.add(new DefaultMutableTreeNode(new ResizePagesAction()));
		pageNodes.add(new DefaultMutableTreeNode(new RotatePageAction()));
		pageNodes.add(new DefaultMutableTreeNode(new WatermarkAction()));
		pageNodes.add(new DefaultMutableTreeNode(new PrintAction()));
		pageNodes.add(new DefaultMutableTreeNode(new SplitAction()));
		pageNodes.add(new DefaultMutableTreeNode(new FixScanAction()));

		// Convert
		final DefaultMutableTreeNode convertToNodes = new DefaultMutableTreeNode(LabelBundle.PropertyStrings.getString("ConvertTo")); //$NON-NLS-1$
		convertToNodes.add(new DefaultMutableTreeNode(new ExportImagesAction()));
		convertToNodes.add(new DefaultMutableTreeNode(new ConvertToSvgAction()));
		convertToNodes.add(new DefaultMutableTreeNode(new RasterizeAction()));
		convertToNodes.add(new DefaultMutableTreeNode(new ConvertToTextAction()));

		// Forms
		final DefaultMutableTreeNode formFieldsNodes = new DefaultMutableTreeNode(LabelBundle.PropertyStrings.getString("Forms")); //$NON-NLS-1$
		formFieldsNodes.add(new DefaultMutableTreeNode(new ExportFormAction()));
		formFieldsNodes.add(new DefaultMutableTreeNode(new FlattenFieldsAction()));
		formFieldsNodes.add(new DefaultMutableTreeNode(new ResetFieldsAction()));

		// Save
		final DefaultMutableTreeNode saveNodes = new DefaultMutableTreeNode(Localizer.AnnotationStrings.getString("Save")); //$NON-NLS-1$
		saveNodes.add(new DefaultMutableTreeNode(new SaveAction()));
		saveNodes.add(new DefaultMutableTreeNode(new SaveAsAction()));

		rootNode.add(commentNodes);
		rootNode.add(documentNodes);
		rootNode.add(pageNodes);
		rootNode.add(convertToNodes);
		rootNode.add(formFieldsNodes);
		rootNode.add(saveNodes);

		dialog.getStepsTree().setModel(new DefaultTreeModel(rootNode));
		// Every category is expanded, so all templates are visible at once.
		dialog.getStepsTree().expandAll();
	}

	/**
	 * Registers the listeners with the controller components
	 */
	private void registerListeners(){
		// Closing from the window frame goes through windowClosing, which may ask before
		// discarding edits.
		dialog.addWindowListener(listeners.windowListener);
		dialog.getStepsTree().addTreeSelectionListener(listeners);
		dialog.getAddButton().addActionListener(listeners);
		dialog.getRemoveButton().addActionListener(listeners);
		dialog.getMoveUpButton().addActionListener(listeners);
		dialog.getMoveDownButton().addActionListener(listeners);
		dialog.getSaveButton().addActionListener(listeners);
		dialog.getCancelButton().addActionListener(listeners);
		// From here, only the tools panel's sequenceModified property reaches propertyChange; each
		// options panel adds its own actionModified subscription in createActionPanel.
		dialog.getToolsPanel().addPropertyChangeListener("sequenceModified", listeners); //$NON-NLS-1$
		dialog.getToolsPanel();
	}

	/**
	 * Save the current settings then close the dialog window.
	 */
	private void saveAndClose() {
		// The sequence that gets saved is whatever collectSequence builds from the tools panel's
		// current items.
		ActionSequence s = dialog.getToolsPanel().collectSequence();

		// When the enabled flag is set, the user must name the sequence first. If the name prompt
		// is cancelled, nothing is stored and the edit dialog stays open.
		if (s.isEnabled()) {
			SequenceNameDialog snd = new SequenceNameDialog(dialog, s);
			if (snd.showDialog() == BaseDialog.RESULT_OK) {
				UsageStats.sequencesCreated++;
				// Both flags are cleared before the sequence is stored in the settings list.
				s.setEnabled(false);
				s.setStopOnError(false);

				// Inserting at index 0 shifts every existing entry down by one, so a selected
				// index of 2 becomes 3 and the same sequence stays selected; -1 means no selection
				// and is left alone.
				mainFrame.settings().getSequences().add(0, s);
				if (mainFrame.settings().getSelectedIndex() != -1) {
					mainFrame.settings().setSelectedIndex(mainFrame.settings().getSelectedIndex() + 1);
				}
				mainFrame.applyStyle(null, true, false);
				dialog.dispose();
			}
		} else {
			// On this path nothing is added to the settings list; only the counter and the
			// stop-on-error flag change before closing.
			UsageStats.sequencesEdited++;
			s.setStopOnError(false);
			dialog.dispose();
		}
	}

	/**
	 * Add a copy of the action selected in the tree to the sequence.
	 */
	private void showSelectedAction() {
		// With no selection the component is null, and a category node holds a String, so both
		// cases fall through and nothing is added.
		final DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) dialog.getStepsTree().getLastSelectedPathComponent();
		if (treeNode != null && treeNode.getUserObject() instanceof Action2) {
			// A new action is parsed from the template's dictionary, so the tree template itself
			// never goes into the sequence and can be added again.
			final ActionOptionsPanel optionsPanel = createActionPanel(
			        Action2.parseAction(
					((Action2)treeNode.getUserObject()).toDictionary()));

			// Layout is validated first so the new panel has real bounds before scrolling to them;
			// without this the bounds could still be empty.
			dialog.getToolsPanel().validate();
			// Focusing the new panel lets focusGained update the remove and move buttons for it.
			optionsPanel.requestFocusInWindow();

			// Scroll the panel to the new addition
			dialog.getToolsPanel().scrollToVisible(optionsPanel.getBounds());
		}
	}

	/**
	 * Builds the panel to edit action properties.
	 */
	private ActionOptionsPanel createActionPanel(Action2 action) {
		// Each panel receives its action together with this controller's sequence.
		ActionOptionsPanel optionsPanel = new ActionOptionsPanel(action, sequence);

		// This focus listener drives the remove and move button state for the panel.
		optionsPanel.addFocusListener(listeners);

		// Add it to the panel
		dialog.getToolsPanel().addItem(optionsPanel);

		// Add listener to detect changes.
		optionsPanel.addPropertyChangeListener("actionModified", listeners); //$NON-NLS-1$

		// The panel is returned so showSelectedAction can focus it and scroll to it.
		return optionsPanel;
	}


	/**
	 * Remove the current focused action.
	 */
	private void removeFocusedAction() {
		// Acts only when the keyboard focus owner is an ActionOptionsPanel itself. No focus, or
		// focus on a child component inside a panel, leaves the list unchanged; the move methods
		// below follow the same rule.
		Component focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		if (focused instanceof ActionOptionsPanel) {
			// Both listeners added in createActionPanel are detached, so the removed panel sends
			// no further focus or change events.
			focused.removeFocusListener(listeners);
			dialog.getToolsPanel().removeItem((ActionOptionsPanel) focused);
			focused.removePropertyChangeListener("actionModified", listeners); //$NON-NLS-1$
		}
	}

	/**
	 * Move the current panel up the list.
	 */
	private void moveFocusedUp(){
		Component focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		if (focused instanceof ActionOptionsPanel) {
			// true moves the panel up and false moves it down.
			dialog.getToolsPanel().moveItem((ActionOptionsPanel)focused, true);
		}
	}

	/**
	 * Move the current panel down the list.
	 */
	private void moveFocusedDown(){
		Component focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		if (focused instanceof ActionOptionsPanel) {
			dialog.getToolsPanel().moveItem((ActionOptionsPanel)focused, false);
		}
	}

	/**
	 * Update the move buttons based upon the focused panel.
	 */
	private void updateMoveButtons(ActionOptionsPanel focused, boolean forFocus){
		// Remove follows focus, while both move buttons are reset to disabled and then enabled by
		// position. With 3 items, index 0 enables only down, index 2 only up and index 1 both; a
		// single item enables neither.
		dialog.getRemoveButton().setEnabled(forFocus);
		dialog.getMoveUpButton().setEnabled(false);
		dialog.getMoveDownButton().setEnabled(false);

		if (forFocus) {
			int count = dialog.getToolsPanel().getItemCount();
			if (count > 1) {
				int index = dialog.getToolsPanel().indexOfItem(focused);
				if (index > 0) dialog.getMoveUpButton().setEnabled(true);
				if (index < count -1) dialog.getMoveDownButton().setEnabled(true);
			}
		}
	}

	/**
	 * Show the dialog.
	 */
	public void show() {
		// Packing first gives the dialog its final size, so centering on the owner uses that size.
		dialog.pack();
		dialog.setLocationRelativeTo(dialog.getOwner());
		dialog.setVisible(true);
	}

	/**
	 * This inner class manages event handling for itself, the dialog, and the component parts.
	 */
	private class EventListeners implements TreeSelectionListener, ActionListener, FocusListener, PropertyChangeListener {
		/**
		 * This class controls the confirmation of the window closing.
		 */
		WindowListener windowListener = new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// propertyChange sets this flag on any edit, so confirmation is asked only after
				// changes. Yes goes through saveAndClose, which can leave the dialog open if
				// naming is cancelled; No discards the edits.
				if (sequence.isStopOnError()) {
					if (MessageDialog.showConfirm(dialog, "Save action?", MessageDialog.YES_NO) == JOptionPane.YES_OPTION) {
						saveAndClose();
					} else {
						dialog.dispose();
					}
				} else {
					dialog.dispose();
				}
			}
		};

		/**
		 * handles events from the controller components.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// The source is matched by identity against each dialog button, so the getters must
			// return the same instances the listener was added to.
			if (e.getSource() == dialog.getAddButton()) {
				showSelectedAction();
			} else if (e.getSource() == dialog.getRemoveButton()) {
				removeFocusedAction();
			} else if (e.getSource() == dialog.getMoveUpButton()){
				moveFocusedUp();
			} else if (e.getSource() == dialog.getMoveDownButton()){
				moveFocusedDown();
			} else if (e.getSource() == dialog.getSaveButton()) {
				saveAndClose();
			} else if (e.getSource() == dialog.getCancelButton()) {
				dialog.dispose();
			}
		}

		/**
		 * Handles show the add button based upon the action tree's selection.
		 */
		@Override
		public void valueChanged(TreeSelectionEvent e) {
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)dialog.getStepsTree().getLastSelectedPathComponent();
			// Add is enabled only when the selection is a leaf that holds an Action2 template.
			dialog.getAddButton().setEnabled(treeNode != null && treeNode.getUserObject() instanceof Action2);
		}

		/**
		 * Handles setting the move up/remove button state when an action panel is in focus.
		 */
		@Override
		public void focusGained(FocusEvent e) {
			// Panels whose isFocusEnabled returns false never change the button state, whether
			// they gain or lose focus.
			if (e.getSource() instanceof ActionOptionsPanel
					&& ((ActionOptionsPanel)e.getSource()).isFocusEnabled()) {
				updateMoveButtons((ActionOptionsPanel) e.getSource(), true);
			}
		}

		/**
		 * Handles the state of the move buttons when a focused panel has come out of focus.
		 */
		@Override
		public void focusLost(FocusEvent e) {
			if (e.getSource() instanceof ActionOptionsPanel
					&& ((ActionOptionsPanel)e.getSource()).isFocusEnabled()) {
				// Losing focus disables remove and both move buttons until another panel gains
				// focus.
				updateMoveButtons((ActionOptionsPanel) e.getSource(), false);
			}
		}

		/**
		 * Handles a change from a child action panel.
		 */
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Any change sets the flag that windowClosing checks. Save is re-evaluated on every
			// change, so it stays disabled while the tools panel has no items.
			sequence.setStopOnError(true);
			dialog.getSaveButton().setEnabled(dialog.getToolsPanel().getItemCount() > 0);
		}
	}
}
