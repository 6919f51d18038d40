/*
 * Gives data builders a bundle and a place to create beans, attaching each new bean to a parent
 * when one is given. The bundle comes either straight from the caller or from the parent bean.
 * Effective-dated entity types are created through the parent's branch, and all other types
 * through the bundle. When a parent property is set, createBean stores the new bean in it: a link
 * is overwritten and an array gains one element.
 */
package com.elnovio.testharness.databuilder;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.EffDated;
import entity.EffDatedBase;
import entity.EffDatedBranch;

import gw.api.databuilder.BuilderContext;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;

import java.util.Collections;
import java.util.List;

public class BuilderContextImpl implements BuilderContext {
  private final Bean _parentBean;
  private final Bundle _bundle;
  private final IEntityPropertyInfo _parentProperty;

  /**
   * With no parent, created beans are never attached, and effective-dated types are rejected in
   * createBeanInstance.
   */
  public BuilderContextImpl(Bundle bundle) {
    _bundle = bundle;
    _parentBean = null;
    _parentProperty = null;
  }

  /**
   * parentBean must be non-null because its bundle is read at once. A null parentProperty means
   * created beans are left unattached.
   */
  public BuilderContextImpl(final Bean parentBean, IEntityPropertyInfo parentProperty) {
    _parentBean = parentBean;
    _bundle = _parentBean.getBundle();

    if (parentProperty != null && !InternalMethods.asIQueryablePropertyInfoInternal(parentProperty).isLink() && !InternalMethods.asIQueryablePropertyInfoInternal(parentProperty).isArray()) {
      throw new IllegalArgumentException("If non-null, parent property must be link or array, but got: " + parentProperty);
    }
    _parentProperty = parentProperty;
  }

  @Override
  public Bean getParentBean() {
    return _parentBean;
  }

  @Override
  public Bundle getBundle() {
    return _bundle;
  }

  /**
   * An effective-dated type needs an effective-dated parent: the parent itself if it is a branch,
   * otherwise the branch of the parent as EffDated.
   */
  protected Bean createBeanInstance(IEntityType type, List<?> requiredValues) {
      Bean retval;
      if (InternalMethods.asIEntityTypeInternal(type).isEffDated()) {
        if (_parentBean instanceof EffDatedBase) {
            retval = InternalMethods.asEffDatedBranchInternal((((EffDatedBase) _parentBean) instanceof EffDatedBranch) ? ((EffDatedBranch) _parentBean) : ((EffDated) _parentBean).getBranchUntyped()).newBeanInstance(type, requiredValues);
        } else {
          throw new IllegalArgumentException("Can't create an EffDated (" + type.getRelativeName() + ") if the context isn't EffDated");
        }
      } else {
        retval = _bundle.newBeanInstance(type, requiredValues);
      }
      return retval;
  }

  @Override
  public Bean createBean(final IEntityType type) {
    return createBean(type, Collections.<Object>emptyList());
  }

  @Override
  public Bean createBean(final IEntityType type, final List<?> requiredValues) {
    Bean newBean = createBeanInstance(type, requiredValues);
    // A link property is set to the new bean, replacing any earlier value. An array property gets
    // the new bean added as one more element.
    if (_parentProperty != null) {
      if (InternalMethods.asIQueryablePropertyInfoInternal(_parentProperty).isLink()) {
        _parentBean.setFieldValue(_parentProperty, newBean);
      } else {
        assert InternalMethods.asIQueryablePropertyInfoInternal(_parentProperty).isArray();
        InternalMethods.asBeanInternal(_parentBean).addArrayElement(InternalMethods.asIEntityPropInfoInternal(_parentProperty).asArray(), newBean);
      }
    }
    return newBean;
  }
}
