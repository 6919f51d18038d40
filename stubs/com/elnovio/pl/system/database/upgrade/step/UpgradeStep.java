// Stand-in for the platform's step of a database upgrade.
package com.elnovio.pl.system.database.upgrade.step;

public abstract class UpgradeStep {
  private final String _description;

  protected UpgradeStep(String description) {
    _description = description;
  }

  public String getDescription() {
    return _description;
  }

  /** Carries the step out on the database. */
  public abstract void execute() throws Exception;
}
