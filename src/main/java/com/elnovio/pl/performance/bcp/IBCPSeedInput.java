package com.elnovio.pl.performance.bcp;

import java.io.IOException;
import java.util.List;

/**
 * This is abstraction for ways to provide a BCP Seed that is being used to allow feeding
 * BCP data from a source other than a csv (json files, generated from a script, etc).
 */
public interface IBCPSeedInput {

  /**
   * Should be checked before openSeed().
   */
  boolean canOpenSeed();

  void openSeed() throws IOException;

  /**
   * Expected call order is openSeed, then hasNextChunk and nextChunk in a loop, then closeSeed.
   */
  boolean hasNextChunk() throws IOException;

  List<FixedColumnsRowMap> nextChunk() throws IOException;

  void closeSeed() throws IOException;
}
