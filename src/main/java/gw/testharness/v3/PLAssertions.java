package gw.testharness.v3;

import com.elnovio.testharness.assertion.AssertionHelperFactory;
import com.elnovio.testharness.assertion.CollectionAssertionHelper;
import com.elnovio.testharness.assertion.IterableAssert;
import com.elnovio.testharness.assertion.IteratorAssert;
import com.elnovio.testharness.assertion.ListAssertionHelper;
import com.elnovio.testharness.assertion.MonetaryAmountAssert;
import com.elnovio.testharness.assertion.SetAssertionHelper;

import gw.api.util.TypeUtil;
import gw.lang.parser.exceptions.IEvaluationException;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.pl.currency.MonetaryAmount;
import gw.pl.util.BigDecimalUtil;
import gw.test.TestClassUtil;
import gw.testharness.BooleanEvaluator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;
import junit.framework.TestCase;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.ObjectUtils;
import org.fest.assertions.Assertions;
import org.fest.assertions.BigDecimalAssert;
import org.fest.assertions.BooleanAssert;
import org.fest.assertions.CharAssert;
import org.fest.assertions.CollectionAssert;
import org.fest.assertions.DoubleAssert;
import org.fest.assertions.FloatAssert;
import org.fest.assertions.IntAssert;
import org.fest.assertions.LongAssert;
import org.fest.assertions.ObjectArrayAssert;
import org.fest.assertions.ObjectAssert;
import org.fest.assertions.StringAssert;
import org.fest.assertions.ThrowableAssert;

/**
 * Helper methods for assertions.
 *
 */
public class PLAssertions extends Assert
{

  /**
   * All methods are static, so instances are never created.
   */
  private PLAssertions()
  {
  }

  /**
   * Assert that condition is met within some amount of time.
   *
   * @param evaluator           - condition that should be met
   * @param millisToWait        - the period of time to wait for the evaluator to become true
   * @param millisIntervalToCheck - the length of time to wait between checks of the evaluator
   */
  public static void assertTrueWithin(BooleanEvaluator evaluator, long millisToWait, long millisIntervalToCheck)
  {
    Assert.assertTrue(waitOnEvaluator(evaluator, millisToWait, millisIntervalToCheck));
  }

  /**
   * Assert that condition is met within some amount of time.
   *
   * @param message             - message to display if false
   * @param evaluator           - condition that should be met
   * @param millisToWait        - the period of time to wait for the evaluator to become true
   * @param millisIntervalToCheck - the length of time to wait between checks of the evaluator
   */
  public static void assertTrueWithin(String message, BooleanEvaluator evaluator, long millisToWait, long millisIntervalToCheck)
  {
    Assert.assertTrue(message, waitOnEvaluator(evaluator, millisToWait, millisIntervalToCheck));
  }

  /**
   * Assert that condition is false for some period of time.
   *
   * @param evaluator    - condition that should be false
   * @param millisToWait - the period of time to wait for the evaluator should remain false
   */
  public static void assertFalseFor(BooleanEvaluator evaluator, long millisToWait)
  {
    try
    {
      // The evaluator is checked only once, after the full sleep. A condition that turns true and
      // then false again during the wait is not seen.
      Thread.sleep(millisToWait);
    }
    catch (InterruptedException ignored)
    {
    }
    Assert.assertFalse(evaluator.evaluate());
  }

  /**
   * Assert that condition is false for some period of time.
   *
   * @param message      - message to display if false
   * @param evaluator    - condition that should be false
   * @param millisToWait - the period of time to wait for the evaluator should remain false
   */
  public static void assertFalseFor(String message, BooleanEvaluator evaluator, long millisToWait)
  {
    try
    {
      Thread.sleep(millisToWait);
    }
    catch (InterruptedException ignored)
    {
    }
    Assert.assertFalse(message, evaluator.evaluate());
  }

  /**
   * Polls the evaluator until it returns true or the deadline passes. Interrupts are swallowed and
   * polling goes on. The last call after the loop gives the condition one more chance, which
   * covers a deadline that passes during a sleep. With millisToWait of zero or less, the loop is
   * skipped and that last call alone decides.
   */
  private static boolean waitOnEvaluator(BooleanEvaluator evaluator, long millisToWait, long millisIntervalToCheck)
  {
    // Wall-clock deadline. For example, a start at 10,000 ms with millisToWait 500 gives end =
    // 10,500, checked every millisIntervalToCheck ms.
    long end = System.currentTimeMillis() + millisToWait;
    while (System.currentTimeMillis() < end)
    {
      if (evaluator.evaluate())
      {
        return true;
      }

      try
      {
        // An interval of zero makes this a busy poll. The total wait can overshoot millisToWait by
        // up to one interval.
        Thread.sleep(millisIntervalToCheck);
      }
      catch (InterruptedException ignored)
      {
      }
    }
    return evaluator.evaluate();
  }

  public static void assertEmpty(Object[] array)
  {
    assertNotNull("Expected the array to be empty, but it's null.", array);
    assertEmpty("Expected the array to be empty, but it has length of " + array.length, array);
  }

  public static void assertEmpty(String message, Object[] array)
  {
    assertNotNull("Expected the array to be empty, but it's null.", array);
    assertEquals(message, 0, array.length);
  }

  public static void assertEmpty(Collection<?> collection)
  {
    assertNotNull("Expected the collection to be empty, but it's null.", collection);
    assertEmpty("Expected the Collection to be empty, but it has size of " + collection.size(), collection);
  }

  public static void assertEmpty(String message, Collection<?> collection)
  {
    assertNotNull("Expected the collection to be empty, but it's null.", collection);
    assertEquals(message, 0, collection.size());
  }

  public static void assertSize(int expectedSize, Collection<?> collection)
  {
    assertNotNull("Expected the collection to have size of " + expectedSize + ", but it's null.", collection);
    assertSize("Expected the Collection to have size of " + expectedSize + ", but it has size of " + collection.size(), expectedSize, collection);
  }

  public static void assertSize(String message, int expectedSize, Collection<?> collection)
  {
    assertNotNull("Expected the collection to have size of " + expectedSize + ", but it's null.", collection);
    assertEquals(message, expectedSize, collection.size());
  }

  public static void assertLength(String message, int expectedLength, Object[] array)
  {
    assertNotNull("Expected the array to have length of " + expectedLength + ", but it's null.", array);
    assertEquals(message, expectedLength, array.length);
  }

  public static void assertLength(int expectedLength, Object[] array)
  {
    assertNotNull("Expected the array to have length of " + expectedLength + ", but it's null.", array);
    assertEquals("Expected the Array to have length of " + expectedLength + ", but it has length of " + array.length, expectedLength, array.length);
  }

  /**
   * Uses 'equals()' to determine if an object can be found in an array.
   *
   * @param array  The array to search in.
   * @param target The object you're looking for.
   */
  public static void assertArrayContains(Object[] array, Object target)
  {
    assertArrayContains(array, target, equalityTester());
  }

  /**
   * Determines if an object can be found in an array.
   *
   * @param objects The array to search in.
   * @param target  The object you're looking for.
   * @param tester  Use this equality tester to determine if an object has been found.
   */
  public static void assertArrayContains(Object[] objects, Object target, TestClassUtil.EqualityTester tester)
  {
    reportObjectInArray(objects, target, tester, true);
  }

  /**
   * Uses 'equals()' to determine if an object can be found in an array.
   *
   * @param array  The array to search in.
   * @param target The object you're looking for.
   */
  public static void assertArrayDoesNotContain(Object[] array, Object target)
  {
    assertArrayDoesNotContain(array, target, equalityTester());
  }

  /**
   * Determines if an object is not found in an array.
   *
   * @param objects The array to search in.
   * @param target  The object that should not be found.
   * @param tester  Use this equality tester to determine if an object has been found.
   */
  public static void assertArrayDoesNotContain(Object[] objects, Object target, TestClassUtil.EqualityTester tester)
  {
    reportObjectInArray(objects, target, tester, false);
  }

  /**
   * Asserts that the found type is assignable to the expected type.
   */
  public static void assertAssignable(IType expected, IType found) {
    assertAssignable("Expected " + expected + " but found " + found, expected, found);
  }

  /**
   * Asserts that the the found type is assignable to the expected type.
   */
  public static void assertAssignable(String message, IType expected, IType found) {
    assertTrue(message, TypeUtil.isNominallyOrStructurallyAssignable(expected, found));
  }

  private static void reportObjectInArray(Object[] objects, Object target, TestClassUtil.EqualityTester tester, boolean shouldBePresent)
  {
    boolean isPresent = false;
    // The search stops at the first match. The tester gets the array element first and the target
    // second.
    for (Object object : objects)
    {
      if (tester.equals(object, target))
      {
        isPresent = true;
        break;
      }
    }
    if (isPresent != shouldBePresent)
    {
      StringBuffer sb = new StringBuffer();
      sb.append("Expected ");
      if (!shouldBePresent)
        sb.append("not ");
      sb.append("to find object:\n\t");
      sb.append(target);
      sb.append("\nin array:\n");
      printArray(objects, sb);
      fail(sb.toString());
    }
  }

  private static TestClassUtil.EqualityTester equalityTester()
  {
    return new TestClassUtil.EqualityTester()
    {
      @Override
      public boolean equals(Object expected, Object actual)
      {
        // ObjectUtils.equals treats two nulls as equal, so a null target is found in an array
        // holding null.
        return ObjectUtils.equals(expected, actual);
      }
    };
  }

  private static void printArray(Object[] array, StringBuffer sb)
  {
    sb.append("[\n");
    for (Object o : array)
    {
      sb.append("\t");
      sb.append(o);
      sb.append("\n");
    }
    sb.append("]");
  }

  /**
   * Asserts that executing <code>code</code> results in the exception type
   * denoted by <code>exceptionClass</code> being thrown.
   *
   * @param code           the code expected to throw the exception specified
   * @param exceptionClass the exception expected to be thrown by <code>code</code>
   */
  public static void assertExceptionThrown(Runnable code,
                                           Class<? extends Throwable> exceptionClass)
  {
    try
    {
      code.run();
      // fail throws an AssertionFailedError, which is a Throwable. It lands in the catch below and
      // fails the class check there, unless the expected class is a supertype of that error.
      fail("Failed to throw " + exceptionClass);
    }
    catch (Throwable e)
    {
      Throwable t = e;
      // Unless the caller expects an IEvaluationException itself, wrapping IEvaluationException
      // layers are peeled off so the check sees the exception the code raised. An
      // IEvaluationException with no cause leaves t as null for the class check.
      if (!IEvaluationException.class.isAssignableFrom(exceptionClass)) {
        // Loops because evaluation exceptions can nest, each wrapping the next, until the first
        // cause that is not one.
        while(t instanceof IEvaluationException) {
          t = t.getCause();
        }
      }
      assertThat().exception(t).isOfClass(exceptionClass);
    }
  }

  /**
   * Asserts that executing <code>code</code> results in the exception type
   * denoted by <code>exceptionClass</code> being thrown.
   *
   * @param failureMessage message to print with test failure
   * @param code           the code expected to throw the exception specified
   * @param exceptionClass the exception expected to be thrown by <code>code</code>
   */
  public static void assertExceptionThrown(String failureMessage,
                                           Runnable code,
                                           Class<? extends Throwable> exceptionClass)
  {
    try
    {
      code.run();
      // This overload does no unwrapping, so an exception wrapped in an IEvaluationException fails
      // the class check.
      fail("Failed to throw " + exceptionClass.getName() + ". " + failureMessage);
    }
    catch (Throwable t)
    {
      assertThat().exception(t).isOfClass(exceptionClass);
    }
  }

  /**
   * Asserts that executing <code>code</code> results in the exception type
   * denoted by <code>exceptionClass</code> being thrown.
   *
   * @param code                    the code expected to throw the exception specified
   * @param exceptionClass          the exception expected to be thrown by <code>code</code>
   * @param expectedExceptionMessage the exception message expected to be thrown by <code>code</code>
   */
  public static void assertExceptionThrownWithMessage(Runnable code,
                                                      Class<? extends Throwable> exceptionClass,
                                                      String expectedExceptionMessage)
  {
    try
    {
      code.run();
      fail("Failed to throw " + exceptionClass);
    }
    catch (Throwable t)
    {
      // Unlike the isOfClass checks above, isInstanceOf also accepts subclasses of exceptionClass.
      assertThat(t).isInstanceOf(exceptionClass);
      assertThat(t).hasMessage(expectedExceptionMessage);
    }
  }

  /**
   * Asserts that executing <code>code</code> results in the exception type
   * denoted by <code>exceptionClass</code> being thrown.
   *
   * @param code          the code expected to throw the exception specified
   * @param exceptionType the exception expected to be thrown by <code>code</code>
   */
  public static void assertExceptionThrown(Runnable code,
                                           IType exceptionType)
  {
    try
    {
      code.run();
      fail("Failed to throw " + exceptionType);
    }
    catch (Throwable e)
    {
      Throwable t = e;
      IType evaluationExceptionType = TypeSystem.get(IEvaluationException.class);
      // This is the IType form of the unwrapping in the Class overload. Wrappers are removed only
      // when the expected type is not itself assignable to IEvaluationException.
      if (!TypeUtil.isNominallyOrStructurallyAssignable(evaluationExceptionType, exceptionType)) {
        // Each cause is looked up in the type system again, so a chain of several wrappers is
        // fully unwrapped.
        while(TypeUtil.isNominallyOrStructurallyAssignable(evaluationExceptionType, TypeSystem.getFromObject(t))) {
          t = t.getCause();
        }
      }
      assertThat().exception(t).isOfType(exceptionType);
    }
  }

  /**
   * Asserts that executing <code>code</code> results in the exception type
   * denoted by <code>exceptionClass</code> being thrown.
   *
   * @param failureMessage message to print with test failure
   * @param code           the code expected to throw the exception specified
   * @param exceptionType the exception expected to be thrown by <code>code</code>
   */
  public static void assertExceptionThrown(String failureMessage,
                                           Runnable code,
                                           IType exceptionType)
  {
    try
    {
      code.run();
      // Like the Class overload with a message, this compares the thrown exception directly, with
      // no unwrapping.
      fail("Failed to throw " + exceptionType.getName() + ". " + failureMessage);
    }
    catch (Throwable t)
    {
      assertThat().exception(t).isOfType(exceptionType);
    }
  }

  /**
   * Asserts that executing <code>code</code> results in the exception type
   * denoted by <code>exceptionClass</code> being thrown.
   *
   * @param code                    the code expected to throw the exception specified
   * @param exceptionType          the exception expected to be thrown by <code>code</code>
   * @param expectedExceptionMessage the exception message expected to be thrown by <code>code</code>
   */
  public static void assertExceptionThrownWithMessage(Runnable code, IType exceptionType,
                                                      String expectedExceptionMessage)
  {
    try
    {
      code.run();
      fail("Failed to throw " + exceptionType);
    }
    catch (Throwable t)
    {
      // This compares the runtime type for equality, not assignability, so a subclass of
      // exceptionType fails here.
      assertThat().object(TypeSystem.getFromObject(t)).isEqualTo(exceptionType);
      assertThat(t).hasMessage(expectedExceptionMessage);
    }
  }

  /**
   *
   * @param myClass    - class extending some other
   * @param methodName - name of method to check
   * @param parameterTypes   - The parameter array , may be null
   */
  public static void assertMethodDeclaredAndOverridesBaseClass(Class myClass,
                                                               String methodName,
                                                               Class[] parameterTypes)
  {
    try {
      // getDeclaredMethod finds only methods declared on myClass itself. A missing method is
      // rethrown unchecked instead of failing the assertion. A null parameterTypes is treated as
      // no parameters.
      assertNotNull(myClass.getDeclaredMethod(methodName, parameterTypes));
    } catch (NoSuchMethodException nsme) {
      throw new RuntimeException(nsme);
    }

    Class cl = myClass.getSuperclass();

    // Walks every superclass up to Object. Any declaration with the same name and parameters
    // counts, whatever its access.
    while (null != cl) {
      try {
        if (null != cl.getDeclaredMethod(methodName, parameterTypes)) {
          return;
        }
      } catch (NoSuchMethodException ignore) {
      }
      cl = cl.getSuperclass();
    }

    fail("Expected " + myClass + " to override a base classe's method '" + methodName + "'");
  }

  /**
   * A single factory shared by all callers and returned by assertThat().
   */
  private static AssertionHelperFactory assertionFactory = new AssertionHelperFactory();

  /**
   * Returns the shared assertion helper factory
   */
  public static AssertionHelperFactory assertThat() {
    return assertionFactory;
  }

  /**
   * Returns a list assertion helper for the given objects
   */
  public static <T> ListAssertionHelper<T> assertList(T... objects) {
    // With no arguments this checks an empty list.
    return assertThat().list(Arrays.asList(objects));
  }

  /**
   * Returns a list assertion helper for the given list
   */
  public static <T> ListAssertionHelper<T> assertList(List<T> list) {
    return assertThat().list(list);
  }

  /**
   * Returns a collection assertion helper for the given collection
   */
  public static <T> CollectionAssertionHelper<T> assertCollection(Collection<T> collection) {
    return assertThat().collection(collection);
  }

  /**
   * Returns a new instance of the assertCollection-factory
   */
  public static <T> CollectionAssertionHelper<T> assertCollection(String comment, Collection<T> collection) {
    return new CollectionAssertionHelper<T>(comment, collection);
  }

  /**
   * Returns a new instance of the assertCollection-factory
   */
  public static <T> CollectionAssertionHelper<T> assertCollection(String comment, T... collection) {
    return new CollectionAssertionHelper<T>(comment, Arrays.asList(collection));
  }

  /**
   * Returns a new instance of the assertSet-factory
   */
  public static <T> SetAssertionHelper<T> assertSet(Set<T> actual) {
    return new SetAssertionHelper<T>(actual);
  }

  /**
   *  Returns a new instance of the assertSet-factory
   */
  public static <T> SetAssertionHelper<T> assertSet(String description, Set<T> actual) {
    return new SetAssertionHelper<T>(description, actual);
  }

  /** Forwards the call to {@link Assertions#assertThat(Boolean)} */
  public static BooleanAssert assertThat(Boolean actual) {
    return Assertions.assertThat(actual);
  }

  /** Forwards the call to {@link Assertions#assertThat(boolean)} */
  public static BooleanAssert assertThat(boolean actual) {
    return Assertions.assertThat(actual);
  }

  /** Forwards the call to {@link Assertions#assertThat(char)} */
  public static CharAssert assertThat(char actual) {
    return Assertions.assertThat(actual);
  }

  /** Forwards the call to {@link Assertions#assertThat(Double)} */
  public static DoubleAssert assertThat(Double actual) {
    return Assertions.assertThat(actual);
  }

  /** Forwards the call to {@link Assertions#assertThat(Collection)} */
  public static CollectionAssert assertThat(Collection<?> actual) {
    return Assertions.assertThat(actual);
  }

  /** Forwards the call to {@link Assertions#assertThat(double)} */
  public static DoubleAssert assertThat(double actual) {
    return Assertions.assertThat(actual);
  }

  /** Forwards the call to {@link Assertions#assertThat(Float)} */
  public static FloatAssert assertThat(Float actual) {
    return Assertions.assertThat(actual);
  }

  /** Forwards the call to {@link Assertions#assertThat(float)} */
  public static FloatAssert assertThat(float actual) {
    return Assertions.assertThat(actual);
  }

  /** Forwards the call to {@link Assertions#assertThat(Integer)} */
  public static IntAssert assertThat(Integer actual) {
    return Assertions.assertThat(actual);
  }

  /** Forwards the call to {@link Assertions#assertThat(int)} */
  public static IntAssert assertThat(int actual) {
    return Assertions.assertThat(actual);
  }

  /** Normally you should switch to the new {@link #assertThat(Iterator)} because it is better and available  */
  @Deprecated
  public static <T> CollectionAssert assertThatIteratorAsCollection(Iterator<T> actual) {
    // Drains the iterator into a list, so it is consumed by the time the assertion object is
    // returned.
    Collection<T> list = new ArrayList<T>();
    while (actual.hasNext()) {
      list.add(actual.next());
    }
    return Assertions.assertThat(list);
  }

  /** This assertion allows the user to pass the iterator itself!*/
  public static IteratorAssert assertThat(Iterator<?> actual) {
    return new IteratorAssert(actual);
  }

  public static IterableAssert assertThat(Iterable<?> actual) {
    return new IterableAssert(actual);
  }

  /** Forwards the call to {@link Assertions#assertThat(long)} */
  public static LongAssert assertThat(long actual) {
    return Assertions.assertThat(actual);
  }

  /** Forwards the call to {@link Assertions#assertThat(BigDecimal)} */
  public static BigDecimalAssert assertThat(BigDecimal actual) {
    return Assertions.assertThat(actual);
  }

  /** Forwards the call to {@link Assertions#assertThat(String)} */
  public static StringAssert assertThat(String actual) {
    return Assertions.assertThat(actual);
  }

  /** Forwards the call to {@link Assertions#assertThat(Throwable)} */
  public static ThrowableAssert assertThat(Throwable actual){
    return Assertions.assertThat(actual);
  }
  
  /** Forwards the call to {@link Assertions#assertThat(Object)} */
  public static ObjectAssert assertThat(Object actual) {
    return Assertions.assertThat(actual);
  }

  /** Forwards the call to {@link Assertions#assertThat(Object[])} */
  public static ObjectArrayAssert assertThat(Object[] actual) {
    return Assertions.assertThat(actual);
  }

  /** Returns a new instance of the monetaryAmount-assert Helper */
  public static MonetaryAmountAssert assertThat(MonetaryAmount actual) {
    return new MonetaryAmountAssert(actual);
  }

  /**
   * Safe method to compare BigDecimals.
   */
  public static void assertBigDecimalEquals(BigDecimal expected, BigDecimal actual)
  {
    // The actual value becomes the message prefix, so the failure text shows it twice.
    assertBigDecimalEquals("" + actual, expected, actual);
  }

  /**
   * Safe method to compare BigDecimals.
   */
  public static void assertBigDecimalEquals(String message, BigDecimal expected, BigDecimal actual)
  {
    //if both are null, then they are equal
    if (expected == null && actual == null) {
      return;
    }
    //if one is null, and the other 0, then they are equal
    if (expected == null && BigDecimalUtil.isZero(actual)) {
      return;
    }
    if (actual == null && BigDecimalUtil.isZero(expected)) {
      return;
    }

    //else assert BigDecimals are equal, ignoring scale
    String assertionMessage = message + " Expected value " + expected + " does not equal actual value " + actual;
    // The null checks here stop a NullPointerException when only one side is null and the other is
    // not zero.
    assertTrue(assertionMessage, expected != null && actual != null && expected.compareTo(actual) == 0);
  }

  public static void assertBigDecimalNotEquals(String message, BigDecimal expected, BigDecimal actual) {
    // fail throws, so the null guards in the assertFalse below never decide the outcome.
    if (expected == null) {
      fail("Expected value was null.");
    }
    if (actual == null) {
      fail("Actual value was null.");
    }
    String assertionMessage = message + " Expected value " + expected + " does equal actual value " + actual;
    // compareTo ignores scale, so 2.0 and 2.00 count as equal and fail this assertion.
    assertFalse(assertionMessage, expected != null && actual != null && expected.compareTo(actual) == 0);
  }

  public static void assertBigDecimalNotEquals(BigDecimal expected, BigDecimal actual) {
    assertBigDecimalNotEquals("", expected, actual);
  }

  public static void assertZero(int value) {
    assertZero("Expected to be zero, but was " + value, value);
  }

  public static void assertZero(String message, int value) {
    assertTrue(message, value == 0);
  }

  public static void assertZero(long value) {
    assertZero("Expected to be zero, but was " + value, value);
  }

  public static void assertZero(String message, long value) {
    assertTrue(message + " Expected to be zero, but was " + value, value == 0L);
  }

  public static void assertNotZero(int value) {
    assertNotZero("Expected to not be zero, but was zero.", value);
  }

  public static void assertNotZero(String message, int value) {
    assertTrue(message + " Expected to not be zero, but was zero.", value != 0);
  }

  public static void assertNotZero(long value) {
    assertNotZero("Expected to not be zero, but was zero.", value);
  }

  public static void assertNotZero(String message, long value) {
    assertTrue(message, value != 0L);
  }

  /**
   * Safe method to check if BigDecimals are zero.
   */
  public static void assertBigDecimalIsZero(BigDecimal amount) {
    assertBigDecimalIsZero("Expected to be zero, but was " + amount, amount);
  }

  /**
   * Safe method to check if BigDecimals are zero.
   */
  public static void assertBigDecimalIsZero(String message, BigDecimal amount) {
    assertTrue(message, BigDecimalUtil.isZero(amount));
  }

  public static void assertBigDecimalIsNotZero(BigDecimal amount) {
    assertBigDecimalIsNotZero("Expected to not be zero, but was zero.", amount);
  }

  public static void assertBigDecimalIsNotZero(String message, BigDecimal amount) {
    assertFalse(message, BigDecimalUtil.isZero(amount));
  }

  /**
   * Dates coming from a database only have precision down to the second
   * Runtime dates have precision down to milliseconds.
   * This checks dates equal when only comparing up to the second
   */
  public static void assertDateEquals(Date date1, Date date2) {
    // Both times are truncated to whole seconds by integer division. For example, 12,345 ms and
    // 12,999 ms both give 12 and pass, but 12,999 and 13,000 give 12 and 13 and fail even though
    // they are 1 ms apart. Negative times before the epoch round toward zero.
    assertEquals(date1.getTime() / 1000, date2.getTime() / 1000);
  }

  /**
   * Tests to make sure we have the exact objects in the collection,
   * uses the object.equals() method to make sure two object are
   * from the collection.
   */
  public static List assertCollectionContains(Object[] expected, Collection<?> results) {
    // Each expected element removes one matching entry from a copy, so duplicates must occur as
    // often in results as in expected. The input collection is never changed. The returned list
    // holds whatever results had left over.
    List<Object> listCopy = new ArrayList<Object>(results);
    for (Object o : expected) {
      // List.remove(Object) uses equals and removes only the first match.
      boolean removedValue = listCopy.remove(o);
      assertTrue("Value not found " + o + " in results " + results, removedValue);
    }

    return listCopy;
  }

  public static <T> List<T> assertCollectionContains(Collection<T> expected, Collection<T> results) {
    List<T> listCopy = new ArrayList<T>(results);
    for (T o : expected) {
      boolean removedValue = listCopy.remove(o);
      assertTrue("Value not found " + o + " in results " + results, removedValue);
    }

    return listCopy;
  }

  /**
   * Assert that there is a key in the <code>Hashtable</code> whose '.equals()'-value
   * corresponds to element.
   *
   * @param expected {@link java.util.Hashtable} to be searched ith for key
   * @param element  key of an entry.
   */
  public static <T> void assertHashtableContainsKey(Hashtable<T, T> expected, T element) {
    assertTrue("Could not find key " + element + " in Hashtable" + expected, expected.containsKey(element));
  }

  /**
   * Assert all entries in <code>expected</code> are also in <code>actual</code> as value corresponding to the same key.<br/>
   * This can be used to check if <code>actual</code> contains <b>at least</b> the elements <code>expected</code> does.<br/>
   * <br/>
   * Note: If <code>actual</code> contains other, <b>additional</b> elements, this does not produce an error!
   * @param expected {@link java.util.Hashtable} to be searched ith for key
   */
  public static <T> void assertHashtableContains(Map<T, T> expected, Hashtable<T, T> actual) {
    Map<T, T> missingMap = new HashMap<T, T>(expected.size());
    for (Map.Entry<T, T> expectedTableEntry : expected.entrySet()) {
      // Missing keys and unequal values are both collected, so the failure lists every mismatch at
      // once. A key in actual with a null value makes the equals call throw.
      if (!actual.containsKey(expectedTableEntry.getKey()) || !actual.get(expectedTableEntry.getKey()).equals(expectedTableEntry.getValue())) {
        missingMap.put(expectedTableEntry.getKey(), expectedTableEntry.getValue());
      }
    }

    // Extra entries in actual are allowed. Only entries of expected that are absent or different
    // count.
    assertEquals("missing elements are " + missingMap + "\nin the actual " + actual, 0, missingMap.size());
  }

  /**
   * Tests the collection does not contain any of the "notExpected" within the collection
   */
  public static List assertCollectionDoesNotContain(Object[] notExpected, Collection<?> results) {
    // Each unwanted value removes at most one match, and the assertion fails on the first value
    // that is found. The returned copy lacks nothing unless the assertion failed.
    List<Object> listCopy = new ArrayList<Object>(results);
    for (Object o : notExpected) {
      boolean removedValue = listCopy.remove(o);
      assertFalse("Value found unwanted value " + o + " in results " + results, removedValue);
    }

    return listCopy;
  }

  /**
   * Use the compartor to match (only) items from the <code>array expected</code> to items in the collection <code>results</code>.<br/>
   * This is most usefull, when the <code>Comparator</code> has a wider definition of equality (as the <code>equals</code> method),
   * like e.g. when comparing beans by comparing a subset of fields.
   * In this case it is (contrary to {@link org.junit.Assert#assertEquals(Object, Object)}) not checked, if both collections contain
   * identical objects.
   */
  public static <T> void assertCollectionEquals(T[] expected, Collection<? extends T> results, Comparator<? super T> comp) {
    assertCollectionEquals(Arrays.asList(expected), results, comp);
  }

  /**
   * Use the compartor to match (only) items from the <code>collection expected</code> to items in the collection <code>results</code>.<br/>
   * This is most usefull, when the <code>Comparator</code> has a wider definition of equality (as the <code>equals</code> method),
   * like e.g. when comparing beans by comparing a subset of fields.
   * In this case it is (contrary to {@link org.junit.Assert#assertEquals(Object, Object)}) not checked, if both collections contain
   * identical objects.
   */
  public static <T> void assertCollectionEquals(Collection<? extends T> expected, Collection<? extends T> results, Comparator<? super T> comp) {
    // The size check comes first. Together with the leftover check it makes the comparator-based
    // match a one-to-one pairing, with duplicates counted.
    Assert.assertEquals("Sizes do not match", expected.size(), results.size());

    List<T> listCopy = new ArrayList<T>(results);

    for (T o : expected) {
      T objectInList = findObjectInListUsingComparator(listCopy, o, comp);
      if (objectInList != null) {
        // The matched element is removed, so one result cannot satisfy two expected elements.
        listCopy.remove(objectInList);
      }
      Assert.assertTrue("Value not found " + o,
                        objectInList != null);
    }
    Assert.assertTrue("Values found in results not expected = " + listCopy, listCopy.size() == 0);
  }

  /**
   * Asserts that the collection holds the same instances as the array, in any order.
   */
  public static <T> void assertCollectionSame(T[] expected, Collection<? extends T> actual) {
    // Sizes are compared first so that a count mismatch is reported before any element check.
    Assert.assertEquals("Sizes do not match", expected.length, actual.size());

    List<T> listCopy = new ArrayList<T>(actual);

    for (int i = 0; i < expected.length; i++) {
      T o = expected[i];
      // The comparator returns 0 only for the same reference.
      T objectInList = findObjectInListUsingComparator(listCopy, o, new Comparator<Object>() {
        public int compare(Object o1, Object o2) {
          if (o1 == o2) {
            return 0;
          }
          return 1;
        }
      });
      // Removing the match means each instance in actual is used for at most one expected element.
      if (objectInList != null) {
        listCopy.remove(objectInList);
      }
      if (objectInList == null) {
        fail("Expected collection " + ArrayUtils.toString(expected) + " is not the same as " + actual + " in index " + i + ".");
      }
    }
    Assert.assertTrue("Values found in actual not expected = " + listCopy, listCopy.size() == 0);
  }

  public static void assertIteratorEquals(Object[] expected, Iterator results) {
    // Elements are compared in order. Running out early fails with "smaller", and elements left
    // over after the loop fail with "larger". The iterator is consumed.
    for (int i = 0; i < expected.length; i++) {
      Object o = expected[i];
      if (!results.hasNext()) {
        Assert.fail("Sizes do not match.  Expected " + expected.length + " iterator is smaller");
      }
      Assert.assertEquals("Value " + i + " does not match", o, results.next());
    }
    if (results.hasNext()) {
      Assert.fail("Sizes do not match.  Expected " + expected.length + " iterator is larger");
    }
  }

  public static <T> void assertIteratorEquals(T[] expected, Iterator<? extends T> results, Comparator<? super T> comp) {
    for (int i = 0; i < expected.length; i++) {
      T o = expected[i];
      if (!results.hasNext()) {
        Assert.fail("Sizes do not match.  Expected " + expected.length + " iterator is smaller");
      }
      // The comparator must return exactly 0 for a match. The expected element is passed first.
      Assert.assertEquals("Value " + i + " does not match", 0, comp.compare(o, results.next()));
    }
    if (results.hasNext()) {
      Assert.fail("Sizes do not match.  Expected " + expected.length + " iterator is larger");
    }
  }

  public static void assertIteratorSame(Object[] expected, Iterator results) {
    for (int i = 0; i < expected.length; i++) {
      Object o = expected[i];
      if (!results.hasNext()) {
        Assert.fail("Sizes do not match.  Expected " + expected.length + " iterator is smaller");
      }
      // assertSame checks reference identity, not equals.
      Assert.assertSame("Value " + i + " does not match", o, results.next());
    }
    if (results.hasNext()) {
      Assert.fail("Sizes do not match.  Expected " + expected.length + " iterator is larger");
    }
  }

  public static void assertListSame(List expected, List results) {
    Assert.assertEquals("Sizes do not match", expected.size(), results.size());

    // The sizes are checked first, so get(i) cannot go past the end of results.
    for (int i = 0; i < expected.size(); i++) {
      Assert.assertSame("Value " + i + " does not match", expected.get(i), results.get(i));
    }
  }

  public static void assertListSame(Object[] expected, List results) {
    Assert.assertEquals("Sizes do not match", expected.length, results.size());

    for (int i = 0; i < expected.length; i++) {
      Assert.assertSame("Value " + i + " does not match", expected[i], results.get(i));
    }
  }

  public static void assertListEquals(Object[] expected, List results) {
    Assert.assertEquals("Sizes do not match", expected.length, results.size());

    for (int i = 0; i < expected.length; i++) {
      Object o = expected[i];
      Assert.assertEquals("Value " + i + " does not match", o, results.get(i));
    }
  }

  /**
   * Helper method that test to make sure two objects are equal by using
   * a comparator.
   */
  public static <T> void assertEquals(T expected, T actual, Comparator<? super T> comp) {
    assertEquals((String) null, expected, actual, comp);
  }

  public static <T> void assertEquals(String message, T expected, T actual, Comparator<? super T> comp) {
    Assert.assertEquals(format(message, expected, actual), 0, comp.compare(expected, actual));
  }

  /**
   * Asserts that the two given arrays are equal, ignoring order.
   */
  public static void assertEqualsUnordered(Object[] expected, Object[] results) {

    // The sizes are checked first. After that, every result must remove one expected entry, so
    // duplicates must match in count. Because the sizes match, the empty check below never fails
    // once the loop passes.
    assertEquals("Sizes do not match", expected.length, results.length);

    List<Object> expectedList = new ArrayList<Object>();
    // A mutable copy, because Arrays.asList is fixed-size and does not support remove.
    expectedList.addAll(Arrays.asList(expected));

    for (Object result : results) {
      if (!expectedList.remove(result)) {
        fail(result + " not in expected results");
      }
    }

    if (!expectedList.isEmpty()) {
      fail("Not all expected results match");
    }
  }

  /**
   * Asserts that two strings are equal after all of their whitespace is manipulated
   * so that any contiguous blocks of whitespace are replaced with a single " ".
   */
  public static void assertEqualsIgnoreWhiteSpace(String expected, String actual) {
    // The pattern \s\s* matches one or more whitespace characters. For example, "a \t\n b" becomes
    // "a b". Leading and trailing whitespace is collapsed but not removed.
    assertEqualsReplaceAll("\\s\\s*", " ", expected, actual);
  }

  /**
   * Asserts that two strings are equal after all of their whitespace is manipulated
   * so that any contiguous blocks of whitespace are replaced with a single " ".
   */
  public static void assertEqualsIgnoreWhiteSpace(String debugMessage, String expected, String actual) {
    assertEqualsReplaceAll("\\s\\s*", " ", debugMessage, expected, actual);
  }

  /**
   * Asserts that two strings are equal after all of their line ending sequences
   * are manipulated so that any line endings of "\r\n" aare replaced with "\n".
   */
  public static void assertEqualsIgnoreLineEnding(String expected, String actual) {
    // Only CRLF pairs are changed. A lone "\r" is left as it is.
    assertEqualsReplaceAll("\r\n", "\n", expected, actual);
  }

  /**
   * Asserts that two strings are equal after all of their line ending sequences
   * are manipulated so that any line endings of "\r\n" aare replaced with "\n".
   */
  public static void assertEqualsIgnoreLineEnding(String debugMessage, String expected, String actual) {
    assertEqualsReplaceAll("\r\n", "\n", debugMessage, expected, actual);
  }

  /**
   * Asserts that two strings are equal after <i>all</i> occurrences of a
   * <code>pattern</code> (as defined by <code>java.lang.String.replaceAll()</code>
   * are replaced with a <code>replacement</code> string.
   */
  public static void assertEqualsReplaceAll(String pattern, String replacement, String expected, String actual) {
    assertEqualsReplaceAll(pattern, replacement, "", expected, actual);
  }

  /**
   * Asserts that two strings are equal after <i>all</i> occurrences of a
   * <code>pattern</code> (as defined by <code>java.lang.String.replaceAll()</code>
   * are replaced with a <code>replacement</code> string.
   */
  public static void assertEqualsReplaceAll(String pattern, String replacement, String debugMessage, String expected, String actual) {
    // fail throws, so a null string is reported before any replaceAll runs. The pattern is a
    // regular expression, not a literal.
    if (expected == null) {
      fail("The \"expected\" String was null.");
    } else {
      expected = expected.replaceAll(pattern, replacement);
    }

    if (actual == null) {
      fail("The \"actual\" String was null.");
    } else {
      actual = actual.replaceAll(pattern, replacement);
    }
    assertEquals(debugMessage, expected, actual);
  }

  /**
   * Use the compartor to match (only) items from the <code>array expected</code> to items in the list <code>results</code>.<br/>
   * This is most useful, when the <code>Comparator</code> has a wider definition of equality (as the <code>equals()</code> method),
   * like e.g. when comparing beans by comparing a subset of fields.
   * In this case it is (contrary to {@link org.junit.Assert#assertEquals(Object, Object)}) not checked, if both collections contain
   * identical objects.
   */
  public static <T> void assertListEquals(T[] expected, List<? extends T> results, Comparator<? super T> comp) {
    // Elements are compared by index, so the order must match. The expected element is passed to
    // the comparator first.
    Assert.assertEquals("Expected Array size does not match Actual List size.", expected.length, results.size());

    for (int i = 0; i < expected.length; i++) {
      assertComparesEqual("Value " + i + " does not match", comp, expected[i], results.get(i));
    }
  }

  public static <T> void assertComparesEqual(String failureMessage, Comparator<? super T> comparator, T first, T second) {
    Assert.assertEquals(failureMessage, 0, comparator.compare(first, second));
  }

  /**
   * Asserts that both hold equal elements, ignoring order.
   */
  public static void assertCollectionEquals(Object[] expected, Collection results) {
    // The size check comes before the containment check, so a list with extra elements fails on
    // its size first.
    Assert.assertEquals("Sizes do not match: (" + expected.length + ", " + results.size() + ") " + Arrays.asList(expected) + " - " + results,
                        expected.length,
                        results.size());

    List listCopy = assertCollectionContains(expected, results);

    Assert.assertTrue("Values found in results not expected = " + listCopy, listCopy.size() == 0);
  }

  /**
   * Asserts that both hold equal elements, ignoring order.
   */
  public static <T> void assertCollectionEquals(Collection<T> expected, Collection<T> results) {
    // Arrays.asList over a Collection makes a one-element list that wraps the collection. This is
    // only used in the message text.
    Assert.assertEquals("Sizes do not match: (" + expected.size() + ", " + results.size() + ") " + Arrays.asList(expected) + " - " + results,
                        expected.size(),
                        results.size());

    List listCopy = assertCollectionContains(expected, results);

    Assert.assertTrue("Values found in results not expected = " + listCopy, listCopy.size() == 0);
  }

  /**
   * Same as {@link Collection#contains(Object)}, but uses a comparator instead of the equals() method of the searched objects itself
   */
  public static <T> T findObjectInListUsingComparator(List<? extends T> list, T objectToFind, Comparator<? super T> comp) {
    // The comparator gets the list element first and the search target second. The first match
    // wins, and null means nothing matched.
    for (T objectInList : list) {
      if (comp.compare(objectInList, objectToFind) == 0) {
        return objectInList;
      }
    }

    return null;
  }

  /**
   * Asserts that two strings are equal, ignoring case.
   */
  public static void assertEqualsIgnoreCase(String message, String expected, String actual) {
    // Either argument being null throws a NullPointerException, not an assertion failure.
    // toLowerCase uses the default locale.
    assertEquals(message, expected.toLowerCase(), actual.toLowerCase());
  }

  public static void assertEqualsIgnoreCase(String expected, String actual) {
    assertEquals(expected.toLowerCase(), actual.toLowerCase());
  }

  public static void assertEquals(int expected, Integer got) {
    // The int is boxed so that a null got fails the equality check instead of throwing while
    // unboxing.
    TestCase.assertEquals(Integer.valueOf(expected), got);
  }

  public static void assertGreaterThan(int bound, Integer got) {
    // A null got fails the assertion instead of throwing a NullPointerException when unboxing.
    assertTrue("Expected something more than " + bound + " got " + got, got != null && got > bound);
  }

  public static void assertEquals(long expected, Long got)
  {
    TestCase.assertEquals(Long.valueOf(expected), got);
  }

  public static void assertGreaterThan(long bound, Long got)
  {
    // Null is checked before unboxing, as in the Integer overload.
    assertTrue("Expected something more than " + bound + " got " + got,  got != null && got > bound);
  }
}
