/*
 * Contract for appending a textual form of an item to a given buffer.
 */
package com.elnovio.testharness.assertion;

public interface Description<T> {

    StringBuilder describe(StringBuilder buffer, T item);
}
