// Stand-in for the platform's set of assignment selectors of the assignment engine.
package com.elnovio.pl.domain.assignment;

public class AssignmentSelectors {
  private final AssignmentResolver _resolver;
  protected LocationSelector _locationSelector;
  protected RoundRobinUserSelector _roundRobinUserSelector;
  protected RoundRobinGroupSelector _roundRobinGroupSelector;

  public AssignmentSelectors(AssignmentResolver resolver) {
    _resolver = resolver;
  }
}
