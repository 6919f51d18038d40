// Stand-in for the platform's bundle writer: commits a bundle through a changed-beans writer.
package com.elnovio.pl.system.bundle;

public abstract class BundleWriter {
  private final ChangedBeansWriter _changedBeansWriter;
  private final KeyGenerator _keyGenerator;
  private final InternalFieldsCallback _internalFieldsCallback;

  protected BundleWriter(ChangedBeansWriter changedBeansWriter, KeyGenerator keyGenerator, InternalFieldsCallback internalFieldsCallback) {
    _changedBeansWriter = changedBeansWriter;
    _keyGenerator = keyGenerator;
    _internalFieldsCallback = internalFieldsCallback;
  }
}
