package com.elnovio.testharness;

/**
 * Marker interface for database constraint checking tests
 */
public interface CheckConstraints {
}
