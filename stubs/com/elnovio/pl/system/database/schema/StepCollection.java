// Stand-in for the platform's ordered steps of an upgrade.
package com.elnovio.pl.system.database.schema;

import com.elnovio.pl.system.database.upgrade.step.UpgradeStep;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StepCollection implements Iterable<UpgradeStep> {
  private final List<UpgradeStep> _steps = new ArrayList<UpgradeStep>();

  public void add(UpgradeStep step) {
    _steps.add(step);
  }

  public Iterator<UpgradeStep> iterator() {
    return _steps.iterator();
  }
}
