/*
 * Checks two test helpers: a builder that assembles a zone configuration tree, and utilities that
 * compare a config.xml with a map of declared parameter keys. The first test walks the built tree
 * through getChildren and casts; the second writes a small config.xml to a temporary folder and
 * reads the newline-prefixed names each check returns.
 */
package com.elnovio.pl.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnovio.api.system.PLConfigXMLParametersTestUtil;
import com.elnovio.pl.domain.geodata.zone.config.Link;
import com.elnovio.pl.domain.geodata.zone.config.Links;
import com.elnovio.pl.domain.geodata.zone.config.Zone;
import com.elnovio.pl.domain.geodata.zone.config.ZoneCode;
import com.elnovio.pl.domain.geodata.zone.config.ZoneConfig;
import com.elnovio.pl.domain.geodata.zone.config.Zones;

import gw.api.geodata.zone.ZoneBuilder;
import gw.api.geodata.zone.ZoneConfigBuilder;
import gw.api.system.PLConfigParameters;
import gw.api.system.ParameterKey;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import typekey.Country;

/**
 * The test helpers of the platform's domain: a zone configuration built for a test, and the checks of a
 * config.xml against the parameters a product declares.
 */
public class DomainTestHelpersTest {
  @Rule
  public TemporaryFolder _tmp = new TemporaryFolder();

  @Test
  public void zoneConfigBuilderFilesZonesUnderTheirCountryWithOneLinksElement() {
    // Both zones added for US land under a single Zones element, in the order added, and the data
    // file is set on that same element.
    ZoneConfig config = new ZoneConfigBuilder()
        .withZone(Country.getTypeKey("US"), new ZoneBuilder().withCode("zip").withZoneCode("Address.PostalCode")
            .withLink("city").withLink("county", 2))
        .withZone(Country.getTypeKey("US"), new ZoneBuilder().withCode("city"))
        .withDataFile(Country.getTypeKey("US"), "US-Locations.txt")
        .build();

    assertEquals(1, config.getChildren().size());
    Zones us = (Zones) config.getChildren().get(0);
    assertEquals("US", us.getCountryCode());
    assertEquals("US-Locations.txt", us.getDataFile());
    assertEquals(2, us.getChildren().size());
    Zone zip = (Zone) us.getChildren().get(0);
    assertEquals("zip", zip.getCode());
    assertEquals("Address.PostalCode", ((ZoneCode) zip.getChildren().get(0)).getText());
    // A zone's code comes first among its children and the Links element second, with one Link per
    // withLink call.
    Links links = (Links) zip.getChildren().get(1);
    assertEquals(2, zip.getChildren().size());
    assertEquals(zip, links.getParent());
    // withLink without an order leaves the lookup order null; the int order 2 is stored as the
    // string "2".
    assertNull(((Link) links.getChildren().get(0)).getLookupOrder());
    assertEquals("county", ((Link) links.getChildren().get(1)).getToZone());
    assertEquals("2", ((Link) links.getChildren().get(1)).getLookupOrder());
    // A zone built with only a code gets no children, not even an empty Links element.
    assertTrue(((Zone) us.getChildren().get(1)).getChildren().isEmpty());
  }

  @Test
  public void configParameterChecksReportMissingAndUncommentedParameters() throws Exception {
    File config = _tmp.newFile("config.xml");
    // The first param has a comment right above it and the second has none, so only ShardID is
    // reported as uncommented.
    Files.write(config.toPath(), ("<config>\n  <!-- Prefix of the public ids -->\n  <param name=\"publicidprefix\" value=\"px\"/>\n"
        + "  <param name=\"ShardID\" value=\"1\"/>\n</config>\n").getBytes(StandardCharsets.UTF_8));
    Map<String, ParameterKey> declared = new LinkedHashMap<String, ParameterKey>();
    declared.put("PublicIDPrefix", PLConfigParameters.PublicIDPrefix);
    declared.put("ClusteringEnabled", PLConfigParameters.ClusteringEnabled);
    // The file spells these names publicidprefix and ShardID, in other cases than the map's keys,
    // yet only ClusteringEnabled is reported missing.
    declared.put("ShardId", PLConfigParameters.PublicIDPrefix);

    assertEquals("\nShardID", PLConfigXMLParametersTestUtil.checkHasCommentsForAllParameters(config));
    assertEquals("\nClusteringEnabled", PLConfigXMLParametersTestUtil.checkHasAllParameters(
        PLConfigXMLParametersTestUtil.getPLKeysProhibitedInBaseConfig(), config, declared));
  }
}
