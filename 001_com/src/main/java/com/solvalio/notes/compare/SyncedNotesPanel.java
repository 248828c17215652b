/*
 * Places a second, non-interactive notes viewer next to an existing one: both scroll panes go into
 * a new inner split pane, which replaces the right side of the nearest enclosing split pane. The
 * constructor copies settings from the primary viewer and wires listeners so the secondary follows
 * the primary's theme, window scale and document changes. It also adds a toolbar with swap and
 * orientation buttons, plus two floating buttons that copy one view position to the other.
 * Viewport change events call stateChanged, which keeps those floating buttons at the edge nearest
 * the divider. restoreOriginalLayout closes the secondary document and undoes the wiring; divider
 * ratio and orientation stay in static fields, so the next instance reopens with the same layout.
 */
package com.solvalio.notes.compare;

import com.solvalio.notes.GridSettings;
import com.solvalio.notes.NotesViewer;
import com.solvalio.notes.RulerSettings;
import com.solvalio.notes.resources.Messages;
import com.solvalio.notes.NotesActions;
import com.solvalio.bean.NotesBean;
import com.solvalio.page.view.NotesPageView;
import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.viewer.toolbar.ViewerActions;
import com.solvalio.viewer.document.ViewerPage;
import com.solvalio.mb.icons.ArrowIcon2;
import com.solvalio.mb.icons.SplitIcon;
import com.solvalio.viewer.toolbar.compare.CompareToolBar;
import com.solvalio.pdf.DocumentEvent;
import com.solvalio.pdf.IDocumentListener;
import com.solvalio.pdf.PDFRenderHints;
import com.solvalio.pdf.dialogs.CommentRendering;
import com.solvalio.pdf.dialogs.ComponentUtils;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.xfa.text.CustomRenderingHints;
import com.solvalio.pdf.dom.IPDFPage;
import com.solvalio.pdf.render.GraphicsAdapter;
import com.solvalio.pdf.gui.ToolbarButton;
import com.solvalio.pdf.ui.PageView;
import com.solvalio.pdf.ui.ThemeSettings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Area;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class SyncedNotesPanel implements ChangeListener {
	/**
	 * Static, so it is shared by all instances: restoreOriginalLayout saves the inner divider's
	 * proportion here and the next constructor applies it.
	 */
	private static double dividerRatio = .5;
	/**
	 * Also static and saved on restore; the constructor uses it for the inner split and for the
	 * floating buttons' icons.
	 */
	private static int orientation = JSplitPane.VERTICAL_SPLIT;

	private NotesViewer primaryBean = null;
	/**
	 * Created on the first getSecondaryBean call, which the constructor makes.
	 */
	private NotesViewer secondaryBean = null;
	/**
	 * Nearest JSplitPane at or above the primary scroll pane's original parent; the constructor
	 * calls validate on it, so such an ancestor must exist.
	 */
	private JSplitPane outerSplit = null;
	private JSplitPane innerSplit = null;
	private ToolbarButton bottomButton = null;
	private ToolbarButton topButton = null;
	/**
	 * Original parent of the primary scroll pane, kept so restoreOriginalLayout can put the scroll
	 * pane back.
	 */
	private Container parentContainer;
	/**
	 * The default of 17 is replaced by the secondary vertical scroll bar's preferred width when
	 * the secondary bean is created.
	 */
	private double scrollBarWidth = 17;
	
	/**
	 * Registered on the primary's theme property in getSecondaryBean; it reapplies the theme and
	 * page background to the secondary whenever the primary's theme changes.
	 */
	private PropertyChangeListener documentPropertyListener = new PropertyChangeListener() {
		
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			ThemeSettings.apply(getSecondaryBean(), ComponentUtils.isDarkTheme(getPrimaryBean()), scrollBarWidth);

			getSecondaryBean().setPageBackground(getPrimaryBean().getPageBackground());
		}
	};
	
	
	/**
	 * Repaints the secondary content pane when the primary document changes, so annotations drawn
	 * over the secondary pages are refreshed.
	 */
	private IDocumentListener documentListener = new IDocumentListener() {
		@Override
		public void documentChanged(DocumentEvent event) {
			getSecondaryBean().getRootPane().getContentPane().repaint();
		}
	};
	
	/**
	 * Runs on every change of the primary's windowScale property, so the secondary keeps the same
	 * viewer state.
	 */
	private PropertyChangeListener windowScaleListener = new PropertyChangeListener() {
		
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			ViewerActions.copyViewerState(getPrimaryBean(), getSecondaryBean());
		}
	};
	
	public SyncedNotesPanel(NotesViewer bean) {
		primaryBean = bean;
		getPrimaryBean().setName("notesBean1"); //$NON-NLS-1$
		// This first call to getSecondaryBean builds the secondary viewer and registers the theme
		// listener.
		getSecondaryBean().setName("notesBean2"); //$NON-NLS-1$

		//Copy settings from primary bean to secondary bean
		getSecondaryBean().setViewSettings(getPrimaryBean().getViewSettings());
		getSecondaryBean().setAnnotationList(getPrimaryBean().getAnnotationList());

		// Make the secondary bean render comments like the primary bean
		getSecondaryBean().putClientProperty(CommentRendering.KEY, CommentRendering.of(primaryBean));
		getSecondaryBean().setScaleSliderStyle(1);
		getSecondaryBean().setScrollStyle(1);

		// Turned back to true in restoreOriginalLayout.
		ViewerActions.setViewerFlag(getPrimaryBean(), false);
		getPrimaryBean().addPropertyChangeListener("windowScale", windowScaleListener); //$NON-NLS-1$
		
		ViewerActions.copyViewerState(getPrimaryBean(), getSecondaryBean());
		
		ComponentUtils.setDocumentListener(getPrimaryBean(), documentListener);

		// The parent is read before innerSplit is built, because adding the scroll pane to another
		// container removes it from this one.
		parentContainer = primaryBean.getScrollPane().getParent();
		// The walk starts at the parent itself, so a parent that is already a split pane becomes
		// outerSplit.
		for (Container par = parentContainer; par != null; par = par.getParent()) {
			if (par instanceof JSplitPane) {
				outerSplit = (JSplitPane) par;
				break;
			}
		}

		// Gives the primary the same border as the secondary; restoreOriginalLayout resets it to
		// an empty border.
		getPrimaryBean().getScrollPane().setBorder(getSecondaryBean().getScrollPane().getBorder());
		final JPanel mainPanel = new JPanel(new BorderLayout());

		// A Swing component has one parent, so this moves both scroll panes out of their
		// containers into innerSplit.
		innerSplit = new JSplitPane(orientation, getPrimaryBean().getScrollPane(), getSecondaryBean().getScrollPane());
		innerSplit.setContinuousLayout(true);
		innerSplit.setOneTouchExpandable(false);
		innerSplit.setDividerSize(6);
		// A weight of .5 shares extra space equally between the two views when the split is
		// resized.
		innerSplit.setResizeWeight(.5);
		innerSplit.setBorder(null);

		mainPanel.add(innerSplit);

		final JPanel buttonPanel = new JPanel(new MigLayout("gap 0, ins 0, fill")); //$NON-NLS-1$
		// Delegates to the primary scroll pane's border so the toolbar strip matches the frame of
		// the views below it.
		buttonPanel.setBorder(new Border() {	
			@Override
			public boolean isBorderOpaque() {
				return getPrimaryBean().getScrollPane().getBorder().isBorderOpaque();
			}
			
			@Override
			public Insets getBorderInsets(Component component) {
				return getPrimaryBean().getScrollPane().getBorder().getBorderInsets(component);
			}

			@Override
			public void paintBorder(Component component, Graphics graphics, int x, int y, int width, int height) {
				// Paint the scroll pane border without its bottom edge
				Graphics cg = graphics.create();
				cg.clipRect(0, 0, buttonPanel.getWidth(), buttonPanel.getHeight() - 1);
				Rectangle bo = new Rectangle(0, 0, buttonPanel.getWidth(), buttonPanel.getHeight());
				Area b = new Area(bo);
				// For a 200 by 30 panel, the area left is the top row plus the left and right
				// columns down to the bottom; the bottom edge is not in the clip.
				b.subtract(new Area(new Rectangle(1, 1, buttonPanel.getWidth() - 2, buttonPanel.getHeight())));
				cg.setClip(b);
				getPrimaryBean().getScrollPane().getBorder().paintBorder(component, cg, x, y, width, height);
				cg.dispose();
			}
		});
		// The two orientation buttons are later inserted at index 0, so the bar reads: horizontal,
		// vertical, swap.
		CompareToolBar topBottomButton = new CompareToolBar();
		topBottomButton.setBorder(null);
		topBottomButton.getButtonBar().add(topBottomButton.getSwapButton());
		buttonPanel.add(topBottomButton, "align right"); //$NON-NLS-1$

		mainPanel.add(buttonPanel, BorderLayout.NORTH);

		topBottomButton.getSwapButton().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent event) {
				//Change order of document views
				NotesActions.swapViews((NotesBean) getPrimaryBean());
			}
		});
	
		// Both viewports report scroll and resize events to stateChanged, which moves the floating
		// buttons.
		getPrimaryBean().getScrollPane().getViewport().addChangeListener(this);
		getSecondaryBean().getScrollPane().getViewport().addChangeListener(this);

		// The palette layer draws the buttons above each viewer's content.
		getPrimaryBean().getRootPane().getLayeredPane().add(getTopButton(), JLayeredPane.PALETTE_LAYER);
		getSecondaryBean().getRootPane().getLayeredPane().add(getBottomButton(), JLayeredPane.PALETTE_LAYER);

		// The saved orientation may be horizontal from a previous session, so icons and tooltips
		// are set to match it.
		updateButtonIcons(orientation);
		
		
		// Chooses HORIZONTAL_SPLIT, which puts the two views side by side.
		ToolbarButton v = new ToolbarButton(CompareToolBar.BUTTON_STYLE);
		v.setToolTipText(Messages.bundle.getString("Vertically")); //$NON-NLS-1$
		v.setIcon(new SplitIcon(CursorIcons.scaleByDpi(16), false));
		v.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setOrientation(JSplitPane.HORIZONTAL_SPLIT);
			}
		});
		topBottomButton.getButtonBar().add(v, 0);
		
		
		// Chooses VERTICAL_SPLIT, which stacks one view above the other.
		ToolbarButton h = new ToolbarButton(CompareToolBar.BUTTON_STYLE);
		h.setToolTipText(Messages.bundle.getString("Horizontally")); //$NON-NLS-1$
		h.setIcon(new SplitIcon(CursorIcons.scaleByDpi(16), true));
		h.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				setOrientation(JSplitPane.VERTICAL_SPLIT);
			}
		});
		topBottomButton.getButtonBar().add(h, 0);

		// Keeps the outer divider where it was while mainPanel takes the right side.
		replaceRightComponent(mainPanel);

		// setDividerLocation with a proportion uses the pane's current size, so the layout must
		// run first or the ratio would apply to a zero size.
		outerSplit.validate();
		
		innerSplit.setDividerLocation(dividerRatio);
		getSecondaryBean().setPageLayout(getPrimaryBean().getPageLayout());
		getPrimaryBean().getRootPane().getContentPane().requestFocusInWindow();
	}
	
	/**
	 * Built once on first use; the arrow and tooltip are then kept up to date by
	 * updateButtonIcons.
	 */
	private ToolbarButton getTopButton() {
		if (topButton == null) {
			topButton = new ToolbarButton(CompareToolBar.BUTTON_STYLE);
			topButton.setToolTipText(Messages.bundle.getString("MatchTopView")); //$NON-NLS-1$
			topButton.setIcon(new ArrowIcon2(CursorIcons.scaleByDpi(16), ArrowIcon2.DOWN));
			topButton.setSize(topButton.getPreferredSize());

			topButton.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent event) {
					// Moves the secondary view to where the primary is looking.
					getSecondaryBean().setViewPosition(getPrimaryBean().getViewPosition());
				}
			});
		}

		return topButton;
	}

	private ToolbarButton getBottomButton() {
		if (bottomButton == null) {
			bottomButton = new ToolbarButton(CompareToolBar.BUTTON_STYLE);
			bottomButton.setToolTipText(Messages.bundle.getString("MatchBottomView")); //$NON-NLS-1$
			bottomButton.setIcon(new ArrowIcon2(CursorIcons.scaleByDpi(16), ArrowIcon2.UP));
			bottomButton.setSize(bottomButton.getPreferredSize());

			bottomButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {
					// Moves the primary view to where the secondary is looking.
					getPrimaryBean().setViewPosition(getSecondaryBean().getViewPosition());
				}
			});
		}

		return bottomButton;
	}

	/**
	 * Keeps the proportion across the change: a vertical split 606 high with a 6 pixel divider at
	 * 300 gives 0.5, so the divider lands at the middle of the width afterwards.
	 */
	protected void setOrientation(int orient) {
		if (innerSplit.getOrientation() != orient) {
			double r = getDividerRatio();
			innerSplit.setOrientation(orient);
			innerSplit.setDividerLocation(r);
			updateButtonIcons(orient);
		}
	}

	/**
	 * The arrows point from each view toward the other, as the views are stacked (down and up) or
	 * side by side (right and left).
	 */
	private void updateButtonIcons(int orient) {
		if (orient == JSplitPane.VERTICAL_SPLIT) {
			getTopButton().setToolTipText(Messages.bundle.getString("MatchTopView")); //$NON-NLS-1$
			getTopButton().setIcon(new ArrowIcon2(CursorIcons.scaleByDpi(16), ArrowIcon2.DOWN));

			getBottomButton().setToolTipText(Messages.bundle.getString("MatchBottomView")); //$NON-NLS-1$
			getBottomButton().setIcon(new ArrowIcon2(CursorIcons.scaleByDpi(16), ArrowIcon2.UP));
		} else {
			getTopButton().setToolTipText(Messages.bundle.getString("MatchLeftView")); //$NON-NLS-1$
			getTopButton().setIcon(new ArrowIcon2(CursorIcons.scaleByDpi(16), ArrowIcon2.RIGHT));

			getBottomButton().setToolTipText(Messages.bundle.getString("MatchRightView")); //$NON-NLS-1$
			getBottomButton().setIcon(new ArrowIcon2(CursorIcons.scaleByDpi(16), ArrowIcon2.LEFT));
		}
	}

	/**
	 * Divides by the space not taken by the divider: location 297 with height 600 and size 6 gives
	 * 297 / 594 = 0.5.
	 */
	private double getDividerRatio() {
		if (innerSplit.getOrientation() == JSplitPane.VERTICAL_SPLIT) {
			return ((double) innerSplit.getDividerLocation()) / (innerSplit.getHeight() - innerSplit.getDividerSize());
		} else {
			return ((double) innerSplit.getDividerLocation()) / (innerSplit.getWidth() - innerSplit.getDividerSize());
		}

	}

	private NotesViewer getPrimaryBean() {
		return primaryBean;
	}

	/**
	 * Built lazily. Its page views take no input, draw annotations over the normal page after
	 * painting, and report the primary as their viewer.
	 */
	public NotesViewer getSecondaryBean() {
		if (secondaryBean == null) {
			secondaryBean = new NotesBean() {
				@Override
				protected PageView createPageView(IPDFPage page) {
					return new NotesPageView(page, this, getViewContext(), this.pageOptions) {
						@Override
						protected boolean isInteractive() {
							return false;
						}
						
						@Override
						public void paint(Graphics g) {
							super.paint(g);
							Graphics2D g2d = (Graphics2D) g;
							// Moves drawing into page space and shifts by the page's display
							// offset so annotations land where the page was painted.
							g2d.transform(getPageTransform());
							g2d.translate(-getPage().getDisplayX(), -getPage().getDisplayY());
							g2d.addRenderingHints(PDFRenderHints.getRenderingHints());
							g2d.setRenderingHint(CustomRenderingHints.PRIMARY_KEY, CustomRenderingHints.PRIMARY_VALUE);
							// The second custom hint is set only where the platform reports
							// support for it.
							if (Platform.supportsExtraHints()) {
								g2d.setRenderingHint(CustomRenderingHints.SECONDARY_KEY, CustomRenderingHints.SECONDARY_VALUE);
							}
							((ViewerPage) getPage()).drawAnnotations(new GraphicsAdapter(g2d), false, true, true);

						}

						@Override
						public Viewer getViewer() {
							return getPrimaryBean();
						}
					};
				}
			};
			// Remove editing entries from the secondary bean's context menus
			com.solvalio.bean.menus.PagePopup np = secondaryBean.getPopupMenus().getPagePopup();
			np.getPopupMenu().remove(np.pasteItem());
			np.getPopupMenu().remove(np.pasteSeparator());
			np.getPopupMenu().remove(np.stickyNoteItem());
			np.getPopupMenu().remove(np.pencilItem());
			np.getPopupMenu().remove(np.noteSeparator());
			com.solvalio.bean.menus.AnnotationPopup ap = secondaryBean.getPopupMenus().getAnnotationPopup();
			ap.buildPopupMenu().remove(ap.headerItem());
			ap.buildPopupMenu().remove(ap.cutItem());
			ap.buildPopupMenu().remove(ap.copyItem());
			ap.buildPopupMenu().remove(ap.deleteItem());
			ap.buildPopupMenu().remove(ap.highlightItem());
			ap.buildPopupMenu().remove(ap.replaceTextItem());
			ap.buildPopupMenu().remove(ap.insertTextItem());
			ap.buildPopupMenu().remove(ap.markForRedactionItem());
			ap.buildPopupMenu().remove(ap.copyTableSeparator());
			ap.buildPopupMenu().remove(ap.createLinkItem());
			ap.buildPopupMenu().remove(ap.extractCsvItem());
			ap.buildPopupMenu().remove(ap.copyTableItem());
			ap.buildPopupMenu().remove(ap.extractSeparator());
			ap.buildPopupMenu().remove(ap.pasteItem());
			ap.buildPopupMenu().remove(ap.stickyNoteItem());
			ap.buildPopupMenu().remove(ap.pencilItem());
			ap.buildPopupMenu().remove(ap.noteSeparator());
			boolean dc = ComponentUtils.isDarkTheme(getPrimaryBean());
			
			// Stored in the field so documentPropertyListener reapplies the theme with the same
			// width later.
			scrollBarWidth = secondaryBean.getScrollPane().getVerticalScrollBar().getPreferredSize().getWidth();
			
			// Added once, when the bean is created; restoreOriginalLayout removes it.
			getPrimaryBean().addPropertyChangeListener(ComponentUtils.getThemeProperty().toString(), documentPropertyListener);
			
			ComponentUtils.setDarkTheme(secondaryBean, dc);
			ComponentUtils.setThemeColors(secondaryBean, ComponentUtils.getThemeColors(getPrimaryBean()));
			ThemeSettings.apply(secondaryBean, dc, scrollBarWidth);
			
		}
		
		return secondaryBean;
	}

	/**
	 * Returns false and leaves the layout untouched if the secondary document does not close;
	 * divider ratio and orientation are saved before that check in either case.
	 */
	public boolean restoreOriginalLayout() {
		dividerRatio = getDividerRatio();
		orientation = innerSplit.getOrientation();

		if (getSecondaryBean().closeDocument(false)) {
			getPrimaryBean().removePropertyChangeListener(ComponentUtils.getThemeProperty().toString(), documentPropertyListener);

			// The scroll pane goes back to its old parent, which then becomes the outer right
			// component again; where that parent was the outer split itself, the scroll pane is.
			if (parentContainer instanceof JComponent && parentContainer != outerSplit) {
				((JComponent) parentContainer).add(getPrimaryBean().getScrollPane());
				replaceRightComponent((JComponent) parentContainer);
			} else {
				// If the old parent was the outer split itself, or is not a JComponent, the scroll
				// pane goes straight into the outer split's right side.
				replaceRightComponent(getPrimaryBean().getScrollPane());
			}
			getPrimaryBean().removePropertyChangeListener("windowScale", windowScaleListener); //$NON-NLS-1$
			
			getPrimaryBean().getRootPane().getLayeredPane().remove(getTopButton());
			getPrimaryBean().getRootPane().getLayeredPane().remove(getBottomButton());

			getPrimaryBean().getScrollPane().getViewport().removeChangeListener(this);
			getSecondaryBean().getScrollPane().getViewport().removeChangeListener(this);

			ComponentUtils.setDocumentListener(getPrimaryBean(), null);

			ViewerActions.setViewerFlag(getPrimaryBean(), true);

			// Undoes the border copied from the secondary in the constructor.
			getPrimaryBean().getScrollPane().setBorder(BorderFactory.createEmptyBorder());

		} else {
			return false;
		}

		return true;
	}

	/**
	 * The old outer divider location is put back after the right component is swapped, and
	 * doLayout lays the new content out at once.
	 */
	private void replaceRightComponent(JComponent newRight) {
		int o = outerSplit.getDividerLocation();
		outerSplit.setRightComponent(newRight);
		outerSplit.setDividerLocation(o);
		outerSplit.doLayout();
	}

	/**
	 * Passes the given settings to the secondary's setAnnotationList.
	 */
	public void setSecondaryViewOptions(GridSettings eval) {
		getSecondaryBean().setAnnotationList(eval);
	}

	/**
	 * Passes the given settings to the secondary's setViewSettings.
	 */
	public void setSecondaryDisplayMode(RulerSettings settings) {
		getSecondaryBean().setViewSettings(settings);
	}

	/**
	 * Puts each floating button on the edge of its visible area that faces the divider. For a view
	 * rectangle at (0,100) of 800 by 500 and a 24 pixel button, the stacked top button goes to
	 * (752,576) and the bottom button to (752,100); side by side, the left view's button goes to
	 * (776,552) and the right view's to (0,552).
	 */
	@Override
	public void stateChanged(ChangeEvent event) {
		if (event.getSource() == getPrimaryBean().getScrollPane().getViewport()) {
			Rectangle bounds = getPrimaryBean().getScrollPane().getViewport().getViewRect();

			if (innerSplit.getOrientation() == JSplitPane.VERTICAL_SPLIT) {
				getTopButton().setLocation(bounds.x + bounds.width - getTopButton().getWidth() * 2, bounds.y + bounds.height - getTopButton().getHeight());
			} else {
				getTopButton().setLocation(bounds.x + bounds.width - getTopButton().getWidth(), bounds.y + bounds.height - getTopButton().getHeight() * 2);
			}
		} else {
			Rectangle bounds = getSecondaryBean().getScrollPane().getViewport().getViewRect();

			if (innerSplit.getOrientation() == JSplitPane.VERTICAL_SPLIT) {
				getBottomButton().setLocation(bounds.x + bounds.width - getBottomButton().getWidth() * 2, bounds.y);
			} else {
				getBottomButton().setLocation(bounds.x, bounds.y + bounds.height - getBottomButton().getHeight() * 2);
			}
		}
	}
}
