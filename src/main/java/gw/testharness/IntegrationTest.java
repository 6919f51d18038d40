package gw.testharness;

/**
 * Marks a test as an integration test.
 */
public @interface IntegrationTest {}
