// Stand-in for the platform's operation on the value of one column during an encryption upgrade.
package com.elnovio.pl.system.database.registry;

public interface IColumnOperator {
  String operate(String value);
}
