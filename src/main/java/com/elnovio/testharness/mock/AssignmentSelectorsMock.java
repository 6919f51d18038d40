/*
 * Subclass of AssignmentSelectors with setters that replace the inherited location, round-robin
 * user and round-robin group selector fields. AssignmentEngineMock builds one around its resolver.
 */
package com.elnovio.testharness.mock;

import com.elnovio.pl.domain.assignment.AssignmentResolver;
import com.elnovio.pl.domain.assignment.AssignmentSelectors;
import com.elnovio.pl.domain.assignment.LocationSelector;
import com.elnovio.pl.domain.assignment.RoundRobinGroupSelector;
import com.elnovio.pl.domain.assignment.RoundRobinUserSelector;

public class AssignmentSelectorsMock extends AssignmentSelectors {

  public AssignmentSelectorsMock(AssignmentResolver eng){
    super(eng);
  }

  public void setLocationSelector(LocationSelector newValue) {
    // Writes the inherited field directly, so later selections by this instance use the given
    // selector. Null is stored as given.
    _locationSelector = newValue;
  }

  public void setRoundRobinUserSelector(RoundRobinUserSelector selector) {
    _roundRobinUserSelector = selector;
  }

  public void setRoundRobinGroupSelector(RoundRobinGroupSelector selector) {
    _roundRobinGroupSelector = selector;
  }
}
