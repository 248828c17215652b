/*
 * Extends the layers side panel with add, import and options toolbar buttons and a right-click
 * menu for each layer, and routes every action through one actionPerformed keyed by command
 * strings. The handlers import a PDF as a layer, add, merge, flatten, reset and delete layers,
 * flatten the comments in a layer, show layer properties and mark one layer as the comment layer.
 * Context-menu handlers find their target by going from the menu item to its popup's invoker
 * checkbox and reading its "Layer" client property. The chosen comment layer is kept both in
 * selectedLayer and as the one bold checkbox in the inherited layerBoxes map.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.document.OcrDocument;
import com.solvalio.document.DocumentLayers;
import com.solvalio.document.PdfDocumentReader;
import com.solvalio.docmodel.RegistrationResult;
import com.solvalio.eb.graphics.PageResources;
import com.solvalio.logging.Logger;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.notes.actions.FlattenAction;
import com.solvalio.notes.edit.NotesUndoManager;
import com.solvalio.notes.resources.Messages;
import com.solvalio.pdf.IJavaScriptEnabler;
import com.solvalio.pdf.JavaScriptSettings;
import com.solvalio.pdf.Layer;
import com.solvalio.pdf.PDFException;
import com.solvalio.pdf.annotation.Annotation;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.FileDialogUtils;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.MessageDialog;
import com.solvalio.pdf.dialogs.OptionalContentLayer;
import com.solvalio.pdf.font.LayerManager;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdf.ui.SidePanel;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudioViewer.controller.ViewerController;
import com.solvalio.viewer.toolbar.ViewerActions;
import com.solvalio.mb.icons.LayersIcon;
import com.solvalio.mb.icons.SwitchIcon;
import com.solvalio.mb.icons.ToolbarIcon;
import com.solvalio.viewer.panels.common.AbstractLayersPanel;
import com.solvalio.viewer.panels.common.PanelToolbar;
import com.solvalio.viewer.undo.CompoundAction;
import com.solvalio.viewer.undo.UndoAction;
import com.solvalio.notes.undo.UndoEdit;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class LayersPanelActions extends AbstractLayersPanel implements PopupMenuListener {
	private JButton addLayerButton;
	private JButton importButton;
	private JPopupMenu addLayerMenu;
	private JMenuItem importMenuItem;
	private JPopupMenu layerContextMenu;
	private JButton optionsButton;
	protected JPopupMenu optionsMenu;
	private JMenuItem resetLayersMenuItem;
	private JMenuItem flattenLayersMenuItem;
	private JMenuItem mergeLayersMenuItem;
	private JMenuItem deleteLayersMenuItem;
	/**
	 * Only stored and returned by the accessors at the end of the class.
	 */
	private int paneState;
	private JCheckBoxMenuItem commentsMenuItem;
	private JMenuItem propertiesMenuItem;
	private DocumentFrame pdfViewer;
	private JMenuItem addLayerMenuItem;
	private JMenuItem flattenCommentsMenuItem;
	private JSeparator topSeparator;
	private JMenuItem mergeMenuItem;
	private JMenuItem flattenLayersItem;
	private JSeparator bottomSeparator;
	/**
	 * The layer marked as the comment layer, or null when none is marked; it is set or cleared by
	 * the toggle and flatten-layers handlers.
	 */
	private Layer selectedLayer;

	/**
	 * actionPerformed matches these by reference with ==, so the value returned by
	 * getActionCommand must be the same constant object that was passed to setActionCommand.
	 */
	private static final String IMPORT_COMMAND = "ImportLayer";
	private static final String SHOW_PROPERTIES_COMMAND = "ShowLayerPropeties";
	private static final String TOGGLE_COMMENT_COMMAND = "ToggleCommentLayer";
	private static final String ADD_LAYER_COMMAND = "AddLayer";
	private static final String FLATTEN_ANNOTS_COMMAND = "FlattenAnnots";
	private static final String MERGE_LAYERS_COMMAND = "MergeLayers";
	private static final String FLATTEN_LAYERS_COMMAND = "FlattenLayers";
	private static final String RESET_LAYERS_COMMAND = "ResetLayers";
	private static final String DELETE_LAYERS_COMMAND = "DeleteLayers";

	public LayersPanelActions(DocumentFrame frame, SidePanel settings, JPanel layerPanel) {
		super(frame, settings, layerPanel);
		pdfViewer = frame;
		wireComponents();
	}

	/**
	 * Merge and flatten each have one item in the options menu and one in the context menu, and
	 * both items of a pair get the same command so they run the same handler. The popup listeners
	 * refresh menu state just before each menu opens.
	 */
	private void wireComponents() {

		((PanelToolbar) getToolbar()).getButtonPanel().add(getAddLayerButton());
		((PanelToolbar) getToolbar()).getButtonPanel().add(getImportButton());
		((PanelToolbar) getToolbar()).getButtonPanel().add(getOptionsButton());

		getImportButton().setActionCommand(IMPORT_COMMAND);
		getImportButton().addActionListener(this);

		getImportMenuItem().setActionCommand(IMPORT_COMMAND);
		getImportMenuItem().addActionListener(this);

		getPropertiesMenuItem().setActionCommand(SHOW_PROPERTIES_COMMAND);
		getPropertiesMenuItem().addActionListener(this);

		getCommentsMenuItem().setActionCommand(TOGGLE_COMMENT_COMMAND);
		getCommentsMenuItem().addActionListener(this);

		getAddLayerButton().setActionCommand(ADD_LAYER_COMMAND);
		getAddLayerButton().addActionListener(this);

		getAddLayerMenuItem().setActionCommand(ADD_LAYER_COMMAND);
		getAddLayerMenuItem().addActionListener(this);

		getFlattenCommentsMenuItem().setActionCommand(FLATTEN_ANNOTS_COMMAND);
		getFlattenCommentsMenuItem().addActionListener(this);

		getMergeMenuItem().setActionCommand(MERGE_LAYERS_COMMAND);
		getMergeMenuItem().addActionListener(this);

		getFlattenLayersItem().setActionCommand(FLATTEN_LAYERS_COMMAND);
		getFlattenLayersItem().addActionListener(this);

		getMergeLayersMenuItem().setActionCommand(MERGE_LAYERS_COMMAND);
		getMergeLayersMenuItem().addActionListener(this);
		getFlattenLayersMenuItem().setActionCommand(FLATTEN_LAYERS_COMMAND);
		getFlattenLayersMenuItem().addActionListener(this);
		getResetLayersMenuItem().setActionCommand(RESET_LAYERS_COMMAND);
		getResetLayersMenuItem().addActionListener(this);
		getDeleteLayersMenuItem().setActionCommand(DELETE_LAYERS_COMMAND);
		getDeleteLayersMenuItem().addActionListener(this);

		getLayerContextMenu().addPopupMenuListener(this);
		getAddLayerMenu().addPopupMenuListener(this);
	}

	/**
	 * Each branch handles one command, and any command not listed here is passed to the
	 * superclass.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {

		if (event.getActionCommand() == IMPORT_COMMAND) {

			if (pdfViewer.getDocument() == null) {
				return;
			}

			try {
				// The chooser is limited to the "pdf" extension and returns null on cancel, which
				// ends the import.
				File file = FileDialogUtils.chooseFileToOpen(SwingUtilities.windowForComponent(pdfViewer), null, true, FileDialogUtils.OPEN_MODE, new String[]{ "pdf" }, null);
				if (file != null) {
					LayerCreator layerCreator = new LayerCreator();
					IJavaScriptEnabler jsEnabler = JavaScriptSettings.getJSEnabler();

					// Temporarily disable JavaScript while the imported document is opened, restored right after.
					JavaScriptSettings.setJSEnabler(null);

					PdfDocumentReader importedDocument;
					// The finally block puts the saved enabler back even when opening throws, so a
					// failed import never leaves JavaScript disabled.
					try {
						importedDocument = ViewerController.openDocumentFromPath(file.getAbsolutePath(), null);
					} finally {
						JavaScriptSettings.setJSEnabler(jsEnabler);
					}

					// LayerCreator is given both the open frame and the imported document.
					layerCreator.show(pdfViewer, importedDocument);
				}
			} catch (Throwable t) {
				Logger.log(t);
				MessageDialog.showErrorWithException(frame, LabelBundle.PropertyStrings.getString("ImportLayerPDF"), t.getMessage(), t);
			}

		} else if (event.getActionCommand() == SHOW_PROPERTIES_COMMAND) {
			// The item's parent is the context popup, and its invoker is the layer checkbox that
			// showContextMenu opened it on.
			JCheckBox layerBox = (JCheckBox) ((JPopupMenu) ((JMenuItem) event.getSource()).getParent()).getInvoker();
			Layer layer = (Layer) layerBox.getClientProperty("Layer");

			LayerPropertiesDialog.showLayerProperties(frame, layer);
			// After the dialog closes, the checkbox's enabled state is synced with the lock, so a
			// locked layer's box is disabled.
			layerBox.setEnabled(!((OptionalContentLayer) layer).isLocked());
		} else if (event.getActionCommand() == TOGGLE_COMMENT_COMMAND) {
			// The click has already flipped the item, so isSelected holds the newly requested
			// state.
			JCheckBoxMenuItem boldLayer = (JCheckBoxMenuItem) event.getSource();

			JCheckBox selectedBox = (JCheckBox) ((JPopupMenu) boldLayer.getParent()).getInvoker();
			if (boldLayer.isSelected()) {
				Layer useLayer = (Layer) selectedBox.getClientProperty("Layer");
				String message = MessageFormat.format(LabelBundle.PropertyStrings.getString("CommentLayerWarning"), useLayer);
				int option = MessageDialog.showConfirm(pdfViewer, message, MessageDialog.OK_CANCEL);
				// If the user cancels, nothing changes; the next popupMenuWillBecomeVisible resets
				// the check mark from the bold font.
				if (option == JOptionPane.YES_OPTION) {
					UsageStats.commentLayerCount++;
					selectedLayer = useLayer;
					selectedBox.setFont(new Font(selectedBox.getFont().getName(), Font.BOLD, selectedBox.getFont().getSize()));
					// Bold marks the comment layer, so the previously bold box, if there was one,
					// is set back to plain.
					Enumeration<JCheckBox> layerBoxesEnum = layerBoxes.elements();
					while (layerBoxesEnum.hasMoreElements()) {
						JCheckBox box = layerBoxesEnum.nextElement();
						if (selectedBox.equals(box) || !box.getFont().isBold()) {
							continue;
						}

						box.setFont(new Font(selectedBox.getFont().getName(), Font.PLAIN, selectedBox.getFont().getSize()));
						// At most one was bold before, so at most
						// one is going to be plain now.
						break;
					}
				}
			} else {
				selectedBox.setFont(new Font(selectedBox.getFont().getName(), Font.PLAIN, selectedBox.getFont().getSize()));
				selectedLayer = null;
			}
		} else if (event.getActionCommand() == ADD_LAYER_COMMAND) {
			if (pdfViewer.getDocument() == null) {
				return;
			}
			// The prompt repeats until the name is not blank and is either unused or confirmed as
			// a duplicate; cancelling the prompt returns null and aborts. Example: a blank entry
			// shows a warning and prompts again; an existing name answered No prompts again;
			// answered Yes, it leaves the loop and adds the duplicate.
			String layerName;
			boolean duplicateName = false;
			boolean reservedName = false;
			do {
				layerName = MessageDialog.promptInput(pdfViewer, LabelBundle.PropertyStrings.getString("EnterLayerName") + ":");
				if (layerName == null) {
					return;
				}

				reservedName = ColorUtil.isBlank(layerName);
				if (reservedName) {
					MessageDialog.showWarning(pdfViewer, Messages.getString("NameWarning"));
					continue;
				}

				duplicateName = isLayerNameTaken(layerName);
				if (duplicateName) {
					String message = MessageFormat.format(LabelBundle.PropertyStrings.getString("LayerNameDuplicate"), layerName);
					int option = MessageDialog.showConfirm(pdfViewer, message, MessageDialog.YES_NO);
					if (option == JOptionPane.YES_OPTION) {
						break;
					}
				}

			} while (duplicateName || reservedName);

			try {
				UsageStats.addLayerCount++;
				// loadLayers rebuilds the panel so the new group appears as a checkbox.
				pdfViewer.getDocument().addOptionalContentGroup(layerName, 1);
				loadLayers();
			} catch (PDFException e) {
				Logger.log(e);
				MessageDialog.showErrorWithException(pdfViewer, getAddLayerMenuItem().getText(), e.getMessage(), e);
			}
		} else if (event.getActionCommand() == FLATTEN_ANNOTS_COMMAND) {
			// Every annotation on every page that is visible in the chosen layer is flattened and
			// its undo edit kept. All edits are wrapped in one CompoundAction, so a single undo
			// reverses the whole flatten, and the annotation names are passed along with it.
			try {
				int option = MessageDialog.showConfirm(pdfViewer, LabelBundle.PropertyStrings.getString("FlattenCommentsLayerWarning"), MessageDialog.YES_NO);
				if (option == JOptionPane.YES_OPTION) {
					JMenuItem mi = (JMenuItem) event.getSource();
					JPopupMenu pm = (JPopupMenu) mi.getParent();
					JCheckBox layerBox = (JCheckBox) pm.getInvoker();
					OptionalContentLayer layer = (OptionalContentLayer) layerBox.getClientProperty("Layer");
					Vector<UndoEdit> uom = new Vector<UndoEdit>();
					Vector annotList = new Vector();
					PdfDocumentReader pdfDoc = pdfViewer.getDocument();

					for (int i = 0; i < pdfDoc.getPageCount(); ++i) {
						OcrDocument page = pdfViewer.getDocument().getPage(i);
						for (Object annotation : page.getAnnotations()) {
							if (((Annotation) annotation).isVisibleIn(layer)) {
								UndoEdit undo = DocumentLayers.flattenAnnotation(page, (Annotation) annotation);
								uom.add(undo);
								annotList.add(((Annotation) annotation).getName());
							}
						}
					}

					UndoAction flatten = new FlattenAction(new CompoundAction(uom), annotList);
					flatten.setName(Messages.getString("Flatten"));
					((NotesUndoManager) pdfViewer.getUndoManager()).addAction(flatten);
				}
			} catch (PDFException e) {
				Logger.log(e);
				MessageDialog.showErrorWithException(pdfViewer, Messages.getString("Flatten"), e.getMessage(), e);
			}

		} else if (event.getActionCommand() == MERGE_LAYERS_COMMAND) {
			// The dialog is given the window around the viewer and the open document.
			PdfDocumentReader doc = pdfViewer.getDocument();
			if (doc == null) {
				return;
			}

			MergeLayersDialog mergeDlg = new MergeLayersDialog(SwingUtilities.windowForComponent(pdfViewer), doc);

			// When the context menu's invoker is a layer checkbox, that layer is preselected in
			// the dialog.
			Component contextInvoker = getLayerContextMenu().getInvoker();
			if (contextInvoker instanceof JCheckBox) {
				mergeDlg.setSelectedLayer((OptionalContentLayer) ((JCheckBox) contextInvoker).getClientProperty("Layer"));
			}

			if (mergeDlg.showDialog() == MergeLayersDialog.Result.MERGE) {
				// Pages are merged one at a time, and a PDFException on a page is only logged, so
				// the remaining pages still merge. Each annotation's layer is then set to null.
				for (int i = 0; i < doc.getPageCount(); i++) {
					try {
						DocumentLayers.mergeLayers(doc.getPage(i));
						for (Object annotation : doc.getPage(i).getAnnotations()) {
							((Annotation) annotation).setLayer(null);
						}
					} catch (PDFException e) {
						Logger.log(e);
					}
				}

				// Pages are refreshed before the viewer is redrawn.
				DocumentLayers.refreshPages(doc);

				ViewerActions.refreshViewer(frame);
			}
		} else if (event.getActionCommand() == FLATTEN_LAYERS_COMMAND) {

			// Hidden layers are removed from the document, the layer map is reread from the OC
			// properties, and every page is merged as in the merge handler. Example: visible layer
			// A and hidden layer B leave B removed and A's content merged into the pages.
			PdfDocumentReader doc = pdfViewer.getDocument();
			if (doc == null) {
				return;
			}

			try {

				int option = MessageDialog.showConfirm(pdfViewer, LabelBundle.PropertyStrings.getString("FlattenLayersWarning"), MessageDialog.YES_NO);
				if (option == JOptionPane.YES_OPTION) {

					LayerManager layersMap = DocumentLayers.getLayers(doc);
					// Capacity is the layer count, an upper bound on how many layers can be
					// hidden.
					List layersToInsert = new Vector(layersMap.getLayerCount());

					for (int i = 0; i < layersMap.getLayerCount(); i++) {
						if (!layersMap.getLayer(i).isVisible()) {
							layersToInsert.add(layersMap.getLayer(i));
						}
					}

					RegistrationResult.removeLayers(doc, layersToInsert, false);

					UsageStats.flattenLayersCount++;

					layersMap.readLayers(RegistrationResult.getOCProperties(doc));

					for (int i = 0; i < doc.getPageCount(); i++) {
						try {
							DocumentLayers.mergeLayers(doc.getPage(i));
							for (Object annotation : doc.getPage(i).getAnnotations()) {
								((Annotation) annotation).setLayer(null);
							}
						} catch (PDFException e) {
							Logger.log(e);
						}
					}

					DocumentLayers.refreshPages(doc);
					PageResources.refresh(doc);
					// The panel's boxes, the map and the comment-layer choice are cleared so the
					// panel no longer holds the flattened layers.
					layerBoxes.clear();
					selectedLayer = null;
					getLayerPanel().removeAll();
					getLayerPanel().repaint();
				}

			} catch (PDFException e) {
				// Failures here are logged and reported in a dialog.
				Logger.log(e);
				MessageDialog.showErrorWithException(pdfViewer, LabelBundle.PropertyStrings.getString("FlattenLayers"), e.getMessage(), e);
			}
		} else if (event.getActionCommand() == RESET_LAYERS_COMMAND) {
			// A box is clicked when its checked state differs from the layer's default: default 0
			// while checked, or default 1 while unchecked. Example: default 1 and unchecked leads
			// to one click that checks it. doClick fires the box's action listeners, so the normal
			// toggle handling runs.
			for (Layer layer : layerBoxes.keySet()) {
				JCheckBox layerBox = layerBoxes.get(layer);
				if ((layer.getDefaultState() == 0 && layerBox.isSelected()) || (layer.getDefaultState() == 1 && !layerBox.isSelected())) {
					layerBox.doClick();
				}
			}
		} else if (event.getActionCommand() == DELETE_LAYERS_COMMAND) {
			try {
				// The confirmation is parented to this panel, and the document check comes only
				// after the user accepts.
				int option = MessageDialog.showConfirm(this, LabelBundle.PropertyStrings.getString("DeleteLayerWarning"), MessageDialog.OK_CANCEL);
				if (option == JOptionPane.YES_OPTION) {

					PdfDocumentReader doc = pdfViewer.getDocument();
					if (doc == null) {
						return;
					}

					Component contextInvoker = getLayerContextMenu().getInvoker();
					if (contextInvoker instanceof JCheckBox) {
						UsageStats.deleteLayerCount++;
						// Only the layer whose checkbox opened the context menu is deleted; the
						// single-item list is passed both to removeLayers and to applyLayerState.
						OptionalContentLayer layer = (OptionalContentLayer) ((JCheckBox) contextInvoker).getClientProperty("Layer");

						List deletedLayer = new Vector(1);
						deletedLayer.add(layer);

						RegistrationResult.removeLayers(doc, deletedLayer, true);

						DocumentLayers.getLayers(doc).applyLayerState(RegistrationResult.getOCProperties(doc), deletedLayer, null);

						// Page resources are refreshed before the viewer and the frame's content
						// pane are redrawn.
						PageResources.refresh(doc);

						ViewerActions.refreshViewer(frame);
						pdfViewer.getRootPane().getContentPane().repaint();
					}
				}
			} catch (PDFException e) {
				Logger.log(e);
				MessageDialog.showErrorWithException(pdfViewer, LabelBundle.PropertyStrings.getString("DeleteLayer"), e.getMessage(), e);
			}
		} else {
			super.actionPerformed(event);
		}

	}

	/**
	 * Compares the name with each structure item's name through ColorUtil.namesEqual and returns
	 * on the first match; with no items it returns false. The caller has already checked that the
	 * document is not null.
	 */
	private boolean isLayerNameTaken(String layerName) {
		for (int i = 0; i < pdfViewer.getDocument().getStructureCount(); i++) {
			if (ColorUtil.namesEqual(layerName, pdfViewer.getDocument().getStructureItem(i).getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Toolbar buttons get a 16-pixel icon scaled for the screen's DPI, with the text placed to the
	 * left.
	 */
	public JButton getAddLayerButton() {
		if (addLayerButton == null) {
			addLayerButton = new ToolbarButton(PanelToolbar.BUTTON_SIZE);
			addLayerButton.setToolTipText(MessageFormat.format(Messages.getString("AddAnnotation"), Messages.getString("Layer")));
			addLayerButton.setIcon(new LayersIcon(CursorIcons.scaleByDpi(16), true));
			addLayerButton.setHorizontalTextPosition(SwingConstants.LEFT);
		}
		return addLayerButton;
	}

	public JButton getImportButton() {
		if (importButton == null) {
			importButton = new ToolbarButton(PanelToolbar.BUTTON_SIZE);
			importButton.setToolTipText(LabelBundle.PropertyStrings.getString("ImportLayerPDF"));
			importButton.setIcon(new ToolbarIcon(CursorIcons.scaleByDpi(16), ToolbarIcon.pdfIcon, true));
			importButton.setHorizontalTextPosition(SwingConstants.LEFT);
		}
		return importButton;
	}

	public JPopupMenu getAddLayerMenu() {
		if (addLayerMenu == null) {
			addLayerMenu = new JPopupMenu();
			addLayerMenu.add(getAddLayerMenuItem());
			addLayerMenu.add(getImportMenuItem());
		}
		return addLayerMenu;
	}

	public JButton getOptionsButton() {
		if (optionsButton == null) {
			optionsButton = new ToolbarButton(PanelToolbar.BUTTON_SIZE);
			optionsButton.setToolTipText(Localizer.AnnotationStrings.getString("Options"));
			optionsButton.setIcon(new SwitchIcon(CursorIcons.scaleByDpi(16)));
			// The menu opens directly under the button because its y offset is the button's
			// height.
			optionsButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					getOptionsMenu().show(optionsButton, 0, optionsButton.getHeight());
				}
			});
		}
		return optionsButton;
	}

	/**
	 * Delete is missing from this menu and is only available from a layer's context menu.
	 */
	public JPopupMenu getOptionsMenu() {
		if (optionsMenu == null) {
			optionsMenu = new JPopupMenu();
			optionsMenu.add(getFlattenLayersMenuItem());
			optionsMenu.add(getMergeLayersMenuItem());
			optionsMenu.add(getResetLayersMenuItem());
		}
		return optionsMenu;
	}

	public JMenuItem getFlattenLayersMenuItem() {
		if (flattenLayersMenuItem == null) {
			flattenLayersMenuItem = new JMenuItem(LabelBundle.PropertyStrings.getString("FlattenLayers"));
		}
		return flattenLayersMenuItem;
	}

	public JMenuItem getMergeLayersMenuItem() {
		if (mergeLayersMenuItem == null) {
			mergeLayersMenuItem = new JMenuItem(LabelBundle.PropertyStrings.getString("MergeLayers"));
		}
		return mergeLayersMenuItem;
	}

	public JMenuItem getResetLayersMenuItem() {
		if (resetLayersMenuItem == null) {
			resetLayersMenuItem = new JMenuItem(LabelBundle.PropertyStrings.getString("ResetLayers"));
		}
		return resetLayersMenuItem;
	}

	public JMenuItem getImportMenuItem() {
		if (importMenuItem == null) {
			importMenuItem = new JMenuItem(LabelBundle.PropertyStrings.getString("ImportLayerPDF"));
		}
		return importMenuItem;
	}

	/**
	 * The menu opens at the mouse point in the clicked component's coordinates, and that component
	 * becomes the invoker the handlers read.
	 */
	@Override
	protected void showContextMenu(MouseEvent event) {
		getLayerContextMenu().show(event.getComponent(), (int) event.getPoint().getX(), (int) event.getPoint().getY());
	}

	/**
	 * The items are ordered as comment actions, then layer actions, then properties, with
	 * separators between the groups.
	 */
	public JPopupMenu getLayerContextMenu() {
		if (layerContextMenu == null) {
			layerContextMenu = new JPopupMenu();
			layerContextMenu.add(getCommentsMenuItem());
			layerContextMenu.add(getFlattenCommentsMenuItem());
			layerContextMenu.add(getTopSeparator());
			layerContextMenu.add(getMergeMenuItem());
			layerContextMenu.add(getFlattenLayersItem());
			layerContextMenu.add(getDeleteLayersMenuItem());
			layerContextMenu.add(getBottomSeparator());
			layerContextMenu.add(getPropertiesMenuItem());
		}
		return layerContextMenu;
	}

	public JSeparator getTopSeparator() {
		if (topSeparator == null) {
			topSeparator = new JPopupMenu.Separator();
		}
		return topSeparator;
	}

	public JMenuItem getAddLayerMenuItem() {
		if (addLayerMenuItem == null) {
			addLayerMenuItem = new JMenuItem(MessageFormat.format(Messages.getString("AddAnnotation"), Messages.getString("Layer")));
		}
		return addLayerMenuItem;
	}

	public JMenuItem getPropertiesMenuItem() {
		if (propertiesMenuItem == null) {
			propertiesMenuItem = new JMenuItem(Messages.getString("Properties") + "...");
		}
		return propertiesMenuItem;
	}

	public JCheckBoxMenuItem getCommentsMenuItem() {
		if (commentsMenuItem == null) {
			commentsMenuItem = new JCheckBoxMenuItem(Localizer.AnnotationStrings.getString("Comments") + " " + Messages.getString("Layer"));
		}
		return commentsMenuItem;
	}

	/**
	 * Before the context menu shows, its comment-layer check is synced with whether the invoking
	 * box is bold. The add and import items are disabled when no document is open.
	 */
	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent event) {
		if (event.getSource() == getLayerContextMenu()) {
			JCheckBox selectedBox = (JCheckBox) ((JPopupMenu) event.getSource()).getInvoker();
			getCommentsMenuItem().setSelected(selectedBox.getFont().isBold());
		} else if (event.getSource() == getAddLayerMenu()) {
			boolean enable = pdfViewer.getDocument() != null;
			getAddLayerMenuItem().setEnabled(enable);
			getImportMenuItem().setEnabled(enable);
		}
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {

	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {

	}

	/**
	 * Returns null when no layer is marked as the comment layer.
	 */
	public Layer getSelectedLayer() {
		return selectedLayer;
	}

	public JMenuItem getFlattenCommentsMenuItem() {
		if (flattenCommentsMenuItem == null) {
			flattenCommentsMenuItem = new JMenuItem(Messages.getString("Flatten") + " " + Localizer.AnnotationStrings.getString("Comments"));
		}
		return flattenCommentsMenuItem;
	}

	public JMenuItem getMergeMenuItem() {
		if (mergeMenuItem == null) {
			mergeMenuItem = new JMenuItem(LabelBundle.PropertyStrings.getString("MergeLayers"));
		}
		return mergeMenuItem;
	}

	public JSeparator getBottomSeparator() {
		if (bottomSeparator == null) {
			bottomSeparator = new JPopupMenu.Separator();
		}
		return bottomSeparator;
	}

	public JMenuItem getFlattenLayersItem() {
		if (flattenLayersItem == null) {
			flattenLayersItem = new JMenuItem(LabelBundle.PropertyStrings.getString("FlattenLayers"));
		}
		return flattenLayersItem;
	}

	public JMenuItem getDeleteLayersMenuItem() {
		if (deleteLayersMenuItem == null) {
			deleteLayersMenuItem = new JMenuItem(LabelBundle.PropertyStrings.getString("DeleteLayer"));
		}
		return deleteLayersMenuItem;
	}
	public void setPaneState(int state) {
		paneState = state;
	}

	public int getPaneState() {
		return paneState;
	}

}
