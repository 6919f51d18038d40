// Stand-in for the platform's source of the typekey ids already stored for a typelist.
package com.elnovio.pl.system.typelist;

import gw.entity.ITypeList;

public interface TypeKeyIDSource {
  TypeKeyIDMap loadTypeKeyIDs(ITypeList typelist);
}
