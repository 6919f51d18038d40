/*
 * Fills a new or existing bean's persisted fields with generated values taken from the active
 * DataGenContext. Properties are visited in a fixed order: typekeys first, in dependency order,
 * then ordinary properties, then a configurable "last" set such as company and person names.
 * populateBean drops arrays, virtual links, denorm and core revisioning properties, and anything
 * the caller's predicate rejects. populateBeanField then also skips editable or retireable,
 * archive-partition and subtype fields before asking the context for a value.
 */
package com.elnovio.testharness.datagen;

import com.google.common.collect.Sets;
import com.elnovio.commons.entity.type2.IEntityPropInfoInternal;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.commons.profiler.ToolsProfilerTag;
import com.elnovio.pl.system.entity.proxy.EntityRow;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Company;
import entity.Extractable;
import entity.Person;
import entity.Retireable;

import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;
import gw.entity.ITypekeyPropertyInfo;
import gw.entity.TypeKeyFilteringDependencyComparator;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.functors.TruePredicate;
import gw.pl.persistence.core.Bean;
import gw.pl.persistence.core.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class TestEntityPopulator {

  /**
   * Marks this entity as retired
   */
  public static void makeEntityRetired(final Retireable bean) {
    // The retired column gets the bean's own ID value, or -1 when the bean has no ID yet.
    final EntityRow dataObject = InternalMethods.asRetireableInternal(bean).getDataObject();
    if (bean.getID() == null) {
      dataObject.setColumnValue(Retireable.RETIRED_DYNPROP.get(bean.getIntrinsicType()), -1L);
    } else {
      dataObject.setColumnValue(Retireable.RETIRED_DYNPROP.get(bean.getIntrinsicType()), bean.getID().getValue());
    }
  }

  /**
   * Creates and retrieves an instance of the given entity beanType.
   *
   * @param beanType The entity beanType for which instances are to be created and retrieved
   * @return return A new instance of the specified type
   */
  public Bean newBeanInstance(final Bundle bundle, final IEntityType beanType) {
    Bean retVal = bundle.newBeanInstance(beanType);
    retVal = populateBean(retVal);
    return retVal;
  }

  public Bean newBeanInstanceSavingActiveItem(Bundle bundle, IEntityType beanType) {
    // The active item for this type is cleared while the bean is created and populated, so
    // population does not see it. It is then restored, and a null is written back if there was
    // none.
    Object o = DataGenContext.getActiveContext().getActiveItem(beanType);
    if (o != null) {
      DataGenContext.getActiveContext().setActiveItem(beanType, null);
    }
    Bean retVal = newBeanInstance(bundle, beanType);
    DataGenContext.getActiveContext().setActiveItem(beanType, o);
    return retVal;  }

  /**
   * Populates the values in the specified bean.
   *
   * @param bean The bean that will be examined for fields that need values. These are then populated.
   */
  public Bean populateBean(final Bean bean) {
    return populateBean(bean, TruePredicate.INSTANCE);
  }


  /**
   * Populates the values in the specified bean.
   *
   * @param bean The bean that will be examined for fields that need values. These are then populated.
   * @param filter Predicate to filter the properties that are to be populated.
   */
  public Bean populateBean(final Bean bean, Predicate filter) {
    // The frame is popped in the finally block, so the profiler stack stays balanced even if
    // populating a field throws.
    ProfilerFrame profilerFrame = Profiler.push(ProfilerTag.POPULATE_BEAN);
    try {
      Iterator<IEntityPropInfoInternal> i = getPropertiesSortedByDependencies(bean);
      while (i.hasNext()) {
        IEntityPropInfoInternal info = i.next();
        if (filter.evaluate(info) && info.isNonDenormColumnOrArrayOrLink() && !info.isArray() && !info.isCoreRevisioningProperty()) {
          // Links are populated only when they are not virtual. Non-link properties always pass
          // this check.
          if (!info.isLink() || !info.asLink().isVirtual()) {
            populateBeanField(bean, info);
          }
        }
      }

      return bean;
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  private Iterator<IEntityPropInfoInternal> getPropertiesSortedByDependencies(Bean bean) {
    List<IEntityPropInfoInternal> properties = new ArrayList<IEntityPropInfoInternal>();
    // The properties are copied into a list because the iterator itself cannot be sorted.
    Iterator<IEntityPropInfoInternal> iterator = InternalMethods.asIEntityTypeInternal(bean.getIntrinsicType()).getDMFileProperties();
    while (iterator.hasNext()) {
      properties.add(iterator.next());
    }
    Collections.sort(properties, new PropertyDependencyComparator());

    return properties.iterator();
  }

  /**
   * Orders typekeys before everything else, then other properties, then LAST_PROPS, breaking ties
   * by name. For example, a typekey, Address and Company.Name sort as typekey, Address, Name.
   */
  private class PropertyDependencyComparator implements Comparator<IEntityPropInfoInternal> {
    private Comparator<ITypekeyPropertyInfo> _typekeyComparator = new TypeKeyFilteringDependencyComparator();

    public int compare(IEntityPropInfoInternal first, IEntityPropInfoInternal second) {
      if (first.isTypekey() && second.isTypekey()) {
        return _typekeyComparator.compare((ITypekeyPropertyInfo) first, (ITypekeyPropertyInfo) second);
      } else if (first.isTypekey() && !second.isTypekey()) {
        return -1;
      } else if (!first.isTypekey() && second.isTypekey()) {
        return 1;
      } else if (LAST_PROPS.contains(first) && !LAST_PROPS.contains(second)) {
        return 1;
      } else if (LAST_PROPS.contains(second) && !LAST_PROPS.contains(first)) {
        return -1;
      } else {
        return first.getName().compareTo(second.getName());
      }
    }
  }

  /**
   * This is an instance field, so each populator has its own set, and additions through
   * popualteLast affect only its later sorts.
   */
  private Set<IColumnPropertyInfo> LAST_PROPS = Sets.newHashSet(
          (IColumnPropertyInfo) Company.NAME_PROP.get(),
          (IColumnPropertyInfo) Person.FIRSTNAME_PROP.get(),
          (IColumnPropertyInfo) Person.LASTNAME_PROP.get()
  );

  public void popualteLast(IColumnPropertyInfo... props){
    LAST_PROPS.addAll(Arrays.asList(props));
  }

  private void populateBeanField(final Bean bean, final IEntityPropInfoInternal entityPropertyInfo) {
    ProfilerFrame profilerFrame = Profiler.push(ToolsProfilerTag.POPULATE_FIELD);
    try {
      if (shouldPopulateProperty(entityPropertyInfo)) {
        final DataGenContext dgc = DataGenContext.getActiveContext();
        // The context decides the value for this bean and property, and it is written back without
        // further checks.
        final Object value = dgc.getFieldValue(bean, entityPropertyInfo);
        bean.setFieldValue(entityPropertyInfo, value);
      }
    } finally {
      Profiler.pop(profilerFrame);
    }
  }

  private boolean shouldPopulateProperty(IEntityPropInfoInternal entityPropertyInfo) {
    return !entityPropertyInfo.isArray()
            && !entityPropertyInfo.isEditableOrRetireableField()
            && !isArchiveRelated(entityPropertyInfo)
            && !(entityPropertyInfo.isTypekey() && entityPropertyInfo.asTypekey().isSubtypeField())
            && !entityPropertyInfo.isDenorm();
  }

  private boolean isArchiveRelated(IEntityPropertyInfo entityPropertyInfo) {
    IEntityType entityType = entityPropertyInfo.getOwnersType_Entity();
    // Matches only the archive partition property of the property's own owning type.
    return entityPropertyInfo.equals(Extractable.ARCHIVEPARTITION_DYNPROP.get(entityType));
  }
}
