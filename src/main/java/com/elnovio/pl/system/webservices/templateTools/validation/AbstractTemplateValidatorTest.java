/*
 * Checks the reporting logic of AbstractTemplateValidator with its abstract lookups stubbed out.
 * The validator is a Mockito spy over an anonymous subclass, so each test can replace
 * getTemplateDescriptors, doGetTemplateByName or validateOneTemplate while the real
 * validateAllTemplates, validateTemplate and getTemplateByName run. validateAllTemplates is
 * expected to print a count header. For each descriptor it then prints a "Validating template:
 * name(filename)" line and that template's result, both indented by two spaces. Failures from the
 * template resolver are expected to appear in the returned ResultsBuffer rather than as
 * exceptions.
 */
package com.elnovio.pl.system.webservices.templateTools.validation;

import com.elnovio.pl.system.webservices.templateTools.TemplateTestUtils;

import gw.document.TemplatePluginUtils;
import gw.i18n.ILocale;
import gw.pl.util.ResultsBuffer;
import gw.plugin.ISimpleTemplateDescriptor;
import gw.plugin.email.IEmailTemplateDescriptor;

import org.apache.commons.lang.RandomStringUtils;
import org.fest.assertions.Fail;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;

public class AbstractTemplateValidatorTest {

  /**
   * initMocks in beforeMethod creates these mocks; the resolver mock is then assigned into the
   * validator.
   */
  @Mock
  private TemplateResolver templateResolver;
  @Mock
  private ILocale locale;

  private AbstractTemplateValidator templateValidator;

  @Before
  public void beforeMethod() throws Exception {
    MockitoAnnotations.initMocks(this);

    // The anonymous subclass gives plain defaults for the two abstract methods: no descriptors,
    // and null for any name. The spy wraps it so single methods can be stubbed per test, and the
    // setup block passed to the constructor is a bare mock.
    templateValidator = Mockito.spy(new AbstractTemplateValidator(Mockito.mock(TemplatePluginUtils.TemplateSetupBlock.class)) {
      @Override
      protected ISimpleTemplateDescriptor[] getTemplateDescriptors(ILocale locale) {
        return new ISimpleTemplateDescriptor[0];
      }

      @Override
      protected ISimpleTemplateDescriptor doGetTemplateByName(ILocale locale, String templateFileName) {
        return null;
      }
    });

    // The field is set directly on the spy, which is the instance whose real methods run, so the
    // real validateOneTemplate reaches this mock resolver.
    templateValidator.templateResolver = templateResolver;
  }

  @Test
  public void validateEmptyTemplateSource() {
    // doReturn is used instead of when(...) because calling a spied method inside when would run
    // the real method while stubbing.
    Mockito.doReturn(new IEmailTemplateDescriptor[0]).when(templateValidator).getTemplateDescriptors(locale);

    ResultsBuffer resultsBuffer = templateValidator.validateAllTemplates(locale);

    // With no descriptors only the header is expected, with a count of 0.
    TemplateTestUtils.assertOperationCompleteResultBuffer("Found 0 templates to validate. Beginning validation...", resultsBuffer);
  }

  @Test
  public void validateMultipleTemplates() {
    String templateName1 = RandomStringUtils.randomAlphabetic(6);
    String templateFilename1 = RandomStringUtils.randomAlphabetic(6);
    String templateName2 = RandomStringUtils.randomAlphabetic(6);
    String templateFilename2 = RandomStringUtils.randomAlphabetic(6);

    String validationResult1 = RandomStringUtils.randomAlphabetic(6);
    String validationResult2 = RandomStringUtils.randomAlphabetic(6);

    IEmailTemplateDescriptor templateDescriptor1 = Mockito.mock(IEmailTemplateDescriptor.class);
    Mockito.when(templateDescriptor1.getName()).thenReturn(templateName1);
    Mockito.when(templateDescriptor1.getFilename()).thenReturn(templateFilename1);

    IEmailTemplateDescriptor templateDescriptor2 = Mockito.mock(IEmailTemplateDescriptor.class);
    Mockito.when(templateDescriptor2.getName()).thenReturn(templateName2);
    Mockito.when(templateDescriptor2.getFilename()).thenReturn(templateFilename2);

    // validateOneTemplate is stubbed for each descriptor, so the test checks only how
    // validateAllTemplates joins the pieces together.
    Mockito.doReturn(TemplateTestUtils.createSingleLineBuffer(validationResult1)).when(templateValidator).validateOneTemplate(locale, templateDescriptor1);
    Mockito.doReturn(TemplateTestUtils.createSingleLineBuffer(validationResult2)).when(templateValidator).validateOneTemplate(locale, templateDescriptor2);

    Mockito.doReturn(new IEmailTemplateDescriptor[]{templateDescriptor1, templateDescriptor2}).when(templateValidator).getTemplateDescriptors(locale);

    ResultsBuffer resultsBuffer = templateValidator.validateAllTemplates(locale);

    // The expected text for two templates is the header, then for each template its "Validating
    // template" line and its result line. Every line after the header is indented by two spaces,
    // and there is no trailing newline after the last result.
    TemplateTestUtils.assertOperationCompleteResultBuffer(
        new StringBuilder()
            .append("Found 2 templates to validate. Beginning validation...\n")
            .append("  Validating template: ").append(templateName1).append("(").append(templateFilename1).append(")\n")
            .append("  ").append(validationResult1).append("\n")
            .append("  ").append("Validating template: ").append(templateName2).append("(").append(templateFilename2).append(")\n")
            .append("  ").append(validationResult2).toString()
        ,
        resultsBuffer);
  }

  @Test
  public void validateTemplateWithError() {
    String templateName = RandomStringUtils.randomAlphabetic(6);
    String templateFilename = RandomStringUtils.randomAlphabetic(6);
    String error = RandomStringUtils.randomAlphabetic(6);

    // A buffer whose only entry is an error makes validateOneTemplate report a failure for this
    // template.
    ResultsBuffer errorBuffer = new ResultsBuffer();
    errorBuffer.appendError(error);

    IEmailTemplateDescriptor templateDescriptor = Mockito.mock(IEmailTemplateDescriptor.class);
    Mockito.when(templateDescriptor.getName()).thenReturn(templateName);
    Mockito.when(templateDescriptor.getFilename()).thenReturn(templateFilename);

    Mockito.doReturn(errorBuffer).when(templateValidator).validateOneTemplate(locale, templateDescriptor);

    Mockito.doReturn(new IEmailTemplateDescriptor[]{templateDescriptor}).when(templateValidator).getTemplateDescriptors(locale);

    ResultsBuffer resultsBuffer = templateValidator.validateAllTemplates(locale);

    // The normal output and the error text are checked separately; the error is expected to be
    // indented like the other template output and to mark the whole run as failed.
    TemplateTestUtils.assertOperationFailedResultBuffer(
        "Found 1 templates to validate. Beginning validation...\n" +
            "  Validating template: " + templateName + "(" + templateFilename + ")",
        "  " + error,
        resultsBuffer);
  }

  @Test
  public void templateParsedWithTemplateParseException() throws Exception {
    IEmailTemplateDescriptor templateDescriptor = Mockito.mock(IEmailTemplateDescriptor.class);
    String errorMessage = RandomStringUtils.randomAlphabetic(6);
    String subject = RandomStringUtils.randomAlphabetic(6);
    String body = RandomStringUtils.randomAlphabetic(6);
    String name = RandomStringUtils.randomAlphabetic(6);
    String filename = RandomStringUtils.randomAlphabetic(6);

    Mockito.when(templateDescriptor.getSubject()).thenReturn(subject);
    Mockito.when(templateDescriptor.getBody()).thenReturn(body);
    Mockito.when(templateDescriptor.getName()).thenReturn(name);
    Mockito.when(templateDescriptor.getFilename()).thenReturn(filename);

    // The resolver throws for this subject and body, which are what validateOneTemplate is
    // expected to pass to it.
    Mockito.doThrow(new RuntimeException(errorMessage)).when(templateResolver).resolveTemplates(locale, subject, body);
    // The real validateOneTemplate runs here, since this test does not stub it.
    ResultsBuffer resultsBuffer = templateValidator.validateOneTemplate(locale, templateDescriptor);

    // The exception must be caught and reported as: the message, then the failed-operation suffix,
    // an "Errors for: name(filename)" heading, the message again indented by two spaces, and a
    // blank line.
    Assert.assertEquals(errorMessage + "\n" +
        ResultsBuffer.OPERATION_FAILED_SUFFIX.get() + "Errors for: " + name + "(" + filename + ")\n" +
        "  " + errorMessage + "\n\n",
        resultsBuffer.getResults());
  }

  @Test
  public void validateTemplateByName() {
    String templateName = RandomStringUtils.randomAlphabetic(6);
    String errorString = RandomStringUtils.randomAlphabetic(6);

    ResultsBuffer validationResult = new ResultsBuffer();
    validationResult.appendError(errorString);
    IEmailTemplateDescriptor templateDescriptor = Mockito.mock(IEmailTemplateDescriptor.class);
    Mockito.when(templateDescriptor.getName()).thenReturn(templateName);

    Mockito.doReturn(validationResult).when(templateValidator).validateOneTemplate(locale, templateDescriptor);
    // validateTemplate is expected to look up the descriptor by name through doGetTemplateByName
    // and pass it to validateOneTemplate, keeping that result's error.
    Mockito.doReturn(templateDescriptor).when(templateValidator).doGetTemplateByName(locale, templateName);

    ResultsBuffer resultsBuffer = templateValidator.validateTemplate(locale, templateName);

    TemplateTestUtils.assertOperationFailed(errorString, resultsBuffer);
  }

  @Test
  public void getTemplateReturnedNull() {
    String templateName = RandomStringUtils.randomAlphabetic(6);
    // A null from the lookup must make getTemplateByName throw TemplateNotFoundException rather
    // than return null.
    Mockito.doReturn(null).when(templateValidator).doGetTemplateByName(locale, templateName);

    try {
      templateValidator.getTemplateByName(locale, templateName);
    } catch (TemplateNotFoundException e) {
      // The message includes the locale through its string form, here the mock's toString.
      Assert.assertEquals(e.getMessage(), "Template with name " + templateName + " wasn't found for locale " + locale);
      return;
    }
    // This line is reached only if no exception was thrown, which fails the test.
    Fail.fail();
  }
}
