package com.elnovio.testharness;

// What level of file information does the RegularExpressionFilterReason consider
public enum RegularExpressionCheckLevel {
  /**
   * Only the file name is matched.
   */
  FILENAME, // Filename only
  FILECONTENT, // The file content only
  ALL // As you might have guessed, all of the file information considered at once
}
