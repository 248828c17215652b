/*
 * Shows a guided tour as speech-bubble popups on the popup layer of the root pane that holds the
 * viewer's app-settings component. show builds a panel from a PopupInfo, picking a plain
 * message-only panel when the step is NO_ANCHOR. It then places the panel next to the anchor
 * component, focuses its continue button and records it in a shared static list that dismissAll
 * empties. Continue dismisses the current popup and shows info.next, so a linked chain of
 * PopupInfo objects defines the tour, while skip and the close cross end it. setViewer must run
 * before any popup appears, because display and every button handler dereference the static
 * viewer.
 */
package com.solvalio.pdfStudio.tutorial;

import com.formdev.flatlaf.FlatLaf;
import com.formdev.flatlaf.ui.FlatDropShadowBorder;
import com.formdev.flatlaf.ui.FlatEmptyBorder;
import com.formdev.flatlaf.ui.FlatUIUtils;
import com.formdev.flatlaf.util.UIScale;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.pdfStudio.util.UsageStats;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FocusTraversalPolicy;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

class GuidePopups {
	
	/**
	 * Number of dots in every step indicator; a PopupInfo step from 1 to this value lights the dot
	 * at index step - 1.
	 */
	static final int STEP_COUNT = 7;
	/**
	 * Step value that makes show build a PlainPopupPanel, which has no step indicator.
	 */
	static final int NO_ANCHOR = -1;
	
	/**
	 * Popups added by show and removed by dismiss; it is shared by every panel, so dismissAll
	 * reaches popups of any step.
	 */
	private static final List<PopupPanel> activePopups = new ArrayList<PopupPanel>();
	
	/**
	 * Read once when the class loads, so a look-and-feel switch afterwards does not change these
	 * colours.
	 */
	protected static final Color accentColor = UIManager.getColor("accentColor");
	private static final Color accentForeground = UIManager.getColor("accentColorForeground");
	
	/**
	 * Set by setViewer; display, continue, skip and close all call into it, so it must be non-null
	 * before the first show.
	 */
	private static DocumentTabController viewer;
	
	/**
	 * The popup is displayed before focus is requested because requestFocusInWindow fails on a
	 * component not yet in a shown hierarchy. It is added to the list even when display returned
	 * early without a root pane; dismiss copes with that.
	 */
	static void show(PopupInfo info) {
		UsageStats.guidePopupsShown++;
		PopupPanel popup = info.step == NO_ANCHOR
				? new PlainPopupPanel(info)
				: new PopupPanel(info);
		popup.display();
		popup.getContinueButton().requestFocusInWindow();
		activePopups.add(popup);
	}
	
	static void dismissAll() {
		// Iterates over an array copy because each dismiss removes itself from activePopups, which
		// would break iteration over the live list.
		for (PopupPanel active : activePopups.toArray(new PopupPanel[activePopups.size()]))
			active.dismiss();
	}
	
	public static void setViewer(DocumentTabController tabController) {
		viewer = tabController;
	}
	
	/**
	 * Insets are the padding around the bubble plus arrowLength on the arrow edge, keeping content
	 * clear of the arrow and shadow. For side TOP the unscaled insets are top 1+3+16 = 20, and 7
	 * on the other three sides.
	 */
	private static class BubbleBorder extends FlatEmptyBorder {

		private static int radius = 12;
		private static int arrowLength = 16;
		private static int padding = 6;
		private static int margin = 3;
		/**
		 * 6 + 2 = 8; display also uses it when offsetting a bubble toward the centre of its
		 * anchor.
		 */
		private static int shadowInset = padding + 2;

		/**
		 * Edge that carries the arrow, opposite to PopupInfo.position; CENTER adds no arrow inset
		 * and draws no arrow.
		 */
		final private int side;
		final private Color outlineColor;
		final private Border shadowBorder;
		final private PopupInfo info;

		public BubbleBorder(int side, Color outlineColor, PopupInfo info) {
			super(1 + margin, 1 + padding, 1 + padding, 1 + padding);
			this.side = side;
			this.outlineColor = outlineColor;
			this.info = info;
			switch (side) {
				case SwingConstants.TOP: top += arrowLength; break;
				case SwingConstants.LEFT: left += arrowLength; break;
				case SwingConstants.BOTTOM: bottom += arrowLength; break;
				case SwingConstants.RIGHT: right += arrowLength; break;
			}
			// The drop shadow exists only under FlatLaf; otherwise it stays null and paintBorder
			// skips the shadow step.
			shadowBorder = UIManager.getLookAndFeel() instanceof FlatLaf 
					? new FlatDropShadowBorder(UIManager.getColor("Popup.dropShadowColor"), new Insets(shadowInset, shadowInset, shadowInset, shadowInset), FlatUIUtils.getUIFloat("Popup.dropShadowOpacity", 0.5f))
					: null;
		}

		@Override
		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
			Graphics2D g2 = (Graphics2D) g.create();
			try {
				FlatUIUtils.setRenderingHints(g2);

				// translate to border position
				g2.translate(x, y);

				// paint shadow
				int sx = 0;
				int sy = 0;
				int swidth = width;
				int sheight = height;
				int scaledArrowLength = UIScale.scale(arrowLength);
				// Cuts the arrow strip off the shadow rectangle so the shadow follows the bubble
				// body, not the arrow. For TOP at scale 1 with height 200, the shadow starts at y
				// = 16 and is 184 high.
				switch (side) {
					case SwingConstants.TOP:    sy += scaledArrowLength; sheight -= scaledArrowLength; break;
					case SwingConstants.LEFT:   sx += scaledArrowLength; swidth -= scaledArrowLength; break;
					case SwingConstants.BOTTOM: sheight -= scaledArrowLength; break;
					case SwingConstants.RIGHT:  swidth -= scaledArrowLength; break;
				}
				if (shadowBorder != null)
					shadowBorder.paintBorder(c, g2, sx, sy, swidth, sheight);

				// adjust translation (reduce by shadow)
				int scaledPad = UIScale.scale(padding);
				int scaledMargin = UIScale.scale(margin);
				// Shrinks the paint area by the base insets minus the one-pixel outline, so the
				// bubble sits inside its shadow. At scale 1 a 400 by 200 border gives a 388 by 191
				// bubble drawn from (6, 3).
				x = scaledPad;
				y = scaledMargin;
				width -= UIScale.scale(padding + padding);
				height -= UIScale.scale(margin + padding);
				g2.translate(x, y);

				// paint border with outline
				Shape s = createBubbleShape(width, height);
				// The panel is non-opaque, so this fill is what paints the bubble interior and
				// arrow in the panel's accent background.
				g2.setColor(c.getBackground());
				g2.fill(s);

				g2.setColor(outlineColor);
				g2.setStroke(new BasicStroke(UIScale.scale(1f)));
				g2.draw(s);
			} finally {
				g2.dispose();
			}
		}

		/**
		 * Unites a rounded rectangle with a triangle of base 2a and depth a, starting arrowOffset
		 * along the arrow edge. Width and height are reduced by one so the stroked outline stays
		 * inside. Example, TOP at scale 1 with arrowOffset 30: the body starts at y = 16 and the
		 * triangle is (30,16), (46,0), (62,16). Any side other than the five constants throws.
		 */
		private Shape createBubbleShape(int width, int height) {
			float r = UIScale.scale(radius);
			float xy = UIScale.scale(info.arrowOffset);
			float a = UIScale.scale(arrowLength);

			Shape bubbleShape, arrowShape;
			switch (side) {
				case SwingConstants.CENTER:
					bubbleShape = new RoundRectangle2D.Float(0, 0, width - 1, height - 1, r, r);
					arrowShape = null;
					break;

				case SwingConstants.TOP:
					bubbleShape = new RoundRectangle2D.Float(0, a, width - 1, height - 1 - a, r, r);
					arrowShape = FlatUIUtils.createPath(xy,a, xy + a,0, xy + a + a,a);
					break;

				case SwingConstants.LEFT:
					bubbleShape = new RoundRectangle2D.Float(a, 0, width - 1 - a, height - 1, r, r);
					arrowShape = FlatUIUtils.createPath(a,xy, 0,xy + a, a,xy + a + a);
					break;

				case SwingConstants.BOTTOM:
					bubbleShape = new RoundRectangle2D.Float(0, 0, width - 1, height - 1 - a, r, r);
					arrowShape = FlatUIUtils.createPath(xy,height - 1 - a, xy + a,height - 1, xy + a + a,height - 1 - a);
					break;

				case SwingConstants.RIGHT:
					bubbleShape = new RoundRectangle2D.Float(0, 0, width - 1 - a, height - 1, r, r);
					arrowShape = FlatUIUtils.createPath(width - 1 - a,xy, width - 1,xy + a, width - 1 - a,xy + a + a);
					break;

				default:
					throw new RuntimeException();
			}

			// Uniting into one Area lets a single outline run round body and arrow without a line
			// across the arrow's base.
			Area area = new Area(bubbleShape);
			if (arrowShape != null)
				area.add(new Area(arrowShape));
			return area;
		}
	}
	
	/**
	 * Label that behaves as a button, firing ActionEvents on mouse release or Enter. Primary
	 * labels get a bold font, wide padding and a thicker outline while hovered. Secondary labels
	 * are compact. Focus swaps foreground and background, and secondary labels also switch to a
	 * different border.
	 */
	private static class ActionLabel extends JLabel implements MouseListener, FocusListener {

		private final Border primaryBorder;
		private final Border hoverBorder;
		private final Border secondaryBorder;
		private final Border focusBorder;

		private ArrayList<ActionListener> actionListeners = new ArrayList<ActionListener>();

		private boolean primary;

		public ActionLabel(String text, boolean primary) {
			super(text);
			primaryBorder = BorderFactory.createCompoundBorder(new RoundedBorder(accentColor, accentForeground, 5, 1f), BorderFactory.createEmptyBorder(15, 40, 15, 40));
			hoverBorder = BorderFactory.createCompoundBorder(new RoundedBorder(accentColor, accentForeground, 5, 1.4f), BorderFactory.createEmptyBorder(15, 40, 15, 40));
			this.secondaryBorder = BorderFactory.createCompoundBorder(new RoundedBorder(accentColor, accentColor, 5, 1f), BorderFactory.createEmptyBorder(5, 10, 5, 10));
			this.focusBorder = BorderFactory.createCompoundBorder(new RoundedBorder(accentColor, accentForeground, 5, 1f), BorderFactory.createEmptyBorder(5, 10, 5, 10));
			this.primary = primary;

			setBackground(accentColor);
			setForeground(accentForeground);

			if (this.primary)
				setFont(getFont().deriveFont(Platform.scaleFontSize(getFont().getSize(), 12)).deriveFont(Font.BOLD));
			setHorizontalAlignment(SwingConstants.CENTER);

			addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER)
						fireAction(e);
				}
			});

			if (this.primary)
				setBorder(primaryBorder);
			else
				setBorder(secondaryBorder);

			enableInputMethods(true);
			addMouseListener(this);
			addFocusListener(this);

			setFocusable(true);
			setOpaque(true);
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}

		@Override
		public void mouseClicked(MouseEvent e) { }

		@Override
		public void mousePressed(MouseEvent e) { }

		@Override
		public void mouseReleased(MouseEvent e) {
			// Fires on release rather than click, so a press with slight pointer movement, which
			// yields no click event, still activates the label.
			fireAction(e);
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			if (primary) {
				setBorder(hoverBorder);
				repaint();
			}
		}

		@Override
		public void mouseExited(MouseEvent e) {
			if (primary) {
				setBorder(primaryBorder);
				repaint();
			}
		}

		@Override
		public void focusGained(FocusEvent e) {
			// Inverted colours are the only focus cue for primary labels, whose border does not
			// change on focus.
			setBackground(accentForeground);
			setForeground(accentColor);
			if (!primary)
				setBorder(focusBorder);
			repaint();
		}

		@Override
		public void focusLost(FocusEvent e) {
			setBackground(accentColor);
			setForeground(accentForeground);
			if (!primary)
				setBorder(secondaryBorder);
			repaint();
		}

		public void addActionListener(ActionListener listener) {
			actionListeners.add(listener);
		}

		/**
		 * Builds an event with an empty command string plus the input event's time and modifiers,
		 * then calls listeners in the order they were added.
		 */
		private void fireAction(InputEvent e) {
			ActionEvent actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, new String(), e.getWhen(), e.getModifiers());
			synchronized (actionListeners) {
				for (int i = 0; i < actionListeners.size(); i++)
					actionListeners.get(i).actionPerformed(actionEvent);
			}
		}
	}
	
	/**
	 * Draws an X in the accent foreground, thicker while hovered. Releasing the mouse on it moves
	 * focus to the document and closes every open popup.
	 */
	private static class CloseLabel extends JLabel {

		private boolean hovered = false;

		CloseLabel() {
			setIcon(new Icon() {
				@Override
				public void paintIcon(Component c, Graphics g, int x, int y) {
					// Paints on a copy of the Graphics so the antialiasing hint and stroke do not
					// leak to other painting; the copy is disposed at the end.
					Graphics2D g2 = (Graphics2D) g.create();
					g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

					g2.setColor(accentForeground);
					if (hovered)
						g2.setStroke(new BasicStroke(UIScale.scale(1.4f)));
					g2.drawLine(x, y, getIconWidth(), getIconHeight());
					g2.drawLine(x, getIconHeight(), getIconWidth(), y);
					g2.dispose();
				}

				@Override
				public int getIconWidth() {
					return UIScale.scale(15);
				}

				@Override
				public int getIconHeight() {
					return UIScale.scale(15);
				}
			});

			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent e) {
					hovered = true;
					repaint();
				}

				@Override
				public void mouseExited(MouseEvent e) {
					hovered = false;
					repaint();
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					// Focus is sent to the document's content pane before the popups are removed,
					// so keyboard focus does not stay on a component that is leaving the window.
					viewer.getDocument().getRootPane().getContentPane().requestFocusInWindow();
					dismissAll();
				}
			});
		}
	}
	
	/**
	 * Description of one tour step. position is the side of the anchor the bubble appears on.
	 * arrowOffset places the arrow along that edge. next links to the following step, or is null
	 * on the last one. step is the dot to light, or NO_ANCHOR. Each message becomes its own label.
	 */
	static class PopupInfo {
		private final String title;
		private final Component anchor;
		private final int position;
		private final int arrowOffset; // along the appropriate axis
		private final PopupInfo next;
		private final int step;

		/**
		 * Run at the start of display, before the anchor is measured, so it can change the UI the
		 * popup points at.
		 */
		private Runnable onShow;

		private ArrayList<String> messages = new ArrayList<String>();

		PopupInfo(String title, Component anchor, int position, int arrowOffset, PopupInfo next, int step) {
			this.title = title;
			this.anchor = anchor;
			this.position = position;
			this.arrowOffset = arrowOffset;
			this.next = next;
			this.step = step;
		}

		public void setOnShow(Runnable onShow) {
			this.onShow = onShow;
		}

		/**
		 * Receives the anchor's top-left corner in layered-pane coordinates as {x, y} and may
		 * change it in place; display reads both values back. CENTER placement ignores the result.
		 */
		public void adjustLocation(int[] loc) {
			// leaves the computed location unchanged
		}

		public void addMessage(String message) {
			messages.add(message);
		}
	}
	
	private static class PopupPanel extends JPanel {
		private static final Color borderColor = UIManager.getColor("PDFDocTabbedPane.borderColor");

		final protected PopupInfo info;

		private JPanel overlay;
		protected JPanel content;

		private ActionLabel continueButton;
		private ActionLabel skipButton;

		private PopupPanel(PopupInfo info) {
			this.info = info;

			// Makes the panel its own focus cycle, so Tab and Shift+Tab only alternate between the
			// continue and skip labels.
			setFocusCycleRoot(true);
			setFocusTraversalPolicy(createFocusPolicy());

			buildLayout();

			setOpaque(false);
			setBackground(accentColor);
			updateBorder();

			// On the last step the skip label is hidden and continue is relabelled, so onContinue
			// only dismisses.
			if (info.next == null) {
				getSkipButton().setVisible(false);
				getContinueButton().setText("Close");
			}

			// A component with a mouse listener receives mouse events itself, so clicks on the
			// bubble stop here instead of reaching components beneath the popup layer.
			addMouseListener(new MouseAdapter() {
			});
		}

		private FocusTraversalPolicy createFocusPolicy() {
			return new FocusTraversalPolicy() {
				@Override
				public Component getLastComponent(Container aContainer) {
					return getSkipButton();
				}

				@Override
				public Component getFirstComponent(Container aContainer) {
					return getContinueButton();
				}

				@Override
				public Component getDefaultComponent(Container aContainer) {
					return getContinueButton();
				}

				@Override
				public Component getComponentBefore(Container aContainer, Component aComponent) {
					return otherFocus(aComponent);
				}

				@Override
				public Component getComponentAfter(Container aContainer, Component aComponent) {
					return otherFocus(aComponent);
				}

				// Any component other than the continue label maps to continue, so the cycle
				// always has two stops.
				Component otherFocus(Component aComponent) {
					return aComponent == getContinueButton() ? getSkipButton() : getContinueButton();
				}

			};
		}

		/**
		 * A bubble placed above its anchor needs its arrow on the bottom edge pointing down, and
		 * likewise for the other sides. An unknown position throws while the panel is being
		 * constructed.
		 */
		private void updateBorder() {
			int side;
			switch (info.position) {
				case SwingConstants.CENTER: side = SwingConstants.CENTER; break;
				case SwingConstants.TOP: side = SwingConstants.BOTTOM; break;
				case SwingConstants.LEFT: side = SwingConstants.RIGHT; break;
				case SwingConstants.BOTTOM: side = SwingConstants.TOP; break;
				case SwingConstants.RIGHT: side = SwingConstants.LEFT; break;
				default: throw new IllegalArgumentException();
			}

			setBorder(new BubbleBorder(side, borderColor, info));
		}

		void display() {
			if (info.onShow != null)
				info.onShow.run();

			// Returns silently when the app-settings component is not inside a root pane; overlay
			// then stays null and nothing is shown.
			JRootPane rootPane = SwingUtilities.getRootPane(viewer.getAppSettings());
			if (rootPane == null) return;

			JLayeredPane rootLayered = rootPane.getLayeredPane();

			overlay = new JPanel(new BorderLayout());
			overlay.setOpaque(false);
			// The transparent BorderLayout overlay stretches the bubble over whatever bounds are
			// set, and POPUP_LAYER keeps it above the window's content.
			overlay.add(this);
			rootLayered.add(overlay, JLayeredPane.POPUP_LAYER);

			Point anchorOnRoot = SwingUtilities.convertPoint(info.anchor, 0, 0, rootLayered);
			int ax = anchorOnRoot.x;
			int ay = anchorOnRoot.y;

			int[] loc = {ax, ay};

			info.adjustLocation(loc);

			int panelX = loc[0];
			int panelY = loc[1];

			// Measured after the panel is inside the overlay, so the size includes the bubble
			// border's insets.
			Dimension size = overlay.getPreferredSize();

			int sideOffset = 0;
			// sideOffset is zero, so bubbles touch their anchor. BOTTOM and RIGHT also shift along
			// the anchor using unscaled arrowOffset and shadowInset. Example: an anchor at x = 100
			// with width 80 and arrowOffset 20 gives panelX = 100 + 40 - (20 + 16) = 104.
			switch (info.position) {
				case SwingConstants.CENTER:
					panelX = (rootLayered.getWidth() - size.width) / 2;
					panelY = (rootLayered.getHeight() - size.height) / 2;
					break;
				case SwingConstants.TOP:
					panelY -= size.height + sideOffset;
					break;
				case SwingConstants.LEFT:
					panelX -= size.width + sideOffset;
					break;
				case SwingConstants.BOTTOM:
					panelY += info.anchor.getHeight() + sideOffset;
					panelX += info.anchor.getWidth() / 2 - (info.arrowOffset + 2 * BubbleBorder.shadowInset);
					break;
				case SwingConstants.RIGHT:
					panelX += info.anchor.getWidth() + sideOffset;
					panelY += info.anchor.getHeight() / 2 - (info.arrowOffset + 2 * BubbleBorder.shadowInset);
					break;
			}

			// JLayeredPane has no layout manager by default, so explicit bounds are the only way
			// the overlay gets a position and size.
			overlay.setBounds(panelX, panelY, size.width, size.height);
			// laid out and painted now; adding it to the shown layered pane does neither
			overlay.revalidate();
			overlay.repaint();
		}

		/**
		 * Works when display returned early or on repeat calls. The parent repaints the old area
		 * so the bubble's pixels are cleared.
		 */
		void dismiss() {
			if (overlay != null) {
				Container parent = overlay.getParent();
				if (parent != null) {
					parent.remove(overlay);
					parent.repaint(overlay.getX(), overlay.getY(), overlay.getWidth(), overlay.getHeight());
				}
			}
			activePopups.remove(this);
		}

		/**
		 * Dismisses before showing the next step, so the shared list holds only the new popup
		 * afterwards.
		 */
		private void onContinue() {
			viewer.getDocument().getRootPane().getContentPane().requestFocusInWindow();
			dismiss();

			if (info.next != null)
				GuidePopups.show(info.next);
		}

		private void buildLayout() {
			setLayout(new BorderLayout());
			add(createContent());
		}

		/**
		 * Built only once, guarded by the null check, because the superclass constructor calls it
		 * through buildLayout. The layout puts the close cross at top right, title and messages
		 * with the button column beside them, and step dots across the bottom.
		 */
		protected JPanel createContent() {
			if (content == null) {
				content = new JPanel(new MigLayout("ins " + ThemeSettings.scale(10)));
				content.setOpaque(false);

				content.add(new CloseLabel(), "alignx right, aligny top, wrap");

				JLabel title = new JLabel();
				// Title and message sizes derive from the panel's font size, not the label's own.
				title.setFont(title.getFont().deriveFont(Platform.scaleFontSize(getFont().getSize(), 20)).deriveFont(Font.BOLD));
				title.setForeground(accentForeground);
				title.setText(info.title);

				JPanel subpanel = new JPanel(new MigLayout("ins 0"));
				subpanel.setBackground(accentColor);
				subpanel.add(title, "w " + ThemeSettings.scale(330) + ", wrap " + ThemeSettings.scale(20));

				for (int i = 0; i < info.messages.size(); ++i) {
					JLabel label = new JLabel(info.messages.get(i));
					label.setFont(label.getFont().deriveFont(Platform.scaleFontSize(getFont().getSize(), 15)));
					label.setForeground(accentForeground);
					// Messages are separated by a scaled gap of 20, with no gap after the last
					// one.
					subpanel.add(label, "w " + ThemeSettings.scale(330) + ", wrap" + (i + 1 < info.messages.size() ? " " + ThemeSettings.scale(20) : ""));
				}

				JPanel pane = new JPanel(new MigLayout("ins " + ThemeSettings.scale(5) + " " + ThemeSettings.scale(40) + " " + ThemeSettings.scale(5) + " " + ThemeSettings.scale(40) + ""));
				pane.setBackground(accentColor);
				pane.add(subpanel);
				JPanel buttonPane = new JPanel(new MigLayout("ins 0, gap 0"));
				buttonPane.setBackground(accentColor);
				buttonPane.add(getContinueButton(), "gaptop " + ThemeSettings.scale(40) + ", wrap " + ThemeSettings.scale(10));
				buttonPane.add(getSkipButton(), "alignx center");
				pane.add(buttonPane, "aligny top, gapleft " + ThemeSettings.scale(30) + ", wrap");
				
				JPanel stepPane = new JPanel(new MigLayout("ins " + ThemeSettings.scale(20) + ", fillx"));
				stepPane.setBackground(accentColor);
				stepPane.add(new StepIndicator(STEP_COUNT, info.step), "alignx center");
				pane.add(stepPane, "span, growx");

				content.add(pane);
			}
			return content;
		}

		/**
		 * Lazily created so the constructor, focus policy and layout all get the same instance
		 * whatever order they ask in.
		 */
		protected ActionLabel getContinueButton() {
			if (continueButton == null) {
				continueButton = new ActionLabel(Localizer.AnnotationStrings.getString("Continue"), true);
				continueButton.addActionListener(e -> onContinue());
			}
			return continueButton;
		}

		protected ActionLabel getSkipButton() {
			if (skipButton == null) {
				// Skip ends the whole tour rather than moving to the next step.
				skipButton = new ActionLabel(LabelBundle.lookup.getString("SkipForNow"), false);
				skipButton.addActionListener(e -> {
					viewer.getDocument().getRootPane().getContentPane().requestFocusInWindow();
					dismissAll();
				});
			}
			return skipButton;
		}

	}
	
	/**
	 * Used for NO_ANCHOR steps: only the close cross and centred messages, with no title, buttons
	 * or step dots.
	 */
	private static class PlainPopupPanel extends PopupPanel {

		private PlainPopupPanel(PopupInfo info) {
			super(info);
		}

		@Override
		protected JPanel createContent() {
			if (content == null) {
				content = new JPanel(new MigLayout("ins " + ThemeSettings.scale(10)));
				content.setOpaque(false);

				content.add(new CloseLabel(), "alignx right, aligny top, wrap");

				JPanel subpanel = new JPanel(new MigLayout("ins 0, alignx center"));
				subpanel.setBackground(accentColor);

				for (int i = 0; i < info.messages.size(); ++i) {
					JLabel label = new JLabel(info.messages.get(i));
					label.setFont(label.getFont().deriveFont(Platform.scaleFontSize(getFont().getSize(), 15)));
					label.setForeground(accentForeground);
					label.setHorizontalAlignment(SwingConstants.CENTER);
					subpanel.add(label, "w " + ThemeSettings.scale(330) + ", alignx center, wrap" + (i + 1 < info.messages.size() ? " " + ThemeSettings.scale(5) : ""));
				}

				JPanel pane = new JPanel(new MigLayout("ins " + ThemeSettings.scale(5) + " " + ThemeSettings.scale(5) + " " + ThemeSettings.scale(5) + " " + ThemeSettings.scale(5) + ""));
				pane.setBackground(accentColor);
				pane.add(subpanel, "alignx center");

				content.add(pane, "alignx center");
			}
			return content;
		}
	}
	
	/**
	 * Row of count dots, where the dot matching the 1-based selected value uses the accent
	 * foreground and the others the divider colour. At scale 1, seven dots need 6*7 + 9*6 = 96
	 * pixels of width.
	 */
	private static class StepIndicator extends JComponent {
		
		/**
		 * Scaled once when the class loads, so later scale changes leave the dots as they were.
		 */
		private final static int dotSize = UIScale.scale(6);
		private final static int dotGap = UIScale.scale(9);
		
		private final int count;
		private final int selected;
		
		StepIndicator(int count, int selected) {
			this.count = count;
			this.selected = selected;
		}
		
		@Override
		public Dimension getPreferredSize() {
			return new Dimension(dotSize * count + dotGap * (count - 1), dotSize);
		}
		
		@Override
		protected void paintComponent(Graphics g) {
			Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			
			for (int i = 0; i < count; i++) {
				g2d.setColor(selected == i + 1 ? accentForeground : UIManager.getColor("FilePanel.dividerColor"));
				// Dot i starts at i * (dotSize + dotGap); at scale 1 the third dot, i = 2, starts
				// at x = 30.
				g2d.fillOval(i > 0 ? i * (dotSize + dotGap) : 0, 0, dotSize, dotSize);
			}
		}
	}
}
