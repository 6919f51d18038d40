package com.elnovio.testharness.assertion;

import gw.pl.currency.MonetaryAmount;

import java.math.BigDecimal;

import org.fest.assertions.Fail;
import org.fest.assertions.Formatting;

/**
 * Assertions for {@link MonetaryAmount}. Comparisons against another {@link MonetaryAmount} require both
 * amounts to have the same currency; comparisons against a BigDecimal only check the amount part.
 */
public class MonetaryAmountAssert extends BaseAssert<MonetaryAmount, MonetaryAmountAssert> { // NOPMD

  public MonetaryAmountAssert(MonetaryAmount actual) {
    super(actual);
  }

  /**
   * Verifies that the actual {@link MonetaryAmount} is equal to the given one, ignoring the scale
   * both in the given {@link MonetaryAmount} and the one under test.
   *
   * @param expected the given {@link MonetaryAmount} to compare the actual {@link MonetaryAmount} to.
   * @return this assertion object.
   * @throws java.lang.AssertionError if the actual {@link MonetaryAmount} is not equal to the given one.
   */
  public MonetaryAmountAssert isEqualToIgnoringScale(MonetaryAmount expected) {
    // The currency check runs before compareTo, so a mixed-currency pair always fails with the
    // currency message instead of whatever compareTo would do with it.
    isNotNull();
    assertCurrencySameAs(expected);

    // compareTo ignores scale, so 10.0 and 10.00 in the same currency pass here.
    if (actual.compareTo(expected) == 0) {
      return self();
    }
    throw Fail.failure("[" + description() + "] expected:" + Formatting.inBrackets(expected) + " but was:"
        + Formatting.inBrackets(actual));
  }

  /**
   * Verifies that the actual {@link MonetaryAmount}'s is not equal to the given one, ignoring the scale both in
   * the given {@link MonetaryAmount} and the one under test.
   *
   * @param expected the given {@link MonetaryAmount} to compare the actual {@link MonetaryAmount} to.
   * @return this assertion object.
   * @throws java.lang.AssertionError if the actual {@link MonetaryAmount} is equal to the given one
   * ignoring scale.
   */
  public MonetaryAmountAssert isNotEqualToIgnoringScale(MonetaryAmount expected) {
    // Amounts in different currencies fail here too rather than count as "not equal".
    isNotNull();
    assertCurrencySameAs(expected);

    if (actual.compareTo(expected) != 0) {
      return self();
    }
    // The message omits the expected/actual format because the actual value is already printed by
    // failedBecause.
    throw failedBecause("should not be equal to:" + Formatting.inBrackets(expected) + " (ignoring scale)");
  }

  /**
   * Verifies that the actual {@link MonetaryAmount}'s amount part is the same as the BigDecimal object given.
   *
   * @param expected BigDecimal to compare the actual {@link MonetaryAmount}'s amount to.
   * @return this assertion object.
   * @throws java.lang.AssertionError if the actual {@link MonetaryAmount}'s amount is not the same as
   * the BigDecimal that is passed in.
   */
  public MonetaryAmountAssert isEqualTo(BigDecimal expected) {
    isNotNull();

    // Only the amount is compared; the currency of the actual is never looked at, and a null
    // expected makes compareTo throw rather than fail the assertion.
    if (actual.getAmount().compareTo(expected) == 0) {
      return self();
    }
    throw Fail.failure("[" + description() + "] expected:" + Formatting.inBrackets(expected) + " but was:"
        + Formatting.inBrackets(actual.getAmount()));
  }

  /**
   * Verifies that the actual {@link MonetaryAmount}'s amount part is equal to the BigDecimal parameter
   * passed.  Scale is being ignored, that's why this function is named equalByComparingTo
   *
   * @param expected BigDecimal to compare the actual {@link MonetaryAmount}'s amount to.
   * @return this assertion object.
   * @throws java.lang.AssertionError if the actual {@link MonetaryAmount}'s amount is not the same as
   * the BigDecimal that is passed in.
   */
  public MonetaryAmountAssert isEqualByComparingTo(BigDecimal expected) {
    // Behaves the same as isEqualTo(BigDecimal): scale and currency are both ignored.
    isNotNull();

    if (actual.getAmount().compareTo(expected) == 0) {
      return self();
    }
    throw Fail.failure("[" + description() + "] expected:" + Formatting.inBrackets(expected) + " but was:"
        + Formatting.inBrackets(actual.getAmount()));
  }

  /**
   * Verifies that the actual {@link MonetaryAmount}'s amount part is positive, and won't test for Monetary scale.
   *
   * @return this assertion object.
   * @throws java.lang.AssertionError if the actual {@link MonetaryAmount}'s amount part is not positive
   */
  public MonetaryAmountAssert isPositive() {
    isNotNull();

    // Zero is neither positive nor negative, so 0.00 fails both isPositive and isNegative.
    if (actual.getAmount().compareTo(BigDecimal.ZERO) > 0) {
      return self();
    }
    throw failedBecause("should be positive.");
  }

  /**
   * Verifies that the actual {@link MonetaryAmount}'s amount part is negative,
   * and won't test for Monetary scale.
   *
   * @return this assertion object.
   * @throws java.lang.AssertionError if the actual {@link MonetaryAmount}'s amount part is not negative
   */
  public MonetaryAmountAssert isNegative() {
    isNotNull();

    if (actual.getAmount().compareTo(BigDecimal.ZERO) < 0) {
      return self();
    }
    throw failedBecause("should be negative.");
  }

  /**
   * Verifies that the actual {@link MonetaryAmount}'s amount part is zero, and won't test any other part.
   *
   * @return this assertion object.
   * @throws java.lang.AssertionError if the actual {@link MonetaryAmount}'s amount part is not 0.
   */
  public MonetaryAmountAssert isZero() {
    isNotNull();

    // compareTo treats 0, 0.0 and 0.00 as zero, which equals() on BigDecimal would not.
    if (actual.getAmount().compareTo(BigDecimal.ZERO) == 0) {
      return self();
    }
    throw failedBecause("should be zero.");
  }


  /**
   * Verifies that the actual {@link MonetaryAmount}'s amount part is non-zero, and won't test any other parts.
   *
   * @return this assertion object.
   * @throws java.lang.AssertionError if the actual {@link MonetaryAmount}'s amount part is 0
   */
  public MonetaryAmountAssert isNotZero() {
    isNotNull();

    if (actual.getAmount().compareTo(BigDecimal.ZERO) != 0) {
      return self();
    }
    throw failedBecause("should be non-zero.");
  }


  /**
   * Verifies that the actual {@link MonetaryAmount} is greater than the given one, currency is checked.
   * If the currencies does not match, AssertionError will also be thrown.
   *
   * @param other the given {@link MonetaryAmount} to compare the actual {@link MonetaryAmount} to.
   * @return this assertion object.
   * @throws java.lang.AssertionError if the actual {@link MonetaryAmount} is not greater than the other one in the same currency.
   */
  public MonetaryAmountAssert isGreaterThan(MonetaryAmount other) {
    isNotNull();
    // A currency mismatch fails the assertion before the amounts are compared, as in every
    // ordering check below.
    assertCurrencySameAs(other);

    if (actual.compareTo(other) > 0) {
      return self();
    }
    throw failedBecause("should be greater than " + Formatting.inBrackets(other));
  }

  /**
   * Verifies that the actual {@link MonetaryAmount} is greater than or equal to the given one, currency is checked. If the currencies
   * does not match, AssertionError will also be thrown.
   *
   * @param other the given {@link MonetaryAmount} to compare the actual {@link MonetaryAmount} to.
   * @return this assertion object.
   * @throws java.lang.AssertionError   if the actual {@link MonetaryAmount} is not greater than or equal to the other one in the same currency.
   */
  public MonetaryAmountAssert isGreaterThanOrEqualTo(MonetaryAmount other) {
    isNotNull();
    assertCurrencySameAs(other);

    if (actual.compareTo(other) >= 0) {
      return self();
    }
    throw failedBecause("should be greater than or equal to " + Formatting.inBrackets(other));
  }

  /**
   * Verifies that the actual {@link MonetaryAmount} is less than or equal to the given one, currency is checked. If the currencies
   * does not match, AssertionError will also be thrown.
   *
   * @param other the given {@link MonetaryAmount} to compare the actual {@link MonetaryAmount} to.
   * @return this assertion object.
   * @throws java.lang.AssertionError if the actual {@link MonetaryAmount} is not less than or equal to the other one in the same currency.
   */
  public MonetaryAmountAssert isLessThanOrEqualTo(MonetaryAmount other) {
    isNotNull();
    assertCurrencySameAs(other);

    if (actual.compareTo(other) <= 0) {
      return self();
    }
    throw failedBecause("should be less than or equal to " + Formatting.inBrackets(other));
  }

  /**
   * Verifies that the actual {@link MonetaryAmount} is less than the given one, currency is checked. If the currencies
   * does not match, AssertionError will also be thrown.
   *
   * @param other the given {@link MonetaryAmount} to compare the actual {@link MonetaryAmount} to.
   * @return this assertion object.
   * @throws java.lang.AssertionError   if the actual {@link MonetaryAmount} is not less than the other one in the same currency.
   */
  public MonetaryAmountAssert isLessThan(MonetaryAmount other) {
    isNotNull();
    assertCurrencySameAs(other);

    if (actual.compareTo(other) < 0) {
      return self();
    }
    throw failedBecause("should be less than " + Formatting.inBrackets(other));
  }

  /**
   * Verifies that the actual {@link MonetaryAmount} is strictly between (start, end) in the same currency.
   *
   * @param start starting {@link MonetaryAmount} to compare to; must have the actual's currency.
   * @param end   ending {@link MonetaryAmount} to compare to; must have the actual's currency.
   * @return this assertion object.
   * @throws java.lang.AssertionError if the actual {@link MonetaryAmount} is not between the two strictly
   */
  public MonetaryAmountAssert isBetween(MonetaryAmount start, MonetaryAmount end) {
    isNotNull();
    // Both bounds must share the actual's currency; a bound in another currency fails even when
    // the range check would hold.
    assertCurrencySameAs(start);
    assertCurrencySameAs(end);

    // Strict at both ends: with start 1.00 and end 2.00, the actual values 1.00 and 2.00 both
    // fail, while 1.50 passes.
    if (actual.compareTo(start) > 0 && actual().compareTo(end) < 0) {
      return self();
    }
    throw failedBecause("should be between " + Formatting.inBrackets(start) + " and " + Formatting.inBrackets(end));
  }

  /**
   * Verifies that the actual {@link MonetaryAmount} is between [start, end] inclusively, in the same currency.
   *
   * @param start starting {@link MonetaryAmount} to compare to; must have the actual's currency.
   * @param end   ending {@link MonetaryAmount} to compare to; must have the actual's currency.
   * @return this assertion object.
   * @throws java.lang.AssertionError if the actual {@link MonetaryAmount} is not between the two inclusively
   */
  public MonetaryAmountAssert isBetweenInclusive(MonetaryAmount start, MonetaryAmount end) {
    isNotNull();
    assertCurrencySameAs(start);
    assertCurrencySameAs(end);

    // Inclusive at both ends, so start 1.00 and end 2.00 accept 1.00 and 2.00; if start is greater
    // than end, nothing passes.
    if (actual.compareTo(start) >= 0 && actual().compareTo(end) <= 0) {
      return self();
    }
    throw failedBecause("should be inclusively between " + Formatting.inBrackets(start) + " and " + Formatting.inBrackets(end));
  }

  /**
   * Throws the AssertionError built below rather than returning a flag, so callers can stop right
   * away on a mismatch.
   */
  private void assertCurrencySameAs(MonetaryAmount other) {
    if (!isMonetarySameAs(other)) {
      throw failedWithMixedCurrenciesBecause(other);
    }
  }

  private AssertionError failedWithMixedCurrenciesBecause(MonetaryAmount other) {
    return Fail.failure("[" + description() + "] Cannot compare MonetaryAmounts that don't have the same Monetary. Actual value:" + Formatting.inBrackets(actual) + ", expected value:" + Formatting.inBrackets(other));
  }

  private AssertionError failedBecause(String reason) {
    return Fail.failure("[" + description() + "] actual value " + Formatting.inBrackets(actual) + " " + reason);
  }

  private boolean isMonetarySameAs(MonetaryAmount other) {
    // Throws NullPointerException rather than failing the assertion when other is null.
    return (actual.getCurrency()).equals(other.getCurrency());
  }
}
