// Stand-in for the platform's session: the bundle a transaction works in.
package com.elnovio.pl.system.transaction;

import com.elnovio.pl.system.bundle.ChangedBeans;
import com.elnovio.pl.system.bundle.EntityBundleImpl;

public interface Session {
  EntityBundleImpl getBundle();

  ChangedBeans commit();

  void rollback();
}
