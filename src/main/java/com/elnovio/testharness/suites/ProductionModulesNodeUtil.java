/*
 * Strips the product's test module from a modules node's comma-separated target. It also rejects
 * any built module list containing a module whose name ends in -test.
 */
package com.elnovio.testharness.suites;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.elnovio.modules.IModulesNodeUtil;
import com.elnovio.modules.Module;

import com.elnovio.modules.ModulesNode;
import gw.testharness.ProductType;

import java.util.List;

class ProductionModulesNodeUtil implements IModulesNodeUtil {
  private final ProductType _product;

  ProductionModulesNodeUtil(ProductType product) {
    _product = product;
  }

  public void execute(ModulesNode modulesNode) {
    String testModule = _product.name().toLowerCase() + "-test";

    String oldTarget = modulesNode.getTarget();
    List<String> targetList = Lists.newArrayList(oldTarget.split(","));

    // List.remove drops only the first equal entry. For example, for a product named Xy,
    // "core,xy-test" becomes "core", and a target without xy-test throws instead of being left
    // unchanged.
    boolean successfullyRemoved = targetList.remove(testModule);
    if (successfullyRemoved) {
      String newTarget = Joiner.on(",").join(targetList);
      modulesNode.setTarget(newTarget);
      System.out.println("ModulesNode target was " + oldTarget + ", now " + newTarget);
    } else {
      throw new IllegalStateException("ModulesNode target expected to contain " + testModule);
    }
  }

  public void verifyBuiltModuleList(List<Module> moduleList) {
    for (Module module : moduleList) {
      // Any -test suffix fails the check, not just this product's test module.
      if (module.getName().endsWith("-test")) {
        throw new IllegalStateException("module list not expected to have a test module: " + moduleList);
      }
    }
  }

}
