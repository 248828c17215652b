package com.solvalio.org.pushingpixels.flamingo.api.ribbon;

import java.util.List;
import java.util.Map;

import javax.swing.UIManager;

import org.pushingpixels.flamingo.api.common.CommandButtonDisplayState;
import org.pushingpixels.flamingo.api.common.JCommandButton;
import org.pushingpixels.flamingo.api.common.JCommandToggleButton;
import org.pushingpixels.flamingo.api.common.StringValuePair;
import org.pushingpixels.flamingo.api.common.icon.ResizableIcon;
import org.pushingpixels.flamingo.api.ribbon.AbstractRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.RibbonElementPriority;
import org.pushingpixels.flamingo.internal.ui.ribbon.BasicRibbonBandUI;

import com.solvalio.org.pushingpixels.flamingo.internal.ui.ribbon.JRibbonGallery;

/**
 * A ribbon band that knows its task, and whose collapsed state shows a toggle button.
 */
public class JRibbonBand extends org.pushingpixels.flamingo.api.ribbon.JRibbonBand {

	/**
	 * Gallery buttons showing a stamp's picture: a landscape picture, without text.
	 */
	public static final CommandButtonDisplayState GALLERY_STAMP = BIG_FIXED_LANDSCAPE;

	/**
	 * Menu buttons showing a stamp's picture at the picture's own size.
	 */
	public static final CommandButtonDisplayState STAMP = CommandButtonDisplayState.FIT_TO_ICON;

	RibbonTask ribbonTask;

	public JRibbonBand(String title, ResizableIcon icon) {
		super(title, icon);
	}

	@Override
	public void updateUI() {
		if (UIManager.get(getUIClassID()) != null) {
			super.updateUI();
		} else {
			setUI(new ToggleCollapsedBandUI());
		}
	}

	/**
	 * The task this band was given to, or null.
	 */
	public RibbonTask getRibbonTask() {
		return ribbonTask;
	}

	/**
	 * The button that stands for the band while the band is collapsed, or null.
	 */
	public JCommandButton getCollapsedButton() {
		return getUI() instanceof BasicRibbonBandUI ? (JCommandButton) ((BasicRibbonBandUI) getUI()).getCollapsedButton() : null;
	}

	/**
	 * Starts a new group of controls, as {@link #startGroup()} does. The flag tells whether the group
	 * is set off from the one before it; flamingo 7.3 sets off every group alike, with the gap
	 * between groups.
	 */
	public int startGroup(boolean separated) {
		return startGroup();
	}

	/**
	 * Adds a gallery whose toggle group and expand button can be reached through
	 * {@link JRibbonGallery}.
	 */
	@Override
	public void addRibbonGallery(String galleryName, List<StringValuePair<List<JCommandToggleButton>>> galleryButtons,
			Map<RibbonElementPriority, Integer> galleryVisibleButtons, int preferredPopupMaxButtonColumns,
			int preferredPopupMaxVisibleButtonRows, CommandButtonDisplayState buttonDisplayState, RibbonElementPriority priority) {
		JRibbonGallery gallery = new JRibbonGallery();
		gallery.setButtonDisplayState(buttonDisplayState);
		gallery.setName(galleryName);
		for (Map.Entry<RibbonElementPriority, Integer> visibleButtons : galleryVisibleButtons.entrySet()) {
			gallery.setPreferredVisibleButtonCount(visibleButtons.getKey(), visibleButtons.getValue());
		}
		gallery.setGroupMapping(galleryButtons);
		gallery.setPreferredPopupPanelDimension(preferredPopupMaxButtonColumns, preferredPopupMaxVisibleButtonRows);
		addRibbonGallery(gallery, priority);
	}

	/**
	 * The basic band look, with a toggle button for the collapsed band.
	 */
	static class ToggleCollapsedBandUI extends BasicRibbonBandUI {

		@Override
		protected void installComponents() {
			super.installComponents();

			JCommandButton plainButton = collapsedButton;
			com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleButton toggleButton = new com.solvalio.org.pushingpixels.flamingo.api.common.JCommandToggleButton(
					ribbonBand.getTitle(), ribbonBand.getIcon());
			toggleButton.setDisplayState(plainButton.getDisplayState());
			toggleButton.setCommandButtonKind(plainButton.getCommandButtonKind());
			toggleButton.setPopupKeyTip(plainButton.getPopupKeyTip());

			int index = ribbonBand.getComponentZOrder(plainButton);
			ribbonBand.remove(plainButton);
			ribbonBand.add(toggleButton, index);
			collapsedButton = toggleButton;
		}
	}

	static void setRibbonTask(AbstractRibbonBand<?> band, RibbonTask task) {
		if (band instanceof JRibbonBand) {
			((JRibbonBand) band).ribbonTask = task;
		}
	}
}
