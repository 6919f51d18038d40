// Stand-in for the platform's effective-dated branch delegate.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

public interface EffDatedBranch {
  StandInEntityType.DynProp PERIODID_DYNPROP = new StandInEntityType.DynProp("PeriodID");
}
