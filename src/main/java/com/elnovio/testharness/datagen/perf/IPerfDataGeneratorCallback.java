/*
 * Hooks for the stages of a perf data run: database saved or restored, and bcp files generated,
 * replicated or loaded.
 */
package com.elnovio.testharness.datagen.perf;

public interface IPerfDataGeneratorCallback {

  public void dbSaved();

  public void bcpFilesGenerated();

  public void bcpFilesReplicated();

  public void dbRestored();

  public void bcpFilesLoaded();
}
