/*
 * Checks how FormFieldPrefixSuffixUpdater copies values from CSV input onto form fields by
 * position. Each test builds fresh FormField objects and passes updateFields a parser made by
 * TemplateTestUtils.createCSVParser. It then reads back getPrefix or getSuffix. The token
 * sequences show the expected layout: prefix values first, one per field in list order, then a
 * "\n" token, then suffix values in the same order. The tests also cover edge cases: an empty
 * value leaves the property null, surplus values are ignored, and an empty stream is tolerated.
 */
package com.elnovio.pl.system.webservices.templateTools.dataImport;

import com.elnovio.commons.docmgmt.template.FormField;
import com.elnovio.pl.system.webservices.templateTools.TemplateTestUtils;

import gw.pl.util.csv.CSVParser;

import java.io.IOException;
import java.util.Arrays;

import org.apache.commons.io.input.NullReader;
import org.apache.commons.lang.RandomStringUtils;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class FormFieldPrefixSuffixUpdaterTest {

  private FormFieldPrefixSuffixUpdater formFieldPrefixSuffixUpdater;

  /**
   * A new updater is built for each test, so no state from one test reaches the next.
   */
  @Before
  public void beforeMethod() throws Exception {
    formFieldPrefixSuffixUpdater = new FormFieldPrefixSuffixUpdater();
  }

  @Test
  public void updateSingleFieldWithPrefix() throws Exception {
    // A random six-letter value means the assertion passes only if this exact value was copied,
    // not some default.
    String prefix = RandomStringUtils.randomAlphabetic(6);
    FormField formFieldToUpdate = new FormField();

    // The field is changed in place, so the assertion reads the same instance that was handed over
    // inside the list.
    formFieldPrefixSuffixUpdater.updateFields(TemplateTestUtils.createCSVParser(prefix), Arrays.asList(formFieldToUpdate));

    Assert.assertEquals(prefix, formFieldToUpdate.getPrefix());
  }

  @Test
  public void updateMultipleFieldsWithPrefix() throws Exception {
    String prefix1 = RandomStringUtils.randomAlphabetic(6);
    String prefix2 = RandomStringUtils.randomAlphabetic(6);

    FormField formFieldToUpdate1 = new FormField();
    FormField formFieldToUpdate2 = new FormField();

    formFieldPrefixSuffixUpdater.updateFields(
        TemplateTestUtils.createCSVParser(prefix1, prefix2),
        Arrays.asList(formFieldToUpdate1, formFieldToUpdate2));

    // Position decides the match: the first CSV value goes to the first field in the list, the
    // second value to the second field.
    Assert.assertEquals(prefix1, formFieldToUpdate1.getPrefix());
    Assert.assertEquals(prefix2, formFieldToUpdate2.getPrefix());
  }

  @Test
  public void updateMultipleFieldWithSecondEmptyPrefix() throws Exception {
    FormField formFieldToUpdate1 = new FormField();
    FormField formFieldToUpdate2 = new FormField();

    // The second prefix is the empty string, and only the second field is asserted.
    formFieldPrefixSuffixUpdater.updateFields(
        TemplateTestUtils.createCSVParser(RandomStringUtils.randomAlphabetic(6), ""),
        Arrays.asList(formFieldToUpdate1, formFieldToUpdate2));

    // An empty CSV value is expected to leave the prefix unset, so getPrefix stays null rather
    // than becoming "".
    Assert.assertNull(formFieldToUpdate2.getPrefix());
  }

  @Test
  public void inconsistentDataMorePrefixesThanFields() throws Exception {
    String prefix1 = RandomStringUtils.randomAlphabetic(6);
    String prefix2 = RandomStringUtils.randomAlphabetic(6);
    FormField formFieldToUpdate = new FormField();

    // There are two prefixes but only one field; the extra value must not cause an error, and the
    // single field takes the first value.
    formFieldPrefixSuffixUpdater.updateFields(TemplateTestUtils.createCSVParser(prefix1, prefix2), Arrays.asList(formFieldToUpdate));

    Assert.assertEquals(prefix1, formFieldToUpdate.getPrefix());
  }

  @Test
  public void inconsistentDataEmptyCSVParser() throws Exception {
    // A NullReader of length zero gives a parser with no rows at all; the test passes as long as
    // updateFields does not throw.
    formFieldPrefixSuffixUpdater.updateFields(new CSVParser(new NullReader(0L)), Arrays.asList(new FormField()));
  }

  @Test
  public void updateSingleFieldsWithSuffix() throws Exception {
    String suffix = RandomStringUtils.randomAlphabetic(6);
    FormField formFieldToUpdate = new FormField();

    // The "\n" token separates the prefix row from the suffix row, so with one field the value
    // after it becomes the suffix.
    formFieldPrefixSuffixUpdater.updateFields(
        TemplateTestUtils.createCSVParser(RandomStringUtils.randomAlphabetic(6), "\n", suffix),
        Arrays.asList(formFieldToUpdate));

    Assert.assertEquals(suffix, formFieldToUpdate.getSuffix());
  }

  @Test
  public void updateMultipleFieldsWithSuffix() throws Exception {
    String suffix1 = RandomStringUtils.randomAlphabetic(6);
    String suffix2 = RandomStringUtils.randomAlphabetic(6);

    FormField formFieldToUpdate1 = new FormField();
    FormField formFieldToUpdate2 = new FormField();

    // With two fields, the two values before "\n" are prefixes, and suffix1 and suffix2 follow in
    // field order.
    formFieldPrefixSuffixUpdater.updateFields(
        TemplateTestUtils.createCSVParser(RandomStringUtils.randomAlphabetic(6), RandomStringUtils.randomAlphabetic(6), "\n", suffix1, suffix2),
        Arrays.asList(formFieldToUpdate1, formFieldToUpdate2));

    Assert.assertEquals(suffix1, formFieldToUpdate1.getSuffix());
    Assert.assertEquals(suffix2, formFieldToUpdate2.getSuffix());
  }

  @Test
  public void updateMultipleFieldsWithSecondEmptySuffix() throws IOException {
    FormField formFieldToUpdate1 = new FormField();
    FormField formFieldToUpdate2 = new FormField();

    formFieldPrefixSuffixUpdater.updateFields(
            TemplateTestUtils.createCSVParser(RandomStringUtils.randomAlphabetic(6), RandomStringUtils.randomAlphabetic(6),
                    "\n", RandomStringUtils.randomAlphabetic(6), ""),
            Arrays.asList(formFieldToUpdate1, formFieldToUpdate2));

    // As with prefixes, an empty suffix value is expected to leave getSuffix null.
    Assert.assertNull(formFieldToUpdate2.getSuffix());

  }
}
