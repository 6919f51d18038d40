// Stand-in for the platform's parsed template objects by name, in the order read.
package com.elnovio.pl.system.webservices.templateTools.dataImport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TemplateObjectParseResult<T> {
  private final Map<String, T> _objects = new LinkedHashMap<String, T>();

  public void put(String name, T object) {
    _objects.put(name, object);
  }

  public T get(String name) {
    return _objects.get(name);
  }

  public T remove(String name) {
    return _objects.remove(name);
  }

  public List<T> getList() {
    return new ArrayList<T>(_objects.values());
  }
}
