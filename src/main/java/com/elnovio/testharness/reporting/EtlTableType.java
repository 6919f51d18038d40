/*
 * Six plain constants naming kinds of table, with no attached data.
 */
package com.elnovio.testharness.reporting;

import gw.lang.PublishInGosu;

@PublishInGosu
public enum EtlTableType {
  AUDIT,
	DIMENSION,
	FACT,
	ODS,
	STAGING,
	TYPELIST
}
