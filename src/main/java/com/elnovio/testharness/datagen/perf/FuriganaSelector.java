package com.elnovio.testharness.datagen.perf;

import com.google.common.collect.ImmutableMap;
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
 * This selector looks up the kanji value of the property mapped to the field it's associated with.  Then it
 * picks a random furigana (kana) value for that kanji from a map loaded from a resource file.
 */
public class FuriganaSelector
  implements EntityPropertyInfoSelector
{
  /**
   * Maps each target property to the kanji property whose value is read to choose the furigana.
   */
  private static ImmutableMap<String,String> PRODUCTION_PROPERTY_NAME_MAP =
      ImmutableMap.<String,String>of("FirstName" , "FirstNameKanji",
                                     "LastName"  , "LastNameKanji",
                                     "Name"      , "NameKanji");

  final private ImmutableMap<String,String> _propertyNameMap;
  private Map<String,KanaList> _nameMap;
  private int _maxLen;

  /**
   * Creates a new FuriganaSelector that uses the default property name mapping and no length limit.
   *
   * @param filename the file of names to draw furigana information from.
   */
  public FuriganaSelector(String filename)
  {
    // Integer.MAX_VALUE means no truncation is applied.
    this(filename, PRODUCTION_PROPERTY_NAME_MAP, Integer.MAX_VALUE);
  }

  /**
   * Creates a new FuriganaSelector that uses the property name mapping provided and no length limit.
   *
   * @param filename        the file of names to draw furigana information from.
   * @param propertyNameMap maps the entity property for which values are to be obtained (the key)
   *                        to the entity property that contains kanji (the value).
   */
  public FuriganaSelector(String filename, ImmutableMap<String,String> propertyNameMap)
  {
    this(filename, propertyNameMap, Integer.MAX_VALUE);
  }

  /**
   * Create a new FuriganaSelector that uses the default property name mapping.
   *
   * @param filename the file of names to draw furigana information from.
   * @param maxLen   the maximum length of a generated kana value.
   */
  public FuriganaSelector(String filename, int maxLen)
  {
    this(filename, PRODUCTION_PROPERTY_NAME_MAP, maxLen);
  }

  /**
   * Create a new FuriganaSelector
   *
   * @param filename        the file that supplies the kanji -> kana mappings.
   * @param propertyNameMap the mapping that say which property supplies the kanji and which property gets the kana
   * @param maxLen          the maximum length of a generated kana value
   */
  public FuriganaSelector(String filename, ImmutableMap<String,String> propertyNameMap, int maxLen)
  {
    _propertyNameMap = propertyNameMap;
    _maxLen = maxLen;
    _nameMap = new HashMap<String,KanaList>();
    initializeListsFromFile(filename);
  }

  /**
   * Each line is expected to be CSV in the form weight,kanji,kana. A line with fewer than three
   * fields, or a weight that is not a number, throws a runtime exception. The resource path is
   * resolved relative to the package of ProbabilisticResourceFileSelector, not this class.
   */
  private void initializeListsFromFile(String filename)
  {
    InputStream is = null;
    Reader isr = null;
    BufferedReader reader = null;

    try
    {
      Class clazz = ProbabilisticResourceFileSelector.class;
      String dir = ClassUtil.getPackage(clazz);
      dir = dir.replace('.', '/');
      is = FileUtil.getFileStream(clazz, dir + '/' + filename);
      isr = StreamUtil.getInputStreamReader(is);
      reader = new BufferedReader(isr);
      String line;

      while ((line = reader.readLine()) != null)
      {
        String[] csv = CSVUtil.parseLine(line);
        Double probability = Double.valueOf(csv[0]);
        String kanji = csv[1];
        String kana = csv[2];
        // A kanji can appear on several lines; each line adds one weighted kana candidate to that
        // kanji's list.
        KanaList kanaList = _nameMap.get(kanji);
        if (kanaList == null)
        {
          kanaList = new KanaList();
          _nameMap.put(kanji, kanaList);
        }
        kanaList.add(kana, probability);
      }
    }
    catch (IOException ioe)
    {
      // I/O failures during construction are wrapped in an unchecked exception, so a missing file
      // stops selector creation.
      throw new RuntimeException(ioe);
    }
    finally
    {
      try
      {
        // Closes the reader, its wrapped reader and the input stream; errors raised while closing
        // are ignored.
        StreamUtil.close(new Closeable[]{reader, isr, is});
      }
      catch (IOException ioe)
      {
        // Don't care
      }
    }
  }

  public String getValue(Bean bean, IEntityPropertyInfo entityPropertyInfo)
  {
    // If the property has no entry in the map, the source name is null, and what getFieldValue
    // does with it is not shown here.
    String sourcePropertyName = _propertyNameMap.get(entityPropertyInfo.getName());
    String sourceValue = (String) bean.getFieldValue(sourcePropertyName);
    return getValueForKanji(sourceValue);
  }

  public String getValueForKanji(String kanji)
  {
    KanaList kanaList = _nameMap.get(kanji);
    if (kanaList == null)
    {
      // An unknown or null kanji produces an empty string rather than null.
      return "";
    }
    else
    {
      String result = kanaList.getRandomValue();
      if (result.length() > _maxLen)
      {
        // Truncates to _maxLen characters. For example, a 70-character kana with maxLen 60 keeps
        // its first 60 characters.
        result = result.substring(0, _maxLen);
      }
      return result;
    }
  }

  /**
   * Holds the cumulative weights for weighted random selection. For weights 2, 3 and 5 the list is
   * [2, 5, 10] with _total 10.
   */
  private class KanaList
  {
    private double _total;
    private List<Double> _cdfList;
    private List<String> _valueList;

    public KanaList()
    {
      _total = 0;
      _cdfList = new ArrayList<Double>();
      _valueList = new ArrayList<String>();
    }

    public void add(String kana, double unweightedProbability)
    {
      _total += unweightedProbability;
      _cdfList.add(_total);
      _valueList.add(kana);
    }

    public String getRandomValue()
    {
      double randomValue = GlobalRandomSource.GW_RANDOM.nextDouble();
      // Scales a random number in [0,1) onto [0,_total). For example, 0.45 × 10 = 4.5, whose
      // insertion point is index 1, so the second kana is chosen.
      double weightedValue = randomValue * _total;
      int index = Collections.binarySearch(_cdfList, weightedValue);
      // index is negative if there is no exact match; it then encodes the insertion point.
      if (index < 0)
      {
        // The insertion point is the first cumulative weight greater than the value, so it always
        // falls within the list.
        index = -(index + 1);
      }
      return _valueList.get(index);
    }
  }
}
