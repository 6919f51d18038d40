package com.elnovio.pl.system.util.bcp;

import com.elnovio.pl.system.bundle.KeyConsumer;
import com.elnovio.pl.system.bundle.KeyGenerator;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Key;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of KeyGenerator
 */
public class BCPKeyGenerator implements KeyGenerator {

  // Uniquifies Keys
  private int _keyIncrement;

  private long _keyStart;

  /**
   * Each entry holds the next unused key for its table; tables without an entry start at
   * _keyStart.
   */
  private Map<String, Long> _keysByTableNameMap = new HashMap<String, Long>();


  /**
   * Constructs an {@link com.elnovio.pl.system.util.bcp.BCPKeyGenerator} with key uniquifier (i.e. key
   * increment) == 1
   */
  public BCPKeyGenerator() {
    this(1);
  }


  /**
   * Constructs an {@link com.elnovio.pl.system.util.bcp.BCPKeyGenerator} with specific key uniquifier
   *
   * @param keyIncrement     uniquifier for keys generated
   */
  public BCPKeyGenerator(int keyIncrement) {
    this(keyIncrement, 1000);
  }


  /**
   * Constructs an {@link com.elnovio.pl.system.util.bcp.BCPKeyGenerator} with specific starting value key uniquifier
   *
   * @param keyIncrement     uniquifier for keys generated
   * @param startingKeyValue starting value for keys generated
   */
  public BCPKeyGenerator(int keyIncrement, long startingKeyValue) {
    _keyIncrement = keyIncrement;
    _keyStart = startingKeyValue;
  }


  /**
   * Updates the minimum value of a key for new ids
   *
   * @param startingKeyValue minimum value that generated keys can have
   */
  public void setStartingKeyValue(long startingKeyValue) {
    _keyStart = startingKeyValue;
  }


  /**
   * Updates the minimum key value for all tables
   *
   * @param newMinValue minimum value that keys for new entities can start at, regardless of the table
   */
  public void updateToNewMinKeyValue(long newMinValue) {
    //update the default for any tables not being tracked
    _keyStart = newMinValue;

    _keysByTableNameMap.keySet();

    //now for every table being tracked, update the minimum value
    for (String tableName : _keysByTableNameMap.keySet()) {
      _keysByTableNameMap.put(tableName, newMinValue);
    }
  }


  public Key getNextID(IEntityType mapping) {
    long keyVal;
    // Reading and advancing the counter inside one lock keeps two threads from receiving the same
    // key.
    synchronized (this) {
      Long nextValueToUse = _keysByTableNameMap.get(TableMetadata.getTableName(mapping));
      keyVal = (nextValueToUse == null) ? _keyStart : nextValueToUse;

      long nextKeyVal = keyVal + _keyIncrement;
      _keysByTableNameMap.put(TableMetadata.getTableName(mapping), nextKeyVal);
    }
    return createKey(mapping, keyVal);
  }

  public Key getNextIDRange(IEntityType mapping, int numIDs) {
    long keyVal;
    synchronized (this) {
      Long nextValueToUse = _keysByTableNameMap.get(TableMetadata.getTableName(mapping));
      keyVal = (nextValueToUse == null) ? _keyStart : nextValueToUse;

      // The product is computed in long so a large count times the increment does not overflow
      // int; for example 3 ids with increment 2 starting at 1000 advance the counter to 1006.
      long nextKeyVal = keyVal + ((long)numIDs * _keyIncrement);
      _keysByTableNameMap.put(TableMetadata.getTableName(mapping), nextKeyVal);
    }
    return createKey(mapping, keyVal);
  }

  public void allocateIDs(IEntityType entityType, KeyConsumer keyConsumer) {
    long keyVal;
    synchronized (this) {
      Long nextValueToUse = _keysByTableNameMap.get(TableMetadata.getTableName(entityType));
      keyVal = (nextValueToUse == null) ? _keyStart : nextValueToUse;
      // The consumer receives the first key and reports how many it used, and the counter advances
      // by that count times the increment.
      int numIDs =  keyConsumer.consumeIDs(keyVal);
      long nextKeyVal = keyVal + ((long)numIDs * _keyIncrement);
      _keysByTableNameMap.put(TableMetadata.getTableName(entityType), nextKeyVal);
    }
  }

  /**
   * Creates a new Key for the specified bean from the specified
   * value.
   */
  private Key createKey(IEntityType mapping, long value) {
    return new Key(mapping, value);
  }
}
