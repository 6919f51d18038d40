/*
 * Finds ETL test cases written in Gosu, feeds them to a single lazily created EtlTestCaseDriver,
 * and turns each driver response into a short string for a remote caller. Discovery walks the
 * package directory under every configured Gosu test root, recursing into subdirectories. It maps
 * each .gs file to a type name and builds an instance of every public, concrete EtlTestCase type
 * that has a public no-arg constructor. The collected cases are then sorted by group, priority
 * within group and name. Each drive() call advances the same driver by one step, so callers repeat
 * it until it returns "Complete".
 */
package com.elnovio.testharness.reporting;

import com.google.common.collect.Lists;
import com.elnovio.commons.config.CommonsConfigResourceKeys;
import com.elnovio.testharness.MultiAppTestUtil;

import gw.api.util.TypeUtil;
import gw.lang.reflect.IConstructorInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.Modifier;
import gw.lang.reflect.TypeSystem;
import gw.testharness.DoNotRunInHarness;
import gw.testharness.RemoteAppTest;
import gw.testharness.TestBase;
import gw.util.concurrent.LockingLazyVar;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Harness test which allows other apps to talk with a web app running the
 * EtlTestCase.gs classes in order to verify that ETL is working correctly.
 *
 */
@DoNotRunInHarness
@RemoteAppTest
public class RemoteReportingTest extends TestBase
{
    /**
     * Unchanging values.
     */
    private static class Constants
    {
        private static final String GOSU_SUFFIX = ".gs";

        /**
         * Resolved on first get() and then cached under a lock, so the type system lookup happens
         * once; isEtlTestCaseType compares every candidate type against it.
         */
        private static final LockingLazyVar<IType> ETL_TEST_CASE_TYPE = new LockingLazyVar<IType>(){

            @Override
            protected IType init()
            {
                return TypeSystem.get(EtlTestCase.class);
            }
        };
    }

    /**
     * Stays null until the first drive() call and is then reused, so later calls advance the same
     * driver and its runner thread instead of restarting the cases.
     */
    private EtlTestCaseDriver _driver = null;

    /**
     * Being protected, this can be overridden to supply a different set of cases; drive() reads it
     * only once, when it creates the driver.
     */
    protected List<EtlTestCase> findCases()
    {
        return findGosuCasesInPackage("gw.reporting.etl");
    }

    public void testKeepAlive() throws IOException
    {
        MultiAppTestUtil.waitForTestClassDoneMessage();
    }

    /**
     * This method can be called repeatedly. Each time called, it returns the
     * next response from the test case driver, encoded as a string.
     */
    public String drive()
    {
        if (_driver == null)
        {
            _driver = new EtlTestCaseDriver(findCases());
        }

        EtlTestCaseDriver.Response response = _driver.drive();

        // The strings form the protocol seen by the caller, for example "RunEtl" means the caller
        // must run ETL and then call drive() again to let the paused test case continue.
        switch (response.getResponseType())
        {
            case ALL_COMPLETE:
                return "Complete";
            case RUN_ETL:
                return "RunEtl";
            case TEST_CASE_COMPLETE:
                return encodeTestResult((EtlTestCaseDriver.TestCaseCompleteResponse) response);
            default:
                throw new IllegalStateException("Unknown response type: " + response.getResponseType());
        }
    }

    /**
     * @param packageName the package to search in
     * @return all EtlTestCases found in the Gosu test directories under the specified
     * packageName, sorted by group, priority within group and name.
     */
    public static List<EtlTestCase> findGosuCasesInPackage(String packageName)
    {
        List<EtlTestCase> cases = Lists.newArrayList();

        try
        {
            // A root that lacks the package directory adds nothing, so a package present under
            // only some roots is still found.
            File[] roots = CommonsConfigResourceKeys.GOSU_TEST_DIR.getDir().resolve();

            for (File root : roots)
            {
                addGosuTestCases(cases, root, packageName);
            }

            // Sorting happens after every root has been scanned, so the order is global rather
            // than per root.
            sortCases(cases);

            return cases;
        }
        catch (Exception e)
        {
            // Failures while resolving directories, loading types or constructing instances are
            // all wrapped here with the package name.
            throw new RuntimeException("Error building EtlTestCases within package " + packageName, e);
        }
    }

    private String encodeTestResult(EtlTestCaseDriver.TestCaseCompleteResponse response)
    {
        final String base = "TestDone/" + response.getTestName();

        if (response.getTestFailureMessage() == null)
        {
            return base;
        }
        else
        {
            // For test "Foo" failing with message "a/b", this yields "TestDone/Foo/a%2Fb/"
            // followed by the encoded stack trace; the name itself is not encoded.
            return base + '/' + encode(response.getTestFailureMessage())
                    + '/' + encode(response.getTestFailureDetails());
        }
    }

    /**
     * Encode the test failure message or details, so it never contains certain
     * characters that might confuse our simple protocol (most important of which
     * is /).  Null is encoded as the empty string.
     */
    private String encode(String string)
    {
        if (string == null)
        {
            return "";
        }

        try
        {
            // URLEncoder turns "/" into "%2F" and spaces into "+", so the encoded fields cannot
            // add extra "/" separators.
            return URLEncoder.encode(string, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException("UTF-8 encoding not available");
        }
    }

    private static void addGosuTestCases(
            List<EtlTestCase> cases,
            File parentDirectory,
            String packageName)
    {
        // For package "gw.reporting.etl" this is gw/reporting/etl (with the platform separator)
        // under the root.
        File packageDir = new File(parentDirectory, packageName.replace('.', File.separatorChar));

        if (! packageDir.exists() || !packageDir.isDirectory())
        {
            return;
        }

        String suffix = Constants.GOSU_SUFFIX;

        for (File file : packageDir.listFiles())
        {
            String name = file.getName();

            if (file.isDirectory())
            {
                // The root stays the same and only the package name grows, so subdirectory "sub"
                // of "a.b" is scanned as package "a.b.sub".
                addGosuTestCases(cases, parentDirectory, packageName + "." + name);
            }
            else if (name.endsWith(suffix))
            {
                // For file "Foo.gs" in package "a.b", cutting the suffix gives type name
                // "a.b.Foo".
                String typeName = packageName + "." + name.substring(0, name.length() - suffix.length());
                IType type = TypeSystem.getByFullNameIfValid(typeName);

                if (isEtlTestCaseType(type))
                {
                    // The no-arg constructor used here is the one isEtlTestCaseType checked to
                    // exist and be public.
                    cases.add((EtlTestCase) type.getTypeInfo().getConstructor(new IType[0]).getConstructor().newInstance(new Object[0]));
                }
            }
        }
    }

    private static boolean isEtlTestCaseType(IType type)
    {
        // A null type, as for a file whose name is not a usable type, fails the first check and is
        // skipped.
        boolean isPublicConcreteEtlTestCase = type != null
                && TypeUtil.isNominallyOrStructurallyAssignable(Constants.ETL_TEST_CASE_TYPE.get(), type)
                && !type.isAbstract()
                && Modifier.isPublic(type.getModifiers());

        if (! isPublicConcreteEtlTestCase)
        {
            return false;
        }

        IConstructorInfo noArgConstructor = type.getTypeInfo().getConstructor(new IType[0]);

        return noArgConstructor != null && noArgConstructor.isPublic();
    }

    /**
     * Sort the test cases by group, then by priority within the group, then
     * by name ignoring case.
     */
    private static void sortCases(List<EtlTestCase> cases)
    {
        Collections.sort(cases, EtlTestCaseComparator.INSTANCE);
    }

    private static class EtlTestCaseComparator implements Comparator<EtlTestCase>
    {
        public static final EtlTestCaseComparator INSTANCE = new EtlTestCaseComparator();

        @Override
        public int compare(EtlTestCase c1, EtlTestCase c2)
        {
            // Groups compare by enum declaration order.
            if (c1.getGroup() != c2.getGroup())
            {
                return c1.getGroup().compareTo(c2.getGroup());
            }

            if (c1.getPriorityWithinGroup() != c2.getPriorityWithinGroup())
            {
                // Comparing instead of subtracting keeps the sign right at extremes such as the
                // Integer.MAX_VALUE default priority, where subtraction could overflow.
                return c1.getPriorityWithinGroup() < c2.getPriorityWithinGroup() ? -1 : 1;
            }

            // Case-insensitive names break remaining ties, so "abc" and "ABC" compare equal.
            return c1.getName().compareToIgnoreCase(c2.getName());
        }
    }
}
