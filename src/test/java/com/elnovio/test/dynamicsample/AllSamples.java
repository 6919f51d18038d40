package com.elnovio.test.dynamicsample;

import com.elnovio.test.DynamicSuite;

import org.junit.runner.RunWith;

/**
 * The README's example of DynamicSuite: runs the test classes of this package and its subpackages.
 */
@RunWith(DynamicSuite.class)
public class AllSamples {
}
