// Stand-in for the platform's generated entity EncryptedColumnRegistryEntry.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface EncryptedColumnRegistryEntry {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("EncryptedColumnRegistryEntry");
}
