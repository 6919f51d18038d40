// Stand-in for the platform's generated entity LoadError.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface LoadError {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("LoadError");

  String getTableName();

  String getErrorMessage();

  /** The SQL of the check that found the error. */
  String getQuery();
}
