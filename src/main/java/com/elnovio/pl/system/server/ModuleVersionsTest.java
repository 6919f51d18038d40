/*
 * Exercises ModuleVersions, a collection of ModuleVersion entries. The flat view from
 * getModuleVersions must keep insertion order, drop an entry added a second time and reject
 * modification. getModuleVersionsGrouped must bucket entries by a Key of version and commit, with
 * groups in the order their key first appeared and modules in insertion order within each group.
 * Every test except testInit builds a fresh ModuleVersions; testInit reads the shared instance
 * from ModuleVersions.get().
 */
package com.elnovio.pl.system.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class ModuleVersionsTest {

  @Test
  public void testInit() {
    // Smoke test over the shared ModuleVersions.get() instance: it only prints each module's name,
    // version and commit and asserts nothing, so it passes as long as that instance and its
    // entries can be read without throwing.
    for (ModuleVersion moduleVersion : ModuleVersions.get().getModuleVersions()) {
      System.out.println(String.format("%s, %s, %s", moduleVersion.getModuleName(), moduleVersion.getVersion(), moduleVersion.getCommit()));
    }
  }

  @Test
  public void testAllSameKeyModuleVersions() {
    // All six modules share version 9.0-SNAPSHOT and commit sha1, so they map to one Key and the
    // grouped map must open with a group whose set repeats the flat ordering.
    ModuleVersions moduleVersions = new ModuleVersions();
    moduleVersions.add(new ModuleVersion("pl", "9.0-SNAPSHOT", "sha1"));
    moduleVersions.add(new ModuleVersion("pl-test", "9.0-SNAPSHOT", "sha1"));
    moduleVersions.add(new ModuleVersion("pl-gunit", "9.0-SNAPSHOT", "sha1"));
    moduleVersions.add(new ModuleVersion("gosu-core-api", "9.0-SNAPSHOT", "sha1"));
    moduleVersions.add(new ModuleVersion("gosu-core", "9.0-SNAPSHOT", "sha1"));
    moduleVersions.add(new ModuleVersion("pl-tools", "9.0-SNAPSHOT", "sha1"));

    Iterator<ModuleVersion> moduleVersionIterator = moduleVersions.getModuleVersions().iterator();
    // The same helper runs first against the flat list and then against the single group, showing
    // that grouping keeps insertion order.
    testAllSameKeyModuleVersionsAssertModuleOrder(moduleVersionIterator);

    Iterator<Map.Entry<ModuleVersions.Key,Set<ModuleVersion>>> moduleGroupsIterator = moduleVersions.getModuleVersionsGrouped().entrySet().iterator();

    // Only the first entry is read, because with one shared key all six modules belong to this
    // group.
    Map.Entry<ModuleVersions.Key,Set<ModuleVersion>> group = moduleGroupsIterator.next();
    ModuleVersions.Key key = group.getKey();
    assertEquals("9.0-SNAPSHOT", key.getVersion());
    assertEquals("sha1", key.getCommit());
    moduleVersionIterator = group.getValue().iterator();
    testAllSameKeyModuleVersionsAssertModuleOrder(moduleVersionIterator);
  }

  /**
   * Consumes exactly six entries and then requires the iterator to be exhausted. An iterator with
   * fewer entries fails with NoSuchElementException from next(), and one with more fails the final
   * assertFalse.
   */
  private static void testAllSameKeyModuleVersionsAssertModuleOrder(Iterator<ModuleVersion> moduleVersionIterator) {
    ModuleVersion moduleVersion;

    moduleVersion = moduleVersionIterator.next();
    assertEquals("pl", moduleVersion.getModuleName());
    assertEquals("9.0-SNAPSHOT", moduleVersion.getVersion());
    assertEquals("sha1", moduleVersion.getCommit());

    moduleVersion = moduleVersionIterator.next();
    assertEquals("pl-test", moduleVersion.getModuleName());
    assertEquals("9.0-SNAPSHOT", moduleVersion.getVersion());
    assertEquals("sha1", moduleVersion.getCommit());

    moduleVersion = moduleVersionIterator.next();
    assertEquals("pl-gunit", moduleVersion.getModuleName());
    assertEquals("9.0-SNAPSHOT", moduleVersion.getVersion());
    assertEquals("sha1", moduleVersion.getCommit());

    moduleVersion = moduleVersionIterator.next();
    assertEquals("gosu-core-api", moduleVersion.getModuleName());
    assertEquals("9.0-SNAPSHOT", moduleVersion.getVersion());
    assertEquals("sha1", moduleVersion.getCommit());

    moduleVersion = moduleVersionIterator.next();
    assertEquals("gosu-core", moduleVersion.getModuleName());
    assertEquals("9.0-SNAPSHOT", moduleVersion.getVersion());
    assertEquals("sha1", moduleVersion.getCommit());

    moduleVersion = moduleVersionIterator.next();
    assertEquals("pl-tools", moduleVersion.getModuleName());
    assertEquals("9.0-SNAPSHOT", moduleVersion.getVersion());
    assertEquals("sha1", moduleVersion.getCommit());
    assertFalse(moduleVersionIterator.hasNext());
  }

  @Test
  public void testMultipleKeyModuleVersions() {
    // Here pl-gunit uses sha2 and gosu-core uses 9.0 with sha3, giving three keys. Their order
    // follows first appearance: sha1 at pl (first added), sha2 at pl-gunit (third), sha3 at
    // gosu-core (fifth).
    ModuleVersions moduleVersions = new ModuleVersions();
    moduleVersions.add(new ModuleVersion("pl", "9.0-SNAPSHOT", "sha1"));
    moduleVersions.add(new ModuleVersion("pl-test", "9.0-SNAPSHOT", "sha1"));
    moduleVersions.add(new ModuleVersion("pl-gunit", "9.0-SNAPSHOT", "sha2"));
    moduleVersions.add(new ModuleVersion("gosu-core-api", "9.0-SNAPSHOT", "sha1"));
    moduleVersions.add(new ModuleVersion("gosu-core", "9.0", "sha3"));
    moduleVersions.add(new ModuleVersion("pl-tools", "9.0-SNAPSHOT", "sha1"));

    // The differing keys do not affect the flat list, which still returns all six modules in the
    // order they were added.
    Iterator<ModuleVersion> moduleVersionIterator = moduleVersions.getModuleVersions().iterator();
    ModuleVersion moduleVersion;

    moduleVersion = moduleVersionIterator.next();
    assertEquals("pl", moduleVersion.getModuleName());
    assertEquals("9.0-SNAPSHOT", moduleVersion.getVersion());
    assertEquals("sha1", moduleVersion.getCommit());

    moduleVersion = moduleVersionIterator.next();
    assertEquals("pl-test", moduleVersion.getModuleName());
    assertEquals("9.0-SNAPSHOT", moduleVersion.getVersion());
    assertEquals("sha1", moduleVersion.getCommit());

    moduleVersion = moduleVersionIterator.next();
    assertEquals("pl-gunit", moduleVersion.getModuleName());
    assertEquals("9.0-SNAPSHOT", moduleVersion.getVersion());
    assertEquals("sha2", moduleVersion.getCommit());

    moduleVersion = moduleVersionIterator.next();
    assertEquals("gosu-core-api", moduleVersion.getModuleName());
    assertEquals("9.0-SNAPSHOT", moduleVersion.getVersion());
    assertEquals("sha1", moduleVersion.getCommit());

    moduleVersion = moduleVersionIterator.next();
    assertEquals("gosu-core", moduleVersion.getModuleName());
    assertEquals("9.0", moduleVersion.getVersion());
    assertEquals("sha3", moduleVersion.getCommit());

    moduleVersion = moduleVersionIterator.next();
    assertEquals("pl-tools", moduleVersion.getModuleName());
    assertEquals("9.0-SNAPSHOT", moduleVersion.getVersion());
    assertEquals("sha1", moduleVersion.getCommit());
    assertFalse(moduleVersionIterator.hasNext());

    Iterator<Map.Entry<ModuleVersions.Key,Set<ModuleVersion>>> moduleGroupsIterator = moduleVersions.getModuleVersionsGrouped().entrySet().iterator();

    // The sha1 group gathers four of the six modules, skipping pl-gunit and gosu-core but keeping
    // the relative order pl, pl-test, gosu-core-api, pl-tools.
    Map.Entry<ModuleVersions.Key,Set<ModuleVersion>> group = moduleGroupsIterator.next();
    ModuleVersions.Key key = group.getKey();
    assertEquals("9.0-SNAPSHOT", key.getVersion());
    assertEquals("sha1", key.getCommit());
    moduleVersionIterator = group.getValue().iterator();

    moduleVersion = moduleVersionIterator.next();
    assertEquals("pl", moduleVersion.getModuleName());
    assertEquals("9.0-SNAPSHOT", moduleVersion.getVersion());
    assertEquals("sha1", moduleVersion.getCommit());

    moduleVersion = moduleVersionIterator.next();
    assertEquals("pl-test", moduleVersion.getModuleName());
    assertEquals("9.0-SNAPSHOT", moduleVersion.getVersion());
    assertEquals("sha1", moduleVersion.getCommit());

    moduleVersion = moduleVersionIterator.next();
    assertEquals("gosu-core-api", moduleVersion.getModuleName());
    assertEquals("9.0-SNAPSHOT", moduleVersion.getVersion());
    assertEquals("sha1", moduleVersion.getCommit());

    moduleVersion = moduleVersionIterator.next();
    assertEquals("pl-tools", moduleVersion.getModuleName());
    assertEquals("9.0-SNAPSHOT", moduleVersion.getVersion());
    assertEquals("sha1", moduleVersion.getCommit());
    assertFalse(moduleVersionIterator.hasNext());


    // The second group is keyed on sha2 because pl-gunit, the third module added, comes before
    // gosu-core.
    group = moduleGroupsIterator.next();
    key = group.getKey();
    assertEquals("9.0-SNAPSHOT", key.getVersion());
    assertEquals("sha2", key.getCommit());
    moduleVersionIterator = group.getValue().iterator();

    moduleVersion = moduleVersionIterator.next();
    assertEquals("pl-gunit", moduleVersion.getModuleName());
    assertEquals("9.0-SNAPSHOT", moduleVersion.getVersion());
    assertEquals("sha2", moduleVersion.getCommit());
    assertFalse(moduleVersionIterator.hasNext());


    // This last group differs from the first two in version as well as commit, so the key has to
    // compare both fields.
    group = moduleGroupsIterator.next();
    key = group.getKey();
    assertEquals("9.0", key.getVersion());
    assertEquals("sha3", key.getCommit());
    moduleVersionIterator = group.getValue().iterator();

    moduleVersion = moduleVersionIterator.next();
    assertEquals("gosu-core", moduleVersion.getModuleName());
    assertEquals("9.0", moduleVersion.getVersion());
    assertEquals("sha3", moduleVersion.getCommit());
    assertFalse(moduleVersionIterator.hasNext());
  }

  @Test
  public void testSameModuleAddedTwiceDoesNotMakeDuplicates() {
    ModuleVersions moduleVersions = new ModuleVersions();
    // The third add repeats the first entry with equal name, version and commit. It must be
    // ignored, not stored again and not moved to the end.
    moduleVersions.add(new ModuleVersion("pl", "9.0-SNAPSHOT", "sha1"));
    moduleVersions.add(new ModuleVersion("pl-tools", "9.0-SNAPSHOT", "sha2"));
    moduleVersions.add(new ModuleVersion("pl", "9.0-SNAPSHOT", "sha1"));

    Iterator<ModuleVersion> moduleVersionIterator = moduleVersions.getModuleVersions().iterator();
    ModuleVersion moduleVersion;

    // pl stays first, at its original position, showing that the duplicate was neither appended
    // nor reordered.
    moduleVersion = moduleVersionIterator.next();
    assertEquals("pl", moduleVersion.getModuleName());
    assertEquals("9.0-SNAPSHOT", moduleVersion.getVersion());
    assertEquals("sha1", moduleVersion.getCommit());

    moduleVersion = moduleVersionIterator.next();
    assertEquals("pl-tools", moduleVersion.getModuleName());
    assertEquals("9.0-SNAPSHOT", moduleVersion.getVersion());
    assertEquals("sha2", moduleVersion.getCommit());
    assertFalse(moduleVersionIterator.hasNext());

    Iterator<Map.Entry<ModuleVersions.Key,Set<ModuleVersion>>> moduleGroupsIterator = moduleVersions.getModuleVersionsGrouped().entrySet().iterator();

    // Grouping also sees pl only once, so the sha1 group has a single member.
    Map.Entry<ModuleVersions.Key,Set<ModuleVersion>> group = moduleGroupsIterator.next();
    ModuleVersions.Key key = group.getKey();
    assertEquals("9.0-SNAPSHOT", key.getVersion());
    assertEquals("sha1", key.getCommit());
    moduleVersionIterator = group.getValue().iterator();

    moduleVersion = moduleVersionIterator.next();
    assertEquals("pl", moduleVersion.getModuleName());
    assertEquals("9.0-SNAPSHOT", moduleVersion.getVersion());
    assertEquals("sha1", moduleVersion.getCommit());
    assertFalse(moduleVersionIterator.hasNext());


    group = moduleGroupsIterator.next();
    key = group.getKey();
    assertEquals("9.0-SNAPSHOT", key.getVersion());
    assertEquals("sha2", key.getCommit());
    moduleVersionIterator = group.getValue().iterator();

    moduleVersion = moduleVersionIterator.next();
    assertEquals("pl-tools", moduleVersion.getModuleName());
    assertEquals("9.0-SNAPSHOT", moduleVersion.getVersion());
    assertEquals("sha2", moduleVersion.getCommit());
    assertFalse(moduleVersionIterator.hasNext());
  }

  @Test(expected = UnsupportedOperationException.class)
  public void testModuleVersionsAreUnmodifiable() {
    ModuleVersions moduleVersions = new ModuleVersions();
    // The collection returned by getModuleVersions rejects add, so callers must go through
    // ModuleVersions.add. The rejection must happen even when the collection is empty.
    moduleVersions.getModuleVersions().add(new ModuleVersion("pl", "9.0", "sha1"));
  }

}
