// Stand-in for the platform's com.elnovio.commons.util.BasicStringDistanceCalculator: scores how much of a reference word list a text holds.
package com.elnovio.commons.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

public final class BasicStringDistanceCalculator {
  private final List<String> _referenceWords = new ArrayList<>();

  public BasicStringDistanceCalculator(StringTokenizer reference) {
    while (reference.hasMoreTokens()) {
      _referenceWords.add(reference.nextToken().toLowerCase(Locale.ROOT));
    }
  }

  /** The percentage (0 to 100) of the reference words, case ignored, that the other text contains. */
  public double getDistanceFrom(StringTokenizer other) {
    Set<String> words = new HashSet<>();
    while (other.hasMoreTokens()) {
      words.add(other.nextToken().toLowerCase(Locale.ROOT));
    }
    if (_referenceWords.isEmpty()) {
      return 0;
    }
    int found = 0;
    for (String word : _referenceWords) {
      if (words.contains(word)) {
        found++;
      }
    }
    return found * 100.0 / _referenceWords.size();
  }
}
