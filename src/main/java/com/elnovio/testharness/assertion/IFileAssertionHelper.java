/*
 * Asserts facts about a gw file: whether it exists, its name and path, and its full text content
 * read through FileUtil. A content check against another file prints a line diff before failing.
 * Substring checks are passed on to StringAssertionHelper.
 */
package com.elnovio.testharness.assertion;

import gw.fs.IFile;
import gw.pl.util.FileUtil;
import gw.pl.util.diff.lcs.LineBasedLCS;

import java.io.IOException;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;

public class IFileAssertionHelper extends ObjectAssertionHelper<IFile, IFileAssertionHelper> {
    public IFileAssertionHelper(IFile textFile) {
        super(textFile);
    }

    public void doesNotExist() {
        Assert.assertFalse(_value + " is not expected to exist", _value.exists());
    }

    public void exists() {
        Assert.assertTrue(_value + " is expected to exist", _value.exists());
    }

    public void hasName(String expected) {
        Assert.assertEquals(expected, _value.getName());
    }

    public void hasPath(String expected) {
        Assert.assertEquals(expected, _value.getPath().toString());
    }

    public void pathMatches(String regex) {
        // The whole path string must match the regex, as with String.matches, so the regex "foo"
        // does not match "/a/foo".
        Assert.assertTrue(_value.getPath().toString().matches(regex));
    }

    public void hasContent(String expected) throws IOException {
        Assert.assertEquals(expected, FileUtil.getContent(_value));
    }

    public void hasContent(IFile expected) throws IOException {
        String expectedContent = FileUtil.getContent(expected);
        String actualContent = FileUtil.getContent(_value);
        try {
            Assert.assertTrue(expected + " != " + _value,
                              expectedContent.equals(actualContent));
        } catch (AssertionFailedError e) {
            // On a mismatch, both contents are split on "\n" and a line-based LCS diff is printed
            // to System.err. The caught AssertionFailedError is then rethrown, so the test still
            // fails.
            new LineBasedLCS(expectedContent.split("\n"), actualContent.split("\n")).showDiff(System.err);
            throw e;
        }
    }

    public void containsContent(String expected) throws IOException {
        new StringAssertionHelper(FileUtil.getContent(_value)).contains(expected);
    }

    public void doesntContainContent(String unexpected) throws IOException {
        new StringAssertionHelper(FileUtil.getContent(_value)).doesntContain(unexpected);
    }
}
