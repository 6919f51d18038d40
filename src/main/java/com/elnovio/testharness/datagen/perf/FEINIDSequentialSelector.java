/*
 * Produces FEIN-style tax IDs as a numbered sequence starting at 60000, formatting each number
 * into the "11-#######" mask padded with '0'. The sequence and load-host split are handled by
 * AbstractSequentialSelector.
 */
package com.elnovio.testharness.datagen.perf;

public class FEINIDSequentialSelector extends AbstractSequentialSelector
{
  public final static int START_ID = 60000;
  private static final String INPUT_MASK = "11-#######";
  private static final char FILL_CHAR = '0';

  public FEINIDSequentialSelector(int dbSize)
  {
    super(START_ID, dbSize);
  }

  public FEINIDSequentialSelector(int dbSize, int loadHostNumber, int numLoadHosts) {
    super(START_ID, dbSize, loadHostNumber, numLoadHosts);
  }

  protected String getUniqueValue(long i)
  {
    return formatNumberAsString(i, INPUT_MASK, FILL_CHAR);
  }
}
