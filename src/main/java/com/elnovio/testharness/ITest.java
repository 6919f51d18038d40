package com.elnovio.testharness;

import java.util.Iterator;

import junit.framework.Test;

/**
 * Interface that JUnit tests should implement if they intend to examine the
 * directory containing the test java file, examine log messages, etc. Could
 * also contain other "standard" test harness declarations/defs.
 */
public interface ITest {

    /**
     * The environment this test runs in.
     */
    TestEnvironment getTestEnvironment();

    /**
     * Is the given test critical?
     *
     * @return true if this test is critical
     */
    boolean isCritical(Test test);

    /**
     * The dependency environment for this test's product.
     */
    TestDependencyEnvironment getTestDependencyEnvironment();

    /**
     * An iterator over the numbered files with the given prefix and suffix.
     *
     * @param prefix          - the part before the number
     * @param extentionSuffix - the suffix after the number.
     * @param pathFrom        - the directory in which to look for the files
     * @param recursiveLookup - whether subdirectories are searched as well
     * @return an {@link Iterator} over the files
     */
    Iterator iterateNumberedFiles(String prefix, String extentionSuffix, String pathFrom, boolean recursiveLookup);

}
