/*
 * Rewrites a modules node's comma-separated target so the product's test module is swapped for its
 * -extjs variant. It then checks a built module list for that variant. Both module names derive
 * from the product's enum name in lower case.
 */
package com.elnovio.testharness.suites;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.elnovio.modules.IModulesNodeUtil;
import com.elnovio.modules.Module;

import com.elnovio.modules.ModulesNode;
import gw.testharness.ProductType;

import java.util.List;

public class ExtJsModulesNodeUtil implements IModulesNodeUtil {
  private final ProductType _product;

  public ExtJsModulesNodeUtil(ProductType product) {
    _product = product;
  }

  public void execute(ModulesNode modulesNode) {
    String testModule = getTestModule();
    String extJsTestModule = getExtJsTestModule();

    String oldTarget = modulesNode.getTarget();
    List<String> targetList = Lists.newArrayList(oldTarget.split(","));

    // Only the first matching entry is replaced. For example, for a product named Xy, target
    // "core,xy-test" becomes "core,xy-test-extjs", while "core" becomes "core,xy-test-extjs".
    int testModuleIndex = targetList.indexOf(testModule);
    if (testModuleIndex == -1) {
      // target has no test module, so append the ExtJs test module
      targetList.add(extJsTestModule);
    } else {
      targetList.set(testModuleIndex, extJsTestModule);
    }

    String newTarget = Joiner.on(",").join(targetList);
    modulesNode.setTarget(newTarget);
    System.out.println("ModulesNode target was " + oldTarget + ", now " + newTarget);
  }

  public void verifyBuiltModuleList(List<Module> moduleList) {
    boolean hasExtJsTestModule = false;

    String extJsTestModule = getExtJsTestModule();
    // Needs an exact name match. The loop stops at the first match, and an empty list throws.
    for (Module module : moduleList) {
      if (extJsTestModule.equals(module.getName())) {
        hasExtJsTestModule = true;
        break;
      }
    }

    if (!hasExtJsTestModule) {
      throw new IllegalStateException("Expected to find module " + extJsTestModule + " among modules: " + moduleList);
    }
  }

  private String getExtJsTestModule() {
    return getTestModule() + "-extjs";
  }

  private String getTestModule() {
    return _product.name().toLowerCase() + "-test";
  }

}
