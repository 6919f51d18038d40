/*
 * Marker interface that declares no methods for implementing types to carry.
 */
package com.elnovio.testharness;

public interface StaticTestObject
{

}
