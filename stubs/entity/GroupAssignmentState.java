// Stand-in for the platform's generated entity class GroupAssignmentState, a group's round-robin assignment state: a new one is made in a bundle.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;
import com.elnovio.pl.system.entity.proxy.EntityBase;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import java.util.function.Supplier;

public class GroupAssignmentState extends EntityBase {
  public static final Supplier<IEntityType> TYPE = StandInEntityType.ref("GroupAssignmentState");

  public GroupAssignmentState(Bundle bundle) {
    super(TYPE.get(), bundle);
  }
}
