package com.elnovio.pl.performance.props;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.DBQueryProcessor;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.QueryRestrictionHelper;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.Parameter;

import gw.api.database.IQueryResult;
import gw.api.database.QueryRow;
import gw.pl.persistence.core.Bundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang.StringUtils;

import typekey.ParameterType;

/**
 *   Class for creating a datagen property and storing it in a hashmap. Provides abilities to:
 *   1.) Retrieve the property from the datagen property holder in memory for use by the server
 *   2.) Store the datagen property in the DB for persistence across server restarts
 *
 */
public class DatagenPropHolder {

  public static final String DB_PREFIX = "PERFVALUES_";
  /**
   * Keyed by prop name. Every Prop constructor registers itself here, so creating a prop is what
   * makes it known to the holder.
   */
  private static Map<String, Prop<?>> _runtimePropertyMap = new ConcurrentHashMap<String, Prop<?>>();

  public static Set<String> getPropKeySet() {
    return _runtimePropertyMap.keySet();
  }

  /**
   * A later prop with the same name replaces the earlier one; this only logs a warning.
   */
  public static void addProp(Prop<?> prop) {
    Prop<?> existingProp = _runtimePropertyMap.get(prop.getName());
    if (existingProp != null) {
      PLLoggerCategory.DATAGEN.warn("Prop: " + existingProp.getName() + " has already been set with value: " + existingProp.getValue() +
                                    " and is being clobbered with new value:" + prop.getValue());
    }
    _runtimePropertyMap.put(prop.getName(), prop);
  }

  public static Prop<?> getPropertyByName(String name) {
    return _runtimePropertyMap.get(name);
  }

  public static void reset() {
    _runtimePropertyMap.clear();
  }

  public static Prop<?> remove(String key) {
    return _runtimePropertyMap.remove(key);
  }

  // pulls the properties from the DB and serializes them into an array of serialized props
  public static synchronized String[] getConfigurationAsStringArray() {
    PLLoggerCategory.DATAGEN.info("DatagenPropHolder.getConfigurationAsStringArray");
    load();
    return getPropConfigurationAsStringArrayWithoutLoad();
  }

  /**
   * Same as getConfigurationAsStringArray, but without loading props from the database.
   * @see #getConfigurationAsStringArray()
   **/
  public static synchronized String[] getPropConfigurationAsStringArrayWithoutLoad() {
    PLLoggerCategory.DATAGEN.info("DatagenPropHolder.getPropConfigurationAsStringArrayWithoutLoad");
    ArrayList<String> result = new ArrayList<String>();
    for (String key : DatagenPropHolder.getPropKeySet()) {
      Prop<?> prop = DatagenPropHolder.getPropertyByName(key);
      String serialized = prop.serializedForRelevantTypeBase64();
      // Every prop must serialize to non-empty text, otherwise the whole export fails.
      if (StringUtils.isEmpty(serialized)) {
        throw new RuntimeException("Unexpected empty serialization for property: " + key);
      }
      result.add(serialized);
    }
    return result.toArray(new String[result.size()]);
  }

  // pulls previously stored properties from the DB and adds them to the current datagen prop holder
  public static AtomicBoolean _loaded_from_db = new AtomicBoolean( false );
  public static synchronized void load() {
    if( !_loaded_from_db.get() )
    {
      PLLoggerCategory.DATAGEN.info("DatagenPropHolder.load");
      Query<Parameter> q = new QueryImpl<Parameter>(Parameter.TYPE.get());
      // Only Parameter rows whose name starts with DB_PREFIX are read.
      QueryRestrictionHelper.instance().compareStartsWithIfNotNull(q.getPrimaryTableObject(),
                                                                   Parameter.PARAMETERNAME_PROP.get(), DB_PREFIX);
      DBQueryProcessor<Parameter> qp = q.getProcessor();
      IQueryResult<Parameter, QueryRow> iQueryResult = qp.select(new QueryColumnBeanPath[]{new QueryColumnBeanPath(Parameter.PARAMETERNAME_PROP.get()),
                                                                 new QueryColumnBeanPath(Parameter.LONGTEXTVALUE_PROP.get())});
      ArrayList<String> properties = new ArrayList<String>();
      for (QueryRow paramRow : iQueryResult) {
        String parameterName = (String) paramRow.<Object>getColumn("Parameter.ParameterName");
        String parameterValue = (String) paramRow.<Object>getColumn("Parameter.LongTextValue");
        // One empty stored value aborts the whole load before any prop is applied. The flag stays
        // false, so the next call tries again.
        if (StringUtils.isEmpty(parameterValue)) {
          throw new RuntimeException("Unexpected empty serialization for: " + parameterName);
        }
        properties.add(parameterValue);
      }

      loadProperties(properties.toArray(new String[properties.size()]));
      _loaded_from_db.set( true );
    }
  }

  // deserializes an array of serialized prop objects and sets these props in the prop holder map
  public static void loadProperties(String[] propertySerializations) {
    // Failures are caught per entry, so one bad serialization is skipped with a warning and the
    // rest still load.
    for (String propertySerialization : propertySerializations) {
      try {
        // This call already copies the decoded value onto a registered prop of the same name, or
        // registers the decoded prop if none exists.
        Prop prop = Prop.fromSerializedBase64String(propertySerialization);

        String name = prop.getName();
        if (StringUtils.isEmpty(name)) {
          // The thrown exception is caught below, so an unnamed entry is only skipped with a
          // warning.
          throw new NullPointerException("Unexpected empty-named property for serialization: " + propertySerialization);
        }

        Serializable propValue = prop.getValue();
        // A null value is only warned about and is still applied.
        if (propValue == null) {
          PLLoggerCategory.DATAGEN.warn("Unexpected null-valued property for property: " + name + " for serialization: " + propertySerialization);
        }

        // if for some reason the entries in the DB have more properties than the baseline Datagen server's properties, don't include
        // them in the final set. This is to prevent weird errors from popping up in the case where we switch to a different datasource with
        // different datagen props
        if (_runtimePropertyMap.containsKey(name)) {
          _runtimePropertyMap.put(name, prop);
          String newValueBeingLoaded = propValue == null ? "null" : propValue.toString();
          PLLoggerCategory.DATAGEN.info("Set prop: " + name + " to value: " + newValueBeingLoaded);
        }
        else {
          PLLoggerCategory.DATAGEN.warn("Skipping restoring property: " + name + " from the database because this property has been removed from current property list");
        }
      }
      catch (Exception e) {
        // On failure the prop keeps the value it already held, usually its code default.
        PLLoggerCategory.DATAGEN.warn("Unable to deserialize a Property. This Property will use its default value instead " +
                                      "of the value from the database: " + e.getMessage());
      }
    }
  }

  // writes every current prop to the DB as a long-text Parameter keyed by DB_PREFIX + prop name
  public static void store(Bundle bundle) {
    PLLoggerCategory.DATAGEN.info("DatagenPropHolder.store");
    Set<String> propKeys = getPropKeySet();
    for (String propKey : propKeys) {
      Prop<?> propToWrite = getPropertyByName(propKey);
      // Each prop is written and committed separately. A failure partway leaves the earlier props
      // stored.
      writeOrUpdateParameter(bundle, DB_PREFIX + propKey, propToWrite.serializedForRelevantTypeBase64());
    }

    // Once the loaded flag is set, this does not read the DB again.
    load();
  }

  private synchronized static void writeOrUpdateParameter(Bundle bundle, String name, String value) {
    // Lookup is by full prefixed name and LONGTEXT type. A found row is loaded into the given
    // bundle before editing; otherwise a new row is created.
    Parameter p = PLDependencies.getParameterFinder().findByNameAndType(name, ParameterType.TC_LONGTEXT.get());
    if (p != null) {
      p = (Parameter) bundle.loadBean(p.getID());
    } else {
      p = new Parameter(bundle);
      p.setParameterName(name);
    }
    p.setParameterType(ParameterType.TC_LONGTEXT.get());
    p.setLongTextValue(value);

    PLLoggerCategory.DATAGEN.info("Store Parameter value of: " + name + " as: " + value);
    // Commits on every call, one prop at a time.
    bundle.commit();
  }
}
