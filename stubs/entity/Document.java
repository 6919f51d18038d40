// Stand-in for the platform's generated entity Document.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

import gw.entity.IEntityType;

import java.util.function.Supplier;

public interface Document {
  Supplier<IEntityType> TYPE = StandInEntityType.ref("Document");

  String getName();
}
