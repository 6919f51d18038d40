/*
 * Wraps a cotta TDirectory in JUnit assertions on its existence, name, path and parentage, and on
 * its listed file and directory names. Name sets are turned into set or sorted-list helpers for
 * chained checks. contentsMatch walks two directory trees side by side, checking names, then file
 * contents, then recursing into subdirectories.
 */
package com.elnovio.testharness.assertion;

import com.elnovio.commons.util.CottaUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TDirectoryFilter;
import net.sf.cotta.TFile;
import net.sf.cotta.TFileFilter;
import net.sf.cotta.TIoException;
import net.sf.cotta.TPath;

public class TDirectoryAssertionHelper extends ObjectAssertionHelper<TDirectory, TDirectoryAssertionHelper> {
  
  public TDirectoryAssertionHelper(TDirectory value) {
    super(value);
  }
  
  public void doesNotExist() {
    Assert.assertFalse(_value + " is not expected to exist", _value.exists());
  }
  
  public void exists() {
    Assert.assertTrue(_value + " is expected to exist", _value.exists());
  }
  
  public void hasName(String expected) {
    Assert.assertEquals(expected, _value.name());
  }
  
  /**
   * Hands the file-name and directory-name sets to their helpers' isEmpty, so files and
   * subdirectories both count.
   */
  public void isEmpty() throws TIoException {
    fileNames().isEmpty();
    dirNames().isEmpty();
  }
  
  public void hasPath(String expected) {
    Assert.assertEquals(expected, _value.path());
  }
  
  public void pathMatches(String regex) {
    Assert.assertTrue("path expected to match the pattern <" + regex + ">, but was <" + _value.path() + ">", _value.path().matches(regex));
  }
  
  /**
   * Only direct children are listed, not the whole tree; collecting into a HashSet drops iteration
   * order.
   */
  public CollectionAssertionHelper<String> fileNames() throws TIoException {
    Set<String> names = new HashSet<String>();
    for (TFile file : _value.listFiles(TFileFilter.ALL)) {
      names.add(file.name());
    }
    return new SetAssertionHelper<String>(names);
  }

  /**
   * Copies the set helper's names into a list and sorts it, so order-sensitive list assertions
   * give the same result from run to run.
   */
  public ListAssertionHelper<String> fileNamesSorted() throws TIoException {
    List<String> names = new ArrayList<String>((Collection<String>) fileNames()._value);
    Collections.sort(names);
    return new ListAssertionHelper<String>(names);
  }

  public CollectionAssertionHelper<String> dirNames() throws TIoException {
    Set<String> names = new HashSet<String>();
    for (TDirectory dir : _value.listDirs(TDirectoryFilter.ALL)) {
      names.add(dir.name());
    }
    return new SetAssertionHelper<String>(names);
  }

  public ListAssertionHelper<String> dirNamesSorted() throws TIoException {
    List<String> names = new ArrayList<String>((Collection<String>) dirNames()._value);
    Collections.sort(names);
    return new ListAssertionHelper<String>(names);
  }

  /**
   * Parentage is decided by the child's isChildOf, with this directory as the argument.
   */
  public void isParentOf(TDirectory dir) {
    Assert.assertTrue(dir.isChildOf(_value));
  }
  
  public void isNotAParentOf(TDirectory dir) {
    Assert.assertFalse(dir.isChildOf(_value));
  }

  public void isParentOf(TFile file) {
    Assert.assertTrue(file.isChildOf(_value));
  }
  
  public void isNotAParentOf(TFile file) {
    Assert.assertFalse(file.isChildOf(_value));
  }

  public ListAssertionHelper<TPath> treeAsFilePathList() throws TIoException {
    return new ListAssertionHelper<TPath>(CottaUtil.treeAsFilePathList(_value));
  }

  public ListAssertionHelper<TPath> treeAsDirPathList() throws TIoException {
    return new ListAssertionHelper<TPath>(CottaUtil.treeAsDirPathList(_value));
  }
  
  public void contentsMatch(TDirectory expected) throws IOException {
    assertContentsMatch(expected, _value);
  }

  /**
   * Names are asserted equal before any array is indexed, so a missing or extra entry fails there
   * rather than in the loops. For example, expected files [a.txt, b.txt] against actual [a.txt]
   * fail at the name check and never reach actualFiles[1].
   */
  private static void assertContentsMatch(TDirectory expected, TDirectory actual) throws IOException {
    List<String> expectedFileNames = CottaUtil.listFileNamesSorted(expected, TFileFilter.ALL);
    List<String> actualFileNames = CottaUtil.listFileNamesSorted(actual, TFileFilter.ALL);
    assertThat().list(actualFileNames).isSameListAs(expectedFileNames);
    
    TFile[] expectedFiles = CottaUtil.listFilesSorted(expected, TFileFilter.ALL);
    TFile[] actualFiles = CottaUtil.listFilesSorted(actual, TFileFilter.ALL);
    // Loops over the expected count; once the names have matched, both sorted arrays pair entries
    // by position.
    for (int i = 0; i < expectedFiles.length; i++) {
      assertThat().file(actualFiles[i]).contentsMatch(expectedFiles[i]);
    }
    
    List<String> expectedDirNames = CottaUtil.listDirNamesSorted(expected, TDirectoryFilter.ALL);
    List<String> actualDirNames = CottaUtil.listDirNamesSorted(actual, TDirectoryFilter.ALL);
    assertThat().list(actualDirNames).isSameListAs(expectedDirNames);
    
    TDirectory[] expectedDirs = CottaUtil.listDirsSorted(expected, TDirectoryFilter.ALL);
    TDirectory[] actualDirs = CottaUtil.listDirsSorted(actual, TDirectoryFilter.ALL);
    // Recursion follows the expected tree's depth; each level repeats the name checks before going
    // deeper.
    for (int i = 0; i < expectedDirs.length; i++) {
      assertContentsMatch(expectedDirs[i], actualDirs[i]);
    }    
  }

  /**
   * Each call builds a new factory; the static method needs no instance.
   */
  private static AssertionHelperFactory assertThat() {
    return new AssertionHelperFactory();
  }

}
