package com.elnovio.commons.smoketest;

import gw.lang.PublishInGosu;
import gw.lang.reflect.IType;
import gw.testharness.ISmokeTestHelper;

@PublishInGosu
public interface ISmokeTest extends gw.testharness.ISmokeTest {

  /**
   * Helper that drives requests and page checks for this test.
   */
  ISmokeTestHelper getSmokeTest();

  /**
   * Asserts that you're on the specified page. 
   *
   * @param hierarchicalPageEnumWithNoInstance, such as AdminDatabaseInitPage.
   * @param optionalDisambiguatingContent: if you need to use more content to do the assertOnPage(), 
   *        such as in SystemAdminNavTree where label names must be used to disambiguate similarly-
   *        named TreeNodeGroups and TreeNode(AJAX)s.  Otherwise null.
   */
  void assertOnPage(IType hierarchicalPageEnumWithNoInstance);
  void assertOnPage(IType hierarchicalPageEnumWithNoInstance, String... optionalDisambiguatingContent);

  /**
   * When true, the test records every page change rather than only selected ones.
   */
  boolean recordEveryPageTransition();

}
