package com.solvalio.pdf;

import com.solvalio.document.Destination;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreeNode;

/**
 * Extends Swing's TreeNode, so a node can be handed to a tree model directly. getChildCount and
 * children redeclare TreeNode methods.
 */
public interface OutlineNode extends TreeNode {

	public abstract Vector getChildList();

	/**
	 * Returns the links run when the entry is activated, in the order they run.
	 */
	public abstract Vector getLinks();

	/**
	 * Sets the destination of the entry.
	 * @param dest the destination to set
	 * @throws PDFException 
	 */
	public abstract void setDestination(Destination dest) throws PDFException;

	/**
	 * Finds a child item with the specified name
	 */
	public abstract OutlineNode getChildByName(String name) throws PDFException;

	/**
	 * pos is a position among this node's children. Failures surface as PDFException.
	 */
	public abstract OutlineNode insertChild(String name, int pos) throws PDFException;

	public abstract int getChildCount();

	public abstract Enumeration children();

	public abstract Vector getChildVector();

	public abstract OutlineNode getParentNode();

	/**
	 * Return the child OutlineNode at index childIndex.
	 * @param childIndex
	 */
	public abstract OutlineNode getChildNodeAt(int childIndex);
	
	/**
	 * Return the index of a child OutlineNode
	 * @param node
	 */
	public abstract int indexOfChild(OutlineNode node);

	
	/**
	 * Return the String representation of this node.
	 */
	public abstract String toString();

	public abstract void setTitle(String title);

	/**
	 * Returns the title of the node.
	 */
	public abstract String getTitle();
	
	public abstract Color getColor();
	
	public abstract void setColor(Color color);

	public abstract int getPageIndex();

	/**
	 * Only the page index is given here. What it is counted from is left to the implementation.
	 */
	public abstract void setPageIndex(int pageIndex);

	/**
	 * Change the position of this node within the bookmark tree.
	 * 
	 * @param newpos The new position index.
	 * @throws PDFException 
	 */
	public abstract void setPosition(int newpos) throws PDFException;

	/**
	 * Sets whether this node is expanded by default when the bookmark tree loads
	 * @param bExpanded
	 */
	public abstract void setExpanded(boolean bExpanded);
	
	/**
	 * Determines if the Outline will be expanded or not when document is loaded
	 * @return {@code true} if the outline item is expanded, {@code false} otherwise
	 */
	public abstract boolean isExpanded();
}
