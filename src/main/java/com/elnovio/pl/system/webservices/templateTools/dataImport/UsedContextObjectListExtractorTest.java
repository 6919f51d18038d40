/*
 * Checks that UsedContextObjectListExtractor finds the context objects referenced by the form
 * fields of a list of field groups. The setup registers one ContextObject under a random name and
 * gives one field a gosu expression that starts with that name. The extractor is expected to take
 * the text before the first dot and look it up in the TemplateObjectParseResult. It should return
 * the matches in field order, walking the groups in list order. The getList().size() assertions
 * show that each matched object is expected to be removed from the source parse result.
 */
package com.elnovio.pl.system.webservices.templateTools.dataImport;

import com.elnovio.commons.docmgmt.template.ContextObject;
import com.elnovio.commons.docmgmt.template.FormField;
import com.elnovio.commons.docmgmt.template.FormFieldGroup;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.RandomStringUtils;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class UsedContextObjectListExtractorTest {

  private UsedContextObjectListExtractor extractor;
  /**
   * This is the shared source of objects; the tests that expect objects to be consumed check that
   * its list is empty after extraction.
   */
  private TemplateObjectParseResult<ContextObject> contextObjectsSource;
  private FormField formField;
  private FormFieldGroup formFieldGroup;
  private ContextObject contextObject;

  @Before
  public void beforeMethod() throws Exception {
    contextObject = new ContextObject();
    // The same random name serves as the lookup key and as the first segment of the field's gosu
    // string, which links the field to contextObject.
    String objectName = RandomStringUtils.randomAlphabetic(6);
    extractor = new UsedContextObjectListExtractor();
    formField = new FormField();
    formField.setGosu(createGosuString(objectName));

    formFieldGroup = new FormFieldGroup();
    formFieldGroup.addChild(formField);

    contextObjectsSource = new TemplateObjectParseResult<ContextObject>();
    contextObjectsSource.put(objectName, contextObject);
  }

  /**
   * Builds a gosu string of the form name.property; for the name "AbcDef" it gives something like
   * "AbcDef.XyzUvw", whose leading segment is the object name.
   */
  private String createGosuString(String name) {
    return name + "." + RandomStringUtils.randomAlphabetic(6);
  }

  @Test
  public void extractFromEmptyFieldGroupList() {
    // An empty source and an empty group list must give an empty result, not null.
    List<ContextObject> contextObjects = extractor.extractUsedObjectList(new TemplateObjectParseResult<ContextObject>(), Collections.<FormFieldGroup>emptyList());

    Assert.assertTrue(contextObjects.isEmpty());
  }

  @Test
  public void extractObjectFromSingleField() throws Exception {
    List<ContextObject> contextObjects = extractor.extractUsedObjectList(contextObjectsSource, Arrays.asList(formFieldGroup));

    Assert.assertEquals(1, contextObjects.size());
    Assert.assertEquals(contextObject, contextObjects.get(0));

    // The one matched object is expected to be removed from the source, leaving its list empty.
    Assert.assertEquals(0, contextObjectsSource.getList().size());
  }

  @Test
  public void extractObjectsFromMultipleFields() throws Exception {
    String objectName2 = RandomStringUtils.randomAlphabetic(6);
    FormField formField2 = new FormField();
    formField2.setGosu(createGosuString(objectName2));
    // The second field joins the same group, so both fields are scanned within one group.
    formFieldGroup.addChild(formField2);

    ContextObject contextObject2 = new ContextObject();
    contextObjectsSource.put(objectName2, contextObject2);

    List<ContextObject> contextObjects = extractor.extractUsedObjectList(contextObjectsSource, Arrays.asList(formFieldGroup));

    Assert.assertEquals(2, contextObjects.size());
    Assert.assertEquals(contextObject, contextObjects.get(0));
    // The result order follows the order of the fields within the group.
    Assert.assertEquals(contextObject2, contextObjects.get(1));

    Assert.assertEquals(0, contextObjectsSource.getList().size());
  }

  @Test
  public void gosuPropertyIsNotSpecified() {
    // A field whose gosu string is null must be skipped without error.
    formField.setGosu(null);

    List<ContextObject> contextObjects = extractor.extractUsedObjectList(new TemplateObjectParseResult<ContextObject>(), Arrays.asList(formFieldGroup));
    Assert.assertTrue(contextObjects.isEmpty());

    Assert.assertEquals(1, contextObjectsSource.getList().size());

  }

  @Test
  public void objectNotFoundByName() {
    // The extractor gets a new, empty parse result, so the name from the field's gosu string has
    // no match and nothing is returned.
    List<ContextObject> contextObjects = extractor.extractUsedObjectList(new TemplateObjectParseResult<ContextObject>(), Arrays.asList(formFieldGroup));
    Assert.assertTrue(contextObjects.isEmpty());

    Assert.assertEquals(1, contextObjectsSource.getList().size());
  }

  @Test
  public void extractObjectFromMultupleGroups() throws Exception {
    String objectName2 = RandomStringUtils.randomAlphabetic(6);
    FormField formField2 = new FormField();
    formField2.setGosu(createGosuString(objectName2));

    FormFieldGroup formFieldGroup2 = new FormFieldGroup();
    formFieldGroup2.addChild(formField2);

    ContextObject contextObject2 = new ContextObject();
    contextObjectsSource.put(objectName2, contextObject2);

    // Groups are walked in list order, so the object from the first group comes first in the
    // result.
    List<ContextObject> contextObjects = extractor.extractUsedObjectList(contextObjectsSource, Arrays.asList(formFieldGroup, formFieldGroup2));

    Assert.assertEquals(2, contextObjects.size());
    Assert.assertEquals(contextObject, contextObjects.get(0));
    Assert.assertEquals(contextObject2, contextObjects.get(1));

    Assert.assertEquals(0, contextObjectsSource.getList().size());
  }
}
