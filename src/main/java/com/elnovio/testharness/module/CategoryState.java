package com.elnovio.testharness.module;

/**
 * Three-way filter for a test category, read by code that decides which classes run.
 */
public enum CategoryState
{
  /**
   * Only those classes that are included will be run
   */
  INCLUDED,

  /**
   * Does not matter if the category is seen or not
   */
  AGNOSTIC,

  /**
   * Only those classes that are explicitly excluded will not be run
   */
  EXCLUDED
}
