/*
 * Builds the bar under the page view, laid out by MigLayout. Paper and cursor size labels sit on
 * the left, page and view-history buttons around the page field in the centre, and page-layout
 * toggles with zoom controls on the right. Each button is created lazily by its getter, styled to
 * the height of the page field and exposed publicly; the bar itself attaches no actions. The page
 * field, page count and zoom field belong to the viewer's toolbar controls and are only placed
 * here, which is why restorePageField can take them back from another container. Removal from the
 * screen is reported to the host set with setHost.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.org.pushingpixels.flamingo.api.common.CommandButtonDisplayState;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandButton;
import com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleButton;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

import com.solvalio.notes.NotesViewer;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.ui.ThemeSettings;
import com.solvalio.pdfStudio.icons.BookIcon;
import com.solvalio.pdfStudio.icons.CompareIcon;
import com.solvalio.pdfStudio.icons.SplitIcon;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.mb.icons.AnnotationIcon;
import com.solvalio.mb.icons.FirstLastIcon;
import com.solvalio.mb.icons.NavigationArrowIcon;
import com.solvalio.mb.icons.SearchArrowIcon;
import com.solvalio.mb.icons.SearchIcon;
import com.solvalio.mb.icons.ZoomIcon;

public class PageNavigationBar extends JPanel {
	/**
	 * Notified from removeNotify. It stays null until setHost is called, and while it is null the
	 * removal is not reported.
	 */
	private CursorStatusTracker host;
	private final NotesViewer viewer;
	private JPanel sizePanelContainer;
	private JLabel paperSizeLabel;
	private JLabel pointSizeLabel;
	private JLabel totalLengthLabel;
	private JPanel navigationPanel;
	private JCommandButton firstPageButton;
	private JCommandButton previousPageButton;
	private JCommandButton nextPageButton;
	private JCommandButton lastPageButton;
	private JCommandButton previousViewButton;
	private JCommandButton nextViewButton;
	private JPanel viewPanel;
	private JCommandToggleButton singlePageToggle;
	private JCommandToggleButton singlePageContinuousToggle;
	private JCommandToggleButton facingPageToggle;
	private JCommandToggleButton facingPageContinuousToggle;
	private JCommandButton zoomOutButton;
	private JCommandButton zoomInButton;

	// Does nothing; registering it enables mouse events on this bar.
	private MouseListener blankMouseListener = new MouseAdapter() {};

	public PageNavigationBar(NotesViewer viewer) {
		this.viewer = viewer;
		// With fillx and three cells aligned left, centre and right, the three panels spread
		// across the full width.
		setLayout(new MigLayout("ins 0, gap 0, fillx"));
		setBorder(BorderFactory.createEmptyBorder(3, 1, 2, 1));

		// w 0:pref asks for the size panel's preferred width but lets it shrink to zero when the
		// bar is narrow.
		add(getSizePanel(), "alignx left, w 0:pref"); //$NON-NLS-1$
		add(getNavigationPanel(), "alignx center"); //$NON-NLS-1$
		add(getViewPanel(), "alignx right"); //$NON-NLS-1$
		// Swing delivers a mouse event to the deepest component that has a mouse listener. With
		// this listener, clicks on empty parts of the bar stop here instead of reaching the
		// container beneath.
		addMouseListener(blankMouseListener);
	}

	private JPanel getNavigationPanel() {
		// Builds the centre panel once. getSizePanel and getViewPanel also call this method to
		// size their separators, so the panel is already built by the time either of them
		// finishes.
		if (navigationPanel == null) {
			navigationPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
			navigationPanel.add(getFirstPageButton());
			navigationPanel.add(getPreviousPageButton());
			navigationPanel.add(Box.createHorizontalStrut(2));
			// restorePageField depends on this order: the page field is at index 3 and the page
			// count at index 5.
			navigationPanel.add(viewer.getToolbarControls().getPageField());
			navigationPanel.add(Box.createHorizontalStrut(2));
			navigationPanel.add(viewer.getToolbarControls().getPageCountLabel());
			navigationPanel.add(Box.createHorizontalStrut(2));
			navigationPanel.add(getNextPageButton());
			navigationPanel.add(getLastPageButton());
			JSeparator separator = new JSeparator(JSeparator.VERTICAL);
			// The separator takes the panel's preferred height as measured after the buttons,
			// fields and struts above have been added.
			separator.setPreferredSize(new Dimension(1, (int) navigationPanel.getPreferredSize().getHeight()));
			navigationPanel.add(separator);
			navigationPanel.add(getPreviousViewButton());
			navigationPanel.add(getNextViewButton());
		}
		return navigationPanel;
	}

	/**
	 * Takes the page field and the page count back to their places between the page buttons,
	 * from the classic toolbar that holds them while it is chosen.
	 */
	public void restorePageField() {
		// Expects both components to be absent from the panel. Without them the children are
		// first, previous, strut, strut, strut, next and so on. Inserting the field at 3 and then
		// the count at 5 restores first, previous, strut, field, strut, count, strut, next, as
		// getNavigationPanel built it.
		getNavigationPanel().add(viewer.getToolbarControls().getPageField(), 3);
		getNavigationPanel().add(viewer.getToolbarControls().getPageCountLabel(), 5);
		revalidate();
	}

	private JPanel getViewPanel() {
		if (viewPanel == null) {
			// A right-aligned flow with no gaps: the four layout toggles, a separator as tall as
			// the navigation panel, then zoom out, the zoom field and zoom in.
			viewPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
			viewPanel.add(getSinglePageToggle());
			viewPanel.add(getSinglePageContinuousToggle());
			viewPanel.add(getFacingPageToggle());
			viewPanel.add(getFacingPageContinuousToggle());
			JSeparator separator = new JSeparator(JSeparator.VERTICAL);
			Dimension navPanelPreferredSize = getNavigationPanel().getPreferredSize();
			separator.setPreferredSize(new Dimension(1, (int) navPanelPreferredSize.getHeight()));
			viewPanel.add(separator);
			viewPanel.add(getZoomOutButton());
			viewPanel.add(Box.createHorizontalStrut(2));
			viewPanel.add(viewer.getToolbarControls().getZoomField());
			viewPanel.add(Box.createHorizontalStrut(2));
			viewPanel.add(getZoomInButton());
		}
		return viewPanel;
	}

	private JPanel getSizePanel() {
		if (sizePanelContainer == null) {
			// hidemode 3 makes an invisible component take no space and drop its gaps, so the
			// hidden total length label leaves no hole in the row.
			sizePanelContainer = new JPanel(new MigLayout("ins 0, gap 0, hidemode 3")); //$NON-NLS-1$
			sizePanelContainer.add(getPaperSizeLabel(), "gapleft 10"); //$NON-NLS-1$
			JSeparator separator = new JSeparator(JSeparator.VERTICAL);
			Dimension navPanelPreferredSize = getNavigationPanel().getPreferredSize();
			separator.setPreferredSize(new Dimension(2, (int) navPanelPreferredSize.getHeight()));
			sizePanelContainer.add(separator, "gapleft 10"); //$NON-NLS-1$
			sizePanelContainer.add(getPointSizeLabel(), "gapleft 10"); //$NON-NLS-1$
			sizePanelContainer.add(getTotalLengthLabel(), "gapleft 10"); //$NON-NLS-1$

			// Widen the preferred size by 50 pixels.
			Dimension origPreferredSize = sizePanelContainer.getPreferredSize();
			Dimension newPreferredSize = new Dimension(origPreferredSize.width + 50, origPreferredSize.height);
			sizePanelContainer.setPreferredSize(newPreferredSize);

			getTotalLengthLabel().setVisible(false);
		}
		return sizePanelContainer;
	}

	/**
	 * The size labels are public so their text can be set from outside this bar. Each getter
	 * creates its label with an initial text.
	 */
	public JLabel getPaperSizeLabel() {
		if (paperSizeLabel == null) {
			paperSizeLabel = new JLabel("8.50 x 11.00 in."); //$NON-NLS-1$
		}
		return paperSizeLabel;
	}

	public JLabel getPointSizeLabel() {
		if (pointSizeLabel == null) {
			pointSizeLabel = new JLabel("(8.50, 11.00)"); //$NON-NLS-1$
		}
		return pointSizeLabel;
	}

	public JLabel getTotalLengthLabel() {
		if (totalLengthLabel == null) {
			totalLengthLabel = new JLabel(LabelBundle.PropertyStrings.getString("Sum") + ": 1,000 ft"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return totalLengthLabel;
	}

	/**
	 * Gives a button the thin, flat, unfocusable look of the bar. The vertical gap factor is the
	 * bar height divided by the button's own preferred height. A 24-pixel page field and a
	 * 32-pixel button give 0.75, which brings the button's height toward the field's.
	 */
	private void styleButton(JCommandButton button, double barHeight) {
		button.setDisplayState(CommandButtonDisplayState.THIN);
		button.setFocusable(false);
		button.setFlat(true);
		button.setHGapScaleFactor(1.0);
		button.setVGapScaleFactor(barHeight / button.getPreferredSize().getHeight());
	}

	public JCommandButton getFirstPageButton() {
		if (firstPageButton == null) {
			// Icon-only button, so the tooltip is its only label.
			firstPageButton = new JCommandButton("", new FirstLastIcon(CursorIcons.scaleByDpi(24), FirstLastIcon.FIRST));
			// Every button is styled against the page field's preferred height, so all of them
			// line up with that field.
			styleButton(firstPageButton, viewer.getToolbarControls().getPageField().getPreferredSize().getHeight());
			firstPageButton.setToolTipText(Localizer.AnnotationStrings.getString("FirstPage"));
		}
		return firstPageButton;
	}

	public JCommandButton getPreviousPageButton() {
		if (previousPageButton == null) {
			previousPageButton = new JCommandButton("", new NavigationArrowIcon(CursorIcons.scaleByDpi(24), NavigationArrowIcon.PREVIOUS));
			styleButton(previousPageButton, viewer.getToolbarControls().getPageField().getPreferredSize().getHeight());
			previousPageButton.setToolTipText(Localizer.AnnotationStrings.getString("PreviousPage"));
		}
		return previousPageButton;
	}

	public JCommandButton getNextPageButton() {
		if (nextPageButton == null) {
			nextPageButton = new JCommandButton("", new NavigationArrowIcon(CursorIcons.scaleByDpi(24), NavigationArrowIcon.NEXT));
			styleButton(nextPageButton, viewer.getToolbarControls().getPageField().getPreferredSize().getHeight());
			nextPageButton.setToolTipText(Localizer.AnnotationStrings.getString("NextPage"));
		}
		return nextPageButton;
	}

	public JCommandButton getLastPageButton() {
		if (lastPageButton == null) {
			lastPageButton = new JCommandButton("", new FirstLastIcon(CursorIcons.scaleByDpi(24), FirstLastIcon.LAST));
			styleButton(lastPageButton, viewer.getToolbarControls().getPageField().getPreferredSize().getHeight());
			lastPageButton.setToolTipText(Localizer.AnnotationStrings.getString("LastPage"));
		}
		return lastPageButton;
	}

	public JCommandButton getPreviousViewButton() {
		if (previousViewButton == null) {
			previousViewButton = new JCommandButton("", new SearchIcon(CursorIcons.scaleByDpi(24)));
			styleButton(previousViewButton, viewer.getToolbarControls().getPageField().getPreferredSize().getHeight());
			// The view-history and layout buttons narrow their horizontal gaps to 0.75, after
			// styleButton has set them to 1.0.
			previousViewButton.setHGapScaleFactor(0.75);
			previousViewButton.setToolTipText(Localizer.AnnotationStrings.getString("PreviousView"));
		}
		return previousViewButton;
	}

	public JCommandButton getNextViewButton() {
		if (nextViewButton == null) {
			nextViewButton = new JCommandButton("", new SearchArrowIcon(CursorIcons.scaleByDpi(24)));
			styleButton(nextViewButton, viewer.getToolbarControls().getPageField().getPreferredSize().getHeight());
			nextViewButton.setHGapScaleFactor(0.75);
			nextViewButton.setToolTipText(Localizer.AnnotationStrings.getString("NextView"));
		}
		return nextViewButton;
	}

	public JCommandToggleButton getSinglePageToggle() {
		if (singlePageToggle == null) {
			singlePageToggle = new JCommandToggleButton("", new AnnotationIcon(CursorIcons.scaleByDpi(24), AnnotationIcon.PM_SINGLE));
			styleButton(singlePageToggle, viewer.getToolbarControls().getPageField().getPreferredSize().getHeight());
			singlePageToggle.setHGapScaleFactor(0.75);
			singlePageToggle.setToolTipText(LabelBundle.PropertyStrings.getString("SinglePage")); //$NON-NLS-1$
		}
		return singlePageToggle;
	}

	public JCommandToggleButton getSinglePageContinuousToggle() {
		if (singlePageContinuousToggle == null) {
			singlePageContinuousToggle = new JCommandToggleButton("", new SplitIcon(CursorIcons.scaleByDpi(24), null));
			styleButton(singlePageContinuousToggle, viewer.getToolbarControls().getPageField().getPreferredSize().getHeight());
			singlePageContinuousToggle.setHGapScaleFactor(0.75);
			singlePageContinuousToggle.setToolTipText(LabelBundle.PropertyStrings.getString("SinglePageContinuous")); //$NON-NLS-1$
		}
		return singlePageContinuousToggle;
	}

	public JCommandToggleButton getFacingPageToggle() {
		if (facingPageToggle == null) {
			facingPageToggle = new JCommandToggleButton("", new CompareIcon(CursorIcons.scaleByDpi(24)));
			styleButton(facingPageToggle, viewer.getToolbarControls().getPageField().getPreferredSize().getHeight());
			facingPageToggle.setHGapScaleFactor(0.75);
			facingPageToggle.setToolTipText(LabelBundle.PropertyStrings.getString("FacingPage")); //$NON-NLS-1$
		}
		return facingPageToggle;
	}

	public JCommandToggleButton getFacingPageContinuousToggle() {
		if (facingPageContinuousToggle == null) {
			facingPageContinuousToggle = new JCommandToggleButton("", new BookIcon(CursorIcons.scaleByDpi(24)));
			styleButton(facingPageContinuousToggle, viewer.getToolbarControls().getPageField().getPreferredSize().getHeight());
			facingPageContinuousToggle.setHGapScaleFactor(0.75);
			facingPageContinuousToggle.setToolTipText(LabelBundle.PropertyStrings.getString("FacingPageContinuous")); //$NON-NLS-1$
		}
		return facingPageContinuousToggle;
	}

	public JCommandButton getZoomInButton() {
		if (zoomInButton == null) {
			zoomInButton = new JCommandButton("", new ZoomIcon(CursorIcons.scaleByDpi(24), Boolean.TRUE));
			styleButton(zoomInButton, viewer.getToolbarControls().getPageField().getPreferredSize().getHeight());
			zoomInButton.setToolTipText(Localizer.AnnotationStrings.getString("ZoomIn"));
		}
		return zoomInButton;
	}

	public JCommandButton getZoomOutButton() {
		if (zoomOutButton == null) {
			zoomOutButton = new JCommandButton("", new ZoomIcon(CursorIcons.scaleByDpi(24), Boolean.FALSE));
			styleButton(zoomOutButton, viewer.getToolbarControls().getPageField().getPreferredSize().getHeight());
			zoomOutButton.setToolTipText(Localizer.AnnotationStrings.getString("ZoomOut"));
		}
		return zoomOutButton;
	}

	/**
	 * Sets the host that is notified when this bar is removed.
	 */
	void setHost(CursorStatusTracker host) {
		this.host = host;
	}

	@Override
	public void removeNotify() {
		// super.removeNotify runs first; the host, if one is set, is told afterwards.
		super.removeNotify();

		// Notify the host that this bar was removed.
		if (host != null)
			host.removeAwtListenerFor(this);
	}

	public JProgressBar addProgressBar() {
		// Moves the view panel into a new panel that puts a progress bar before it, and returns
		// that bar. The bar has a range of 0 to 100, shows its percentage as text, and is sized
		// through the theme's scaling. Because a component has only one parent, adding the view
		// panel removes it from its old cell in this bar.
		JPanel progressBarPanel = new JPanel(new MigLayout("ins 0, gap 0"));

		JProgressBar progressBar = new JProgressBar(0, 100);
		progressBar.setPreferredSize(new Dimension(ThemeSettings.scale(65), ThemeSettings.scale(19)));
		progressBar.setStringPainted(true);

		progressBarPanel.add(progressBar, "gapright " + ThemeSettings.scale(30)); //$NON-NLS-1$

		progressBarPanel.add(getViewPanel());

		// The new panel is added as a fourth cell after the existing three, aligned to the right.
		add(progressBarPanel, "alignx right"); //$NON-NLS-1$

		return progressBar;
	}
}
