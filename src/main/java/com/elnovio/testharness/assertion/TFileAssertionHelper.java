/*
 * Wraps a cotta TFile in JUnit assertions about its existence, name, path, length and content.
 * Content checks load the whole file as text. The two whole-file comparisons report failures
 * differently: hasContent(TFile) writes a line-based diff to standard error and then rethrows.
 * contentsMatch puts both files' text in the failure message only when the suffix filter accepts
 * both files as text.
 */
package com.elnovio.testharness.assertion;

import com.elnovio.commons.io.FileCompareUtil;

import com.elnovio.commons.util.CottaUtil;
import gw.pl.util.SuffixTextFileFilter;
import gw.pl.util.diff.lcs.LineBasedLCS;

import java.io.File;
import java.io.IOException;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;

import net.sf.cotta.TFile;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TIoException;

public class TFileAssertionHelper
    extends ObjectAssertionHelper<TFile, TFileAssertionHelper >
 {
  public TFileAssertionHelper(TFile value) {
    super(value);
  }
  
  public void doesNotExist() {
    Assert.assertFalse( _value + " is not expected to exist", _value.exists() );
  }
  
  public void exists() {
    Assert.assertTrue( _value + " is expected to exist", _value.exists() );
  }
  
  public void hasName(String expected) {
    Assert.assertEquals(expected, _value.name());
  }
  
  public void hasPath(String expected) {
    Assert.assertEquals(expected, _value.path());
  }
  
  /**
   * String.matches must match the entire path, not a substring, so "src/.*" fails for "a/src/b".
   */
  public void pathMatches(String regex) {
    Assert.assertTrue( _value.path().matches(regex) );
  }
  
  public void hasContent(String expected) throws TIoException {
    Assert.assertEquals(expected, _value.load());
  }

  /**
   * On failure, both files are loaded, split on "\n" and diffed to System.err, and then the
   * original AssertionFailedError is rethrown. The test still fails with its first message.
   */
  public void hasContent(TFile expected) throws IOException {
    try {
      Assert.assertTrue(expected + " != " + _value, CottaUtil.contentsEqual(expected, _value));
    } catch (AssertionFailedError e) {
      new LineBasedLCS(expected.load().split("\n"), _value.load().split("\n")).showDiff(System.err);
      throw e;
    }
  }

  public void containsContent(String expected) throws TIoException {
    new StringAssertionHelper(_value.load()).contains(expected);
  }

  public void doesntContainContent(String content) throws TIoException {
    new StringAssertionHelper(_value.load()).doesntContain(content);
  }

  public void hasLength( long expected ) {
    Assert.assertEquals(expected, _value.length());
  }

  public void contentsMatch( File expected ) {
    contentsMatch( TFileFactory.physicalFile(expected) );
  }

  /**
   * Text-like files (by suffix) have both contents embedded in the failure message, while other
   * files are only named. An IOException from load is wrapped in a RuntimeException.
   */
  public void contentsMatch( TFile expected ) {
    if (!FileCompareUtil.filesEqual(_value, expected)) {
      if (SuffixTextFileFilter.DEFAULT_INSTANCE.accept(_value) && SuffixTextFileFilter.DEFAULT_INSTANCE.accept(expected)) {
        try {
          Assert.fail("Contents of expected file " + expected + ":\n" + expected.load() + "\n" +
              "Contents of actual file " + _value + ":\n" + _value.load() + "\n");
        } catch (IOException e) {
          throw new RuntimeException(e);
        }
      } else {
        Assert.fail("Contents of expected file " + expected + " did not match " +
            "ontents of actual file " + _value);
      }
    }
  }
}
