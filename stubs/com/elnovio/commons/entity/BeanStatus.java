// Stand-in for the platform's state of an entity in a bundle.
package com.elnovio.commons.entity;

public enum BeanStatus {
  /** Read from the database and not changed. */
  READ,
  /** New in the bundle. */
  INSERT,
  /** Changed in the bundle. */
  UPDATE,
  /** Removed in the bundle. */
  DELETE
}
