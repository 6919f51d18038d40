package com.elnovio.testharness.scratchsample;

import junit.framework.TestCase;

/**
 * The base class of the hand-made tests that the scratch suite picker lists.
 */
public abstract class ScratchSampleBase extends TestCase {
}
