// Stand-in for the platform's info of a plain column of a stand-in entity type (see StandInPropertyBase).
package com.elnovio.commons.entity.type2;

import gw.entity.IEntityType;

public class StandInColumnInfo extends StandInPropertyBase {
  public StandInColumnInfo(IEntityType owner, String name) {
    super(owner, name);
  }
}
