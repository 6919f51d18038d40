package com.elnovio.pl.performance.bcp;

import com.elnovio.pl.performance.PerfResourceFactory;

/**
 * Simple abstract handler that can generate the new names for tables and columns
 * in case they are referenced elsewhere and therefore need to be changed to avoid a conflict
 * in the index.
 */
public abstract class AbstractReplicationHandlerForUniqueName extends ReplicationHandler
{
  public AbstractReplicationHandlerForUniqueName(IBCPStats bcpStats, String tableName, PerfResourceFactory perfResourceFactory)
  {
    super(bcpStats, tableName, perfResourceFactory);
  }

  protected abstract String getDivider();

  public String replicate(String originalValue, String columnName, long rowIndex, long replicateIndex)
  {
    // Splits at the last divider; note the number is parsed from index+1, which assumes a
    // one-character divider.
    int index = originalValue.lastIndexOf(getDivider());
    String prefix = originalValue;
    int number = 0;
    if (index != -1)
    {
      prefix = originalValue.substring(0, index);
      try
      {
        number = Integer.parseInt(originalValue.substring(index+1));
      }
      catch (NumberFormatException nfe)
      {
        // A non-numeric suffix keeps the whole value as prefix with number 0, so "abc_x" becomes
        // "abc_x" plus divider plus new id.
        prefix = originalValue;
        // leave 0 for number component
      }
    }
    
    long newNumber = 
    		_bcpStats.getReplicateId(_tableNameLowerCase, number, replicateIndex);
    return prefix + getDivider() + newNumber;
  }
}
