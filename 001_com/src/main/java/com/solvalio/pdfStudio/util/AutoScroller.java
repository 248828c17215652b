/*
 * Drives timed automatic scrolling of a Viewer's vertical scrollbar. start() builds a repeating
 * Swing Timer whose ticks move the scrollbar by the current speed level's step. When a tick
 * reaches a page edge, it jumps to the next or previous page as reported by the viewer state.
 * start() also installs key bindings on the scroll pane and a window listener. A second start()
 * while running, Escape, running past the last or first page, or iconifying the window all call
 * stop(), which discards the timer and removes those bindings and the listener. speedIndex and
 * forward are shared by the tick and the key actions, and they keep their values between runs.
 */
package com.solvalio.pdfStudio.util;

import com.solvalio.viewer.toolbar.Viewer;
import com.solvalio.viewer.toolbar.ViewerActions;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class AutoScroller {
	private static final String ARROW_DOWN_ACTION = "arrowDown"; //$NON-NLS-1$
	private static final String ARROW_UP_ACTION = "arrowUp"; //$NON-NLS-1$
	private static final String TOGGLE_DIRECTION_ACTION = "toggleDirection"; //$NON-NLS-1$
	private static final String ESCAPE_ACTION = "escape"; //$NON-NLS-1$
	private static final String SPEED0_ACTION = "speed0"; //$NON-NLS-1$
	private static final String SPEED1_ACTION = "speed1"; //$NON-NLS-1$
	private static final String SPEED2_ACTION = "speed2"; //$NON-NLS-1$
	private static final String SPEED3_ACTION = "speed3"; //$NON-NLS-1$
	private static final String SPEED4_ACTION = "speed4"; //$NON-NLS-1$
	private static final String SPEED5_ACTION = "speed5"; //$NON-NLS-1$
	private static final String SPEED6_ACTION = "speed6"; //$NON-NLS-1$
	private static final String SPEED7_ACTION = "speed7"; //$NON-NLS-1$
	private static final String SPEED8_ACTION = "speed8"; //$NON-NLS-1$
	private static final String SPEED9_ACTION = "speed9"; //$NON-NLS-1$

	/**
	 * Offset used when jumping pages: forward jumps pass -5 as the offset into the new page, and
	 * backward jumps pass the target page's height plus 5.
	 */
	private static final int PAGE_JUMP_MARGIN = 5;

	private Viewer viewer;
	private JScrollBar scrollBar;

	/**
	 * Index into SPEED_LEVELS used as the first speed; stop() never resets speedIndex, so a
	 * restart keeps whatever level was last chosen.
	 */
	private static int DEFAULT_SPEED = 4;
	private int speedIndex = DEFAULT_SPEED;
	/**
	 * Scroll direction; start() overrides it only at the very top with no earlier page (forced
	 * true) or at the very bottom with no later page (forced false), otherwise the previous run's
	 * direction is kept.
	 */
	private boolean forward = true;
	/**
	 * Non-null exactly while scrolling is active; start() uses it to choose between starting and
	 * stopping, and the one-shot restart timers check it so a stop() during their 250 ms pause is
	 * honoured.
	 */
	private Timer timer = null;

	/**
	 * Window the iconify listener was added to, kept so stop() can remove that same listener.
	 */
	private Window window;
	private WindowAdapter windowListener;

	/**
	 * One speed setting: delay is the timer period in milliseconds and step is how far the
	 * scrollbar value moves on each tick.
	 */
	private static class SpeedLevel {
		final int delay;
		final int step;

		SpeedLevel ( int delay, int step ) {
			this.delay = delay;
			this.step = step;
		}
	}

	/**
	 * Ten levels indexed 0 to 9, matching the digit keys; level 0 moves 1 unit per 300 ms (about 3
	 * per second), the default level 4 moves 1 per 15 ms (about 67 per second) and level 9 moves
	 * 16 per 16 ms (about 1000 per second).
	 */
	private static final SpeedLevel[] SPEED_LEVELS = new SpeedLevel[] { 
		new SpeedLevel ( 300, 1 ), 
		new SpeedLevel ( 150, 1 ), 
		new SpeedLevel ( 90, 1 ), 
		new SpeedLevel ( 30, 1 ),
		new SpeedLevel ( 15, 1 ), 
		new SpeedLevel ( 10, 1 ), 
		new SpeedLevel ( 12, 2 ), 
		new SpeedLevel ( 14, 5 ), 
		new SpeedLevel ( 16, 8 ), 
		new SpeedLevel ( 16, 16 ) 
	};

	/**
	 * Caches the viewer's vertical scrollbar; nothing runs until start().
	 */
	public AutoScroller ( Viewer viewer ) {
		this.viewer = viewer;
		this.scrollBar = viewer.getScrollPane ().getVerticalScrollBar ();
	}

	/**
	 * The tick reads viewer and scrollBar from these fields on every run, so ticks after this call
	 * act on the new viewer.
	 */
	public void setViewer ( Viewer viewer ) {
		this.viewer = viewer;
		this.scrollBar = viewer.getScrollPane ().getVerticalScrollBar ();
	}

	/**
	 * Acts as a toggle: with no timer it sets one up, returning without effect if the viewer has
	 * no document, and otherwise it calls stop().
	 */
	public void start () {
		if ( timer == null ) {
			if ( viewer.getDocument () == null )
				return;

			timer = new Timer ( 0, new ActionListener() {
				public void actionPerformed ( ActionEvent ae ) {
					if ( forward ) {
						// While value plus extent is below the maximum, advance by the level's
						// step, clamped to maximum minus extent; e.g. value 90, extent 100,
						// maximum 195 and step 8 give min(98, 95) = 95.
						if ( scrollBar.getModel ().getValue () + scrollBar.getModel ().getExtent () < scrollBar
								.getModel ().getMaximum () ) {
							scrollBar.setValue (
									Math.min ( scrollBar.getModel ().getValue () + SPEED_LEVELS[speedIndex].step,
											scrollBar.getModel ().getMaximum () - scrollBar.getModel ().getExtent () ) );
						} else {
							// At the bottom, the viewer state says how many pages to advance; a
							// newIndex equal to getPageCount() is still accepted, and anything
							// beyond it ends scrolling.
							int pageIndex = viewer.getCurrentPage ();
							int newIndex = pageIndex
									+ ViewerActions.getViewerState ( viewer ).getPagesForward ( pageIndex );
							if ( newIndex <= viewer.getPageCount () ) {
								// The main timer is paused for the jump and restarted by a
								// one-shot 250 ms timer; its null check skips the restart if
								// stop() ran in the meantime.
								timer.stop ();
								viewer.scrollToPage ( newIndex, 0,
										-PAGE_JUMP_MARGIN );

								Timer t = new Timer ( 250, new ActionListener() {
									@Override
									public void actionPerformed ( ActionEvent e ) {
										if ( timer != null )
											timer.start ();
									}
								} );
								t.setRepeats ( false );
								t.start ();
							} else {
								stop ();
							}
						}
					} else {
						// Backward ticks step toward 0 and clamp there, e.g. value 5 with step 8
						// gives 0, and the next tick takes the page-jump branch.
						if ( scrollBar.getModel ().getValue () > 0 ) {
							scrollBar.setValue ( Math.max (
									0, scrollBar.getModel ().getValue () - SPEED_LEVELS[speedIndex].step ) );
						} else {
							int pageIndex = viewer.getCurrentPage ();
							int newIndex = pageIndex
									- ViewerActions.getViewerState ( viewer )
											.getPagesBackward ( pageIndex );
							// Jumps back only while the target index stays above 0, passing the
							// target page's height plus the margin as the offset, the counterpart
							// of -5 in the forward case.
							if ( newIndex > 0 ) {
								timer.stop ();
								viewer.scrollToPage ( newIndex, 0,
										viewer.getPageView ( newIndex ).getHeight ()
												+ PAGE_JUMP_MARGIN );

								Timer t = new Timer ( 250, new ActionListener() {
									@Override
									public void actionPerformed ( ActionEvent e ) {
										if ( timer != null )
											timer.start ();
									}
								} );
								t.setRepeats ( false );
								t.start ();
							} else {
								stop ();
							}
						}
					}
				}
			} );

			// Before starting, the direction is checked against the position: existing <= 0 means
			// stepping back from the current page would leave the document, and newIndex >
			// getPageCount() means stepping forward would.
			if ( scrollBar.getModel ().getValue () == 0 ) {
				// If at the top of the document, the default direction is to go forward
				int pageNumber = viewer.getCurrentPage ();
				int existing = pageNumber
						- ViewerActions.getViewerState ( viewer )
								.getPagesBackward ( pageNumber );
				if ( existing <= 0 ) {
					forward = true;
				}
			} else if ( scrollBar.getModel ().getValue () + scrollBar.getModel ().getExtent () == scrollBar.getModel ()
					.getMaximum () ) {
				// If at the bottom of the document, the default direction is to go backward
				int pageNumber = viewer.getCurrentPage ();
				int newIndex = pageNumber + ViewerActions.getViewerState ( viewer )
						.getPagesForward ( pageNumber );
				if ( newIndex > viewer.getPageCount () ) {
					forward = false;
				}
			}

			// The Timer was built with 0, which is also its initial delay; setDelay changes only
			// the period between ticks, so the first tick fires at once and later ones follow the
			// chosen level.
			timer.setDelay ( SPEED_LEVELS[speedIndex].delay );

			timer.setRepeats ( true );
			timer.start ();

			// The bindings below are registered with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT on the
			// scroll pane, so they fire only while focus is inside it, which is why focus is
			// requested first.
			viewer.getScrollPane ().requestFocusInWindow ();

			ActionMap am = viewer.getScrollPane ().getActionMap ();

			InputMap im = viewer.getScrollPane ().getInputMap ( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );

			// Down pushes toward faster downward motion: it speeds up when going forward and slows
			// down when going backward; Up does the reverse.
			im.put ( KeyStroke.getKeyStroke ( KeyEvent.VK_DOWN, 0 ), ARROW_DOWN_ACTION );
			am.put ( ARROW_DOWN_ACTION, new AbstractAction() {
				@Override
				public void actionPerformed ( ActionEvent e ) {
					if ( forward )
						speedUp ();
					else
						speedDown ();
				}
			} );

			im.put ( KeyStroke.getKeyStroke ( KeyEvent.VK_UP, 0 ), ARROW_UP_ACTION );
			am.put ( ARROW_UP_ACTION, new AbstractAction() {
				@Override
				public void actionPerformed ( ActionEvent e ) {
					if ( forward )
						speedDown ();
					else
						speedUp ();
				}
			} );

			// Both the main minus key and the keypad subtract key flip the direction; the next
			// tick uses the new value.
			im.put ( KeyStroke.getKeyStroke ( KeyEvent.VK_MINUS, 0 ), TOGGLE_DIRECTION_ACTION );

			im.put ( KeyStroke.getKeyStroke ( KeyEvent.VK_SUBTRACT, 0 ), TOGGLE_DIRECTION_ACTION );

			am.put ( TOGGLE_DIRECTION_ACTION, new AbstractAction() {
				@Override
				public void actionPerformed ( ActionEvent e ) {
					forward = !forward;
				}
			} );

			im.put ( KeyStroke.getKeyStroke ( KeyEvent.VK_ESCAPE, 0 ), ESCAPE_ACTION );
			am.put ( ESCAPE_ACTION, new AbstractAction() {
				@Override
				public void actionPerformed ( ActionEvent e ) {
					stop ();
				}
			} );

			// Digits 0 to 9 on the main row and on the keypad select the speed level with the same
			// index.
			bindSpeedKey ( im, am, 0, SPEED0_ACTION, KeyStroke.getKeyStroke ( KeyEvent.VK_0, 0 ),
					KeyStroke.getKeyStroke ( KeyEvent.VK_NUMPAD0, 0 ) );
			bindSpeedKey ( im, am, 1, SPEED1_ACTION, KeyStroke.getKeyStroke ( KeyEvent.VK_1, 0 ),
					KeyStroke.getKeyStroke ( KeyEvent.VK_NUMPAD1, 0 ) );
			bindSpeedKey ( im, am, 2, SPEED2_ACTION, KeyStroke.getKeyStroke ( KeyEvent.VK_2, 0 ),
					KeyStroke.getKeyStroke ( KeyEvent.VK_NUMPAD2, 0 ) );
			bindSpeedKey ( im, am, 3, SPEED3_ACTION, KeyStroke.getKeyStroke ( KeyEvent.VK_3, 0 ),
					KeyStroke.getKeyStroke ( KeyEvent.VK_NUMPAD3, 0 ) );
			bindSpeedKey ( im, am, 4, SPEED4_ACTION, KeyStroke.getKeyStroke ( KeyEvent.VK_4, 0 ),
					KeyStroke.getKeyStroke ( KeyEvent.VK_NUMPAD4, 0 ) );
			bindSpeedKey ( im, am, 5, SPEED5_ACTION, KeyStroke.getKeyStroke ( KeyEvent.VK_5, 0 ),
					KeyStroke.getKeyStroke ( KeyEvent.VK_NUMPAD5, 0 ) );
			bindSpeedKey ( im, am, 6, SPEED6_ACTION, KeyStroke.getKeyStroke ( KeyEvent.VK_6, 0 ),
					KeyStroke.getKeyStroke ( KeyEvent.VK_NUMPAD6, 0 ) );
			bindSpeedKey ( im, am, 7, SPEED7_ACTION, KeyStroke.getKeyStroke ( KeyEvent.VK_7, 0 ),
					KeyStroke.getKeyStroke ( KeyEvent.VK_NUMPAD7, 0 ) );
			bindSpeedKey ( im, am, 8, SPEED8_ACTION, KeyStroke.getKeyStroke ( KeyEvent.VK_8, 0 ),
					KeyStroke.getKeyStroke ( KeyEvent.VK_NUMPAD8, 0 ) );
			bindSpeedKey ( im, am, 9, SPEED9_ACTION, KeyStroke.getKeyStroke ( KeyEvent.VK_9, 0 ),
					KeyStroke.getKeyStroke ( KeyEvent.VK_NUMPAD9, 0 ) );

			// Iconifying the window stops scrolling; the window and listener are stored so stop()
			// can detach them.
			Window window = SwingUtilities.windowForComponent ( viewer );
			if ( window != null ) {
				this.window = window;
				windowListener = new WindowAdapter() {
					@Override
					public void windowIconified ( WindowEvent e ) {
						stop ();
					}
				};
				window.addWindowListener ( windowListener );
			}

		} else {
			stop ();
		}
	}

	/**
	 * Maps every given keystroke to one action name and binds that name to an action that sets
	 * speedIndex and the timer period; the step is read from the level on each tick, so it changes
	 * at once as well.
	 */
	private void bindSpeedKey ( InputMap im, ActionMap am, final int speed, String action, KeyStroke ... keystrokes ) {
		for ( KeyStroke ks : keystrokes ) {
			im.put ( ks, action );
		}

		am.put ( action, new AbstractAction() {
			@Override
			public void actionPerformed ( ActionEvent e ) {
				speedIndex = speed;
				timer.setDelay ( SPEED_LEVELS[speedIndex].delay );
			}
		} );
	}

	/**
	 * Moves one level faster, clamped at the last level: at index 9 the increment gives 10 and min
	 * brings it back to 9.
	 */
	private void speedUp () {
		speedIndex = Math.min ( SPEED_LEVELS.length - 1, ++speedIndex );
		timer.setDelay ( SPEED_LEVELS[speedIndex].delay );
	}

	/**
	 * Moves one level slower, clamped at 0: at index 0 the decrement gives -1 and max brings it
	 * back to 0.
	 */
	private void speedDown () {
		speedIndex = Math.max ( 0, --speedIndex );
		timer.setDelay ( SPEED_LEVELS[speedIndex].delay );
	}

	/**
	 * Does nothing when not running; otherwise it stops the timer and sets the field to null
	 * first, so any pending one-shot restart sees null, then removes every keystroke and action
	 * that start() installed and detaches the window listener.
	 */
	public void stop () {
		if ( timer != null ) {
			timer.stop ();
			timer = null;

			InputMap im = viewer.getScrollPane ().getInputMap ( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
			ActionMap am = viewer.getScrollPane ().getActionMap ();

			im.remove ( KeyStroke.getKeyStroke ( KeyEvent.VK_DOWN, 0 ) );
			am.remove ( ARROW_DOWN_ACTION );

			im.remove ( KeyStroke.getKeyStroke ( KeyEvent.VK_UP, 0 ) );
			am.remove ( ARROW_UP_ACTION );

			im.remove ( KeyStroke.getKeyStroke ( KeyEvent.VK_MINUS, 0 ) );
			im.remove ( KeyStroke.getKeyStroke ( KeyEvent.VK_SUBTRACT, 0 ) );
			am.remove ( TOGGLE_DIRECTION_ACTION );

			im.remove ( KeyStroke.getKeyStroke ( KeyEvent.VK_ESCAPE, 0 ) );
			am.remove ( ESCAPE_ACTION );

			im.remove ( KeyStroke.getKeyStroke ( KeyEvent.VK_0, 0 ) );
			im.remove ( KeyStroke.getKeyStroke ( KeyEvent.VK_NUMPAD0, 0 ) );
			am.remove ( SPEED0_ACTION );

			im.remove ( KeyStroke.getKeyStroke ( KeyEvent.VK_1, 0 ) );
			im.remove ( KeyStroke.getKeyStroke ( KeyEvent.VK_NUMPAD1, 0 ) );
			am.remove ( SPEED1_ACTION );

			im.remove ( KeyStroke.getKeyStroke ( KeyEvent.VK_2, 0 ) );
			im.remove ( KeyStroke.getKeyStroke ( KeyEvent.VK_NUMPAD2, 0 ) );
			am.remove ( SPEED2_ACTION );

			im.remove ( KeyStroke.getKeyStroke ( KeyEvent.VK_3, 0 ) );
			im.remove ( KeyStroke.getKeyStroke ( KeyEvent.VK_NUMPAD3, 0 ) );
			am.remove ( SPEED3_ACTION );

			im.remove ( KeyStroke.getKeyStroke ( KeyEvent.VK_4, 0 ) );
			im.remove ( KeyStroke.getKeyStroke ( KeyEvent.VK_NUMPAD4, 0 ) );
			am.remove ( SPEED4_ACTION );

			im.remove ( KeyStroke.getKeyStroke ( KeyEvent.VK_5, 0 ) );
			im.remove ( KeyStroke.getKeyStroke ( KeyEvent.VK_NUMPAD5, 0 ) );
			am.remove ( SPEED5_ACTION );

			im.remove ( KeyStroke.getKeyStroke ( KeyEvent.VK_6, 0 ) );
			im.remove ( KeyStroke.getKeyStroke ( KeyEvent.VK_NUMPAD6, 0 ) );
			am.remove ( SPEED6_ACTION );

			im.remove ( KeyStroke.getKeyStroke ( KeyEvent.VK_7, 0 ) );
			im.remove ( KeyStroke.getKeyStroke ( KeyEvent.VK_NUMPAD7, 0 ) );
			am.remove ( SPEED7_ACTION );

			im.remove ( KeyStroke.getKeyStroke ( KeyEvent.VK_8, 0 ) );
			im.remove ( KeyStroke.getKeyStroke ( KeyEvent.VK_NUMPAD8, 0 ) );
			am.remove ( SPEED8_ACTION );

			im.remove ( KeyStroke.getKeyStroke ( KeyEvent.VK_9, 0 ) );
			im.remove ( KeyStroke.getKeyStroke ( KeyEvent.VK_NUMPAD9, 0 ) );
			am.remove ( SPEED9_ACTION );

			if ( window != null ) {
				window.removeWindowListener ( windowListener );
				window = null;
				windowListener = null;
			}
		}
	}
}
