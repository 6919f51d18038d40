// Stand-in for the platform's finder of the entities of a commit that are validated.
package com.elnovio.pl.system.bundle.validation;

import entity.Validatable;

import gw.pl.persistence.core.Bundle;

import java.util.List;

public interface RootValidatableBeansFinder {
  List<? extends Validatable> findRootBeansToValidate(Bundle bundle);
}
