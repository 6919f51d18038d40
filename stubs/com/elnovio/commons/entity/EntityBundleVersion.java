// Stand-in for the platform's saved state of a bundle, to roll a failed commit back to.
package com.elnovio.commons.entity;

import java.util.List;
import java.util.Map;

public class EntityBundleVersion {
  private final List<Object> _beans;
  private final List<Object> _inserted;
  private final List<Object> _removed;
  private final Map<?, Object[]> _states;

  public EntityBundleVersion(List<Object> beans, List<Object> inserted, List<Object> removed, Map<?, Object[]> states) {
    _beans = beans;
    _inserted = inserted;
    _removed = removed;
    _states = states;
  }

  public List<Object> getBeans() {
    return _beans;
  }

  public List<Object> getInserted() {
    return _inserted;
  }

  public List<Object> getRemoved() {
    return _removed;
  }

  @SuppressWarnings("unchecked")
  public Map<Object, Object[]> getStates() {
    return (Map<Object, Object[]>) _states;
  }
}
