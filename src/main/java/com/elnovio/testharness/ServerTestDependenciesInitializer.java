/*
 * Pairs a setup step with a teardown step for server test dependencies.
 */
package com.elnovio.testharness;

public interface ServerTestDependenciesInitializer {

    void setupDependencies();

    void teardownDependencies();

}
