/*
 * Marker interface that extends TestEnvironmentHandler and declares no methods.
 */
package com.elnovio.testharness;

public interface ServerTestEnvironmentHandler extends TestEnvironmentHandler {
}
