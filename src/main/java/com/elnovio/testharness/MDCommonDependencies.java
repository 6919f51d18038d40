package com.elnovio.testharness;

import com.elnovio.pl.system.dependency.CommonDependenciesImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.testharness.mock.EntitySourceMock;
import com.elnovio.testharness.mock.EntitySourceMockCoreFinder;

/**
 * Instance of CommonDependencies that uses a mock entity source suitable for
 * testing metadata manager code.  Users should make sure that they don't
 * attempt to use any runtime functionality besides metadata manager.
 */
public final class MDCommonDependencies extends CommonDependenciesImpl {

    public static void init() {
        PLDependencies.setCommonDependencies(new MDCommonDependencies());
    }

    public static MDCommonDependencies get() {
        return (MDCommonDependencies) PLDependencies.getCommonDependencies();
    }

    /**
     * Private constructor, so the class is only created through init(). The mock core finder is
     * installed every time, after the mock entity source is passed to the superclass.
     */
    private MDCommonDependencies() {
        super(new EntitySourceMock());
        // always install the mock core finder
        EntitySourceMockCoreFinder.init();
    }
}
