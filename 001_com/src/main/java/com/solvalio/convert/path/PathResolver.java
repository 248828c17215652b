/*
 * Abstract base for platform-specific folder lookups. Each non-abstract resolve method passes
 * false as the local flag to its abstract counterpart. Subclasses build results with joinPath,
 * which adds file separators, and with the search-path helpers, which use the system path
 * separator.
 */
package com.solvalio.convert.path;

public abstract class PathResolver {

    public String resolveRoaming(String path, String version, String companyName) {
        return resolveRoamingIn(path, version, companyName, false);
    }
    public abstract String resolveRoamingIn(String path, String version, String companyName, boolean local);

    public String resolveLocal(String path, String version, String companyName) {
        return resolveLocalIn(path, version, companyName, false);
    }

    public abstract String resolveLocalIn(String path, String version, String companyName, boolean local);

    public abstract String resolveCache(String path, String version, String companyName);

    public String resolveShared(String path, String version, String companyName) {
        return resolveSharedIn(path, version, companyName, false);
    }

    public abstract String resolveSharedIn(String path, String version, String companyName, boolean local);

    public String resolveData(String path, String version, String companyName) {
        return resolveDataIn(path, version, companyName, false);
    }

    public abstract String resolveDataIn(String path, String version, String companyName, boolean local);

    public abstract String resolveLogs(String path, String version, String companyName);

    public abstract String resolveSharedDir(String path, String version, String companyName);

    protected String userHome() {
        return System.getProperty("user.home");
    }

    /**
     * Null parts are skipped, so a missing root or version simply drops out. With separator "/",
     * joinPath("a/", "/b", null, "c") gives "a/b/c". An empty first part still counts as a part,
     * so joinPath("", "x") gives "/x".
     */
    protected String joinPath(String ... parts) {
        final String fileSeparator = System.getProperty("file.separator");
        StringBuilder sbPath = new StringBuilder();
        String prevPart = null;
        for (final String part : parts) {
            if (part != null) {
                if (prevPart == null) {
                    sbPath.append(part);
                }
                else {
                    // Only one leading separator is removed, so "a/" and "//b" give "a//b".
                    if (prevPart.endsWith(fileSeparator)) {
                        if (part.startsWith(fileSeparator)) {
                            sbPath.append(part.substring(1));
                        }
                        else {
                            sbPath.append(part);
                        }
                    }
                    else {
                        // A part that already starts with a separator is appended as is, so "a"
                        // and "/b" give "a/b".
                        if (!part.startsWith(fileSeparator)) {
                            sbPath.append(fileSeparator);
                        }
                        sbPath.append(part);
                    }
                }
                prevPart = part;
            }
        }
        return sbPath.toString();
    }

    /**
     * Nulls are skipped; with separator ":", ("a", null, "b") gives "a:b". An empty first part
     * adds nothing, so no separator comes before the next part.
     */
    protected String joinSearchPath(String ... parts) {
        final String fileSeparator = System.getProperty("path.separator");
        StringBuilder sbPath = new StringBuilder();
        for (final String part : parts) {
            if (part != null) {
                if (sbPath.length() > 0)
                    sbPath.append(fileSeparator);
                sbPath.append(part);
            }
        }
        return sbPath.toString();
    }

    protected String[] splitSearchPath(String path) {
        final String fileSeparator = System.getProperty("path.separator");
        // The separator is used as a regex by String.split; trailing empty entries are dropped,
        // and a null path throws NullPointerException.
        return path.split(fileSeparator);
    }
}
