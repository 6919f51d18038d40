package com.elnovio.testharness;

/**
 * Marker interface for very slow tests.
 */
public interface VerySlowTest {
}
