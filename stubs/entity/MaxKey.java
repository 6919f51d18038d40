// Stand-in for the platform's generated entity MaxKey: the highest id used per table.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface MaxKey {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("MaxKey");
  StandInEntityType.Prop MAXKEY_PROP = new StandInEntityType.Prop("MaxKey", "MaxKey");
  StandInEntityType.Prop ENTITYTABLENAME_PROP = new StandInEntityType.Prop("MaxKey", "EntityTableName");

  String getEntityTableName();

  Long getMaxKey();
}
