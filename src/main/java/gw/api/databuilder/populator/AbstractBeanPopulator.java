/*
 * Packages the constructor arguments once, and on each execute call unpackages them against a
 * context built around the target bean. The unpacked values go to the subclass's two-argument
 * execute in their original order. Unpackaging repeats on every call, so builder arguments are
 * asked to create again each time.
 */
package gw.api.databuilder.populator;

import com.elnovio.testharness.databuilder.BuilderContextImpl;

import gw.pl.persistence.core.Bean;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractBeanPopulator<T extends Bean> implements BeanPopulator<T> {
  private final List<PackagedValue> _packagedArgs = new ArrayList<PackagedValue>();

  protected AbstractBeanPopulator(Object ... vals) {
    for (Object val : vals) {
      _packagedArgs.add(PackagedValueFactory.create(val));
    }
  }

  public final void execute(T bean) {
    List<Object> unpackaged = new ArrayList<Object>(_packagedArgs.size());
    BuilderContextImpl context = new BuilderContextImpl(bean, null);
    for (PackagedValue packagedArg : _packagedArgs) {
      unpackaged.add(packagedArg.getUnpackaged(context));
    }
    // The args array keeps the order of the vals given to the constructor.
    execute(bean, unpackaged.toArray());
  }

  protected abstract void execute(T bean, Object[] args);
}
