/*
 * Asserts on bundle contents: doseNotHave reads the bundle's beans through the internal bundle
 * view, wraps them in a CollectionAssertionHelper and uses its contains-based doesNotHave.
 */
package com.elnovio.testharness.assertion;

import com.elnovio.pl.system.internal.InternalMethods;

import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;

public class EntityBundleAssertionHelper extends ObjectAssertionHelper<Bundle, EntityBundleAssertionHelper> {
    public EntityBundleAssertionHelper(Bundle bundle) {
        super(bundle);
    }

    public void doseNotHave(Bean bean) {
        beansInBundle().doesNotHave(bean);
    }

    private CollectionAssertionHelper<Bean> beansInBundle() {
        // A new helper is built on each call from the beans the bundle holds at that moment.
        return new CollectionAssertionHelper<Bean>(InternalMethods.asBundleInternal(value()).getBeansInBundle());
    }
}
