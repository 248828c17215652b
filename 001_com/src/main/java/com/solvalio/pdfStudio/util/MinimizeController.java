/*
 * Adds minimize buttons to dialogs shown over a viewer. Minimizing hides the dialog and puts a
 * restore button, labelled with the dialog title, into one shared panel at the bottom right of the
 * viewer's visible area. Restoring or closing the dialog removes that button again. Comparison
 * dialogs get a floating button, and measure windows get one in their header, the latest of which
 * also serves minimizeDialog and restoreDialog.
 */
package com.solvalio.pdfStudio.util;

import com.formdev.flatlaf.FlatLaf;
import com.solvalio.codec.ImageFormatException;
import com.solvalio.notes.compare.dialogs.ComparisonDialog;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.DialogHooks;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.gui.MainWindowApi;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.notes.DocumentFrame;
import com.solvalio.notes.NotesViewer;
import com.solvalio.icons.ArrowIcon;
import com.solvalio.icons.CropIcon;
import com.solvalio.annotation.tool.MeasureWindow;
import com.solvalio.annotation.tool.MeasureDialog;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class MinimizeController implements DialogHooks {
	private MainWindowApi owner;

	/**
	 * Created lazily and shared by every minimize button of this controller, so restore buttons
	 * from several dialogs line up in one row.
	 */
	private JPanel minimizePanel;
	/**
	 * firstState follows the last comparison dialog installed and feeds getButton; state follows
	 * the last measure window given a button.
	 */
	private ButtonHolder firstState;
	private ButtonHolder state;

	public MinimizeController(MainWindowApi owner) {
		this.owner = owner;
	}

	@Override
	public void installMinimizeButton(Viewer viewer, JDialog jdlg) {

		if (jdlg instanceof ComparisonDialog) {

			firstState = new ButtonHolder();

			firstState.minimizeButton = new MinimizeButton(firstState, viewer, jdlg);
			firstState.activeButton = firstState.minimizeButton;

			Dimension sz = firstState.activeButton.getPreferredSize();

			int padding = getTopOffset(viewer);

			// place the button in the top right corner of the dialog
			firstState.activeButton.setBounds(((ComparisonDialog) jdlg).getContentComponent().getWidth() - sz.width - 7, 10 + padding, sz.width, sz.height);
			// The palette layer floats the button above the dialog content instead of placing it
			// in the content's layout.
			jdlg.getRootPane().getLayeredPane().add(firstState.activeButton, JLayeredPane.PALETTE_LAYER);
		}
	}

	@Override
	public RestoreButton createMinimizeButton(Viewer viewer, JDialog jdlg) {

		// Each call for a measure window replaces state, so minimizeDialog and restoreDialog act
		// on the last button created. Both need one to have been created first.
		if (jdlg instanceof MeasureWindow) {
			state = new ButtonHolder();

			MinimizeButton minimizeButton = new MinimizeButton(state, viewer, jdlg);

			state.minimizeButton = minimizeButton;
			state.activeButton = minimizeButton;

			// Runs in addition to the minimize listener added in the constructor, and switches the
			// viewer's DimensionController, a MeasureDialog, to embedded when one is present.
			minimizeButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (viewer.getClientProperty("DimensionController") != null) {
						((MeasureDialog) viewer.getClientProperty("DimensionController")).setEmbedded();
					}
				}
			});

			((MeasureWindow) jdlg).getHeaderComponent().getParent().add(minimizeButton, "gapleft unrel"); //$NON-NLS-1$

			jdlg.revalidate();
			// The restore button is created here, before any minimize, so the caller can keep hold
			// of it.
			return minimizeButton.getRestoreButton();
		}
		return null;

	}

	/**
	 * Lines the button up with the anchor component's top, raised 2 pixels and shifted down by the
	 * top offset, and places it 5 pixels in from the content panel's right edge.
	 */
	protected void positionButton(Viewer v, MeasureWindow jdlg, MinimizeButton mb) {
		// compute the positioning.
		Point p = SwingUtilities.convertPoint(jdlg.getAnchorComponent(), 0, 0, jdlg.getContentPanel());
		Dimension d = mb.getPreferredSize();
		mb.setBounds(jdlg.getContentPanel().getWidth() - d.width - 5, p.y - 2 + getTopOffset(v), d.width, d.height);
	}

	@Override
	public int getTopOffset(Viewer viewer) {
		// Only with FlatLaf native decorations on Windows or Linux is the offset the owner's index
		// for this viewer, which must then be a NotesViewer. Otherwise the offset is 0.
		if (FlatLaf.isUseNativeWindowDecorations() && (Platform.isWindows() || Platform.isLinux())) {
			return owner.getDocumentIndex((NotesViewer) viewer);			
		}
		return 0;
	}

	private JPanel getMinimizePanel() {
		if (minimizePanel == null) {
			// A leading flow with 5-pixel gaps and no opaque background, so only the buttons show
			// over the page.
			minimizePanel = new MinimizePanel(new FlowLayout(FlowLayout.LEADING, 5, 0));
			minimizePanel.setName("MinimizePanel"); //$NON-NLS-1$
			minimizePanel.setOpaque(false);
		}
		return minimizePanel;
	}

	/**
	 * Button that hides a dialog and shows a restore button over the viewer.
	 */
	private class MinimizeButton extends JButton {
		private Viewer target;
		private JDialog jdlg;
		private ButtonHolder holder;
		private RestoreButton restoreButton;

		/**
		 * The listeners are kept in fields so that restore can remove the same instances that
		 * minimize added.
		 */
		private ActionListener clickListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onClick(e);
			}
		};

		private AdjustmentListener scrollListener = new AdjustmentListener() {
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e) {
				onScroll(e);
			}
		};

		private WindowListener windowListener = new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				onWindowClosed(e);
			}
		};

		private MinimizeButton(ButtonHolder holder, Viewer target, JDialog jdlg) {
			setFocusable(false);
			setIcon(new CropIcon(CursorIcons.scaleByDpi(16), false));
			setToolTipText(LabelBundle.lookup.getString("Minimize"));

			this.holder = holder;
			this.target = target;
			this.jdlg = jdlg;

			addActionListener(clickListener);
		}

		private void onClick(ActionEvent e) {
			minimize();
		}
		
		public void minimize() {
			jdlg.setVisible(false);
			// The restore button joins the panel before updatePosition, so the panel's preferred
			// size already counts it.
			getMinimizePanel().add(getRestoreButton());

			holder.activeButton = getRestoreButton();
			updatePosition();

			target.getRootPane().getLayeredPane().add(getMinimizePanel(), JLayeredPane.PALETTE_LAYER);

			// The scroll listeners keep the panel in the visible corner while the view moves, and
			// the window listener cleans up if the hidden dialog gets closed.
			target.getScrollPane().getHorizontalScrollBar().addAdjustmentListener(scrollListener);
			target.getScrollPane().getVerticalScrollBar().addAdjustmentListener(scrollListener);
			jdlg.addWindowListener(windowListener);

			if (StudioApp.isBuyNowVisible()) {
				((DocumentFrame) target).positionBuyNowButton();
			}
		}
		
		

		private RestoreButton getRestoreButton() {
			if (restoreButton == null) {
				restoreButton = new RestoreButton(jdlg.getTitle());
				restoreButton.setFocusable(false);
				restoreButton.setIcon(new ArrowIcon(CursorIcons.scaleByDpi(16)));
				restoreButton.setHorizontalTextPosition(SwingConstants.LEADING);
				restoreButton.setIconTextGap(20);

				restoreButton.setToolTipText(LabelBundle.lookup.getString("RestoreWindow"));
				restoreButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// restore runs before the dialog reappears, so the listeners and the
						// restore button are gone first.
						restore();
						holder.activeButton = MinimizeButton.this;
						jdlg.setVisible(true);
					}
				});
			}

			return restoreButton;
		}

		private void onScroll(AdjustmentEvent e) {
			updatePosition();
		}

		/**
		 * updatePosition in the case of the minimize button's restore button, we want to
		 * place it at the bottom right, and so we do the following calculations on the
		 * positioning
		 */
		private void updatePosition() {

			Dimension pd = getMinimizePanel().getPreferredSize();
			// A view rect ending at x 800, y 600 with a panel of 120 by 30 puts the panel at 674,
			// 570, which is 6 pixels in from the right and flush with the bottom.
			getMinimizePanel().setBounds((int) (target.getScrollPane().getViewport().getViewRect().getMaxX() - pd.width - 6),
					(int) (target.getScrollPane().getViewport().getViewRect().getMaxY() - pd.height), pd.width, pd.height);
		}

		public void restore() {
			// Undoes each registration made in minimize. AWT ignores removing a listener or child
			// that was never added, so restore may also run when nothing was minimized.
			target.getScrollPane().getHorizontalScrollBar().removeAdjustmentListener(scrollListener);
			target.getScrollPane().getVerticalScrollBar().removeAdjustmentListener(scrollListener);
			jdlg.removeWindowListener(windowListener);
			getMinimizePanel().remove(getRestoreButton());

			target.getRootPane().getLayeredPane().repaint();
			if (StudioApp.isBuyNowVisible()) {
				((DocumentFrame) target).positionBuyNowButton();
			}
		}

		private void onWindowClosed(WindowEvent e) {

			restore();
			holder = null;
		}

	}

	public class MinimizePanel extends JPanel {

		public MinimizePanel(FlowLayout flowLayout) {
			super(flowLayout);
		}

	}

	public JButton getButton() { 
		return firstState == null ? null : firstState.activeButton;
	}

	@Override
	public boolean isFeatureLicensed(Viewer viewer) {
		if (viewer instanceof DocumentFrame) {
			return ((DocumentFrame) viewer).checkFeatureLicense();
		}
		return true;
	}

	@Override
	public void minimizeDialog() {
		state.minimizeButton.minimize();
		
	}

	@Override
	public void restoreDialog() {
		state.minimizeButton.restore();
		
	}

	@Override
	public void releaseViewer(Viewer viewer) {} 

	@Override
	public BufferedImage loadImage(File file) throws IOException, ImageFormatException {
		return ImageLoader.loadImage(file);
	}

	@Override
	public Dimension getImageSize(String string) throws IOException, ImageFormatException {
		return ImageLoader.getImageDimensions(string);
	}
	

	/**
	 * Records which of a dialog's two buttons is on show. Minimize sets it to the restore button,
	 * and a restore click sets it back to the minimize button.
	 */
	private class ButtonHolder {
		MinimizeButton minimizeButton;
		private JButton activeButton;
	}

	

}
