// Stand-in for the platform's generated entity UpgradeVTDBMSDump.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface UpgradeVTDBMSDump {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("UpgradeVTDBMSDump");
}
