package gw.api.databuilder;

import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;

import java.util.Collections;
import java.util.List;

/**
 * Singleton implementation of BuilderContext that has no bundle and no parent bean, and creates no beans.
 */
public class NullBuilderContext implements BuilderContext {
  /**
   * The only instance; the constructor is private.
   */
  public static final NullBuilderContext INSTANCE = new NullBuilderContext();

  private NullBuilderContext() {}

  @Override
  public Bundle getBundle() {
    return null;
  }

  @Override
  public Bean getParentBean() {
    return null;
  }

  @Override
  public Bean createBean(IEntityType type) {
    // Delegates with no required values so both overloads behave alike and return null.
    return createBean(type, Collections.emptyList());
  }

  @Override
  public Bean createBean(IEntityType type, List<?> requiredValues) {
    // Always returns null; callers using this context get no bean and must handle null.
    return null;
  }
}
