/*
 * Runtime-retained marker that makes DynamicSuite skip a class even if its name ends in Test.
 */
package com.elnovio.test;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface NonUnitTestClass {
}
