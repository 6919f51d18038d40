/*
 * Rewrites values of the form "<encoded subtype>:<number>" by moving the number past the linked
 * contacts of that subtype generated for earlier replicates. Values that are null or have no colon
 * are returned unchanged, as is every value when the stats object has no data set definition.
 */
package com.elnovio.pl.performance.bcp;

import com.elnovio.commons.entity.type.EntityUtil;
import com.elnovio.commons.performance.gmeter.PerfDataSetDefBase;
import com.elnovio.pl.performance.PerfResourceFactory;

import gw.entity.IEntityType;
import gw.lang.reflect.TypeSystem;

public class ReplicationHandlerAddressBookUID extends ReplicationHandler {
  public ReplicationHandlerAddressBookUID(IBCPStats bcpStats, String tableName, PerfResourceFactory perfResourceFactory) {
    super(bcpStats, tableName, perfResourceFactory);
  }

  @Override
  public String replicate(String originalValue, String columnName, long rowIndex, long replicateIndex) {
    PerfDataSetDefBase dataSetDef = _bcpStats.getDataSetDef();
    if (dataSetDef == null || originalValue == null) {
      return originalValue;
    }

    int separatorIndex = originalValue.indexOf(':');
    if (separatorIndex == -1) {
      return originalValue;
    }

    // extract subtype
    String originalSubtypeID = originalValue.substring(separatorIndex + 1);

    // The part before the colon is decoded to a subtype name and resolved through the type system.
    // The data set uses that subtype and the original DB size to say how many linked contacts of
    // the subtype it generates.
    String originalSubtypeStr = dataSetDef.getContactSubtypeNameTranslator().decodeSubtypeName(originalValue.substring(0, separatorIndex));
    IEntityType originalSubtype = (IEntityType) TypeSystem.getByFullNameIfValid(EntityUtil.getEntityTypeName(originalSubtypeStr));

    int numGenerated = dataSetDef.getNumOfLinkedContactForSubtype(originalSubtype, _bcpStats.getOriginalDBSize());

    // exactly how many contacts of the subtype we generate
    long newSubtypeID = Long.parseLong(originalSubtypeID) + numGenerated * (replicateIndex - 1);

    // Example: "X:7" with numGenerated 100 and replicateIndex 3 gives 7 + 100 * 2 = 207, so the
    // result is "X:207". The prefix and its colon are kept exactly.
    return originalValue.substring(0, separatorIndex + 1) + newSubtypeID;
  }
}
