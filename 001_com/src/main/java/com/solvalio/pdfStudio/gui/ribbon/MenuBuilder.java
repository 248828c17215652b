package com.solvalio.pdfStudio.gui.ribbon;
import com.solvalio.org.pushingpixels.flamingo.api.common.icon.EmptyResizableIcon;
import com.solvalio.pdfStudio.gui.CommandIds;
import com.solvalio.icons.CheckIcon;
import com.solvalio.mb.icons.BaseIcon;

import java.awt.Color;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Vector;
import javax.swing.UIManager;

public class MenuBuilder implements CommandIds {
	public static HashMap<String, BaseIcon> icons;
	private static Vector<String> nonStickyCommands;
	private static Vector<String> collapsedItems;
	private static final int iconSize;
	private static final CheckIcon activeIcon;
	private static final EmptyResizableIcon blankIcon;


	public static final String taskLabel = "Task";


	/**
	 * The colour is read once, when the class loads, so a later look-and-feel change is not picked
	 * up. Color(int) ignores the alpha byte, so the copy is always opaque. If the key is missing,
	 * getColor returns null and class initialisation fails.
	 */
	private static final Color accentColor = new Color(UIManager.getColor("accentColorForeground").getRGB());

	// Tri-state flag values for menu items: unset (null), off and on
	public static final Boolean FLAG_UNSET = null;
	/**
	 * Autoboxing yields the cached Boolean instances, so == against FLAG_OFF and FLAG_ON matches.
	 * A null FLAG_UNSET value looks the same to get() as an absent key, so use containsKey to tell
	 * them apart.
	 */
	public static final Boolean FLAG_OFF = false;
	public static final Boolean FLAG_ON = true;
	
	/**
	 * LinkedHashMap keeps insertion order, so items come back in the order they were put. Only
	 * this map is created at declaration; the others start as null.
	 */
	public static LinkedHashMap<String, Boolean> fileTabItems = new LinkedHashMap<String, Boolean>();
	public static LinkedHashMap<String, Boolean> homeTabItems;
	public static LinkedHashMap<String, Boolean> commentTabItems;
	public static LinkedHashMap<String, Boolean> commentQuickAccessItems;
	public static LinkedHashMap<String, Boolean> drawToolItems;
	public static LinkedHashMap<String, Boolean> exportItems;
	public static LinkedHashMap<String, Boolean> documentEditItems;
	public static LinkedHashMap<String, Boolean> documentTabItems;
	public static LinkedHashMap<String, Boolean> pagesTabItems;
	public static LinkedHashMap<String, Boolean> pagesQuickAccessItems;
	public static LinkedHashMap<String, Boolean> convertTabItems;
	public static LinkedHashMap<String, Boolean> formsTabItems;
	public static LinkedHashMap<String, Boolean> secureTabItems;
	public static LinkedHashMap<String, Boolean> formsQuickAccessItems;
	public static LinkedHashMap<String, Boolean> secureQuickAccessItems;
	public static LinkedHashMap<String, Boolean> viewTabItems;
	public static LinkedHashMap<String, Boolean> viewQuickAccessItems;
	public static LinkedHashMap<String, Boolean> batchTabItems;
	public static LinkedHashMap<String, Boolean> batchActions;
	public static LinkedHashMap<String, Boolean> helpTabItems;
	public static LinkedHashMap<String, Boolean> helpQuickAccessItems;
	
	public static LinkedHashMap<String, Boolean> lockedConvertItems;
	public static LinkedHashMap<String, Boolean> lockedEditItems;
	
	public static HashMap<String, String> viewerItemTitles;
	public static HashMap<String, String> lockedItemTitles;
	public static Vector<String> excludedItemNames;
	
	/**
	 * These HashMaps give no iteration order, unlike the LinkedHashMap item lists.
	 */
	public static HashMap<String, HashMap<String, Boolean>> dropdownMenus;
	
	public static Vector<String> signatureStampItems;

	public static Vector<String> signatureSessionItems;
	

	public static HashMap<String, String> actionLabels;
	public static HashMap<String, String> actionDescriptions;
	public static HashMap<String, String> actionKeywords;
	
	public static HashMap<String, String> cropLabels;

	public static HashMap<String, String> alternateTitles;

	
	public static LinkedHashMap<String, HashMap<String, Boolean>> buttonStates;
	
	public static Vector<String> tabNames;

	private static HashMap<String, String> accessKeys;

	public static HashMap<String, Vector<String>> dropdownSubitems;
	
	public static Vector<String> dropdownMenus2;
	
	public static HashMap<String, Vector<String>> customMenuItems;
	
	public static Vector<String> compactHiddenItems;
	
	public static Vector<String> annotationItems;
	
	public static Vector<String> quickAccessItems;
	
	public static Vector<String> formCommands;

	public static Vector<String> editModeItems;
	
	public static LinkedHashMap<String, Vector<String>> groupedSubitems;

}
