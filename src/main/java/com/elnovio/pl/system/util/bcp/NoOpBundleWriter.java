/*
 * Supplies a BundleWriter whose changed-beans writer persists nothing and only inspects each
 * change set it is handed. Key generation and the BCP internal-fields callback are passed through
 * to the superclass unchanged.
 */
package com.elnovio.pl.system.util.bcp;

import com.elnovio.pl.system.bundle.BundleWriter;
import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.bundle.ChangedBeansWriter;
import com.elnovio.pl.system.bundle.KeyGenerator;

/**
 * This is a BundleWriter that writes nothing out. It rejects any bundle containing updated or removed beans.
 */

@Deprecated
public class NoOpBundleWriter extends BundleWriter {
  public NoOpBundleWriter(KeyGenerator keyGenerator) {
    super(new NoOpChangedBeansWriter(), keyGenerator, new BCPInternalFieldsCallback());
  }

  private static class NoOpChangedBeansWriter implements ChangedBeansWriter {

    @Override
    public void writeChangedBeans(ChangedBeans beans) {
      // Updated beans are checked before removed ones, so a change set holding both fails with the
      // update message.
      if (beans.getUpdatedBeans().size() > 0) {
        throw new IllegalStateException("Can't update beans w/ BCP writer");
      }
      if (beans.getRemovedBeans().size() > 0) {
        throw new IllegalStateException("Can't remove beans w/ BCP writer");
      }
    }
  }
}
