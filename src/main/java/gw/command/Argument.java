/*
 * Annotation object that describes one argument of a handler method: a name, a string value, an
 * optional date form of that value, and an array of suggested values. Each constructor chains to
 * the (type, name) constructor and then fills in the value or the suggestions through the setters.
 * The query-based constructor builds its suggestions by deduplicating a bean query result,
 * dropping nulls, keeping beans of the argument's type and converting each with a caller-supplied
 * function. The as* methods convert the stored string on demand, and getIntrinsicType
 * parameterizes the runtime type with the resolved type parameter.
 */
package gw.command;

import gw.api.database.IQueryBeanResult;
import gw.api.upgrade.Coercions;
import gw.config.CommonServices;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.IAnnotation;
import gw.lang.annotation.AnnotationUsage;
import gw.lang.annotation.UsageModifier;
import gw.lang.annotation.UsageTarget;
import gw.lang.enhancements.CoreIterableEnhancement;
import gw.lang.enhancements.CoreStringEnhancement;
import gw.lang.function.Function1;
import gw.lang.function.IFunction1;
import gw.lang.reflect.ClassLazyTypeResolver;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.pl.persistence.core.Bean;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import manifold.internal.runtime.Bootstrap;

/**
 * Annotation that provides information about a method that's an implicit handler.
 * This includes an optional list of suggestions for values to pass to the method,
 * as well the value of the input argument.
 */
@AnnotationUsage(
    target = UsageTarget.MethodTarget,
    usageModifier = UsageModifier.Many)
@SuppressWarnings("JavaDoc")
public class Argument<T> implements IAnnotation, IGosuClassObject {
  String _name;
  String _value;
  Date _dateValue;
  /**
   * True only when the constructor received an object whose type is assignable to Date; asDate
   * then prefers _dateValue over parsing _value.
   */
  boolean _isDate;
  String[] _suggestions;
  /**
   * Resolves the element type lazily; it filters query suggestions and parameterizes the intrinsic
   * type.
   */
  LazyTypeResolver typeParam;

  static {
    // Runs once at class initialization, before any constructor executes.
    Bootstrap.init();
  }

  /**
   * Block that keeps only non-null beans.
   */
  public class NonNullBeanFilter extends Function1 {
    final LazyTypeResolver typeParam;
    public NonNullBeanFilter(LazyTypeResolver typeParam) {
      this.typeParam = typeParam;
    }

    @Override
    public final Object invoke(Object o) {
      // The cast makes a non-Bean element throw ClassCastException; the boxed Boolean result tells
      // the where filter whether to keep the element.
      Bean elt = (Bean) o;
      return elt != null;
    }
  }

  public Argument(String name)
  {
    // Name-only arguments default the type parameter to Object and leave value and suggestions
    // null.
    this(ClassLazyTypeResolver.Object, name);
  }
  public Argument(LazyTypeResolver typeParam, String name)
  {
    this.typeParam= typeParam;
    setName(name);
  }

  public Argument(String name, Object object)
  {
    this(ClassLazyTypeResolver.Object, name, object);
  }
  public Argument(LazyTypeResolver typeParam, String name, Object object)
  {
    this(typeParam, name);
    // Strings and null are stored as they are; any other object is turned into a string by the
    // coercion manager.
    setValue((object instanceof String || object == null) ? (String) object : CommonServices.getCoercionManager().makeStringFrom(object));

    if (GosuRuntimeMethods.isStructurallyAssignable(TypeSystem.get(Date.class), TypeSystem.getFromObject(object)))
    {
       setDateValue(Coercions.makeDateFrom((Date)((Object)object)));
       setIsDate(true);
    }

    // The single suggestion is the stored value, so the UI offers exactly the supplied default,
    // possibly null.
    setSuggestions(new String[] {getValue()});
  }

  public Argument(String name, String[] suggestions)
  {
    this(ClassLazyTypeResolver.Object, name, suggestions);
  }
  public Argument(LazyTypeResolver typeParam, String name, String[] suggestions)
  {
    this(typeParam, name);
    setSuggestions(suggestions);
  }
  public Argument(String name, IQueryBeanResult<Bean> suggestionQB, IFunction1<String, T> toString)
  {
    this(ClassLazyTypeResolver.Object, name, suggestionQB, toString);
  }

  /**
   * This and the next two helpers ignore their parameter and always resolve the Bean type, which
   * the iterable enhancements use as their element type.
   */
  private IType toCollectionType(LazyTypeResolver typeParam) {
    return TypeSystem.getByFullName("gw.pl.persistence.core.Bean", "_default_");
  }

  private IType toSetType(LazyTypeResolver typeParam) {
    return TypeSystem.getByFullName("gw.pl.persistence.core.Bean", "_default_");
  }

  private IType whereType(LazyTypeResolver typeParam) {
    return TypeSystem.getByFullName("gw.pl.persistence.core.Bean", "_default_");
  }

  public Argument(LazyTypeResolver typeParam, String name, IQueryBeanResult<Bean> suggestionQB, IFunction1<String, T> toString)
  {
    this(typeParam, name);
    // toCollection then toSet removes duplicate beans before the null filter runs.
    List nonNull = CoreIterableEnhancement.where(CoreIterableEnhancement.toSet(CoreIterableEnhancement.toCollection(suggestionQB, new LazyTypeResolver(() -> toCollectionType(typeParam))), new LazyTypeResolver(() -> toSetType(typeParam))), new NonNullBeanFilter(typeParam));
    // Keeps only elements whose type matches the resolved type parameter.
    List suggestions = CoreIterableEnhancement.whereTypeIs(nonNull, new LazyTypeResolver(() -> whereType(typeParam)), typeParam, (IType)typeParam.get());
    // The array is sized before filling, so its length equals the filtered count, or 0 if no list
    // came back.
    setSuggestions(new String[
      suggestions == null? 0: CoreIterableEnhancement.getCount(suggestions, typeParam)
    ]);

    int i=0;
    if (suggestions != null) {
      for (Object suggestion: suggestions) {
        // Slots are filled in the set's iteration order, one per suggestion, via the caller's
        // toString function.
        getSuggestions()[i++] = (String) ((IFunction1) toString).invoke(suggestion);
      }
    }
  }

  /**
   * Gets name of argument - helps explain what it is doing
   */
  public String getName() {
    return _name;
  }

  public void setName(String name) {
    this._name = name;
  }

  /**
   * Gets the value of the argument that this annotation decorates.
   */
  public String getValue() {
    return _value;
  }

  public void setValue(String value) {
    this._value = value;
  }

  /**
   * Exposes the value as a date object when supplied to the annotation
   *
   * @return the date if provided (e.g. via expression) or else null
   */
  public Date getDateValue() {
    return _dateValue;
  }

  public void setDateValue(Date dateValue) {
    this._dateValue = dateValue;
  }

  /**
   * Indicates if the value was supplied by an expression of type date
   *
   * @return true if so
   */
  public boolean isIsDate() {
    return _isDate;
  }

  public void setIsDate(boolean dateValue) {
    this._isDate = dateValue;
  }

  /**
   * Get the list of possible values for this argument
   */
  public String[] getSuggestions() {
    return _suggestions;
  }

  public void setSuggestions(String[] suggestions) {
    this._suggestions = suggestions;
  }

  public String asString() {
    // Blank values collapse to null, so "" and null both yield null.
    return getValue() != null && CoreStringEnhancement.getlength(getValue()) != 0 ? getValue() : (String) null;
  }

  public Integer asInt() {
    // "12" gives 12; a non-numeric or empty value throws NumberFormatException, and asBigDecimal
    // behaves the same way.
    return getValue() == null ? (Integer) null : Integer.valueOf(getValue());
  }

  public BigDecimal asBigDecimal() {
    return getValue() == null ? null : new BigDecimal(getValue());
  }

  public Date asDate() {
    // Parses the string value only when no date object was captured at construction.
    return isIsDate() ? getDateValue() : Coercions.makeDateFrom(getValue());
  }

  @Override
  @SuppressWarnings("unchecked")
  public IType getIntrinsicType() {
    // Parameterizes this annotation's runtime type with the resolved type, e.g. Argument<Object>
    // for the name-only constructors.
    return GosuRuntimeMethods.getType(this).getParameterizedType((IType) typeParam.get());
  }
}
