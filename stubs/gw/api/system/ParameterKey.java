// Stand-in for the platform's key of a configuration parameter (PLConfigParameters holds them).
package gw.api.system;

public interface ParameterKey<T> {
  String getName();

  T getDefault();

  /** A permanent parameter may never change once the database holds it. */
  boolean isPermanent();

  /** A semi-permanent parameter may change only in certain ways once the database holds it. */
  boolean isSemiPermanent();
}
