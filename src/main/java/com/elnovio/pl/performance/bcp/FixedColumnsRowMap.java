/*
 * Holds one row as a Map from column name to value, where the set of keys is fixed by a
 * column-to-index map and each value sits in the Object array slot at that column's index. Keys
 * cannot be added or dropped: put on an unknown column throws, and remove just nulls the slot, so
 * size always equals the column count. Setting the lock makes writes through put, putObject,
 * remove and putAll throw. clone yields an unlocked copy with its own value array but the same
 * index map.
 */
package com.elnovio.pl.performance.bcp;

import gw.pl.util.ExceptionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FixedColumnsRowMap implements Map<String, String>, Cloneable{
 
  /**
   * Shared with every clone and never copied; its keys are the only legal keys and its values are
   * array positions.
   */
  private final Map<String, Integer> _columnToIndexMap;
  private Object[] _values;
  private boolean _locked = false;
  
  public FixedColumnsRowMap(Map<String, Integer> columnToIndexMap){
    this._columnToIndexMap = columnToIndexMap;
    checkValidIndexMap(columnToIndexMap);
    internalClear(this._columnToIndexMap);
  }
  
  /**
   * Sorts the indexes and checks only the two ends: {0,1,2} passes, {1,2} fails the first test,
   * and {0,2} fails because its last index 2 is not size minus one, which is 1. An empty map
   * passes and yields a zero-length row.
   */
  private void checkValidIndexMap(Map<String, Integer> columnToIndexMap) {
    List<Integer> indexes = new ArrayList<Integer>(columnToIndexMap.values());
    
    Collections.sort(indexes); 
    
    if(indexes.size() > 0){
      if(indexes.get(0).intValue() != 0){
        throw new IllegalArgumentException("First index must be 0");
      }
  
      if(indexes.get(indexes.size() - 1).intValue() != indexes.size() - 1){
        throw new IllegalArgumentException("Indexes must be contiguous");
      }
    }
  }

  @Override
  public FixedColumnsRowMap clone(){
    FixedColumnsRowMap copy;
    try {
      copy = (FixedColumnsRowMap)super.clone();
      // super.clone copies field references, so without this line the copy and the source would
      // write to one array.
      copy._values = _values.clone();
      // The copy starts unlocked, so a locked template row can be cloned and then filled in.
      copy._locked = false;
      return copy;
    } catch (CloneNotSupportedException e) {
      ExceptionUtil.throwUnchecked(e);
    }
    return null;
  }
  
  private void internalClear(Map<String, Integer> _columnToIndexMap) {
    _values = new Object[_columnToIndexMap.size()];    
  }

  @Override
  public int size() {
    // Counts columns, not non-null values, so a freshly cleared row still reports the full column
    // count.
    return _values.length;
  }

  @Override
  public boolean isEmpty() {
    return size() == 0;
  }

  @Override
  public boolean containsKey(Object key) {
    // True for any column in the index map, even when its slot is null.
    return _columnToIndexMap.containsKey(key);
  }

  @Override
  public boolean containsValue(Object value) {
    for(Object o : _values){
      if(o == null){
        if(value == null){
          return true;
        }
      } else if(o.equals(value)){
        return true;
      }
    }
    return false;
  }

  @Override
  public String get(Object key) {
    // An unknown key throws IllegalArgumentException from checkLegalKey; because of the String
    // cast, a non-String value stored through putObject must be read with getObject.
    int index = checkLegalKey((String) key);
    return (String) _values[index];
  }
  
  public Object getObject(Object key){
    int index = checkLegalKey((String) key);
    return _values[index];    
  }

  public void setLocked(boolean locked){
    this._locked = locked;
  }
  
  @Override
  public String put(String key, String value) {
    if(_locked){
      throw new IllegalStateException("You really shouldn't change the values in the existing row.  You want to modify the replicated row instead.  But, if you're sure you must do this, cast to a FixedColumnsRowMap and call setLocked(false).  But seriously, just don't do this.  You'll be modifying this row for every subsequent replication!");
    }
    
    int index = checkLegalKey(key);
    // Reading before the write lets put return the previous value, as the Map contract asks.
    String existingValue = get(key);
    _values[index] = value;
    return existingValue;
  }
  
  public Object putObject(String key, Object value){
    if(_locked){
      throw new IllegalStateException("You really shouldn't change the values in the existing row.  You want to modify the replicated row instead.  But, if you're sure you must do this, cast to a FixedColumnsRowMap and call setLocked(false).  But seriously, just don't do this.  You'll be modifying this row for every subsequent replication!");
    }

    int index = checkLegalKey(key);
    Object existingValue = getObject(key);
    _values[index] = value;
    return existingValue;
  }
  
  private Integer checkLegalKey(String key) {
    Integer index = _columnToIndexMap.get(key);
    if(index == null){
      throw new IllegalArgumentException("Key: " + key + " is not a member of the _key map.");
    }
    return index;
  }

  @Override
  public String remove(Object key) {
    // Removing cannot drop a column, so the slot is set to null; a locked row throws here too, and
    // a non-String old value comes back through toString.
    Object existingValue = putObject((String) key, null);
    if(existingValue == null){
      return null;
    } else if(existingValue instanceof String){
      return (String) existingValue;
    } else {
      return existingValue.toString();
    }
  }

  @Override
  public void putAll(Map<? extends String, ? extends String> t) {
    // Copying from another row goes through getObject and putObject, so non-String values keep
    // their type instead of hitting the String casts; keys absent from this row's index map throw.
    if(t instanceof FixedColumnsRowMap){
      for(String key : t.keySet()){
        putObject(key, ((FixedColumnsRowMap) t).getObject(key));
      }
    } else {
      for(String key : t.keySet()){
        put(key, t.get(key));
      }      
    }
  }

  @Override
  public void clear() {
    // Allocates a fresh all-null array of the same length; unlike put, it does not consult the
    // lock.
    internalClear(_columnToIndexMap);
  }

  @Override
  public Set<String> keySet() {
    // Returns the index map's own key set rather than building a new set.
    return _columnToIndexMap.keySet();
  }

  @Override
  public Collection<String> values() {
    List<String> result = new ArrayList<String>();
    for(Object val : _values){
      if(val == null){
        result.add(null);
      } else if(val instanceof String){
        result.add((String) val);
      } else {
        result.add(val.toString());
      }
    }
    return result;
  }

  @Override
  public Set<java.util.Map.Entry<String, String>> entrySet() {
    Set<java.util.Map.Entry<String, String>> result = new HashSet<java.util.Map.Entry<String, String>>();
    for(String key : _columnToIndexMap.keySet()){
      Object value = getObject(key);
      // Null slots are left out here while values() keeps them, so entrySet can hold fewer entries
      // than size().
      if(value instanceof String){
        result.add(new MapEntry(key, (String) value));
      } else{
        if(value != null){
          result.add(new MapEntry(key, value.toString()));
        }
      }
    }
    return result;
  }

  @Override
  public String toString(){
    String result = "";
    for(String key : _columnToIndexMap.keySet()){
      result += key + " => " + getObject(key) + "\n";
    }
    return result;
  }
  
  /**
   * Read-only pair built by entrySet; setValue throws, so edits through entries never reach the
   * row.
   */
  static class MapEntry implements java.util.Map.Entry<String, String>{
    private String _key;
    private String _value;

    MapEntry(String key, String value){
      this._key = key;
      this._value = value;
    }
    
    @Override
    public String getKey() {
      return _key;
    }

    @Override
    public String getValue() {
      return _value;
    }

    @Override
    public String setValue(String value) {
      throw new UnsupportedOperationException("Not supported in FixedColumnsRowMap.");
    }
    
  }
}
