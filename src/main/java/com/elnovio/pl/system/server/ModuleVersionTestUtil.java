/*
 * Static factory that lets tests build a ModuleVersion from a name, version and commit through its
 * constructor.
 */
package com.elnovio.pl.system.server;

public final class ModuleVersionTestUtil {
    
    private ModuleVersionTestUtil() {
    }

    public static ModuleVersion moduleVersion(String moduleName, String version, String commit) {
        return new ModuleVersion(moduleName, version, commit);
    }
    
}
