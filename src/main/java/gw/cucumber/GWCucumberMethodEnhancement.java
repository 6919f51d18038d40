/*
 * Builds a short signature string for an intercepted method call, such as
 * Steps.given(String,Item^). getSimpleMethodSignature joins the declaring class's simple name, the
 * method name and getArgList, which renders each parameter through getCucumberJsonDisplayValue: a
 * type Gosu finds assignable to Collection shows its first type argument's simple name plus a
 * caret, any other type its own simple name.
 */
package gw.cucumber;

import gw.api.util.TypeUtil;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.JavaTypes;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;

import manifold.internal.runtime.Bootstrap;

import org.aopalliance.intercept.MethodInvocation;

public class GWCucumberMethodEnhancement {
  static {
    Bootstrap.init();
  }

  public static String getSimpleMethodSignature(MethodInvocation that) { //NOPMD
    Method method = that.getMethod();
    Class<?> declaringClass = method == null ? null : method.getDeclaringClass();
    // A null method prints "null.null()", since concatenation turns null into that text and
    // getArgList then returns an empty string.
    return (declaringClass == null ? null : declaringClass.getSimpleName()) + '.' +
            (method == null ? null : method.getName()) +
            '(' + getArgList(that) + ')';
  }

  static String getArgList(MethodInvocation that) {
    Method method = that == null ? null : that.getMethod();
    Parameter[] parameters = method == null ? null : method.getParameters();
    // No method or no parameters gives an empty list, so a no-arg method renders as Name.method().
    return (parameters != null && parameters.length > 0 ?
            String.join(",", Arrays.stream(parameters)
                    .map(p -> getCucumberJsonDisplayValue(that, p))
                    .toArray(String[]::new)) :
            "");
  }

  static String getCucumberJsonDisplayValue(MethodInvocation that, Parameter parameter) {
    return (isRawTypeCollection(that, parameter) ?
            getInflectedFormOfFirstTypeArg(that, parameter) :
            (parameter == null ? null : parameter.getType().getSimpleName()));
  }

  static boolean isRawTypeCollection(MethodInvocation that, Parameter parameter) {
    return TypeUtil.isNominallyOrStructurallyAssignable(JavaTypes.COLLECTION(),
            TypeSystem.get(parameter == null ? null : parameter.getType()));
  }

  static String getInflectedFormOfFirstTypeArg(MethodInvocation that, Parameter parameter) {
    // Assumes a parameterised collection whose first type argument is a class, generic or not; a
    // raw collection or a wildcard makes a cast fail.
    Type[] typeArgs = ((ParameterizedType) parameter.getParameterizedType()).getActualTypeArguments();
    Type firstArgType = typeArgs.length == 0 ? null : typeArgs[0];
    if (firstArgType instanceof ParameterizedType) {
      firstArgType = ((ParameterizedType) firstArgType).getRawType();
    }
    // For List<Map<String,String>> the first argument is parameterized, so its raw type Map is
    // used, giving "Map^".
    return ((Class<?>) firstArgType).getSimpleName() + '^';
  }
}
