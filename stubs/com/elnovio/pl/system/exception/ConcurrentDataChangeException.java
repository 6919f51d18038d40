// Stand-in for the platform's failure when entities were changed by another transaction since they were read.
package com.elnovio.pl.system.exception;

import com.elnovio.pl.system.entity.VersionedKey;

import entity.Versionable;

import java.util.Arrays;

public class ConcurrentDataChangeException extends RuntimeException {
  public ConcurrentDataChangeException(VersionedKey[] keys, Versionable[] beans) {
    super("Changed by another transaction: " + Arrays.toString(keys));
  }
}
