/*
 * Produces random test data (numbers, letters, dates, picks from collections and weighted
 * distributions), all drawn from the per-thread Random that getRandom returns. If setRandomSeed is
 * called before a thread first asks for its Random, that thread's generator is seeded from the
 * shared seed, which is then incremented, so runs that start threads in the same order repeat
 * their values. The collection, date and character helpers get their indexes and offsets from
 * getRandomNumber(start, end). doStaticGosuCall stands apart: it finds a static Gosu method
 * through the type system and calls it.
 */
package gw.api.datagen;

import com.elnovio.pl.system.util.DateTimeUtil;

import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import typekey.OrganizationType;

public class DatagenUtil {

  //this allows us to seed a test with the same seed so the results are deterministic
  private static Long _seed = null;  //  NOT PER THREAD!!!!!!!!
  public static void setRandomSeed(long seed) {
    _seed = seed;
  }

  /**
   * initialValue runs once per thread, on that thread's first get. It is synchronized on this
   * ThreadLocal, so threads starting together read and bump _seed one at a time: after
   * setRandomSeed(7) the first thread gets Random(7) and the next Random(8). A thread that already
   * holds its Random keeps it after a later setRandomSeed.
   */
  static ThreadLocal<Random> _threadLocal = new ThreadLocal<Random>(){
      synchronized protected Random initialValue() {
        Random t;
        if(_seed != null) {
          Long l=_seed;
          _seed++;
          t = new Random(l);
        } else {
          t = new Random();
        }
        return t;
      }
  }; 
    
  public static Random getRandom() {
    return _threadLocal.get();
  }
  
  /**
   * Left-pads with zeros to numDigits and never truncates: (42, 5) gives "00042", and (123456, 3)
   * gives "123456".
   */
  public static String intToStringWithPadding(long value, int numDigits) {
    StringBuilder strBuf = new StringBuilder();
    String intString = Long.toString(value);
    for (int i = 0; i < numDigits - intString.length(); i++) {
      strBuf.append('0');
    }
    strBuf.append(intString);
    return strBuf.toString();
  }

  /**
   * For ("12345", 2) this returns "12-345". An index outside 0..length makes substring throw.
   */
  public static String insertDashAtIndex(int index, String theString) {
    StringBuilder buf = new StringBuilder();
    buf.append(theString.substring(0, index));
    buf.append('-');
    buf.append(theString.substring(index, theString.length()));
    return buf.toString();
  }

  public static <T> T getRandomFromList(List<T> l) {
    if (l != null && (l.size() != 0)) {
      return l.get(getRandomNumber(l.size()));
    } else {
      throw new RuntimeException("Could not find random object from list because list was null or empty");
    }
  }
  
  /**
   * Picks by index into toArray, so each element is equally likely, whatever the set's iteration
   * order.
   */
  public static <T> T getRandomFromSet(Set<T> set) {
    if (set != null && !set.isEmpty()) {
      return (T) getRandomFromArray(set.toArray());
    } else {
      throw new RuntimeException("Could not find random object from Set because Set was null or empty");
    }
  }

  public static Object getRandomFromArray(Object[] objects) {
    if (objects != null && (objects.length != 0)) {
      return objects[getRandomNumber(objects.length)];
    } else {
      throw new RuntimeException("Could not find random object from array because array was null or empty");      
    }
  }

  public static Object getRandomFromTypeList(Class typeKeyClass) {
    try {
      Method m = typeKeyClass.getMethod("getAllTypeKeys");
      List l = (List) m.invoke(null, new Class[0]);
      if (l.size() > 0) {
        return l.get(getRandomNumber(l.size()));
      }
    } catch (Exception e) {
      e.printStackTrace();
      List<OrganizationType> typeKeys = OrganizationType.TYPE.get().getTypeKeys(false);
      assert typeKeys != null;
    }
    throw new RuntimeException("Could not find random object from typelist because typelist was null or empty");      
  }


  /**
   * Calls a static method on the named Gosu type, choosing the method by the
   * runtime types of the given parameters.
   */
  synchronized
  public static Object doStaticGosuCall(String clazz, String methodName, Object[] params) throws NoSuchMethodException {
    // Each parameter's runtime class becomes its Gosu type, and getCallableMethod uses these types
    // to choose the overload. handleCall gets null as the receiver because the method is static.
    IType types[] = new IType[params.length];
    for(int i=0;i<params.length;i++) {
      Object param = params[i];
      types[i] = TypeSystem.get(param.getClass());
    }
    IType t = TypeSystem.getByFullName(clazz);
    IMethodInfo method = t.getTypeInfo().getCallableMethod(methodName, types);
    if(method == null)
      throw new NoSuchMethodException();
    return method.getCallHandler().handleCall(null, params);
  }
  

  /**
   * Weighted pick: each key's weight becomes the width of a bucket laid end to end. With {A:1,
   * B:3} the total is 4 and rand is 0..3: 0 falls in A (running total 1 > 0), and 1 to 3 fall in B
   * (running total 4 > rand).
   */
  public static Object getRandomFromDistribution(Map<Object, Integer> distribution) {
    Set<Map.Entry<Object, Integer>> entries = distribution.entrySet();

    int total = 0;
    int size = entries.size();
    if (size == 0) {  // short circuit
      throw new RuntimeException("Could not return random object from distribution because distribution was null or empty");
    }
    
    int[] buckets = new int[size];
    Object[] objArr = new Object[size];
    
    Iterator<Map.Entry<Object, Integer>> iterator = entries.iterator();
    for (int i = 0; iterator.hasNext() && i < size; i++) {
      Map.Entry<Object, Integer> entry = iterator.next();
      objArr[i] = entry.getKey();
      buckets[i] = entry.getValue();
      total += buckets[i];
    }
    
    // If all weights are zero, getRandomNumber(0) returns 0, no running total exceeds it, and the
    // last key is returned after the loop. A negative total throws.
    int rand = getRandomNumber(total);
    int num;
    
    total = 0;
    for (int j=0; j < buckets.length; j++ ) {
      num = buckets[j];
      total += num;
      if (total > rand) {
       return objArr[j];
      }
    }
    
    return objArr[objArr.length - 1];
  }

  /**
   * Rescales the weights so they sum to about totalNumber and carries the dropped fractions
   * forward. With totalNumber 10 and weights 1,1,1 the factor is 3.33: the first key gets 3 (carry
   * .33), the second 3 + 1 = 4 (carry .67 goes over .5, then -.33), and the third 3 (carry 0),
   * summing to 10. Which key takes the extra unit follows keySet order. An empty map gives an
   * empty result.
   */
  public static Map<Object, Integer> normaliseDistribution(int totalNumber, Map<Object, Integer> distribution) {
    Map<Object, Integer> retDistribution = new HashMap<Object, Integer>();
    
    Collection<Integer> innerNumber = distribution.values();
    
    int startTotal = 0;
    for (Integer anInnerNumber : innerNumber) {
      startTotal += anInnerNumber;
    }
    
    double factor = totalNumber / (double) startTotal;
    
    double remainder = 0;
    double value;
    Set keySet = distribution.keySet();
    Integer origValue, val;
    for (Object key : keySet) {
      origValue = distribution.get(key);
      value = Math.floor(factor * origValue);

      // keep track of fraction part and round up if necessary
      remainder += (factor * origValue) - value;
      if (remainder > 0.5) {
        value += 1;
        remainder -= 1;
      }

      val = (int) value;
      
      retDistribution.put(key, val);
    }
    return retDistribution;
  }
  
  public static char getRandomAlphaCharacter() {
    // Adds 0..25 to 'a' to get a lowercase letter, and a float above .5 makes it uppercase, so
    // each case comes up about half the time.
    char c = (char) (getRandomNumber(26) + 'a');
  
    if (getRandom().nextFloat() > .5f) {
      c = Character.toUpperCase(c);
    }
  
    return c;
  }

  public static String getRandomAlphaString(int numChars) {
    StringBuilder strBuf = new StringBuilder();
    for (int i = 0; i < numChars; i++) {
      strBuf.append(getRandomAlphaCharacter());
    }
    return strBuf.toString();
  }

  public static Date getRandomDateFuture() {
    // nextFloat is in [0,1), so the year is the base year plus 0 to 19. The same holds in
    // getRandomDatePast.
    return getRandomDate(2020 + (int) (getRandom().nextFloat() * 20));
  }
  
  public static Date getRandomDatePast() {
    return getRandomDate(1980 + (int) (getRandom().nextFloat() * 20.0));
  }
  
  public static Date getRandomDateNearAfter(Date date) {
    int numberOfDays = getRandomNumber(365);
    return DateTimeUtil.addDays(date, numberOfDays, false);
  }
  
  public static Date getRandomDateWithinWeek(Date date) {
    int numberOfDays = getRandomNumber(7);
    return DateTimeUtil.addDays(date, numberOfDays, false);
  }

  public static Date getRandomDateNearPast() {
    Date today = DateTimeUtil.getNow();
    int numDaysFromToday = getRandomNumber(180);
    return DateTimeUtil.addDays(today, -numDaysFromToday, false);
  }

  public static Date getRandomDateNearPast(Date date) {
    int numDaysFromDate = getRandomNumber(180);
    return DateTimeUtil.addDays(date, -numDaysFromDate, false);
  }

  /**
   * Month is 0..11 and day 0..30. The calendar is lenient, so impossible combinations roll over:
   * day 0 becomes the last day of the previous month, and day 30 in month 1 spills into March.
   */
  public static Date getRandomDate(int year) {
    int month = (int) (getRandom().nextFloat() * 12.0);
    int date = (int) (getRandom().nextFloat() * 31.0);
    int hour = (int) (getRandom().nextFloat() * 24.0);
    int minute = (int) (getRandom().nextFloat() * 60.0);
    int second = (int) (getRandom().nextFloat() * 60.0);

    Calendar c = Calendar.getInstance();
    c.setLenient(true);
    c.set(year, month, date, hour, minute, second);
    return c.getTime();
  }

  public static Date getRandomDateBetween(Date d1, Date d2 ) {
    // The offset is drawn below the absolute day count that DateTimeUtil reports between the dates
    // and is always added to d1. Equal dates give d1 itself.
    int days = getRandomNumber( Math.abs( DateTimeUtil.getDifference( d1, d2 ).getDays() ) );
    return DateTimeUtil.addDays(d1, days, false);
  }

  /**
   * Gets a random number in the range [0, end)
   */
  public static int getRandomNumber(int end) {
    return getRandomNumber(0, end);
  }

  /**
   * Gets a random number in the range [start, end)
   */
  public static int getRandomNumber(int start, int end) {
    // An empty range (start == end) returns start instead of throwing, so getRandomNumber(0) is 0.
    if (start == end) {
      return start;
    } else if (start > end){
      throw new RuntimeException("Start ("+start+") of range must be <= end ("+end+") of range.");
    } else {
      return getRandom().nextInt(end - start) + start;
    }
  }

  /**
   * Gets a random number in the range [range[0], range[1])
   */
  public static int getRandomInRange(int[] range) {
    // The length check works only with assertions enabled. Otherwise a shorter array throws when
    // indexed, and any extra elements are ignored.
    assert range.length == 2 : "length of range must be exactly 2 but was: " + range.length;
    return getRandomNumber(range[0], range[1]);
  }

  public static int getRandomInIntegerRange(Integer[] range) {
    assert range.length == 2 : "length of range must be exactly 2 but was: " + range.length;
    // A null element fails when it is unboxed to int.
    return getRandomNumber(range[0], range[1]);

  }

  /**
   * Returns a random number in a gaussian distrubution. Values
   * that are less than min or greater than max are capped at 
   * their respective min, max values.
   */
  public static int getRandomBellCurve(int min, int mean, int max) {
    double gauss = getRandom().nextGaussian();
    //we want this to be a gaussian that maps three std deviations from the mean to span the min or max value.
    //whatever is outside, we will just cap out, since this code attempts to shape our random generator to give us a bellcurve
    //but we still want to honor the min and max absolutely
    //so bound checking is done below as well


    double range;

    // The standard deviation differs on each side of the mean, so that three deviations reach min
    // below and max above. With min 0, mean 10, max 40, a gauss of 1.5 gives 10 + 1.5 * 10 = 25,
    // and -4 gives 10 - 13.33, which rounds to -3.
    if(gauss < 0)
        range = (double)(mean - min)/3.0;
    else
        range = (double)(max - mean)/3.0;

    //range is essentially the std deviation specified by the user 

    double offset = gauss * range;
    double meanD = (double) mean;
    double result = meanD + offset;

    //pick the closest integer (0.5 = 1)
    int resultInt = (int) Math.round(result);

    //bound checking
    resultInt = Math.max(min, resultInt);
    // Draws beyond three deviations are clamped, so the -3 above becomes 0.
    resultInt = Math.min(max, resultInt);

    return resultInt;
  }

  public static boolean getRandomBoolean() {
    return getRandom().nextBoolean();
  }

  public static Boolean getRandomBooleanValue() {
    return getRandomBoolean();
  }


  /**
   * Gives 1..x with equal odds: a draw of 0 is mapped to x, so for x = 5 the draws 0..4 become
   * 5,1,2,3,4. For x = 0 it returns 0, and a negative x throws.
   */
  public static int getRandomNonZeroInt(int x) {
    int random = getRandomNumber(x);
    if (random == 0) {
      return x;
    }
    return random;
  }

  public static double getRandomDouble() {
    return getRandom().nextDouble();
  }
}
