// Stand-in for the platform's module: a root directory with its specification.
package com.elnovio.modules;

import java.io.File;

public class Module {
  private final File _root;
  private final IModuleSpec _spec;

  public Module(File root, IModuleSpec spec) {
    _root = root;
    _spec = spec;
  }

  public String getName() {
    return _spec.getName();
  }

  public File getRoot() {
    return _root;
  }

  public IModuleSpec getSpec() {
    return _spec;
  }

  @Override
  public String toString() {
    return getName() + "=" + _root;
  }
}
