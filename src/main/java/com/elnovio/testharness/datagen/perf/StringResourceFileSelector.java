/*
 * Fills the typed list directly with the raw lines of the file named by getFilename, through the
 * shared cache, so each entry is one line. Subclasses supply only the file name.
 */
package com.elnovio.testharness.datagen.perf;

import java.util.List;
import java.util.Random;

/**
 * For resources that load Strings into a List.
 *
 */
public abstract class StringResourceFileSelector extends ResourceFileSelector<String> {

  public StringResourceFileSelector(int dbSize, int loadHostNumber, int numLoadHosts) {
    super(dbSize, loadHostNumber, numLoadHosts);
  }

  public StringResourceFileSelector(int dbSize, int loadHostNumber, int numLoadHosts, Random generator) {
    super(dbSize, loadHostNumber, numLoadHosts, generator);
  }

  @Override
  protected List<String> loadData() {
    return loadList(getFilename());
  }

  protected abstract String getFilename();
}
