// Stand-in for the platform's resolver of the users and groups an assignment may go to.
package com.elnovio.pl.domain.assignment;

public class AssignmentResolver {
  private final Object[] _sources;

  public AssignmentResolver(Object userSource, Object groupSource, Object queueSource) {
    _sources = new Object[]{userSource, groupSource, queueSource};
  }
}
