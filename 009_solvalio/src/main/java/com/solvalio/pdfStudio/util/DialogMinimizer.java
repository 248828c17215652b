/*
 * Adds a minimize button near the top-right of a dialog's layered pane. Clicking it hides the
 * dialog and puts a restore button, titled with the dialog's title, into one shared panel. That
 * panel is pinned to the bottom-right of the host's visible viewport and follows scrolling. The
 * restore button, e() or closing the dialog removes the button and the listeners, and the first
 * two show the dialog again. d serves d dialogs, and c serves k dialogs and sets the holder that f
 * and e act on.
 */
package com.solvalio.pdfStudio.util;

import com.solvalio.jb.f_2;
import com.solvalio.k.j.k;
import com.solvalio.k.j.n;
import com.solvalio.k.n.db;
import com.solvalio.k.n.u;
import com.solvalio.n.e.b.d;
import com.solvalio.pdf.b.ec;
import com.solvalio.pdf.b.ub;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicButtonUI;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;
import com.solvalio.pdfStudio.util.Messages.MessageLookup;

public class DialogMinimizer implements ec {
	private ControlHolder primaryHolder;
	private JPanel minimizePanel;
	
	@Override
	public boolean b(f_2 owner) {
		if (owner instanceof com.solvalio.k.f_2) {
			return ((com.solvalio.k.f_2)owner).and();
		}
		return true;
	}
	
	@Override
	public void d(f_2 owner, JDialog dlg) {
		if (dlg instanceof d) {
			primaryHolder = new ControlHolder();
			primaryHolder.minimizeButton = new MinimizeButton(primaryHolder, owner, dlg);
			primaryHolder.currentButton = primaryHolder.minimizeButton;
			Dimension sz = primaryHolder.currentButton.getPreferredSize();
			// The button sits 7 pixels in from the right edge of fi() and 10 from the top. With
			// fi() 400 wide and a 20-pixel button, x is 373. No listener moves it later.
			primaryHolder.currentButton.setBounds(((d)dlg).fi().getWidth() - sz.width - 7, 10,
					sz.width, sz.height);
			dlg.getRootPane().getLayeredPane().add(primaryHolder.currentButton, JLayeredPane.PALETTE_LAYER);
		}
	}
	
	private ControlHolder holder;
	
	@Override
	public _b c(final f_2 owner, final JDialog dlg) {
		if (dlg instanceof k) {
			// Each call replaces holder, so f and e act only on the dialog from the latest c call.
			holder = new ControlHolder();
			// The resize listener captures this local rather than the field, so it keeps following
			// this dialog after a later call replaces holder.
			final ControlHolder dlgHolder = holder;
			MinimizeButton mb = new MinimizeButton(holder, owner, dlg);
			
			holder.minimizeButton = mb;
			holder.currentButton = mb;
			
			mb.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (owner.getClientProperty("DimensionController") != null) {
						((n)owner.getClientProperty("DimensionController")).h();
					}
				}
			});
			
			dlg.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					// Only the minimize button is moved. While the dialog is minimized, the
					// current button is the restore button, which lives in the shared panel
					// instead.
					if (dlgHolder.currentButton instanceof MinimizeButton) {
						// ptShell is the origin of ig() in pg()'s coordinates. The button sits 5
						// pixels in from pg()'s right edge and 2 above that origin, so an origin
						// at y 30 puts the button at y 28.
						Point ptShell = SwingUtilities.convertPoint(((k)dlg).ig(), 0, 0, ((k)dlg).pg());
						Dimension sz = dlgHolder.currentButton.getPreferredSize();
						dlgHolder.currentButton.setBounds(((k)dlg).pg().getWidth() - sz.width - 5, ptShell.y - 2,
								sz.width, sz.height);
					}
				}
			});
			
			Point ptShell = SwingUtilities.convertPoint(((k)dlg).ig(), 0, 0, ((k)dlg).pg());
			Dimension sz = holder.currentButton.getPreferredSize();
			holder.currentButton.setBounds(((k)dlg).pg().getWidth() - sz.width - 5, ptShell.y - 2,
					sz.width, sz.height);
			dlg.getRootPane().getLayeredPane().add(holder.currentButton, JLayeredPane.PALETTE_LAYER);
			
			return mb.getRestoreButton();
		}
		
		
		return null;
	}
	
	@Override
	public void f() {
		// Needs an earlier c call with a k dialog, because holder is only assigned there.
		holder.minimizeButton.minimize();
	}
	
	@Override
	public void e() {
		// Repeats the restore button's action: detach the listeners, point the holder back at the
		// minimize button and show the dialog.
		holder.minimizeButton.restore();
		holder.currentButton = holder.minimizeButton;
		holder.minimizeButton.dialog.setVisible(true);
	}
	
	/**
	 * currentButton is whichever button one dialog currently shows, the minimize or the restore
	 * button. componentResized and getButton read it.
	 */
	private class ControlHolder {
		MinimizeButton minimizeButton;
		private JButton currentButton;
	}
	
	private JPanel getMinimizePanel() {
		// Created once and shared by every MinimizeButton of this instance, so restore buttons of
		// several minimized dialogs line up left to right, 5 pixels apart.
		if (minimizePanel == null) {
			minimizePanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 0));
			minimizePanel.setName("MinimizePanel");
			minimizePanel.setOpaque(false);
		}
		return minimizePanel;
	}
	
	
	private class MinimizeButton extends JButton {
		/**
		 * The listeners are kept in fields so that restore removes the very instances minimize
		 * added.
		 */
		private ActionListener clickListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onButtonClicked(e);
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
		
		private f_2 host;
		private JDialog dialog;
		private _b restoreButton;
		private ControlHolder holder;
		
		private MinimizeButton(ControlHolder holder, f_2 host, JDialog dialog) {
			super();
			setFocusable(false);
			setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			setIcon(new db(ub.b(16), false));
			setRolloverIcon(new db(ub.b(16), true));
			setToolTipText(MessageLookup.instance.getString("Minimize"));
			setUI(MinimizeButtonUI.getInstance());
	
			this.holder = holder;
			this.host = host;
			this.dialog = dialog;
			addActionListener(clickListener);
		}
		
		private void onButtonClicked(ActionEvent e) {
			minimize();
		}

		public void minimize() {
			// Swaps in the restore button and positions the panel before adding it to the host's
			// layered pane. The scroll listeners keep the panel pinned, and the window listener
			// undoes the minimize when the dialog closes.
			dialog.setVisible(false);
			getMinimizePanel().add(getRestoreButton());
			holder.currentButton = getRestoreButton();
			repositionPanel();
			host.getRootPane().getLayeredPane().add(getMinimizePanel(), JLayeredPane.PALETTE_LAYER);
			host.ntc().getHorizontalScrollBar().addAdjustmentListener(scrollListener);
			host.ntc().getVerticalScrollBar().addAdjustmentListener(scrollListener);
			dialog.addWindowListener(windowListener);
		}

		private _b getRestoreButton() {
			if (restoreButton == null) {
				restoreButton = new _b(dialog.getTitle());
				restoreButton.setFocusable(false);
				restoreButton.setIcon(new u(ub.b(16)));
				restoreButton.setHorizontalTextPosition(SwingConstants.LEADING);
				restoreButton.setIconTextGap(20);
				restoreButton.setToolTipText(MessageLookup.instance.getString("RestoreWindow"));
				restoreButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						restore();
						holder.currentButton = MinimizeButton.this;
						dialog.setVisible(true);
					}
				});
			}
			
			return restoreButton;
		}

		private void onScroll(AdjustmentEvent e) {
			repositionPanel();
		}

		private void repositionPanel() {
			Dimension sz = getMinimizePanel().getPreferredSize();
			// Pins the panel to the bottom-right of the visible view rectangle, 6 pixels in from
			// the right. A view spanning x 0 to 800 and y 100 to 700, with a 150 by 24 panel,
			// gives x 644 and y 676.
			getMinimizePanel().setBounds((int)(host.ntc().getViewport().getViewRect().getMaxX() - sz.width - 6), 
					(int)(host.ntc().getViewport().getViewRect().getMaxY() - sz.height), 
					sz.width, sz.height);
		}
		
		public void restore() {
			// The panel itself stays in the layered pane. Only this dialog's restore button and
			// listeners are removed, and the repaint clears the button's old area.
			host.ntc().getHorizontalScrollBar().removeAdjustmentListener(scrollListener);
			host.ntc().getVerticalScrollBar().removeAdjustmentListener(scrollListener);
			dialog.removeWindowListener(windowListener);
			getMinimizePanel().remove(getRestoreButton());
			host.getRootPane().getLayeredPane().repaint();
		}
		
		private void onWindowClosed(WindowEvent e) {
			restore();
			holder = null;
		}
	}
	
	public JButton getButton() {
		return primaryHolder == null ? null : primaryHolder.currentButton;
	}
	
	private static class MinimizeButtonUI extends BasicButtonUI {
		/**
		 * These rectangles are shared by every button painted with this UI, and layoutText resets
		 * them before each use.
		 */
		private static Rectangle viewRect = new Rectangle();
	    private static Rectangle iconRect = new Rectangle();
	    private static Rectangle textRect = new Rectangle();
	    
	    private static MinimizeButtonUI INSTANCE = new MinimizeButtonUI();

	    public static MinimizeButtonUI getInstance() { 
	    	return INSTANCE; 
	    }
	
	    @Override
		public void paint( Graphics g, JComponent c ) {
	        AbstractButton b = (AbstractButton) c;
	        
	        // layout the text and icon
	        String text = layoutText( b, b.getFontMetrics(b.getFont()), b.getWidth(), b.getHeight());
	        clearTextShiftOffset();
	        
	        if( b.getIcon() != null ) {
	            paintIcon( g, c, iconRect );
	        }
	        
	        if( text != null && !text.equals( "" )){
	            View v = (View) c.getClientProperty( BasicHTML.propertyKey );
	            if( v != null ) {
	                v.paint( g, textRect );
	            } else {
	                paintText( g, b, textRect, text );
	            }
	        }
	    }
	    
	    private String layoutText( AbstractButton b, FontMetrics fm, int width, int height ){
	    	Insets i = b.getInsets();
	    	viewRect.x = i.left;
	    	viewRect.y = i.top;
	        // viewRect is the area inside the insets. A 24 by 24 button with 2-pixel insets gives
	        // x 2, y 2, width 20, height 20.
	        viewRect.width = width - (i.right + viewRect.x);
	        viewRect.height = height - (i.bottom + viewRect.y);
	        
	        textRect.x = textRect.y = textRect.width = textRect.height = 0;
	        iconRect.x = iconRect.y = iconRect.width = iconRect.height = 0;

	        // layout the text and icon
	        String text = SwingUtilities.layoutCompoundLabel(
	        		b,
	            fm,
	            b.getText(),
	            b.getIcon(),
	            b.getVerticalAlignment(),
	            b.getHorizontalAlignment(),
	            b.getVerticalTextPosition(),
	            b.getHorizontalTextPosition(),
	            viewRect,
	            iconRect,
	            textRect,
	            b.getText() == null ? 0 : b.getIconTextGap()
	        );
	        return text;
	    }
	}
}
