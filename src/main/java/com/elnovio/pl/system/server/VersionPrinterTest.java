/*
 * Checks that VersionPrinter.moduleVersionsString writes one line per version-and-commit group, as
 * "version, commit: " followed by the group's module names joined by ", ". Groups appear in
 * first-seen order, and lines are separated by newlines with no trailing newline.
 */
package com.elnovio.pl.system.server;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VersionPrinterTest {

  @Test
  public void testModuleVersionsString() throws Exception {
    ModuleVersions moduleVersions = new ModuleVersions();
    moduleVersions.add(new ModuleVersion("pl", "9.0-SNAPSHOT", "sha1"));
    moduleVersions.add(new ModuleVersion("pl-test", "9.0-SNAPSHOT", "sha1"));
    // Because sha2 is first seen after sha1, pl-gunit prints alone on the second line, between the
    // sha1 and sha3 groups.
    moduleVersions.add(new ModuleVersion("pl-gunit", "9.0-SNAPSHOT", "sha2"));  // NOTE different commit
    moduleVersions.add(new ModuleVersion("gosu-core-api", "9.0-SNAPSHOT", "sha1"));
    moduleVersions.add(new ModuleVersion("gosu-core", "9.0", "sha3"));
    moduleVersions.add(new ModuleVersion("pl-tools", "9.0-SNAPSHOT", "sha1"));

    String versionString = VersionPrinter.moduleVersionsString(moduleVersions);

    assertEquals("9.0-SNAPSHOT, sha1: pl, pl-test, gosu-core-api, pl-tools\n" +
            "9.0-SNAPSHOT, sha2: pl-gunit\n" +
            "9.0, sha3: gosu-core",
        versionString);
  }
}
