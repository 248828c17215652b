package com.solvalio.notes.util;

import com.solvalio.logging.Logger;
import com.solvalio.viewer.toolbar.Viewer;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DragSourceMotionListener;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.util.List;

/**
 * Drag and drop on the viewer's document panel: a PDF file dropped on it is opened in the viewer.
 * As a listener of the shared drag source it also follows drags that start in the program.
 */
public class DragHandler implements DropTargetListener, DragSourceListener, DragSourceMotionListener {

	private final Viewer viewer;
	private final Component panel;
	private boolean dragging;

	public DragHandler(Viewer viewer, Component panel) {
		this.viewer = viewer;
		this.panel = panel;
	}

	/**
	 * Whether a drag is under way over the panel.
	 */
	public boolean isDragging() {
		return dragging;
	}

	@Override
	public void dragEnter(DropTargetDragEvent e) {
		if (e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			e.acceptDrag(DnDConstants.ACTION_COPY);
			dragging = true;
		} else {
			e.rejectDrag();
		}
	}

	@Override
	public void dragOver(DropTargetDragEvent e) {
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent e) {
	}

	@Override
	public void dragExit(DropTargetEvent e) {
		dragging = false;
	}

	/**
	 * Opens the first PDF file of the dropped ones.
	 */
	@Override
	public void drop(DropTargetDropEvent e) {
		dragging = false;
		if (!e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
			e.rejectDrop();
			return;
		}
		e.acceptDrop(DnDConstants.ACTION_COPY);
		try {
			List files = (List) e.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			for (Object f : files) {
				if (f instanceof File && ((File) f).getName().toLowerCase().endsWith(".pdf")) {
					viewer.openDocument(((File) f).getPath());
					break;
				}
			}
			e.dropComplete(true);
		} catch (Exception ex) {
			Logger.log(ex);
			e.dropComplete(false);
		}
	}

	@Override
	public void dragEnter(DragSourceDragEvent e) {
		dragging = panel.isShowing();
	}

	@Override
	public void dragOver(DragSourceDragEvent e) {
	}

	@Override
	public void dropActionChanged(DragSourceDragEvent e) {
	}

	@Override
	public void dragExit(DragSourceEvent e) {
		dragging = false;
	}

	@Override
	public void dragDropEnd(DragSourceDropEvent e) {
		dragging = false;
	}

	@Override
	public void dragMouseMoved(DragSourceDragEvent e) {
	}
}
