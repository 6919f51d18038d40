// Stand-in for the platform's dependency of a module on another.
package com.elnovio.modules;

public interface IModuleDependencySpec {
}
