package com.elnovio.px.performance;

import com.elnovio.pl.performance.bcp.ExtensionBCPInfo;
import com.elnovio.pl.performance.bcp.PlatformBCPInfo;

import gw.entity.IEntityType;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * BCP settings of the platform's own application: the platform's exclusions, replicate-once
 * types and special handlers, with no extensions and nothing product specific.
 */
public class PXBCPInfo extends PlatformBCPInfo {
  @Override
  protected List<ExtensionBCPInfo> getExtensionBCPInfos() {
    // There are no extensions, so only the platform's BCP settings apply.
    return Collections.emptyList();
  }

  @Override
  protected void addProductSpecificExclusions(List<IEntityType> exclusions) {
  }

  @Override
  protected void addProductSpecificReplicateOnce(List<IEntityType> replicate) {
  }

  @Override
  protected void addProductSpecificSpecialHandlers(Map<String, Map<String, SpecialHandledColumnInfo>> specialHandlers) {
  }
}
