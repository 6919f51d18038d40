/*
 * Checks that ModuleVersion.loadModuleVersion reads a module-version properties file from the test
 * classpath, with its version and commit matching a plain Properties load of the same resource. It
 * also checks that a URL pointing at no readable file makes the call throw.
 */
package com.elnovio.pl.system.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import org.junit.Test;

public class ModuleVersionTest {

  @Test
  public void testParseURL() throws IOException {
    // The resource must be on the test classpath. The expected module name "px-test" is asserted
    // as a literal rather than read from the file.
    URL url = ModuleVersionTest.class.getClassLoader().getResource("gw-module-version.properties");
    assertNotNull(url);
    Properties properties = new Properties();
    properties.load(url.openStream());
    ModuleVersion moduleVersion = ModuleVersion.loadModuleVersion(url);
    assertNotNull(moduleVersion);
    assertEquals(properties.getProperty("version"), moduleVersion.getVersion());
    assertEquals(properties.getProperty("commit"), moduleVersion.getCommit());
    assertEquals("px-test", moduleVersion.getModuleName());
  }

  @Test(expected = Exception.class)
  public void testExceptionForUnparsableModuleVersion() throws MalformedURLException {
    assertNull(ModuleVersion.loadModuleVersion(new URL("file:///some/unparsable/url")));
  }

}
