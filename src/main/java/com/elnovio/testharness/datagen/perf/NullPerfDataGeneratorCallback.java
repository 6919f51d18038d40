/*
 * Callback whose every hook does nothing, for callers that need an IPerfDataGeneratorCallback but
 * take no action at any stage.
 */
package com.elnovio.testharness.datagen.perf;

public class NullPerfDataGeneratorCallback implements IPerfDataGeneratorCallback {

  public void dbSaved() {
  }

  public void bcpFilesGenerated() {
  }

  public void bcpFilesReplicated() {
  }

  public void dbRestored() {
  }

  public void bcpFilesLoaded() {
  }
}
