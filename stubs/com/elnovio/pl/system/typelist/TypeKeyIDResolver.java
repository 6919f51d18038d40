// Stand-in for the platform's resolver of a typekey's database id.
package com.elnovio.pl.system.typelist;

import gw.entity.TypeKey;

public interface TypeKeyIDResolver {
  Integer getTypeKeyID(TypeKey typeKey);
}
