package com.elnovio.testharness;

/**
 * Provides lifecycle support for Elnovio testharness tests.
 */
public interface RemoteAppTestEnvironmentHandler extends TestEnvironmentHandler {}
