/*
 * Maps each resolver call to a folder under a Windows environment root (APPDATA, LOCALAPPDATA or
 * ProgramData) followed by company, path and version. The local and data variants forward to the
 * roaming and shared methods. A root whose variable is unset is null and is skipped by joinPath.
 */
package com.solvalio.convert.path.windows;

import com.solvalio.convert.path.PathResolver;

public class WindowsPathResolver extends PathResolver {

    @Override
    public String resolveRoamingIn(String path, String version, String companyName, boolean local) {
        // With local true the root is APPDATA; with false it is LOCALAPPDATA.
        final String rootKey = local ? roamingRoot() : localRoot();
        return joinPath(rootKey, companyName, path, version);
    }

    @Override
    public String resolveLocalIn(String path, String version, String companyName, boolean local) {
        return resolveRoamingIn(path, version, companyName, local);
    }

    @Override
    public String resolveCache(String path, String version, String companyName) {
        // "\\Cache" starts with a backslash, so on Windows joinPath adds no extra separator:
        // (C:\L, V, App, \Cache, 1) gives C:\L\V\App\Cache\1.
        return joinPath(localRoot(), companyName, path, "\\Cache", version);
    }

    @Override
    public String resolveSharedIn(String path, String version, String companyName, boolean local) {
        // The local flag is not read here, so shared folders always sit under ProgramData.
        return joinPath(programDataRoot(), companyName, path, version);
    }

    @Override
    public String resolveDataIn(String path, String version, String companyName, boolean local) {
        return resolveSharedIn(path, version, companyName, local);
    }

    @Override
    public String resolveLogs(String path, String version, String companyName) {
        return joinPath(localRoot(), companyName, path, "\\Logs", version);
    }

    @Override
    public String resolveSharedDir(String path, String version, String companyName) {
        return joinPath(programDataRoot(), companyName, path, version);
    }

    protected String roamingRoot() {
        return System.getenv("APPDATA");
    }

    protected String localRoot() {
        return System.getenv("LOCALAPPDATA");
    }

    protected String programDataRoot() {
        return System.getenv("ProgramData");
    }
}
