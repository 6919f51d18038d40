package com.elnovio.pl.performance.bcp;

import com.elnovio.pl.system.database.metadata.TableMetadata;

import gw.entity.IEntityType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TableNameHelper {

  /**
   * Two word characters, then an optional "x", then an underscore and the rest. So "bcx_claim"
   * gives "bc" and "claim". Since \w also matches underscores, the first underscore after the
   * prefix is taken as the separator.
   */
  private static final Pattern TABLE_NAME_PATTERN = Pattern.compile("(\\w{2})x?_(\\w+)");

  /**
   * For a given entity, returns the table prefix.  For example, 'bc_claim' would return 'bc'.
   * @param entityIntrinsicType the entity
   * @return the table prefix
   */
  public static String getTablePrefix(IEntityType entityIntrinsicType) {
    String fullTableName = TableMetadata.getTableName(entityIntrinsicType);
    Matcher matcher = TABLE_NAME_PATTERN.matcher(fullTableName);
    if (matcher.matches()) {
      return matcher.group(1);
    } else {
      // Any table name that does not fit the pattern causes an exception rather than returning a
      // guess.
      throw new IllegalStateException("Table name " + fullTableName + " does not match expected format: " + TABLE_NAME_PATTERN.pattern());
    }
  }

  /**
   * Returns the table name with the two letter prefix removed for a given entity (and no domain subtype suffix).
   * For example, 'bc_claim' would return 'claim'.  'bcx_claim' would also return 'claim'.
   * @param entityIntrinsicType the entity
   * @return the table name without a two letter prefix
   */
  public static String getTableNameNoPrefix(IEntityType entityIntrinsicType) {
    String fullTableName = TableMetadata.getTableName(entityIntrinsicType);
    Matcher matcher = TABLE_NAME_PATTERN.matcher(fullTableName);
    if (matcher.matches()) {
      return matcher.group(2);
    } else {
      throw new IllegalStateException("Table name " + fullTableName + " does not match expected format: " + TABLE_NAME_PATTERN.pattern());
    }
  }
}
