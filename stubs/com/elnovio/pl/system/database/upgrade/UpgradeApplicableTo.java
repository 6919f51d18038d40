// Stand-in for the platform's kind of database an upgrade step applies to.
package com.elnovio.pl.system.database.upgrade;

public enum UpgradeApplicableTo {
  ALL, Platform
}
