// Stand-in for the platform's context of the version triggers of an upgrade: what they apply to and the major version.
package com.elnovio.pl.system.database.schema;

import com.elnovio.pl.system.database.upgrade.UpgradeApplicableTo;

public class VersionTriggerContext {
  private static final VersionTriggerContext ACTIVE = new VersionTriggerContext();
  private UpgradeApplicableTo _applicableTo;
  private int _majorVersion;

  public static VersionTriggerContext getActiveContext() {
    return ACTIVE;
  }

  public UpgradeApplicableTo getApplicableTo() {
    return _applicableTo;
  }

  public void setApplicableTo(UpgradeApplicableTo applicableTo) {
    _applicableTo = applicableTo;
  }

  public int getMajorVersion() {
    return _majorVersion;
  }

  public void setMajorVersion(int majorVersion) {
    _majorVersion = majorVersion;
  }
}
