/*
 * Stub finder that reports no root beans to validate: both lookups return the immutable empty list
 * for any bundle passed, so validation run through it has nothing to visit.
 */
package com.elnovio.testharness.mock;

import com.elnovio.pl.system.bundle.validation.RootValidatableBeansFinder;

import entity.Validatable;

import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;

import java.util.Collections;
import java.util.List;

public class RootValidatableBeansFinderMock implements RootValidatableBeansFinder {

	public List<? extends Bean> findRootBeansToValidateForDataType(Bundle bundle) {
		return Collections.EMPTY_LIST;
	}

	@Override
	public List< ? extends Validatable> findRootBeansToValidate(Bundle bundle) {
		return Collections.EMPTY_LIST;
	}

}
