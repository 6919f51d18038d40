/*
 * The whole mapping file is read once in the constructor into a map from input name to a
 * cumulative weight list. Each getValue call then draws an output for the source value at random,
 * in proportion to the listed weights.
 */
package com.elnovio.testharness.datagen.perf;

import com.google.common.collect.ImmutableMap;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.random.GlobalRandomSource;
import com.elnovio.testharness.datagen.EntityPropertyInfoSelector;

import gw.entity.IEntityPropertyInfo;
import gw.lang.reflect.ClassUtil;
import gw.pl.persistence.core.Bean;
import gw.pl.util.FileUtil;
import gw.pl.util.csv.CSVUtil;
import gw.util.StreamUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Selects a value for a generated property based on the value of a source property
 * of the same bean. The propertyNameMap maps each generated property name to its
 * source property name; the file lists weighted mappings from source values to
 * output values as CSV lines of probability, input name and output name.
 */
public abstract class MappedNamesSelector implements EntityPropertyInfoSelector {

  private final ImmutableMap<String, String> _propertyNameMap;
  private Map<String, MappedNameList> _nameMap;

  public MappedNamesSelector(String filename, ImmutableMap<String, String> propertyNameMap) {
    _propertyNameMap = propertyNameMap;
    _nameMap = new HashMap<String, MappedNameList>();
    initializeListsFromFile(filename);
  }

  private void initializeListsFromFile(String filename) {
    InputStream is = null;
    Reader isr = null;
    BufferedReader reader = null;
    try {
      // The file is looked up under the package path of ProbabilisticResourceFileSelector, which
      // is this same package, with dots turned into slashes.
      Class clazz = ProbabilisticResourceFileSelector.class;
      String dir = ClassUtil.getPackage(clazz);
      dir = dir.replace('.', '/');
      is = FileUtil.getFileStream(clazz, dir + '/' + filename);
      isr = StreamUtil.getInputStreamReader(is);
      PLLoggerCategory.DATAGEN.info("MappedNames loading: {} for class: {}", filename, clazz);
      reader = new BufferedReader(isr);
      String line;
      while ((line = reader.readLine()) != null) {
        // Each line needs at least three fields and a numeric first field; a shorter line or a
        // non-numeric weight throws and is not caught. Repeated input names add entries to one
        // list in file order.
        String[] csv = CSVUtil.parseLine(line);
        Double probability = Double.valueOf(csv[0]);
        String inputName = csv[1];
        String outputName = csv[2];
        MappedNameList mappedNameList = _nameMap.get(inputName);
        if (mappedNameList == null) {
          mappedNameList = new MappedNameList();
          _nameMap.put(inputName, mappedNameList);
        }
        mappedNameList.add(outputName, probability);
      }
    } catch (IOException ioe) {
      throw new RuntimeException(ioe);
    } finally {
      try {
        // An IOException while closing is ignored, so it cannot replace an exception thrown while
        // reading.
        StreamUtil.close(new Closeable[]{reader, isr, is});
      } catch (IOException ignored) {
      }
    }
  }

  @Override
  public String getValue(Bean bean, IEntityPropertyInfo entityPropertyInfo) {
    final String sourcePropertyName = _propertyNameMap.get(entityPropertyInfo.getName());
    // The cast requires the mapped source property to hold a String.
    final String sourceValue = (String) bean.getFieldValue(sourcePropertyName);
    return getValueForMappedName(sourceValue);
  }

  public String getValueForMappedName(String input) {
    MappedNameList mappedNameList = _nameMap.get(input);
    // A source value with no lines in the file gives an empty string, not null.
    if (mappedNameList == null) {
      return "";
    }
    return mappedNameList.getRandomValue();
  }

  private class MappedNameList {

    private double _total = 0.0;
    private List<Double> _cdfList = new ArrayList<Double>();
    private List<String> _valueList = new ArrayList<String>();

    public MappedNameList() {
    }

    /**
     * Stores running totals: add("A", 2) then add("B", 1) gives cumulative values [2, 3] and a
     * total of 3.
     */
    public void add(String output, double unweightedProbability) {
      _total += unweightedProbability;
      _cdfList.add(_total);
      _valueList.add(output);
    }

    public String getRandomValue() {
      double randomValue = GlobalRandomSource.GW_RANDOM.nextDouble();
      double weightedValue = randomValue * _total;
      // nextDouble lies in [0, 1), so the scaled value is below the total and the insertion point
      // stays inside the list. With [2, 3]: 0.5 scales to 1.5, which gives insertion point 0, "A";
      // 0.8 scales to 2.4, which gives index 1, "B". "A" therefore wins two thirds of the time.
      int index = Collections.binarySearch(_cdfList, weightedValue);
      if (index < 0) {
        index = -(index + 1);
      }
      return _valueList.get(index);
    }

  }
}
