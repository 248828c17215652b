/*
 * Keeps initial-view choices for page mode, page layout and magnification, each with an override
 * flag, at two levels: static defaults shared by the process and values held by each instance. The
 * package-private constructor copies the defaults once, so changing a default later leaves
 * existing instances as they were. Each string setter accepts only a fixed set of names, an empty
 * value, or, for magnification, a number of at least 10. serialize and deserialize carry only the
 * static defaults, through an ActionSettings section named by INITIAL_VIEW_KEY.
 */
package com.solvalio.viewer;

import com.solvalio.pdf.dialogs.ColorUtil;
import com.solvalio.settings.ActionSettings;

public class InitialViewSettings {
    
    public final static String INITIAL_VIEW_KEY = "InitialView";

    private final static String PAGE_MODE_KEY = "PageMode";
    private final static String PAGE_LAYOUT_KEY = "PageLayout";
    private final static String MAGNIFICATION_KEY = "Magnification";
    private final static String OVERRIDE_PAGE_MODE_KEY = "OverridePageMode";
    private final static String OVERRIDE_PAGE_LAYOUT_KEY = "OverridePageLayout";
    private final static String OVERRIDE_MAGNIFICATION_KEY = "OverrideMagnification";
    

    /**
     * Defaults start unset, with null strings and false flags, until a setter or deserialize
     * supplies them; they seed each new instance.
     */
    private static String defaultPageMode = null;
    private static String defaultPageLayout = null;
    private static String defaultMagnification = null;
    private static boolean defaultOverridePageMode = false;
    private static boolean defaultOverridePageLayout = false;
    private static boolean defaultOverrideMagnification = false;

    /**
     * Instance values; the constructor overwrites these initializers with the current defaults.
     */
    private String pageMode = null;
    private String pageLayout = null;
    private String magnification = null;

    private boolean overridePageMode = false;
    private boolean overridePageLayout = false;
    private boolean overrideMagnification = false;

    
    /**
     * Takes a snapshot of the defaults at construction: after setDefaultPageLayout("TwoPageLeft"),
     * new instances start with TwoPageLeft, while instances built earlier keep their old value.
     */
    InitialViewSettings () {
        this.pageMode = getDefaultPageMode();
        this.pageLayout = getDefaultPageLayout();
        this.magnification = getDefaultMagnification();
        this.overridePageMode = isDefaultOverridePageMode();
        this.overridePageLayout = isDefaultOverridePageLayout();
        this.overrideMagnification = isDefaultOverrideMagnification();
    }

    public static String getDefaultPageMode() {
        return defaultPageMode;
    }

    /**
     * Throws IllegalArgumentException for any value that matches none of the four mode names and
     * is not empty per ColorUtil.isEmpty. Otherwise, including when empty, the value is stored
     * unchanged.
     */
    public static void setDefaultPageMode (String defaultPageMode) {
        if (!ColorUtil.isEqual ("UseNone", defaultPageMode) &&
            !ColorUtil.isEqual ("UseThumbs", defaultPageMode) &&
            !ColorUtil.isEqual ("UseOutlines", defaultPageMode) &&
            !ColorUtil.isEqual ("UseAttachments", defaultPageMode) &&
            !ColorUtil.isEmpty(defaultPageMode)) {
            throw new IllegalArgumentException ("Invalid value: " + defaultPageMode);
        }

        InitialViewSettings.defaultPageMode = defaultPageMode;
    }

    public static String getDefaultPageLayout() {
        return defaultPageLayout;
    }

    /**
     * Same scheme with six layout names: "TwoColumnLeft" is stored, while "TwoColumns" throws.
     */
    public static void setDefaultPageLayout (String defaultLayout) {
        if (!ColorUtil.isEqual ("OneColumn", defaultLayout) &&
            !ColorUtil.isEqual ("SinglePage", defaultLayout) &&
            !ColorUtil.isEqual ("TwoColumnLeft", defaultLayout) &&
            !ColorUtil.isEqual ("TwoPageLeft", defaultLayout) &&
            !ColorUtil.isEqual ("TwoColumnRight", defaultLayout) &&
            !ColorUtil.isEqual ("TwoPageRight", defaultLayout) &&
            !ColorUtil.isEmpty(defaultLayout)) {
            throw new IllegalArgumentException ("Invalid value: " + defaultLayout);
        }
        
        InitialViewSettings.defaultPageLayout = defaultLayout;
    }

    public static String getDefaultMagnification() {
        return defaultMagnification;
    }

    public static void setDefaultMagnification (String magnification) {
        try {
            if (ColorUtil.isEqual ("FitH", magnification) ||
                ColorUtil.isEqual ("Fit", magnification) ||
                ColorUtil.isEqual ("FitActual", magnification) ||
                ColorUtil.isEmpty(magnification) ||
                ColorUtil.toDouble (magnification) >= 10.0) {
                InitialViewSettings.defaultMagnification = magnification;
            }
        } catch (Exception e) {
            throw new IllegalArgumentException ("Invalid value: " + magnification);
        }
    }

    public static boolean isDefaultOverridePageMode() {
        return defaultOverridePageMode;
    }

    public static void setDefaultOverridePageMode (boolean overridePageMode) {
        InitialViewSettings.defaultOverridePageMode = overridePageMode;
    }

    public static boolean isDefaultOverridePageLayout() {
        return defaultOverridePageLayout;
    }

    public static void setDefaultOverridePageLayout (boolean overridePageLayout) {
        InitialViewSettings.defaultOverridePageLayout = overridePageLayout;
    }
    
    public static boolean isDefaultOverrideMagnification() {
        return defaultOverrideMagnification;
    }

    public static void setDefaultOverrideMagnification (boolean overrideMagnification) {
        InitialViewSettings.defaultOverrideMagnification = overrideMagnification;
    }
    
    public String getPageMode() {
        return pageMode;
    }

    /**
     * Same validation as setDefaultPageMode, applied to this instance only.
     */
    public void setPageMode (String pageMode) {
        if (!ColorUtil.isEqual ("UseNone", pageMode) &&
            !ColorUtil.isEqual ("UseThumbs", pageMode) &&
            !ColorUtil.isEqual ("UseOutlines", pageMode) &&
            !ColorUtil.isEqual ("UseAttachments", pageMode) &&
            !ColorUtil.isEmpty(pageMode)) {
            throw new IllegalArgumentException ("Invalid value: " + pageMode);
        }

        this.pageMode = pageMode;
    }

    public String getPageLayout() {
        return pageLayout;
    }

    /**
     * Same validation as setDefaultPageLayout, applied to this instance only.
     */
    public void setPageLayout (String pageLayout) {
        if (!ColorUtil.isEqual ("OneColumn", pageLayout) &&
            !ColorUtil.isEqual ("SinglePage", pageLayout) &&
            !ColorUtil.isEqual ("TwoColumnLeft", pageLayout) &&
            !ColorUtil.isEqual ("TwoPageLeft", pageLayout) &&
            !ColorUtil.isEqual ("TwoColumnRight", pageLayout) &&
            !ColorUtil.isEqual ("TwoPageRight", pageLayout) &&
            !ColorUtil.isEmpty(pageLayout)) {
            throw new IllegalArgumentException ("Invalid value: " + pageLayout);
        }

        this.pageLayout = pageLayout;
    }

    public String getMagnification() {
        return magnification;
    }

    /**
     * Same rules as setDefaultMagnification: "150" is stored, "8" leaves the field unchanged, and
     * a failing check throws IllegalArgumentException.
     */
    public void setMagnification (String magnification) {
        try {
            if (ColorUtil.isEqual ("FitH", magnification) ||
            ColorUtil.isEqual ("Fit", magnification) ||
            ColorUtil.isEqual ("FitActual", magnification) ||
            ColorUtil.isEmpty(magnification) ||
            ColorUtil.toDouble (magnification) >= 10.0) {
                this.magnification = magnification;
            }
        } catch (Exception e) {
            throw new IllegalArgumentException ("Invalid value: " + magnification);
        }
    }

    public boolean isOverridePageMode() {
        return overridePageMode;
    }

    public void setOverridePageMode (boolean overridePageMode) {
        this.overridePageMode = overridePageMode;
    }

    public boolean isOverridePageLayout() {
        return overridePageLayout;
    }

    public void setOverridePageLayout (boolean overridePageLayout) {
        this.overridePageLayout = overridePageLayout;
    }

    public boolean isOverrideMagnification() {
        return overrideMagnification;
    }

    public void setOverrideMagnification(boolean overrideMagnification) {
        this.overrideMagnification = overrideMagnification;
    }

    /**
     * Writes only the static defaults, with the flags as "true"/"false" text; instance values are
     * not included.
     */
    public static String serialize() {
        ActionSettings store = new ActionSettings (INITIAL_VIEW_KEY);
        store.put (PAGE_MODE_KEY, defaultPageMode);
        store.put (PAGE_LAYOUT_KEY,defaultPageLayout);
        store.put(MAGNIFICATION_KEY, defaultMagnification);
        store.put (OVERRIDE_PAGE_MODE_KEY, Boolean.toString(defaultOverridePageMode));
        store.put (OVERRIDE_PAGE_LAYOUT_KEY, Boolean.toString(defaultOverridePageLayout));
        store.put (OVERRIDE_MAGNIFICATION_KEY, Boolean.toString(defaultOverrideMagnification));

        return store.toString();
    }
    
    /**
     * Parses text in the form serialize writes, passing each current default as the fallback for a
     * key the text lacks. Strings read here go straight into the fields without the setters'
     * validation.
     */
    public static void deserialize (String data) {
        ActionSettings store = new ActionSettings();
        store.parse(data);

        defaultPageMode = store.getString(PAGE_MODE_KEY, defaultPageMode);
        defaultPageLayout = store.getString(PAGE_LAYOUT_KEY, defaultPageLayout);
        defaultMagnification = store.getString(MAGNIFICATION_KEY, defaultMagnification);
        defaultOverridePageMode = ColorUtil.toBoolean(store.get(OVERRIDE_PAGE_MODE_KEY), defaultOverridePageMode);
        defaultOverridePageLayout = ColorUtil.toBoolean(store.get(OVERRIDE_PAGE_LAYOUT_KEY), defaultOverridePageLayout);
        defaultOverrideMagnification = ColorUtil.toBoolean(store.get(OVERRIDE_MAGNIFICATION_KEY), defaultOverrideMagnification);
    }
}
