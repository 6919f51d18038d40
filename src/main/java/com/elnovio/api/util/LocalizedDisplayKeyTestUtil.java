/*
 * Loads display properties for a locale by finding the same relative file under each module root
 * and merging them into one Properties object, in the order the module names are returned; a key
 * loaded from a later file replaces the earlier value.
 */
package com.elnovio.api.util;

import com.elnovio.modules.ConfigFileAccess;

import gw.lang.Exportable;
import gw.pl.util.FileUtil;
import gw.testharness.ModuleMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

@Exportable
@ModuleMode
public class LocalizedDisplayKeyTestUtil {
  public static final String ROOT_LOCALE = "en_US";
  public static final String DISP_PROPS = "display.properties";
  public static final String GOSU_DISP_PROPS = "gosu.display.properties";
  public static final String STUDIO_DISP_PROPS = "studio.display.properties";

  public static Properties getProperties(String localeCode) throws IOException {
    return getProperties(localeCode, DISP_PROPS);
  }

  public static Properties getProperties(String localeCode, String dispProps) throws IOException {
    Properties props = new Properties();
    for (File fl : getPropertiesFiles(localeCode, dispProps)) {
      BufferedReader reader = new BufferedReader(FileUtil.getFileReader(fl));
      try {
        props.load(reader);
      }
      finally {
        // Closing in finally releases the reader even when load throws.
        reader.close();
      }
    }
    return props;
  }

  public static List<File> getPropertiesFiles(String localeCode, String dispProps) {
    List<File> files = new ArrayList<File>();
    // A null locale drops the locale folder, e.g. null with display.properties gives
    // config/locale/display.properties, while en_US gives config/locale/en_US/display.properties.
    String path = "config/locale/" + ((localeCode == null) ? "" : localeCode + "/") + dispProps;
    ConfigFileAccess access = (ConfigFileAccess) ConfigFileAccess.INSTANCE.get();
    for (String module : access.getAllModuleNames()) {
      File dpFile = new File(access.getModuleRoot(module), path);
      // Modules without the file are skipped, so with no matches the list and the resulting
      // Properties are empty.
      if (dpFile.exists()) {
        files.add(dpFile);
      }
    }
    return files;
  }

}
