// Stand-in for the platform's writer of a commit's changed beans.
package com.elnovio.pl.system.bundle;

public interface ChangedBeansWriter {
  void writeChangedBeans(ChangedBeans beans);
}
