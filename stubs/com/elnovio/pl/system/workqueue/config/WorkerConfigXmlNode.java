// Stand-in for the platform's config element of the workers of a work queue: its attributes by name.
package com.elnovio.pl.system.workqueue.config;

import java.util.LinkedHashMap;
import java.util.Map;

public class WorkerConfigXmlNode {
  public static final String ENV = "env";
  public static final String SERVER = "server";
  public static final String INSTANCES = "instances";

  private final Map<String, String> _attributes = new LinkedHashMap<String, String>();

  public void setAttributeValue(String name, String value) {
    _attributes.put(name, value);
  }

  public String getAttributeValue(String name) {
    return _attributes.get(name);
  }
}
