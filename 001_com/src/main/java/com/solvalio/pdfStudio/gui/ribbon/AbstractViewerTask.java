/*
 * Base for ribbon tabs tied to a MainFrame viewer: subclasses build the RibbonTask, and the shared
 * helpers toggle pro features on its bands, lazily build a text-selection tooltip, and turn an
 * ActionSettings tree into a JRibbonBand. createBand filters the settings' children against
 * MenuBuilder.buttonStates and the restricted-platform exclusions, gives each remaining button a
 * priority by its position, and then attaches resize policies from createResizePolicies based on
 * the button count.
 */
package com.solvalio.pdfStudio.gui.ribbon;

import com.solvalio.settings.ActionSettings;
import com.solvalio.mb.icons.HelpIcon;
import org.pushingpixels.flamingo.api.common.RichTooltip;
import org.pushingpixels.flamingo.api.common.icon.EmptyResizableIcon;
import org.pushingpixels.flamingo.api.ribbon.AbstractRibbonBand;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.JRibbonBand;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.QProRibbonBand;
import org.pushingpixels.flamingo.api.ribbon.RibbonElementPriority;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.RibbonTask;
import com.solvalio.org.pushingpixels.flamingo.api.ribbon.resize.CoreRibbonResizePolicies;
import org.pushingpixels.flamingo.api.ribbon.resize.IconRibbonBandResizePolicy;
import org.pushingpixels.flamingo.api.ribbon.resize.RibbonBandResizePolicy;
import org.pushingpixels.flamingo.internal.ui.ribbon.JBandControlPanel;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.Localizer;
import com.solvalio.pdf.dialogs.Platform;
import com.solvalio.pdfStudio.gui.DocumentActions;
import com.solvalio.pdfStudio.gui.StudioApp;
import com.solvalio.pdfStudioViewer.controller.DocumentTabController;
import com.solvalio.pdfStudioViewer.controller.MainFrame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public abstract class AbstractViewerTask {

	protected MainFrame viewer;
	protected RichTooltip tooltip = null;

	public AbstractViewerTask(MainFrame viewer) {
		this.viewer = viewer;
	}

	abstract public RibbonTask createTask();

	/**
	 * The task of this tab (made on the first call to createTask).
	 */
	public RibbonTask getTask() {
		// Calls createTask on every call; whether the same task comes back each time depends on
		// the subclass's createTask.
		return createTask();
	}

	public void setProEnabled(boolean enabled) {

		// Only bands that are QProRibbonBand are changed; other band types keep their state.
		for (AbstractRibbonBand band : createTask().getBands()) {
			if (band instanceof QProRibbonBand)
				((QProRibbonBand) band).setProFeaturesEnabled(enabled);
		}
	}

	protected RichTooltip getTooltip() {
		// Built once and cached in the field, so later calls return the same tooltip object.
		if (tooltip == null) {
			tooltip = new RichTooltip();
			tooltip.setTitle(Localizer.AnnotationStrings.getString("SelectText")); //$NON-NLS-1$
			// On Mac the description comes from the localized strings; elsewhere it is fixed
			// English text plus a help footer with icon.
			if (Platform.isMac())
				tooltip.addDescriptionSection(Localizer.AnnotationStrings.getString("SelectTextTooltipMac")); //$NON-NLS-1$
			else
			{
				tooltip.addDescriptionSection("Select text in the document."); //$NON-NLS-1$
				tooltip.addDescriptionSection("To select a rectangular area of text, hold the Ctrl key down."); //$NON-NLS-1$
				tooltip.addFooterSection("Press F1 for more help."); //$NON-NLS-1$
				tooltip.setFooterImage(new HelpIcon(16).toImage());
			}
		}
		
		return tooltip;
	}

	public MainFrame getViewer() {
		return viewer;
	}
	
	public static JRibbonBand createBand(ActionSettings as, DocumentTabController docActions, RibbonManager ribbonManager, String variation, Vector<String> toolbarButtons) {
		// A null settings node or one with no children yields no band, so callers get null.
		if (as == null || as.getChildCount() == 0)
			return null;

		JRibbonBand ribbonBand = new JRibbonBand(as.getName(), new EmptyResizableIcon(16));

		// remove buttons that are unset.
		Object rs[] = MenuBuilder.buttonStates.keySet().toArray();
		boolean customize = false;

		for (ActionSettings aSettings : as.getChildren()) {
			if (ColorUtil.isEqual(aSettings.getName(), "CustomizeToolbars")) { //$NON-NLS-1$
				customize = true;
				// The name is rewritten to the literal because the later checks compare it with ==
				// against that same literal, which matches only the identical string object.
				aSettings.setName("CustomizeToolbars"); //$NON-NLS-1$
				continue;
			}
			String s = MenuBuilder.resolveDisplayName(aSettings.getName());

			if ( Platform.isRestricted() && MenuBuilder.excludedItemNames.contains(s)){
				as.removeChild(aSettings);
				continue;
			}
	
			
			// A child stays only if some buttonStates map holds its display name with a state that
			// passes the check below, which breaks out; reaching the last map without a break
			// removes it. With no maps at all the loop does not run and the child stays.
			for (int i = 0; i < rs.length; i++) {
				HashMap<String, Boolean> rs1 = MenuBuilder.buttonStates.get(rs[i]);
				if (rs1.containsKey(s)) {
					Set<String> titles = rs1.keySet();
					for (String title : titles) {
						// Titles containing a space are skipped; the first space-free title
						// matching s becomes the child's name.
						if (title.contains(" ")) continue; //$NON-NLS-1$
						if (ColorUtil.isEqual(title, s)) {
							aSettings.setName(title);
							break;
						}
					}
					
					if (rs1.get(s) == MenuBuilder.FLAG_UNSET
							|| docActions instanceof DocumentActions && (((DocumentActions) docActions).getDocumentOptions().isProfessional() || StudioApp.isUnrestricted() || rs1.get(s) == MenuBuilder.FLAG_OFF))
						break;
				}
				if (i == rs.length - 1)
					as.removeChild(aSettings);
			}
		}

		int count1 = as.getChildren().size() - (customize ? 1 : 0);
		// The remainder of count1 / 3 goes to TOP, or three when it divides evenly, and the rest
		// fill blocks of three. For count1 = 7: mediumStart = 1, lowStart = 4, so index 0 is TOP,
		// 1 to 3 MEDIUM, 4 on LOW; for count1 = 6: 0 to 2 TOP, 3 to 5 MEDIUM.
		int mediumStart = count1 % 3 + ((count1 % 3 == 0) ? 3 : 0);
		int lowStart = mediumStart + 3;
		for (int z = 0; z < count1 + (customize ? 1 : 0); z++) {
			// The customize entry starts a new group, is not added to toolbarButtons, and always
			// gets TOP priority; its index still counts toward the ranges above.
			if (as.getChild(z).getName() == "CustomizeToolbars") { //$NON-NLS-1$
				ribbonBand.startGroup(false);
			}
			else if (toolbarButtons != null) {
				toolbarButtons.add(MenuBuilder.resolveDisplayName(as.getChild(z).getName()));
			}

			// FastSign is recorded in toolbarButtons but gets no command button; the scan controls
			// are inserted in their own group instead.
			if (ColorUtil.isEqual(as.getChild(z).getName(), "FastSign")) { //$NON-NLS-1$
				ribbonBand.startGroup();
				MenuBuilder.createScanBand(docActions, ribbonBand);
				ribbonBand.startGroup();
				continue;
			}
			ribbonBand.addCommandButton(
					MenuBuilder.createButton(MenuBuilder.resolveDisplayName(as.getChild(z).getName()), docActions, ribbonManager, false, variation),
					as.getChild(z).getName() == "CustomizeToolbars" ? RibbonElementPriority.TOP : z < mediumStart ? RibbonElementPriority.TOP : z < lowStart ? RibbonElementPriority.MEDIUM : RibbonElementPriority.LOW); //$NON-NLS-1$
		}
		ribbonBand.setResizePolicies(createResizePolicies(ribbonBand.getControlPanel(), count1));

		return ribbonBand;
	}
	
	
	/**
	 * None is always first and the icon-only policy always last. For count1 = 6 the list is None,
	 * Mirror, High2MidSkipMid, High2Mid, High2Low, icon; for count1 = 8 it is None, Low2Mid,
	 * Mid2Mid, Mirror, Mid2Low, icon; for 3 or fewer it is None, High2Mid, High2Low, icon.
	 */
	protected static List<RibbonBandResizePolicy> createResizePolicies(JBandControlPanel controlPanel, int count1) {
		List<RibbonBandResizePolicy> policies = new ArrayList<RibbonBandResizePolicy>();
		policies.add(new CoreRibbonResizePolicies.None(controlPanel));
		if (count1 >= 7) {
			policies.add(new CoreRibbonResizePolicies.Low2Mid(controlPanel));
			policies.add(new CoreRibbonResizePolicies.Mid2Mid(controlPanel));
		}
		if (count1 > 3) {
			policies.add(new CoreRibbonResizePolicies.Mirror(controlPanel));
		}
		if (count1 > 3 && count1 != 6 && count1 != 9) {
			policies.add(new CoreRibbonResizePolicies.Mid2Low(controlPanel));
		}
		else {
			if (count1 == 6 || count1 == 9) {
				policies.add(new CoreRibbonResizePolicies.High2MidSkipMid(controlPanel));
			}
			policies.add(new CoreRibbonResizePolicies.High2Mid(controlPanel));
			policies.add(new CoreRibbonResizePolicies.High2Low(controlPanel));
		}
		policies.add(new IconRibbonBandResizePolicy(controlPanel));
		return policies;
	}
}
