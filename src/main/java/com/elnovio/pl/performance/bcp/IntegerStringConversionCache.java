package com.elnovio.pl.performance.bcp;

/**
 * Manage a cache of Integer.toString() conversions.  The amount of memory used is set in warmUp().
 * There will be some edge conditions, such as near 9 digit or 10 digit integers, in which
 * we will spend more time without the benefit of a cache
 */

public class IntegerStringConversionCache {
  public static final double MAX_CACHE_SIZE = 5e7;
  
  private static String[] _strings;
  private static int _cacheSize;
  
  private static final double MEMORY_FRACTION = .16;
  // Magic constant for the overhead of a String Object, plus 
  // one depth of the reference to its backing CharArray
  private static final double MEMORY_COST_PER_UNIT = 68.0;

  public static void warmUp(long memFree){
    double memDouble = memFree;
    // For example, 1 GiB free gives about 1073741824 * 0.16 / 68, roughly 2.5 million entries, and
    // the size is capped at 5e7.
    _cacheSize = (int) Math.min((memDouble * MEMORY_FRACTION / MEMORY_COST_PER_UNIT), MAX_CACHE_SIZE);
    _strings = new String[_cacheSize];
    for(int i = 0; i < _cacheSize; i++){
      _strings[i] = Integer.toString(i);
    }
  }
  
  public static void shutDown(){
    _strings = null;
  }
  
  /**
   * Efficiently perform a Integer.toString on i
   * 
   * @param i
   * @return String representation of i
   */
  public static String getStringFor(long i){
    // if not in cache, use default Long.toString implementation
    if(i >= _cacheSize || i <= -_cacheSize){
      // Also covers calls made before warmUp, when the size is 0. After shutDown the size stays
      // set while the array is null, so a cached lookup would then throw NullPointerException.
      return Long.toString(i);
    }
    
    boolean negative = false;
    if(i < 0){
      i *= -1;
      negative = true;
    }

    assert i >= 0 && i <= Integer.MAX_VALUE : i;
    
    return negative ? "-" + _strings[(int) i] : _strings[(int) i];
  }
  
  private static final int[] charValues;
  static{
    // Indexed by char code. Only digit slots are read, because non-digits are rejected first.
    charValues = new int[58];
    charValues['0'] = 0;
    charValues['1'] = 1;
    charValues['2'] = 2;
    charValues['3'] = 3;
    charValues['4'] = 4;
    charValues['5'] = 5;
    charValues['6'] = 6;
    charValues['7'] = 7;
    charValues['8'] = 8;
    charValues['9'] = 9;
  }
  private static final char nine = '9';

  public static long getIntegerFor(String value){
    int valLength = value.length();
    // Longer strings go to Long.parseLong. At most 9 digits always fits in an int, so the loop
    // cannot overflow.
    if(valLength > 9){
      // if the number of characters exceeds what is safely held by an integer, fall back to Long.parseLong(value)
      return Long.parseLong(value);
    }
    
    boolean negative = false;
    int startPos = 0;
    // Throws StringIndexOutOfBoundsException on an empty string, since charAt(0) is read before
    // any check.
    if(value.charAt(0) == '-'){
      negative = true;
      startPos = 1;
    }
    int result = 0;
    for(int i = startPos; i < valLength; i++) {
      char charAt = value.charAt(i);
      // Check to see if this character is indeed a digit
      if('0' > charAt || nine < charAt){
        // if any character is not a digit, we should fall back to Integer.parseInt(value)
        return Integer.parseInt(value);
      }
      result = result * 10 + charValues[charAt];
    }
    return negative ? -1 * result : result;
  }
}
