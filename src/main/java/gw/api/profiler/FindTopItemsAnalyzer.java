/*
 * Base class for analyzers that rank items and keep the top ones. It can run on a saved profiler
 * zip file or on a data source, and it also declares the stack analyzer interface. Subclasses
 * implement the data-source analysis and can call restrictToNItems to cut their ordered list down
 * to a count or a percentage. Two lazy type resolvers let the object, as a Gosu class object,
 * report its runtime type parameterized with the resolved T and S.
 */
package gw.api.profiler;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.parser.EvaluationException;
import gw.lang.reflect.ClassLazyTypeResolver;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyTypeResolver;
import gw.lang.reflect.gs.IGosuClassObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import manifold.internal.runtime.Bootstrap;

public abstract class FindTopItemsAnalyzer<T, S> implements ProfilerDataSourceAnalyzer, ProfilerStackAnalyzer<S>, IGosuClassObject {
  /**
   * Holds an item count, or a percentage when _percent is set. A negative value keeps every item.
   */
  protected int _n;
  protected boolean _percent;
  LazyTypeResolver typeParamT;
  LazyTypeResolver typeParamS;

  static {
    // Runs the manifold bootstrap once, when the class is initialized, before any analyzer is
    // constructed.
    Bootstrap.init();
  }

  public FindTopItemsAnalyzer(LazyTypeResolver typeParamT, LazyTypeResolver typeParamS, int n) {
    this(typeParamT, typeParamS, n, false);
  }

  /**
   * Without type information, both type parameters resolve to Object.
   */
  public FindTopItemsAnalyzer(int n) {
    this(ClassLazyTypeResolver.Object, ClassLazyTypeResolver.Object, n);
  }

  public FindTopItemsAnalyzer(LazyTypeResolver typeParamT, LazyTypeResolver typeParamS, int n, boolean percent) {
    this.typeParamT = typeParamT;
    this.typeParamS = typeParamS;
    _n = n;
    _percent = percent;
    // Only the upper bound is checked. A percentage of 150 throws, but a negative one is accepted
    // and later keeps every item.
    if (percent && n > 100) {
      throw new EvaluationException("Please enter percentage as a positive number less than or equal to 100, not " + n + ".");
    }
  }
  public FindTopItemsAnalyzer(int n, boolean percent) {
    this(ClassLazyTypeResolver.Object, ClassLazyTypeResolver.Object, n, percent);
  }

  public final List<T> analyze(String profilerDataFilePath) {
    // Loads the stacks from the zip file at that path and passes them to the data-source overload.
    return analyze(ProfilerStacksDownloaderUploader.readProfilerStacksFromZipFile(new File(profilerDataFilePath)));
  }

  public abstract List<T> analyze(ProfilerDataSource profilerDataSource);

  // A negative _n keeps all items; otherwise _n is a count or a percentage of the list size
  protected final List<T> restrictToNItems(List<T> all) {
    if (_n < 0) {
      return all;
    } else {
      int topCount = 0;
      if (_percent) {
        // Integer division rounds down. For example, 25 percent of 10 items gives 2, and 5 percent
        // of 10 items gives 0.
        topCount = (_n * all.size())/100;
      } else {
        topCount = _n;
      }
      // The capacity is capped at the list size. The loop also stops when the list runs out, so a
      // count larger than the list returns every item in its original order.
      ArrayList<T> top = new ArrayList<T>(Math.min(all.size(), topCount));
      Iterator<T> iter = all.iterator();
      for (int i = 0; i < topCount && iter.hasNext(); i++) {
        top.add(iter.next());
      }
      return top;
    }
  }

  @Override
  public IType getIntrinsicType() {
    // Resolves both lazy type parameters at call time and applies them to this object's Gosu type.
    return GosuRuntimeMethods.getType(this).getParameterizedType(typeParamT.get(), typeParamS.get());
  }
}
