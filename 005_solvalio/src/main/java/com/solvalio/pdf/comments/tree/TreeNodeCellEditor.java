package com.solvalio.pdf.comments.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JTree;
import javax.swing.tree.TreeCellEditor;

public class TreeNodeCellEditor extends AbstractCellEditor implements TreeCellEditor, ActionListener {
	protected CommentRowRenderer editorPanel;	
	protected int clickCount = 1;
	@SuppressWarnings("unused")
	private	JTree tree;
	
	public TreeNodeCellEditor() {
		// This setHighlighted ignores its argument, so the editor always has the edit look: a
		// 2-pixel border in place of the base 2-pixel insets, on white.
		editorPanel = new CommentRowRenderer () {
			public void setHighlighted(boolean bSelected) {
				layout.setLayoutConstraints("fill, ins 0, gap 1"); //$NON-NLS-1$
				setBorder (BorderFactory.createLineBorder(new Color (0xA2C3F2), 2));
				setBackground(Color.white);
			}
		};
		
		editorPanel.setHighlighted(true);
		// Replaces the field default of 1, so a mouse needs a double click to start editing unless
		// setClickCount changes it.
		clickCount=2;
	}
	
	public Component getEditorComponent () {
		return editorPanel;
	}
	
	public void setClickCount (int iClickCount) {
		clickCount = iClickCount;
	}
	
	public int getClickCount() {
		return clickCount;
	}
	
	public void setEditorValue (Object value) {
		editorPanel.setValue(value);
	}
	
	/**
	 * Returns the editor panel.
	 */
	public Object getCellEditorValue() {
		// Callers get the live panel rather than its text, so they must read the edited fields
		// from it.
		return editorPanel;
	}

	/**
	 * Mouse events need at least the configured click count; other events always start editing.
	 */
	public boolean isCellEditable(EventObject anEvent) {
		if (anEvent instanceof MouseEvent){
			if ((((MouseEvent)anEvent).getClickCount())>=clickCount) {
				return true;
			}else{
				return false;
			}
		}else {
			//Assume is cell editable.
			return true;
		}
	}

	/**
	 * Called when a cell is selected
	 */
	public boolean shouldSelectCell(EventObject event) {
		//Should be true to allow selecting the cell.
		return true;
	}
	
	/**
	 * Called when the editing is requested to stop
	 */
	public boolean stopCellEditing() {
		// Always succeeds; nothing is checked before listeners are told editing stopped.
		fireEditingStopped();
		return true;		
	}
	
	/**
	 * Editing has been canceled
	 */
	public void cancelCellEditing() {
		fireEditingCanceled();
	}
	

	@Override
	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
		this.tree = tree;
		setEditorValue (value);
		return editorPanel;
	}

	/**
	 * Component sending event will call this method
	 */
	public void actionPerformed(ActionEvent e) {
		// Any action from a component this editor listens to commits the edit.
		stopCellEditing();
	}
}
