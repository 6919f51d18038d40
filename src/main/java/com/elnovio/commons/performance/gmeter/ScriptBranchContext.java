/*
 * A leaf branch that also keeps a separate round-trip counter. Its per-loop entries from add are
 * read as context instances, so getTotalContextInstances and the deprecated getTotalRequests
 * return the same number.
 */
package com.elnovio.commons.performance.gmeter;

import java.util.List;

class ScriptBranchContext extends ScriptBranch {
  private int _branchRoundtrips;

  public ScriptBranchContext(List<String> paths) {
    super(paths, true);
  }

  public void addRoundtrips(int n) {
    _branchRoundtrips += n;
  }

  public int getTotalRoundtrips() {
    return _branchRoundtrips;
  }

  @Deprecated
  public int getTotalRequests() {
      return super.getTotalRequests();
  }

  public int getTotalContextInstances() {
    return super.getTotalRequests();
  }
}
