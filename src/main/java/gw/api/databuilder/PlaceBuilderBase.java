/*
 * Builds Place entities as a layer over ContactBuilder, with two lazy resolvers that supply the T
 * and B type arguments. Each fluent setter finds the Place property by name in the type system and
 * records the value. It then coerces the builder to the resolved B type, so chained calls on a
 * subclass keep the subclass type. getIntrinsicType joins this object's runtime type with both
 * resolved arguments.
 */
package gw.api.databuilder;

import entity.Place;

import gw.internal.gosu.ir.transform.expression.TypeAsTransformer;
import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.parser.coercers.TypeVariableCoercer;
import gw.lang.reflect.IPropertyInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.SimpleTypeLazyTypeResolver;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuClassObject;

import manifold.internal.runtime.Bootstrap;

public class PlaceBuilderBase<T extends Place, B extends gw.api.databuilder.PlaceBuilderBase<T, B>> extends ContactBuilder<T, B> implements IGosuClassObject {

  /**
   * Resolves the builder's own type argument B, which the setters use to coerce their return value
   * and getIntrinsicType uses to parameterize.
   */
  final LazyTypeResolver typeResolverB;
  /**
   * Resolves the entity type argument T, which only getIntrinsicType reads.
   */
  final LazyTypeResolver typeResolverT;

  static {
    // Runs once when the class is loaded, before any constructor or method of this class executes.
    Bootstrap.init();
  }

  
  public PlaceBuilderBase(LazyTypeResolver typeResolverT, LazyTypeResolver typeResolverB, IType intrinsicType) {
    super(intrinsicType,0);
    this.typeResolverT = typeResolverT;
    this.typeResolverB = typeResolverB;
  }

  private static IType placeType() {
    return TypeSystem.getByFullName("entity.Place", "_default_");
  }

  public PlaceBuilderBase(IType intrinsicType) {
    // With only an intrinsic type, T resolves to entity.Place through placeType and B resolves to
    // PlaceBuilderBase itself.
    this(new LazyTypeResolver(PlaceBuilderBase::placeType), new SimpleTypeLazyTypeResolver("gw.api.databuilder.PlaceBuilderBase", "_default_"), intrinsicType);
  }


  public PlaceBuilderBase withName(String name) {
    ITypeInfo typeInfo = TypeSystem.getByFullName("entity.Place", "_default_").getTypeInfo();
    set(typeInfo.getProperty("Name"), name);
    // Returns this same builder, coerced to the resolved B type so the caller sees the subclass
    // type.
    return (PlaceBuilderBase) TypeAsTransformer.coerceValue(this, typeResolverB.get(), TypeVariableCoercer.instance());
  }

  public PlaceBuilderBase withNameKanji(String nameKanji) {
    ITypeInfo typeInfo = TypeSystem.getByFullName("entity.Place", "_default_").getTypeInfo();
    IPropertyInfo property1 = typeInfo.getProperty("NameKanji");
    // When the Place type has no NameKanji property, getProperty returns null and the value is
    // skipped without error, but the builder is still returned.
    if (property1 != null) {
      this.set(property1, nameKanji);
    }

    return (PlaceBuilderBase) TypeAsTransformer.coerceValue(this, typeResolverB.get(), TypeVariableCoercer.instance());
  }

  public IType getIntrinsicType() {
    IType type = GosuRuntimeMethods.getType(this);
    // Parameterizes the runtime type with T first and then B, matching the declared order of the
    // class's type parameters.
    return type.getParameterizedType(typeResolverT.get(), typeResolverB.get());
  }
}
