package com.elnovio.pl.system.service.search.config;

import com.elnovio.testharness.DoNotRunInHarnessTest;
import com.elnovio.testharness.SuiteUtil;

import junit.framework.Test;

/**
 * Packages all tests in this package and its subpackages into one suite.
 */
public class AllSearchConfigTests implements DoNotRunInHarnessTest {
    public static Test suite() {
        SuiteUtil suiteHelper = new SuiteUtil();
        // The boolean asks for subpackages too, so every test under this package ends up in one
        // suite.
        suiteHelper.addPackageToSuite(AllSearchConfigTests.class.getPackage().getName(), true, null);
        return suiteHelper.getTestSuite();
    }
}
