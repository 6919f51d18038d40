/*
 * Holds one untyped value for test steps and reports its runtime type as this class parameterized
 * by a lazily resolved type argument, which defaults to Object when no resolver is given.
 */
package gw.cucumber.testdata;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.ClassLazyTypeResolver;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

public abstract class TestDataWrapper<T> implements IGosuClassObject
{
  Object _value;
  final LazyTypeResolver typeParameterT;

  static
  {
    Bootstrap.init();
  }
  
  public TestDataWrapper(LazyTypeResolver typeResolverT)
  {

    typeParameterT = typeResolverT;
    _value = null;
  }
  
  public TestDataWrapper()
  {
    this(ClassLazyTypeResolver.Object);
  }
  
  public Object get()
  {
    return _value;
  }
  
  public void set(Object value)
  {
    _value = value;
  }
  
  public IType getIntrinsicType()
  {
    // The resolver's get() runs here, so the type argument is not looked up until the intrinsic
    // type is requested.
    return GosuRuntimeMethods.getType(this).getParameterizedType(new IType[] {(IType) typeParameterT.get()});
  }
}
