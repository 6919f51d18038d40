// Stand-in for the platform's effective-dated entity delegate.
package entity;

import com.elnovio.commons.entity.type2.StandInEntityType;

public interface EffDated {
  StandInEntityType.DynProp BRANCHID_DYNPROP = new StandInEntityType.DynProp("BranchID");
  StandInEntityType.DynProp FIXEDID_DYNPROP = new StandInEntityType.DynProp("FixedID");

  EffDatedBranch getBranchUntyped();
}
