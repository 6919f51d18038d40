package com.elnovio.test.dynamicsample;

import com.elnovio.test.DynamicSuite;
import com.elnovio.test.NonRecursive;

import org.junit.runner.RunWith;

/**
 * Runs the test classes of this package only.
 */
@RunWith(DynamicSuite.class)
@NonRecursive
public class TopLevelSamples {
}
