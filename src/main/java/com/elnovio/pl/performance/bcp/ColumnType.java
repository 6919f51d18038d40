/*
 * Maps a lower-case column type name to a ColumnType object. Types without parameters come back as
 * shared singletons. "refbr", "vchar", "blob", "clob", "fk" and "effdatedfk" each get a fresh
 * instance built from the additional info, which is a length or a referenced table name. The two
 * spatial types also get a new instance on every call.
 */
package com.elnovio.pl.performance.bcp;

abstract class ColumnType {
  /**
   * These types hold no state, so one shared instance per type is enough.
   */
  private static final ColumnType NORMAL_COLUMN_TYPE_SINGLETON = new ColumnTypeNormal();
  private static final ColumnType TIMESTAMP_COLUMN_TYPE_SINGLETON = new ColumnTypeTimestamp();
  private static final ColumnType BRANCH_ROOT_COLUMN_TYPE_SINGLETON = new ColumnTypeBranchRoot();
  private static final ColumnType PUBLICID_COLUMN_TYPE_SINGLETON = new ColumnTypePublicId();
  private static final ColumnType ID_COLUMN_TYPE_SINGLETON = new ColumnTypeId();
  private static final ColumnType FIXED_ID_COLUMN_TYPE_SINGLETON = new ColumnTypeFixedID();

  /**
   * A null type means an ordinary column, and additionalInfo is ignored for types without
   * parameters. Matching is exact, so "VChar" throws like any unknown name. For example, ("vchar",
   * "40") gives a ColumnTypeVChar of length 40.
   */
  public static ColumnType getColumnType(final String typeInLowerCase, final String additionalInfo) {
    if (typeInLowerCase == null) {
      return NORMAL_COLUMN_TYPE_SINGLETON;
    } else if (typeInLowerCase.equals("timestamp")) {
      return TIMESTAMP_COLUMN_TYPE_SINGLETON;
    } else if (typeInLowerCase.equals("publicid")) {
      return PUBLICID_COLUMN_TYPE_SINGLETON;
    } else if (typeInLowerCase.equals("id")) {
      return ID_COLUMN_TYPE_SINGLETON;
    } else if (typeInLowerCase.equals("refbr")) {
      return new ColumnTypeBranchRef(additionalInfo);
    } else if (typeInLowerCase.equals("branch")) {
      return BRANCH_ROOT_COLUMN_TYPE_SINGLETON;
    } else if (typeInLowerCase.equals("vchar")) {
      return new ColumnTypeVChar(additionalInfo);
    } else if (typeInLowerCase.equals("blob")) {
      return new ColumnTypeBlob(additionalInfo);
    } else if (typeInLowerCase.equals("clob")) {
      return new ColumnTypeClob(additionalInfo);
    } else if (typeInLowerCase.equals("fk")) {
      return new ColumnTypeFK(additionalInfo);
    } else if (typeInLowerCase.equals("effdatedfk")) {
      return new ColumnTypeEffDatedFK(additionalInfo);
    } else if (typeInLowerCase.equals("fixedid")) {
      return FIXED_ID_COLUMN_TYPE_SINGLETON;
    } else if (typeInLowerCase.equals("spoint")) {
      return new ColumnTypeSpatialPoint();
    } else if (typeInLowerCase.equals("spolygon")) {
      return new ColumnTypeSpatialPolygon();
    } else {
      throw new IllegalArgumentException("Type " + typeInLowerCase + " is unknown (additional info was: "
              + additionalInfo + ")");
    }
  }
}
