/*
 * Holds icon size choices for standard and touch use, plus a touch page-icon flag, in static
 * fields shared by the whole process. Setters replace an empty size with a default. serialize and
 * deserialize move all three values through an ActionSettings section named IconSettings.
 */
package com.solvalio.viewer;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.settings.ActionSettings;

public class IconSettings {
    private final static String ICON_SETTINGS_KEY = "IconSettings";
    private final static String STANDARD_SIZE_KEY = "StandardSize";
    private final static String TOUCH_SIZE_KEY = "TouchSize";
    private final static String TOUCH_PAGE_ICONS_KEY = "TouchPageIcons";

    public final static String SIZE_SMALL = "small";
    public final static String SIZE_MEDIUM = "medium";
    public final static String SIZE_LARGE = "large";
    public final static String SIZE_XLARGE = "xlarge";

    /**
     * Defaults are medium for standard icons, xlarge for touch icons, and page icons on.
     */
    private static String standardSize = SIZE_MEDIUM;
    private static String touchSize = SIZE_XLARGE;
    private static boolean touchPageIcons = true;

    /**
     * An empty size, as judged by ColorUtil.isEmpty, falls back to medium; any other string is
     * kept as given, without being checked against the SIZE constants.
     */
    public static void setStandardSize (String size) {
        standardSize = !ColorUtil.isEmpty(size) ? size : SIZE_MEDIUM;
    }

    public static String getStandardSize() {
        return standardSize;
    }

    /**
     * Same rule, falling back to xlarge.
     */
    public static void setTouchSize (String size) {
        touchSize = !ColorUtil.isEmpty(size) ? size : SIZE_XLARGE;
    }

    public static String getTouchSize() {
        return touchSize;
    }
    
    public static void setTouchPageIcons(boolean touchPageIcons) {
        IconSettings.touchPageIcons = touchPageIcons;
    }

    public static boolean isTouchPageIcons() {
        return touchPageIcons;
    }

    public static String serialize() {
        ActionSettings store = new ActionSettings (ICON_SETTINGS_KEY);
        store.put (STANDARD_SIZE_KEY, standardSize);
        store.put (TOUCH_SIZE_KEY, touchSize);
        // Written as "true" or "false" text so that deserialize can read it back with
        // ColorUtil.toBoolean.
        store.put (TOUCH_PAGE_ICONS_KEY, Boolean.toString(touchPageIcons));

        return store.toString();
    }
    
    public static void deserialize (String data) {
        ActionSettings store = new ActionSettings();
        store.parse(data);

        // The current values are passed as fallbacks for keys the text lacks; sizes read here skip
        // the setters' empty check.
        standardSize = store.getString(STANDARD_SIZE_KEY, standardSize);
        touchSize = store.getString(TOUCH_SIZE_KEY, touchSize);
        touchPageIcons = ColorUtil.toBoolean(store.get(TOUCH_PAGE_ICONS_KEY), touchPageIcons);
    }
}
