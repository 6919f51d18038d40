/*
 * Runtime-retained marker that limits DynamicSuite to the setup class's own package.
 */
package com.elnovio.test;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface NonRecursive {
}
