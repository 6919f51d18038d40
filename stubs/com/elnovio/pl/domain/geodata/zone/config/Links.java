// Stand-in for the platform's links of a zone to other zones in the zone configuration.
package com.elnovio.pl.domain.geodata.zone.config;

import gw.xml.parser2.BaseAbstractNode;

public class Links extends BaseAbstractNode {
}
