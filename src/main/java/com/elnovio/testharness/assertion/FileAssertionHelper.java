/*
 * File checks on the wrapped value: existence, directory or plain-file type, name and parent via
 * JUnit Assert, plus an isEqualTo that compares byte contents rather than File paths. Each check
 * reads the filesystem at call time.
 */
package com.elnovio.testharness.assertion;

import gw.pl.logging.LoggerCategory;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import junit.framework.Assert;

import org.apache.commons.io.FileUtils;

public class FileAssertionHelper extends ObjectAssertionHelper<File, FileAssertionHelper> {
    public FileAssertionHelper(File value) {
        super(value);
    }

    /**
     * Asserts that the file being asserted doesn't exist.
     */
    public void doesNotExist() {
        // Logs the path before checking it.
        LoggerCategory.TEST.info("asserting that " + _value + " does not exist");
        Assert.assertFalse(_value + " is not expected to exist", _value.exists());
    }

    /**
     * Asserts that the file being asserted exists.
     */
    public void exists() {
        Assert.assertTrue(_value + " is expected to exist", _value.exists());
    }

    /**
     * Asserts that the file being asserted is a directory.
     */
    public void isDirectory() {
        Assert.assertTrue(_value + " is expected to be a directory", _value.isDirectory());
    }

    /**
     * Asserts that the file being asserted is a file.
     */
    public void isFile() {
        Assert.assertTrue(_value + " is expected to be a file", _value.isFile());
    }

    public void hasName(String expectedName) {
        Assert.assertEquals(expectedName, _value.getName());
    }

    public void hasParent(File expectedParent) {
        // getParentFile is derived from the path as written, so a relative path and an absolute
        // one to the same directory are not equal.
        Assert.assertEquals(expectedParent, _value.getParentFile());
    }

    @Override
    public void isEqualTo(File expected) {
        // Reads both files fully into memory; a read failure fails the test with the I/O message
        // before any comparison.
        Assert.assertTrue("Contents of " + _value + " do not match contents of " + expected, Arrays.equals(readFile(expected), readFile(_value)));
    }

    private byte[] readFile(File f) {
        try {
            return FileUtils.readFileToByteArray(f);
        } catch (IOException e) {
            Assert.fail("Could not read file " + f + ": " + e.getMessage());
            // Only there for the compiler, since Assert.fail throws.
            return null;
        }
    }
}
