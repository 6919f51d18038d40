package com.elnovio.testharness.datagen;

import gw.api.util.TypeUtil;
import gw.entity.ITypeList;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a variable count of records split among TypeKeys.
 */
public class TypeKeyCountDistribution {
  private ITypeList _intrinsicType;
  /**
   * The list is returned live by getElements, so callers can change it directly.
   */
  private List<TypeKeyCountDistributionElement> _elements = new ArrayList<TypeKeyCountDistributionElement>();

  public TypeKeyCountDistribution(final ITypeList intrinsicType) {
    _intrinsicType = intrinsicType;
  }

  public List<TypeKeyCountDistributionElement> getElements() {
    return _elements;
  }

  public void addElement(final TypeKeyCountDistributionElement element) {
    // This check will yield false positives, note: Structural type check isn't enough. Need nominal type check, i.e. Class.isSubclassOf.
    // Otherwise, AbstractClass.struturallyAssign(key: AbstractClass.Identity)==true
    assert TypeUtil.isNominallyOrStructurallyAssignable(_intrinsicType, element.getTypeKey().getIntrinsicType());
    _elements.add(element);
  }
}
