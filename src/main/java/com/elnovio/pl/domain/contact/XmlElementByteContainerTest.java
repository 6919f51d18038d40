/*
 * Server test class at run level NONE for the XML element byte container. It holds a sample
 * XML-backed ABPerson document string and one test method, which is disabled and has an empty
 * body, so it checks nothing.
 */
package com.elnovio.pl.domain.contact;

import gw.api.system.server.Runlevel;
import gw.testharness.Disabled;
import gw.testharness.RunLevel;
import gw.testharness.ServerTest;
import gw.testharness.TestBase;

/**
 * Tests for the XmlElementByteContainer class
 */
@ServerTest
@RunLevel(Runlevel.NONE)
public class XmlElementByteContainerTest extends TestBase {

  /**
   * An XML document whose root names entityType ABPerson and has two field elements, LinkID with a
   * value and External_PublicID without one.
   */
  String instanceString = "<?xml version=\"1.0\"?> " +
      "<xmlBackedInstance entityType=\"ABPerson\" External_UpdateApp=\"cc\" External_UpdateUser=\"su\" xmlns=\"http://elnovio.com/ctc/beanmodel\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">" +
      "<field name=\"LinkID\" value=\"ab:2147483708\" type=\"xs:string\"/>" +
      "<field name=\"External_PublicID\" type=\"xs:string\"/>" +
      "</xmlBackedInstance>";

  @Disabled (assignee="qtester", reason = "This test will be moved to appcommons")
  public void testStoreAndRetrieveXmlData() {
  }

}
