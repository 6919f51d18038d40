/*
 * Checks that UsedFieldGroupListExtractor turns a TemplateObjectParseResult of field groups into a
 * plain list. An empty parse result gives an empty list. A filled one is expected to return the
 * groups in the order they were put, whatever their random keys.
 */
package com.elnovio.pl.system.webservices.templateTools.dataImport;

import com.elnovio.commons.docmgmt.template.FormField;
import com.elnovio.commons.docmgmt.template.FormFieldGroup;

import java.util.List;

import org.apache.commons.lang.RandomStringUtils;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class UsedFieldGroupListExtractorTest {
  private UsedFieldGroupListExtractor usedFieldGroupListExtractor;

  @Before
  public void beforeMethod() {
    usedFieldGroupListExtractor = new UsedFieldGroupListExtractor();
  }

  @Test
  public void extractEmptyGroupList() {
    List<FormFieldGroup> formFieldGroups = usedFieldGroupListExtractor.extractGroupList(new TemplateObjectParseResult<FormFieldGroup>());
    Assert.assertTrue(formFieldGroups.isEmpty());
  }

  @Test
  public void extractGroupList() {
    TemplateObjectParseResult<FormFieldGroup> parseResult = new TemplateObjectParseResult<FormFieldGroup>();
    FormFieldGroup formFieldGroup1 = new FormFieldGroup();
    // Each group gets one child field, so neither group is empty.
    formFieldGroup1.addChild(new FormField());

    FormFieldGroup formFieldGroup2 = new FormFieldGroup();
    formFieldGroup2.addChild(new FormField());

    parseResult.put(RandomStringUtils.randomAlphabetic(6), formFieldGroup1);
    parseResult.put(RandomStringUtils.randomAlphabetic(6), formFieldGroup2);

    List<FormFieldGroup> formFieldGroups = usedFieldGroupListExtractor.extractGroupList(parseResult);

    // The keys are random, so this ordering check depends on insertion order, not on key order.
    Assert.assertEquals(formFieldGroup1, formFieldGroups.get(0));
    Assert.assertEquals(formFieldGroup2, formFieldGroups.get(1));
  }
}
