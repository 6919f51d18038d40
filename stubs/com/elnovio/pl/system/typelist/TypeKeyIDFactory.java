// Stand-in for the platform's factory of new typekey ids.
package com.elnovio.pl.system.typelist;

import java.util.List;

public interface TypeKeyIDFactory {
  List mintTypeKeyIDs(List typeKeys, TypeKeyIDMap idMap);
}
