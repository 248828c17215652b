/*
 * Converts a preflight report into a Swing tree whose top node holds three children: a pass/fail
 * node listing rule results grouped by rule name, a document information node and a run
 * information node. Results with page index -1 go into a TreeMap, so their groups come first,
 * sorted by name. Page-bound results go into a Hashtable and follow in no defined order. Icons are
 * static fields set by the constructor, so an instance must be built before any tree, and each new
 * instance replaces the icons every tree uses.
 */
package com.solvalio.pdfStudio.gui;

import com.solvalio.pdf.DocumentInfo;
import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.pdf.dialogs.CursorIcons;
import com.solvalio.pdf.ui.NamedNode;
import com.solvalio.pdfStudio.util.LabelBundle;
import com.solvalio.preflight.profile.PreflightProfile;
import com.solvalio.preflight.profile.ProfileSettings;
import com.solvalio.preflight.results.PreflightReport;
import com.solvalio.preflight.results.PreflightRunInfo;
import com.solvalio.preflight.results.RuleResult;
import com.solvalio.preflightdoc.report.DocumentPreflightReport;
import com.solvalio.icons.CheckIcon;
import com.solvalio.mb.icons.BaseIcon;
import com.solvalio.mb.icons.CrossCircleIcon;
import com.solvalio.mb.icons.UserIcon2;
import com.solvalio.mb.icons.WarningIcon;

import java.awt.Color;
import java.text.DateFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

public class PreflightResultsTree {

	/**
	 * Public and shared by all instances; null until the constructor first runs.
	 */
	public static Icon failIcon, successIcon;

	private static Icon infoIcon;

	private static Icon warningIcon;

	private static Icon errorIcon;

	/**
	 * Any failure is printed and swallowed. The failing icon and those after it keep their
	 * previous value, which is null on the first run.
	 */
	public PreflightResultsTree() {
		// Get the icons for the tree:
		try {
			failIcon = new CrossCircleIcon(CursorIcons.scaleByDpi(16), new Color(0xd86344));
			infoIcon = new UserIcon2(CursorIcons.scaleByDpi(16), BaseIcon.iconColor);
			successIcon = new CheckIcon(CursorIcons.scaleByDpi(16), new Color(0x76a797));

			warningIcon = new WarningIcon(CursorIcons.scaleByDpi(16), true, false, new Color(0xd86344));
			errorIcon = new WarningIcon(CursorIcons.scaleByDpi(16), true, true, new Color(0xd86344));

		} catch (Throwable t) {
			t.printStackTrace();
		}

	}

	/*
	 * Create the tree containing the preflight results, optionally hide any passing rules.
	 */

	public DefaultMutableTreeNode createResultsNode(PreflightReport report, PreflightProfile profile, boolean bHidePassing) {
		Hashtable<String, Vector<RuleResult>> ruleFailures = new Hashtable<String, Vector<RuleResult>>();
		TreeMap<String, Vector<RuleResult>> ruleErrors = new TreeMap<String, Vector<RuleResult>>();

		List<RuleResult> ruleResults = report.getResults();

		for (int i = 0; i < ruleResults.size(); i++) {
			RuleResult result = (RuleResult) ruleResults.get(i);

			// When hiding passing rules, only results that are both warnings and passed are
			// dropped. A passed result that is not a warning is still shown.
			if (!bHidePassing || (!result.isWarning() || !result.isPassed())) {
				if (result.getPageIndex() != -1)
					addToGroup(result, ruleFailures);
				else
					addToGroup(result, ruleErrors);
			}
		}

		DefaultMutableTreeNode errorsNode = new DefaultMutableTreeNode(LabelBundle.lookup.getString("Results"));

		NamedNode rootNode = null;

		// The root label is the profile name plus " Succeeded" or " Failed". It follows the
		// report's overall outcome, not the grouped results.
		if (report.isSuccess())
			rootNode = new NamedNode(profile.getName() + " Succeeded", successIcon);
		else
			rootNode = new NamedNode(profile.getName() + " Failed", failIcon);

		addGroupNodes(ruleErrors, rootNode, bHidePassing, ProfileSettings.separatesErrorsAndWarnings(profile));
		addGroupNodes(ruleFailures, rootNode, bHidePassing, ProfileSettings.separatesErrorsAndWarnings(profile));

		errorsNode.add(rootNode);

		errorsNode.add(createDocumentInfoNode(report));

		errorsNode.add(createPreflightInfoNode(report, profile));

		return errorsNode;
	}

	/*
	 * Build the node containing information on the preflight run.
	 */

	private DefaultMutableTreeNode createPreflightInfoNode(PreflightReport report, PreflightProfile profile) {
		PreflightRunInfo reportInfo = report.getRunInfo();

		DefaultMutableTreeNode infoNode = new DefaultMutableTreeNode("Preflight Information");
		infoNode.add(new NamedNode("Profile: " + profile.getName(), infoIcon));
		infoNode.add(new NamedNode("Version: " + reportInfo.getVersion(), infoIcon));

		// Uses the default locale's medium date and time style.
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

		infoNode.add(new NamedNode("Date: " + df.format(reportInfo.getDate()), infoIcon));
		infoNode.add(new NamedNode("User: " + reportInfo.getUserName(), infoIcon));
		infoNode.add(new NamedNode("Computer: " + reportInfo.getComputerName(), infoIcon));
		infoNode.add(new NamedNode("Oper System: " + reportInfo.getOperatingSystem(), infoIcon));

		infoNode.add(new NamedNode("Duration: " + formatDuration(reportInfo.getDuration()), infoIcon));
		return infoNode;
	}

	/**
	 * Integer division truncates rather than rounds: 999 gives "999 ms", 59999 gives "59 s" and
	 * 125000 gives "2 mins".
	 */
	private String formatDuration(long duration) {
		if (duration < 1000) {
			return duration + " ms";
		} else if (duration < 60000) {
			return duration / 1000 + " s";
		} else {
			return duration / 60000 + " mins";
		}
	}

	/*
	 * Build the node containing information on the document being checked.
	 */

	private DefaultMutableTreeNode createDocumentInfoNode(PreflightReport report) {
		DefaultMutableTreeNode docInfoNode = new DefaultMutableTreeNode("Document Information");

		// The report must be a DocumentPreflightReport, or this cast throws ClassCastException.
		DocumentInfo reportInfo = ((DocumentPreflightReport) report).getDocumentInfo();

		// An empty title falls back to the name of the document's PDF source, so the title row is
		// always present. The author, creator and producer rows appear only when set.
		if (!ColorUtil.isEmpty(reportInfo.getTitle())) {
			docInfoNode.add(new NamedNode("Title: " + reportInfo.getTitle(), infoIcon));
		} else {
			docInfoNode.add(new NamedNode("Title: " + ((DocumentPreflightReport) report).getDocument().getPDFSource().getName(), infoIcon));
		}

		if (!ColorUtil.isEmpty(reportInfo.getAuthor()))
			docInfoNode.add(new NamedNode("Author: " + reportInfo.getAuthor(), infoIcon));

		if (!ColorUtil.isEmpty(reportInfo.getCreator()))
			docInfoNode.add(new NamedNode("Creator: " + reportInfo.getCreator(), infoIcon));

		if (!ColorUtil.isEmpty(reportInfo.getProducer()))
			docInfoNode.add(new NamedNode("Producer: " + reportInfo.getProducer(), infoIcon));

		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

		if (reportInfo.getCreationDate() != null)
			docInfoNode.add(new NamedNode("Created: " + df.format(reportInfo.getCreationDate()), infoIcon));

		if (reportInfo.getModDate() != null)
			docInfoNode.add(new NamedNode("Modified: " + df.format(reportInfo.getModDate()), infoIcon));

		docInfoNode.add(new NamedNode("Page Count: " + reportInfo.getPageCount(), infoIcon));
		return docInfoNode;
	}

	/**
	 * Appends to the group keyed by rule name and creates the group on first use. Results keep
	 * their report order within a group.
	 */
	private void addToGroup(RuleResult result, Map<String, Vector<RuleResult>> resultsList) {
		Vector<RuleResult> groupList = resultsList.get(result.getRuleName());

		if (groupList == null) {
			groupList = new Vector<RuleResult>();
			resultsList.put(result.getRuleName(), groupList);
		}

		groupList.add(result);
	}

	/**
	 * Adds one node per rule group, with a child for each kept result. The group icon is chosen by
	 * severity: fail outranks error, which outranks the starting warning icon.
	 */
	private void addGroupNodes(Map<String, Vector<RuleResult>> ruleGroups, DefaultMutableTreeNode rootNode,
			boolean bHidePassing, boolean bSeparateErrorWarnings) {
		for (String groupName : ruleGroups.keySet()) {
			Vector<RuleResult> errorGroup = ruleGroups.get(groupName);

			// Provisional title from the full group size. It is replaced below with the count of
			// results that pass the filter.
			String title = groupName + ": " + errorGroup.size() + " times.";

			NamedNode groupNode = new NamedNode(title, warningIcon);

			Icon currIcon = warningIcon;

			int expectedSize = 0;
			for (int i = 0; i < errorGroup.size(); i++) {
				RuleResult result = (RuleResult) errorGroup.get(i);

				if (!bHidePassing || (!result.isWarning() || !result.isPassed())) {
					expectedSize++;
					// With errors and warnings separated, an unpassed warning shows the error
					// icon, a passed warning the warning icon, and anything that is not a warning
					// the fail icon. Without separation every kept result shows the fail icon. For
					// example, an unpassed warning followed by a non-warning makes the group icon
					// fail.
					if (bSeparateErrorWarnings && result.isWarning() && !result.isPassed()) {
						groupNode.add(new NamedNode(result.toString(), errorIcon));
						if (currIcon != failIcon)
							currIcon = errorIcon;
					} else if (bSeparateErrorWarnings && result.isWarning() && result.isPassed()) {
						groupNode.add(new NamedNode(result.toString(), warningIcon));
					} else {
						groupNode.add(new NamedNode(result.toString(), failIcon));
						currIcon = failIcon;
					}
				}
			}

			groupNode.setIcon(currIcon);
			groupNode.setUserObject(groupName + ": " + expectedSize + " times.");

			rootNode.add(groupNode);
		}
	}
}
