// Stand-in for the platform's finder of the built-in configuration parameters: the keys PLConfigParameters declares.
package com.elnovio.pl.system.server.config.manager;

import gw.api.system.PLConfigParameters;
import gw.api.system.ParameterKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

public class BuiltinParameterKeyFinderImpl {
  public static Map<String, ParameterKey> getBuiltinParamDefs() {
    Map<String, ParameterKey> keys = new LinkedHashMap<String, ParameterKey>();
    for (Field field : PLConfigParameters.class.getFields()) {
      if (Modifier.isStatic(field.getModifiers()) && ParameterKey.class.isAssignableFrom(field.getType())) {
        try {
          ParameterKey key = (ParameterKey) field.get(null);
          keys.put(key.getName(), key);
        } catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    return keys;
  }
}
