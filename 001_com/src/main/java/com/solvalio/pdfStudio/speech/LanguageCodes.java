/*
 * Keeps a two-way mapping between six language names and their two-letter codes, filled once in
 * the static block through register. Both maps are TreeMaps, so languageNames returns the names in
 * alphabetical order.
 */
package com.solvalio.pdfStudio.speech;

import java.util.Map;
import java.util.TreeMap;

public class LanguageCodes {

    private static final Map<String, String> codeByName = new TreeMap<String, String>();

    private static final Map<String, String> nameByCode = new TreeMap<String, String>();

    static {
        register("English", "en");
        register("French", "fr");
        register("German", "de");
        register("Italian", "it");
        register("Japanese", "ja");
        register("Spanish", "es");
    }

    private static void register(String name, String code) {
        codeByName.put(name, code);
        nameByCode.put(code, name);
    }

    public static String codeFor(String name) {
        return codeByName.get(name);
    }

    public static String nameFor(String code) {
        // The code is lower-cased before the lookup, so "EN" finds "English". A null code throws
        // NullPointerException, and codeFor does no case folding.
        return nameByCode.get(code.toLowerCase());
    }

    public static String[] languageNames() {
        return codeByName.keySet().toArray(new String[codeByName.keySet().size()]);
    }

}
