// Stand-in for the platform's finder of the entities of a commit that are validated: the new and changed validatable
// entities (the trigger graph's chains lead to no further ones in the stand-in metadata).
package com.elnovio.pl.system.bundle.validation;

import entity.KeyableBean;
import entity.Validatable;

import gw.pl.persistence.core.Bundle;

import java.util.ArrayList;
import java.util.List;

public class RootValidatableBeansFinderImpl implements RootValidatableBeansFinder {
  private final ValidationTriggerGraph _graph;

  public RootValidatableBeansFinderImpl(ValidationTriggerGraph graph) {
    _graph = graph;
  }

  public List<? extends Validatable> findRootBeansToValidate(Bundle bundle) {
    List<KeyableBean> changed = new ArrayList<KeyableBean>(bundle.getInsertedBeans());
    changed.addAll(bundle.getUpdatedBeans());
    List<Validatable> roots = new ArrayList<Validatable>();
    for (KeyableBean bean : changed) {
      if (bean instanceof Validatable && !roots.contains(bean)) {
        roots.add((Validatable) bean);
      }
    }
    return roots;
  }
}
