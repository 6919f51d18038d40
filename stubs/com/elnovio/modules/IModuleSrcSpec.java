// Stand-in for the platform's source folder of a module.
package com.elnovio.modules;

public interface IModuleSrcSpec {
  String getValue();
}
