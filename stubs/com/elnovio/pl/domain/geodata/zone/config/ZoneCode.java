// Stand-in for the platform's expression of a zone in the zone configuration that gives the zone code.
package com.elnovio.pl.domain.geodata.zone.config;

import gw.xml.parser2.BaseAbstractNode;

public class ZoneCode extends BaseAbstractNode {
}
