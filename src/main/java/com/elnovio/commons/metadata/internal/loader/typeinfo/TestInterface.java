/*
 * Declares a public interface that has no methods, constants or supertypes.
 */
package com.elnovio.commons.metadata.internal.loader.typeinfo;

public interface TestInterface {}
