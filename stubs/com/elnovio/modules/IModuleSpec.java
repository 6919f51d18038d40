// Stand-in for the platform's description of a module: its name and source folders.
package com.elnovio.modules;

public interface IModuleSpec {
  String getName();

  IModuleSrcSpec[] getSources();

  IModuleDependencySpec[] getDependencies();

  boolean isIncludeModule();

  String getFullyQualifiedName();
}
