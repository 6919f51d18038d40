/*
 * Checks how one property of a bean validates, either when a value is set through the property's
 * accessor or when the bean's bundle is committed. The constructor resolves the property by name
 * once. Every check sets the value first, and the commit checks then commit the bundle. A setter
 * rejection surfaces as DataTypeException, and a commit can also reject with
 * DisplayableEntityValidationException. The WithMessage variants return a StringAssertionHelper
 * over the exception's localized message. Values set in chained calls stay on the same bean.
 */
package com.elnovio.testharness.assertion;

import com.elnovio.pl.system.bundle.validation.DisplayableEntityValidationException;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import gw.datatype.DataTypeException;
import gw.entity.IEntityType;
import gw.entity.IQueryablePropertyInfo;
import gw.pl.persistence.core.Bean;

import org.junit.Assert;

public class ValidationAssertionHelper {
  private Bean _bean;
  private IQueryablePropertyInfo _property;

  /**
   * Throws IllegalArgumentException when the entity type has no property of that name, so later
   * methods can use _property without a null check.
   */
  public ValidationAssertionHelper(Bean bean, String property) {
    _bean = bean;
    IEntityType type = _bean.getIntrinsicType();

    _property = type.getTypeInfo_Entity().getProperty(property);
    if (_property == null) {
      throw new IllegalArgumentException("Cannot find property " + property + " on " + type.getDisplayName());
    }
  }

  /**
   * The set must succeed first. Either commit exception is logged on the TEST category and turned
   * into a failure naming the value, bean, property and exception message, e.g. "<5> should have
   * been accepted on commit for bean <b> on property <p> but got data type error <m>".
   */
  public ValidationAssertionHelper acceptsOnCommit(Object value) {
    acceptsOnSet(value);

    try {
      _bean.getBundle().commit();
    } catch (DataTypeException exception) {
      PLLoggerCategory.TEST.info("", exception);

      StringBuilder buffer = new StringBuilder("<");
      buffer.append(value).append("> should have been accepted on commit");
      appendBeanAndPropertyInfo(buffer);
      appendDataTypeErrorInfo(exception, buffer);

      Assert.fail(buffer.toString());
    } catch (DisplayableEntityValidationException entityValidationException) {
      PLLoggerCategory.TEST.info("", entityValidationException);

      StringBuilder buffer = new StringBuilder("<");
      buffer.append(value).append("> should have been accepted on commit");
      appendBeanAndPropertyInfo(buffer);
      appendDataTypeErrorInfo(entityValidationException, buffer);

      Assert.fail(buffer.toString());
    }

    return this;
  }

  /**
   * Used for both exception kinds, so a commit-time entity validation error is also reported with
   * the "data type error" wording.
   */
  private void appendDataTypeErrorInfo(Exception exception, StringBuilder buffer) {
    buffer.append(" but got data type error <").append(exception.getLocalizedMessage()).append(">");
  }

  /**
   * The set must still be accepted; only the commit is expected to reject. The AssertionError
   * thrown by Assert.fail is not one of the caught types, so it propagates when the commit
   * unexpectedly succeeds.
   */
  public ValidationAssertionHelper rejectsOnCommit(Object value) {
    acceptsOnSet(value);

    try {
      _bean.getBundle().commit();

      StringBuilder buffer = new StringBuilder("Bean <");
      buffer.append(_bean).append("> should have rejected value set on property <");
      buffer.append(_property.getName()).append(">: <").append(value).append(">");
      Assert.fail(buffer.toString());
    } catch (DataTypeException e) {
      //good, success
    } catch (DisplayableEntityValidationException e) {
      //good, success
    }

    return this;
  }

  /**
   * The return of null is never reached at run time because Assert.fail throws; it satisfies the
   * compiler.
   */
  public StringAssertionHelper rejectsOnCommitWithMessage(Object value) {
    acceptsOnSet(value);

    try {
      _bean.getBundle().commit();

      StringBuilder buffer = new StringBuilder("Bean <");
      buffer.append(_bean).append("> should have rejected value set on property <");
      buffer.append(_property.getName()).append(">: <").append(value).append(">");
      Assert.fail(buffer.toString());
      return null;
    } catch (DataTypeException exception) {
      return new StringAssertionHelper(exception.getLocalizedMessage());
    } catch (DisplayableEntityValidationException entityValidationException) {
      return new StringAssertionHelper(entityValidationException.getLocalizedMessage());
    }
  }

  public ValidationAssertionHelper acceptsOnSet(Object value) {
    try {
      setValue(value);
    } catch (DataTypeException exception) {
      PLLoggerCategory.TEST.info("", exception);

      StringBuilder buffer = new StringBuilder("<");
      buffer.append(value).append("> should have been accepted on set");
      appendBeanAndPropertyInfo(buffer);
      appendDataTypeErrorInfo(exception, buffer);

      Assert.fail(buffer.toString());
    }

    return this;
  }

  private void appendBeanAndPropertyInfo(StringBuilder buffer) {
    buffer.append(" for bean <").append(_bean).append(">").
        append(" on property <").append(_property.getName()).append(">");
  }

  private void setValue(Object value) {
    _property.getAccessor().setValue(_bean, value);
  }

  /**
   * Only DataTypeException counts as a rejection; any other exception from the setter propagates
   * to the caller.
   */
  public ValidationAssertionHelper rejectsOnSet(Object value) {
    try {
      setValue(value);

      StringBuilder buffer = new StringBuilder("<").append(value).append("> should have been rejected on set");
      appendBeanAndPropertyInfo(buffer);
      Assert.fail(buffer.toString());
    } catch (DataTypeException e) {
      //good, success
    }

    return this;
  }

  public StringAssertionHelper rejectsOnSetWithMessage(Object value) {
    try {
      setValue(value);
      StringBuilder buffer = new StringBuilder("<").append(value).append("> should have been rejected on set");
      appendBeanAndPropertyInfo(buffer);
      Assert.fail(buffer.toString());
      return null;
    } catch (DataTypeException exception) {
      return new StringAssertionHelper(exception.getLocalizedMessage());
    }
  }
}
