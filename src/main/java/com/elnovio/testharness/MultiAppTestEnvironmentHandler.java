/*
 * Declares an interface that extends TestEnvironmentHandler without adding any members of its own.
 */
package com.elnovio.testharness;

/**
 * Implementers need only the methods inherited from TestEnvironmentHandler.
 */
public interface MultiAppTestEnvironmentHandler extends TestEnvironmentHandler {
}
