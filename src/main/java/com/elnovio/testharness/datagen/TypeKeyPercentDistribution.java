package com.elnovio.testharness.datagen;

import gw.api.util.TypeUtil;
import gw.entity.ITypeList;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a percentage distribution of 'particles' among TypeKeys.
 */
public class TypeKeyPercentDistribution {
  private ITypeList _intrinsicType;
  /**
   * This is a raw list; only TypeKeyPercentDistributionElement instances are added through
   * addElement.
   */
  private List _elements = new ArrayList();

  public TypeKeyPercentDistribution(final ITypeList intrinsicType) {
    _intrinsicType = intrinsicType;
  }

  public List getElements() {
    return _elements;
  }

  public void addElement(final TypeKeyPercentDistributionElement element) {
    // This check will yield false positives, note: Structural type check isn't enough. Need nominal type check, i.e. Class.isSubclassOf.
    // Otherwise, AbstractClass.struturallyAssign(key: AbstractClass.Identity)==true
    assert TypeUtil.isNominallyOrStructurallyAssignable(_intrinsicType, element.getTypeKey().getIntrinsicType());
    _elements.add(element);
  }
}
