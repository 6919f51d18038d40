package gw.api.databuilder;

import entity.KeyableBean;

import gw.lang.reflect.IType;
import gw.pl.persistence.core.Bundle;

/**
 * A wrapped object that can be returned from the {@link DataBuilder#create(BuilderContext)} method, but already exists.
 * This allows you to refer to an object that you know exists now and don't need to create anymore.
 */
public class ExistingBean<T extends KeyableBean> implements ValueGenerator<T> {
  /**
   * Internal Cached Bean value
   */
  private T _bean;

  private ExistingBean(T bean) {
    _bean = bean;
  }

  @Override
  public T create(BuilderContext context) {
    Bundle contextBundle = context.getBundle().getBundle();
    // A bean that is already stored and belongs to another bundle is reloaded by ID into the
    // context bundle. New beans cannot be loaded, so they are returned as they are, and null is
    // returned as null.
    if ((_bean != null) && (_bean.getBundle() != contextBundle) && (!_bean.isNew())) {
      return (T) contextBundle.loadBean(_bean.getID());
    } else {
      return _bean;
    }
  }

  @Override
  public IType getValueType() {
    // Null when null was wrapped.
    return (_bean != null) ? _bean.getIntrinsicType() : null;
  }

  public static <T extends KeyableBean> ExistingBean<T> wrap(T bean) {
    return new ExistingBean<T>(bean);
  }
}
