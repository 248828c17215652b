/*
 * Static helpers that build vendor-scoped folder paths through one PathResolver, fetched from
 * LicenseKey when the class loads. Each helper passes its prefix as the resolver's path argument
 * and its own path as the version argument.
 */
package com.solvalio.convert.path;

import java.io.File;

public class AppPaths {
    private static final String VENDOR = "Example Vendor";
    private static final PathResolver resolver = LicenseKey.getPathResolver();

    public static String sharedPath(String prefix, String path) {
        return resolver.resolveSharedIn(prefix, path, VENDOR, false);
    }

    public static File sharedFile(String prefix, String path, String lic) {
        // The lic name is placed as a child entry inside the resolved shared folder.
        return new File(resolver.resolveSharedIn(prefix, path, VENDOR, false), lic);
    }

    public static String localPath(String prefix, String path) {
        return resolver.resolveLocalIn(prefix, path, VENDOR, true);
    }

    // Same as localPath, but under the second vendor folder.
    public static String secondaryLocalPath(String prefix, String path) {
        return resolver.resolveLocalIn(prefix, path, "Sample Vendor", true);
    }
}
