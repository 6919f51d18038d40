// Stand-in for the platform's callback run after a staging table load.
package com.elnovio.pl.system.database.datamodel;

public interface LoaderCallback {
  void setInstantiationOrder(int order);
}
