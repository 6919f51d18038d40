// Stand-in for the platform's InternalMethods: casts public metadata and bundle types to their internal views.
package com.elnovio.pl.system.internal;

import com.elnovio.commons.entity.type2.IColumnPropInfoInternal;
import com.elnovio.commons.entity.type2.IEdgeLinkPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.commons.entity.type2.ILinkPropInfoInternal;
import com.elnovio.commons.entity.type2.IQueryablePropertyInfoInternal;

import entity.Editable;
import entity.KeyableBean;

import gw.entity.IColumnPropertyInfo;
import gw.entity.IEdgeLinkPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.Collection;
import java.util.Date;

public class InternalMethods {
  public static IEntityTypeInternal asIEntityTypeInternal(IEntityType type) {
    return (IEntityTypeInternal) type;
  }

  public static IEntityPropInfoInternal asIEntityPropInfoInternal(IEntityPropertyInfo prop) {
    return (IEntityPropInfoInternal) prop;
  }

  public static IColumnPropInfoInternal asIColumnPropInfoInternal(IColumnPropertyInfo prop) {
    return (IColumnPropInfoInternal) prop;
  }

  public static IEdgeLinkPropInfoInternal asIEdgeLinkPropertyInfoInternal(IEdgeLinkPropertyInfo prop) {
    return (IEdgeLinkPropInfoInternal) prop;
  }

  public static ILinkPropInfoInternal asILinkPropInfoInternal(ILinkPropertyInfo prop) {
    return (ILinkPropInfoInternal) prop;
  }

  public static IQueryablePropertyInfoInternal asIQueryablePropertyInfoInternal(IEntityPropertyInfo prop) {
    return (IQueryablePropertyInfoInternal) prop;
  }

  public static BundleInternal asBundleInternal(Bundle bundle) {
    return (BundleInternal) bundle;
  }

  public static EditableInternal asEditableInternal(Editable bean) {
    return (EditableInternal) bean;
  }

  public static com.elnovio.pl.system.database.impl.IQueryBeanResultInternal asIQueryResultInternal(gw.api.database.IQueryBeanResult result) {
    return (com.elnovio.pl.system.database.impl.IQueryBeanResultInternal) result;
  }

  public static RootInfoInternal asRootInfoInternal(entity.RootInfo rootInfo) {
    return (RootInfoInternal) rootInfo;
  }

  /** The internal view of the archiving state of a root entity. */
  public interface RootInfoInternal extends entity.RootInfo {
    boolean isArchived();

    Key getArchiveFailureID();

    Key getArchiveFailureDetailsID();
  }

  /** The internal view of a bundle. */
  public interface BundleInternal extends Bundle {
    Collection<KeyableBean> getBeansInBundle();
  }

  /** The internal view of an editable entity. */
  public interface EditableInternal extends Editable {
    void setCreateTime(Date time);

    Key getCreateUserID();

    void setCreateUserID(Key id);
  }

  public static BeanInternal asBeanInternal(gw.pl.persistence.core.Bean bean) {
    return (BeanInternal) bean;
  }

  public static EffDatedBranchInternal asEffDatedBranchInternal(entity.EffDatedBranch branch) {
    return (EffDatedBranchInternal) branch;
  }

  public interface BeanInternal extends gw.pl.persistence.core.Bean {
    void addArrayElement(gw.entity.IArrayPropertyInfo property, gw.pl.persistence.core.Bean element);
  }

  public interface EffDatedBranchInternal extends entity.EffDatedBranch {
    gw.pl.persistence.core.Bean newBeanInstance(IEntityType type, java.util.List<?> requiredValues);
  }
}
