// Stand-in for the platform's policy that says whether the dependency registries may be changed.
package gw.pl.util.internal;

public interface DependenciesLockPolicy {
  boolean isLocked();
}
