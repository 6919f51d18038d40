// Stand-in for the platform's orderer of beans into sublists that can be written one after the other.
package com.elnovio.pl.system.database;

import java.util.List;

public interface SafeOrderHandler {
  List[] buildSafelyOrderedSparseSubListsOfBeans(List beans);
}
