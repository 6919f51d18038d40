/*
 * Rewrites user-style names. A value starting with "User.", or with "PerfUser" followed by one of
 * five separators, has the number after its last separator moved forward per replicate. Any other
 * value is returned as is. Main users move by the data set's total user count per replicate, and
 * names containing "Dummy." move by the table's remaining rows. Three cached queries find the
 * highest-numbered ordinary, perf and dummy name in a column, ranking by the first number in each
 * string.
 */
package com.elnovio.pl.performance.bcp;

import com.elnovio.commons.performance.gmeter.PerfDataSetDefBase;
import com.elnovio.pl.performance.PerfResourceFactory;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplicationHandlerPerfUserNameAndLastName extends ReplicationHandler {
  /**
   * There is one cache per query kind, all keyed by column name, so the three kinds must not share
   * a map.
   */
  protected Map<String, String> _columnNameToMaxNonPerfUserInDb = new HashMap<String, String>();
  protected Map<String, String> _columnNameToMaxPerfUserInDb = new HashMap<String, String>();
  protected Map<String, String> _columnNameToMaxDummyUserInDb = new HashMap<String, String>();
  /**
   * `isPerfUserName` accepts any of these separators. `replicationPerfUserID` splits at whichever
   * of them occurs last.
   */
  protected String[] possibleSeparators = {"_", "-", "|", ":", "."};

  public ReplicationHandlerPerfUserNameAndLastName(IBCPStats bcpStats, String tableName, PerfResourceFactory perfResourceFactory) {
    super(bcpStats, tableName, perfResourceFactory);
  }

  @Override
  public String replicate(String originalValue, String columnName, long rowIndex, long replicateIndex) {
    // '.' coming from user._id, as a FK
    // PerfUser.#numUser
    if (originalValue.startsWith("User.") || isPerfUserName(originalValue)) {
      return replicationPerfUserID(originalValue, replicateIndex);
    }

    // noop for the rest
    return originalValue;
  }

  /**
   * "PerfUser-12" and "PerfUser.3" match, while "PerfUser12" does not.
   */
  public boolean isPerfUserName(final String originalValue) {
    for (String separator : possibleSeparators) {
      if (originalValue.startsWith("PerfUser"+separator)) {
        return true;
      }
    }
    return false;
  }

  protected String getMaxNonPerfValueFromDb(String columnName) {
    // In SQL LIKE the '.' is literal, so only names starting "User." and not containing "Dummy"
    // are compared.
    String query = "select " + columnName + " from " + _tableNameLowerCase + " where " + columnName + " like 'User.%' and " + columnName + " not like '%Dummy%'";
    return getMaxValueFromDbWithCacheAndQueryAndComparator(columnName, _columnNameToMaxNonPerfUserInDb, query, String.class, new UserNumberComparator());
  }

  protected String getMaxPerfValueFromDb(String columnName) {
    String query = "select " + columnName + " from " + _tableNameLowerCase + " where " + columnName + " like 'PerfUser.%' and " + columnName + " not like '%Dummy%'";
    return getMaxValueFromDbWithCacheAndQueryAndComparator(columnName, _columnNameToMaxPerfUserInDb, query, String.class, new UserNumberComparator());
  }

  protected String getMaxDummyValueFromDb(String columnName) {
    String query = "select " + columnName + " from " + _tableNameLowerCase + " where " + columnName + " like '%Dummy%'";
    return getMaxValueFromDbWithCacheAndQueryAndComparator(columnName, _columnNameToMaxDummyUserInDb, query, String.class, new UserNumberComparator());
  }

  /**
   * The number after the last separator is shifted and the prefix up to that separator is kept.
   */
  private String replicationPerfUserID(String originalValue, long replicateIndex) {
    // Example: for "PerfUser-15" the last separator is '-' at index 8, so the prefix is
    // "PerfUser-" and the number is 15. The text after the last separator must parse as a long.
    int origDotIndex = originalValue.lastIndexOf(".");
    for (String separator : possibleSeparators) {
      origDotIndex = Math.max(origDotIndex, originalValue.lastIndexOf(separator));
    }
    long userId = Long.parseLong(originalValue.substring(origDotIndex + 1));
    String prefix = originalValue.substring(0, origDotIndex + 1);
    PerfDataSetDefBase dataSetDef = _bcpStats.getDataSetDef();
    int numUsers = dataSetDef.getTotalNumUsers();
    Long rowCount = _bcpStats.getRowCount(_tableNameLowerCase);
    // A mismatch is only reported, and processing continues.
    if (numUsers > rowCount) {
      System.err.println("Mismatch between number of users advertised and rowCount "+numUsers+" users, "+rowCount+" rows");
    }
    // this is not the same as numPerfUsers.  We have 'main' generated users, 'linked contacts', and a couple of extra users assigned to the admin nodes.
    boolean isDummy = originalValue.contains("Dummy.");
    boolean isPerfUser = !isDummy && isPerfUserName(originalValue);
    boolean isNonPerfUser = !isDummy && !isPerfUser && originalValue.contains("User.");
    long newUserId;
    if (isNonPerfUser || isPerfUser) { // main generated users, same count as numNonLinkedUsers
      // Example: 500 users, "PerfUser.7" and replicateIndex 3 give 7 + 500 * 2 = 1007.
      newUserId = userId + (numUsers * (replicateIndex - 1));
    } else {
      // Example: 520 rows and 500 users give an offset of 20 per replicate, so "User.Dummy.2" in
      // replicate 2 becomes "User.Dummy.22".
      newUserId = userId + (rowCount - numUsers) * (replicateIndex - 1);
    }
    return prefix + newUserId;
  }

  /**
   * Orders strings by the first run of digits in each, so "User.9" sorts before "User.10" although
   * string order says otherwise. It throws for a non-string, for a string without digits, or for a
   * number outside the int range.
   */
  private class UserNumberComparator implements Comparator<Object> {
    public int compare(Object o1, Object o2) {
      if (o1 instanceof String) {
        // OK
      } else {
        throw new IllegalStateException("Can't use this comparator except on two strings, and o1 was not a String but a: " + o1.getClass().getName());
      }
      if (o2 instanceof String) {
        // OK
      } else {
        throw new IllegalStateException("Can't use this comparator except on two strings, and o2 was not a String but a : " + o2.getClass().getName());
      }
      String s1 = (String) o1;
      String s2 = (String) o2;

      Pattern pattern = Pattern.compile("(\\d+)");
      Matcher matcher1 = pattern.matcher(s1);
      if (matcher1.find()) {
        // Found
      } else {
        throw new IllegalStateException("Can't find numeric value in: " + s1);
      }
      String s1Num = matcher1.group(1);
      Matcher matcher2 = pattern.matcher(s2);
      if (matcher2.find()) {
        // Found
      } else {
        throw new IllegalStateException("Can't find numeric value in: " + s2);
      }
      String s2Num = matcher2.group(1);

      // Cast to integers to do proper comparison here
      Integer o1Val = Integer.valueOf(s1Num);
      Integer o2Val = Integer.valueOf(s2Num);
      return o1Val.compareTo(o2Val);
    }
  }
}
